package com.ibm.tenx.db.metadata.validator;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldValidator;

/**
 * An adapter that uses a {@link Validator} instance to act as a {@link FieldValidator}.
 */
public class FieldValidatorAdapter implements FieldValidator {

  /**
   * The Validator instance.
   */
  private Validator _validator;

  /**
   * Constructor.
   * 
   * @param validator The Validator instance.
   */
  public FieldValidatorAdapter(Validator validator) {
    _validator = validator;
  }

  @Override
  public void validate(Field<?> field, Object value) throws ValidationException {
    // The label is preferred for messages; the field name is the fallback when no label is set, so
    // the validator always gets a non-null name unless both are null.
    String nameOrLabel = field.getLabel();
    if (nameOrLabel == null) {
      nameOrLabel = field.getName();
    }
    _validator.validate(value, nameOrLabel);
  }
}
