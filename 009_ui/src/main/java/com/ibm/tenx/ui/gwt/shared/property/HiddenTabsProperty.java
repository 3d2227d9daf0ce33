/*
 * A list property under a name given by the caller. It turns a JSON collection into a list of
 * string values, and its fromJSON override always throws instead of converting.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Collection;

public class HiddenTabsProperty extends ArrayListProperty
{

  HiddenTabsProperty(String name)
  {
    super(name);
  }
  
  @Override
  public Value toValue(Object jsonValue)
  {
    // The JSON value must be a Collection. Each element becomes a string value, in the
    // collection's iteration order.
    ArrayList<Value> list = new ArrayList<Value>();
    
    for (Object element : (Collection<?>) jsonValue)
    {
      list.add(JSONUtil.toStringValue(element));
    }
    
    return new ArrayListValue(list);
  }
  
  @Override
  public Value fromJSON(Object jsonValue)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }

}
