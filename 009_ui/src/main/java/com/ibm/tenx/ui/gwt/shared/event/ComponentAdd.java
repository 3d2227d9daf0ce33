/*
 * Describes adding a child component at an index within component componentId, sent as a COMPONENT
 * update. The constructor stores null under COMPONENT, and setComponentAdded later fills in the
 * added child's ComponentValues.
 */
package com.ibm.tenx.ui.gwt.shared.event;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

public class ComponentAdd extends ComponentUpdate
{
  private int _index;
  /**
   * Transient, so serialization drops it, and a received copy returns null from
   * getComponentAddedId.
   */
  private transient String _componentAddedId;

  private ComponentAdd()
  {
  }

  public ComponentAdd(String componentId, String componentAddedId, int index)
  {
    super(componentId, Property.COMPONENT, null);
    _index = index;
    _componentAddedId = componentAddedId;
  }

  public String getComponentAddedId()
  {
    return _componentAddedId;
  }

  public int getIndex()
  {
    return _index;
  }

  public void setComponentAdded(ComponentValues values)
  {
    set(Property.COMPONENT, values);
  }

  public ComponentValues getComponentAdded()
  {
    return (ComponentValues)getValue(Property.COMPONENT);
  }

  public String toString()
  {
    return "ComponentAdd(" + getId() + ", " + getValues() + ")";
  }
}
