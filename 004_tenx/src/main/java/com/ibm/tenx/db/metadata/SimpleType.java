/*
 * Provides one singleton per supported Java value class, and every constructor call adds the new
 * instance to a shared list. Behavior is chosen by identity tests such as this == INTEGER. toValue
 * converts an input into the type's Java class: nulls and runtime parameters pass through, values
 * already of that class are returned unchanged, and others are converted mostly from their string
 * form, with exactness checks for int and long. Serialization replaces an instance with a
 * TypeProxy carrying its class name.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.util.NumberUtil;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.db.RuntimeParameter;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Type information for a simple type.
 */
public class SimpleType implements Type, Comparable {

  /**
   * Must stay declared before the constants: static initializers run in textual order, and each
   * constructor adds to this list, so it would still be null otherwise.
   */
  private static final List<Type> s_simpleTypes = new ArrayList<Type>();
  public static final Type BIG_DECIMAL = new SimpleType(BigDecimal.class);
  public static final Type BOOLEAN = new SimpleType(Boolean.class);
  public static final Type BYTE_ARRAY = new SimpleType(byte[].class);
  public static final Type DATE = new SimpleType(Date.class);
  public static final Type DOUBLE = new SimpleType(Double.class);
  public static final Type INTEGER = new SimpleType(Integer.class);
  public static final Type LONG = new SimpleType(Long.class);
  public static final Type OBJECT = new SimpleType(Object.class);
  public static final Type SET = new SimpleType(Set.class);
  /** A date without a time of day */
  public static final Type SIMPLE_DATE = new SimpleType(java.sql.Date.class);
  public static final Type STRING = new SimpleType(String.class);
  /** A time of day without a date */
  public static final Type TIME = new SimpleType(Time.class);
  public static final Type TIMESTAMP = new SimpleType(Timestamp.class);

  private Class<?> _class;

  private SimpleType(Class<?> c) {
    _class = c;
    s_simpleTypes.add(this);
  }

  @Override
  public String getClassName() {
    // byte[].class.getName() is "[B", so this case gives the readable "byte[]" for both the class
    // name and the display name.
    if (this == BYTE_ARRAY) {
      return "byte[]";
    }
    return _class.getName();
  }

  @Override
  public String getName() {
    if (this == BYTE_ARRAY) {
      return "byte[]";
    }
    return _class.getSimpleName();
  }

  public static List<Type> getSimpleTypes() {
    // Returns the live shared list, in declaration order.
    return s_simpleTypes;
  }

  @Override
  public Class<?> getJavaClass() {
    return _class;
  }

  public int compareTo(Object that) {
    // A null argument compares as equal; otherwise types are ordered by their names.
    if (that == null) {
      return 0;
    }
    return SortUtil.compare(toString(), that.toString());
  }

  public Object toValue(Object value) {
    if (value == null) {
      return null;
    }

    // If the value is a runtime parameter then just return it
    //
    if (value instanceof RuntimeParameter) {
      return value;
    }

    // If the value is a string containing a runtime parameter then convert it to a
    // RuntimeParameter object
    //
    if (RuntimeParameter.isRuntimeParameter(null, value)) {
      // This check comes before the type checks, so a string holding a runtime parameter becomes a
      // RuntimeParameter even for STRING.
      return RuntimeParameter.parseParameter(null, (String)value);
    }

    // If the value is already the native type then just return it
    //
    if (getJavaClass().isAssignableFrom(value.getClass())) {
      // OBJECT always returns here, since every value is an Object.
      return value;
    }
    else if (this == BIG_DECIMAL) {
      return NumberUtil.toBigDecimal(value);
    }

    // Convert it from its string representation
    //
    String stringValue = value.toString();
    if (this == BOOLEAN) {
      // Never throws: "Y", "t" and "1" give true, while "yes", "0" and any other text give false.
      return stringValue.equalsIgnoreCase("true") || stringValue.equalsIgnoreCase("1")
          || stringValue.equalsIgnoreCase("y") || stringValue.equalsIgnoreCase("t");
    }
    else if (this == BYTE_ARRAY) {
      // Uses the platform default charset.
      return stringValue.getBytes();
    }
    else if (this == DATE) {
      try {
        return DateUtil.parseDate(stringValue);
      }
      catch (ParseException e) {
        throw new BaseRuntimeException(e);
      }
    }
    else if (this == DOUBLE) {
      if (value instanceof Number) {
        return ((Number)value).doubleValue();
      }
      // Text that is not a number throws NumberFormatException.
      return Double.parseDouble(stringValue);
    }
    else if (this == INTEGER) {
      int intValue;
      if (value instanceof Number) {
        intValue = ((Number)value).intValue();
        // Rejects any Number that narrowing changed: 2.5 narrows to 2, and 3000000000L narrows to
        // -1294967296, and both throw.
        if (((Number)value).doubleValue() != intValue) {
          throw new IllegalArgumentException();
        }
      }
      else {
        // intValueExact throws on a fraction or an overflow, so "1.5" and "3000000000" are
        // rejected. A Number argument is compared with its narrowed value above instead.
        intValue = new BigDecimal(stringValue).intValueExact();
      }
      validateNotOverflow(value, intValue);
      return intValue;
    }
    else if (this == LONG) {
      long longValue;
      if (value instanceof Number) {
        longValue = ((Number)value).longValue();
        if (((Number)value).doubleValue() != longValue) {
          throw new IllegalArgumentException();
        }
      }
      else {
        // longValueExact throws ArithmeticException for "1.5" or for text beyond the long range.
        longValue = new BigDecimal(stringValue).longValueExact();
      }
      validateNotOverflow(value, longValue);
      return longValue;
    }
    else if (this == SET && value instanceof Collection) {
      return new LinkedHashSet<Object>((Collection<?>)value);
    }
    else if (this == STRING) {
      return stringValue;
    }
    else if (this == SIMPLE_DATE) {
      if (value instanceof Date) {
        // Any Date, including a Timestamp, is converted through its milliseconds.
        return new java.sql.Date(((Date)value).getTime());
      }
      try {
        // "yyyy-mm-dd" is read as is; any other form goes through the general date parser.
        return java.sql.Date.valueOf(stringValue);
      }
      catch (IllegalArgumentException e) {
        try {
          return new java.sql.Date(DateUtil.parseDate(stringValue).getTime());
        }
        catch (ParseException pe) {
          throw new BaseRuntimeException(pe);
        }
      }
    }
    else if (this == TIME) {
      if (value instanceof Date) {
        return new Time(((Date)value).getTime());
      }
      // "hh:mm:ss"
      return Time.valueOf(stringValue);
    }
    else if (this == TIMESTAMP) {
      if (value instanceof Date) {
        return new Timestamp(((Date)value).getTime());
      }
      try {
        return new Timestamp(DateUtil.parseDate(stringValue).getTime());
      }
      catch (ParseException e) {
        throw new BaseRuntimeException(e);
      }
    }
    throw new UnsupportedOperationException("Don't know how to convert a "
        + value.getClass().getName() + " into a " + this + "!");
  }

  private void validateNotOverflow(Object value, Number convertedValue) {
    // Rechecks only values sitting exactly at the int or long limits by reparsing the original
    // text: 2147483647 passes, while a value that was clamped or wrapped onto a limit parses to a
    // different double and throws.
    if (convertedValue instanceof Integer) {
      int intValue = (Integer)convertedValue;
      if (intValue == Integer.MAX_VALUE || intValue == Integer.MIN_VALUE) {
        // We are at a boundary - it's likely that it overflowed. Check the value.
        String stringValue = value.toString();
        if (Double.parseDouble(stringValue) != new Double(intValue).doubleValue()) {
          // It overflowed
          throw new IllegalArgumentException();
        }
      }
    }
    else if (convertedValue instanceof Long) {
      long longValue = (Long)convertedValue;
      if (longValue == Long.MAX_VALUE || longValue == Long.MIN_VALUE) {
        // We are at a boundary - it's likely that it overflowed. Check the value.
        String stringValue = value.toString();
        if (Double.parseDouble(stringValue) != new Double(longValue).doubleValue()) {
          // It overflowed
          throw new IllegalArgumentException();
        }
      }
    }
    else {
      // Unknown type
      throw new IllegalArgumentException();
    }
  }

  @Override
  public String getId() {
    // The id is the display name, such as "Integer" or "byte[]".
    return getName();
  }

  @Override
  public boolean isNumeric() {
    return this == INTEGER || this == LONG || this == DOUBLE || this == BIG_DECIMAL;
  }

  private Object writeReplace() {
    // The proxy carries only the class name, such as "java.lang.Integer" or "byte[]".
    return new TypeProxy(getClassName());
  }

  @Override
  public String toString() {
    return getName();
  }

}
