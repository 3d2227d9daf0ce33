/*
 * Removes one element from a property of component componentId, addressed either by index or by
 * key. The index constructor leaves the key null; the key constructor sets the index to -1 and
 * rejects a null key.
 */
package com.ibm.tenx.ui.gwt.shared.event;

import com.ibm.tenx.ui.gwt.shared.property.Property;

public class ElementRemove extends ElementUpdate
{
  private String _key;

  private ElementRemove()
  {
  }

  public ElementRemove(String componentId, Property property, int index)
  {
    super(componentId, property, index, null);
  }

  public ElementRemove(String componentId, Property property, String key)
  {
    super(componentId, property, -1, null);

    if (key == null)
      throw new NullPointerException("ELementRemove key cannot be null!");

    _key = key;
  }

  public String getKey()
  {
    return _key;
  }

  public String toString()
  {
    return "ElementRemove(" + getId() + ", " + getProperty() + ", " + getIndex() + ")";
  }
}
