/*
 * Builds plain DOM elements, including SVG shapes, from ComponentValues without creating widgets.
 * The namespace comes from NAMESPACE or, failing that, from a lookup by tag name; with neither, a
 * plain HTML element is created. Attributes, nested children, size, class and visibility are then
 * applied in the order getProperties gives, and other properties are ignored.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.Map;

class CustomElement {

  /**
   * Maps tag names to namespace URIs. It is filled once in the static block and read only by
   * create.
   */
  private static Map<String, String> s_namespacesByName = new HashMap<String, String>();

  static {
    s_namespacesByName.put("circle", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("ellipse", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("g", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("line", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("path", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("polygon", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("polyline", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("rect", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("svg", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("symbol", "http://www.w3.org/2000/svg");
    s_namespacesByName.put("href", "http://www.w3.org/1999/xlink");
    s_namespacesByName.put("space", "http://www.w3.org/XML/1998/namespace");
  }

  static Element create(ComponentValues values) {
    String namespace = values.getString(Property.NAMESPACE);
    String name = values.getString(Property.NAME);
    Element e = null;
    // An explicit NAMESPACE wins. Otherwise NAME "rect" finds the SVG namespace and goes through
    // createElementNS, while NAME "div" finds nothing and uses createElement.
    if (namespace == null) {
      namespace = s_namespacesByName.get(name);
    }
    if (namespace == null) {
      e = createElement(name);
    } else {
      e = createElementNS(namespace, name);
    }
    for (Property property : values.getProperties()) {
      Value value = values.getValue(property);
      if (property == Property.ATTRIBUTES) {
        setAttributes(e, value);
      } else if (property == Property.COMPONENTS) {
        addChildren(e, value);
      } else if (property == Property.HEIGHT) {
        setHeight(e, value);
      } else if (property == Property.STYLE) {
        setStyle(e, value);
      } else if (property == Property.VISIBLE) {
        setVisible(e, value);
      } else if (property == Property.WIDTH) {
        setWidth(e, value);
      }
    }
    return e;
  }

  private static void setAttributes(Element e, Value value) {
    Map<String, Value> attributes = ValueUtil.getMap(value);
    if (attributes != null) {
      for (String attribute : attributes.keySet()) {
        // Every attribute value is converted to a string before being set.
        e.setAttribute(attribute, ValueUtil.getString(attributes.get(attribute)));
      }
    }
  }

  private static void addChildren(Element parent, Value value) {
    if (value != null) {
      for (Value child : ValueUtil.getList(value)) {
        // Each child must be ComponentValues, or the cast throws. It is built fully, including its
        // own children, before being appended.
        parent.appendChild(create((ComponentValues) child));
      }
    }
  }

  private static void setStyle(Element e, Value value) {
    String style = ValueUtil.getString(value);
    if (style != null) {
      // Sets the whole class attribute, replacing a class set earlier through ATTRIBUTES if that
      // property came first.
      e.setAttribute("class", style);
    }
  }

  private static void setVisible(Element e, Value value) {
    // True restores the default display, and false hides the element with display: none.
    if (ValueUtil.getBoolean(value)) {
      e.getStyle().clearDisplay();
    } else {
      e.getStyle().setDisplay(Style.Display.NONE);
    }
  }

  private static void setHeight(Element e, Value value) {
    String height = ValueUtil.getString(value);
    // Null clears the height, "50%" sets 50 percent and "120px" sets 120 pixels. Any other unit,
    // such as "10em", is ignored and the height is left as it was.
    if (height == null) {
      e.getStyle().clearHeight();
    } else if (height.endsWith("%")) {
      e.getStyle().setHeight(WidgetUtil.getPercent(height), Style.Unit.PCT);
    } else if (height.endsWith("px")) {
      e.getStyle().setHeight(WidgetUtil.getPixels(height), Style.Unit.PX);
    }
  }

  private static void setWidth(Element e, Value value) {
    String width = ValueUtil.getString(value);
    if (width == null) {
      e.getStyle().clearWidth();
    } else if (width.endsWith("%")) {
      e.getStyle().setWidth(WidgetUtil.getPercent(width), Style.Unit.PCT);
    } else if (width.endsWith("px")) {
      e.getStyle().setWidth(WidgetUtil.getPixels(width), Style.Unit.PX);
    }
  }

  /**
   * Uses the host page's document, so the element is created there but not attached.
   */
  private static native Element createElement(String name)/*-{
    return $doc.createElement(name);
  }-*/;

  private static native Element createElementNS(String namespace, String name)/*-{
    return $doc.createElementNS(namespace, name);
  }-*/;

}
