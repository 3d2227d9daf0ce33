/*
 * Holds a single object value; each post replaces the previous one.
 */
package com.ibm.tenx.ui.page;

import java.io.Serializable;

public class Clipboard implements Serializable
{
  private Object _value;

  public void post(Object value)
  {
    _value = value;
  }

  public Object get()
  {
    return _value;
  }
}
