/*
 * Sets the entry named key of a property on component componentId to value; unlike ElementUpdate,
 * it addresses the element by a String key rather than an int index.
 */
package com.ibm.tenx.ui.gwt.shared.event;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public class ElementPut extends ComponentUpdate
{
  private String _key;

  protected ElementPut()
  {
  }

  public ElementPut(String componentId, Property property, String key, Value value)
  {
    super(componentId, property, value);
    _key = key;
  }

  public String getKey()
  {
    return _key;
  }

  public String toString()
  {
    return "ElementPut(" + getId() + ", " + getKey() + ", " + getValues() + ")";
  }
}
