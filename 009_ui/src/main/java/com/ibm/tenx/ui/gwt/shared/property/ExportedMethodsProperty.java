/*
 * For "exportedMethods", converts an incoming collection element by element into string values and
 * wraps them in an ArrayListValue; fromJSON throws.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Collection;

class ExportedMethodsProperty extends ArrayListProperty
{
  ExportedMethodsProperty()
  {
    super("exportedMethods");
  }

  @Override
  public Value toValue(Object obj)
  {
    ArrayList<Value> values = new ArrayList<Value>();
    // A non-collection argument fails this cast and null fails the loop; an empty collection
    // yields an empty list, and order and duplicates are kept.
    for (Object o : (Collection<?>) obj)
    {
      values.add(JSONUtil.toStringValue(o));
    }
    return new ArrayListValue(values);
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
