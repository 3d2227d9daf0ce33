/*
 * Tests the XML layer. It parses text into a tree of Element and Attribute objects that link to
 * their parents, writes the tree back with escaping and sorted attributes, and offers options that
 * turn off sorting, closing or escaping. Malformed input fails with InvalidXMLException, and an
 * element can be converted to JSON.
 */
package com.ibm.tenx.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.json.JSONObject;

import org.junit.Test;

public class XMLDocumentTest {

    /**
     * The sample mixes a declaration, a comment, an entity inside an attribute and a CDATA
     * section, so each of them is checked when it is read.
     */
    private static final String XML = "<?xml version=\"1.0\"?>\n<!-- users -->\n"
        + "<users count=\"2\"><user name=\"a&amp;b\" id=\"1\"/><user id=\"2\"><note><![CDATA[x < y]]></note></user></users>";

    @Test
    public void parsesIntoPlatformElementsAndAttributes() throws Exception {
        Element root = new XMLDocument(XML).getRoot();
        assertEquals("users", root.getName());
        assertEquals(2, root.getChildCount());
        Element first = root.getChild(0);
        assertSame(root, first.getParent());
        // The &amp; entity is decoded when the attribute is read.
        assertEquals("a&b", first.getAttributeValue("name"));
        for (Attribute attribute : first.getAttributes()) {
            assertSame(first, attribute.getElement());
        }
        // CDATA content comes back as plain text without escapes.
        assertEquals("x < y", root.getChild(1).getChild("note").getText());
        // A child is a named value of its parent, an attribute wins over a child
        assertSame(root.getChild(0), root.getValue("user"));
        assertEquals("2", root.getValue("count"));
    }

    @Test
    public void writesWhatItReads() throws Exception {
        XMLDocument doc = new XMLDocument(XML);
        Element user = doc.getRoot().addChild("user");
        user.setAttribute("id", "3");
        user.addChild("note", "<b>");
        String xml = doc.toXML();
        // Attributes are written sorted by name, so id comes before name although the source had
        // them the other way round, and & is escaped again.
        assertTrue(xml, xml.contains("<user id=\"1\" name=\"a&amp;b\"/>"));
        assertTrue(xml, xml.contains("<note>&lt;b&gt;</note>"));

        // Parsing the written text again shows the round trip holds: the added third user and both
        // note texts come back.
        Element reread = new XMLDocument(xml).getRoot();
        assertEquals(3, reread.getChildCount());
        assertEquals("<b>", reread.getChild(2).getChild("note").getText());
        assertEquals("x < y", reread.getChild(1).getChild("note").getText());
    }

    @Test
    public void writingOptions() {
        Element e = new Element("meta");
        e.setAttribute("z", "1");
        e.setAttribute("a", "2");
        // Attributes are sorted by default. With sorting off they keep the order they were set in,
        // and setCloseTag(false) writes an open tag with no slash.
        assertEquals("<meta a=\"2\" z=\"1\"/>", e.toXML());
        e.setShouldSortAttributes(false);
        e.setCloseTag(false);
        assertEquals("<meta z=\"1\" a=\"2\">", e.toXML());

        Element script = new Element("div");
        script.addChild("script", "a < b && c");
        // Each child is written on its own line, indented by two spaces.
        assertEquals("<div>\n  <script>a &lt; b &amp;&amp; c</script>\n</div>", script.toXML());
        // Turning escaping off on a parent also covers its children
        script.setEscapeForXML(false);
        assertEquals("<div>\n  <script>a < b && c</script>\n</div>", script.toXML());
    }

    @Test
    public void invalidXMLIsAPlatformException() {
        try {
            new XMLDocument("<a><b></a>");
            fail();
        } catch (InvalidXMLException e) {
            assertTrue(e instanceof BaseException);
        }
        try {
            // A processing instruction after the root element is rejected. The exception thrown
            // has another InvalidXMLException as its cause.
            new XMLDocument("<?xml version=\"1.0\"?><a/><?pi x?>");
            fail();
        } catch (InvalidXMLException e) {
            assertTrue(e.getCause() instanceof InvalidXMLException);
        }
    }

    @Test
    public void convertsToJSON() throws Exception {
        // Each attribute of the element becomes a string property of the JSON object.
        JSONObject json = new XMLDocument("<item id=\"7\" name=\"x\"/>").getRoot().toJSON();
        assertEquals("7", json.getString("id"));
        assertEquals("x", json.getString("name"));
    }
}
