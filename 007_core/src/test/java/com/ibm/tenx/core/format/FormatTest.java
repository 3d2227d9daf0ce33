/*
 * Checks the parse rules of three formats: text-only input, lower-casing from a ParsePosition, and
 * a format that passes values through unchanged.
 */
package com.ibm.tenx.core.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.text.ParsePosition;

import org.junit.Test;

public class FormatTest {

    @Test
    public void textOnlyFormatAcceptsLettersAndReturnsTheText() throws ParseException {
        assertEquals("abc", new TextOnlyFormat().parseObject("abc"));
        assertEquals("", new TextOnlyFormat().parseObject(""));
    }

    @Test
    public void textOnlyFormatRejectsAtTheOffendingCharacter() {
        try {
            new TextOnlyFormat().parseObject("ab1c");
            fail();
        } catch (ParseException e) {
            // The offset is 2, which is the index of the failing digit '1', not the length of text
            // already accepted.
            assertEquals(2, e.getErrorOffset());
        }
    }

    @Test
    public void parsePositionReportsTheErrorIndexFromTheStart() {
        ParsePosition pos = new ParsePosition(2);
        assertNull(new LowerCaseFormat().parseObject("xxabC", pos));
        // Parsing starts at index 2, yet the error index 4 points at the 'C' counted from the
        // start of the whole string.
        assertEquals(4, pos.getErrorIndex());

        pos = new ParsePosition(2);
        assertEquals("abc", new LowerCaseFormat().parseObject("XXabc", pos));
        // On success the index moves to the end of the string, 5.
        assertEquals(5, pos.getIndex());
    }

    @Test
    public void noFormatLeavesValuesAsTheyAre() throws ParseException {
        assertEquals("A b 1!", new NoFormat().parseObject("A b 1!"));
        assertEquals("42", new NoFormat().format(42));
    }
}
