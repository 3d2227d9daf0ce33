/*
 * List property fixed to the name "enabledEvents"; like its parent, fromJSON throws a
 * BaseRuntimeException instead of parsing.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class EnabledEventsProperty extends ArrayListProperty
{
  EnabledEventsProperty()
  {
    super("enabledEvents");
  }

  @Override
  public Value fromJSON(Object obj)
  {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }
}
