package com.ibm.tenx.core.xml;

/**
 * An attribute of an {@link Element}. The behaviour is the client library's XML attribute; this
 * type exists so the platform's elements hand out platform attributes.
 */
public class Attribute extends com.ibm.tenx.ws.client.xml.Attribute {
    /**
     * @param parent the element the attribute exists immediately inside
     * @param name the name of the attribute
     * @param value the value of the attribute
     */
    public Attribute(Element parent, String name, String value) {
        super(parent, name, value);
    }

    @Override
    public Element getElement() {
        // The cast holds because Element.createAttribute builds attributes with a platform Element
        // as their parent.
        return (Element)super.getElement();
    }
}
