/*
 * Named property whose values are converted to booleans through JSONUtil; fromJSON is not
 * supported and throws a BaseRuntimeException.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class BooleanProperty extends Property
{
  BooleanProperty(String name)
  {
    super(name);
  }

  @Override
  public Value toValue(Object obj)
  {
    // The conversion rules, including what happens on null or non-boolean input, live in
    // JSONUtil.toBooleanValue.
    return JSONUtil.toBooleanValue(obj);
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
