package com.ibm.tenx.core.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Base of the text formats: a value is shown as its string form, and parsing checks the text
 * with {@link #parse(String)} and returns it unchanged.
 */
public abstract class AbstractFormat extends Format {

    /**
     * Checks that the text is valid for this format.
     *
     * @param source the text to check
     * @throws ParseException if the text is not valid; the error offset is the index of the
     *             first offending character
     */
    protected abstract void parse(String source) throws ParseException;

    /**
     * Appends the string form of the value; null appends nothing.
     */
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj != null) {
            toAppendTo.append(obj.toString());
        }
        return toAppendTo;
    }

    /**
     * Checks the text from the parse position on; on success the position moves to the end of
     * the text and the text is returned, otherwise the error index is set and null returned.
     */
    @Override
    public Object parseObject(String source, ParsePosition pos) {
        String text = source.substring(pos.getIndex());
        try {
            parse(text);
            pos.setIndex(source.length());
            return text;
        } catch (ParseException e) {
            pos.setErrorIndex(pos.getIndex() + e.getErrorOffset());
            return null;
        }
    }

    /**
     * Checks the whole text and returns it unchanged (an empty text is valid unless parse
     * rejects it).
     */
    @Override
    public Object parseObject(String source) throws ParseException {
        parse(source);
        return source;
    }
}
