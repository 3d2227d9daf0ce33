/*
 * Wraps a primitive long as a NumberValue.
 */
package com.ibm.tenx.ui.gwt.shared.value;

public class LongValue extends NumberValue
{
  private long _long;

  @SuppressWarnings("unused")
  private LongValue()
  {
  }

  public LongValue(long l)
  {
    _long = l;
  }

  public long get()
  {
    return _long;
  }

  /**
   * The cast keeps only the low 32 bits, so 4294967297L gives 1.
   */
  public int intValue()
  {
    return (int)get();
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
    return "" + _long;
  }
}
