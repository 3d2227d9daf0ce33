/*
 * Backs a form field whose value is a string, choosing an editor from EditorType and a read-only
 * viewer from ViewerType. Choices such as items, length, input hints, list-box height and
 * radio-button layout, text position and per-item enablement are stored in the field. They are
 * copied into the editor when createEditor builds it, and are also pushed to an editor that
 * already exists. The item list also supplies the text shown for a value: getFormattedValue maps a
 * stored value to its display value and masks passwords with asterisks. The nested PopupTextArea
 * shows the text as a label and edits it in a prompt dialog holding a nested text-area
 * StringField.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.format.NoFormat;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.ui.AceCodeEditor;
import com.ibm.tenx.ui.AdvancedRichTextArea;
import com.ibm.tenx.ui.CheckBoxForStrings;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.Hyperlink;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.PasswordTextBox;
import com.ibm.tenx.ui.RadioButtonPanel;
import com.ibm.tenx.ui.RadioButtonPanel.RadioButtonLayout;
import com.ibm.tenx.ui.TextArea;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.TextComponent;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.InputType;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.window.PromptDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringField extends Field<String> implements HasItems<String>, HasActionListeners
{
  /**
   * Selects the component createEditor builds; CHECKBOX also seeds yes/no items, RICH_TEXT_AREA
   * switches the viewer to HTML, and CUSTOM needs a subclass overriding createCustomEditor.
   */
  public enum EditorType
  {
    CHECKBOX,
    CODE_EDITOR,
    CUSTOM,
    LIST_BOX,
    PASSWORD,
    POPUP_TEXT_AREA,
    RADIO_BUTTONS,
    RICH_TEXT_AREA,
    TEXT_BOX,
    TEXT_AREA
  };

  public enum ViewerType
  {
    LABEL, HTML, HYPERLINK, READ_ONLY_TEXT_AREA
  };

  /**
   * Value and display pairs kept apart from any editor, so a list box or radio editor built later
   * can be filled from them and getFormattedValue can look values up.
   */
  private List<Item<String>> _items = new ArrayList<Item<String>>();
  private EditorType _editorType;
  private ViewerType _viewerType = ViewerType.LABEL;
  private String _hyperlinksTarget;
  private InvalidItemMode _invalidItemMode;
  private boolean _itemsVisible;
  private Integer _heightInTermsOfItems;
  /**
   * Created lazily on the first setEnabled call; stays null otherwise, which createEditor checks
   * before applying per-item enablement.
   */
  private Map<String, Boolean> _enablementByItem;
  private Direction _rbTextPosition;
  private RadioButtonLayout _rbPanelLayout = RadioButtonLayout.VERTICAL;
  /**
   * Passed unchanged to RadioButtonEditor together with _rbPanelLayout when the radio editor is
   * built.
   */
  private int _rbPanelSize = 3;

  public StringField(Object label, boolean required, int length, EditorType editorType)
  {
    super(label, required);

    _editorType = editorType;

    // Stored through setStringEditorProperty; the editor-update step is skipped because no editor
    // has been built yet, and getLength later reads the stored value.
    setLength(length);

    if (_editorType == EditorType.CHECKBOX)
    {
      // The checkbox maps its state to the strings "true" and "false", so a stored "true" is shown
      // as the YES message by getFormattedValue.
      addItem("true", CoreMessages.YES);
      addItem("false", CoreMessages.NO);
    }

    if (_editorType == EditorType.RICH_TEXT_AREA)
    {
      setViewerType(ViewerType.HTML);
    }

    if (editorType == EditorType.CHECKBOX)
    {
      setUpdateFor(true);
    }
  }

  public int getLength()
  {
    return getInt(Property.LENGTH);
  }

  public void setLength(int length)
  {
    setStringEditorProperty(Property.LENGTH, length, false);
  }

  public void setInvalidItemMode(InvalidItemMode invalidItemMode)
  {
    _invalidItemMode = invalidItemMode;

    // The mode is always remembered, but it is pushed live only when the current editor is a list
    // box; otherwise createEditor applies it later.
    if (getEditor(false) instanceof ListBox && invalidItemMode != null)
    {
      ListBox<String> lb = (ListBox<String>)getEditor();
      lb.setInvalidItemMode(invalidItemMode);
    }
  }

  public void setViewerType(ViewerType viewerType)
  {
    _viewerType = viewerType;
    // The viewer is rebuilt at once, so a change after construction takes effect without waiting
    // for the next render.
    setViewer(createViewer());
  }

  public ViewerType getViewerType()
  {
    return _viewerType;
  }

  @Override
  protected FieldViewer createViewer()
  {
    // A null viewer type falls back to LABEL, so the switch below never sees null.
    if (_viewerType == null)
    {
      _viewerType = ViewerType.LABEL;
    }

    switch (_viewerType)
    {
      case HTML :
        HTML html = new HTML();
        // Uses the target stored by setHyperlinksTarget, so a target set before the viewer type
        // still reaches a later HTML viewer.
        html.setHyperlinksTarget(getHyperlinksTarget());
        return html;
      case HYPERLINK :
        Hyperlink link = new Hyperlink();
        link.setTarget("_new");
        return link;
      case LABEL :
        return super.createViewer();
      case READ_ONLY_TEXT_AREA :
        TextArea ta = new TextArea();
        // A disabled text area shows multi-line text without allowing edits.
        ta.setEnabled(false);
        return ta;
      default :
        throw new BaseRuntimeException();
    }
  }

  public void setAutocapitalize(boolean autocapitalize)
  {
    // Stored as a named miscellaneous setting rather than a Property; createEditor copies it to a
    // text editor only when it has been set explicitly.
    setStringEditorProperty("autoCapitalize", autocapitalize, true);
  }

  public boolean isAutocapitalize()
  {
    return getMiscBoolean("autoCapitalize");
  }

  public void setAutocomplete(boolean autocomplete)
  {
    setStringEditorProperty("autoComplete", autocomplete, true);
  }

  public boolean isAutocomplete()
  {
    return getMiscBoolean("autoComplete");
  }

  public void setAutocorrect(boolean autocorrect)
  {
    setStringEditorProperty("autoCorrect", autocorrect, true);
  }

  public boolean isAutocorrect()
  {
    return getMiscBoolean("autoCorrect");
  }

  public void setInputType(InputType inputType)
  {
    // Stored as a Property; a TEXT_BOX editor reads it on creation, and an existing text editor
    // gets it through setStringEditorProperty.
    setStringEditorProperty(Property.INPUT_TYPE, inputType, false);
  }

  public InputType getInputType()
  {
    return (InputType)get(Property.INPUT_TYPE);
  }

  @Override
  public String getFormattedItemValue(String value)
  {
    // Items are rendered by the same rules as values, so password masking and item display lookup
    // apply to item text as well.
    return getFormattedValue(value);
  }

  public EditorType getEditorType()
  {
    return _editorType;
  }

  @Override
  protected FieldEditor<String> createEditor(EditMode editMode)
  {
    FieldEditor<String> editor = null;

    switch (_editorType)
    {
      case CHECKBOX :
        CheckBoxForStrings cb = new CheckBoxForStrings();
        editor = cb;
        break;
      case CODE_EDITOR :
        AceCodeEditor ace = new AceCodeEditor();
        editor = ace;
        break;
      case CUSTOM :
        editor = createCustomEditor();
        break;
      case LIST_BOX :
        // The list box is filled from _items in insertion order, then the remembered invalid-item
        // mode and height are applied if they were set.
        ListBox<String> lb = new ListBox<String>(false, _itemsVisible, getPlaceholder());
        for (Item<String> item : _items)
        {
          lb.addItem(item.getValue(), item.getDisplayValue());
        }

        if (_invalidItemMode != null)
        {
          lb.setInvalidItemMode(_invalidItemMode);
        }

        if (_heightInTermsOfItems != null)
        {
          lb.setHeightInTermsOfItems(_heightInTermsOfItems);
        }

        editor = lb;
        break;
      case PASSWORD :
        PasswordTextBox ptb = new PasswordTextBox();
        ptb.setLength(getLength());
        editor = ptb;
        break;
      case POPUP_TEXT_AREA :
        editor = new PopupTextArea(this);
        break;
      case RADIO_BUTTONS :
        // The radio editor gets the live item list plus the stored layout and size; the text
        // position and per-item enablement are applied afterwards on the built editor.
        editor = new RadioButtonEditor<String>(this, _items, _rbPanelLayout, _rbPanelSize);

        if (_rbTextPosition != null)
        {
          ((RadioButtonPanel)((RadioButtonEditor<String>)editor).getComponent()).setTextPosition(_rbTextPosition);
        }

        if (_enablementByItem != null)
        {
          for (String item : _enablementByItem.keySet())
          {
            ((RadioButtonEditor<String>)editor).setEnabled(item, _enablementByItem.get(item));
          }
        }
        break;
      case RICH_TEXT_AREA :
        AdvancedRichTextArea arta = new AdvancedRichTextArea();
        arta.setLength(getLength());
        editor = arta;
        break;
      case TEXT_AREA :
        TextArea ta = new TextArea();
        int length = getLength();
        ta.setLength(length);
        editor = ta;
        break;
      case TEXT_BOX :
        TextBox tb = new TextBox();
        tb.setLength(getLength());
        tb.setInputType(getInputType());
        editor = tb;
        break;
      default :
        throw new BaseRuntimeException();
    }

    // Only text components take the three input hints, and each is copied only if set, so unset
    // hints keep the component's own defaults.
    if (editor instanceof TextComponent)
    {
      TextComponent tc = (TextComponent)editor;
      if (isMiscSet("autoCapitalize"))
      {
        tc.setAutocapitalize(isAutocapitalize());
      }

      if (isMiscSet("autoComplete"))
      {
        tc.setAutocomplete(isAutocomplete());
      }

      if (isMiscSet("autoCorrect"))
      {
        tc.setAutocorrect(isAutocorrect());
      }
    }

    return editor;
  }

  /**
   * Implementations wishing to use the EditorType.CUSTOM must subclass and override this method
   * @return the custom editor for this field.
   */
  protected FieldEditor<String> createCustomEditor()
  {
    throw new UnsupportedOperationException("Implemenations wishing to use custom editors must subclass and override createCustomEditor()!");
  }

  @Override
  public void addItem(String item)
  {
    addItem(item, item);
  }

  @Override
  public void addItem(String item, Object displayValue)
  {
    // The item is always recorded in _items; a list box or radio editor that already exists is
    // updated as well, while other editors ignore items.
    Item<String> i = new Item<String>(item, displayValue);
    _items.add(i);

    if (getEditor(false) != null)
    {
      if (getEditor() instanceof ListBox)
      {
        ((ListBox<String>)getEditor()).addItem(item, displayValue);
      }
      else if (getEditor() instanceof RadioButtonEditor)
      {
        ((RadioButtonEditor<String>)getEditor()).addItem(i);
      }
    }
  }

  @Override
  public int getItemCount()
  {
    return _items.size();
  }

  @Override
  public void removeAllItems()
  {
    // Clears the stored items first; the editor is cleared, and listeners are told the value may
    // have changed, only when an editor exists.
    _items.clear();

    if (getEditor(false) != null)
    {
      if (getEditor() instanceof ListBox)
      {
        ((ListBox<String>)getEditor()).removeAllItems();
      }
      else if (getEditor() instanceof RadioButtonEditor)
      {
        ((RadioButtonEditor<String>)getEditor()).removeAllItems();
      }

      fireValueChanged();
    }
  }

  @Override
  public String getItem(int index)
  {
    // Throws IndexOutOfBoundsException for an index outside 0 to getItemCount() - 1.
    return _items.get(index).getValue();
  }

  @Override
  public Collection<String> getItems()
  {
    // Returns a new list of values only, so callers changing it do not affect the field's items.
    List<String> items = new ArrayList<String>();
    for (Item<String> item : _items)
    {
      items.add(item.getValue());
    }
    return items;
  }

  @Override
  public void removeItem(String item)
  {
    for (Item<String> i : _items)
    {
      // Matches with ObjectUtil.equals, so a null value can match a null item; only the first
      // matching item is removed.
      if (ObjectUtil.equals(i.getValue(), item))
      {
        _items.remove(i);

        if (getEditor(false) != null)
        {
          if (getEditor() instanceof ListBox)
          {
            ((ListBox<String>)getEditor()).removeItem(i.getValue());
          }
          else if (getEditor() instanceof RadioButtonEditor)
          {
            ((RadioButtonEditor<String>)getEditor()).removeItem(i.getValue());
          }
        }
        // Leaving the loop right after removing from _items keeps the for-each from continuing
        // over a list it has just modified.
        break;
      }
    }
  }

  @Override
  public void setItems(Collection<String> items)
  {
    // Replaces rather than appends; a null collection just leaves the field with no items.
    removeAllItems();
    if (items != null)
    {
      for (String item : items)
      {
        addItem(item);
      }
    }
  }

  @Override
  protected String getEditorValue() throws ValidationException
  {
    // The base value is the editor's raw text; if an editor format other than NoFormat is set,
    // that text is trimmed and parsed through it.
    String value = super.getEditorValue();

    Format format = getEditorFormat();
    if (format != null && !(format instanceof NoFormat) && value != null)
    {
      try
      {
        value = (String)format.parseObject(value.trim());
      }
      catch (ParseException e)
      {
        // A parse failure is reported as a validation error on this field, not as an unchecked
        // exception.
        throw new FieldValidationException(this, e);
      }
    }

    return value;
  }

  @Override
  public String getFormattedValue(String value)
  {
    // Password values show as one asterisk per character of the trimmed text, so "  ab c " becomes
    // "****"; blank or null values fall through.
    if (_editorType == EditorType.PASSWORD && value != null && value.trim().length() > 0)
    {
      int length = value.trim().length();
      StringBuffer sb = new StringBuffer();
      for(int i = 0 ; i < length ; i++)
      {
        sb.append('*');
      }
      return sb.toString();
    }

    // Item display lookup happens only when no format is set; for example, with items ("a",
    // "Apple"), the value "a" renders as "Apple".
    if (value != null && getFormat() == null && getItemCount() > 0)
    {
      for (Item<String> item : _items)
      {
        if (ObjectUtil.equals(item.getValue(), value))
        {
          return item.getDisplayValue();
        }
      }
    }

    // Values with no matching item, or with a format set, are rendered by the base field.
    return super.getFormattedValue(value);
  }

  public void setHyperlinksTarget(String hyperlinksTarget)
  {
    // Stored for HTML viewers created later, and pushed to the current viewer if it is already
    // HTML.
    _hyperlinksTarget = hyperlinksTarget;
    if (getViewer() instanceof HTML)
    {
      ((HTML)getViewer()).setHyperlinksTarget(hyperlinksTarget);
    }
  }

  public String getHyperlinksTarget()
  {
    return _hyperlinksTarget;
  }

  @Override
  public void addActionListener(ActionListener l)
  {
    addListener(EventType.ACTION_PERFORMED, l);
    // Action events are registered on the field and the editor is asked to forward them; removing
    // a listener does not undo that forwarding.
    listenToEditor(EventType.ACTION_PERFORMED);
  }

  @Override
  public void removeActionListener(ActionListener l)
  {
    removeListener(EventType.ACTION_PERFORMED, l);
  }

  public void setItemsVisible(boolean itemsVisible)
  {
    // Read only in createEditor, so it affects list boxes built after this call.
    _itemsVisible = itemsVisible;
  }

  public void setHeightInTermsOfItems(int heightInTermsOfItems)
  {
    // Kept for later list boxes and applied at once if the current editor is a list box.
    _heightInTermsOfItems = heightInTermsOfItems;

    if (getEditor(false) instanceof ListBox)
    {
      ((ListBox<String>)getEditor()).setHeightInTermsOfItems(heightInTermsOfItems);
    }
  }

  public void setEnabled(String item, boolean enabled)
  {
    if (_enablementByItem == null)
    {
      _enablementByItem = new HashMap<String, Boolean>();
    }

    // Remembered per item value so createEditor can reapply it, and pushed at once to an existing
    // radio editor.
    _enablementByItem.put(item, enabled);

    if (getEditor(false) instanceof RadioButtonEditor)
    {
      ((RadioButtonEditor<String>)getEditor()).setEnabled(item, enabled);
    }
  }

  public void setRadioButtonTextPosition(Direction textPosition)
  {
    _rbTextPosition = textPosition;

    if (getEditor(false) instanceof RadioButtonEditor)
    {
      // getRadioButtonPanel is safe here because the editor type check above proves the radio
      // editor exists.
      getRadioButtonPanel().setTextPosition(textPosition);
    }
  }

  public void setRadioButtonPanelLayout(RadioButtonLayout layout)
  {
    // Layout and size are read only when the radio editor is built, so calling these after
    // creation does not rearrange an existing panel.
    _rbPanelLayout = layout;
  }

  public void setRadioButtonPanelLayout(RadioButtonLayout layout, int size)
  {
    _rbPanelLayout = layout;
    _rbPanelSize = size;
  }

  public void setRadioButtonPanelOrientation(Orientation orientation)
  {
    switch (orientation)
    {
      case HORIZONTAL :
        setRadioButtonPanelLayout(RadioButtonLayout.HORIZONTAL);
        break;
      case VERTICAL :
        setRadioButtonPanelLayout(RadioButtonLayout.VERTICAL);
        break;
    }
  }

  public RadioButtonPanel getRadioButtonPanel()
  {
    // Throws for any other editor type; with RADIO_BUTTONS it unwraps the panel from the editor.
    if (_editorType == EditorType.RADIO_BUTTONS)
    {
      return (RadioButtonPanel)((RadioButtonEditor<String>)getEditor()).getComponent();
    }
    else
    {
      throw new BaseRuntimeException("getRadioButtonPanel() should not be called on " + StringField.class.getSimpleName()
                                     + " when editor type is set to " + getEditorType() + "!");
    }
  }

  /**
   * Stores a setting in the field, as a named miscellaneous value or a Property, then mirrors it
   * onto an existing text-type editor that is a Component; other editor types receive it only
   * through createEditor.
   */
  private void setStringEditorProperty(Object property, Object value, boolean isMiscellaneous)
  {
    if (property != null)
    {
      // 1. always store the attribute
      if (isMiscellaneous && property instanceof String)
      {
        setMisc((String)property, value);
      }
      else if (property instanceof Property)
      {
        set((Property)property, value);
      }
      // 2. update any existing editors
      FieldEditor<String> existingEditor = getEditor(false);
      if (existingEditor != null && existingEditor instanceof Component)
      {
        // List box, radio, checkbox, code and custom editors are left alone, because these
        // settings apply only to text editors.
        switch (_editorType)
        {
          case PASSWORD :
          case POPUP_TEXT_AREA :
          case RICH_TEXT_AREA :
          case TEXT_AREA :
          case TEXT_BOX :
            if (isMiscellaneous && property instanceof String)
            {
              ((Component)existingEditor).putElement(Property.MISC, property, value);
            }
            else
            {
              if (property instanceof Property)
              {
                ((Component)existingEditor).set((Property)property, value);
              }
            }
            break;
          default :
            break;
        }
      }
    }
  }

  /**
   * Shows the current text as a label next to an Edit link; clicking the link opens a prompt
   * dialog where the text is edited in a larger text area.
   */
  private static final class PopupTextArea extends FlowPanel implements FieldEditor<String>, ActionListener
  {
    private StringField _field;
    private Label _text;
    private HyperlinkButton _edit;
    private Object _placeholder;
    private boolean _required;

    private PopupTextArea(StringField field)
    {
      addStyle(PopupTextArea.class.getSimpleName());

      _field = field;
      _text = new Label();
      // The label starts hidden and becomes visible only once setValue receives non-blank text.
      _text.setVisible(false);
      add(_text);

      _edit = new HyperlinkButton(UIMessages.EDIT.ellipsis());
      _edit.addActionListener(this);
      add(_edit);
    }

    @Override
    public void setValue(String value)
    {
      _text.setValue(value);
      if (value == null || value.trim().length() == 0)
      {
        _text.setVisible(false);
      }
      else
      {
        _text.setVisible(true);
      }
    }

    @Override
    public String getValue() throws ValidationException
    {
      return (String)_text.getValue();
    }

    @Override
    public void addValueListener(ValueListener l)
    {
      addListener(EventType.VALUE_CHANGED, l);
    }

    @Override
    public void removeValueListener(ValueListener l)
    {
      removeListener(EventType.VALUE_CHANGED, l);
    }

    @Override
    public void setPlaceholder(Object placeholder)
    {
      // Placeholder and required are not applied to the label; they are kept for the text area
      // built in onActionPerformed.
      _placeholder = placeholder;
    }

    @Override
    public void setRequired(boolean required)
    {
      _required = required;
    }

    @Override
    public Component getComponent()
    {
      return this;
    }

    @Override
    public void onActionPerformed(ActionEvent e)
    {
      String currentValue = null;

      try
      {
        currentValue = (String)getValue();
      }
      catch (ValidationException e1)
      {
        // A validation failure while reading the label opens the dialog with an empty string
        // instead of aborting.
        currentValue = "";
      }

      // The nested field is a TEXT_AREA with the outer field's length, so the dialog enforces the
      // same length as the outer field.
      final StringField text = new StringField(null, _required, _field.getLength(), EditorType.TEXT_AREA);
      text.setValue(currentValue);
      text.setHeight(200);
      text.setPlaceholder(_placeholder);

      final PromptDialog prompt = new PromptDialog(UIMessages.EDIT_OBJECT.args(new Object[] {_field.getLabel()}), text);
      prompt.setWidth(600);
      prompt.setHeight(350);
      prompt.addListener(new WindowListener()
      {
        @Override
        public void windowClosed(WindowEvent e)
        {
          // A cancelled dialog leaves the value untouched; otherwise the edited text replaces the
          // label text and value listeners are notified.
          if (!e.isCancelled())
          {
            String editedText = (String)((PromptDialog)e.getSource()).getValue();
            PopupTextArea.this.setValue(editedText);
            PopupTextArea.this.fireValueChanged();
          }
        }
      });
      prompt.setVisible(true);
    }
  }
}
