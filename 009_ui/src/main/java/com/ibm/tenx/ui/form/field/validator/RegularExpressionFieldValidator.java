/*
 * Checks a field's value against a regular expression that the constructor compiles once. validate
 * turns the value into a string and requires the whole string to match. On a mismatch it throws a
 * FieldValidationException carrying the configured message, with the original value as its
 * argument.
 */
package com.ibm.tenx.ui.form.field.validator;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldValidationException;
import com.ibm.tenx.ui.form.field.FieldValidator;

import java.util.regex.Pattern;

public class RegularExpressionFieldValidator implements FieldValidator
{
  private Pattern _pattern;
  
  private Message _errorMsg;
  
  public RegularExpressionFieldValidator(String regex, Message errorMsg)
  {
    try
    {
      _pattern = Pattern.compile(regex);
    }
    catch(Throwable t)
    {
      // Any compile failure, including a null regex, becomes this runtime exception, so a bad
      // pattern fails when the validator is built rather than on each validate.
      throw new BaseRuntimeException("Invalid regular expression: " + regex);
    }
    _errorMsg = errorMsg;
  }
  
  @Override
  public void validate(Field<?> field, Object value) throws ValidationException
  {
    String s = StringUtil.toString(value);
    // When StringUtil gives null, the value is accepted without matching.
    if(s != null)
    {
      if(!_pattern.matcher(s).matches())
      {
        throw new FieldValidationException(field, _errorMsg.args(value));
      }
    }
  }
}
