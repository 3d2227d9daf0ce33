/*
 * Base for list-valued properties named by the caller; its fromJSON always throws a
 * BaseRuntimeException instead of parsing input.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class ArrayListProperty extends Property
{
  ArrayListProperty(String name)
  {
    super(name);
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
