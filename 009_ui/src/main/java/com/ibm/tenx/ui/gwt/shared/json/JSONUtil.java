/*
 * Turns loosely typed values parsed from JSON into the shared Value wrappers. toValue picks a
 * converter by the value's runtime class and recurses through toHashMapValue for nested maps. Each
 * typed converter also accepts a String or any object whose toString text parses, so callers that
 * know the expected type can call it directly.
 */
package com.ibm.tenx.ui.gwt.shared.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JSONUtil
{
  private JSONUtil()
  {
  }

  public static BigDecimalValue toBigDecimalValue(Object jsonValue)
  {
    if (jsonValue instanceof BigDecimal)
      return new BigDecimalValue((BigDecimal)jsonValue);
    if (jsonValue instanceof String)
      return new BigDecimalValue(new BigDecimal((String)jsonValue));
    // Fallback through toString: for example, Integer 5 gives "5" and then BigDecimal 5. A null
    // input throws NullPointerException at this last line, as in the other converters.
    return new BigDecimalValue(new BigDecimal(jsonValue.toString()));
  }

  public static BooleanValue toBooleanValue(Object jsonValue)
  {
    if (jsonValue instanceof Boolean)
      return new BooleanValue((Boolean)jsonValue);
    if (jsonValue instanceof String)
      return new BooleanValue(((String)jsonValue).equals("true"));
    return new BooleanValue(jsonValue.toString().equals("true"));
  }

  public static DateValue toDateValue(Object jsonValue)
  {
    if (jsonValue instanceof Date)
      return new DateValue((Date)jsonValue);
    // The format expects values like 2000-01-31T13:45:00.000-0500; a String may be the bare
    // value or its quoted JSON form.
    Gson gson = (new GsonBuilder()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    Date date = null;
    // A new Gson is built on every call. A quoted string is already JSON text, while a bare one is
    // wrapped in JsonPrimitive so that Gson receives a JSON string element; any other object is
    // passed as its toString text.
    if (jsonValue instanceof String)
      date = ((String)jsonValue).startsWith("\"") ? gson.fromJson((String)jsonValue, Date.class)
          : gson.fromJson(new JsonPrimitive((String)jsonValue), Date.class);
    else
      date = gson.fromJson(jsonValue.toString(), Date.class);
    return new DateValue(date);
  }

  public static DoubleValue toDoubleValue(Object jsonValue)
  {
    if (jsonValue instanceof Double)
      return new DoubleValue((Double)jsonValue);
    // Any other Number widens through doubleValue, for example Integer 3 gives 3.0, and a
    // BigDecimal beyond double precision is rounded.
    if (jsonValue instanceof Number)
      return new DoubleValue(((Number)jsonValue).doubleValue());
    if (jsonValue instanceof String)
      return new DoubleValue(Double.parseDouble((String)jsonValue));
    return new DoubleValue(Double.parseDouble(jsonValue.toString()));
  }

  public static IntegerValue toIntegerValue(Object jsonValue)
  {
    if (jsonValue instanceof Integer)
      return new IntegerValue((Integer)jsonValue);
    // Other Numbers narrow through intValue: Double 2.9 gives 2, and Long 4294967297 keeps only
    // its low 32 bits and gives 1.
    if (jsonValue instanceof Number)
      return new IntegerValue(((Number)jsonValue).intValue());
    if (jsonValue instanceof String)
      return new IntegerValue(Integer.parseInt((String)jsonValue));
    return new IntegerValue(Integer.parseInt(jsonValue.toString()));
  }

  public static LongValue toLongValue(Object jsonValue)
  {
    if (jsonValue instanceof Long)
      return new LongValue((Long)jsonValue);
    // Other Numbers narrow through longValue, so Double 2.9 gives 2; the fraction is dropped, not
    // rounded.
    if (jsonValue instanceof Number)
      return new LongValue(((Number)jsonValue).longValue());
    if (jsonValue instanceof String)
      return new LongValue(Long.parseLong((String)jsonValue));
    return new LongValue(Long.parseLong(jsonValue.toString()));
  }

  public static StringValue toStringValue(Object jsonValue)
  {
    if (jsonValue instanceof String)
      return new StringValue((String)jsonValue);
    // Any other object keeps its toString text; for example, Integer 7 becomes "7".
    return new StringValue(jsonValue.toString());
  }

  /**
   * Convert a JSON object value into a com.ibm.tenx.ui.gwt.shared.value.Value
   * 
   * @param jsonValue
   *          The value to convert
   * @return The appropriate Value
   */
  public static Value toValue(Object jsonValue)
  {
    // A JSON null maps to a null Value, so null map entries stay as null entries in
    // toHashMapValue.
    if (jsonValue == null)
      return null;

    if (jsonValue instanceof BigDecimal)
      return toBigDecimalValue(jsonValue);
    if (jsonValue instanceof Boolean)
      return toBooleanValue(jsonValue);
    if (jsonValue instanceof Date)
      return toDateValue(jsonValue);
    if (jsonValue instanceof Double)
      return toDoubleValue(jsonValue);
    if (jsonValue instanceof Integer)
      return toIntegerValue(jsonValue);
    if (jsonValue instanceof Long)
      return toLongValue(jsonValue);
    if (jsonValue instanceof String)
      return toStringValue(jsonValue);
    // toHashMapValue calls back into toValue for each entry, so nested maps become nested
    // HashMapValues.
    if (jsonValue instanceof Map)
      return toHashMapValue(jsonValue);

    throw new RuntimeException("Don't know how to convert " + jsonValue + " ("
        + jsonValue.getClass().getName() + ") into a Value!");
  }

  /**
   * Convert a map into a com.ibm.tenx.ui.gwt.shared.value.HashMapValue
   * 
   * @param jsonValue
   *          The map to convert
   * @return The appropriate Value
   */
  public static Value toHashMapValue(Object jsonValue)
  {
    if (jsonValue instanceof Map)
    {
      @SuppressWarnings("unchecked")
      Map<String, Object> jsonMap = (Map<String, Object>)jsonValue;
      HashMap<String, Value> map = new HashMap<String, Value>();
      // The enhanced for loop casts each key to String, so a map with a non-String key fails here
      // with ClassCastException despite the unchecked cast above.
      for (String key : jsonMap.keySet())
      {
        map.put(key, toValue(jsonMap.get(key)));
      }
      return new HashMapValue(map);
    }

    // A null jsonValue also ends here, where getClass in the message throws NullPointerException
    // instead.
    throw new RuntimeException("Don't know how to convert " + jsonValue + " ("
        + jsonValue.getClass().getName() + ") into a Map!");
  }
}
