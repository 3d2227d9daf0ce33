package com.ibm.tenx.core.xml;

import com.ibm.tenx.core.json.JSONObject;
import com.ibm.tenx.core.util.HasNamedValues;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A simple representation of XML data. The XML handling (parsing from DOM nodes, attributes,
 * children, paths, enrichment and writing) is the client library's Element; this type makes every
 * element and attribute of a platform tree a platform Element/Attribute, reads child elements as
 * named values and converts to JSON.
 */
public class Element extends com.ibm.tenx.ws.client.xml.Element implements HasNamedValues {

    /**
     * @param name the name of the element
     */
    public Element(String name) {
        super(name);
    }

    /**
     * @param parent the element that contains this element
     * @param name the name of the element
     */
    Element(Element parent, String name) {
        // Children are made through createElement, which keeps the parent a platform Element.
        super(parent, name);
    }

    /**
     * @param parent the element that contains this element
     * @param node the node that contains the document data
     */
    Element(Element parent, Node node) {
        super(parent, node);
    }

    /**
     * These factory overrides make the library build platform types for children and attributes,
     * which the casts in the getters below rely on.
     */
    @Override
    protected Element createElement(String name) {
        return new Element(this, name);
    }

    @Override
    protected Element createElement(Node node) {
        return new Element(this, node);
    }

    @Override
    protected Attribute createAttribute(String name, String value) {
        return new Attribute(this, name, value);
    }

    @Override
    public Element getParent() {
        return (Element)super.getParent();
    }

    @Override
    public Element addChild(String name) {
        return (Element)super.addChild(name);
    }

    @Override
    public Element addChild(String name, String text) {
        return (Element)super.addChild(name, text);
    }

    /**
     * Every child of a platform element is a platform element (see createElement).
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Element> getChildren() {
        return (List<Element>)super.getChildren();
    }

    @Override
    public Element getChild(int index) {
        return (Element)super.getChild(index);
    }

    @Override
    public Element getChild(String name) {
        return (Element)super.getChild(name);
    }

    @Override
    public Element getChild(String name, boolean createIfNotFound) {
        return (Element)super.getChild(name, createIfNotFound);
    }

    @Override
    public Element getOrCreateChild(String name) {
        return (Element)super.getOrCreateChild(name);
    }

    @Override
    public Element getElement(String path, char separator) {
        return (Element)super.getElement(path, separator);
    }

    @Override
    public Element getElement(String path, char separator, boolean createIfNotFound) {
        return (Element)super.getElement(path, separator, createIfNotFound);
    }

    @Override
    public Element getInheritedvalues(boolean create) {
        return (Element)super.getInheritedvalues(create);
    }

    @Override
    public Attribute getAttribute(String name) {
        return (Attribute)super.getAttribute(name);
    }

    /**
     * Every attribute of a platform element is a platform attribute (see createAttribute).
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<Attribute> getAttributes() {
        return (Collection<Attribute>)super.getAttributes();
    }

    /**
     * Removes all children except the given ones.
     *
     * @param children the children to keep
     */
    public void retainAll(Collection<? extends Element> children) {
        // Removal goes through the list getChildren returns, so it takes effect only if that is
        // the element's own list.
        getChildren().retainAll(children);
    }

    /**
     * Returns the value of the named attribute or, if there is no such attribute but a child with
     * that name, the child element. A dotted name ("a.b") reads b within child a.
     */
    @Override
    public Object getValue(String name) {
        // Only a plain name with no attribute but a child of that name returns the child itself.
        // Attributes win, and dotted names go to the library lookup.
        if (name.indexOf('.') == -1 && !hasAttribute(name) && hasChild(name)) {
            return getChild(name);
        }
        return super.getValue(name);
    }

    /**
     * @return this element (attributes, children and text) as a JSON object
     */
    public JSONObject toJSON() {
        return new JSONObject(this);
    }
}
