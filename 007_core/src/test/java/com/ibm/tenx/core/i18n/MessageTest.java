/*
 * Translates core-bundle messages and checks each fallback: other locales, unknown keys, appended
 * English text, and log messages whose key has no entry.
 */
package com.ibm.tenx.core.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.log.LogMessage;

import java.util.Locale;

import org.apache.logging.log4j.Level;
import org.junit.Test;

public class MessageTest {

    @Test
    public void translatesFromTheCoreBundleWithArguments() {
        // Both arguments fill the message's placeholders, and the second is itself a message,
        // lowered to "number".
        assertEquals("abc is not a valid number.",
            CoreMessages.X_IS_NOT_A_VALID_Y.args("abc", CoreMessages.NUMBER.toLowerCase()).translate(Locale.ENGLISH));
    }

    @Test
    public void otherLanguagesFallBackToEnglish() {
        assertEquals("Yes", CoreMessages.YES.translate(Locale.GERMAN));
    }

    @Test
    public void unknownKeyIsItsOwnText() {
        // A key with no bundle entry translates to the key itself.
        assertEquals("no.such.key", new Message("no.such.key").translate(Locale.ENGLISH));
    }

    @Test
    public void appendKeepsTheTextOfAnEnglishMessage() {
        assertEquals("Total: 3", new EnglishMessage("Total: ").append("3").translate(Locale.ENGLISH));
    }

    @Test
    public void logMessageUsesFallbackTextAndKeepsIdThroughArgs() {
        LogMessage msg = new LogMessage("GORXX0100E", "no.such.log.key", "Unable to parse request: {0}");
        Message withArgs = msg.args("x");
        assertTrue(withArgs instanceof LogMessage);
        assertEquals("Unable to parse request: {0}", withArgs.getFallbackText());
        // The log key has no entry, so the fallback text is used; args keeps the LogMessage type
        // and ID, and toString at ERROR prefixes that ID.
        assertEquals("GORXX0100E: Unable to parse request: x", ((LogMessage)withArgs).toString(Level.ERROR));
    }
}
