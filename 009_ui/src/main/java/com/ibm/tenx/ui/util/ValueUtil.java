package com.ibm.tenx.ui.util;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;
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
import com.ibm.tenx.ui.misc.TextDirection;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.window.WindowState;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between the server's native property values and the shared Value objects sent to and
 * received from the browser client.
 */
public class ValueUtil
{
  private ValueUtil()
  {
  }

  /**
   * Converts a native value to its Value form. Components (icons included) become their ComponentValues,
   * other component properties (colours, extents, enums...) give their own value, messages are translated,
   * collections, arrays and maps are converted element by element, and anything else is sent as
   * its string form. Null stays null.
   */
  public static Value toValue(Object o)
  {
    if (o == null)
    {
      return null;
    }
    else if (o instanceof Value)
    {
      // Values pass through unchanged, so converting twice does nothing more.
      return (Value)o;
    }
    else if (o instanceof Component)
    {
      // checked first, so an icon (a component that is also a property) is sent whole, as a
      // dynamic icon needs its definition
      return ((Component)o).toValues();
    }
    else if (o instanceof ComponentProperty)
    {
      return ((ComponentProperty)o).toValue();
    }
    else if (o instanceof String)
    {
      return new StringValue((String)o);
    }
    else if (o instanceof Boolean)
    {
      return new BooleanValue((Boolean)o);
    }
    else if (o instanceof Integer || o instanceof Short || o instanceof Byte)
    {
      // Short and Byte widen to an IntegerValue and come back from toNative as Integer; (short) 5
      // returns as Integer 5.
      return new IntegerValue(((Number)o).intValue());
    }
    else if (o instanceof Long)
    {
      return new LongValue((Long)o);
    }
    else if (o instanceof Double || o instanceof Float)
    {
      // A Float is widened to double, so 0.1f arrives as 0.10000000149011612.
      return new DoubleValue(((Number)o).doubleValue());
    }
    else if (o instanceof BigDecimal)
    {
      return new BigDecimalValue((BigDecimal)o);
    }
    else if (o instanceof BigInteger)
    {
      // A BigInteger comes back from toNative as a BigDecimal with no fraction digits; 7 returns
      // as 7.
      return new BigDecimalValue(new BigDecimal((BigInteger)o));
    }
    else if (o instanceof Number)
    {
      // Any other Number is sent as a double, so values beyond double precision are rounded.
      return new DoubleValue(((Number)o).doubleValue());
    }
    else if (o instanceof Date)
    {
      return new DateValue((Date)o);
    }
    else if (o instanceof Message)
    {
      // Translated when converted; the client receives text, never the message itself.
      return new StringValue(((Message)o).translate());
    }
    else if (o instanceof Enum)
    {
      // Sent by name. toNative(Property, Value) turns the name back into a constant only for the
      // properties it lists; elsewhere it stays a String.
      return new StringValue(((Enum<?>)o).name());
    }
    else if (o instanceof Collection)
    {
      ArrayList<Value> list = new ArrayList<Value>();
      for (Object element : (Collection<?>)o)
      {
        // Null elements stay null in the list, and order is kept.
        list.add(toValue(element));
      }
      return new ArrayListValue(list);
    }
    else if (o instanceof Object[])
    {
      // Only object arrays match here; an int[] is not an Object[] and reaches the string form
      // below.
      ArrayList<Value> list = new ArrayList<Value>();
      for (Object element : (Object[])o)
      {
        list.add(toValue(element));
      }
      return new ArrayListValue(list);
    }
    else if (o instanceof Map)
    {
      HashMap<String, Value> map = new HashMap<String, Value>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>)o).entrySet())
      {
        // Keys become strings, and a null key becomes "null". Keys such as 1 and "1" map to the
        // same entry, and only one of them is kept.
        map.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
      }
      return new HashMapValue(map);
    }
    else
    {
      // Anything else is sent as its toString text and comes back from toNative as a String.
      return new StringValue(o.toString());
    }
  }

  /**
   * Converts a value received from the client to the native form components keep: Boolean,
   * Integer, Long, Double, BigDecimal, String, Date, lists and string-keyed maps of these. Other
   * values (such as ComponentValues) are returned as they are.
   */
  public static Object toNative(Value value)
  {
    if (value == null)
    {
      return null;
    }
    else if (value instanceof StringValue)
    {
      return ((StringValue)value).get();
    }
    else if (value instanceof BooleanValue)
    {
      return ((BooleanValue)value).get();
    }
    else if (value instanceof IntegerValue)
    {
      return ((IntegerValue)value).get();
    }
    else if (value instanceof LongValue)
    {
      return ((LongValue)value).get();
    }
    else if (value instanceof DoubleValue)
    {
      return ((DoubleValue)value).get();
    }
    else if (value instanceof BigDecimalValue)
    {
      return ((BigDecimalValue)value).get();
    }
    else if (value instanceof DateValue)
    {
      return ((DateValue)value).get();
    }
    else if (value instanceof ArrayListValue)
    {
      List<Value> values = ((ArrayListValue)value).get();
      if (values == null)
      {
        // A null list stays null rather than becoming empty; the same holds for maps below.
        return null;
      }
      List<Object> list = new ArrayList<Object>(values.size());
      for (Value element : values)
      {
        list.add(toNative(element));
      }
      return list;
    }
    else if (value instanceof HashMapValue)
    {
      Map<String, Value> values = ((HashMapValue)value).get();
      if (values == null)
      {
        return null;
      }
      Map<String, Object> map = new HashMap<String, Object>();
      for (Map.Entry<String, Value> entry : values.entrySet())
      {
        map.put(entry.getKey(), toNative(entry.getValue()));
      }
      return map;
    }
    return value;
  }

  /**
   * Converts a value the client sent for the given property to its native form. Properties whose
   * components keep an enum get the enum constant named by the value.
   */
  public static Object toNative(Property property, Value value)
  {
    Object nativeValue = toNative(value);
    // Only string values are mapped; strings for other properties are returned as sent.
    if (nativeValue instanceof String)
    {
      String name = (String)nativeValue;
      if (property == Property.VALUE_CHANGED_MODE)
      {
        // valueOf throws IllegalArgumentException for a name that is not a constant of the enum.
        return ValueChangedMode.valueOf(name);
      }
      else if (property == Property.TEXT_DIRECTION)
      {
        return TextDirection.valueOf(name);
      }
      else if (property == Property.WINDOW_STATE)
      {
        return WindowState.valueOf(name);
      }
    }
    return nativeValue;
  }
}
