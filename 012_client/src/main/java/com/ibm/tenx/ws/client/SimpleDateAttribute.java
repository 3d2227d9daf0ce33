/*
 * Attribute whose values must be dates; they are written as URL parameters in the simple date
 * format, and chained attributes keep that formatting.
 */
package com.ibm.tenx.ws.client;

import com.ibm.tenx.ws.client.util.DateUtil;

import java.util.Date;

public class SimpleDateAttribute extends Attribute
{
  public SimpleDateAttribute(String name)
  {
    super(name);
  }
  
  @Override
  protected Attribute createAttributeChain(Attribute attribute)
  {
    // The passed attribute's name becomes the prefix, so chaining "created" onto "owner" yields
    // "owner.created".
    return new SimpleDateAttribute(attribute.getName() + "." + getName());
  }
  
  @Override
  protected String toFormattedURLParameter(Object value)
  {
    // Any non-Date value, including null, is rejected rather than formatted.
    if (!(value instanceof Date))
    {
      throw new IllegalArgumentException("Value must be a date!");
    }
    
    return DateUtil.formatSimpleDate((Date) value);
  }
}
