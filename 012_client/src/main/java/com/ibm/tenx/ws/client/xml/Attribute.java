package com.ibm.tenx.ws.client.xml;

import com.ibm.tenx.ws.client.util.SortUtil;
import com.ibm.tenx.ws.client.util.StringUtil;

import org.w3c.dom.Node;

/**
 * A simple representation of XML attribute data.
 */
public class Attribute implements Cloneable, Comparable<Attribute> {
    /**
     * The element the attribute exist immediately inside 
     */
    private Element _parent;
    
    /**
     * The name of the attribute
     */
    private String _name;

    /**
     * The value of the attribute
     */
    private String _value;

    /**
     * Constructor.
     * 
     * @param node The node that contains the attribute data
     * @param parent the element the attribute exist immediately inside 
     */
    Attribute(Element parent, Node node) {
        _parent = parent;
        _name = node.getNodeName();
        _value = node.getNodeValue();
    }

    /**
     * Constructor.
     * 
     * @param name The name of the attribute
     * @param value The value of the attribute
     * @param parent the element the attribute exist immediately inside 
     */
    public Attribute(Element parent, String name, String value) {
        _parent = parent;
        _name = name;
        _value = value;
    }

    /**
     * @return the element the attribute exist immediately inside 
     */
    public Element getElement() {
        return _parent;
    }
    
    /**
     * @return The name of the attribute
     */
    public String getName() {
        return _name;
    }

    /**
     * @return The value of the attribute
     */
    public String getValue() {
        return _value;
    }
        
    /**
     * Sets the value.
     */
    public void setValue(String value) {
        _value = value;
    }
    
    /**
     * Sets the parent element.
     */
    public void setParent(Element parent) {
        _parent = parent;
    }
    
    /**
     * Replaces the first string with the second string in the attribute value.
     */
    public void replace(String replace, String with) {
        if (_value != null) {
            // Every occurrence is replaced, not only the first, as long as StringUtil.replace
            // replaces all matches. A null value is left as null.
            _value = StringUtil.replace(_value, replace, with);
        }
    }

    /**
     * @return the value as an integer
     */
    public int getInt() {
        
        // Bail if the value is null
        if (_value == null) {
            return 0;
        }
        
        // Parse the value as an integer
        try {
            // Unparseable text, including surrounding blanks or a decimal such as "3.5", yields 0.
            // So does a null value. A stored "0" therefore cannot be told apart from a bad value.
            return Integer.parseInt(_value);
        } catch (NumberFormatException x) {
            return 0;
        }
    }
        
    /**
     * @return the value as a double
     */
    public double getDouble() {
        
        // Bail if the value is null
        if (_value == null) {
            return 0.0d;
        }
        
        // Parse the value as a double
        try {
            // Returns 0.0 for null or unparseable text, so 0.0 also stands for "missing".
            return Double.parseDouble(_value);
        } catch (NumberFormatException x) {
            return 0.0d;
        }
    }
    
    /**
     * @return the value as a long
     */
    public long getLong() {
        
        // Bail if the value is null
        if (_value == null) {
            return 0L;
        }
        
        // Parse the value as a long
        try {
            // Overflow beyond the long range throws NumberFormatException and so yields 0 as well.
            return Long.parseLong(_value);
        } catch (NumberFormatException x) {
            return 0L;
        }
    }

    /**
     * @return the value as a boolean
     */
    public boolean getBoolean() {
        // Only "true" in any letter case counts. "1", "yes" and null all yield false.
        return _value != null && _value.equalsIgnoreCase("true"); 
    }
    
    /**
     * @return The full path to the attribute
     */
    public String getPath() {
        StringBuffer path = new StringBuffer();
        
        if (_parent != null) {
            // Builds a dotted path from the root down, e.g. "root.item.id" for attribute id on
            // element item under root.
            path.append(_parent.getPath());
            path.append(".");
        }
        
        path.append(getName());
        
        return path.toString();
    }
    
    /**
     * @return a new Attribute with the same values as this node
     */
    public Object clone() {
        try {
            // Shallow copy: the clone shares the same parent element until setParent is called on
            // it.
            return super.clone();
        } catch(CloneNotSupportedException e) {
            throw(new RuntimeException(e));
        }
    }

    /**
     * Allows sorting by attribute name.
     */
    public int compareTo(Attribute that) {
        if (that != null) {
            // A null argument compares as equal rather than throwing, so sorting with nulls
            // present does not fail.
            return SortUtil.compare(_name, that._name);
        }
        else {
            return 0;
        }
    }
    
    /**
     * Provides an human-readable String rendering of this Object for debug/output purposes.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append(getName());
        sb.append("=");
        // A null value renders as "name=null".
        sb.append(getValue());
        
        return(sb.toString());
    }
}
