/*
 * Wraps a java.util.Date as a Value; toString uses Date.toString.
 */
package com.ibm.tenx.ui.gwt.shared.value;

import java.util.Date;

public class DateValue extends Value
{
  private Date _date;

  @SuppressWarnings("unused")
  private DateValue()
  {
  }

  public DateValue(Date date)
  {
    _date = date;
  }

  public Date get()
  {
    return _date;
  }

  public String toString()
  {
    return _date.toString();
  }
}
