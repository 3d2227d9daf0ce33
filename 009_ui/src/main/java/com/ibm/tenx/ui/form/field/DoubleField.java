/*
 * Field for Double values built on NumberField, which supplies the default editor and number
 * handling. It converts numbers to Double and, for the SPINNER editor type, swaps in an integer
 * spinner wrapped in an adapter.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.Spinner;
import com.ibm.tenx.ui.form.EditMode;

public class DoubleField extends NumberField<Double> {

    public DoubleField() {
        super(null, false);
    }

    public DoubleField(Object label, boolean required) {
        super(label, required);
    }

    public DoubleField(Object label, boolean required, EditorType editorType) {
        super(label, required, editorType);
    }

    public DoubleField(Object label, boolean required, int precision, int scale) {
        super(label, required, precision, scale);
    }

    public DoubleField(Object label, boolean required, int precision, int scale, EditorType editorType) {
        super(label, required, precision, scale, editorType);
    }

    @Override
    protected Double toValue(Number value) {
        // Widens any Number to double, e.g. an Integer 3 becomes 3.0.
        return value.doubleValue();
    }

    @Override
    protected FieldEditor<Double> createEditor(EditMode editMode) {
        // The spinner holds whole numbers, so fractional values are truncated when shown; other
        // editor types go to NumberField.
        if (getEditorType() == EditorType.SPINNER) {
            return new LongSpinnerEditor();
        }

        return super.createEditor(editMode);
    }

    /**
     * Converts between Double field values and the spinner's Integer. intValue truncates toward
     * zero (2.7 shows as 2, -2.7 as -2), and the way back is exact. The adapter's getValue keeps
     * returning 2.7 while the spinner still shows 2.
     */
    private static final class LongSpinnerEditor extends FieldEditorAdapter<Double, Integer> {

        private LongSpinnerEditor() {
            super(new Spinner());
        }

        @Override
        protected Integer toValue(Double value) {
            if (value == null) {
                return null;
            }
            return value.intValue();
        }

        @Override
        protected Double fromValue(Integer value) {
            if (value == null) {
                return null;
            }
            return new Double(value.intValue());
        }

    }
}
