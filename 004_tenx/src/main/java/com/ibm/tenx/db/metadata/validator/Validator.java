package com.ibm.tenx.db.metadata.validator;

import com.ibm.tenx.core.exception.ValidationException;

import java.io.Serializable;

/**
 * Implemented by classes that validate values given attribute names.
 */
public interface Validator extends Serializable {

  /**
   * Validate a value.
   * 
   * @param value The value to be validated.
   * @param attributeNameOrLabel The attribute name or label to be used in exception messages.
   * @throws ValidationException If the validation fails.
   */
  void validate(Object value, Object attributeNameOrLabel) throws ValidationException;
}
