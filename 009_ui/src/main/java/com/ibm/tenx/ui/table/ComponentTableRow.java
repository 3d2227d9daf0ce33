package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * TableRow implementation which wraps another component allowing that component to be rendered along with the table row
 * data flow. This is useful when you need more than just a string in a row value of a Table.
 */
public class ComponentTableRow extends DefaultTableRow
{
  /**
   * Creates this row with specified key. The key is used by the UI client to track state from update to update. It's
   * useful to use a value that will remain consistent, for example database ids.
   */
  public ComponentTableRow(String key, Component component)
  {
    // The key becomes the component id that the client uses to match rows across updates.
    super(key);
    set(Property.COMPONENT, component);
  }

  public Component getComponent()
  {
    // Returns whatever was passed to the constructor, which may be null.
    return (Component) get(Property.COMPONENT);
  }
}
