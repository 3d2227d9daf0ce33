package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.json.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Property whose JSON form is an array of selection keys, each element kept as a string value.
 */
class SelectedKeysProperty extends ArrayListProperty
{
  SelectedKeysProperty()
  {
    super("selectedKeys");
  }

  @Override
  public Value toValue(Object jsonValue)
  {
    // JSON object must be convert to array that is list of values.
    ArrayList<Value> list = new ArrayList<Value>();
    // Non-collection input fails on this cast; an empty array yields an empty ArrayListValue.
    for (Object element : (Collection<?>)jsonValue)
    {
      list.add(JSONUtil.toStringValue(element));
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
