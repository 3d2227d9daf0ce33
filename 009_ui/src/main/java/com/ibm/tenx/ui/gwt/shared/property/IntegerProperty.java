/*
 * Named property whose values are converted to integers through JSONUtil; fromJSON is not
 * supported and throws a BaseRuntimeException.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class IntegerProperty extends Property
{
  IntegerProperty(String name)
  {
    super(name);
  }

  @Override
  public Value toValue(Object obj)
  {
    // The conversion rules, including null or non-numeric input, live in JSONUtil.toIntegerValue.
    return JSONUtil.toIntegerValue(obj);
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
