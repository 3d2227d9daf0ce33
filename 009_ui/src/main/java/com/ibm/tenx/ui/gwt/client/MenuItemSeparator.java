/*
 * Adapts GWT's menu separator to IComponent, so the client can build, update and toggle events on
 * it like any other component. Properties set or put by key go through WidgetUtil, event flags are
 * kept in an EventSupport, and every request to add, remove or update children or list entries
 * throws UnsupportedOperationException.
 */
package com.ibm.tenx.ui.gwt.client;

import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

/**
 * The line between two items of a menu or menu bar; it has no children and no value.
 */
class MenuItemSeparator extends com.google.gwt.user.client.ui.MenuItemSeparator implements IComponent
{
  private EventSupport _eventSupport = new EventSupport();

  MenuItemSeparator(ComponentValues values)
  {
    // The values are handed to WidgetUtil together with the role "separator"; the constructor
    // applies them in no other way.
    WidgetUtil.setRole(this, values, "separator");
  }

  public String getID()
  {
    // The id is read from the DOM element, so it is whatever id was put on that element.
    return getElement().getId();
  }

  public void set(Property property, Value value)
  {
    WidgetUtil.set(this, property, value);
  }

  @Override
  public List<IComponent> getComponents()
  {
    // Null, not an empty list: callers walking the component tree must check for null.
    return null;
  }

  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    // Null whether or not recursive is asked for.
    return null;
  }

  /**
   * This and each structural change below throws, since a separator has no children or list
   * values.
   */
  @Override
  public void add(IComponent component, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(String id)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void add(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(Property property, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    _eventSupport.setEventEnabled(eventType, enabled);
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return _eventSupport.isEnabled(eventType);
  }

  @Override
  public void put(Property property, String key, Value value)
  {
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key)
  {
    WidgetUtil.remove(this, property, key);
  }
}
