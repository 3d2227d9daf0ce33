/*
 * Turns a parsed JSON list for "selectedIndices" into an ArrayListValue holding one integer value
 * per element, in input order. fromJSON always throws BaseRuntimeException, so toValue is the only
 * conversion this property offers.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Collection;

class SelectedIndicesProperty extends ArrayListProperty
{
  SelectedIndicesProperty()
  {
    super("selectedIndices");
  }

  @Override
  public Value toValue(Object jsonValue)
  {
    // JSON object must be convert to arrayList of values.
    ArrayList<Value> list = new ArrayList<Value>();
    // The input must be a Collection; a null or non-collection value throws before any element is
    // read.
    for (Object element : (Collection<?>)jsonValue)
    {
      list.add(JSONUtil.toIntegerValue(element));
    }

    return new ArrayListValue(list);
  }

  @Override
  public Value fromJSON(Object value)
  {
    // This should never be called
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
