package com.ibm.tenx.ws.client.json;

import com.google.gson.JsonPrimitive;
import com.ibm.tenx.ws.client.Entity;
import com.ibm.tenx.ws.client.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object built by the client for request payloads. Like the server's JSONObject, a period
 * in a property name denotes nesting ("a.b" sets "b" inside object "a"), names are written sorted,
 * and add() appends to an array property.
 */
public class JSONObject {
  /**
   * The property values by name, in the order they were set.
   */
  private Map<String, Object> _valuesByName = new LinkedHashMap<String, Object>();

  /**
   * Creates a new empty object.
   */
  public JSONObject() {
  }

  /**
   * Sets the value of a property, replacing any previous value.
   * @param name The property name; "a.b" sets "b" inside the nested object "a".
   * @param value The value: null, a String, Number, Boolean, Date, Entity, JSONObject, Map or
   *        Collection; anything else is written as its string form.
   */
  public void setValue(String name, Object value) {
    // Only the first period splits; the rest of the name recurses, so "a.b.c" sets "c" inside "b"
    // inside "a".
    int index = name.indexOf('.');
    if (index != -1) {
      // A value that is not an object at the prefix is replaced: setting "a" to 1 and then "a.b"
      // to 2 drops the 1.
      getOrCreateObject(name.substring(0, index)).setValue(name.substring(index + 1), value);
    }
    else {
      _valuesByName.put(name, value);
    }
  }

  /**
   * Adds a value to the end of the array property with the given name, creating the array if it
   * does not exist yet.
   * @param name The array property name; "a.b" adds to array "b" inside the nested object "a".
   * @param element The value to add.
   */
  @SuppressWarnings("unchecked")
  public void add(String name, Object element) {
    int index = name.indexOf('.');
    if (index != -1) {
      getOrCreateObject(name.substring(0, index)).add(name.substring(index + 1), element);
    }
    else {
      Object array = _valuesByName.get(name);
      // A List stored earlier by setValue is appended to in place, so the caller's list grows too.
      if (!(array instanceof List)) {
        // A name holding a single value is turned into an array holding that value first
        List<Object> list = new ArrayList<Object>();
        if (array != null) {
          list.add(array);
        }
        _valuesByName.put(name, list);
        array = list;
      }
      ((List<Object>) array).add(element);
    }
  }

  private JSONObject getOrCreateObject(String name) {
    Object value = _valuesByName.get(name);
    if (!(value instanceof JSONObject)) {
      value = new JSONObject();
      _valuesByName.put(name, value);
    }
    return (JSONObject) value;
  }

  /**
   * Converts this object to an indented JSON string.
   * @param indent The indentation level of this object (two spaces per level).
   * @return The JSON text.
   */
  public String toString(int indent) {
    StringBuffer json = new StringBuffer();
    json.append("{\n");
    List<String> names = new ArrayList<String>(_valuesByName.keySet());
    // Names are written in sorted order, not in the order they were set, so the output does not
    // depend on the set order; upper case sorts before lower case.
    Collections.sort(names);
    for (int i = 0; i < names.size(); i++) {
      if (i > 0) {
        json.append(",\n");
      }
      String name = names.get(i);
      appendIndent(json, indent + 1);
      // JsonPrimitive quotes the name and escapes its special characters.
      json.append(new JsonPrimitive(name).toString());
      json.append(": ");
      appendValue(json, _valuesByName.get(name), indent + 1);
    }
    // With no properties this gives "{\n\n}" at level 0.
    json.append("\n");
    appendIndent(json, indent);
    json.append("}");
    return json.toString();
  }

  private static void appendValue(StringBuffer json, Object value, int indent) {
    if (value == null) {
      json.append("null");
    }
    else if (value instanceof JSONObject) {
      json.append(((JSONObject) value).toString(indent));
    }
    else if (value instanceof Entity) {
      json.append(((Entity) value).toJSON(indent));
    }
    else if (value instanceof Map) {
      JSONObject object = new JSONObject();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        // Keys become their string form, so a null key is written as "null"; two keys with the
        // same string form keep the later value.
        object._valuesByName.put(String.valueOf(entry.getKey()), entry.getValue());
      }
      json.append(object.toString(indent));
    }
    else if (value instanceof Collection) {
      json.append("[");
      int i = 0;
      for (Object element : (Collection<?>) value) {
        // An empty collection gives "[]" with no line breaks inside.
        json.append(i++ > 0 ? ",\n" : "\n");
        appendIndent(json, indent + 1);
        appendValue(json, element, indent + 1);
      }
      if (i > 0) {
        json.append("\n");
        appendIndent(json, indent);
      }
      json.append("]");
    }
    else if (value instanceof Boolean || value instanceof Number) {
      // Numbers and booleans are written unquoted in their toString form.
      json.append(value.toString());
    }
    else if (value instanceof Date) {
      // Dates are quoted ISO 8601 strings in the default time zone.
      json.append(new JsonPrimitive(DateUtil.toISO8601((Date) value)).toString());
    }
    else {
      json.append(new JsonPrimitive(value.toString()).toString());
    }
  }

  private static void appendIndent(StringBuffer json, int indent) {
    for (int i = 0; i < indent; i++) {
      json.append("  ");
    }
  }

  /**
   * Converts this object to an indented JSON string.
   */
  @Override
  public String toString() {
    return toString(0);
  }
}
