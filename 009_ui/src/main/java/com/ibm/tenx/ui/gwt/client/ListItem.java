/*
 * List item component on an li element that holds at most one child widget, built from the nested
 * COMPONENT values through ComponentFactory. Property updates and child queries are handed to
 * WidgetUtil. Any change by index or by id throws UnsupportedOperationException. It reports no
 * event as enabled and ignores requests to enable one.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class ListItem extends SimplePanel implements IComponent
{
  ListItem(ComponentValues values)
  {
    super(Document.get().createLIElement());
    // COMPONENT is optional; when it is absent the li stays empty.
    ComponentValues cv = (ComponentValues)values.getValue(Property.COMPONENT);
    if (cv != null)
      add((Widget)ComponentFactory.getInstance().createIComponent(cv));
  }

  @Override
  public void add(IComponent component, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getID()
  {
    return getElement().getId();
  }

  @Override
  public void set(Property property, Value value)
  {
    WidgetUtil.set(this, property, value);
  }

  @Override
  public List<IComponent> getComponents()
  {
    // Children are read from the panel's single widget by WidgetUtil.
    return WidgetUtil.getComponents(this);
  }

  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    return WidgetUtil.getComponents(this, recursive);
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
  public void put(Property property, String key, Value value)
  {
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key)
  {
    WidgetUtil.remove(this, property, key);
  }

  @Override
  public void remove(String id)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * A list item raises no events itself, so enabling requests are ignored and isEnabled always
   * answers false.
   */
  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    // do nothing    
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return false;
  }


}
