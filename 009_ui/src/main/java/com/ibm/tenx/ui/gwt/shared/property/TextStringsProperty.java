/*
 * Map-valued property named "textStrings" that keeps the HashMapProperty conversion except
 * fromJSON, which always throws BaseRuntimeException.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class TextStringsProperty extends HashMapProperty
{
  TextStringsProperty()
  {
    super("textStrings");
  }

  @Override
  public Value fromJSON(Object value)
  {
    // This method should never be called
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
