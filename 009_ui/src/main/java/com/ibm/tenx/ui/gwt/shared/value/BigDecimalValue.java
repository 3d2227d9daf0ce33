/*
 * Wraps one BigDecimal as a Value; get returns it and toString delegates to it.
 */
package com.ibm.tenx.ui.gwt.shared.value;

import java.math.BigDecimal;

public class BigDecimalValue extends Value
{
  private BigDecimal _value;

  @SuppressWarnings("unused")
  private BigDecimalValue()
  {
  }

  public BigDecimalValue(BigDecimal value)
  {
    _value = value;
  }

  public BigDecimal get()
  {
    return _value;
  }

  public String toString()
  {
    return _value.toString();
  }
}
