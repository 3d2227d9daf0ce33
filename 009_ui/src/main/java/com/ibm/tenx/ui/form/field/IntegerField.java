package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.Spinner;
import com.ibm.tenx.ui.form.EditMode;

/**
 * A form field that allows the entry of integer values.
 */
public class IntegerField extends NumberField<Integer> {
   /**
    * Creates an IntegerField without a label and is not required. Default format is
    * picked from the current context's integer format.
    */
   public IntegerField() {
      this(null, false);
   }

   /**
    * Creates an IntegerField with specified label and requiredness
    * 
    * @param label
    *           the label, may be null
    * @param required
    *           true to set this field as required
    */
   public IntegerField(Object label, boolean required) {
      this(label, required, EditorType.TEXT_BOX);
   }

   /**
    * Creates an IntegerField with specified label and requiredness
    * 
    * @param label
    *           the label, may be null
    * @param required
    *           true to set this field as required
    * @param editorType
    *           the type of editor to use
    */
   public IntegerField(Object label, boolean required, EditorType editorType) {
      super(label, required, editorType);

      // The format comes from the context current at construction time.
      setFormat(Context.currentContext().getIntegerFormat());
      // Limits are the int range so entered numbers outside it fail validation rather than
      // wrapping in toValue.
      setMinimumValue(Integer.MIN_VALUE);
      setMaximumValue(Integer.MAX_VALUE);
   }

   @Override
   protected Integer toValue(Number value) {
      // Truncates fractions and wraps out-of-range values, e.g. 2.9 gives 2; the limits above keep
      // inputs in range.
      return value.intValue();
   }

   @Override
   protected FieldEditor<Integer> createEditor(EditMode editMode) {
      if (getEditorType() == NumberField.EditorType.SPINNER) {
         return new Spinner();
      } else {
         return super.createEditor(editMode);
      }
   }
}
