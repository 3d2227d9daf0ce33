/*
 * A java.text.Format that formats any value by appending its string form. It parses text by
 * trimming it and checking that it is a valid Java class name, and turns a validation failure into
 * a ParseException at offset 0.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

public class JavaIdentifierFormat
  extends Format
{
  /** The identifier type, passed on to the name validation */
  private Object _type;

  public JavaIdentifierFormat(Object type)
  {
    _type = type;
  }
  
  @Override
  public StringBuffer format(Object value, StringBuffer sb, FieldPosition pos)
  {
    sb.append(value);
    return sb;
  }

  @Override
  public Object parseObject(String s)
    throws ParseException
  {
    try
    {
      s = s.trim();
      StringUtil.validateJavaClassName(s, StringUtil.toString(_type));
      return s;
    }
    catch (ValidationException e)
    {
      throw new ParseException(e.getLocalizedMessage(), 0);
    }
  }

  @Override
  public Object parseObject(String source, ParsePosition pos)
  {
    // Format's inherited one-argument parseObject would delegate here, so the override above is
    // what makes parsing work.
    throw new UnsupportedOperationException();
  }
}
