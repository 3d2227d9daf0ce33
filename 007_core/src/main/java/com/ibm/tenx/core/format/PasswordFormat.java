package com.ibm.tenx.core.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Formatter for Password fields. Returns '*' for each character displayed
 */
public class PasswordFormat extends Format {

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj != null) {
            // One '*' per char, so "abc" shows as "***" and the length is still visible.
            for (@SuppressWarnings("unused") char c : obj.toString().toCharArray())
                toAppendTo.append('*');
        }

        return toAppendTo;
    }

    /**
     * Returns the input as typed; the masking applies only to display.
     */
    @Override
    public Object parseObject(String source) throws ParseException {
        // parse just returns the input unchanged
        return source;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        // parse just returns the input unchanged
        return source;
    }
}
