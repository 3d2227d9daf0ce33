package com.ibm.tenx.ui.form.field;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.UIMessages;

/**
 * Simple field validator for a number field that enforces minimum and maximum values.  
 * This validator is by default added to every NumberField instance.  The use of this class
 * requires the min and max values to be of type Number or any of it's subtypes.
 */
public class NumberFieldValidator implements FieldValidator
{
  @Override
  public void validate(Field<?> field, Object value) throws ValidationException {

    NumberField<?> numberField = (NumberField<?>)field;
    Number min = numberField.getMinimumValue();
    Number max = numberField.getMaximumValue();

    // Non-number values, such as null, skip every check, including digit counts; so do fields
    // without bounds and without a positive precision or scale.
    if ((min != null || max != null || numberField.getPrecision() > 0 || numberField.getScale() > 0)
        && value instanceof Number)
    {
      Number numberValue = (Number)value;
      // Compared as double, so values beyond double precision may pass or fail inexactly.
      if (min != null && numberValue.doubleValue() < min.doubleValue())
      {
        throw new FieldValidationException(field, UIMessages.X_MUST_BE_GREATER_THAN_Y.args(field.getLabel(), min));
      }
      else if (max != null && numberValue.doubleValue() > max.doubleValue())
      {
        throw new FieldValidationException(field, UIMessages.X_MUST_BE_LESS_THAN_Y.args(field.getLabel(), max));
      }

      // Digits are counted on the raw text, so grouping and sign characters are ignored;
      // "-1,234.50" has 6 digits, 2 after the separator.
      String text = numberField.getText();
      int numDigits = 0;
      int numDigitsAfterDecimal = 0;
      boolean countingDecimals = false;
      // The separator comes from the context locale, so it must match how the text was typed.
      char decimalSep = ((DecimalFormat)DecimalFormat.getInstance(Context.currentContext().getLocale())).getDecimalFormatSymbols().getDecimalSeparator();
      for (char c : text.toCharArray())
      {
        if (c == decimalSep)
        {
          countingDecimals = true;
        }
        else if (Character.isDigit(c))
        {
          ++numDigits;
          if (countingDecimals)
          {
            ++numDigitsAfterDecimal;
          }
        }
      }
      if (numberField.getPrecision() > 0 && numDigits > numberField.getPrecision())
      {
        throw new FieldValidationException(field, UIMessages.MAXIMUM_PRECISION_IS_X_DIGITS.args(numberField.getPrecision()));
      }
      else if (numberField.getScale() != -1 && numDigitsAfterDecimal > numberField.getScale())
      {
        throw new FieldValidationException(field, UIMessages.MAXIMUM_SCALE_IS_X_DIGITS.args(numberField.getScale()));
      }
    }
  }

}
