/*
 * Turns a size value into a whole-number CSS extent string ending in "px" or "%", returned as a
 * StringValue; null input gives null.
 */
package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

public class ExtentProperty extends Property
{
  ExtentProperty(String name)
  {
    super(name);
  }

  @Override
  public Value toValue(Object obj)
  {
    if (obj == null)
    {
      return null;
    }

    String extent = null;
    // intValue truncates numbers, so 12.7 becomes "12" and then "12px"; the dot check below
    // matters only for strings.
    if (obj instanceof Number)
    {
      extent = "" + ((Number) obj).intValue();
    }
    else
    {
      extent = obj.toString();
    }

    // No fractions
    boolean pct = extent.endsWith("%");
    int i = extent.indexOf(".");
    // Cuts at the first dot, so "50.5%" becomes "50" and then gets its "%" back, and "10.5px"
    // becomes "10", which gets "px" below.
    if (i != -1)
    {
      extent = extent.substring(0, i);
      if (pct)
      {
        extent += "%";
      }
    }

    if (!pct && !extent.endsWith("px"))
    {
      extent += "px";
    }

    return new StringValue(extent);
  }
}
