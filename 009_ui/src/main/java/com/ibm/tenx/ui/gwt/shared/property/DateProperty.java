/*
 * Named property that keeps Property's toValue and makes fromJSON throw; it is the only class here
 * with a public constructor.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public class DateProperty extends Property
{
  public DateProperty(String name)
  {
    super(name);
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
