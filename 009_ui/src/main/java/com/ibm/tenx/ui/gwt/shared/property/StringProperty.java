/*
 * Property under a caller-given name whose JSON value is read as one string value through
 * JSONUtil.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class StringProperty extends Property
{
  StringProperty(String propName)
  {
    super(propName);
  }

  @Override
  public Value toValue(Object jsonValue)
  {
    return JSONUtil.toStringValue(jsonValue);
  }
}
