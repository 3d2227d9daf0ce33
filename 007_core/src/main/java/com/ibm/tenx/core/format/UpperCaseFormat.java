/*
 * Non-string values go through toString before case conversion, and null appends nothing. The
 * parse check demands that every character be upper case.
 */
package com.ibm.tenx.core.format;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;

import java.text.FieldPosition;
import java.text.ParseException;

/**
 * Formatter that converts a String value to upper case (based on the current context's locale)
 */
public class UpperCaseFormat extends AbstractFormat  {

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj != null) {
            if (obj instanceof String)
                toAppendTo.append(((String)obj).toUpperCase(Context.currentContext().getLocale()));
            else
                toAppendTo.append(obj.toString().toUpperCase(Context.currentContext().getLocale()));
        }

        return toAppendTo;
    }

    @Override
    protected void parse(String source) throws ParseException {
        // Throws at the index of the first failing character, so digits and spaces fail too, as in
        // "AB1" at index 2; an empty string passes.
        int length = source.length();

        for (int i = 0; i < length; i++) {
            if (!Character.isUpperCase(source.codePointAt(i)))
                throw new ParseException(CoreMessages.INVALID_CHARACTER_FOR_THIS_FIELD.args(source.charAt(i)).translate(),
                                         i);
        }
    }
}
