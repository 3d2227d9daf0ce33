package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.Spinner;
import com.ibm.tenx.ui.form.EditMode;

/**
 * A form field that allows the entry of long values.
 */
public class LongField extends NumberField<Long> {
   /**
    * Creates a LongField without a label and is not required.
    */
   public LongField() {
      this(null, false);
   }

   /**
    * Creates a LongField with specified label and requiredness
    * 
    * @param label
    *           the label, may be null
    * @param required
    *           true to set this field as required
    */
   public LongField(Object label, boolean required) {
      this(label, required, EditorType.TEXT_BOX);
   }

   /**
    * Creates a LongField with specified label and requiredness
    * 
    * @param label
    *           the label, may be null
    * @param required
    *           true to set this field as required
    * @param editorType
    *           the type of editor to use
    */
   public LongField(Object label, boolean required, EditorType editorType) {
      super(label, required, editorType);

      // Only this constructor sets the full long range; the precision constructors rely on the
      // limits set by NumberField.
      setMaximumValue(Long.MAX_VALUE);
      setMinimumValue(Long.MIN_VALUE);
   }

   /**
    * Creates a LongField with specified label, requiredness, and precision.
    * 
    * @param label
    *           the label, may be null
    * @param required
    *           true to set this field as required
    * @param precision
    *           the precision
    */
   public LongField(Object label, boolean required, int precision) {
      // Scale 0 means no fractional digits.
      super(label, required, precision, 0);
   }

   /**
    * Creates a LongField with specified label, requiredness, and precision.
    * 
    * @param label
    *           the label, may be null
    * @param required
    *           true to set this field as required
    * @param precision
    *           the precision
    * @param editorType
    *           the type of editor to use
    */
   public LongField(Object label, boolean required, int precision, EditorType editorType) {
      super(label, required, precision, 0, editorType);
   }

   @Override
   protected Long toValue(Number value) {
      // Drops any fraction, e.g. 7.8 becomes 7.
      return value.longValue();
   }

   @Override
   protected FieldEditor<Long> createEditor(EditMode editMode) {
      if (getEditorType() == NumberField.EditorType.SPINNER) {
         // The Spinner holds Integer values, so it is wrapped to present a Long editor.
         return new LongSpinnerEditor();
      } else {
         return super.createEditor(editMode);
      }
   }

   /**
    * Adapts the integer-valued Spinner to the Long value of this field.
    */
   private static final class LongSpinnerEditor extends FieldEditorAdapter<Long, Integer> {

      private LongSpinnerEditor() {
         super(new Spinner());
      }

      @Override
      protected Long fromValue(Integer value) {
         // Null passes through in both directions so an empty spinner means no value.
         return value == null ? null : new Long(value.intValue());
      }

      @Override
      protected Integer toValue(Long value) {
         return value == null ? null : value.intValue();
      }
   }
}
