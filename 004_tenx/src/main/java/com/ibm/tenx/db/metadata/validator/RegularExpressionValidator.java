package com.ibm.tenx.db.metadata.validator;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;

import java.util.regex.Pattern;

/**
 * Validates regular expression constraints.
 */
public class RegularExpressionValidator implements Validator {

  private Pattern _pattern;
  private Message _errorMsg;

  /**
   * Constructor.
   * 
   * @param regex The regular expression.
   * @param errorMsg The error message to be used in a {@link ValidationException}.
   * @throws BaseRuntimeException If the regular expression is invalid.
   */
  public RegularExpressionValidator(String regex, Message errorMsg) {
    try {
      // Compiling once here means each validate call only runs a matcher; any compile failure, not
      // just a syntax error, is rethrown as a runtime exception naming the expression.
      _pattern = Pattern.compile(regex);
    } catch (Throwable t) {
      throw new BaseRuntimeException("Invalid regular expression: " + regex);
    }
    _errorMsg = errorMsg;
  }

  @Override
  public void validate(Object value, Object attributeNameOrLabel) throws ValidationException {
    // Regular expressions are only applied to Strings, though we allow conversion from any type
    String s = StringUtil.toString(value, false, true, false);
    // A null string (null input) passes, so emptiness must be enforced elsewhere; matches()
    // requires the whole string to match, not a substring.
    if (s != null && !_pattern.matcher(s).matches()) {
      // The original value, not its string form, is passed to the message along with the name or
      // label.
      throw new ValidationException(_errorMsg.args(value, attributeNameOrLabel));
    }
  }
}
