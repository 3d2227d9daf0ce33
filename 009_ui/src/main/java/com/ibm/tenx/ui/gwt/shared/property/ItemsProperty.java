/*
 * List property whose name is "items" or one the caller supplies; fromJSON throws a
 * BaseRuntimeException instead of parsing.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class ItemsProperty extends ArrayListProperty
{
  ItemsProperty()
  {
    // The no-argument form passes the default name through the other constructor.
    this("items");
  }

  ItemsProperty(String name)
  {
    super(name);
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
