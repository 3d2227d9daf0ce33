/*
 * A hash-map property named hiddenTabWidths; JSONUtil converts its JSON input into a map value.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public class HiddenTabWidthsProperty extends HashMapProperty
{

  HiddenTabWidthsProperty()
  {
    super("hiddenTabWidths");
  }

  @Override
  public Value toValue(Object jsonValue)
  {
    return JSONUtil.toHashMapValue(jsonValue);
  }
}
