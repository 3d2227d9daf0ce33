package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.UIMessages;

/**
 * If a required field is missing a value, this exception indicates this situation.
 * 
 */
public class RequiredFieldException extends FieldValidationException
{
  /**
   * Creates a RequiredFieldException with a default error message.
   * 
   * @param field
   */
  public RequiredFieldException(Field<?> field)
  {
    super(field, createReason(field));
  }

  private static Object createReason(Field<?> field)
  {
    // Without a label the message cannot name the field, so a generic one is used.
    if (field.getLabel() == null)
    {
      return UIMessages.REQUIRED_VALUE_IS_MISSING;
    }
    return UIMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(field.getLabel());
  }
}
