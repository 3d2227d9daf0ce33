/*
 * Pins down StringUtil's name conversions and text helpers. It covers labels made from constant,
 * camel-case and acronym forms, Java identifiers, constants and message keys, English plurals and
 * singulars, display text, truncation and HTML escaping, JSON output with indentation, and
 * validation of Java class names and database identifiers.
 */
package com.ibm.tenx.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.exception.ValidationException;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void namesBecomeLabelsIdentifiersAndConstants() {
        assertEquals("Month And Year", StringUtil.createLabel("MONTH_AND_YEAR").translate());
        // A name with no underscore and no change of case stays one word, with only its first
        // letter upper case.
        assertEquals("Coolgray", StringUtil.createLabel("COOLGRAY").translate());
        // With the flag set, a run of capitals stays one upper-case word and the words after it
        // are lower case, so "baseURLValue" becomes "Base URL value".
        assertEquals("Base URL value", StringUtil.createLabel("baseURLValue", true).translate());
        assertEquals("First Name", StringUtil.createLabel("firstName").toString());

        assertEquals("OrderItems", StringUtil.createJavaIdentifier("ORDER_ITEMS", true));
        assertEquals("approveOrder", StringUtil.createJavaIdentifier("Approve Order", false));
        assertEquals("xmlDocument", StringUtil.createJavaIdentifier("XMLDocument", false));
        // A result that would be a Java keyword gets a trailing underscore, and one that would
        // start with a digit gets a leading underscore.
        assertEquals("new_", StringUtil.createJavaIdentifier("New", false));
        assertEquals("_2ndLine", StringUtil.createJavaIdentifier("2nd line", false));

        assertEquals("FIRST_NAME", StringUtil.createConstant("firstName"));
        assertEquals("IN_PROGRESS", StringUtil.createConstant("In Progress"));
        // The placeholders {0} and {1} become X and Y, the words are upper-cased and joined with
        // underscores, and the final period is dropped. Text already in that form comes back
        // unchanged.
        assertEquals("X_IS_NOT_A_VALID_Y", StringUtil.createMessageIdentifier("{0} is not a valid {1}."));
        assertEquals("X_IS_NOT_A_VALID_Y", StringUtil.createMessageIdentifier("X_IS_NOT_A_VALID_Y"));
    }

    @Test
    public void pluralAndSingularFollowEnglishEndings() {
        assertEquals("Categories", StringUtil.getPlural("Category"));
        assertEquals("Addresses", StringUtil.getPlural("Address"));
        assertEquals("Days", StringUtil.getPlural("Day"));
        // An irregular plural keeps the case of its input.
        assertEquals("PEOPLE", StringUtil.getPlural("PERSON"));
        assertEquals("OrderItem", StringUtil.getSingular("OrderItems"));
        assertEquals("Category", StringUtil.getSingular("Categories"));
        assertEquals("Box", StringUtil.getSingular("Boxes"));
        // A word that ends in s but is not a plural, such as "Status", is left as it is.
        assertEquals("Status", StringUtil.getSingular("Status"));
    }

    @Test
    public void displayTextOptions() {
        // The calls differ only in the last flag: with it set, null gives an empty string instead
        // of null. With the first flag set, text starts with a capital letter.
        assertNull(StringUtil.toString(null, true, false, false));
        assertEquals("", StringUtil.toString(null, true, false, true));
        assertEquals("Enter a name", StringUtil.toString("enter a name", true, false, false));
        // The second flag joins a collection's items with ", " and leaves out the brackets of the
        // list's own toString.
        assertEquals("a, b", StringUtil.toString(Arrays.asList("a", "b"), false, true, false));
        assertEquals("[a, b]", StringUtil.toString(Arrays.asList("a", "b"), false, false, false));
        // With the flag set, the result stays at six characters, three of them the ellipsis.
        // Without it the text is simply cut.
        assertEquals("abc...", StringUtil.truncate("abcdefghij", 6, true));
        assertEquals("abcdef", StringUtil.truncate("abcdefghij", 6, false));
        // With the flag set, a newline becomes <br/>, and the markup and quote characters become
        // entities.
        assertEquals("a &lt;b&gt;<br/>&amp; &quot;c&quot;", StringUtil.escapeForHTML("a <b>\n& \"c\"", true));
    }

    @Test
    public void jsonValuesAreEscapedAndNested() {
        assertEquals("\"a\\\"b\\n\"", StringUtil.forJSON("a\"b\n", -1, false));
        // With the last flag set, angle brackets are written as Unicode escapes.
        assertEquals("\"\\u003cb\\u003e\"", StringUtil.forJSON("<b>", -1, true));
        assertEquals("[1,true,null]", StringUtil.forJSON(Arrays.asList(1, true, null), -1, false));
        CurrencyValue cv = new CurrencyValue(Currency.getInstance("EUR"), new BigDecimal("9.50"));
        // A CurrencyValue becomes an object with its properties in name order, the null date
        // included, and the value keeps its scale, 9.50.
        assertEquals("{\"currency\":\"EUR\",\"date\":null,\"value\":9.50}", StringUtil.forJSON(cv, -1, false));
        // At nesting level 1 the items are indented by four spaces and the closing bracket by two.
        assertEquals("[\n    \"x\"\n  ]", StringUtil.forJSON(Arrays.asList("x"), 1, false));
    }

    @Test
    public void namesAreValidated() throws ValidationException {
        StringUtil.validateJavaClassName("com.acme.Order", "class name");
        StringUtil.validateDatabaseIdentifier("APP.ORDER_ITEMS", "table name");
        // These are rejected: a Java keyword used as a segment, an empty segment, and a name that
        // starts with a digit.
        for (String bad : new String[] { "com.acme.class", "com..Order", "1Order" }) {
            try {
                StringUtil.validateJavaClassName(bad, "class name");
                fail(bad);
            }
            catch (ValidationException expected) {
            }
        }
        try {
            // A space is not allowed in a database identifier, while the qualified name with a dot
            // above passes.
            StringUtil.validateDatabaseIdentifier("ORDER ITEMS", "table name");
            fail();
        }
        catch (ValidationException expected) {
        }
    }
}
