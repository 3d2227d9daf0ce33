/*
 * Non-string values go through toString before case conversion, and null appends nothing. The
 * parse check demands that every character be lower case.
 */
package com.ibm.tenx.core.format;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;

import java.text.FieldPosition;
import java.text.ParseException;

/**
 * Formatter that converts a string value to lower case (based on the current context's locale)
 */
public class LowerCaseFormat extends AbstractFormat {

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj != null) {
            if (obj instanceof String)
                toAppendTo.append(((String)obj).toLowerCase(Context.currentContext().getLocale()));
            else
                toAppendTo.append(obj.toString().toLowerCase(Context.currentContext().getLocale()));
        }

        return toAppendTo;
    }

    @Override
    protected void parse(String source) throws ParseException {
        // Throws at the index of the first failing character, so digits and spaces fail too, as in
        // "ab1" at index 2; an empty string passes.
        int length = source.length();

        for (int i = 0; i < length; i++) {
            if (!Character.isLowerCase(source.codePointAt(i)))
                throw new ParseException(CoreMessages.INVALID_CHARACTER_FOR_THIS_FIELD.args(source.charAt(i)).translate(),
                                         i);
        }
    }
}
