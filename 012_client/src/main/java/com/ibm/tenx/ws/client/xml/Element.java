package com.ibm.tenx.ws.client.xml;

import com.ibm.tenx.ws.client.Entity;
import com.ibm.tenx.ws.client.Relationship;
import com.ibm.tenx.ws.client.util.ObjectUtil;
import com.ibm.tenx.ws.client.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A simple representation of XML data.
 */
public class Element implements Cloneable { 
    /**
     * Name of the child element holding inherited values
     */
    public static final String INHERITED_VALUES = "inherited-values";
    
    /**
     * Attribute indicating where the element was loaded from
     */
    public static final String SOURCE = "source";
    
    /**
     * Element names that we want to include even if it has no inner content (text, children, etc.)
     */
    private static final List<String> s_elementNamesToIncludeEvenWhenEmpty = new ArrayList<String>();
    
    /**
     * Parent of the node
     */
    private Element _parent;
    
    /**
     * element name
     */
    private String _name;

    /**
     * element text
     */
    private String _text;

    /**
     * List of node attributes
     */
    private Map<String, Attribute> _attributesByName;

    /**
     * List of child nodes
     */
    private List<Element> _children;
    
    /**
     * Flag indicating that the text should be written as a CDATA section (a.k.a. unparsed text)
     */
    private boolean _unparsed = false;
    
    /**
     * Lazy cache of sorted attribute list
     */
    private List<Attribute> _sortedAttributes;
    
    /**
     * Flag indicating that the text is escaped when XML is written (also off when a parent has it off)
     */
    private boolean _escapeForXML = true;
    
    /**
     * Flag indicating that an empty element is closed ("/>"); if off it is written as an open tag only (e.g. HTML meta/link)
     */
    private boolean _closeTag = true;
    
    /**
     * Flag indicating that attributes are written sorted by name; if off they keep the order they were set in
     */
    private boolean _sortAttributes = true;
    
    /**
     * Constructor.
     *
     * @param name The name of the element
     */
    public Element(String name) {
        this(null, name);
    }
    
    /**
     * Constructor.
     *
     * @param parent the element that contains this element
     * @param name The name of the element
     */
    protected Element(Element parent, String name) {
        _parent = parent;
        _name = name;
    }
    
    /**
     * Constructor.
     *
     * @param parent the element that contains this element
     * @param node The node that contains the document data 
     */
    protected Element(Element parent, Node node) {
        _parent = parent;
        _name = node.getNodeName();
        
        // Parse out all the attributes
        NamedNodeMap attributes = node.getAttributes();
        
        if (attributes != null) {
            int numAttributes = attributes.getLength();
            
            if (numAttributes > 0) {
                _attributesByName = new LinkedHashMap<String, Attribute>(); 
                
                for (int i = 0; i < numAttributes; i++) {
                    // Attributes are keyed by node name. If two share a name, the later one
                    // replaces the earlier.
                    _attributesByName.put(attributes.item(i).getNodeName(), createAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue()));
                }
            }
        }
        
        // Parse out all the children
        NodeList children = node.getChildNodes();
        
        int numChildren = children.getLength();
        
        if (numChildren > 0) {
            _children = new ArrayList<Element>();
            
            String text;
            
            // Iterate all children
            for (int i = 0; i < numChildren; i++) {
                
                // Look for CDATA - store the whole text content of this node
                Node child = children.item(i);
                
                // The whole text content of this node is used, not only the CDATA child. Text
                // nodes processed earlier are overwritten, and later text nodes are appended after
                // it.
                if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    
                    _text = node.getTextContent();
                    
                    // Strip the whitespace
                    if (_text != null) {
                        _text = _text.trim();
                    }
                    
                } else if (child.getNodeType() == Node.TEXT_NODE) {
                    text = child.getNodeValue();
                    
                    // Strip the whitespace
                    if (text != null) {
                        // Each text fragment is trimmed before joining, so "a <b/> c" becomes "ac"
                        // with no space between the parts.
                        text = text.trim();
                        
                        // Save it off, appending to any text already found
                        if (text.length() > 0) {
                            if (_text != null) {
                                _text += text;
                            } else {
                                _text = text;
                            }
                        }
                    }
                } else {
                    // Every node that is neither text nor CDATA becomes a child element, including
                    // comments and processing instructions, named by their DOM node name.
                    _children.add(createElement(children.item(i)));
                }
            }
        } 
        
        // Element has no children, check for value as a text node under the element
        else {
            // For a node with no child nodes, the node's own value is used. For an empty DOM
            // element that value is null, leaving the text null.
            _text = node.getNodeValue();
            
            // Strip the whitespace
            if (_text != null) {
                _text = _text.trim();
            }
        }
        
        // Scrub unwanted characters from the text
        _text = StringUtil.scrubFunkyCharacters(_text);
        
        
        // Now that we think we have some text, lets check for the rare case where there are really no characters other
        // than whitespace
        if (_text != null) {
            // After scrubbing, text made only of whitespace is treated as absent, so toXML writes
            // the element self-closed.
            boolean allWhiteSpace = true;
            
            for (char c : _text.toCharArray()) {
                if (!Character.isWhitespace(c)) {
                    allWhiteSpace = false;
                    break;
                }
            }
            
            if (allWhiteSpace) {
                _text = null;
            }
        }
    }
    
    /**
     * @return the parent element of this element
     */
    public Element getParent() {
        return _parent;
    }
    
    /**
     * Sets the parent of this node.
     */
    public void setParent(Element parent) {
        _parent = parent;
    }
    
    /**
     * @return The element name
     */
    public String getName() {
        return _name;
    }
    
    /**
     * Sets the name of this node.
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return The text value of the element
     */
    public String getText() {
        return _text;
    }
    
    /**
     * Adds an element to the list.
     *
     * @param name The name of the child to add
     * @param text The text value of the child to add
     * 
     * @return the newly created element
     */
    public Element addChild(String name, String text) {
        Element e = addChild(name);
        
        e.setText(text);
        
        return e;
    }
    
    /**
     * Adds an element to the list.
     *
     * @param name the name of the element
     * 
     * @return the newly created element
     */
    public Element addChild(String name) {
        Element child = createElement(name);
        
        addChild(child);
        
        return child;
    }
    
    /**
     * Adds an element to the list.
     *
     * @param child The element to add
     */
    public void addChild(Element child) {
        if (_children == null) {
            _children = new ArrayList<Element>();
        }
        
        child.setParent(this);
        // The parent is reassigned but the child is not removed from any previous parent's list.
        // Adding an element that already has a parent leaves it listed in both.
        _children.add(child);
    }

    /**
     * Removes the child with the given name.  May remove multiple instances. 
     * <p>
     * WARNING: Can be dangerous. Use judiciously.
     *
     * @param  name  the name of the child to remove
     */
    public void removeChild(String name) {
        if (_children != null) {
            // Iterates over a copy so that removal does not break the iteration. Names are matched
            // without regard to case.
            for (Element child : new ArrayList<Element>(_children)) {
                if (child.getName().equalsIgnoreCase(name)) {
                    _children.remove(child);
                }
            }
        }
    }
    
    /**
     * Removes the child with the given name that has an inner attribute with the given name and value.  May remove multiple
     * instances.
     * <p>
     * WARNING: Can be dangerous. Use judiciously.
     *
     * @param  name  the name of the child to remove
     * @param  withAttribute  the attribute that must exist on the child in order to be removed
     */
    public void removeChild(String name, Attribute withAttribute) {
        String withAttributeName = withAttribute.getName();
        String withAttributeValue = withAttribute.getValue();
        
        if (_children != null) {
            for (Element child : new ArrayList<Element>(_children)) {
                if (child.getName().equalsIgnoreCase(name)) {
                    for (Attribute attribute : child.getAttributes()) {
                        if (attribute.getName().equals(withAttributeName) && attribute.getValue().equals(withAttributeValue)) {
                            // A null value on a matching attribute name throws
                            // NullPointerException here. The same child may be removed more than
                            // once, which is harmless on a list.
                            _children.remove(child);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * @return the attributes of this node
     */
    public Collection<? extends Attribute> getAttributes() {
        if (_attributesByName == null) {
            // A fresh empty list each time, so changes made by the caller are lost.
            return new ArrayList<Attribute>();
        }
        
        if (_sortedAttributes == null) {
            _sortedAttributes = new ArrayList<Attribute>(_attributesByName.values());
            // The sorted view is cached. Every mutation of _attributesByName must reset it to
            // null, or callers will see stale attributes.
            if (_sortAttributes) {
                Collections.sort(_sortedAttributes);
            }
        }
        
        return _sortedAttributes;
    }
    
    /**
     * Sets an attribute on this node.
     * 
     * @param name the name of the attribute
     * @param value the attribute value
     */
    public void setAttribute(String name, Object value) {
       setValue(name, value);
    }
    
    /**
     * Sets an attribute on this node.
     * 
     * @param attribute The attribute to add
     */
    public void setAttribute(Attribute attribute) {
        if (_attributesByName == null) {
            _attributesByName = new LinkedHashMap<String, Attribute>();
        }
        
        attribute.setParent(this);
        _attributesByName.put(attribute.getName(), attribute);
        // Invalidates the sorted cache so the new attribute shows up in getAttributes.
        _sortedAttributes = null;
    }
    
    /**
     * Removes the attribute with the given name.  
     * <p>
     * WARNING: Can be dangerous. Use judiciously.
     *
     * @param  name  the name of the attribute to remove
     */
    public void removeAttribute(String name) {
        if (_attributesByName != null) {
            _attributesByName.remove(name);
            _sortedAttributes = null;
        }
    }
    
    /**
     * Sets an attribute on a child of this element.
     *
     * @param name The name of the child attribute to set
     * @param value The value of the child attribute to set
     */            
   public void setValue(String name, Object value) {
       // A dotted name such as "a.b" creates or finds child "a" and sets attribute "b" on it. Only
       // the first dot is split per level.
       int index = name.indexOf(".");
        
        if (index != -1) {
            String firstPart = name.substring(0, index);
            String remainder = name.substring(index + 1);
                    
            getChild(firstPart, true).setValue(remainder, value);
        } else {
            
            // If we want to set a value that is null, we will remove the attribute.
            if (value == null) {
                // Null removes the attribute rather than storing an empty value.
                removeAttribute(name);
            }
            
            else if (value instanceof Entity) {
              // A single Entity is wrapped as a one-element list and then written like a
              // collection.
              Collection<Entity> collection = new ArrayList<Entity>();
              
              collection.add((Entity) value);
              
              removeChild(name);
              Element parent = addChild(name);
              // idx is never incremented, so every item is named name + ":0", e.g. "items:0".
              int idx = 0;
              for (Object element : collection) {
                  String childName = name + ":" + idx;
                  parent.addChild(createElement(childName, element));
              }
              
            } 
            
            // If we have a collection lets go....
            else if (value instanceof Collection) {
                // Any existing children with this name, matched without regard to case, are
                // replaced, not merged.
                removeChild(name);
                Element parent = addChild(name);
                int idx = 0;
                for (Object element : (Collection<?>)value) {
                    String childName = name + ":" + idx;
                    idx++;
                    parent.addChild(createElement(childName, element));
                }
            }
            
            // If we have a map, lets go....
            else if (value instanceof Map) {
                // Map keys must be Strings or the cast throws ClassCastException. Each entry is
                // set on this element, and dotted keys create children.
                for (Object aName : ((Map<?,?>)value).keySet()) {
                    setValue((String)aName, ((Map<?,?>)value).get(aName));
                }
            }
            
            
            else {
                // Plain values are converted to text through StringUtil.forXML before storing.
                setAttribute(createAttribute(name, StringUtil.forXML(value)));
            }
        }
    }      
   
   /**
    * Creates an element from an object (Entity or Map)
    * 
    * @param name the name of the new element
    * @param element the Entity or Map holding the values
    * @return the newly created element
    */
   private Element createElement(String name, Object element) {
      Element e = createElement(name);
      
      //If it's an Entity, it should be added to the XML;
      //if it's a Map, however, every key has to be added as
      //a direct child of the list item
      if (element instanceof Entity) {
          //in the case of MANY_TO_MANY and MANY_TO_ONE entities,
          //only the _id of the entity is passed along in the XML;
          //for the other mappings, pass along the entire entity
          Entity entity = (Entity)element;
          // For these two mappings only the id is written, under the attribute name "_id".
          if (entity.getMapping() == Relationship.MANY_TO_MANY || 
              entity.getMapping() == Relationship.MANY_TO_ONE) {
              
              e.setValue("_id", entity.get("id"));
          }
          else {              
              for(String key : ((Entity)element).getMap().keySet()) {
                  e.setValue(key, ((Entity)element).getMap().get(key));
              }
          }
      }
      else {
          // Anything that is not an Entity is cast to Map, so other element types throw
          // ClassCastException.
          for (Object aName : ((Map<?,?>)element).keySet()) {
              e.setValue((String)aName, ((Map<?,?>)element).get(aName));
          }
      }
      
      return e;
   }

    /**
     * Returns a list of children nodes.
     */
    public List<? extends Element> getChildren() {
        if (_children == null) {
            // A fresh empty list is returned when there are no children, so additions made through
            // it are not kept.
            return new ArrayList<Element>(0);
        }
        
        return _children;
    }
    
    /**
     * Returns the child at the index.

     * @param index the index of the desired child element
     * 
     * @return The child at the index
     */
    public Element getChild(int index) {
        return getChildren().get(index);
    }
    
    /**
     * Returns true if the element has children.
     */
    public boolean hasChildren() {
        return (getChildCount() > 0);
    }
    
    /**
     * @return the number of children
     */
    public int getChildCount() {
        return getChildren().size();
    }
    
    /**
     * Returns the element at the path.
     *
     * @param path the path of the element to return
     * @param separator The path separator
     * 
     * @return The element that the path points to
     */
    public Element getElement(String path, char separator) {
        // Cycle through children
        if (_children != null) {
            String firstElement = path;
            String remainingElements = null;
            
            // Only the first separator is split at each level, and the rest recurses, e.g. "a/b/c"
            // becomes a, then "b/c". Names match without regard to case and the first match wins.
            int index = path.indexOf(separator);
            
            // If the path contains the separator, split it up
            if (index != -1) {
                firstElement = path.substring(0, index);
                remainingElements = path.substring(index + 1);
            }
            
            // Look for the first element of the path
            for (Element child : _children) {
                if (child.getName().equalsIgnoreCase(firstElement)) {
                    // If there are still more elements in the path, keep going
                    if (remainingElements != null) {
                        return child.getElement(remainingElements, separator);
                    }
                    
                    // No more elements
                    return child;
                }
            }
        }
        
        // A miss throws rather than returning null, unlike the three-argument overload.
        throw new RuntimeException("Couldn't find path '" + path + "' within " + this + "!");
    }
    
    /**
     * Returns an attribute value or null if the attribute isn't available.
     *
     * @param name The name of the attribute
     * 
     * @return The attribute's value
     */
    public String getAttributeValue(String name) {
        Attribute attribute = getAttribute(name);
        
        if (attribute == null) {
            return null;
        }
        
        return attribute.getValue();
    }
    
    /**
     * Returns an attribute.
     *
     * @param name The name of the attribute
     * 
     * @return The attribute
     */
    public Attribute getAttribute(String name) {
        if (_attributesByName == null) {
            return null;
        }
        
        return _attributesByName.get(name);
    }
    
    /**
     * Constructs an XML string from the data within the element.
     * 
     * @return XML equivalent of this instance
     */
    public String toXML() {
        return toXML(0);
    }
    
    /**
     * Constructs an XML string from the data within the element.
     * 
     * @param indent the indentation level of the XML output
     * 
     * @return XML equivalent of this instance
     */
    public String toXML(int indent) {
        StringBuffer xml = new StringBuffer();
        
        xml.append(getIndent(indent));
        
        // An element named "#cdata-section" is written as a CDATA wrapper instead of a tag.
        if (getName().equals("#cdata-section")) {
            xml.append("<![CDATA[");    
        } else {
            xml.append("<");
            xml.append(getName());
        }

        // Add attributes
        if (_attributesByName != null) {
            for (Attribute attribute : getAttributes()) {
                
                String value = attribute.getValue();
                
                // Skip attributes without a value
                if (value != null) {
                    xml.append(" ");
                    xml.append(attribute.getName());
                    xml.append("=\"");
                    xml.append(StringUtil.escapeForXML(value));
                    xml.append("\"");
                }
            }
        }
        
        // If there is no text or children, we're done
        if ((_text == null) && (_children == null)) {
        
            if (getName().equals("#cdata-section")) {
                xml.append("]]>");
            } else if (_closeTag) {
                xml.append("/>");
            } else {
                xml.append(">");
            }
        } else {
            if (getName().equals("#cdata-section")) {
                // Appends nothing. The CDATA opening has already been written, so no ">" is
                // needed.
                xml.append("");    
            } else {
                xml.append(">");
            }
            
            if (_text != null) {
                if (_unparsed) {
                    xml.append("<![CDATA[");
                    xml.append(_text);
                    xml.append("]]>");
                } else if (shouldEscapeForXML()) {
                    xml.append(StringUtil.escapeForXML(_text));
                } else {
                    xml.append(_text);
                }
            }
            
            // Add the children, if any
            if ((_children != null) && (_children.size() > 0)) {
                
                int numAdded = 0;
                
                // Add all children
                for (Element child : _children) {
                    
                    // Don't include empty elements
                    if (child.getAttributes().isEmpty() && child.getChildCount() == 0 && child.getText() == null && !s_elementNamesToIncludeEvenWhenEmpty.contains(child.getName())) {
                        continue;
                    }

                    if (numAdded == 0) {
                        xml.append("\n");
                    }
                    
                    // An indent of -1 propagates to every descendant, and getIndent(-1) yields an
                    // empty string.
                    int newIndent = -1;
                    
                    // E.g. an indent of 1 gives children indent 2, i.e. four spaces each.
                    if (indent != -1) {
                        newIndent = indent + 1;
                    }
                    
                    xml.append(child.toXML(newIndent));
                    xml.append("\n");
                    
                    numAdded++;
                }
                
                // If we actually added children, we need to be indented
                if (numAdded > 0) {
                    // The closing tag is indented only when at least one child was written, so a
                    // text-only element stays on one line.
                    xml.append(getIndent(indent));
                }
            }
            
            // Add the closing tag
            if (getName().equals("#cdata-section")) {
                xml.append("]]>");    
            } else {
                xml.append("</");
                xml.append(getName());
                xml.append(">");
            }
        }
        
        return xml.toString();
    }
    
    /**
     * Returns a string containing two spaces for each indentation level
     *
     * @param indent the indentation level
     * 
     * @return The indentation string
     */
    private static String getIndent(int indent) {
        
        StringBuffer sb = new StringBuffer();
        
        // Zero or negative levels give an empty string.
        for (int i = 0; i < indent; i++) {
            sb.append("  ");
        }
        
        return sb.toString();
    } 

    /**
     * Returns true if the attribute exists.
     */
    public boolean hasAttribute(String name) {
        return _attributesByName != null && (_attributesByName.containsKey(name));
    }
    
    /**
     * Determines if an element has a has a child with the given name.
     *
     * @param name the name of the child to find
     * 
     * @return true if the child exists
     */
    public boolean hasChild(String name) {
        if (_children != null) {
            for (Element child : _children) {
                if (child.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Returns the element's child with the given name.  
     *
     * @param name the name of the child to return
     * 
     * @return The element's child with the given name
     */
    public Element getChild(String name) {
        return getChild(name, false);
    }
    
    /**
     * Returns the element's child with the given name. If the child doesn't exist, create it.
     *
     * @param name the name of the child to return
     * 
     * @return The element's child with the given path
     */
    public Element getOrCreateChild(String name) {
        return getChild(name, true);
    }
    
    /**
     * Returns the element's child with the given name. If the child does not exist and the create parameter is true, create it.
     *
     * @param name the name of the child to return
     * @param createIfNotFound Indicates whether the child should be created if not found
     * 
     * @return The element's child with the given name
     */
    public Element getChild(String name, boolean createIfNotFound) {
        // Cycle through children
        if (_children != null) {
          for (Element child : _children) {
              // Names are compared without regard to case, and the first match is returned.
              if (child.getName().equalsIgnoreCase(name)) {
                  return child;
              }
          }
        }
        
        // The child wasn't found, create it (if requested)
        if (createIfNotFound) {
            // Create the element at the path
            return addChild(name);
        }
        
        // Throws rather than returning null, so callers that test for null never see it.
        throw new RuntimeException("Could not find '" + name + "' within " + this + "!");
    }
    
    /**
     * Sets the text value of the element.
     *
     * @param text the text value to set
     */
    public void setText(Object text) {
        if (text == null) {
            // Null becomes "", not null. This makes the element count as non-empty in toXML.
            _text = "";
        }
        else {
            _text = text.toString().trim();
        }
    }

    /**
     * Returns the element at the path.
     *
     * @param path the path of the element to return
     * @param separator The path separator
     * @param createIfNotFound Indicates whether the element should be created if not found
     * 
     * @return The element at the path
     */
    public Element getElement(String path, char separator, boolean createIfNotFound) {
        if (_children == null) {
            if (createIfNotFound) {
                // Creating a list here leaves an empty list even if nothing else is added, which
                // changes toXML output to an open/close pair.
                _children = new ArrayList<Element>();
            } else {
                return null;
            }
        }
        
        String firstElement = path;
        String remainingElements = null;
        
        int index = path.indexOf(separator);
        
        // If the path contains the separator, split it up
        if (index != -1) {
            firstElement = path.substring(0, index);
            remainingElements = path.substring(index + 1);
        }

        Element firstChild = null;
        
        // Look for the first element of the path
        if (hasChild(firstElement)) {
            firstChild = getChild(firstElement);
        } else {
            if (createIfNotFound) {
                // Create the first child of the path
                firstChild = createElement(firstElement);
                
                // new Element already sets the parent, and addChild sets it again to the same
                // value.
                addChild(firstChild);
            } else {
                // First child doesn't exist, and we don't want to create it!
                return null;
            }
        }
        
        // If there are still more elements in the path, keep going
        if (remainingElements != null) {
            return firstChild.getElement(remainingElements, separator, createIfNotFound);
        }
        
        // No more elements
        return firstChild;
    }
    
    /**
     * @return The full path to the element
     */
    public String getPath() {
        StringBuffer path = new StringBuffer();
        
        if (_parent != null) {
            path.append(_parent.getPath());
            path.append(".");
        }
        
        path.append(getName());
        
        return path.toString();
    }

    /**
     * Replaces the first string with the second string in all attributes of this element and its descendants.
     */
    public void replaceAttributeText(String replace, String with) {
        for (Attribute attribute : getAttributes()) {
            attribute.replace(replace, with);
        }
        
        for (Element child: getChildren()) {
            child.replaceAttributeText(replace, with);
        }
    }
    
    /**
     * Sets whether the text of this element and its descendants is escaped when XML is written.
     */
    public void setEscapeForXML(boolean escapeForXML) {
        _escapeForXML = escapeForXML;
    }
    
    private boolean shouldEscapeForXML() {
        return _escapeForXML && (_parent == null || _parent.shouldEscapeForXML());
    }
    
    /**
     * Sets whether an empty element is written closed ("/>") or as an open tag only.
     */
    public void setCloseTag(boolean closeTag) {
        _closeTag = closeTag;
    }
    
    /**
     * Sets whether attributes are written sorted by name or in the order they were set.
     */
    public void setShouldSortAttributes(boolean sortAttributes) {
        _sortAttributes = sortAttributes;
        _sortedAttributes = null;
    }
    
    /**
     * Creates a child element of the same kind as this element; subclasses return their own type.
     */
    protected Element createElement(String name) {
        return new Element(this, name);
    }
    
    /**
     * Creates a child element of the same kind as this element from a DOM node.
     */
    protected Element createElement(Node node) {
        return new Element(this, node);
    }
    
    /**
     * Creates an attribute of this element; subclasses return their own type.
     */
    protected Attribute createAttribute(String name, String value) {
        return new Attribute(this, name, value);
    }
    
    /**
     * Sets the text on the element but also flags the Element as "unparsed".  This will result in the text
     * being placed inside a <![CDATA[ ]]> section if the XML is subsequently generated.
     * @param text the text to set
     */
    public void setUnparsedText(String text) {
        setText(text);
        _unparsed = true;
    }
    
    /**
     * Creates a clone of this element.  Children and attributes are also cloned
     */
    public Object clone() {
        Element clone = null;
        
        try { 
            // super.clone copies the references, so the collections are replaced below to avoid
            // sharing them with the original.
            clone = (Element)super.clone();
        } catch(CloneNotSupportedException e) {
            throw(new RuntimeException(e));
        }
        
        // Clone the attributes
        clone._attributesByName = new LinkedHashMap<String, Attribute>();
        // The cached sort list must not be shared with the original.
        clone._sortedAttributes = null;
        
        for(Attribute attribute : getAttributes()) {
            // Fresh Attribute objects bound to the clone, so changing the clone's values does not
            // touch the original.
            clone.setAttribute(clone.createAttribute(attribute.getName(), attribute.getValue()));
        }
        
        // Clone the children
        clone._children = new ArrayList<Element>();
        
        for(Element child : getChildren()) {
            // Deep copy: each child is cloned recursively and re-parented under the clone.
            clone.addChild((Element)child.clone());
        }
        
        return(clone);
        
    }
    
    /**
     * @return the value(s) of the named element/attribute
     */
    public Object getValue(String name) {
        int index = name.indexOf(".");
         
        // If there are no more elements we dont have children (therefore
        // we are just being asked for an attribute value).
        if (index == -1) {
            // A name with no dot reads an attribute of this element, never its text.
            return getAttributeValue(name);
        }
        
        String firstPart = name.substring(0, index);
        String remainder = name.substring(index + 1);
        
        // Find the element with this name.
        Element child = hasChild(firstPart) ? getChild(firstPart) : null;
        if (child == null){
            return null;
        }
        
        return child.getValue(remainder);
    }
    
    /**
     * @return The List of names within this node
     */
    public Set<String> nameSet() {
        
        Set<String> names = new TreeSet<String>();
        
        if (_attributesByName != null) {
            names.addAll(_attributesByName.keySet());
        }

        if (_children != null) {
            for (Element child : _children) {
                names.add(child.getName());
            }
        }
        
        return names;
    }
    
    /**
     * Returns text within the node located at the path.
     *
     * @param path the path of the text within the node
     * @param separator used to separate each path element
     * 
     * @return The text at the path
     */
    public String getValue(String path, char separator) {

        String elementPart = path;
        String attribute = null;
        
        // See if there is an attribute within the path
        int index = path.indexOf("[");
        
        if (index != -1) {
            elementPart = path.substring(0, index);
            // The attribute part must look exactly like ["name"]. E.g. path a/b["id"] reads
            // attribute id of a/b.
            attribute = path.substring(index).trim();
            
            if ((attribute.length() >= 4) && attribute.startsWith("[\"") && attribute.endsWith("\"]")) {
                attribute = attribute.substring(2, attribute.length() - 2);
            } else {
                throw new RuntimeException("Improperly-formatted path: " + path);
            }
        }
        
        // Search for the named element from this node
        Element e = null;
        
        // On a miss, the path is retried as if its first segment names this element itself, e.g.
        // "root/b" called on root.
        try {
            e = getElement(elementPart, separator);
        } catch (Throwable t) {
            // Didn't find it, check out this node
            String firstPart = elementPart;
            
            index = elementPart.indexOf(separator);
            
            if (index != -1) {
                // More elements in the path to search
                firstPart = elementPart.substring(0, index);
            }
            
            // Make sure the path is this elements name
            if (firstPart.equals(getName())) {
                if (index == -1) {
                    e = this;
                } else {
                    // This lookup is not guarded and can still throw if the rest of the path is
                    // missing.
                    e = getElement(elementPart.substring(index + 1), separator);
                }
            }
        }
        
        if (e == null) {
            return null;
        }
        
        // Return the attribute value if one was requested
        if (attribute != null) {
            try {
                // A missing attribute causes a NullPointerException here, which becomes a null
                // result.
                return e.getAttribute(attribute).getValue();
            } catch(Throwable t) {
                return null;
            }
        }
        
        return e.getText();
    }
    
    /**
     * Enriches this element with the data from another element.  Attributes of the other element that this element
     * lacks are added.  If the other element has children, they will be
     * added or merged into this element depending on whether this element already has children with the same name.  
     * 
     * @param  other  the other element that will enrich this element
     * @param  containerElementNames the names of elements who will be treated as containers but not entities themselves.
     *            When enriching, these container elements should be passed right through.
     * @param  keyAttributeNamesByElementName a mapping of element names to the names of the attributes within 
     *            those elements which can be used to match children when enriching.
     */
    public void enrich(Element other, List<String> containerElementNames, Map<String, String> keyAttributeNamesByElementName) {
        // Names are compared with case, unlike child lookup.
        if (!_name.equals(other.getName())) {
            throw new RuntimeException("Can't enrich elements of different types! (" + _name + ", " + other.getName() + ")");
        }
        
        // Enrich this element's attributes with the key fields/elements in the other element
        if (!containerElementNames.contains(getName()) && other._attributesByName != null) {
            // All of the other element's attribute values are recorded under inherited-values,
            // SOURCE included. Later enrichments overwrite earlier ones.
            Element inheritedValues = getInheritedvalues(true);
            
            for (String aName : other._attributesByName.keySet()) {
                inheritedValues.setAttribute(aName, other._attributesByName.get(aName).getValue());
            }
            
            // Add any new attributes to this element
            for (String name : other._attributesByName.keySet()) {
                // Skip the source attribute
                if (name.equals(Element.SOURCE)) {
                    continue;
                }
                
                Attribute thisAttribute = getAttribute(name);
                
                if (thisAttribute == null) {
                    Attribute otherAttribute = other._attributesByName.get(name);
                    
                    // Make sure we get a unique copy of the attribute
                    setAttribute((Attribute)otherAttribute.clone());
                }
            }
        }
        
        if (other._children != null) {
            enrichChildren(other, containerElementNames, keyAttributeNamesByElementName);
        }
    }
    
    /**
     * @return the inherited-values  element
     */
    public Element getInheritedvalues(boolean create) {
        if (create) {
            // With create set, an inherited-values child is added if it is absent.
            return getChild(INHERITED_VALUES, true);    
        }
        else if (hasChild(INHERITED_VALUES)) {
            return getChild(INHERITED_VALUES);
        }
        
        return null;
    }
    
    /**
     * Enriches the children of this element with the other element -- should only be called by enrich()
     * 
     * @param  other  the other element that will enrich this element
     * @param  containerElementNames the names of elements who will be treated as containers but not entities themselves.
     *            When enriching, these container elements should be passed right through.
     * @param  keyAttributeNamesByElementName a mapping of element names to the names of the attributes within 
     *            those elements which can be used to match children when enriching.
     */
    private void enrichChildren(Element other, List<String> containerElementNames, Map<String, String> keyAttributeNamesByElementName) {
        // Matching is done one level at a time. Container elements are merged into the same-named
        // container here, and their own attributes are not copied.
        for (Element otherChild : other._children) {
            // Get the name of the other child
            String elementName = otherChild.getName();

            // This element is a container element, we want to pass it straight through
            if (containerElementNames.contains(elementName)) {
                // A container with no children in the other element is skipped entirely, and no
                // empty container is created.
                if (otherChild._children != null) {
                    
                    // Recurse to this element's children
                    Element containerChild = getOrCreateChild(elementName);
                    containerChild.enrichChildren(otherChild, containerElementNames, keyAttributeNamesByElementName);
                }
            }
            
            // This element isn't a container element, find/add it among the children and enrich it as necessary
            else {           
                // Get the name of the "key" attribute used to find matches for this element
                String keyAttributeName = keyAttributeNamesByElementName.get(elementName);
                
                // Get the "key" attribute value for the other element
                String keyValue = otherChild.getAttributeValue(keyAttributeName);
                
                Element child = null;
                
                // See if we can find a match among the children
                if (_children != null) {
                    for (Element aChild : _children) {
                        // The name must match exactly here, unlike getChild's match that ignores
                        // case.
                        if (aChild.getName().equals(elementName)) {
                            // Get the "key" attribute value for the candidate child
                            String value = aChild.getAttributeValue(keyAttributeName);
                            
                            // The key attribute must exist for this to be a match
                            if (value == null) {
                                // A same-named child here without the key attribute aborts the
                                // whole enrich.
                                throw new RuntimeException("Key attribute \"" + keyAttributeName + "\" not found in " + aChild + "!");
                            }
                            
                            // The key values match
                            if (value.equals(keyValue)) {
                                child = aChild;
                                break;
                            }
                        }
                    }
                }
                
                // If there is no match, add the other element as a new child element using clone
                // The clone is performed so that the other element can be modified without any
                // affect on instances that are already copied into this element.
                if (child == null) {
                    child = (Element)otherChild.clone();
                    
                    addChild(child);
                }
                
                // Otherwise, enrich the found child with the other element
                else {
                    // Recursion calls enrich, which records inherited values and adds missing
                    // attributes on the matched child.
                    child.enrich(otherChild, containerElementNames, keyAttributeNamesByElementName);
                }
            }
        }
    }
    
    /**
     * Sets an attribute indicating the source of the element, on this element and its descendants.
     * 
     * @param  source  the name of the source
     */
    public void setSource(String source) {
        setAttribute(SOURCE, source);
        
        // The children of permission elements do not get a source
        if (_name.equals("permission")) {
            // The permission element itself gets a source, but its descendants do not.
            return;
        }
        
        if (_children != null) {
            for (Element child : _children) {
                child.setSource(source);
            }
        }
    }
    
    /**
     * @return the source of this element
     */
    public String getSource() {
        if (hasAttribute(SOURCE)) {
            return getAttribute(SOURCE).getValue();
        }
        
        return null;
    }
    
    /**
     * @return true if this element has an inherited-values child
     */
    public boolean overrides() {
        return hasChild(INHERITED_VALUES);
    }
    
    /**
     * @return true if this element has an attribute whose value is different than the corresponding inherited value (if one exists)
     */
    public boolean isOverridden(String name) {
        Element inheritedValues = getInheritedvalues(false);
        
        // Without an inherited-values child this is always false. A value absent on both sides
        // counts as not overridden.
        return inheritedValues != null && !ObjectUtil.equals(getAttributeValue(name), inheritedValues.getAttributeValue(name));
    }
    
    /**
     * Sets an element name such that anytime an element by this name is found and it's empty, we'll use it.
     * 
     * @param  name  the element name
     */
    public static void setIncludeEvenWhenEmpty(String name) {
        // The list is static and shared by every Element, and affects all later toXML calls.
        if (!s_elementNamesToIncludeEvenWhenEmpty.contains(name)) {
            s_elementNamesToIncludeEvenWhenEmpty.add(name);
        }
    }
    
    /**
     * Provides an human-readable String rendering of this Element for debug/output purposes.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append(getName());
        
        if (_attributesByName != null) {
            sb.append(" (");
            
            StringBuffer attributes = new StringBuffer();
            
            for (Attribute attribute : getAttributes()) {
                String attributeValue = attribute.getValue();
                
                // Blank and null values are left out, and the values are trimmed for display.
                if (attributeValue != null && attributeValue.trim().length() > 0) {
                    if (attributes.length() > 0) {
                        attributes.append(", ");
                    }
                    
                    attributes.append(attribute.getName());
                    attributes.append("=");
                    attributes.append(attributeValue.trim());
                }
            }
            
            sb.append(attributes);
            sb.append(")");
        }
        
        return(sb.toString());
    }
}
