/*
 * A panel rendered as a <ul> element whose property, child-listing and removal calls all go to the
 * shared WidgetUtil helpers. The constructor ignores the ComponentValues it receives and only
 * creates the list element. Indexed property operations throw UnsupportedOperationException, and
 * the event switches do nothing and report every event type as disabled.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class UnorderedList extends ComplexPanel implements IComponent {

  UnorderedList(ComponentValues values) {
    // Replaces the panel's element with a new UL element.
    setElement(Document.get().createULElement());
  }

  @Override
  public String getID() {
    return getElement().getId();
  }

  @Override
  public void set(Property property, Value value) {
    WidgetUtil.set(this, property, value);
  }

  @Override
  public List<IComponent> getComponents() {
    return WidgetUtil.getComponents(this);
  }

  @Override
  public List<IComponent> getComponents(boolean recursive) {
    return WidgetUtil.getComponents(this, recursive);
  }

  @Override
  public void add(IComponent component, int index) {
    // The index is ignored: each child is appended as the last element of the list, and the
    // component must be a Widget.
    add((Widget) component, getElement());
  }

  @Override
  public void remove(String id) {
    WidgetUtil.remove(this, id);
  }

  @Override
  public void add(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(Property property, int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void put(Property property, String key, Value value) {
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key) {
    WidgetUtil.remove(this, property, key);
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled) {
  }

  @Override
  public boolean isEnabled(EventType eventType) {
    return false;
  }
}
