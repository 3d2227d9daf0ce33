/*
 * Wraps an int as a NumberValue; doubleValue and longValue widen it without loss, so 7 gives 7.0
 * and 7L.
 */
package com.ibm.tenx.ui.gwt.shared.value;

public class IntegerValue extends NumberValue
{
  private int _int;

  @SuppressWarnings("unused")
  private IntegerValue()
  {
  }

  public IntegerValue(int i)
  {
    _int = i;
  }

  public int get()
  {
    return _int;
  }

  public int intValue()
  {
    return get();
  }
  
  public double doubleValue()
  {
    return get();
  }

  public long longValue()
  {
    return get();
  }
  
  public String toString()
  {
    return "" + _int;
  }
}
