/*
 * Contract for a component addressed by a string id that holds child components and properties.
 * Whole property values go through set, while indexed or keyed entries within a property are
 * edited with add, remove, update and put. Child components are added at an index and removed by
 * id, and each event type can be enabled or disabled per component.
 */
package com.ibm.tenx.ui.gwt.shared;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;
import java.util.List;

public interface IComponent extends Serializable
{
  public String getID();
  
  public void set(Property property, Value value);
  
  public List<IComponent> getComponents();
  public List<IComponent> getComponents(boolean visibleOnly);
  
  public void add(IComponent component, int index);
  public void remove(String id);
  
  public void add(Property property, int index, Value value);
  public void remove(Property property, int index);
  public void remove(Property property, String key);
  public void update(Property property, int index, Value value);
  public void put(Property property, String key, Value value);
  
  public void setEventEnabled(EventType et, boolean enabled);
  public boolean isEnabled(EventType et);
}
