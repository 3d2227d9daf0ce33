package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.ValidationException;

import java.io.Serializable;

/**
 * Implemented to perform validation of a field value.
 */
public interface FieldValidator extends Serializable {
   /**
    * Perform validation of a field.
    * 
    * @param field
    *           the field being validated
    * @param value
    *           the value to validate
    * @throws ValidationException
    *            if the value is invalid
    */
   void validate(Field<?> field, Object value) throws ValidationException;
}
