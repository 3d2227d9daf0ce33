/*
 * A java.text.Format that passes values through unchanged when formatting. When parsing, it trims
 * the text and checks it as a database identifier for the type given at construction.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

public class DatabaseIdentifierFormat extends Format {

  private Object _type;

  public DatabaseIdentifierFormat(Object type) {
    _type = type;
  }

  public StringBuffer format(Object value, StringBuffer sb, FieldPosition fp) {
    sb.append(value);
    return sb;
  }

  public Object parseObject(String source) throws java.text.ParseException {
    try {
      // Trimming first means " ORDERS " is validated and returned as "ORDERS".
      source = source.trim();
      StringUtil.validateDatabaseIdentifier(source, StringUtil.toString(_type));
      return source;
    } catch (ValidationException e) {
      // Offset 0 is used because the check does not report which character failed.
      throw new ParseException(e.getLocalizedMessage(), 0);
    }
  }

  public Object parseObject(String source, ParsePosition pp) {
    throw new UnsupportedOperationException();
  }
}
