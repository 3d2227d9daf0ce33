package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.util.StringUtil;

import java.io.Serializable;

/**
 * An item in a field such as an option in a SingleSelectField.
 *
 * @param <E> the value type
 */
class Item<E> implements Serializable {
   /**
    * Display text and text-box text are converted to strings once at construction, so later
    * changes to the source objects are not seen.
    */
   private E _value;
   private String _displayValue;
   private String _textBoxText;

   /**
    * Item constructor.
    * 
    * @param value the value, may be null
    * @param displayValue the display value, may be null
    */
   Item(E value, Object displayValue) {
      this(value, displayValue, null);
   }

   /**
    * Item constructor.
    * 
    * @param value the value, may be null
    * @param displayValue the display value, may be null
    * @param textBoxText the text box text, may be null
    */
   Item(E value, Object displayValue, Object textBoxText) {
      _value = value;
      _displayValue = StringUtil.toString(displayValue);
      _textBoxText = StringUtil.toString(textBoxText);
   }

   /**
    * Returns the value.
    * 
    * @return the value, may be null
    */
   E getValue() {
      return _value;
   }

   /**
    * Returns the display value.
    * 
    * @return the display value, may be null
    */
   String getDisplayValue() {
      return _displayValue;
   }
   

   /**
    * Returns the text box text.
    * 
    * @return the text box text, may be null
    */
   String getTextBoxText() {
      return _textBoxText;
   }
   

   @Override
   public String toString() {
      // Null parts print as "null", e.g. "null = null".
      return "" + _value + " = " + _displayValue;
   }
}
