package com.ibm.tenx.core.util;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Number conversions and checks.
 */
public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * Converts a value to a BigDecimal exactly; see {@link #toBigDecimal(Object, boolean)}.
     * 
     * @throws BaseRuntimeException if the value is not a number
     */
    public static BigDecimal toBigDecimal(Object value) {
        return toBigDecimal(value, true);
    }

    /**
     * Converts a value to a BigDecimal: numbers by their exact decimal value (a double 0.1 gives
     * 0.1, not its binary approximation), anything else by parsing its trimmed text, which may
     * use an exponent ("1.5E3"). Null and blank text give null.
     * 
     * @param throwIfInvalid if true a value that is not a number throws, otherwise it gives null
     * @throws BaseRuntimeException if the value is not a number and throwIfInvalid is true
     */
    public static BigDecimal toBigDecimal(Object value, boolean throwIfInvalid) {
        if (value == null) {
            return null;
        }
        // Returned as it is, keeping its scale, so 1.50 stays 1.50.
        if (value instanceof BigDecimal) {
            return (BigDecimal)value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger)value);
        }
        // Integral types go through long, which holds all of them exactly.
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(((Number)value).longValue());
        }
        // Doubles, floats and other numbers are parsed from their decimal text, so a double 0.1
        // gives 0.1. NaN and Infinity do not parse, so they count as invalid.
        String s = StringUtil.toString(value).trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(s);
        }
        catch (NumberFormatException e) {
            if (throwIfInvalid) {
                throw new BaseRuntimeException(CoreMessages.X_IS_NOT_A_VALID_Y.args(s,
                    CoreMessages.NUMBER.toLowerCase()), e);
            }
            return null;
        }
    }

    /**
     * Returns true if the number fits a decimal column of the given precision (total digits) and
     * scale (digits after the point): it has no more than scale digits after the point (trailing
     * zeros aside) and no more than precision - scale before it. A precision of 0 or less means
     * no limit.
     */
    public static boolean isValidBigDecimal(BigDecimal value, int precision, int scale) {
        if (value == null || precision <= 0) {
            return true;
        }
        // Trailing zeros do not count. 1.2300 strips to 1.23, which has 2 fraction digits and 1
        // integer digit, so it fits precision 5, scale 2. 1200 strips to 1.2E+3 with scale -2,
        // which gives 0 fraction digits and 4 integer digits.
        BigDecimal stripped = value.stripTrailingZeros();
        int fractionDigits = Math.max(stripped.scale(), 0);
        int integerDigits = Math.max(stripped.precision() - stripped.scale(), 0);
        // A negative scale is treated as 0. The integer digits allowed are precision minus scale.
        return fractionDigits <= Math.max(scale, 0) && integerDigits <= precision - Math.max(scale, 0);
    }
}
