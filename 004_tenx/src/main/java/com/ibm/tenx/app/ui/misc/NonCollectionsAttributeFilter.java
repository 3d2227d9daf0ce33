/*
 * Keeps the password rule of DefaultAttributeFilter and also hides and rejects attributes that are
 * collections.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.Attribute;

/**
 * Attribute filter that does not display collections.
 * 
 */
public class NonCollectionsAttributeFilter extends DefaultAttributeFilter {
    @Override
    public boolean isValidToDisplay(Attribute attribute) {
        // The superclass rule runs first, so a collection is only tested once it has passed the
        // password check.
        if (!super.isValidToDisplay(attribute)) {
            return false;
        }

        return !attribute.isCollection();
    }

    @Override
    public void validate(Attribute attribute) throws ValidationException {
        super.validate(attribute);

        if (attribute.isCollection()) {
            throw new BaseRuntimeException();
        }
    }

}
