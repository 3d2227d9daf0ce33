/*
 * Parses text into a BigDecimal via NumberUtil, wrapping any failure in a ParseException at offset
 * 0. It also supplies a parse check that accepts digits only.
 */
package com.ibm.tenx.core.format;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.util.NumberUtil;

import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Formats a field that only contains numbers
 */
public class NumbersOnlyFormat extends AbstractFormat {

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        try {
            Object value = parseObject(source);
            // On success the whole source counts as consumed. On failure the error index is set,
            // here always 0, and null is returned.
            pos.setIndex(source.length());
            return value;
        } catch (ParseException e) {
            pos.setErrorIndex(e.getErrorOffset());
        }

        return null;
    }

    @Override
    public Object parseObject(String source) throws ParseException {
        try {
            return NumberUtil.toBigDecimal(source);
        } catch (Throwable t) {
            throw new ParseException(CoreMessages.X_IS_NOT_A_VALID_Y.args(source, CoreMessages.NUMBER.toLowerCase()).translate(),
                                     0);
        }
    }

    @Override
    protected void parse(String source) throws ParseException {
        int length = source.length();

        // Signs and decimal points fail as well: "12.5" is rejected at index 2.
        for (int i = 0; i < length; i++) {
            if (!Character.isDigit(source.codePointAt(i)))
                throw new ParseException(CoreMessages.INVALID_CHARACTER_FOR_THIS_FIELD.args(source.charAt(i)).translate(),
                                         i);
        }
    }

}
