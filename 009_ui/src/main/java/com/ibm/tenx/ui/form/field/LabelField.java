package com.ibm.tenx.ui.form.field;

/**
 * A form field that displays text.
 */
public class LabelField extends NonEditableField<String> {

   /**
    * Displays its value as plain text and cannot be edited.
    */
   public LabelField(Object label) {
      super(label);
   }
}
