package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.Transactional;
import com.ibm.tenx.ui.BehaviorDefaults;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HoverHelpIcon;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.LayoutData;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextComponent;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.event.HasValueChangedMode;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.misc.TextDirection;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.misc.VerticalAlignment;
import com.ibm.tenx.ui.page.Page;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A field provides an editor and viewer as well as a label and support for validating the value
 * entered and displaying an error.
 */
public abstract class Field<T> extends Composite implements HasValueListeners, HasValue<T>
{
    protected static final Logger s_log = Logger.getLogger(Field.class);

    private static FieldValidator s_defaultValidator;
    private static Message s_defaultPlaceholder;
    private static Message s_defaultNullText;
    private static boolean s_displayHTMLDescriptionsByDefault = false;

    protected String _labelText;
    protected String _nullText = StringUtil.toString(s_defaultNullText, true, false, false);
    protected String _placeholder = StringUtil.toString(s_defaultPlaceholder, true, false, false);
    protected Boolean _displayHTMLDescription;
    protected boolean _required;
    protected boolean _editable;

    protected Component _label;

    protected FieldViewer _viewer;

    protected FieldEditor<T> _editor;
    protected T _lastValueSet;

    protected FormMode _mode = FormMode.VIEW;

    protected EditMode _editMode = EditMode.INLINE;

    protected boolean _displayColonAfterLabel;
    protected BehaviorDefaults.RequiredFieldIdentificationStrategy _requiredFieldIdentificationStrategy;

    protected HoverHelpIcon _errorIcon;

    private String _editorStyle;
    private String _viewerStyle;
    private Component _viewerTrailer;
    private Component _editorTrailer;

    private boolean _listeningForActionPerformed;
    private boolean _listeningForValueChanged;

    private ValueChangedMode _valueChangedMode;
    private Integer _valueChangedDelay;

    private boolean _validate = true;

    private Extent _labelMinWidth;
    private Extent _labelMaxWidth;
    private Boolean _labelWordWrap;

    private Format _viewerFormat;
    private Format _editorFormat;

    private List<FieldValidator> _validators;

    private String _description;

    private boolean _validateOnValueChanged;

    private Extent _reservedEditorTrailerWidth;

    private FlowPanel _editorTrailerPanel;
    private FlowPanel _labelTrailerPanel;
    private Component _labelTrailerForEditMode;
    private Component _labelTrailerForViewMode;
    private Orientation _labelOrientation = Orientation.VERTICAL;

    private String _editorTooltip;

    private boolean _updateFor = true;

    private Component _labeledBy;

    protected Field(Object label, boolean required)
    {
        this(label, required, true);
    }

    protected Field(Object label, boolean required, boolean initialize)
    {
        // The root is always a Grid; other methods cast getCompositeRoot() to Grid.
        super(new Grid());

        _labelText = StringUtil.toString(label);
        _required = required;
        _editable = true;

        // This needs a current Page; the colon and required-marker defaults are read once, at
        // construction.
        BehaviorDefaults behaviorDefaults = Page.currentPage().getBehaviorDefaults();
        _displayColonAfterLabel = behaviorDefaults.shouldDisplayColonsAfterFieldLabels();
        _requiredFieldIdentificationStrategy = behaviorDefaults.getRequiredFieldIdentificationStrategy();

        // Subclasses can pass false and call init() after setting up their own state.
        if(initialize)
        {
            init();
        }
    }

    protected void init()
    {
        setFullWidth();

        setStyle(Style.FIELD);
        addStyle(Field.class.getSimpleName());
        addStyle(getClass().getSimpleName());

        displayViewer();

        if(_nullText != null)
        {
            setNullText(_nullText);
        }

        updateGridColumnWidths();
    }

    /**
     * Set's the format to use for both the viewer and the editor (if it supports the format).
     */
    public void setFormat(Format format)
    {
        _viewerFormat = format;
        _editorFormat = format;

        // Reapplying the last value reformats the viewer and editor with the new format; a null
        // value is left alone because it shows the null text, which ignores the format.
        if(_lastValueSet != null)
        {
            setValue(_lastValueSet);
        }
    }

    /**
     * @return The format for both the viewer and the editor (if it supports the format).
     */
    public Format getFormat()
    {
        // these should be the same, so we'll just return the viewer format
        return _viewerFormat;
    }

    /**
     * Set's the format to use for the viewer.
     */
    public void setViewerFormat(Format format)
    {
        _viewerFormat = format;

        // The value is reapplied only when the viewer is what is currently shown (view mode or not
        // editable).
        if(_lastValueSet != null && (getMode() == FormMode.VIEW || (!isEditable())))
        {
            setValue(_lastValueSet);
        }
    }

    /**
     * @return The format to use for the viewer when formatting the field value.
     */
    public Format getViewerFormat()
    {
        return _viewerFormat;
    }

    /**
     * Set's the format to use for the editor (if it supports the format).
     */
    public void setEditorFormat(Format format)
    {
        _editorFormat = format;

        // The value is reapplied only in EDIT mode, because that is the only mode in which the
        // editor format is visible.
        if(getMode() == FormMode.EDIT && _lastValueSet != null)
        {
            setValue(_lastValueSet);
        }
    }

    /**
     * @return The format to use for the editor when formatting the field value(if it supports the
     * format).
     */
    public Format getEditorFormat()
    {
        return _editorFormat;
    }

    protected Component createLabelComponent(String label, boolean required)
    {
        return createLabelComponent(label, required, _labelOrientation);
    }

    protected Component createLabelComponent(String label, boolean required, Orientation labelOrientation)
    {
        _labelOrientation = labelOrientation;

        return new FieldLabel(createLabelText(label, required));
    }

    protected String createLabelText(String label, boolean required)
    {
        return createLabelText(label, required, _labelOrientation);
    }

    protected String createLabelText(String label, boolean required, Orientation labelOrientation)
    {
        StringBuffer sb = new StringBuffer();
        // A null or blank label produces an empty string, with no marker or colon.
        if(label != null && label.trim().length() > 0)
        {
            // With vertical labels and the optional-field strategy, optional editable fields get
            // an "optional" marker and no colon or asterisk is added.
            if(labelOrientation == Orientation.VERTICAL && _requiredFieldIdentificationStrategy == BehaviorDefaults.RequiredFieldIdentificationStrategy.IDENTIFY_OPTIONAL_FIELDS_WITH_A_LABEL)
            {
                sb.append(label);
                if((_mode == FormMode.EDIT || _mode == FormMode.CONFIGURATION) && (_editable && !required))
                {
                    sb.append("<span class=\"" + Style.REQUIRED_FIELD_INDICATOR_TEXT + "\">" + UIMessages.OPTIONAL.translate() + "</span>");
                }
            }
            else
            {
                // An asterisk is shown only for editable required fields in EDIT or CONFIGURATION
                // mode under the asterisk strategy.
                if((_mode == FormMode.EDIT || _mode == FormMode.CONFIGURATION) && (_editable && required) && _requiredFieldIdentificationStrategy == BehaviorDefaults.RequiredFieldIdentificationStrategy.IDENTIFY_REQUIRED_FIELDS_WITH_AN_ASTERISK)
                {
                    sb.append("<span class=\"" + Style.REQUIRED_FIELD_INDICATOR + "\">*&nbsp;</span>");
                }

                if(_displayColonAfterLabel)
                {
                    sb.append(UIMessages.LABEL_WITH_COLON.args(label).translate());
                }
                else
                {
                    sb.append(label);
                }
            }
        }
        return sb.toString();
    }

    /**
     * @return The viewer which is responsible for displaying the value in view mode or when not
     * editable.
     */
    public FieldViewer getViewer()
    {
        // The viewer is created lazily and starts out showing the null text.
        if(_viewer == null)
        {
            _viewer = createViewer();
            _viewer.setValue(getNullText());

            if(_viewerStyle != null)
            {
                _viewer.getComponent().setStyle(_viewerStyle);
            }
            _viewer.getComponent().addStyle(Style.FIELD_VIEWER);
        }

        return _viewer;
    }

    /**
     * Set's the component responsible for displaying the value in view mode or when not editable.
     * This will copy over the value, layout data and add the same style to the new viewer.
     */
    public void setViewer(FieldViewer viewer)
    {
        String currentStringValue = null;

        // This needs an existing viewer; the old viewer's text, layout data and style move to the
        // new one.
        try
        {
            currentStringValue = _viewer.getValue();
        }
        catch(ValidationException e)
        {
            throw new BaseRuntimeException(e);
        }

        Component v = _viewer.getComponent();
        LayoutData cld = v.getLayoutData();
        v.removeFromParent();

        _viewer = viewer;
        v = viewer.getComponent();
        viewer.setValue(currentStringValue);

        if(_viewerStyle != null)
        {
            v.setStyle(_viewerStyle);
        }
        v.addStyle(Style.FIELD_VIEWER);

        ((Grid)getCompositeRoot()).add(v, cld);
    }

    protected FieldViewer createViewer()
    {
        return new Label();
    }

    @Override
    public void setLabel(Object label)
    {
        _labelText = StringUtil.toString(label);
        updateLabel();
    }

    @Override
    public String getLabel()
    {
        return _labelText;
    }

    protected void setUpdateFor(boolean updateFor)
    {
        _updateFor = updateFor;
    }

    /**
     * @return The component containing the label for this field or null if no label has been set.
     */
    public Component getLabelComponent(Orientation labelOrientation)
    {
        // The label is built once, on the first call, so the orientation given on later calls is
        // ignored.
        if(_label == null && getLabel() != null)
        {
            _labelOrientation = labelOrientation;
            _label = createLabelComponent(getLabel(), isRequired());

            if(_labelMinWidth != null)
            {
                _label.setMinWidth(_labelMinWidth);
            }
            if(_labelMaxWidth != null)
            {
                _label.setMaxWidth(_labelMaxWidth);
            }

            if(_labelWordWrap != null && _labelWordWrap == true)
            {
                _label.removeStyle(Style.NO_WRAP);
                _label.addStyle(Style.WRAP);
            }
            else
            {
                _label.removeStyle(Style.WRAP);
                _label.addStyle(Style.NO_WRAP);
            }

            if(_mode == FormMode.EDIT && isEditable())
            {
                _label.addStyle(Style.EDIT_MODE);

                if(isRequired())
                {
                    _label.addStyle(Style.REQUIRED);
                }
            }

            if(!isVisible())
            {
                _label.setVisible(false);
            }
        }

        return _label;
    }

    /**
     * @return The component containing the label for this field or null if no label has been set.
     */
    public Component getLabelComponent()
    {
        return getLabelComponent(Orientation.HORIZONTAL);
    }

    /**
     * Indicates whether or not this field is required.  When required the label will be marked with
     * an indicator (like "*") and the field will throw a ValiationException if the user doesn't
     * enter a value for it.
     */
    public void setRequired(boolean required)
    {
        if(_required != required)
        {
            _required = required;
            if(required)
            {
                addStyle(Style.REQUIRED);
            }
            else
            {
                removeStyle(Style.REQUIRED);
            }

            if(_label != null)
            {
                if(required && getMode() == FormMode.EDIT && isEditable())
                {
                    _label.addStyle(Style.REQUIRED);
                }
                else
                {
                    _label.removeStyle(Style.REQUIRED);
                }
            }

            updateLabel();

            if(getEditor(false) != null)
            {
                getEditor(false).setRequired(required);
            }
        }
    }

    /**
     * Sets the component (or text) used as the trailer within the viewer.
     */
    public void setViewerTrailer(Object trailer)
    {
        clearViewerTrailer();
        if(trailer != null)
        {
            if(trailer instanceof Component)
            {
                _viewerTrailer = (Component)trailer;
                updateButtonValue(trailer);
            }
            else
            {
                _viewerTrailer = new Label(StringUtil.toString(trailer));
            }
            if(!isEnabled())
            {
                _viewerTrailer.setEnabled(false);
            }
            _viewerTrailer.addStyle(Style.VIEWER_TRAILER);

            ((Grid)getCompositeRoot()).add(_viewerTrailer, new CellLayoutData(0, 1));
            updateGridColumnWidths();
        }
    }

    /**
     * @return The component used as the trailer within the viewer or null if none has been set.
     */
    public Component getViewerTrailer()
    {
        return _viewerTrailer;
    }

    /**
     * Clears the viewer trailer.
     */
    public void clearViewerTrailer()
    {
        if(_viewerTrailer != null)
        {
            _viewerTrailer.removeFromParent();
            _viewerTrailer = null;
            updateGridColumnWidths();
        }
    }

    /**
     * Sets the component (or text) used as the trailer within the editor.
     */
    public void setEditorTrailer(Object trailer)
    {
        clearEditorTrailer();
        if(trailer != null)
        {
            if(trailer instanceof Component)
            {
                _editorTrailer = (Component)trailer;
                updateButtonValue(trailer);
            }
            else
            {
                _editorTrailer = new Label(StringUtil.toString(trailer));
            }
            if(!isEnabled())
            {
                _editorTrailer.setEnabled(false);
            }

            getEditorTrailerPanel().add(_editorTrailer, 0);
            updateGridColumnWidths();
        }
    }

    private void updateButtonValue(Object trailer)
    {
        if(trailer instanceof HoverHelpIcon && ((HoverHelpIcon)trailer).getButtonValue() == null)
        {
            if(getLabel() == null)
            {
                ((HoverHelpIcon)trailer).setButtonValue(StringUtil.toString(UIMessages.HELP));
            }
            else
            {
                ((HoverHelpIcon)trailer).setButtonValue(getLabel() + " " + StringUtil.toString(UIMessages.HELP));
            }
        }
    }

    /**
     * Sets the component to be used as the label trailer when the form is either in view or edit
     * mode.
     */
    public void setLabelTrailer(Component labelTrailer)
    {
        setLabelTrailer(labelTrailer, FormMode.VIEW);
        setLabelTrailer(labelTrailer, FormMode.EDIT);
    }

    /**
     * Sets the component to be used as the label trailer when the form is in the given mode.
     */
    public void setLabelTrailer(Component labelTrailer, FormMode mode)
    {
        if(_labelTrailerPanel == null)
        {
            _labelTrailerPanel = new FlowPanel();
            if(getName() != null)
            {
                _labelTrailerPanel.addStyle(getName());
            }
        }

        switch(mode)
        {
            case EDIT:
                if(_labelTrailerForEditMode != null)
                {
                    _labelTrailerPanel.remove(_labelTrailerForEditMode);
                }
                _labelTrailerForEditMode = labelTrailer;
                // A trailer shared by both modes stays visible; a trailer for one mode only is
                // hidden while the field is in the other mode.
                if(_labelTrailerForEditMode != null && (_labelTrailerForEditMode != _labelTrailerForViewMode) && _mode != FormMode.EDIT)
                {
                    _labelTrailerForEditMode.setVisible(false);
                }
                if(_labelTrailerForEditMode != null && !_labelTrailerPanel.contains(_labelTrailerForEditMode, false))
                {
                    _labelTrailerPanel.add(_labelTrailerForEditMode);
                }
                break;
            case VIEW:
                if(_labelTrailerForViewMode != null)
                {
                    _labelTrailerPanel.remove(_labelTrailerForViewMode);
                }
                _labelTrailerForViewMode = labelTrailer;
                if(_labelTrailerForViewMode != null && (_labelTrailerForViewMode != _labelTrailerForEditMode) && _mode != FormMode.VIEW)
                {
                    _labelTrailerForViewMode.setVisible(false);
                }
                if(_labelTrailerForViewMode != null && !_labelTrailerPanel.contains(_labelTrailerForViewMode, false))
                {
                    // View-mode trailers are put in front so they come before edit-mode trailers
                    // in the panel.
                    _labelTrailerPanel.add(_labelTrailerForViewMode, 0);
                }
                break;
            default:
                throw new BaseRuntimeException(); // something has broken badly
        }

        // The nearest enclosing FieldGroup is told about the change so it can refresh the trailer
        // it shows for this field.
        Component parent = getParent();
        while(parent != null)
        {
            if(parent instanceof FieldGroup)
            {
                ((FieldGroup)parent).updateLabelTrailer(this);
                break;
            }
            parent = parent.getParent();
        }
    }

    /**
     * @return The component used as the trailer for the label in the given form mode or null if
     * none.
     */
    public Component getLabelTrailer(FormMode mode)
    {
        Component trailer;
        switch(mode)
        {
            case EDIT:
                trailer = _labelTrailerForEditMode;
                break;
            case VIEW:
                trailer = _labelTrailerForViewMode;
                break;
            default:
                throw new BaseRuntimeException(); // something has broken badly
        }
        return trailer;
    }

    /**
     * @return The panel containing the label trailer components or null if none have been defined.
     */
    public Panel getLabelTrailerPanel()
    {
        return _labelTrailerPanel;
    }

    public void setReservedEditorTrailerWidth(Extent reservedEditorTrailerWidth)
    {
        _reservedEditorTrailerWidth = reservedEditorTrailerWidth;
        if(_editorTrailerPanel != null)
        {
            _editorTrailerPanel.setMinWidth(_reservedEditorTrailerWidth);
        }
    }

    public Extent getReservedEditorTrailerWidth()
    {
        return _reservedEditorTrailerWidth;
    }

    protected FlowPanel getEditorTrailerPanel()
    {
        if(_editorTrailerPanel == null)
        {
            _editorTrailerPanel = new FlowPanel();

            _editorTrailerPanel.setStyle(Style.EDITOR_TRAILER);
            if(_reservedEditorTrailerWidth != null)
            {
                _editorTrailerPanel.setMinWidth(_reservedEditorTrailerWidth);
            }
        }

        return _editorTrailerPanel;
    }

    /**
     * @return The component now used as the trailer within the editor or null if none has been set.
     */
    public Component getEditorTrailer()
    {
        return _editorTrailer;
    }

    /**
     * Clears the editor trailer.
     */
    public void clearEditorTrailer()
    {
        if(_editorTrailer != null)
        {
            _editorTrailer.removeFromParent();
            _editorTrailer = null;
            updateGridColumnWidths();
        }
    }

    protected void updateLabel()
    {
        if(_label != null)
        {
            if(_label instanceof Label)
            {
                Label l = (Label)_label;

                l.setText(createLabelText(_labelText, _required));

                if(getMode() == FormMode.EDIT && isEditable())
                {
                    if(isRequired())
                    {
                        l.addStyle(Style.REQUIRED);
                    }
                    else
                    {
                        l.removeStyle(Style.REQUIRED);
                    }
                    if(_updateFor)
                    {
                        l.setFor(getEditor().getComponent());
                    }
                }
                else
                {
                    l.removeStyle(Style.REQUIRED);
                    l.setFor(null);
                }
            }
        }
    }

    /**
     * @return true if this field is required and false otherwise.
     */
    public boolean isRequired()
    {
        return _required;
    }

    /**
     * Sets whether or not this field's editor will be used (when true) or the viewer (when false)
     * when then form is in edit mode.  Defaults to true.
     */
    public void setEditable(boolean editable)
    {
        if(_editable != editable)
        {
            _editable = editable;
            updateComponents();
            updateGridColumnWidths();
        }
    }

    /**
     * Sets the mode for this field.
     */
    public void setMode(FormMode mode)
    {
        if(_mode != mode)
        {
            T currentValue = null;
            boolean updateValue = false;
            // The editor value is captured before the mode changes, because once the mode is VIEW
            // getValue() would only return _lastValueSet and the user's edits would be lost.
            if(mode == FormMode.VIEW && isEditable())
            {
                currentValue = getValue();
                updateValue = true;
            }
            _mode = mode;

            updateComponents();

            if(_mode == FormMode.EDIT)
            {
                addStyle(Style.EDIT_MODE);

                if(_label != null)
                {
                    _label.addStyle(Style.EDIT_MODE);

                    if(_label instanceof Label)
                    {
                        // The _label != null test is already guaranteed by the enclosing block, so
                        // when the field is editable this branch always wins and the else-if below
                        // never runs.
                        if(isEditable() && _label != null)
                        {
                            getEditor().getComponent().setLabeledBy(_label);
                            ((Label)_label).setFor(null);
                        }
                        else if(isEditable() && _updateFor)
                        {
                            ((Label)_label).setFor(getEditor().getComponent());
                        }
                        else
                        {
                            ((Label)_label).setFor(null);
                        }
                    }
                }
            }
            else
            {
                if(updateValue)
                {
                    // Pushing the captured editor value through setValue makes the viewer display
                    // what the user entered, and it becomes the new _lastValueSet.
                    setValue(currentValue);
                }

                removeStyle(Style.EDIT_MODE);

                if(_label != null)
                {
                    _label.removeStyle(Style.EDIT_MODE);

                    if(_label instanceof Label)
                    {
                        ((Label)_label).setFor(null);
                    }
                }
            }

            updateGridColumnWidths();

            switch(mode)
            {
            case EDIT:
                if(_labelTrailerForViewMode != null && _labelTrailerForViewMode != _labelTrailerForEditMode)
                {
                    _labelTrailerForViewMode.setVisible(false);
                }
                if(_labelTrailerForEditMode != null)
                {
                    _labelTrailerForEditMode.setVisible(true);
                }
                break;
            case VIEW:
                if(_labelTrailerForEditMode != null && _labelTrailerForEditMode != _labelTrailerForViewMode)
                {
                    _labelTrailerForEditMode.setVisible(false);
                }
                if(_labelTrailerForViewMode != null)
                {
                    _labelTrailerForViewMode.setVisible(true);
                }
                break;
            default:
                // do nothing
                break;
            }

            if(_labelTrailerPanel != null)
            {
                if(_mode == FormMode.EDIT)
                {
                    _labelTrailerPanel.addStyle(Style.EDIT_MODE);
                }
                else
                {
                    _labelTrailerPanel.removeStyle(Style.EDIT_MODE);
                }
            }
        }
    }

    protected void updateGridColumnWidths()
    {
        Grid grid = (Grid)getCompositeRoot();

        // In view mode a viewer trailer gets 99% of the width and the viewer shrinks to 1% without
        // wrapping, so the trailer sits right after the text; otherwise column 0 takes 99%.
        if(_mode == FormMode.VIEW || !_editable)
        {
            if(getViewerTrailer() != null)
            {
                grid.setColumnWidth(0, new Extent(1, ExtentType.PERCENT));
                grid.setColumnWidth(1, new Extent(99, ExtentType.PERCENT));

                _viewer.getComponent().addStyle(Style.NO_WRAP);
            }
            else
            {
                grid.setColumnWidth(0, new Extent(99, ExtentType.PERCENT));
                grid.setColumnWidth(1, new Extent(1, ExtentType.PERCENT));
                _viewer.getComponent().removeStyle(Style.NO_WRAP);
            }
        }
        else
        {
            grid.setColumnWidth(0, new Extent(99, ExtentType.PERCENT));
            grid.setColumnWidth(1, new Extent(1, ExtentType.PERCENT));
        }
    }

    /**
     * @return The form mode for this field.
     */
    public FormMode getMode()
    {
        return _mode;
    }

    protected void updateComponents()
    {
        if(getMode() == FormMode.CONFIGURATION)
        {
            addStyle(Style.CONFIGURATION);
        }
        else
        {
            removeStyle(Style.CONFIGURATION);
        }

        if((getMode() == FormMode.EDIT || getMode() == FormMode.CONFIGURATION) && isEditable())
        {
            displayEditor();
        }
        else
        {
            displayViewer();
        }

        updateLabel();
    }

    protected void displayViewer()
    {
        Grid grid = (Grid)getCompositeRoot();
        // The grid has two rows: row 0 holds the viewer and the viewer trailer, row 1 holds the
        // editor and the editor trailer panel; only one row is visible at a time.
        grid.setVisible(1, false);

        Component v = getViewer().getComponent();
        // The viewer is added to the grid only once; later calls just change row visibility.
        if(v.getParent() == null)
        {
            grid.add(v, new CellLayoutData(0, 0));
        }

        grid.setVisible(0, true);
    }

    protected void displayEditor()
    {
        Grid grid = (Grid)getCompositeRoot();
        grid.setVisible(0, false);

        Component e = getEditor().getComponent();
        if(e.getParent() == null)
        {
            grid.add(e, new CellLayoutData(1, 0));
        }

        FlowPanel editorTrailerPanel = getEditorTrailerPanel();
        if(editorTrailerPanel.getParent() == null)
        {
            // The trailer panel is placed next to the editor; it also holds the error icon, so it
            // must be in the grid for errors to show.
            grid.add(editorTrailerPanel, new CellLayoutData(1, 1, HorizontalAlignment.LEFT, VerticalAlignment.TOP));
        }

        grid.setVisible(1, true);
    }

    @Override
    public void setLabeledBy(Component c)
    {
        _labeledBy = c;

        if(c == null && _editor != null)
        {
            _editor.getComponent().setAttribute(AriaAttribute.LABELLEDBY, null);
        }
        else if(_editor != null)
        {
            _editor.getComponent().setAttribute(AriaAttribute.LABELLEDBY, c.getId());
        }
    }

    /**
     * @return true if the field can be edited in edit mode and false if it will always be displayed
     * as a viewer.
     */
    public boolean isEditable()
    {
        return _editable;
    }

    /**
     * @return The value entered by the user (if in the edit mode and editable) or the value
     * currently set for the field if editor isn't accessible (not in edit mode or not editable)
     */
    @Override
    public T getValue()
    {
        T value = null;

        // The editor value is read only when the editor exists, is attached to the grid and is
        // visible; otherwise the last value set is returned, so a lazily created but undisplayed
        // editor is never consulted.
        if(getMode() == FormMode.EDIT && isEditable() && _editor != null && _editor.getComponent().getParent() != null && _editor.getComponent().isVisible())
        {
            try
            {
                value = getEditorValue();
            }
            catch(ValidationException e)
            {
                // A parse failure in the editor is logged and reported as null; validate() is the
                // path that surfaces the error to the user.
                s_log.error(e);
                value = null;
            }
        }
        else
        {
            value = getLastValueSet();
            // Outside edit mode any error icon or invalid flag left by the editor would be stale,
            // so it is cleared on every read.
            clearError(); // if the editor isn't visible, lets clean any flags its left
        }

        if(value != null)
        {
            if(value instanceof Transactional)
            {
                // Transactional values are refetched before being returned, so callers get a fresh
                // copy rather than the instance held in the editor or in _lastValueSet.
                value = (T)((Transactional)value).refetch(false);
            }
            else if(value instanceof Collection && !((Collection<?>)value).isEmpty())
            {
                Collection<?> c = (Collection<?>)value;

                // Only the first element is checked; if it is not Transactional the collection is
                // returned unchanged, even when later elements are Transactional.
                if(c.iterator().hasNext() && c.iterator().next() instanceof Transactional)
                {
                    // A refetched collection always comes back as a new ArrayList, whatever the
                    // original collection type was (for example a Set).
                    List<Object> list = new ArrayList<Object>();
                    for(Object o : c)
                    {
                        if(o instanceof Transactional)
                        {
                            list.add(((Transactional)o).refetch(false));
                        }
                        else
                        {
                            list.add(o);
                        }
                    }

                    value = (T)list;
                }
            }
        }

        return value;
    }

    /**
     * This is the value last set using setValue.  When the editor is visible (and in edit mode),
     * getValue will return the value current in the editor which may be different than this value.
     *
     * @return The value last set on this field via setValue.
     */
    public T getLastValueSet()
    {
        return _lastValueSet;
    }

    /**
     * Sets the value for this field (used both for the editor and for the viewer).
     */
    @Override
    public void setValue(T value)
    {
        setValue(value, false);
    }

    /**
     * Sets the value for this field (used both for the editor and for the viewer).
     *
     * @param value The value to set
     * @param fireValueChanged Whether to fire the valueChanged event
     */
    public void setValue(T value, boolean fireValueChanged)
    {
        // _lastValueSet is stored first because the viewer, the format setters and initEditor all
        // re-read it.
        _lastValueSet = value;
        setViewerValue(value);
        // Passing false avoids creating the editor just to hold a value; initEditor copies
        // _lastValueSet into the editor when it is created later.
        if(getEditor(false) != null)
        {
            setEditorValue(value);
        }
        clearError();

        if(fireValueChanged)
        {
            fireValueChanged();
        }
    }

    /**
     * Sets the value to use for the viewer.
     */
    protected void setViewerValue(T value)
    {
        getViewer().setValue(getFormattedValue(value));
    }

    /**
     * @param value An object representing the value of the field
     * @return The formatted string corresponding to the given value.
     */
    public String getFormattedValue(T value)
    {
        if(value == null)
        {
            return getNullText();
        }
        // getFormat() returns the viewer format, so this formats with the viewer format even when
        // the editor format differs.
        if(getFormat() != null)
        {
            try
            {
                return getFormat().format(value);
            }
            catch(IllegalArgumentException e)
            {
                s_log.error(e);
                return value.toString();
            }
        }
        else
        {
            return value.toString();
        }
    }

    /**
     * Sets a description about this field which can be displayed as a hover help above the editor.
     */
    public void setDescription(Object description)
    {
        _description = StringUtil.toString(description);

        if(description == null)
        {
            clearEditorTrailer();
        }
        else
        {
            // A value set on this field overrides the static default.
            boolean shouldDisplayHTMLDescription = _displayHTMLDescription != null ? _displayHTMLDescription : s_displayHTMLDescriptionsByDefault;
            setEditorTrailer(createEditorTrailerHoverHelp(description, shouldDisplayHTMLDescription));
        }
    }

    private HoverHelpIcon createEditorTrailerHoverHelp(Object description, boolean shouldDisplayHTMLDescription)
    {
        HoverHelpIcon hoverHelpIcon = null;
        if(shouldDisplayHTMLDescription)
        {
            // The HTML form uses the string already stored in _description rather than the
            // original object.
            hoverHelpIcon = new HoverHelpIcon(new HTML(_description));
        }
        else
        {
            hoverHelpIcon = new HoverHelpIcon(description);
        }

        return hoverHelpIcon;
    }

    /**
     * @return The description for this field or null if none set.
     */
    public String getDescription()
    {
        return _description;
    }

    /**
     * Sets the tooltip to be displayed when the user hovers over the viewer or editor.
     */
    @Override
    public void setTooltip(Object tooltip)
    {
        setViewerTooltip(tooltip);
        setEditorTooltip(tooltip);
    }

    /**
     * Sets the tooltip for the viewer.
     */
    public void setViewerTooltip(Object tooltip)
    {
        getViewer().getComponent().setTooltip(tooltip);
    }

    /**
     * @return The tooltip for the viewer or null if none set.
     */
    public String getViewerTooltip()
    {
        return getViewer().getComponent().getTooltip();
    }

    /**
     * Sets the tooltip for the editor or null to clear the tooltip.
     */
    public void setEditorTooltip(Object tooltip)
    {
        _editorTooltip = StringUtil.toString(tooltip, true, false, false);
        if(getEditor(false) != null)
        {
            getEditor().getComponent().setTooltip(tooltip);
        }
    }

    /**
     * @return The tooltip for the editor or null if none set.
     */
    public String getEditorTooltip()
    {
        return _editorTooltip;
    }

    /**
     * @return The tooltip for the viewer or null if none set.
     */
    @Override
    public String getTooltip()
    {
        return getViewerTooltip();
    }

    /**
     * Sets the text to display in the viewer when value is null.
     */
    public void setNullText(Object nullText)
    {
        _nullText = StringUtil.toString(nullText, true, false, false);

        // The viewer is updated right away only when it is showing the null text, meaning no value
        // has been set.
        if(_lastValueSet == null && _viewer != null)
        {
            _viewer.setValue(_nullText);
        }

        // This is called from init() before the editor exists; updateComponents may create the
        // editor through displayEditor or updateLabel.
        updateComponents();
    }

    /**
     * @return The text to display in the viewer when the value is null.
     */
    public String getNullText()
    {
        return _nullText;
    }

    /**
     * Marks this field with the given error and shows it in an error icon.
     */
    public void setError(Object error)
    {
        if(error instanceof Throwable)
        {
            s_log.error(error);
        }

        addStyle(Style.FIELD_ERROR);

        if(_editor != null)
        {
            _editor.getComponent().setAttribute(AriaAttribute.INVALID, "true");
        }

        if(_errorIcon == null)
        {
            // There is only ever one error icon; later errors replace its text.
            _errorIcon = new HoverHelpIcon(Icon.error(), null);
            _errorIcon.setMarginLeft(5);

            getEditorTrailerPanel().add(_errorIcon);
        }

        _errorIcon.setMouseoverPanelText(error);
    }

    /**
     * Clears the error on this field.
     */
    public void clearError()
    {
        if(_errorIcon != null)
        {
            _errorIcon.removeFromParent();
            _errorIcon = null;
        }

        removeStyle(Style.FIELD_ERROR);

        if(_editor != null)
        {
            String invalid = _editor.getComponent().getAttribute(AriaAttribute.INVALID);
            // The attribute is written only when it is set and not already "false".
            if(invalid != null && !invalid.equals("false"))
            {
                _editor.getComponent().setAttribute(AriaAttribute.INVALID, "false");
            }
        }
    }

    /**
     * Checks the input typed by the user in the editor if required and verifies the input.
     *
     * @throws ValidationException An error occurs if the user didn't enter an expected value and
     * the field was required
     */
    public void validate() throws ValidationException
    {
        if(getMode() == FormMode.EDIT && isEditable())
        {
            T value = null;

            try
            {
                value = getEditorValue();
            }
            catch(ValidationException e)
            {
                setError(e);
                throw e;
            }

            // A null that is not legitimately null means the editor held input it could not
            // convert, so it is reported as invalid input before the required check runs.
            if(value == null && !isLegitimatelyNull())
            {
                Message errorMsg = null;

                // The test is on the editor, but the cast is on its component; the two can differ.
                if(getEditor() instanceof HasText)
                {
                    String textEntered = ((HasText)getEditor().getComponent()).getText();
                    errorMsg = UIMessages.X_IS_NOT_A_VALID_Y.args(textEntered, getLabel());
                }
                else
                {
                    errorMsg = UIMessages.INVALID_VALUE_SPECIFIED;
                }

                setError(errorMsg);
                throw new FieldValidationException(this, errorMsg);
            }

            boolean requiredValueMissing = false;
            if(isRequired())
            {
                if(value == null)
                {
                    requiredValueMissing = true;
                }
                else if(value instanceof Collection && ((Collection<?>)value).isEmpty())
                {
                    requiredValueMissing = true;
                }
            }
            if(requiredValueMissing)
            {
                RequiredFieldException e = new RequiredFieldException(this);
                setError(e.getLocalizedMessage());
                throw e;
            }

            // Don't do any validation if the value is null and should be null
            if(value == null && isLegitimatelyNull())
            {
                clearError();
                return;
            }

            // Do the standard validation
            if(s_defaultValidator != null)
            {
                validate(s_defaultValidator, value);
            }

            // Do any custom validation
            if(_validators != null)
            {
                for(FieldValidator validator : _validators)
                {
                    validate(validator, value);
                }
            }

            clearError();
        }
        else
        {
            clearError();
        }
    }

    /**
     * @return true if a null value for this field is always okay, false if a null value will
     * trigger a erorr (in addition to cases where the field is required).  Defaults to true.
     */
    protected boolean isLegitimatelyNull()
    {
        return true;
    }

    private void validate(FieldValidator validator, T value) throws FieldValidationException
    {
        try
        {
            validator.validate(this, value);
        }
        catch(ValidationException e)
        {
            setError(e.getLocalizedMessage());

            // A FieldValidationException is rethrown as is to keep its field reference; any other
            // ValidationException is wrapped so callers always get a FieldValidationException tied
            // to this field.
            if(e instanceof FieldValidationException)
            {
                throw (FieldValidationException)e;
            }
            throw new FieldValidationException(this, e.getLocalizedMessage());
        }

    }

    /**
     * @return The edit mode set for this field (EditMode.INLINE unless changed).
     */
    protected EditMode getEditMode()
    {
        return _editMode;
    }

    /**
     * Sets the EditMode for this field.
     */
    public void setEditMode(EditMode editMode)
    {
        // The edit mode is fixed once the editor exists.
        if(_editor != null)
        {
            throw new BaseRuntimeException("Can't change the edit mode of a field after the editor has already been initialized!");
        }

        _editMode = editMode;
    }

    /**
     * Sets the editor to use for this field.  This will copy over the value, layout data and add
     * the same style to the new editor.
     */
    protected void setEditor(FieldEditor<T> editor)
    {
        // The flags are reset because the listeners are registered on the old editor; initEditor
        // then attaches listeners to the new editor.
        _listeningForActionPerformed = _listeningForValueChanged = false;

        // When the old editor is in the grid, the new one takes its cell (column 1, row 0) and its
        // visibility, so a swap in edit mode stays on screen.
        if(_editor != null && _editor.getComponent().getParent() != null)
        {
            Component e = _editor.getComponent();
            boolean wasVisible = e.isVisible();

            e.removeFromParent();
            _editor = editor;

            initEditor();

            e = _editor.getComponent();

            e.setVisible(wasVisible);

            ((Grid)getCompositeRoot()).add(e, new CellLayoutData(1, 0));
        }
        else
        {
            _editor = editor;
            initEditor();
        }
    }

    /**
     * @return The editor for this field, creating it if it hasn't been created yet.
     */
    public FieldEditor<T> getEditor()
    {
        return getEditor(true);
    }

    /**
     * @return The editor to use for this field
     */
    protected FieldEditor<T> getEditor(boolean lazilyCreate)
    {
        if(_editor == null && lazilyCreate)
        {
            // The lazily created editor is always INLINE, whatever _editMode holds.
            EditMode editMode = EditMode.INLINE;

            _editor = createEditor(editMode);
            initEditor();
        }

        return _editor;
    }

    protected void initEditor()
    {
        Component e = _editor.getComponent();

        if(_editorStyle != null)
        {
            e.addStyle(_editorStyle);
        }
        if(_placeholder != null)
        {
            _editor.setPlaceholder(_placeholder);
        }
        if(!isEnabled())
        {
            e.setEnabled(false);
        }
        if(_required)
        {
            _editor.setRequired(true);
        }
        if(_lastValueSet != null)
        {
            setEditorValue(_lastValueSet);
        }
        // Listeners added before the editor existed could not be forwarded, so they are hooked up
        // here once it is created.
        if(hasListeners(EventType.ACTION_PERFORMED))
        {
            listenToEditor(EventType.ACTION_PERFORMED);
        }
        if(hasListeners(EventType.VALUE_CHANGED) || _validateOnValueChanged)
        {
            listenToEditor(EventType.VALUE_CHANGED);
        }
        if(_editorTooltip != null)
        {
            _editor.getComponent().setTooltip(_editorTooltip);
        }

        e.addStyle(Style.FIELD_EDITOR);

        if(e instanceof HasValueChangedMode)
        {
            if(_valueChangedMode != null)
            {
                ((HasValueChangedMode)e).setValueChangedMode(_valueChangedMode);
            }
            if(_valueChangedDelay != null)
            {
                ((HasValueChangedMode)e).setValueChangedDelay(_valueChangedDelay);
            }
        }

        if(e instanceof TextComponent && this.getHeight() != null)
        {
            e.setHeight(this.getHeight());
        }

        if(_validateOnValueChanged)
        {
            // With validate-on-change, this flag asks the client to fire valueChanged when focus
            // leaves an empty editor, so a required field left empty still gets validated.
            e.putElement(Property.MISC, "fireValueChangedOnFocusLostIfNull", true);
        }

        // The field's own label takes priority over a labeledBy component set with setLabeledBy.
        if(_label != null)
        {
            e.setLabeledBy(_label);
        }
        else if(_labeledBy != null)
        {
            e.setLabeledBy(_labeledBy);
        }

        if(getName() != null)
        {
            e.setName(getName());
        }

        TextDirection textDirection = getTextDirection();
        // DEFAULT maps to no property so the editor inherits the direction; any other value is
        // copied from the viewer, which stores the field's direction.
        switch(textDirection)
        {
            case DEFAULT:
                e.set(Property.TEXT_DIRECTION, null);
                break;
            default:
                e.set(Property.TEXT_DIRECTION, textDirection);
                break;
        }
    }

    /**
     * @return The header for the disclosure view or null if this field editor doesn't display it in
     * a disclosure view.
     */
    protected Component createDisclosureViewHeader(HasValue<T> editor)
    {
        // don't have a default header
        return null;
    }

    /**
     * @return The editor to use for this field.
     */
    public FieldEditor<T> createEditor()
    {
        return createEditor(EditMode.INLINE);
    }

    protected abstract FieldEditor<T> createEditor(EditMode editMode);

    /**
     * Sets the value for the editor.
     */
    protected void setEditorValue(T value)
    {
        getEditor().setValue(value);
    }

    /**
     * @return The value from the editor.
     *
     * @throws ValidationException An error occurs if the user didn't enter the property (if it's
     * required) or they entered an invalid value for the property.
     */
    protected T getEditorValue() throws ValidationException
    {
        return getEditor().getValue();
    }

    /**
     * Adds an event listener to this field that will be notified when the value has changed.  This
     * will ensure that the underlying editor is notifying listeners when the value changes.
     */
    @Override
    public void addValueListener(ValueListener l)
    {
        addListener(EventType.VALUE_CHANGED, l);
        // This ensures the editor forwards value changes; it has no effect if the editor has not
        // been created yet.
        listenToEditor(EventType.VALUE_CHANGED);

    }

    /**
     * Removes an event listener for value change events.
     */
    @Override
    public void removeValueListener(ValueListener l)
    {
        removeListener(EventType.VALUE_CHANGED, l);
    }

    /**
     * Sets the mode describing when the valueChanged fires.
     */
    public void setValueChangedMode(ValueChangedMode valueChangedMode)
    {
        _valueChangedMode = valueChangedMode;

        if(getEditor(false) != null && getEditor().getComponent() instanceof HasValueChangedMode)
        {
            ((HasValueChangedMode)getEditor().getComponent()).setValueChangedMode(valueChangedMode);
        }
    }

    /**
     * Sets a delay that should occur between when the user modifies the value and when the
     * valueChangedEvent fires.  Negative values are treated as 0.
     */
    public void setValueChangedDelay(int valueChangedDelay)
    {
        // Example: setValueChangedDelay(-50) stores 0.
        if(valueChangedDelay < 0)
        {
            valueChangedDelay = 0;
        }

        _valueChangedDelay = valueChangedDelay;

        if(getEditor(false) != null && getEditor().getComponent() instanceof HasValueChangedMode)
        {
            ((HasValueChangedMode)getEditor().getComponent()).setValueChangedDelay(valueChangedDelay);
        }
    }

    /**
     * Use the given style on the editor for this field.
     */
    public void setEditorStyle(Style style)
    {
        setEditorStyle(style.name());
    }

    /**
     * Use the given style on the editor for this field.
     */
    public void setEditorStyle(String style)
    {
        _editorStyle = style;
        if(_editor != null)
        {
            // setStyle replaces the editor's styles, while the viewer variant below adds to them.
            _editor.getComponent().setStyle(style);
        }
    }

    /**
     * Use the given style on the viewer for this field.
     */
    public void setViewerStyle(Style style)
    {
        setViewerStyle(style.name());
    }

    /**
     * Use the given style on the viewer for this field.
     */
    public void setViewerStyle(String style)
    {
        _viewerStyle = style;
        if(_viewer != null)
        {
            _viewer.getComponent().addStyle(style);
        }
    }

    /**
     * @param displayRequiredFieldIndicator If true, required fields are identified with an
     * asterisk; if false, required fields are not identified.
     */
    public void setDisplayRequiredFieldIndicator(boolean displayRequiredFieldIndicator)
    {
        if(displayRequiredFieldIndicator)
        {
            setRequiredFieldIdentificationStrategy(BehaviorDefaults.RequiredFieldIdentificationStrategy.IDENTIFY_REQUIRED_FIELDS_WITH_AN_ASTERISK);
        }
        else
        {
            setRequiredFieldIdentificationStrategy(BehaviorDefaults.RequiredFieldIdentificationStrategy.DO_NOT_IDENTIFY_REQUIRED_FIELDS);
        }
    }

    public void setRequiredFieldIdentificationStrategy(BehaviorDefaults.RequiredFieldIdentificationStrategy requiredFieldIdentificationStrategy)
    {
        if(_requiredFieldIdentificationStrategy != requiredFieldIdentificationStrategy)
        {
            _requiredFieldIdentificationStrategy = requiredFieldIdentificationStrategy;
            updateLabel();
        }
    }

    public BehaviorDefaults.RequiredFieldIdentificationStrategy getRequiredFieldIdentificationStrategy()
    {
        return _requiredFieldIdentificationStrategy;
    }

    public void setDisplayColonAfterLabel(boolean displayColonAfterLabel)
    {
        if(_displayColonAfterLabel != displayColonAfterLabel)
        {
            _displayColonAfterLabel = displayColonAfterLabel;
            updateLabel();
        }
    }

    /**
     * @return True if there should be a colon (':') after the label text in display, false if there
     * should not be.
     */
    public boolean shouldDisplayColonAfterLabel()
    {
        return _displayColonAfterLabel;
    }

    /**
     * Determines whether the description should be displayed as HTML or plain text in the editor
     * trailer hover help.
     */
    public void setDisplayHTMLDescription(boolean shouldDisplayHTMLDescription)
    {
        _displayHTMLDescription = shouldDisplayHTMLDescription;
        // The trailer is rebuilt even when there is no description.
        setEditorTrailer(createEditorTrailerHoverHelp(_description, shouldDisplayHTMLDescription));
    }

    /**
     * @return true if the HTML description should be displayed, false if simple string description
     * is to be displayed.
     */
    public boolean shouldDisplayHTMLDescription()
    {
        return _displayHTMLDescription != null ? _displayHTMLDescription : s_displayHTMLDescriptionsByDefault;
    }

    @Override
    public void setName(String name)
    {
        String oldName = getName();
        if(oldName != null && _labelTrailerPanel != null)
        {
            _labelTrailerPanel.removeStyle(oldName);
        }

        super.setName(name);

        if(_labelTrailerPanel != null && name != null)
        {
            _labelTrailerPanel.addStyle(name);
        }

        if(getEditor(false) != null)
        {
            getEditor().getComponent().setName(name);
        }
    }

    @Override
    public void fireEvent(ComponentEvent e)
    {
        // VALUE_CHANGED events go through fireValueChanged so validate-on-change runs before
        // listeners; all other events go straight to the superclass.
        switch(e.getType())
        {
            case VALUE_CHANGED:
                fireValueChanged();
                break;
            default:
                super.fireEvent(e);
        }
    }

    /**
     * Nothing happens until the editor exists; initEditor calls this again when it is created. The
     * flags make sure each event type is forwarded only once per editor.
     */
    protected void listenToEditor(EventType eventType)
    {
        FieldEditor<T> editor = getEditor(false);
        if(editor == null)
        {
            return;
        }

        switch(eventType)
        {
            case VALUE_CHANGED:
                if(!_listeningForValueChanged)
                {
                    editor.addValueListener(new ValueListener()
                    {
                        @Override
                        public void onValueChanged(ValueEvent e)
                        {
                            fireValueChanged();
                        }
                    });

                    _listeningForValueChanged = true;
                }
                break;
            case ACTION_PERFORMED:
                if(!_listeningForActionPerformed && editor instanceof HasActionListeners)
                {
                    // HyperlinkButton editors get no forwarding listener, yet the flag is still
                    // set, so no listener is added later either.
                    if(!(editor.getComponent() instanceof HyperlinkButton))
                    {
                        ((HasActionListeners)editor).addActionListener(new ActionListener()
                        {
                            @Override
                            public void onActionPerformed(ActionEvent e)
                            {
                                fireActionPerformed();
                            }
                        });
                    }

                    _listeningForActionPerformed = true;
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void fireValueChanged()
    {
        // Validation errors are already shown on the field by validate(), so they are dropped here
        // and listeners still get the event.
        if(_validateOnValueChanged)
        {
            try
            {
                validate();
            }
            catch(ValidationException e)
            {
                // ignore, since the field should have handled this
            }
        }

        super.fireValueChanged();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        if(getEditor(false) != null)
        {
            getEditor().getComponent().setEnabled(enabled);
        }
        // getViewer() creates the viewer if it does not exist, so this check is always true.
        if(getViewer() != null)
        {
            getViewer().getComponent().setEnabled(enabled);
        }
        if(_editorTrailer != null)
        {
            _editorTrailer.setEnabled(enabled);
        }
        if(_viewerTrailer != null)
        {
            _viewerTrailer.setEnabled(enabled);
        }
    }

    @Override
    public void setWidth(int width)
    {
        super.setWidth(width);
        getViewer().getComponent().setWidth(width);

        if(_editor != null)
        {
            _editor.getComponent().setWidth(width);
        }
    }

    @Override
    public void setHeight(int height)
    {
        super.setHeight(height);
        getViewer().getComponent().setHeight(height);

        if(_editor != null)
        {
            _editor.getComponent().setHeight(height);
        }
    }

    @Override
    public void setHeight(Extent height)
    {
        super.setHeight(height);
        getViewer().getComponent().setHeight(height);

        if(_editor != null)
        {
            _editor.getComponent().setHeight(height);
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        if(_label != null)
        {
            _label.setVisible(visible);
        }
    }

    /**
     * Sets the maximum width for the label.
     */
    public void setLabelMaxWidth(Extent maxWidth)
    {
        _labelMaxWidth = maxWidth;

        Component c = getLabelComponent();
        if(c != null)
        {
            c.setMaxWidth(maxWidth);
        }
    }

    /**
     * Sets the minimum width for the label.
     */
    public void setLabelMinWidth(Extent minWidth)
    {
        _labelMinWidth = minWidth;

        Component c = getLabelComponent();
        if(c != null)
        {
            c.setMinWidth(minWidth);
        }
    }

    /**
     * When true, labels will be allowed to word wrap.  When false, word wrap will be disabled and
     * the label will always be on a single line.
     */
    public void setLabelWordWrap(boolean wordWrap)
    {
        _labelWordWrap = wordWrap;

        Component c = getLabelComponent();
        if(c != null)
        {
            if(wordWrap)
            {
                c.removeStyle(Style.NO_WRAP);
                c.addStyle(Style.WRAP);
            }
            else
            {
                c.removeStyle(Style.WRAP);
                c.addStyle(Style.NO_WRAP);
            }
        }
    }

    /**
     * This will set the placeholder to an empty string if there isn't already a placeholder.  If
     * already there, nothing gets changed
     */
    public void setDisplayPlaceholder(boolean displayPlaceholder)
    {
        if(displayPlaceholder)
        {
            if(getPlaceholder() == null)
            {
                // An empty placeholder turns placeholder display on without showing any text.
                setPlaceholder("");
            }
        }
        else
        {
            setPlaceholder(null);
        }
    }

    /**
     * Sets the placeholder for this field.
     */
    public void setPlaceholder(Object placeholder)
    {
        _placeholder = StringUtil.toString(placeholder, true, false, false);

        if(getEditor(false) != null)
        {
            getEditor(false).setPlaceholder(placeholder);
        }
    }

    /**
     * @return The placeholder on this field.
     */
    public String getPlaceholder()
    {
        return _placeholder;
    }

    /**
     * If true, then the field will validate the value when the form is submitted.  False will tell
     * the field it should _not_ validate its value during form submission - it will however still
     * be validated if validate() is called directly.
     */
    public void setValidate(boolean validate)
    {
        _validate = validate;
    }

    /**
     * @return true if the value in this field should be validated during the form submission
     * process.
     */
    public boolean shouldValidate()
    {
        return _validate;
    }

    /**
     * Sets the null text to be used for any fields that haven't explicitly set a null text value.
     * It can be set to one of your own Message keys for easy translation.
     */
    public static void setDefaultNullText(Message defaultNullText)
    {
        s_defaultNullText = defaultNullText;
    }

    /**
     * Sets the placeholder to be used for any fields that haven't explicitly set a placeholder
     * value.
     */
    public static void setDefaultPlaceholder(Message defaultPlaceholder)
    {
        s_defaultPlaceholder = defaultPlaceholder;
    }

    /**
     * Sets whether the field descriptions should be displayed as HTML.
     */
    public static void setDisplayHTMLDescriptionsByDefault(boolean shouldDisplayHTMLDescription)
    {
        s_displayHTMLDescriptionsByDefault = shouldDisplayHTMLDescription;
    }

    /**
     * @return The default nullText to use in the absence of a nullText set on a field
     */
    public static String getDefaultNullText()
    {
        return StringUtil.toString(s_defaultNullText);
    }

    /**
     * @return The default placeholder to use in the absence of a placeholder set on a field
     */
    public static String getDefaultPlaceholder()
    {
        return StringUtil.toString(s_defaultPlaceholder);
    }

    /**
     * @return Whether field descriptions should be displayed as HTML by default.
     */
    public static boolean shouldDisplayHTMLDescriptionsByDefault()
    {
        return s_displayHTMLDescriptionsByDefault;
    }

    /**
     * Sets the default field validator, applied to the non-null value of every field before the
     * field's own validators.
     */
    public static void setDefaultValidator(FieldValidator defaultValidator)
    {
        s_defaultValidator = defaultValidator;
    }

    /**
     * @return The default field validator, applied to the non-null value of every field before the
     * field's own validators.
     */
    public static FieldValidator getDefaultFieldValidator()
    {
        return s_defaultValidator;
    }

    /**
     * Add a custom validator for this field.  You can add as many on a single field as you
     * want and they will be called in the order they are added.
     */
    public void addValidator(FieldValidator validator)
    {
        if(_validators == null)
        {
            _validators = new ArrayList<FieldValidator>();
        }

        _validators.add(validator);
    }

    /**
     * Sets the list of validators to use on this field.  These will validate input the user entered
     * into the field editor.
     */
    public void setValidators(FieldValidator... validators)
    {
        // Passing null clears the list and leaves it empty rather than null.
        _validators = new ArrayList<FieldValidator>();
        if(validators != null)
        {
            for(FieldValidator validator : validators)
            {
                _validators.add(validator);
            }
        }
    }

    /**
     * @return This list of validators.
     */
    public List<FieldValidator> getValidators()
    {
        return _validators;
    }

    /**
     * Has no effect.
     */
    public void setLeavePlaceholderForErrorIcon(boolean leavePlaceholderForErrorIcon)
    {
    }

    /**
     * @param validateOnValueChanged Set to true if the field should validate every time the value
     * changes. The default is false.
     */
    public void setValidateOnValueChanged(boolean validateOnValueChanged)
    {
        if(_validateOnValueChanged != validateOnValueChanged)
        {
            _validateOnValueChanged = validateOnValueChanged;
            // Turning validation on needs the editor's value events even when there are no
            // listeners on the field.
            if(_validateOnValueChanged && !_listeningForValueChanged)
            {
                listenToEditor(EventType.VALUE_CHANGED);
            }
            if(getEditor(false) != null)
            {
                getEditor(false).getComponent().putElement(Property.MISC, "fireValueChangedOnFocusLostIfNull", validateOnValueChanged);
            }
        }
    }

    @Override
    public void setTextDirection(TextDirection textDirection)
    {
        getViewer().getComponent().set(Property.TEXT_DIRECTION, textDirection);

        if(getEditor(false) != null)
        {
            getEditor(false).getComponent().set(Property.TEXT_DIRECTION, textDirection);
        }
    }

    @Override
    public TextDirection getTextDirection()
    {
        TextDirection textDirection = (TextDirection)getViewer().getComponent().get(Property.TEXT_DIRECTION);
        if(textDirection == null)
        {
            textDirection = TextDirection.DEFAULT;
        }
        return textDirection;
    }

    public void setEditor(HasValue<T> editor)
    {
        if(editor instanceof FieldEditor)
        {
            setEditor((FieldEditor)editor);
        }
        else
        {
            setEditor(new FieldEditorAdapter<T>(editor));
        }
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getSimpleName());
        sb.append("(");
        if(getLabel() != null)
        {
            sb.append(getLabel());
        }
        sb.append(")");

        return sb.toString();
    }

    private static final class FieldEditorAdapter<T> extends NonVisualComponent implements FieldEditor<T>
    {
        private HasValue<T> _hasValue;
        private ValueListener _valueListener;

        private FieldEditorAdapter(HasValue<T> hasValue)
        {
            super();
            _hasValue = hasValue;
        }

        @Override
        public void setValue(T value)
        {
            _hasValue.setValue(value);
        }

        @Override
        public T getValue() throws ValidationException
        {
            return _hasValue.getValue();
        }

        @Override
        public void addValueListener(ValueListener l)
        {
            if(_valueListener == null)
            {
                _valueListener = new ValueListener()
                {
                    @Override
                    public void onValueChanged(ValueEvent e)
                    {
                        fireValueChanged();
                    }
                };

                if(_hasValue instanceof HasValueListeners)
                {
                    ((HasValueListeners)_hasValue).addValueListener(_valueListener);
                }
                else
                {
                    // For a HasValue that has no listener support of its own, only the outermost
                    // HasValueListeners descendants are listened to, so nested ones do not fire
                    // the same change twice.
                    List<Component> children = ((Component)_hasValue).getComponents(true);
                    if(children != null)
                    {
                        for(Component child : children)
                        {
                            if(child instanceof HasValueListeners)
                            {
                                Component parent = child.getParent();
                                boolean listen = true;
                                while(parent != null && parent != _hasValue)
                                {
                                    if(parent instanceof HasValueListeners)
                                    {
                                        listen = false;
                                        break;
                                    }
                                    else
                                    {
                                        parent = parent.getParent();
                                    }
                                }

                                if(listen)
                                {
                                    ((HasValueListeners)child).addValueListener(_valueListener);
                                }
                            }
                        }
                    }
                }
            }

            addListener(EventType.VALUE_CHANGED, l);
        }

        @Override
        public void removeValueListener(ValueListener l)
        {
            removeListener(EventType.VALUE_CHANGED, l);

            // Removing the last listener detaches the forwarding listener only when the wrapped
            // object supports listeners; listeners added to child components stay attached.
            if(!hasListeners(EventType.VALUE_CHANGED))
            {
                if(_valueListener != null && _hasValue instanceof HasValueListeners)
                {
                    ((HasValueListeners)_hasValue).removeValueListener(_valueListener);
                }

                _valueListener = null;
            }
        }

        @Override
        public void setPlaceholder(Object placeholder)
        {
            if(_hasValue instanceof TextComponent)
            {
                ((TextComponent)_hasValue).setPlaceholder(placeholder);
            }
        }

        @Override
        public void setRequired(boolean required)
        {
            // Both the HTML required attribute and the ARIA attribute are set, and both are
            // removed together.
            if(required)
            {
                ((Component)_hasValue).setAttribute("required", "true");
                ((Component)_hasValue).setAttribute("aria-required", "true");
            }
            else
            {
                ((Component)_hasValue).setAttribute("required", null);
                ((Component)_hasValue).setAttribute("aria-required", null);
            }
        }

        @Override
        public Component getComponent()
        {
            return (Component)_hasValue;
        }
    }

    public static final class FieldLabel extends Label
    {
        public FieldLabel(Object text)
        {
            super(text);

            // The label text may carry HTML markup such as the required or optional indicator
            // spans.
            setContainsHTML(true);

            setStyle(Style.FIELD_LABEL);
            addStyle(Style.NO_WRAP);
        }

        @Override
        public void setText(Object text)
        {
            super.setText(text);
            if(getText() != null && getText().trim().length() != 0)
            {
                // A null margin falls back to the default styling, while an empty label gets zero
                // margin so it takes up no space.
                setMarginRight((Extent)null);
            }
            else
            {
                // when a label has no text, it should have no margin
                setMarginRight(0);
            }
        }
    }
}
