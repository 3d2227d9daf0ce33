/*
 * Map-based property fixed to the name "columnStyles"; fromJSON is overridden to throw a
 * BaseRuntimeException instead of parsing.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class ColumnStylesProperty extends HashMapProperty
{
  ColumnStylesProperty()
  {
    super("columnStyles");
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
