/*
 * Map-based property fixed to the name "attributes"; fromJSON is overridden to throw a
 * BaseRuntimeException rather than parse input.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class AttributesProperty extends HashMapProperty
{
  AttributesProperty()
  {
    super("attributes");
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
