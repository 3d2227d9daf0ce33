package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.List;
import java.util.Map;

/**
 * An element not recognized by 10X.  This is typically used to insert
 * HTML that 10X does not yet support.
 */
public class CustomElement extends Component implements Cloneable {
    /**
     * Constructor
     *
     * @param doc The XML representation of the {@link CustomElement}
     */
    public CustomElement(XMLDocument doc) {
        // Takes the root element of the document, so anything outside the root is not carried
        // over.
        this(doc.getRoot());
    }

    /**
     * Constructor
     *
     * @param e The Element to create the {@link CustomElement} from
     */
    public CustomElement(Element e) {
        // Names the element after the XML tag, then copies every attribute and recurses into every
        // child, so the whole subtree becomes nested CustomElements.
        this(e.getName());

        for (Attribute attr : e.getAttributes()) {
            setAttribute(attr.getName(), attr.getValue());
        }

        for (Element child : e.getChildren()) {
            // Each XML child becomes its own CustomElement; this recursion has no depth limit, so
            // a very deep document means deep recursion.
            add(new CustomElement(child));
        }
    }

    /**
     * Constructor
     *
     * @param cloneFrom The CustomElement to clone
     */
    public CustomElement(CustomElement cloneFrom) {
        // Copies name, size, style, visibility, attributes and children only; listeners, id and
        // namespace are not copied here.
        this(cloneFrom.getName());

        setHeight(cloneFrom.getHeight());
        setStyle(cloneFrom.getStyle());
        setVisible(cloneFrom.isVisible());
        setWidth(cloneFrom.getWidth());

        // Attributes are copied one at a time through setAttribute, so the clone has its own map
        // instead of sharing the source's.
        Map<String, String> attributes = (Map<String, String>) cloneFrom.get(Property.ATTRIBUTES);
        if (attributes != null) {
            for (String name : attributes.keySet()) {
                setAttribute(name, attributes.get(name));
            }
        }

        // Children are deep-cloned through clone(). Only CustomElement children can be cloned, and
        // any other component type aborts the whole clone with an exception.
        List<Component> children = cloneFrom.getComponents();
        if (children != null) {
            for (Component child : children) {
                if (child instanceof CustomElement) {
                    add(((CustomElement) child).clone());
                } else {
                    throw new BaseRuntimeException("Don't know how to clone " + child.getClass().getName() + "!");
                }
            }
        }
    }

    /**
     * Constructor
     *
     * @param name The name of the custom element. This should be the HTML
     *             element (e.g. video)
     */
    public CustomElement(String name) {
        // Goes through the overridden setName, so the name is also stored in Property.NAME.
        setName(name);
    }

    /**
     * Set the namespace of the custom element
     *
     * @param namespace The namespace
     */
    public void setNamespace(String namespace) {
        // Every mutator starts with this check, so the element's structure is frozen once it is
        // managed by the UI.
        assertNotManaged();

        set(Property.NAMESPACE, namespace);
    }

    /**
     * Get the namespace of the custom element
     *
     * @return the namespace
     */
    public String getNamespace() {
        return getString(Property.NAMESPACE);
    }

    /**
     * Add a child element.  Calling this method after the element has been
     * added to the UI will result in an exception.
     */
    public void add(CustomElement child) {
        assertNotManaged();

        addElement(Property.COMPONENTS, child);
    }

    /**
     * Add a child element to the specified position.  Calling this method after the element has been
     * added to the UI will result in an exception.
     */
    public void add(CustomElement child, int index) {
        assertNotManaged();

        addElement(Property.COMPONENTS, child, index);
    }

    /**
     * Remove a child element.  Calling this method after the element has been
     * added to the UI will result in an exception.
     */
    public void remove(CustomElement child) {
        assertNotManaged();

        removeElement(Property.COMPONENTS, child);
    }

    /**
     * Get the number of children elements.
     */
    public int getElementCount() {
        return super.getComponentCount();
    }

    /**
     * Get a child element.
     *
     * @param index the index of the child element
     * @return the child element
     */
    public CustomElement getElement(int index) {
        // Throws ClassCastException if a child that is not a CustomElement was added through an
        // inherited Component method.
        return (CustomElement) getComponents().get(index);
    }

    /**
     * Gets a copy of the child element list that the component contains.
     *
     * @return the child element list
     */
    public List<CustomElement> getElements() {
        // Returns null rather than an empty list when there are no children, so callers must check
        // for null.
        List<Component> components = getComponents();
        if (components == null) {
            return null;
        }
        return GenericsUtil.createParameterizedList(components, false);
    }

    /**
     * Get the index of the specified component.
     *
     * @param c the component
     * @return the index of the component
     */
    public int indexOf(CustomElement c) {
        List<Component> c2 = getComponents();
        if (c2 != null) {
            // Uses equals-based lookup and returns -1 when the child is not present.
            return c2.indexOf(c);
        } else {
            return -1;
        }
    }

    /**
     * Removes all child elements.  An exception will be thrown if this is called after the CustomElement has been added to the UI.
     */
    @Override
    public void removeAll() {
        assertNotManaged();

        super.removeAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ComponentType getType() {
        return ComponentType.CUSTOM_ELEMENT;
    }

    /**
     * Set an attribute on the element.  Calling this method after the element has been
     * added to the UI will result in an exception.
     *
     * @param name  The name of the attribute.
     * @param value The value of the attribute.
     */
    @Override
    public void setAttribute(String name, String value) {
        assertNotManaged();

        super.setAttribute(name, value);
    }

    /**
     * Clear an attribute previously set on the element.  Calling this method after the element has been
     * added to the UI will result in an exception.
     *
     * @param name The name of the attribute
     */
    public void clearAttribute(String name) {
        assertNotManaged();

        // Removes the attribute entry from the map; the false flag is passed straight through to
        // removeElement.
        removeElement(Property.ATTRIBUTES, name, false);
    }

    /**
     * Set the name of the custom element.  Calling this method after the element has been
     * added to the UI will result in an exception.
     *
     * @param name The name of the custom element
     */
    @Override
    public void setName(String name) {
        assertNotManaged();

        // The name is stored both by the superclass and under Property.NAME, so the two are kept
        // in step.
        super.setName(name);
        set(Property.NAME, name, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CustomElement clone() {
        return new CustomElement(this);
    }

    /**
     * Set the id of the element.
     *
     * @param id The id value.
     */
    @Override
    public void setId(String id) {
        // Unlike the other setters this does not call assertNotManaged first. The id attribute
        // change does call it, though, so on a managed element the superclass id is already set
        // when the exception is thrown.
        super.setId(id);
        if (id == null) {
            clearAttribute("id");
        } else {
            setAttribute("id", id);
        }
    }

    /**
     * Managed means the element has been added to the UI; after that it can only be changed by
     * rebuilding it.
     */
    private void assertNotManaged() {
        if (isManaged()) {
            throw new BaseRuntimeException(
                    "Custom elements may not be modified after they've been added to the UI.");
        }
    }

    /**
     * Intentionally empty: the id of a custom element is only set explicitly through
     * {@link #setId(String)}.
     */
    @Override
    protected void updateIdMaybe() {
    }

    /**
     * Builds an indented XML-like dump, two spaces per nesting level. Attribute values are written
     * as-is, without escaping.
     */
    private String toString(int indent) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < indent; i++) {
            sb.append("  ");
        }

        sb.append("<" + getName());

        // Attribute order follows the map's iteration order, so the output order is not guaranteed
        // to match the order the attributes were inserted.
        Map<String, String> attributes = (Map<String, String>) getMap(Property.ATTRIBUTES);
        if (attributes != null) {
            for (String name : attributes.keySet()) {
                sb.append(" " + name + "=\"" + attributes.get(name) + "\"");
            }
        }

        // Elements without children are written self-closed, for example <video src="a"/>.
        if (getElementCount() == 0) {
            sb.append("/>");
        } else {
            sb.append(">\n");
            for (CustomElement element : getElements()) {
                // Each child is one level deeper; a child at depth 2 gets 4 spaces of indentation.
                sb.append(element.toString(indent + 1));
                sb.append("\n");
            }

            for (int i = 0; i < indent; i++) {
                sb.append("  ");
            }

            sb.append("</" + getName() + ">");
        }

        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return toString(0);
    }
}
