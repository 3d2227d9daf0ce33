/*
 * Tells component componentId to drop one child, whose id travels as a StringValue under
 * COMPONENT_ID_TO_REMOVE.
 */
package com.ibm.tenx.ui.gwt.shared.event;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;

public class ComponentRemove extends ComponentUpdate
{
  private ComponentRemove()
  {
  }

  public ComponentRemove(String componentId, String componentIdRemoved)
  {
    super(componentId, Property.COMPONENT_ID_TO_REMOVE, new StringValue(componentIdRemoved));
  }

  public String toString()
  {
    return "ComponentRemove(" + getId() + ", " + getValues() + ")";
  }
}
