/*
 * Named property that keeps Property's toValue and overrides fromJSON to throw a
 * BaseRuntimeException; IconProperty builds on it.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class ComponentProperty extends Property
{
  ComponentProperty(String name)
  {
    super(name);
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
