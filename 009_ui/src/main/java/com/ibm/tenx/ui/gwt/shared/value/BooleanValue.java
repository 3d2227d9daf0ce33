package com.ibm.tenx.ui.gwt.shared.value;

/**
 * Wraps a primitive boolean as a Value; toString gives "true" or "false".
 */
public class BooleanValue extends Value
{
  private boolean _boolean;

  @SuppressWarnings("unused")
  private BooleanValue()
  {
  }

  public BooleanValue(boolean b)
  {
    _boolean = b;
  }

  public boolean get()
  {
    return _boolean;
  }

  public String toString()
  {
    return "" + _boolean;
  }
}
