/*
 * Public base for the map-based properties; it adds nothing beyond the name.
 */
package com.ibm.tenx.ui.gwt.shared.property;

public class HashMapProperty extends Property
{
  HashMapProperty(String name)
  {
    super(name);
  }
}
