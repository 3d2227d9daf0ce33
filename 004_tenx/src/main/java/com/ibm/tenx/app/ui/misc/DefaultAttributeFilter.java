/*
 * Shows every attribute except, when built with false, those whose default field type is PASSWORD.
 * It accepts every attribute in validate and returns itself from getFilter for any attribute.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.FieldType;

/**
 * Attribute filter that applies no custom filtering other than optionally hiding password attributes.
 * 
 */
public class DefaultAttributeFilter implements AttributeFilter {
    private boolean _displayPasswordAttributes;

    public DefaultAttributeFilter() {
        // The no-argument form shows password attributes.
        this(true);
    }

    public DefaultAttributeFilter(boolean displayPasswordAttributes) {
        _displayPasswordAttributes = displayPasswordAttributes;
    }

    public boolean isValidToDisplay(Attribute attribute) {
        if (!_displayPasswordAttributes && attribute.getDefaultFieldType() == FieldType.PASSWORD) {
            return false;
        }

        return true;
    }

    /**
     * Empty body, so no attribute is rejected here; subclasses add their checks after calling
     * super.
     */
    public void validate(Attribute attribute) throws ValidationException {

    }

    public AttributeFilter getFilter(Attribute attribute) {
        return this;
    }

}
