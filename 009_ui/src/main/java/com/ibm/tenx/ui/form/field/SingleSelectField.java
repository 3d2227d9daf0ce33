package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.DefaultSuggestBox;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.RadioButtonPanel;
import com.ibm.tenx.ui.RadioButtonPanel.RadioButtonLayout;
import com.ibm.tenx.ui.SuggestBox;
import com.ibm.tenx.ui.SuggestBox.SimilarityAlgorithm;
import com.ibm.tenx.ui.SuggestBox.SuggestionSortStrategy;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.misc.Orientation;

import java.util.HashMap;
import java.util.Map;

public class SingleSelectField<T> extends AbstractSelectField<T, T> {

  private EditorType _editorType;
  private SimilarityAlgorithm _similarityAlgorithm;
  private SuggestionSortStrategy _suggestionSortStrategy;
  private boolean _itemsVisible;
  private Integer _heightInTermsOfItems;
  private Map<T, Boolean> _enablementByItem;
  private Direction _rbTextPosition;
  private RadioButtonLayout _rbPanelLayout = RadioButtonLayout.VERTICAL;
  private int _rbPanelSize = 3;

  public enum EditorType {
    LIST_BOX,
    RADIO_BUTTONS,
    SUGGEST_BOX,
  }

  public SingleSelectField(Object label, boolean required) {
    this(label, required, EditorType.LIST_BOX);
  }

  public SingleSelectField(Object label, boolean required, EditorType editorType) {
    super(label, required);
    _editorType = editorType;
    setPlaceholder(null);
  }

  public SingleSelectField(Object label, boolean required, EditorType editorType, Object placeholder) {
    super(label, required);
    _editorType = editorType;
    // A null placeholder leaves whatever the superclass set in place, unlike the three-argument
    // constructor, which always sets it to null.
    if(placeholder != null) {
      setPlaceholder(placeholder);
    }
  }

  public EditorType getEditorType() {
    return _editorType;
  }

  public void setEditorType(EditorType editorType) {
    _editorType = editorType;
    // Rebuilding replaces an editor that was already created, so the new type takes effect right
    // away. With no editor yet, the type is only stored and used later when createEditor runs.
    if(getEditor(false) != null) {
      setEditor(createEditor(getEditMode()));
    }
  }

  @Override
  public void setEditor(FieldEditor<T> editor) {
    // Every editor has to expose HasItems, since the field pushes its items, enablement and other
    // settings through that interface.
    if(!(editor instanceof HasItems)) {
      throw new IllegalArgumentException("SingleSelectField editors must also implement the HasItems<T> interface.");
    }
    super.setEditor(editor);
  }

  @Override
  protected FieldEditor<T> createEditor(EditMode mode) {
    // If the user has already set an editor don't bother creating our own
    if(_editor != null) {
      return _editor;
    }

    FieldEditor<T> editor = null;

    // A null editor type causes a NullPointerException here, because a switch on a null enum
    // throws.
    switch(_editorType) {
      case LIST_BOX:
        ListBox<T> lb = new ListBox<T>(false, _itemsVisible, getPlaceholder());
        for(Item<T> item : getItemsToAdd()) {
          lb.addItem(item.getValue(), item.getDisplayValue());
        }

        if(getInvalidItemMode() != null) {
          lb.setInvalidItemMode(getInvalidItemMode());
        }

        if(_heightInTermsOfItems != null) {
          lb.setHeightInTermsOfItems(_heightInTermsOfItems);
        }

        editor = lb;
        break;
      case RADIO_BUTTONS:
        editor = new RadioButtonEditor<T>(this, getItemsToAdd(), _rbPanelLayout, _rbPanelSize);
        // The text position, layout and enablement are stored in fields, so any settings made
        // before the editor exists are replayed onto the new panel.
        if(_rbTextPosition != null) {
          ((RadioButtonPanel)((RadioButtonEditor<T>)editor).getComponent()).setTextPosition(_rbTextPosition);
        }
        if(_enablementByItem != null) {
          for(T item : _enablementByItem.keySet()) {
            ((RadioButtonEditor<T>)editor).setEnabled(item, _enablementByItem.get(item));
          }
        }       
        break;
      case SUGGEST_BOX:
        DefaultSuggestBox<T> sb = new DefaultSuggestBox<T>(getPlaceholder());
        if(_similarityAlgorithm != null) {
          sb.setSimilarityAlgorithm(_similarityAlgorithm);
        }
        if (_suggestionSortStrategy != null) {
          sb.setSuggestionSortStrategy(_suggestionSortStrategy);
        }
        for(Item<T> item : getItemsToAdd()) {
          sb.addItem(item.getValue(), item.getDisplayValue(), item.getTextBoxText());
        }
        editor = sb;
        break;

      default:
        throw new BaseRuntimeException();
    }

    // Pending items are cleared only after they have been copied into the new editor. Clearing
    // them earlier would leave the editor empty.
    clearItemsToAdd();

    return editor;
  }

  @Override
  public void setInvalidItemMode(InvalidItemMode invalidItemMode) {
    super.setInvalidItemMode(invalidItemMode);
    if(getEditor(false) != null) {
      FieldEditor<T> editor = getEditor();
      if(editor instanceof ListBox<?>) {
        ((ListBox<T>)editor).setInvalidItemMode(invalidItemMode);
      }
    }
  }

  public void setSimilarityAlgorithm(SimilarityAlgorithm algorithm) {
    _similarityAlgorithm = algorithm;
    if(getEditor(false) instanceof SuggestBox) {
      ((SuggestBox<T>)getEditor(false)).setSimilarityAlgorithm(algorithm);
    }
  }

  public void setSuggestionSortStrategy(SuggestionSortStrategy suggestionSortStrategy) {
    _suggestionSortStrategy = suggestionSortStrategy;
    if (getEditor(false) instanceof SuggestBox<?>) {
      ((SuggestBox<T>)getEditor()).setSuggestionSortStrategy(suggestionSortStrategy);
    }
  }

  public String getText() {
    String text = StringUtil.toString(getValue());

    // This fallback applies only to an editable suggest box in edit mode. It returns the typed
    // text when no value has been chosen, so partial input can still be read back.
    if(text == null && getMode() == FormMode.EDIT && isEditable() && getEditor(false) instanceof SuggestBox<?>) {
      text = ((SuggestBox<T>)getEditor()).getText();
    }

    return text;
  }

  /**
   * This setting is not pushed to an existing editor. It takes effect only when the next list box
   * is created.
   */
  public void setItemsVisible(boolean itemsVisible) {
    _itemsVisible = itemsVisible;
  }

  public void setHeightInTermsOfItems(int heightInTermsOfItems) {
    _heightInTermsOfItems = heightInTermsOfItems;
    if(getEditor(false) instanceof ListBox<?>) {
      ((ListBox<T>)getEditor()).setHeightInTermsOfItems(heightInTermsOfItems);
    }
  }

  /**
   * Sets the enablement of the radio button corresponding to the given item. Any request for enablement/disablement
   * is cached in the SingleSelectField and is passed down to the radio button editor when it is created, as well as
   * to the current radio button editor if there is one.
   *
   * @param item
   *          The item whose radio button is to have its enablement set
   * @param enabled
   *          true to enable the radio button; false otherwise
   */
  public void setEnabled(T item, boolean enabled) {
    // The map is created lazily, so fields that never change enablement do not allocate it.
    if(_enablementByItem == null) {
      _enablementByItem = new HashMap<T, Boolean>();
    }
    // The setting is cached even when the current editor is not a radio button editor, so it still
    // applies if the editor type is switched later.
    _enablementByItem.put(item, enabled);
    if(getEditor(false) instanceof RadioButtonEditor<?>) {
      ((RadioButtonEditor<T>)getEditor()).setEnabled(item, enabled);
    }
  }

  /**
   * Sets the position of each radio button's display text relative to its radio button. This only has an effect if
   * {@link #getEditorType()} returns {@link EditorType#RADIO_BUTTONS}.
   *
   * @param textPosition
   *          The position of each radio button's display text relative to its radio button
   */
  public void setRadioButtonTextPosition(Direction textPosition) {
    _rbTextPosition = textPosition;
    if(getEditor(false) instanceof RadioButtonEditor<?>) {
      ((RadioButtonPanel)((RadioButtonEditor<T>)getEditor()).getComponent()).setTextPosition(textPosition);
    }
  }

  /**
   * Sets the layout of the radio button panel. This will only have an effect if {@link #getEditorType()} returns
   * {@link EditorType#RADIO_BUTTONS}
   *
   * @param layout
   *          The layout to be used for the radio buttons in the RadioButtonPanel
   */
  public void setRadioButtonPanelLayout(RadioButtonLayout layout) {
    // Layout changes are not pushed to a live editor. They take effect only when the radio button
    // editor is next created.
    _rbPanelLayout = layout;
  }

  public void setRadioButtonPanelLayout(RadioButtonLayout layout, int size) {
    _rbPanelLayout = layout;
    _rbPanelSize = size;
  }

  public void setRadioButtonPanelOrientation(Orientation orientation) {
    // Any orientation other than HORIZONTAL or VERTICAL is ignored, and a null orientation throws
    // a NullPointerException.
    switch (orientation) {
    case HORIZONTAL:
      setRadioButtonPanelLayout(RadioButtonLayout.HORIZONTAL);
      break;
    case VERTICAL:
      setRadioButtonPanelLayout(RadioButtonLayout.VERTICAL);
      break;
    }
  }

  /**
   * Returns the RadioButtonPanel that this SingleSelectField is based on. This will only return a value if
   * {@link #getEditorType()} returns {@link EditorType#RADIO_BUTTONS}.
   *
   * @return The RadioButtonPanel that this SingleSelectField is based on.
   */
  public RadioButtonPanel getRadioButtonPanel() {
    if(_editorType == EditorType.RADIO_BUTTONS) {
      // This checks the stored type, not the actual editor class. It casts and fails if a
      // caller-supplied editor of another kind is in place.
      return (RadioButtonPanel)((RadioButtonEditor<T>)getEditor()).getComponent();
    } else {
      throw new BaseRuntimeException("getRadioButtonPanel() should not be called on SingleSelectField when editor type is set to " + getEditorType() + "!");
    }
  }
}
