/*
 * Converts between plain Java objects and the shared Value wrappers, and reads typed numbers,
 * booleans, strings, maps and lists out of Values. toValue and toNative mirror each other: they
 * recurse through lists and maps, so nested structures convert in one call. The typed getters
 * return 0, false or null for a null Value and throw a RuntimeException for a Value type they
 * cannot convert.
 */
package com.ibm.tenx.ui.gwt.client;

import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.BigDecimalValue;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.DateValue;
import com.ibm.tenx.ui.gwt.shared.value.DoubleValue;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.LongValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ValueUtil
  {
  private ValueUtil()
    {
    }

  /**
   * Wraps a Java object in the matching Value type; null maps to null. Any type not listed, such
   * as Float or Short, reaches the final throw.
   */
  static Value toValue(Object value)
    {
    if (value == null)
      return null;

    // A Value is returned as it is, so passing an already wrapped value is harmless and lists that
    // hold Values mix freely with raw objects.
    if (value instanceof Value)
      return ((Value)value);

    if (value instanceof String)
      return new StringValue((String)value);
    if (value instanceof Boolean)
      return new BooleanValue((Boolean)value);
    if (value instanceof Date)
      return new DateValue((Date)value);
    if (value instanceof Long)
      return new LongValue((Long)value);
    if (value instanceof Integer)
      return new IntegerValue((Integer)value);
    if (value instanceof Double)
      return new DoubleValue((Double)value);
    if (value instanceof BigDecimal)
      return new BigDecimalValue((BigDecimal)value);

    // Each element is converted recursively, so nested lists and maps work and a null element
    // becomes a null entry.
    if (value instanceof List)
      {
      List list = (List)value;
      ArrayList<Value> values = new ArrayList<Value>();
      for (Object o : list)
        values.add(toValue(o));
      return new ArrayListValue(values);
      }
    if (value instanceof Map)
      {
      Map map = (Map)value;
      HashMap<String, Value> values = new HashMap<String, Value>();
      // Keys are stringified, so the keys 1 and "1" collapse into one entry, and whichever is
      // visited last wins.
      for (Object key : map.keySet())
        values.put("" + key, toValue(map.get(key)));
      return new HashMapValue(values);
      }

    throw new RuntimeException("Unrecognized value: " + value.getClass());
    }

  /**
   * Unwraps a Value back to a Java object, rebuilding lists as ArrayList and maps as HashMap with
   * String keys, converting each entry recursively; null gives null.
   */
  static Object toNative(Value value)
    {
    Object o = null;

    if (value != null)
      {
      if (value instanceof ArrayListValue)
        {
        ArrayList list = new ArrayList();
        for (Value listValue : ((ArrayListValue)value).get())
          list.add(toNative(listValue));
        o = list;
        }
      else if (value instanceof BooleanValue)
        o = ((BooleanValue)value).get();
      else if (value instanceof DateValue)
        o = ((DateValue)value).get();
      else if (value instanceof DoubleValue)
        o = ((DoubleValue)value).get();
      else if (value instanceof HashMapValue)
        {
        HashMap map = new HashMap();
        HashMap<String, Value> valueMap = ((HashMapValue)value).get();
        for (String key : valueMap.keySet())
          map.put(key, toNative(valueMap.get(key)));
        o = map;
        }
      else if (value instanceof LongValue)
        o = ((LongValue)value).get();
      else if (value instanceof StringValue)
        o = ((StringValue)value).get();
      else if (value instanceof IntegerValue)
        o = ((IntegerValue)value).get();
      else if (value instanceof BigDecimalValue)
        o = ((BigDecimalValue)value).get();
      else
        throw new RuntimeException("Unrecognized value: " + value.getClass());
      }

    return o;
    }

  /**
   * A non-null Value that is not a BooleanValue fails the cast with a ClassCastException.
   */
  static boolean getBoolean(Value value)
    {
    if (value == null)
      return false;

    return ((BooleanValue)value).get();
    }

  static boolean getBoolean(Value value, boolean defaultVal)
    {
    if (value == null)
      return defaultVal;

    return ((BooleanValue)value).get();
    }

  /**
   * Accepts any numeric Value type, narrowing with Java casts or BigDecimal.intValue.
   */
  static int getInt(Value value)
    {
    if (value == null)
      return 0;

    if (value instanceof BigDecimalValue)
      return ((BigDecimalValue)value).get().intValue();
    // The double cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
    if (value instanceof DoubleValue)
      return (int)((DoubleValue)value).get();
    if (value instanceof IntegerValue)
      return ((IntegerValue)value).get();
    if (value instanceof LongValue)
      return (int)((LongValue)value).get();

    throw new RuntimeException("Don't know how to convert a " + value.getClass().getName() + " to an int!");
    }

  static int getInt(Value value, int defaultVal)
    {
    if (value == null)
      return defaultVal;

    return getInt(value);
    }

  static long getLong(Value value)
    {
    if (value == null)
      return 0;

    if (value instanceof BigDecimalValue)
      return ((BigDecimalValue)value).get().longValue();
    if (value instanceof DoubleValue)
      return (long)((DoubleValue)value).get();
    if (value instanceof IntegerValue)
      return ((IntegerValue)value).get();
    if (value instanceof LongValue)
      return ((LongValue)value).get();

    throw new RuntimeException("Don't know how to convert a " + value.getClass().getName() + " to a long!");
    }

  /**
   * A StringValue yields its text; any other Value falls back to its own toString.
   */
  static String getString(Value value)
    {
    if (value == null)
      return null;

    if (value instanceof StringValue)
      return ((StringValue)value).get();

    return value.toString();
    }

  /**
   * A Value argument is routed to the Value overload; anything else is parsed from its string
   * form.
   */
  static int getInt(Object value)
    {
    if (value == null)
      return 0;

    if (value instanceof Value)
      return getInt((Value)value);

    // For example, the string "12.7" becomes 12, while a non-numeric string makes the BigDecimal
    // constructor throw NumberFormatException.
    return new BigDecimal("" + value).intValue();
    }

  static double getDouble(Value value)
    {
    if (value == null)
      return 0;

    if (value instanceof BigDecimalValue)
      return ((BigDecimalValue)value).get().doubleValue();
    if (value instanceof DoubleValue)
      return ((DoubleValue)value).get();
    if (value instanceof IntegerValue)
      return ((IntegerValue)value).get();
    if (value instanceof LongValue)
      return ((LongValue)value).get();

    throw new RuntimeException("Don't know how to convert a " + value.getClass().getName() + " to a double!");
    }

  /**
   * The cast comes before the null check because casting null is legal; a non-null Value of
   * another type throws ClassCastException.
   */
  static Map<String, Value> getMap(Value value)
    {
    HashMapValue map = (HashMapValue)value;

    if (map == null)
      return null;

    return map.get();
    }

  static List<Value> getList(Value value)
    {
    ArrayListValue list = (ArrayListValue)value;

    if (list == null)
      return null;

    return list.get();
    }
  }
