/*
 * Wraps a String as a Value. toString returns the raw string, which may be null.
 */
package com.ibm.tenx.ui.gwt.shared.value;

public class StringValue extends Value
{
  private String _string;

  @SuppressWarnings("unused")
  private StringValue()
  {
  }

  public StringValue(String s)
  {
    _string = s;
  }

  public String get()
  {
    return _string;
  }

  public String toString()
  {
    return _string;
  }
}
