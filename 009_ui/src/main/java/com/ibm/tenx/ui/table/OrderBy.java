package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * An order by on a named property, ascending or descending.
 * 
 */
public class OrderBy extends NonVisualComponent
{
  /**
   * Creates a new order by with the given name and direction.
   * 
   * @param ascending
   */
  public OrderBy(String name, boolean ascending)
  {
    // The name and direction are both stored as component properties, so equals compares them
    // through the getters.
    setName(name);
    setAscending(ascending);
  }

  @Override
  public void setName(String name)
  {
    set(Property.NAME, name);
  }

  @Override
  public String getName()
  {
    return getString(Property.NAME);
  }

  /**
   * Sets whether or not this order by has an ascending order.
   * 
   * @param ascending
   */
  public void setAscending(boolean ascending)
  {
    set(Property.ASCENDING, ascending);
  }

  /**
   * Returns whether or not this is order by is in ascending order.
   * 
   * @return true if ascending
   */
  public boolean isAscending()
  {
    return getBoolean(Property.ASCENDING);
  }

  @Override
  public String getLabel()
  {
    String label = super.getLabel();

    // If no label has been set, the property name is used as the label.
    if (label == null)
      label = getName();

    return label;
  }

  /**
   * Override to check name and ascending.
   */
  @Override
  public boolean equals(Object o)
  {
    // getName() is called on the other object, so a null name there throws a NullPointerException.
    // hashCode is not overridden to match.
    return o instanceof OrderBy && ((OrderBy)o).getName().equals(getName()) && ((OrderBy)o).isAscending() == isAscending();
  }
}
