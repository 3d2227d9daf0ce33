package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.AddRemovePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DefaultSuggestBox;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.PopupLink;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.SuggestBox;
import com.ibm.tenx.ui.SuggestBoxPanel;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.KeyPressedEvent;
import com.ibm.tenx.ui.event.KeyPressedListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.HasSelectableItems;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.misc.KeyCode;
import com.ibm.tenx.ui.misc.NewValueHandler;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A form field that allows for multiple values to be selected.
 * 
 * @param <T>
 *            The type of elements in the set of values possibly held by this field
 */
public class MultiSelectField<T> extends AbstractSelectField<Collection<T>, T> implements NewValueHandler<T>
{
  /**
   * The different editor styles supported by this field.
   */
  public enum EditorType
  {
    /** Provides two list boxes, one for selecting values and the other for choosing selected values */
    ADD_REMOVE,
    /** Provides multiple check boxes, one for each possible value */
    CHECKBOX,
    /** Used to render a custom editor. See {@link #createCustomEditor()} */
    CUSTOM,
    /** Provides a multi-select list box of values */
    LIST_BOX,
    /** Provides a multi-select suggest box of values */
    SUGGEST_BOX
  }

  /**
   * The different viewer styles supported by this field.
   */
  public enum ViewerType
  {
    /** The default viewer. See {@link Field} */
    DEFAULT,
    /**
     * The checked check box should be rendered for each value possibly held by this field. Unchecked boxes
     * will still be rendered for the values not selected but they will simply be read-only and therefore not
     * able to be modified.
     */
    CHECKBOXES
  }

  private EditorType _editorType;
  private ViewerType _viewerType = ViewerType.DEFAULT;
  private int _size = 1;
  private Grid.Orientation _checkBoxOrientation = Grid.Orientation.ACROSS_THEN_DOWN;
  public Integer _disclosureTablePageSize;
  private SuggestBox<T> _suggestBox;
  private Map<T, Boolean> _editabilityByItem;
  private Integer _editorHeight;
  private boolean _wrapEditorWithScrollPanel;
  private boolean _launchEditorInDialog;
  private Object _chooseFromHeading;
  private Object _selectedHeading;
  private SuggestBox.SimilarityAlgorithm _similarityAlgorithm;
  private SuggestBox.SuggestionSortStrategy _suggestionSortStrategy;
  private Orientation _addRemoveOrientation = Orientation.HORIZONTAL;
  private boolean _showSelectAll = true;
  private Integer _heightInTermsOfItems;
  private KeyCode[] _newValueKeyCodes;
  private Boolean _showSuggestionsOnClick;
  private KeyPressedListener _keyPressedListener;
  private Message _invalidValueMsg;
  private Object _elementName;
  private String _linkEditorDisplayText;

  /**
   * @param label
   *          the label to render alongside this field
   * @param required
   *          whether this field requires a non null, non empty collection of values, as appropriate
   * @param editorType
   *          the editor style
   */
  public MultiSelectField(Object label, boolean required, EditorType editorType)
  {
    // The third argument to the superclass constructor is false, so init() is called here, after
    // _editorType is assigned, because editor creation reads it.
    super(label, required, false);
    _editorType = editorType;
    // The ADD_REMOVE editor always opens in a dialog by default. Calling
    // setLaunchEditorInDialog(false) afterwards renders the panel inline.
    if (editorType == EditorType.ADD_REMOVE)
    {
      _launchEditorInDialog = true;
    }
    init();
  }

  /**
   * Gets the editor style to use.
   * 
   * @return the editor style
   */
  protected EditorType getEditorType()
  {
    return _editorType;
  }

  @Override
  protected Collection<T> getEditorValue() throws ValidationException
  {
    // The superclass returns an untyped value. This cast only holds because setEditor accepts
    // nothing but editors that hold items of type T.
    @SuppressWarnings("unchecked")
    Collection<T> value = (Collection<T>) super.getEditorValue();
    return value;
  }

  /**
   * Set the number of items that will appear in the selection list box at any given time.
   * 
   * @param heightInTermsOfItems
   *          the number of items to show.
   */
  public void setHeightInTermsOfItems(int heightInTermsOfItems)
  {
    _heightInTermsOfItems = heightInTermsOfItems;
    // getEditor(false) returns null rather than creating an editor. The stored value is applied
    // later, when the LIST_BOX editor is built.
    if (getEditor(false) instanceof ListBox)
    {
      ((ListBox<?>) getEditor()).setHeightInTermsOfItems(heightInTermsOfItems);
    }
  }

  /**
   * Sets whether the add remove panel displays in horizontal of vertical mode
   * 
   * @param orientation
   *          the orientation to use
   */
  public void setAddRemoveOrientation(Orientation orientation)
  {
    // Changing the orientation rebuilds the whole AddRemovePanel, because the orientation is fixed
    // when the panel is constructed. An unchanged value skips the rebuild.
    if (_addRemoveOrientation != orientation)
    {
      _addRemoveOrientation = orientation;
      if (getEditor(false) instanceof AddRemovePanel)
      {
        setEditor(createEditor());
      }
    }
  }

  /**
   * Determines whether a "Select All" check box should be rendered when this is multi-valued and rendered
   * with check boxes.
   * 
   * @param showSelectAll
   *          true if the "Select All" check box should be shown
   */
  public void setShowSelectAll(boolean showSelectAll)
  {
    _showSelectAll = showSelectAll;
    // The Select All box is a constructor argument of CheckBoxPanel, so an existing check box
    // editor has to be recreated.
    if (getEditor(false) instanceof CheckBoxPanel)
    {
      setEditor(createEditor());
    }
  }

  @Override
  public void setInvalidItemMode(InvalidItemMode invalidItemMode)
  {
    super.setInvalidItemMode(invalidItemMode);
    // Only the inline list box editor receives the mode directly. Other editor types pick it up
    // from getInvalidItemMode() when they are created.
    if (getEditor(false) instanceof ListBoxEditor)
    {
      ((ListBoxEditor<T>) getEditor()).setInvalidItemMode(invalidItemMode);
    }
  }

  /**
   * Determines whether this should launch a dialog box to allow the user to edit the value for this field.
   * 
   * @param launchEditorInDialog
   *          true if the field's editor should be shown in a dialog opened from a link
   */
  public void setLaunchEditorInDialog(boolean launchEditorInDialog)
  {
    _launchEditorInDialog = launchEditorInDialog;
    // Rebuilding replaces the dialog link editor with an inline editor, or the reverse. Nothing
    // happens until an editor exists.
    if (getEditor(false) != null)
    {
      setEditor(createEditor(getEditMode()));
    }
  }

  /**
   * Sets the heading to use for the "Choose from" list box to show when the {@link EditorType#ADD_REMOVE}
   * type is used, e.g "Choose listed students".
   * 
   * @param chooseFromHeading
   *          the heading to use
   */
  public void setChooseFromHeading(Object chooseFromHeading)
  {
    _chooseFromHeading = chooseFromHeading;
  }

  /**
   * Sets the heading to use for the "Selected" list box to show when the {@link EditorType#ADD_REMOVE} type
   * is used, e.g "Students selected".
   * 
   * @param selectedHeading
   *          the heading to use
   */
  public void setSelectedHeading(Object selectedHeading)
  {
    _selectedHeading = selectedHeading;
  }

  /**
   * Sets the type of editor to render.
   * 
   * @param editorType
   *          the type of editor to use
   */
  public void setEditorType(EditorType editorType)
  {
    _editorType = editorType;
    if (getEditor(false) != null)
    {
      setEditor(createEditor(getEditMode()));
    }
  }

  /**
   * Sets the height of the editor when it is a {@link ListBox} or wrapped in a {@link ScrollPanel}.
   * 
   * @param editorHeight
   *          the height to set, in pixels
   */
  public void setEditorHeight(int editorHeight)
  {
    // The null check comes first, so the Integer is never unboxed while null. A repeated value is
    // ignored.
    if ((_editorHeight == null) || (_editorHeight != editorHeight))
    {
      _editorHeight = editorHeight;
      if (getEditor(false) != null)
      {
        final FieldEditor<Collection<T>> editor = getEditor();
        // When the CHECKBOX editor has no scroll wrapper, its height is left unchanged here. A
        // scroll panel's height is only updated if that panel is the editor's component.
        if (editor.getComponent() instanceof ListBox || editor.getComponent() instanceof ScrollPanel)
        {
          editor.getComponent().setHeight(editorHeight);
        }
      }
    }
  }

  public Integer getEditorHeight()
  {
    return _editorHeight;
  }

  /**
   * Sets whether the editor should be wrapped with a {@link ScrollPanel}. This is necessary if you wish to
   * produce a {@link CheckBoxPanel} with a fixed height.
   * 
   * @param wrapEditorWithScrollPanel
   *          true if the editor should be wrapped in a ScrollPanel, false otherwise
   */
  public void setWrapEditorWithScrollPanel(boolean wrapEditorWithScrollPanel)
  {
    if (_wrapEditorWithScrollPanel != wrapEditorWithScrollPanel)
    {
      _wrapEditorWithScrollPanel = wrapEditorWithScrollPanel;
      if (getEditor(false) != null)
      {
        final FieldEditor<Collection<T>> editor = getEditor();
        // Only a check box editor reads the wrap flag, so other editor types are not rebuilt.
        if (editor.getComponent() instanceof CheckBoxPanel)
        {
          setEditor(createEditor(getEditMode()));
        }
      }
    }
  }

  public boolean shouldWrapEditorWithScrollPanel()
  {
    return _wrapEditorWithScrollPanel;
  }

  @Override
  public void setEditor(FieldEditor<Collection<T>> editor)
  {
    // Every editor must be a HasItems, because items are pushed into it and getEditorValue casts
    // on that basis. Anything else is rejected with IllegalArgumentException.
    if (!(editor instanceof HasItems))
    {
      throw new IllegalArgumentException(
        "MultiSelectField editors must also implement the HasItems<T> interface.");
    }
    super.setEditor(editor);
  }

  /**
   * This sets the suggest box that will be used when the {@link EditorType#SUGGEST_BOX} is in use.
   * 
   * @param suggestBox
   *          the suggest box to use
   */
  public void setSuggestBox(SuggestBox<T> suggestBox)
  {
    _suggestBox = suggestBox;
    // Supplying a suggest box switches the editor type to SUGGEST_BOX, and an existing editor is
    // rebuilt.
    setEditorType(EditorType.SUGGEST_BOX);
  }

  /**
   * Returns the {@link SuggestBox} that will be used when the {@link EditorType#SUGGEST_BOX} is in use.
   * 
   * @return the suggest box that will be used
   */
  public SuggestBox<T> getSuggestBox()
  {
    return _suggestBox;
  }

  /**
   * Sets the layout of the inner check box panel.
   * 
   * @param orientation
   *          the orientation
   * @param size
   *          the number of rows or columns
   */
  public void setCheckBoxLayout(int size, Grid.Orientation orientation)
  {
    // The viewer is always recreated here because the CHECKBOXES viewer bakes in the size and
    // orientation. The editor is recreated only if it already exists.
    if ((_size != size) || (_checkBoxOrientation != orientation))
    {
      _size = size;
      _checkBoxOrientation = orientation;
      setViewer(createViewer());
      if (getEditor(false) != null)
      {
        setEditor(createEditor());
      }
    }
  }

  /**
   * Returns the number of rows or columns used to lay out the selection list.
   * 
   * @return the size
   */
  public int getSize()
  {
    return _size;
  }

  /**
   * Returns the orientation of the selection list.
   * 
   * @return the orientation
   */
  public Grid.Orientation getOrientation()
  {
    return _checkBoxOrientation;
  }

  /**
   * Returns the orientation of the selection list.
   * 
   * @return the orientation
   */
  public Grid.Orientation getCheckBoxOrientation()
  {
    return _checkBoxOrientation;
  }

  /**
   * Returns the orientation of the add and remove panel.
   * 
   * @return the orientation
   */
  public Orientation getAddRemoveOrientation()
  {
    return _addRemoveOrientation;
  }

  @Override
  protected FieldViewer createViewer()
  {
    switch (_viewerType)
    {
      case CHECKBOXES:
        // The viewer panel is read-only: it has no Select All box and is not editable. It is
        // filled from the pending items.
        CheckBoxPanel<T> cbPanel = new CheckBoxPanel<T>(_size, _checkBoxOrientation, false, false);
        for (Item<T> item : getItemsToAdd())
        {
          cbPanel.addItem(item.getValue(), item.getDisplayValue());
        }
        return new CheckBoxViewer<T>(cbPanel);

      default:
        return super.createViewer();
    }
  }

  @Override
  public void addItem(T value, Object displayValue)
  {
    super.addItem(value, displayValue);
    // Items are mirrored into the check box viewer so it lists every possible value, not only the
    // selected ones.
    if (getViewer() instanceof CheckBoxViewer)
    {
      ((CheckBoxViewer<T>) getViewer())._panel.addItem(value, displayValue);
    }
  }

  @Override
  public void removeAllItems()
  {
    super.removeAllItems();
    if (getViewer() instanceof CheckBoxViewer)
    {
      ((CheckBoxViewer<T>) getViewer())._panel.removeAllItems();
    }

  }

  /**
   * Sets the viewer style to use.
   * 
   * @param viewerType
   *          the viewer style
   */
  public void setViewerType(ViewerType viewerType)
  {
    if (_viewerType != viewerType)
    {
      _viewerType = viewerType;
      setViewer(createViewer());
    }
  }

  @Override
  protected void setViewerValue(Collection<T> value)
  {
    // The CHECKBOXES viewer ticks the selected values in its panel. It ignores the string value
    // that the default viewer path would set.
    if (getViewer() instanceof CheckBoxViewer)
    {
      ((CheckBoxViewer<T>) getViewer())._panel.setValue(value);
    }
    else
    {
      super.setViewerValue(value);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  protected FieldEditor<Collection<T>> createEditor(EditMode editMode)
  {
    // The edit mode is ignored. Only the dialog flag decides which kind of editor is built.
    return createEditor(_launchEditorInDialog);
  }

  private FieldEditor<Collection<T>> createEditor(boolean launchEditorInDialog)
  {
    if (launchEditorInDialog)
    {
      // When this is launched in a dialog, we want the editor to be an editor *and* renderable via a link
      final MultiSelectFieldPopupLinkEditor<T> linkEditor = new MultiSelectFieldPopupLinkEditor<T>(this);
      if (_linkEditorDisplayText != null)
      {
        linkEditor.setLinkText(_linkEditorDisplayText);
      }
      return linkEditor;
    }
    HasItems<T> editor = null;
    switch (_editorType)
    {
      case ADD_REMOVE:
        editor =
          new AddRemovePanel<T, T>(_chooseFromHeading, getChooseFrom(), _selectedHeading, getSelected(),
            _addRemoveOrientation);
        // Only the vertical layout takes on the field's height.
        if (_addRemoveOrientation == Orientation.VERTICAL && getHeight() != null)
        {
          ((AddRemovePanel) editor).setHeight(getHeight());
        }
        break;

      case CHECKBOX:
        editor = new CheckBoxPanel<T>(_size, _checkBoxOrientation, _showSelectAll, true);
        ((CheckBoxPanel<?>) editor).setLabel(getLabel());
        if (_wrapEditorWithScrollPanel)
        {
          ScrollPanel scrollPanel = new ScrollPanel((Component) editor);
          if (_editorHeight != null)
          {
            scrollPanel.setHeight(_editorHeight);
          }
          else
          {
            // Default height when none has been set
            scrollPanel.setHeight(100);
          }
          ((CheckBoxPanel<?>) editor).setEditorComponent(scrollPanel);
        }
        break;

      case CUSTOM:
        FieldEditor<?> customEditor = createCustomEditor();
        if (customEditor instanceof HasItems)
        {
          editor = (HasItems<T>) customEditor;
        }
        else
        {
          // The editor must also expose its items as HasItems. Any other custom editor fails here,
          // before it is installed.
          throw new BaseRuntimeException("Custom editors must implement HasItems: "
            + customEditor.getClass());
        }
        break;

      case LIST_BOX:
        ListBoxEditor<T> lbe = new ListBoxEditor<T>(getPlaceholder());
        if (_editorHeight != null)
        {
          lbe.getComponent().setHeight(_editorHeight);
        }
        if (getInvalidItemMode() != null)
        {
          lbe.setInvalidItemMode(getInvalidItemMode());
        }
        if (_heightInTermsOfItems != null)
        {
          lbe.setHeightInTermsOfItems(_heightInTermsOfItems);
        }
        editor = lbe;
        break;

      case SUGGEST_BOX:
        SuggestBox<T> suggestBox = _suggestBox;
        // A suggest box supplied by the caller is reused. Otherwise one is created and cached, so
        // setSimilarityAlgorithm and similar setters can reach it later.
        if (suggestBox == null)
        {
          _suggestBox = new DefaultSuggestBox<T>(getPlaceholder());
          suggestBox = _suggestBox;
        }
        if (_similarityAlgorithm != null)
        {
          suggestBox.setSimilarityAlgorithm(_similarityAlgorithm);
        }
        if (_suggestionSortStrategy != null)
        {
          suggestBox.setSuggestionSortStrategy(_suggestionSortStrategy);
        }
        if (_showSuggestionsOnClick != null)
        {
          suggestBox.setShowSuggestionsOnClick(_showSuggestionsOnClick);
        }
        else
        {
          // Off unless explicitly requested
          suggestBox.setShowSuggestionsOnClick(false);
        }
        editor = new SuggestBoxPanel<T>(suggestBox);
        ((SuggestBoxPanel<T>) editor).setNewValueHandler(this);
        // Both the message and the element name are needed. If only one has been set, nothing is
        // applied.
        if (_invalidValueMsg != null && _elementName != null)
        {
          ((SuggestBoxPanel<T>) editor).setInvalidValueMessage(_invalidValueMsg, _elementName);
        }
        listenForKeyPressedIfAppropriate((SuggestBoxPanel<T>) editor);
        break;

      default:
        throw new BaseRuntimeException();
    }

    // Pending items are moved into the new editor and then cleared. This means they go into only
    // the first editor built; a rebuilt editor does not get them again from this list.
    for (Item<T> item : getItemsToAdd())
    {
      // Suggest boxes also take the text that is placed into the text box when an item is chosen.
      if (editor instanceof SuggestBoxPanel)
      {
        ((SuggestBoxPanel<T>) editor).addItem(item.getValue(), item.getDisplayValue(), item.getTextBoxText());
      }
      else
      {
        editor.addItem(item.getValue(), item.getDisplayValue());
      }
    }
    clearItemsToAdd();

    // Now that all editor-agnostic stuff is set, lets configure those that won't work with all editors
    if (_editabilityByItem != null)
    {
      // Per-item editability only applies to check box panels. Settings stored for other editor
      // types are kept but have no effect.
      if (editor instanceof CheckBoxPanel)
      {
        final CheckBoxPanel<T> cbPanel = (CheckBoxPanel<T>) editor;
        for (T item : _editabilityByItem.keySet())
        {
          cbPanel.setEditable(item, _editabilityByItem.get(item));
        }
      }
    }
    return GenericsUtil.createParameterizedType(editor);
  }

  private void doOnKeyPressed()
  {
    @SuppressWarnings("unchecked")
    final SuggestBoxPanel<T> editor = (SuggestBoxPanel<T>) getEditor().getComponent();
    // A null result, taken here to mean no text was entered, adds nothing. A rejected entry shows
    // an error dialog and leaves the value unchanged.
    final String textEntered = StringUtil.toString(editor.getSuggestBox().getText());
    if (textEntered != null)
    {
      try
      {
        final T newValue = onNewValue(textEntered);
        editor.addValue(newValue, true);
      }
      catch (ValidationException e)
      {
        new ErrorDialog(e).setVisible(true);
      }
    }
  }

  /**
   * This method is (optionally) overridden by subclasses in order to provide the left side (to be chosen
   * from) of the add and remove panel. This method will only be employed when the ADD_REMOVE type is used.
   * 
   * @return the list box to use
   */
  protected HasSelectableItems<T> getChooseFrom()
  {
    return new ListBox<T>(true);
  }

  /**
   * This method is (optionally) overridden by subclasses in order to provide the right side (selected items)
   * of the add and remove panel. This method will only be employed when the ADD_REMOVE type is used.
   * 
   * @return the list box to use
   */
  protected HasSelectableItems<T> getSelected()
  {
    return new ListBox<T>(true);
  }

  /**
   * This method is called when {@link EditorType#CUSTOM} is in use. It should be overridden by subclasses to
   * provide the custom editor instance.
   * 
   * @return the editor
   */
  protected FieldEditor<Collection<T>> createCustomEditor()
  {
    throw new UnsupportedOperationException("Implementations wishing to use custom editors must "
      + "subclass and override createCustomEditor()!");
  }

  @Override
  public void setLabel(Object label)
  {
    super.setLabel(label);

    // A wrapped check box panel is inside a ScrollPanel, so the label is passed to the panel's
    // content.
    if (getEditor(false) != null && _editorType == EditorType.CHECKBOX)
    {
      final Component e = (Component) getEditor().getComponent();
      CheckBoxPanel<?> cbPanel = null;
      if (e instanceof CheckBoxPanel)
      {
        cbPanel = (CheckBoxPanel<?>) e;
      }
      else if (e instanceof ScrollPanel)
      {
        cbPanel = (CheckBoxPanel<?>) ((ScrollPanel) e).getContent();
      }
      if (cbPanel != null)
      {
        cbPanel.setLabel(label);
      }
    }
  }

  protected void setLinkText(String text)
  {
    _linkEditorDisplayText = text;
  }

  /**
   * Defines what type of similarity algorithm {@link SuggestBox} will use to identify similar collection of
   * objects.
   * 
   * @param algorithm
   *          the algorithm to use
   */
  public void setSimilarityAlgorithm(SuggestBox.SimilarityAlgorithm algorithm)
  {
    _similarityAlgorithm = algorithm;
    // The setting is stored for suggest boxes built later and also applied to the current one.
    if (_suggestBox != null)
    {
      _suggestBox.setSimilarityAlgorithm(algorithm);
    }
  }

  /**
   * Sets the sort strategy to use when sorting suggested items as they are presented when the user types a
   * value into the {@link SuggestBox}.
   * 
   * @param suggestionSortStrategy
   *          the sorting strategy to use
   */
  public void setSuggestionSortStrategy(SuggestBox.SuggestionSortStrategy suggestionSortStrategy)
  {
    _suggestionSortStrategy = suggestionSortStrategy;
    if (_suggestBox != null)
    {
      _suggestBox.setSuggestionSortStrategy(suggestionSortStrategy);
    }
  }

  /**
   * Sets the page size to use for disclosure tables.
   * 
   * @param disclosureTablePageSize
   *          the number of items to show on each page
   * 
   */
  public void setDisclosureTablePageSize(int disclosureTablePageSize)
  {
    _disclosureTablePageSize = disclosureTablePageSize;
  }

  /**
   * Makes the given value editable or not. Only works where {@link EditorType#CHECKBOX} in use.
   * 
   * @param item
   *          the item to edit/lock
   * @param editable
   *          whether to edit/lock the item
   */
  public void setEditable(T item, boolean editable)
  {
    if (_editabilityByItem == null)
    {
      _editabilityByItem = new HashMap<T, Boolean>();
    }
    _editabilityByItem.put(item, editable);
    // Only reaches the editor when it is itself a CheckBoxPanel. Otherwise the setting waits in
    // the map until the editor is rebuilt.
    if (getEditor(false) != null && getEditor() instanceof CheckBoxPanel)
    {
      ((CheckBoxPanel<T>) getEditor()).setEditable(item, editable);
    }
  }

  /**
   * Sets the {@link KeyCode}s that should fire a call to {@link #onNewValue(String)} when pressed. Only
   * applies to the {@link EditorType#SUGGEST_BOX} editing type.
   * 
   * @param keyCodes
   *          the key codes
   * 
   * @see #onNewValue(String)
   */
  public void setNewValueKeyCodes(KeyCode... keyCodes)
  {
    _newValueKeyCodes = keyCodes;
    // Calling this again replaces the earlier listener, so at most one key listener is attached at
    // a time.
    listenForKeyPressedIfAppropriate(getEditor(false));
  }

  /**
   * See {@link DefaultSuggestBox#setShowSuggestionsOnClick(boolean)}. Used when {@link EditorType#SUGGEST_BOX}
   * editing type.
   * 
   * @param showSuggestionsOnClick
   *          whether to set show suggestions on click
   */
  public void setShowSuggestionsOnClick(boolean showSuggestionsOnClick)
  {
    _showSuggestionsOnClick = showSuggestionsOnClick;
    if (getEditor(false) instanceof SuggestBoxPanel)
    {
      ((SuggestBoxPanel<T>) getEditor(false)).getSuggestBox().setShowSuggestionsOnClick(showSuggestionsOnClick);
    }
  }

  @SuppressWarnings("unchecked")
  private void listenForKeyPressedIfAppropriate(FieldEditor<Collection<T>> editor)
  {
    if (editor instanceof SuggestBoxPanel)
    {
      // Removing the old listener first prevents duplicate calls to onNewValue after a rebuild or
      // a change of key codes.
      if (_keyPressedListener != null)
      {
        ((SuggestBoxPanel<T>) editor).getSuggestBox().removeKeyPressedListener(_keyPressedListener);
        _keyPressedListener = null;
      }

      if (_newValueKeyCodes != null)
      {
        _keyPressedListener = new KeyPressedListener()
        {
          @Override
          public void onKeyPressed(KeyPressedEvent e)
          {
            doOnKeyPressed();
          }
        };

        ((SuggestBoxPanel<T>) editor).getSuggestBox().addKeyPressedListener(_keyPressedListener, _newValueKeyCodes);
      }
    }
  }

  @Override
  public T onNewValue(String textEntered) throws ValidationException
  {
    // The default implementation rejects every entry. A subclass must override it to accept typed
    // values.
    throw new UnsupportedOperationException("Subclasses that support new values must override this method!");
  }

  /**
   * Sets the message to show when a suggest-box entry is not valid.
   * 
   * @param invalidValueMsg
   *          the message
   * @param elementName
   *          the element name
   */
  public void setInvalidValueMessage(Message invalidValueMsg, Object elementName)
  {
    _invalidValueMsg = invalidValueMsg;
    _elementName = elementName;
    if (getEditor(false) instanceof SuggestBoxPanel)
    {
      ((SuggestBoxPanel<T>) getEditor().getComponent()).setInvalidValueMessage(invalidValueMsg, elementName);
    }
  }

  /**
   * This viewer shows the panel of all possible values. The string value it stores is never
   * rendered.
   */
  private static final class CheckBoxViewer<T> implements FieldViewer
  {
    private CheckBoxPanel<T> _panel;
    private String _value;

    private CheckBoxViewer(CheckBoxPanel<T> panel)
    {
      _panel = panel;
    }

    public void setValue(String value)
    {
      _value = value;
    }

    public String getValue() throws ValidationException
    {
      return _value;
    }

    public Component getComponent()
    {
      return _panel;
    }
  }

  private static final class ListBoxEditor<T> extends FieldEditorSupport<Collection<T>> implements HasItems<T>
  {
    private ListBox<T> _listBox;

    public ListBoxEditor(String placeholder)
    {
      _listBox = new ListBox<T>(true, placeholder);
      setHasValueListeners(_listBox);
    }

    private void setInvalidItemMode(InvalidItemMode invalidItemMode)
    {
      if (invalidItemMode != null)
      {
        _listBox.setInvalidItemMode(invalidItemMode);
      }
    }

    private void setHeightInTermsOfItems(int numItems)
    {
      _listBox.setHeightInTermsOfItems(numItems);
    }

    @Override
    public void addItem(T item)
    {
      _listBox.addItem(item);
    }

    @Override
    public void addItem(T item, Object displayValue)
    {
      _listBox.addItem(item, displayValue);
    }

    @Override
    public int getItemCount()
    {
      return _listBox.getItemCount();
    }

    @Override
    public T getItem(int index)
    {
      return _listBox.getItem(index);
    }

    @Override
    public Collection<T> getItems()
    {
      return _listBox.getItems();
    }

    @Override
    public void removeItem(T item)
    {
      _listBox.removeItem(item);
    }

    @Override
    public void removeAllItems()
    {
      _listBox.removeAllItems();
    }

    @Override
    public void setItems(Collection<T> items)
    {
      _listBox.setItems(items);
    }

    public String getFormattedItemValue(T item)
    {
      return _listBox.getFormattedItemValue(item);
    }

    public void setPlaceholder(Object placeholder)
    {
      _listBox.setPlaceholder(placeholder);
    }

    public void setRequired(boolean required)
    {
      _listBox.setRequired(required);
    }

    @Override
    public void setValue(Collection<T> value)
    {
      _listBox.setValues(value);
    }

    public Collection<T> getValue() throws ValidationException
    {
      return _listBox.getValues();
    }

    public Component getComponent()
    {
      return _listBox;
    }
  }

  private static final class MultiSelectFieldPopupLinkEditor<T> extends PopupLink<Collection<T>>
    implements HasItems<T>
  {
    MultiSelectField<T> _field;
    private FieldEditor<Collection<T>> _editor;
    private String _linkText;

    private MultiSelectFieldPopupLinkEditor(MultiSelectField<T> field)
    {
      // The wrapped editor is created on first use, so items added before any popup are held by
      // the real editor.
      _field = field;
    }

    private void setLinkText(String text)
    {
      _linkText = text;
    }

    @Override
    protected String getDisplayValue(Collection<T> value)
    {
      if (_linkText != null)
      {
        return _linkText;
      }
      return super.getDisplayValue(value);
    }

    @Override
    public void setValue(Collection<T> value, boolean fireValueChanged)
    {
      // Setting the value from outside also updates the hidden editor, so reopening the dialog
      // shows the current values.
      setValue(value, fireValueChanged, true);
    }

    private void setValue(Collection<T> value, boolean fireValueChanged, boolean setEditor)
    {
      super.setValue(value, fireValueChanged);
      if (_editor != null && setEditor)
      {
        _editor.setValue(value);
      }
    }

    @Override
    protected void doPopup()
    {
      Object title = _field.getPlaceholder();
      // Title order: the placeholder if it is non-empty, then "Select <label>", then a generic
      // "Select..." text.
      if (StringUtil.toString(title) == null)
      {
        title = _field.getLabel();
        if (title != null)
        {
          title = UIMessages.SELECT_X.args(title);
        }
        else
        {
          title = UIMessages.SELECT.ellipsis();
        }
      }
      Dialog dialog = new Dialog(title, 800, 500, true, Buttons.OK_CANCEL);
      dialog.setWindowPartner(this);
      dialog.setContent((Component) getEditor().getComponent());
      dialog.addListener(new WindowListener()
      {
        @Override
        public void windowClosed(WindowEvent e)
        {
          if (!e.isCancelled())
          {
            try
            {
              // Passing false skips writing the value back into the editor it came from. A
              // cancelled dialog keeps the previous value.
              setValue(getEditor().getValue(), true, false);
            }
            catch (ValidationException e2)
            {
              new ErrorDialog(e2).setVisible(true);
            }
          }
        }
      });
      dialog.setVisible(true);
    }

    private FieldEditor<Collection<T>> getEditor()
    {
      if (_editor == null)
      {
        _editor = _field.createEditor(false);
        _editor.setRequired(isRequired());
        // If this link's own value fails validation, the editor starts from the field's value
        // instead.
        try
        {
          _editor.setValue(getValue());
        }
        catch (ValidationException e)
        {
          _editor.setValue(_field.getValue());
        }
      }
      return _editor;
    }

    @Override
    public void addItem(T item)
    {
      ((HasItems<T>) getEditor()).addItem(item);
    }

    @Override
    public void addItem(T item, Object displayValue)
    {
      ((HasItems<T>) getEditor()).addItem(item, displayValue);
    }

    @Override
    public int getItemCount()
    {
      return ((HasItems<T>) getEditor()).getItemCount();
    }

    @Override
    public T getItem(int index)
    {
      return ((HasItems<T>) getEditor()).getItem(index);
    }

    @Override
    public Collection<T> getItems()
    {
      return ((HasItems<T>) getEditor()).getItems();
    }

    @Override
    public void removeItem(T item)
    {
      ((HasItems<T>) getEditor()).removeItem(item);
    }

    @Override
    public void removeAllItems()
    {
      ((HasItems<T>) getEditor()).removeAllItems();
    }

    @Override
    public void setItems(Collection<T> items)
    {
      ((HasItems<T>) getEditor()).setItems(items);
    }

    @Override
    public String getFormattedItemValue(T item)
    {
      return ((HasItems<T>) getEditor()).getFormattedItemValue(item);
    }
  }
}
