/*
 * Names mobile style keys; toValue wraps a constant's name() in a StringValue so it can be sent as
 * a component property value.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public enum MobileStyle implements ComponentProperty
{
  BACK, BUTTONS, CANCEL, MORE_RESULTS, ROWS, WITH_FILTER, WITH_TAB_BAR, QUICK_FILTER_BAR;

  public Value toValue()
  {
    return new StringValue(this.name());
  }
}
