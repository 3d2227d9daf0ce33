/*
 * Replaces the element at position index of a property on component componentId with value.
 * ElementAdd and ElementRemove reuse the index, and ElementRemove stores -1 when it works by key.
 */
package com.ibm.tenx.ui.gwt.shared.event;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public class ElementUpdate extends ComponentUpdate
{
  private int _index;

  protected ElementUpdate()
  {
  }

  public ElementUpdate(String componentId, Property property, int index, Value value)
  {
    super(componentId, property, value);
    _index = index;
  }

  public int getIndex()
  {
    return _index;
  }

  public String toString()
  {
    return "ElementUpdate(" + getId() + ", " + getIndex() + ", " + getValues() + ")";
  }
}
