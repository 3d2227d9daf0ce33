/*
 * Provides a form field for numbers of type E that can be edited through a text box, list box,
 * radio buttons or, in subclasses, a spinner, chosen by EditorType. Settings such as items,
 * bounds, invalid item mode and radio layout are kept in fields here and applied when createEditor
 * builds the editor; setters also push them into an editor that already exists. Text entered in
 * the text box editor is parsed by NumberEditor and range-checked against the field's bounds.
 * validate reports text that produced no value, then the NumberFieldValidator added in the
 * constructor checks bounds and digit counts. Subclasses supply toValue to convert any Number into
 * E.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.format.NoFormat;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.NumberUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.RadioButtonPanel;
import com.ibm.tenx.ui.RadioButtonPanel.RadioButtonLayout;
import com.ibm.tenx.ui.Spinner;
import com.ibm.tenx.ui.SpinnerButtons;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.misc.Orientation;

import java.math.BigDecimal;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A field for both integers and decimals.  Subclasses will handle specific types.
 * 
 * @param <E> the numeric type I.e. Integer, BigDecimal, etc.
 */
public abstract class NumberField<E extends Number> extends Field<E> implements HasItems<E>, HasText
{
  /**
   * Enumeration describing the editor types for the NumberField
   */
  public static enum EditorType
  {
    /** Use a ListBox */
    LIST_BOX,

    /** Use a set of RadioButtons */
    RADIO_BUTTONS,

    /** Use a TextBox */
    TEXT_BOX,
    
    /** Use a Spinner */
    SPINNER;    
  }

  /**
   * The field's own list of items; list box and radio editors are built from it, and item changes
   * are mirrored into an existing editor.
   */
  private List<Item<E>> _items = new ArrayList<Item<E>>();
  /**
   * Shared by NumberEditor.getValue, the validator and spinner editors; set from the precision in
   * the constructor or through setMinimumValue.
   */
  private E _min;
  private E _max;
  private Currency _currency;  
  /**
   * Kept so that clearing the currency can restore the viewer format used before a currency was
   * set.
   */
  private Format _origFormat;
  /**
   * A value of -1, as passed by the shorter constructors, means no limit; the validator only
   * checks precision when it is above zero and scale when it is not -1.
   */
  private int _precision;
  private int _scale;
  private InvalidItemMode _invalidItemMode;
  private boolean _itemsVisible;
  private Integer _heightInTermsOfItems;
  /**
   * Created on the first setEnabled call and replayed onto each radio button editor that
   * createEditor builds.
   */
  private Map<E, Boolean> _enablementByItem;
  private EditorType _editorType;
  private Direction _rbTextPosition;
  private RadioButtonLayout _rbPanelLayout = RadioButtonLayout.VERTICAL;
  /**
   * Default bound handed to RadioButtonPanel when no size is given with setRadioButtonPanelLayout.
   */
  private int _rbPanelSize = 3;
  
  protected NumberField(Object label, boolean required)
  {
    this(label, required, EditorType.TEXT_BOX);
  }

  protected NumberField(Object label, boolean required, EditorType editorType)
  {
    // Passing -1 for both precision and scale leaves _min and _max null, so no bounds apply until
    // they are set.
    this(label, required, -1, -1, editorType);
  }

  protected NumberField(Object label, boolean required, int precision, int scale)
  {
    this(label, required, precision, scale, EditorType.TEXT_BOX);
  }
  
  protected NumberField(Object label, boolean required, int precision, int scale, EditorType editorType)
  {
    super(label, required);

    _precision = precision;
    _scale = scale;
    _editorType = editorType;
    _origFormat = Context.currentContext().getNumberFormat(_precision, _scale);
    setFormat(_origFormat);
    // Bounds come from precision alone and ignore scale: precision 3 builds "999", giving a max of
    // 999 and a min of -999, each converted to E by toValue.
    if (precision > 0)
    {
      // calculate a max value to use based on the precision
      StringBuffer max = new StringBuffer();
      for (int i = 0; i < precision; i++)
      {
        max.append('9');
      }
      _max = toValue(new BigDecimal(max.toString()));

      // calculate a reasonable min value
      _min = toValue(new BigDecimal("-" + max.toString()));
    }

    // Every NumberField gets this validator, so bounds and digit counts are checked on each
    // validation.
    addValidator(new NumberFieldValidator());
  }

  public EditorType getEditorType()
  {
    return _editorType;
  }
  
  /**
   * Return the precision of this NumberField
   * @return int
   */
  public int getPrecision()
  {
    return _precision;
  }
  
  /**
   * Return the scale of this NumberField
   * @return int
   */
  public int getScale()
  {
    return _scale;
  }

  @Override
  public void validate() throws ValidationException
  {
    // A null value with non-empty text means the typed text did not yield a number, so the raw
    // text is reported before the other validators run.
    if (getMode() == FormMode.EDIT &&
        isEditable() && 
        getValue() == null && 
        !isLegitimatelyNull())
    {
      Message errorMsg = UIMessages.X_IS_NOT_A_VALID_Y.args(getText(), getLabel());
      setError(errorMsg);
      throw new FieldValidationException(this, errorMsg);
    }

    super.validate();
  }

  /**
   * {@inheritDoc}
   * @see com.ibm.tenx.ui.form.field.Field#isLegitimatelyNull()
   */
  @Override
  protected boolean isLegitimatelyNull()
  {
    // Null is only acceptable when the text itself converts to null through StringUtil.toString.
    return StringUtil.toString(getText()) == null;
  }

  public String getText()
  {
    // The live editor text is returned before the value, so validate and the validator see what
    // was typed even when it does not parse.
    if (getEditor(false) instanceof NumberEditor)
    {
      NumberEditor<?> editor = (NumberEditor<?>)getEditor(false);
      return editor.getText();
    }
    else if (getEditor(false) != null && getEditor(false).getComponent() instanceof Spinner)
    {
      Spinner editor = (Spinner)getEditor(false).getComponent();
      return editor.getText();
    }
    
    E value = getValue();
    if (value == null)
    {
      return null;
    }

    return value.toString();
  }

  public void setText(Object text)
  {
    String s = StringUtil.toString(text);
    if (s == null)
    {
      setValue(null);
    }
    else
    {
      // BigDecimal only accepts plain decimal notation, so "1.5" becomes a value while "1,5"
      // throws NumberFormatException.
      setValue(toValue(new BigDecimal(s)));
    }
  }

  public void setInvalidItemMode(InvalidItemMode invalidItemMode)
  {
    // Stored so that a list box created later receives it; a null mode is stored but not pushed to
    // an existing list box.
    _invalidItemMode = invalidItemMode;
    if (getEditor(false) instanceof ListBox && invalidItemMode != null)
    {
      ((ListBox<?>)getEditor()).setInvalidItemMode(invalidItemMode);
    }
  }

  /**
   * @see com.ibm.tenx.ui.form.field.Field#createEditor(EditMode)
   */
  protected FieldEditor<E> createEditor(EditMode editMode)
  {
    FieldEditor<E> editor = null;

    switch (getEditorType())
    {
      case LIST_BOX:
        ListBox<E> lb = new ListBox<E>(false, _itemsVisible, getPlaceholder());
        // Items are added in insertion order with their display values.
        for (Item<E> item : _items)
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

      case RADIO_BUTTONS:
        // Layout and size are read only here, so changing them afterwards does not alter an editor
        // already built.
        editor = new RadioButtonEditor<E>(this, _items, _rbPanelLayout, _rbPanelSize);
        if (_rbTextPosition != null)
        {
          ((RadioButtonPanel)editor.getComponent()).setTextPosition(_rbTextPosition);
        }
        if (_enablementByItem != null)
        {
          // Replays per-item enablement recorded by setEnabled before this editor existed.
          for (E item : _enablementByItem.keySet())
          {
            ((RadioButtonEditor<E>)editor).setEnabled(item, _enablementByItem.get(item));
          }
        }

        return editor;
      case SPINNER:
        // Subclasses that offer a spinner must build it in their own createEditor.
        throw new BaseRuntimeException("Subclasses must override this method to support Spinner!");

      case TEXT_BOX:
        // False builds a plain text box without spinner buttons, so bounds are enforced only by
        // NumberEditor.getValue and the validator.
        editor = new NumberEditor<E>(this, false);
        break;

      default:
        throw new BaseRuntimeException();
    }

    return editor;
  }
  
  /**
   * @see com.ibm.tenx.ui.form.field.Field#initEditor()
   */
  @Override
  protected void initEditor() 
  {
    // The base setup runs first; the bounds are then copied into a Spinner as ints, so a max of
    // 9.99 becomes 9.
    super.initEditor();
    
    Component e = getEditor().getComponent();
    if (e instanceof Spinner)
    {
      if (_min != null)
        ((Spinner)e).setMin(_min.intValue());
      
      if (_max != null)
        ((Spinner)e).setMax(_max.intValue());        
    }
  }

  public void setMinimumValue(E min)
  {
    // The new bound is stored first so that NumberEditor.getValue and the validator use it even
    // when no editor exists.
    _min = min;
    if (getEditor(false) instanceof NumberEditor)
    {
      ((NumberEditor<E>)getEditor()).setMinimumValue(min);    
    }
    else if (getEditor(false) != null && getEditor(false).getComponent() instanceof Spinner)
    {
      ((Spinner)getEditor().getComponent()).setMin(min.intValue());
    }
  }

  public E getMinimumValue()
  {
    if (_min == null)
    {
      return null;
    }

    // The stored bound is converted again through toValue, so callers always receive the subclass
    // type.
    return toValue(_min);
  }

  public void setMaximumValue(E max)
  {
    _max = max;
    if (getEditor(false) != null && getEditor(false) instanceof NumberEditor)
    {
      ((NumberEditor<E>)getEditor()).setMaximumValue(max);      
    }
    else if (getEditor(false) != null && getEditor(false).getComponent() instanceof Spinner)
    {
      ((Spinner)getEditor().getComponent()).setMax(max.intValue());      
    }    
  }

  public E getMaximumValue()
  {
    if (_max == null)
    {
      return null;
    }

    return toValue(_max);
  }

  public void setCurrency(Currency currency)
  {
    // The format is rebuilt only when the currency actually changes.
    if (!ObjectUtil.equals(currency, _currency))
    {
      _currency = currency;
      updateFormat(_currency);
    }
  }

  /**
   * Only the viewer format changes; the editor format set in the constructor stays the original
   * number format.
   */
  private void updateFormat(Currency currency)
  {
    if (currency == null)
    {
      setViewerFormat(_origFormat);
    }
    else
    {
      setViewerFormat(Context.currentContext().getCurrencyFormat(_precision, _scale, currency));
    }
  }

  public Currency getCurrency()
  {
    return _currency;
  }

  @Override
  public void addItem(E item)
  {
    // The value also serves as its own display value.
    addItem(item, item);
  }

  @Override
  public void addItem(E item, Object displayValue)
  {
    Item<E> i = new Item<E>(item, displayValue);
    _items.add(i);

    // Mirrors the new item into an existing list box or radio button editor.
    if (getEditor(false) != null && getEditor(false) instanceof HasItems)
    {
      ((HasItems<E>)getEditor()).addItem(item, displayValue);
    }
  }

  @Override
  public void removeAllItems()
  {
    _items.clear();

    if (getEditor(false) != null && getEditor(false) instanceof HasItems)
    {
      ((HasItems<E>)getEditor()).removeAllItems();
      // Listeners are notified only when an item editor existed and was cleared.
      fireValueChanged();
    }
  }
  
  @Override
  public int getItemCount()
  {
    return _items.size();
  }
  
  @Override
  public E getItem(int index)
  {
    return _items.get(index).getValue();
  }
  
  @Override
  public Collection<E> getItems()
  {
    List<E> items = new ArrayList<E>();
    for (Item<E> i : _items)
    {
      items.add(i.getValue());
    }
    return items;
  }

  @Override
  public void removeItem(E item)
  {
    for (Item<E> i : _items)
    {
      // Only the first matching item is removed, and the loop stops right after removing it, so
      // the list is not iterated again after the change.
      if (!ObjectUtil.equals(i.getValue(), item))
      {
        continue;
      }

      _items.remove(i);
      if (getEditor(false) != null && getEditor(false) instanceof HasItems)
      {
        ((HasItems<E>)getEditor()).removeItem(i.getValue());
      }
      break;
    }
  }

  @Override
  public void setItems(Collection<E> items)
  {
    // Existing items are always cleared, so passing null leaves the field with no items.
    removeAllItems();

    if (items != null)
    {
      for (E item : items)
      {
        addItem(item);
      }
    }
  }

  @Override
  public String getFormattedItemValue(E item)
  {
    // The display value of the first matching item wins; values not among the items fall back to
    // the field's normal formatting.
    if (getItemCount() > 0)
    {
      for (Item<E> i : _items)
      {
        if (ObjectUtil.equals(i.getValue(), item))
        {
          return i.getDisplayValue();
        }
      }
    }

    return super.getFormattedValue(item);
  }

  public void setItemsVisible(boolean itemsVisible)
  {
    // Only read when a list box is created, so it affects editors built afterwards.
    _itemsVisible = itemsVisible;
  }

  public void setHeightInTermsOfItems(int heightInTermsOfItems)
  {
    _heightInTermsOfItems = heightInTermsOfItems;
    if (getEditor(false) instanceof ListBox<?>)
    {
      ((ListBox<?>)getEditor()).setHeightInTermsOfItems(heightInTermsOfItems);
    }
  }

  /**
   * Convert the BigDecimal to a numeric value when the user attempts to get the value.
   * 
   * @param value
   * @return the value type specific to this sub-class
   */
  protected abstract E toValue(Number value);

  /**
   * Text box editor that formats values with the field's editor format and parses typed text back,
   * checking the field's current bounds on every read.
   */
  private static final class NumberEditor<E extends Number> extends FieldEditorSupport<E>
  {
    private NumberField<E> _field;
    private TextBox _textBox;
    private Component _component;

    private NumberEditor(NumberField<E> field, boolean addSpinnerButtons)
    {
      _field = field;
      _textBox = new TextBox();
      _component = _textBox;
      if (addSpinnerButtons)
      {
        // With spinner buttons, the bounds at construction are handed to the panel; later changes
        // reach it through setMinimumValue and setMaximumValue.
        _component = new SpinnerPanel<E>(_textBox, this, _field.getMinimumValue(), _field.getMaximumValue());
      }
      setHasValueListeners(_textBox);
    }

    public String getText()
    {
      return _textBox.getValue();
    }

    /**
     * Only the spinner variant has bounds to update; a plain text box reads them from the field in
     * getValue.
     */
    private void setMinimumValue(E min)
    {
      if (_component instanceof SpinnerPanel)
      {
        ((SpinnerPanel<E>)_component).setMinimumValue(min);
      }
    }

    private void setMaximumValue(E max)
    {
      if (_component instanceof SpinnerPanel)
      {
        ((SpinnerPanel<E>)_component).setMaximumValue(max);
      }
    }

    @Override
    public void setValue(E value)
    {
      // A null value or a missing editor format shows an empty text box.
      String text = "";
      if (value != null && _field.getEditorFormat() != null)
      {
        text = _field.getEditorFormat().format(value);
      }

      _textBox.setValue(text);
    }

    @Override
    public E getValue() throws ValidationException
    {
      String text = _textBox.getValue();
      if (text == null)
      {
        return null;
      }

      Format format = _field.getEditorFormat();
      Number number = null;

      // Without a format the text must be plain BigDecimal syntax; any parsing failure becomes an
      // INVALID_NUMBER validation error.
      if (format == null || format instanceof NoFormat)
      {
        try
        {
          number = new BigDecimal(text);
        }
        catch (Throwable e)
        {
          throw new FieldValidationException(_field, UIMessages.INVALID_NUMBER.args(text));
        }
      }
      else
      {
        // The whole text must be consumed: for "12abc" parsing stops at index 2, not 5, so the
        // input is rejected.
        ParsePosition pos = new ParsePosition(0);

        number = (Number)_field.getEditorFormat().parseObject(text, pos);
        if (pos.getIndex() != text.length())
        {
          throw new FieldValidationException(_field, UIMessages.INVALID_NUMBER.args(text));
        }
      }

      // Comparison goes through BigDecimal to avoid rounding; with precision 3, "1000" exceeds 999
      // and is rejected.
      E max = _field.getMaximumValue();
      if (max != null && NumberUtil.toBigDecimal(number).compareTo(NumberUtil.toBigDecimal(max)) > 0)
      {
        throw new FieldValidationException(_field, UIMessages.VALUE_MAY_NOT_BE_GREATER_THAN_X.args(_field.getMaximumValue()));
      }

      E min = _field.getMinimumValue();
      if (min != null && NumberUtil.toBigDecimal(number).compareTo(NumberUtil.toBigDecimal(min)) < 0)
      {
        throw new FieldValidationException(_field, UIMessages.VALUE_MAY_NOT_BE_LESS_THAN_X.args(_field.getMinimumValue()));
      }

      // The parsed Number, a BigDecimal or the format's own type, is converted to E only after all
      // checks pass.
      return _field.toValue(number);
    }

    @Override
    public Component getComponent()
    {
      return _component;
    }

    @Override
    public void setPlaceholder(Object placeholder)
    {
      _textBox.setPlaceholder(placeholder);
    }

    @Override
    public void setRequired(boolean required)
    {
      _textBox.setRequired(required);
    }
  }

  /**
   * Wraps the text box with SpinnerButtons and marks it as an ARIA spinbutton carrying the current
   * bounds and value.
   */
  private static final class SpinnerPanel<E extends Number> extends HorizontalPanel
  {
    private SpinnerPanel(TextBox textBox, NumberEditor<E> numberEditor, E min, E max)
    {
      textBox.setRole(AriaRole.SPINBUTTON);

      if (min != null)
      {
        textBox.setAttribute(AriaAttribute.VALUEMIN, min);
      }

      if (max != null)
      {
        textBox.setAttribute(AriaAttribute.VALUEMAX, max);
      }

      // VALUENOW is set only when the text box already holds non-blank text.
      if (textBox.getValue() != null && textBox.getValue().trim().length() > 0)
      {
        textBox.setAttribute(AriaAttribute.VALUENOW, textBox.getValue());
      }

      // The order matters: the bound setters and setEnabled below read index 0 as the TextBox and
      // index 1 as the SpinnerButtons.
      add(textBox);
      add(new SpinnerButtons(numberEditor, min, max));
    }

    private void setMinimumValue(E min)
    {
      // A null bound is ignored, so the previous bound stays in place.
      if (min != null)
      {
        ((TextBox)getComponent(0)).setAttribute(AriaAttribute.VALUEMIN, min);
        ((SpinnerButtons)getComponent(1)).setMinimumValue(min);
      }
    }

    private void setMaximumValue(E max)
    {
      if (max != null)
      {
        ((TextBox)getComponent(0)).setAttribute(AriaAttribute.VALUEMAX, max);
        ((SpinnerButtons)getComponent(1)).setMaximumValue(max);
      }
    }

    /**
     * Enables or disables both the text box and the spinner buttons.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
      ((TextBox)getComponent(0)).setEnabled(enabled);
      ((SpinnerButtons)getComponent(1)).setEnabled(enabled);
    }
  }
  
  public void setEnabled(E item, boolean enabled)
  {
    if (_enablementByItem == null)
    {
      _enablementByItem = new HashMap<E, Boolean>();
    }
    // Recorded even without an editor so that a radio button editor built later gets the same
    // enablement.
    _enablementByItem.put(item, enabled);
    
    if (getEditor(false) instanceof RadioButtonEditor<?>)
    {
      ((RadioButtonEditor<E>)getEditor()).setEnabled(item, enabled);
    }
  }

  /**
   * Position of the radiobutton checkbox relative to the label 
   *
   * @param textPosition
   */
  public void setRadioButtonTextPosition(Direction textPosition)
  {
    // Stored for radio editors created later and pushed to a current radio editor at once.
    _rbTextPosition = textPosition;
    if (getEditor(false) instanceof RadioButtonEditor<?>)
    {
      getRadioButtonPanel().setTextPosition(textPosition);
    }
  }
  
  /**
   * If this field is being edited with a radiobuttons, display the radio buttons in a panel with this orientation)
   * 
   * @param orientation
   */
  public void setRadioButtonPanelOrientation(Orientation orientation)
  {
    // Maps the orientation to the matching layout; the result only applies to radio editors
    // created afterwards.
    switch (orientation)
    {
      case HORIZONTAL:
        setRadioButtonPanelLayout(RadioButtonLayout.HORIZONTAL);
        break;
        
      case VERTICAL:
        setRadioButtonPanelLayout(RadioButtonLayout.VERTICAL);
        break;
    }
  }
  
  /**
   * If this field is being edited with a radiobuttons, display the radio buttons in a panel of this layout.  
   * The default value of bound will be used. 
   * 
   * @param layout 
   */
  public void setRadioButtonPanelLayout(RadioButtonLayout layout)
  {
    // The bound keeps its current value, 3 unless set through the two-argument overload.
    _rbPanelLayout = layout;
  }
  
  /**
   * If this field is being edited with a radiobuttons, display the radio buttons in a panel of this layout with this bound. 
   * 
   * @param layout 
   * @param bound
   */
  public void setRadioButtonPanelLayout(RadioButtonLayout layout, int bound)
  {
    _rbPanelLayout = layout;
    _rbPanelSize = bound;
  }
  
  public RadioButtonPanel getRadioButtonPanel()
  {
    // Any other editor type raises an exception instead of returning a panel.
    if (_editorType == EditorType.RADIO_BUTTONS)
    {
      return (RadioButtonPanel)((RadioButtonEditor<?>)getEditor()).getComponent();
    }
    throw new BaseRuntimeException("getRadioButtonPanel() should not be called on NumberField when editor type is set to " + getEditorType() + "!");
  }  
}
