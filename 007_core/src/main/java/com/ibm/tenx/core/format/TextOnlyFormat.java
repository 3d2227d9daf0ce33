/*
 * Supplies a parse check that throws ParseException at the first character that is not a letter,
 * so "ab c" fails at index 2 and an empty string passes.
 */
package com.ibm.tenx.core.format;

import com.ibm.tenx.core.CoreMessages;

import java.text.ParseException;

/**
 * Formats a field that only contains alphabetic character
 */
public class TextOnlyFormat extends AbstractFormat {

    @Override
    protected void parse(String source) throws ParseException {
        int length = source.length();

        for (int i = 0; i < length; i++) {
            if (!Character.isLetter(source.codePointAt(i)))
                throw new ParseException(CoreMessages.INVALID_CHARACTER_FOR_THIS_FIELD.args(source.charAt(i)).translate(),
                                         i);
        }
    }
}
