/*
 * Provides an inline frame component without a border. Its title and URL come from properties, and
 * all other properties go to WidgetUtil. It holds no children: child methods return null, and add,
 * remove by id and indexed property calls throw.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.Frame;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class IFrame extends Frame implements IComponent {
  IFrame(ComponentValues values) {
    // The border and seamless attributes are set once at construction, and nothing in this class
    // changes them later.
    getElement().setAttribute("frameborder", "0");
    getElement().setAttribute("border", "0");
    getElement().setAttribute("seamless", "seamless");
  }

  public String getID() {
    return getElement().getId();
  }

  public void set(Property property, Value value) {
    if (property == Property.TITLE) {
      WidgetUtil.setAttribute(this, "title", value);
    } else if (property == Property.URL) {
      // The URL string is converted to a SafeUri through UriUtils before the frame loads it.
      setUrl(UriUtils.fromString(ValueUtil.getString(value)));
    } else {
      WidgetUtil.set(this, property, value);
    }
  }

  public List<IComponent> getComponents() {
    return null;
  }

  @Override
  public List<IComponent> getComponents(boolean recursive) {
    return null;
  }

  public void add(IComponent component, int index) {
    throw new UnsupportedOperationException();
  }

  public void remove(String id) {
    throw new UnsupportedOperationException();
  }

  public void add(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void remove(Property property, int index) {
    throw new UnsupportedOperationException();
  }

  public void update(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void setEventEnabled(EventType eventType, boolean enabled) {
    // not needed
  }

  public boolean isEnabled(EventType eventType) {
    // not needed
    return false;
  }

  public void put(Property property, String key, Value value) {
    WidgetUtil.put(this, property, key, value);
  }

  public void remove(Property property, String key) {
    WidgetUtil.remove(this, property, key);
  }
}
