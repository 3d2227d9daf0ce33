/*
 * Base for incremental changes to one component: an NVC-typed ComponentValues holding one property
 * and its new value. Subclasses add an index, a key or a child id on top.
 */
package com.ibm.tenx.ui.gwt.shared.event;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public class ComponentUpdate extends ComponentValues
{
  private String _propertyName;
  /**
   * Transient, so only _propertyName survives serialization; getProperty looks the Property up by
   * that name on first use and caches it here.
   */
  private transient Property _property;

  protected ComponentUpdate()
  {
  }

  public ComponentUpdate(String componentId, Property property, Value value)
  {
    super(componentId, ComponentType.NVC);

    if (property != null)
    {
      _propertyName = property.getName();
      _property = property;
      set(property, value);
    }
  }

  public Property getProperty()
  {
    if (_property == null)
      _property = Property.getProperty(_propertyName);

    return _property;
  }

  public String toString()
  {
    return toString("ComponentUpdate");
  }
}
