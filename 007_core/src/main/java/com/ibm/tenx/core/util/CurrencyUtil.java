package com.ibm.tenx.core.util;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;

/**
 * Currency conversions.
 */
public class CurrencyUtil {

    private CurrencyUtil() {
    }

    /**
     * Returns the currency with the given ISO 4217 code (in any case), or null if the code is null,
     * blank or not a known currency.
     */
    public static Currency toCurrency(String code) {
        return toCurrency(code, false);
    }

    /**
     * Converts a value to a currency: a currency is returned as it is, anything else is read as an
     * ISO 4217 code ("USD"). Null and blank text give null.
     * 
     * @param throwIfInvalid if true an unknown code throws, otherwise it gives null
     * @throws BaseRuntimeException if the code is unknown and throwIfInvalid is true
     */
    public static Currency toCurrency(Object value, boolean throwIfInvalid) {
        if (value == null || value instanceof Currency) {
            // A Currency is returned unchanged.
            return (Currency)value;
        }
        // Any value is read by its text, trimmed and upper-cased, so " usd " gives USD.
        String code = StringUtil.toString(value).trim().toUpperCase();
        if (code.length() == 0) {
            return null;
        }
        // Only three letters are looked up. Null dates accept a currency known for any period,
        // including withdrawn ones.
        if (code.matches("[A-Z]{3}") && Currency.isAvailable(code, null, null)) {
            return Currency.getInstance(code);
        }
        if (throwIfInvalid) {
            throw new BaseRuntimeException(CoreMessages.X_IS_NOT_A_VALID_Y.args(code, "ISO 4217"));
        }
        return null;
    }
}
