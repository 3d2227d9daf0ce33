/*
 * Map property fixed to the name "options" that converts input through JSONUtil.toHashMapValue;
 * fromJSON throws a BaseRuntimeException.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class OptionsProperty extends HashMapProperty
{
  OptionsProperty()
  {
    super("options");
  }

  @Override
  public Value toValue(Object obj)
  {
    // Conversion of entries and null handling are left to JSONUtil.
    return JSONUtil.toHashMapValue(obj);
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
