/*
 * Property under a caller-given name whose JSON value goes through the general JSONUtil.toValue,
 * so no fixed value type is imposed. fromJSON always throws BaseRuntimeException, which leaves
 * toValue as the only conversion path.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class ValueProperty extends Property
{
  ValueProperty(String propName)
  {
    super(propName);
  }

  @Override
  public Value toValue(Object jsonValue)
  {
    return JSONUtil.toValue(jsonValue);
  }

  @Override
  public Value fromJSON(Object value)
  {
    // This should never be called
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }

}
