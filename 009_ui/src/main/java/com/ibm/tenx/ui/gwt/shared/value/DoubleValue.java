/*
 * Wraps a double as a NumberValue; intValue and longValue cast, so they truncate toward zero: -2.7
 * gives -2.
 */
package com.ibm.tenx.ui.gwt.shared.value;

/**
 * intValue and longValue drop the fraction.
 */
public class DoubleValue extends NumberValue
{
  private double _double;

  @SuppressWarnings("unused")
  private DoubleValue()
  {
  }

  public DoubleValue(double d)
  {
    _double = d;
  }

  public double get()
  {
    return _double;
  }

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
    return (long)get();
  }
  
  public String toString()
  {
    // Java's double formatting, so 3 prints as "3.0".
    return "" + _double;
  }
}
