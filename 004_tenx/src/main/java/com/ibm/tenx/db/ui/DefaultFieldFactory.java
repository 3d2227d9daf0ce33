/*
 * Builds an edit-mode form field for a metadata attribute. Unconstrained string attributes use
 * their default field type, and all others use the attribute's own field creation. The field is
 * editable only when the attribute has no role. Its description is cleared and its editor trailer
 * width is set to zero.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.misc.Extent;

/**
 * Default rules for creating a field for an attribute
 * 
 */
public class DefaultFieldFactory implements FieldFactory {

    @Override
    public Field<?> createField(Attribute attribute) {
        Field<?> field = null;
        // For example, a constrained string attribute goes to the else branch, just like a
        // non-string attribute.
        if (attribute.getType() == SimpleType.STRING && !attribute.isConstrained()) {
            field = attribute.createField(attribute.getDefaultFieldType());
        } else {
            field = attribute.createField();
        }

        switch (attribute.getRole()) {
            case NONE:
                field.setEditable(true);
                break;
            default:
                //Role determined, can't be changed manually
                field.setEditable(false);
        }

        field.setDescription(null);
        field.setReservedEditorTrailerWidth(new Extent(0));
        field.setMode(FormMode.EDIT);

        return field;
    }

}
