/*
 * Base for numeric Values, giving int, double and long views of one number.
 */
package com.ibm.tenx.ui.gwt.shared.value;

public abstract class NumberValue extends Value
{
  protected NumberValue()
  {
  }
  
  public abstract int intValue();

  public abstract double doubleValue();

  public abstract long longValue();
}
