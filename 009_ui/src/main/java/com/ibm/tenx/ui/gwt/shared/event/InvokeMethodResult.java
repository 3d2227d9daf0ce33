/*
 * Carries the outcome of a method call on component componentId: a successful call stores result
 * under VALUE and a failed one under ERROR, so getResult reads a success and getError a failure.
 */
package com.ibm.tenx.ui.gwt.shared.event;

import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public class InvokeMethodResult extends ComponentUpdate
{
  private InvokeMethodResult()
  {
  }

  public InvokeMethodResult(String componentId, Value result, boolean successful)
  {
    super(componentId, successful ? Property.VALUE : Property.ERROR, result);
  }

  public String getError()
  {
    return getString(Property.ERROR);
  }

  public Value getResult()
  {
    return getValue(Property.VALUE);
  }
}
