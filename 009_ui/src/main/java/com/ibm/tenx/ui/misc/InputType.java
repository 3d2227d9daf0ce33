package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Enumerates the types of inputs; each is sent as its lower-case name with hyphens for underscores.
 */
public enum InputType implements ComponentProperty
{
  COLOR,
  DATE,
  DATETIME,
  DATETIME_LOCAL,
  EMAIL,
  MONTH,
  NUMBER,
  PASSWORD,
  RANGE,
  SEARCH,
  TEL,
  TIME,
  URL,
  WEEK;

  @Override
  public Value toValue()
  {
    // For example DATETIME_LOCAL is sent as "datetime-local".
    String value = name().toLowerCase();
    value = value.replace('_', '-');
    return new StringValue(value);
  }
}
