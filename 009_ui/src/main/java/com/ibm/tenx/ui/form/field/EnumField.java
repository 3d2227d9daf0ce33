/*
 * Field holding one constant of an enum class; that class drives both the EnumFormat used for
 * display and the EnumListBox editor built in createEditor.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.format.EnumFormat;
import com.ibm.tenx.ui.EnumListBox;
import com.ibm.tenx.ui.form.EditMode;

public class EnumField<E extends Enum<?>> extends Field<E> {

    private Class<E> _enumClass;

    public EnumField(Object label, boolean required, Class<E> enumClass) {
        this(label, required, enumClass, null);
    }

    public EnumField(Object label, boolean required, Class<E> enumClass, Object placeholder) {
        super(label, required);

        _enumClass = enumClass;

        if (placeholder != null) {
            setPlaceholder(placeholder);
        }

        setFormat(new EnumFormat(enumClass));
    }

    @Override
    protected FieldEditor<E> createEditor(EditMode editMode) {
        // The placeholder is read at the moment the editor is built.
        return new EnumListBox<E>(_enumClass, false, getPlaceholder());
    }
}
