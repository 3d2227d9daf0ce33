/*
 * Holds one change to a component property: the property, a key, and the old and new values, all
 * set once by the constructor and only read through the getters.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.Event;
import com.ibm.tenx.ui.gwt.shared.property.Property;

public class PropertyEvent extends Event
{
  private Property _property;
  private Object _key;
  private Object _oldValue;
  private Object _newValue;

  public PropertyEvent(Component source, Property property, Object key, Object oldValue, Object newValue)
  {
    super(source);
    _property = property;
    _key = key;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  public Property getProperty()
  {
    return _property;
  }

  public Object getKey()
  {
    return _key;
  }

  public Object getOldValue()
  {
    return _oldValue;
  }

  public Object getNewValue()
  {
    return _newValue;
  }
}
