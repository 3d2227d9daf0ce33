/*
 * Marks an ElementUpdate as an insertion of valueAdded at index in the given property of component
 * componentId; it stores no extra state.
 */
package com.ibm.tenx.ui.gwt.shared.event;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public class ElementAdd extends ElementUpdate
{
  private ElementAdd()
  {
  }

  public ElementAdd(String componentId, Property property, int index, Value valueAdded)
  {
    super(componentId, property, index, valueAdded);
  }

  public String toString()
  {
    return "ElementAdd(" + getId() + ", " + getProperty() + ", " + getIndex() + ", " + getValues()
        + ")";
  }
}
