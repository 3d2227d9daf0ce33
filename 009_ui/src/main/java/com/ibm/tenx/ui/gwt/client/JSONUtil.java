/*
 * Converts between GWT JSON values and the shared UI model on the client. Incoming server messages
 * are decoded into component updates, commands, ComponentValues and typed Value wrappers. Outgoing
 * ClientEvent and DataRequest objects are encoded back into JSON. Decoding starts at
 * toComponentUpdate, which dispatches on the "update-type" string and uses fromJSON and toValue
 * for property values; toValue recurses into arrays, maps, nested components and nested commands.
 * The scalar helpers share one convention: missing or JSON null input gives null (false or 0 for
 * primitives), and an unexpected JSON kind throws a RuntimeException. Dates travel as ISO 8601
 * strings both ways, and a date held under the "value" property is carried in a separate
 * "date-value" key.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNull;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.command.ContextMenuCommand;
import com.ibm.tenx.ui.gwt.shared.command.DownloadCommand;
import com.ibm.tenx.ui.gwt.shared.command.ExecuteJavaScriptCommand;
import com.ibm.tenx.ui.gwt.shared.command.FetchCommand;
import com.ibm.tenx.ui.gwt.shared.command.FireEventCommand;
import com.ibm.tenx.ui.gwt.shared.command.FocusCommand;
import com.ibm.tenx.ui.gwt.shared.command.NavigationCommand;
import com.ibm.tenx.ui.gwt.shared.command.PlayEffectCommand;
import com.ibm.tenx.ui.gwt.shared.command.PopupCommand;
import com.ibm.tenx.ui.gwt.shared.command.ReloadCommand;
import com.ibm.tenx.ui.gwt.shared.command.RowCommand;
import com.ibm.tenx.ui.gwt.shared.command.ScrollCommand;
import com.ibm.tenx.ui.gwt.shared.command.SetPropertyCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentAdd;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentRemove;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.event.ElementAdd;
import com.ibm.tenx.ui.gwt.shared.event.ElementPut;
import com.ibm.tenx.ui.gwt.shared.event.ElementRemove;
import com.ibm.tenx.ui.gwt.shared.event.ElementUpdate;
import com.ibm.tenx.ui.gwt.shared.event.InvokeMethodResult;
import com.ibm.tenx.ui.gwt.shared.property.DateProperty;
import com.ibm.tenx.ui.gwt.shared.property.HashMapProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.service.ClientEvent;
import com.ibm.tenx.ui.gwt.shared.service.DataRequest;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.BigDecimalValue;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.DateValue;
import com.ibm.tenx.ui.gwt.shared.value.DoubleValue;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.LongValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for converting between JSON values and Java value objects.
 */
public class JSONUtil {

  /**
   * Private, so the class is reached only through its static methods and holds no state.
   */
  private JSONUtil() {
  }

  /**
   * Lenient boolean read. Missing or JSON null gives false, and a JSON boolean gives its own
   * value. A string is true only when it is exactly "true", so "TRUE" or "yes" give false. Numbers
   * and any other kind throw.
   */
  public static boolean toBoolean(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return false;
    }
    if (jsonValue instanceof JSONBoolean) {
      return ((JSONBoolean) jsonValue).booleanValue();
    }
    if (jsonValue instanceof JSONString) {
      return ((JSONString) jsonValue).stringValue().equals("true");
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into a boolean!");
  }

  /**
   * Unlike toBoolean, this keeps absence distinct from false by returning null. It accepts only a
   * JSON boolean, so the string "true" throws here.
   */
  public static BooleanValue toBooleanValue(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return null;
    }
    if (jsonValue instanceof JSONBoolean) {
      return new BooleanValue(((JSONBoolean) jsonValue).booleanValue());
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into an BooleanValue!");
  }

  /**
   * Same result as toComponentUpdate; commands and component updates share one decoding path.
   */
  public static ComponentUpdate toCommand(JSONObject jsonValue) {
    return toComponentUpdate(jsonValue);
  }

  /**
   * "update-type" must be present, because its string is compared with equals before any branch is
   * chosen. "cid" may be missing, which leaves a null component id.
   */
  public static ComponentUpdate toComponentUpdate(JSONObject jsonValue) {
    String componentId = toString(jsonValue.get("cid"));
    String updateType = toString(jsonValue.get("update-type"));

    ComponentUpdate update = null;

    // A plain property change: the named property is stored with no value of its own, and the
    // changed values follow in "values". DATE_VALUE is folded into VALUE so dates, sent under
    // their own key, land on the component's ordinary value.
    if (updateType.equals("ComponentUpdate")) {
      Property property = Property.getProperty(toString(jsonValue.get("property")));
      Property componentUpdateProperty = property;
      if (property == Property.DATE_VALUE) {
        componentUpdateProperty = Property.VALUE;
      }
      update = new ComponentUpdate(componentId, componentUpdateProperty, null);

      // "values" must be a JSON object when present; any other JSON kind makes the cast throw
      // ClassCastException.
      JSONObject values = (JSONObject) jsonValue.get("values");
      if (values != null) {
        for (String key : values.keySet()) {
          // missing (not null) indicates that the value did not change, ignore
          // it
          if (values.get(key) == null) {
            continue;
          }

          // Keys the Property registry does not know come back null and are kept below under their
          // raw string name, decoded by JSON form only.
          Property aProperty = Property.getProperty(key);

          // A date entry is decoded as a date but stored under VALUE, matching the folding of the
          // update's own property above.
          if (aProperty == Property.DATE_VALUE) {
            update.set(Property.VALUE, fromJSON(aProperty, values.get(key)));
          } else {
            // Always true at this point, since missing entries were already skipped above; a
            // JSONNull entry decodes to null, which clears the property.
            if (aProperty == null) {
              update.set(key, toValue(values.get(key)));
            } else if (values.get(key) != null) {
              update.set(aProperty, fromJSON(aProperty, values.get(key)));
            }
          }
        }
      }
    } else if (updateType.equals("ComponentAdd")) {
      // The child is inserted at "index", which reads as 0 when missing. Its full state comes from
      // "component-added"; when that key is absent the component values are null.
      int index = toInt(jsonValue.get("index"));
      update = new ComponentAdd(componentId, null, index);

      JSONObject value = (JSONObject) jsonValue.get("component-added");
      ((ComponentAdd) update).setComponentAdded(toComponentValues(value));
    } else if (updateType.equals("ComponentRemove")) {
      // Only the removed child's id is sent; the parent is the update's own "cid".
      String componentIdRemoved = toString(jsonValue.get("component-removed"));
      update = new ComponentRemove(componentId, componentIdRemoved);
    } else if (updateType.equals("ContextMenuCommand")) {
      int left = toInt(jsonValue.get("left"));
      int top = toInt(jsonValue.get("top"));
      update = new ContextMenuCommand(left, top);
    } else if (updateType.equals("DownloadCommand")) {
      String url = toString(jsonValue.get("url"));
      update = new DownloadCommand(url);
    } else if (updateType.equals("ExecuteJavaScriptCommand")) {
      // A script body, when present, wins over "url". With neither key, fromURL receives a null
      // url. "remove-script-after-adding" reads as false when missing.
      String script = toString(jsonValue.get("script"));
      boolean removeScriptAfterAdding = toBoolean(jsonValue.get("remove-script-after-adding"));
      if (script != null) {
        update = ExecuteJavaScriptCommand.fromString(script, removeScriptAfterAdding);
      } else {
        String url = toString(jsonValue.get("url"));
        update = ExecuteJavaScriptCommand.fromURL(url, removeScriptAfterAdding);
      }
    } else if (updateType.equals("FetchCommand")) {
      // A missing "append" reads as false.
      update = new FetchCommand(toBoolean(jsonValue.get("append")));
    } else if (updateType.equals("FireEventCommand")) {
      // the event's arguments travel as the command's values
      update = new FireEventCommand(toString(jsonValue.get("name")));
      // Arguments are decoded by JSON form only, with no Property lookup, so a number argument
      // such as 4 becomes DoubleValue 4.0.
      JSONObject args = (JSONObject) jsonValue.get("values");
      if (args != null) {
        for (String key : args.keySet()) {
          update.set(key, toValue(args.get(key)));
        }
      }
    } else if (updateType.equals("FocusCommand")) {
      update = new FocusCommand();
    } else if (updateType.equals("NavigationCommand") || updateType.equals("DownloadCommand")) {
      String url = toString(jsonValue.get("url"));
      String target = toString(jsonValue.get("target"));
      String features = toString(jsonValue.get("features"));
      update = new NavigationCommand(url, target, features);
    } else if (updateType.equals("PlayEffectCommand")) {
      String effectStyle = toString(jsonValue.get("effect-style"));
      // Fractional durations truncate through toLong, so 250.9 gives 250.
      long duration = toLong(jsonValue.get("duration"));
      // Enum names must match a PreAction or PostAction constant exactly. valueOf throws
      // IllegalArgumentException for an unknown name and NullPointerException when the key is
      // missing.
      PlayEffectCommand.PreAction preAction = PlayEffectCommand.PreAction.valueOf(toString(jsonValue.get("pre-action")));
      PlayEffectCommand.PostAction postAction = PlayEffectCommand.PostAction.valueOf(toString(jsonValue.get("post-action")));
      update = new PlayEffectCommand(effectStyle, duration, preAction, postAction);
    } else if (updateType.equals("PopupCommand")) {
      update = new PopupCommand();
    } else if (updateType.equals("ReloadCommand")) {
      boolean withParameters = toBoolean(jsonValue.get("with-parameters"));
      update = new ReloadCommand(withParameters);
    } else if (updateType.equals("RowCommand")) {
      update = new RowCommand();

      // Each of the three key lists is optional. Every element must be a JSON string or JSON null,
      // and keys are added in array order.
      JSONArray keysToAdd = (JSONArray) jsonValue.get("keys-to-add");
      if (keysToAdd != null) {
        int size = keysToAdd.size();
        for (int i = 0; i < size; i++) {
          ((RowCommand) update).addKeyToAdd(toString(keysToAdd.get(i)));
        }
      }

      JSONArray keysToRemove = (JSONArray) jsonValue.get("keys-to-remove");
      if (keysToRemove != null) {
        int size = keysToRemove.size();
        for (int i = 0; i < size; i++) {
          ((RowCommand) update).addKeyToRemove(toString(keysToRemove.get(i)));
        }
      }

      JSONArray keysToUpdate = (JSONArray) jsonValue.get("keys-to-update");
      if (keysToUpdate != null) {
        int size = keysToUpdate.size();
        for (int i = 0; i < size; i++) {
          ((RowCommand) update).addKeyToUpdate(toString(keysToUpdate.get(i)));
        }
      }
    } else if (updateType.equals("ScrollCommand")) {
      // "scroll-type" must name a ScrollType constant; "offset" defaults to 0 when missing.
      ScrollCommand.ScrollType type = ScrollCommand.ScrollType.valueOf(toString(jsonValue.get("scroll-type")));
      int offset = toInt(jsonValue.get("offset"));
      update = new ScrollCommand(type, offset);
    } else if (updateType.equals("SetPropertyCommand")) {
      Property property = Property.getProperty(toString(jsonValue.get("property")));
      // The delay is sent under the "duration" key. getValue takes the value from "value", or from
      // "date-value" when "value" is absent.
      long delay = toLong(jsonValue.get("duration"));
      update = new SetPropertyCommand(property, getValue(jsonValue), delay);
    } else if (updateType.equals("ElementPut")) {
      Property property = Property.getProperty(toString(jsonValue.get("property")));
      String key = toString(jsonValue.get("key"));
      // Map-style properties are put under a string key rather than a list index.
      update = new ElementPut(componentId, property, key, getValue(jsonValue));
    } else if (updateType.equals("ElementAdd")) {
      Property property = Property.getProperty(toString(jsonValue.get("property")));
      int index = toInt(jsonValue.get("index"));
      update = new ElementAdd(componentId, property, index, getValue(jsonValue));
    } else if (updateType.equals("ElementRemove")) {
      Property property = Property.getProperty(toString(jsonValue.get("property")));

      // These three properties are removed by string key; every other property is removed by its
      // position in the list.
      if (property == Property.DISABLED_ITEMS || property == Property.ENABLED_EVENTS
          || property == Property.STYLE_SHEETS) {
        String key = toString(jsonValue.get("key"));
        update = new ElementRemove(componentId, property, key);
      } else {
        int index = toInt(jsonValue.get("index"));
        update = new ElementRemove(componentId, property, index);
      }
    } else if (updateType.equals("ElementUpdate")) {
      Property property = Property.getProperty(toString(jsonValue.get("property")));
      int index = toInt(jsonValue.get("index"));
      update = new ElementUpdate(componentId, property, index, getValue(jsonValue));
    } else if (updateType.equals("InvokeMethodResult")) {
      // The presence of the "error" key, even as JSON null, marks the call as failed. A JSON null
      // error decodes to a null error value with success false.
      JSONValue error = jsonValue.get("error");
      if (error == null) {
        JSONValue value = jsonValue.get("value");
        update = new InvokeMethodResult(componentId, fromJSON(Property.VALUE, value), true);
      } else {
        update = new InvokeMethodResult(componentId, fromJSON(Property.ERROR, error), false);
      }
    } else {
      throw new RuntimeException("Don't know how to convert " + updateType + " into a ComponentUpdate!");
    }

    // Each branch that gets here also stamps the component id into the values. Commands built
    // without an id, such as FocusCommand, therefore still carry it; it is null when "cid" was
    // missing.
    update.set(Property.COMPONENT_ID, componentId);

    return update;
  }

  /**
   * Reads an element's payload. When "value" is absent it falls back to "date-value", the key
   * toJSON writes for dates under "value". With both keys absent the result is null, since
   * toDateValue(null) returns null.
   */
  private static Value getValue(JSONObject jsonValue) {
    JSONValue elementValue = jsonValue.get("value");
    if (elementValue == null) {
      elementValue = jsonValue.get("date-value");
      return toDateValue(elementValue);
    }

    return toValue(elementValue);
  }

  /**
   * Decodes a property's value by the kind of value the property holds, the way the server wrote
   * it (ProtocolUtil.toJSON): dates are ISO strings, maps are objects, components are objects
   * with "cid" and "values", and lists are arrays. Numbers and lists of plain values take the
   * property's own conversion (an IntegerProperty gives IntegerValue, a list of selected indices
   * IntegerValues...); where the property has none, the value is decoded by its JSON form.
   */
  public static Value fromJSON(Property property, JSONValue jsonValue) {
    // Null is short-circuited first, so property conversions never see JSON null.
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return null;
    }
    // Date properties bypass every later rule; a non-string date throws from toDateValue.
    if (property instanceof DateProperty) {
      return toDateValue(jsonValue);
    }
    // Objects never reach property.toValue. Map properties read each entry as a generic Value, and
    // anything else goes through toValue's command, component or map detection.
    if (jsonValue instanceof JSONObject) {
      if (property instanceof HashMapProperty) {
        return toHashMapValue((JSONObject) jsonValue);
      }
      return toValue(jsonValue);
    }
    // These three properties are decoded by JSON form only, so a number under them stays a
    // DoubleValue: 5 gives DoubleValue 5.0.
    if (property != null && property != Property.VALUE && property != Property.MIN_VALUE
        && property != Property.MAX_VALUE) {
      // Strings, booleans and arrays with non-scalar elements give null here and fall through to
      // toValue. For example, [1, 2] becomes a list holding 1.0 and 2.0 for the property's
      // conversion, while [1, {}] falls back.
      Object plain = toPlainObject(jsonValue);
      if (plain != null) {
        try {
          // Only UnsupportedOperationException is read as "no conversion"; any other exception
          // from the property propagates to the caller.
          return property.toValue(plain);
        } catch (UnsupportedOperationException e) {
          // the property has no conversion of its own
        }
      }
    }
    return toValue(jsonValue);
  }

  /**
   * A number as a Double, or an array of strings, numbers and booleans as a list of them; null for
   * anything else.
   */
  private static Object toPlainObject(JSONValue jsonValue) {
    // Whole numbers come back as Double too, so 7 gives 7.0.
    if (jsonValue instanceof JSONNumber) {
      return ((JSONNumber) jsonValue).doubleValue();
    }
    if (jsonValue instanceof JSONArray) {
      JSONArray array = (JSONArray) jsonValue;
      List<Object> list = new ArrayList<Object>();
      // A single element of any other kind (JSON null, object or nested array) abandons the whole
      // list and returns null rather than a partial list. An empty array gives an empty list.
      for (int i = 0; i < array.size(); i++) {
        JSONValue element = array.get(i);
        if (element instanceof JSONNumber) {
          list.add(((JSONNumber) element).doubleValue());
        } else if (element instanceof JSONString) {
          list.add(((JSONString) element).stringValue());
        } else if (element instanceof JSONBoolean) {
          list.add(((JSONBoolean) element).booleanValue());
        } else {
          return null;
        }
      }
      return list;
    }
    return null;
  }

  /**
   * Values are decoded by JSON form only; a JSON null entry keeps its key with a null value.
   */
  private static HashMapValue toHashMapValue(JSONObject object) {
    HashMap<String, Value> map = new HashMap<String, Value>();
    for (String key : object.keySet()) {
      map.put(key, toValue(object.get(key)));
    }
    return new HashMapValue(map);
  }

  /**
   * Numbers default to DoubleValue, so 3 decodes as DoubleValue 3.0.
   */
  public static Value toValue(JSONValue jsonValue) {
    return toValue(jsonValue, Double.class);
  }

  /**
   * numericClass picks the wrapper for a top-level number only. Double gives DoubleValue, Long
   * gives LongValue, and any other class gives a truncated IntegerValue: 3.7 with Integer.class
   * gives 3. Array elements use the one-argument overload, so they always become DoubleValue.
   */
  public static Value toValue(JSONValue jsonValue, Class<?> numericClass) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return null;
    }
    if (jsonValue instanceof JSONArray) {
      ArrayList<Value> list = new ArrayList<Value>();
      JSONArray array = (JSONArray) jsonValue;
      int size = array.size();
      for (int i = 0; i < size; i++) {
        // Elements are converted one by one in order; JSON null elements become null entries in
        // the list.
        list.add(toValue(array.get(i)));
      }
      return new ArrayListValue(list);
    }
    if (jsonValue instanceof JSONBoolean) {
      return toBooleanValue(jsonValue);
    }
    if (jsonValue instanceof JSONNumber) {
      if (numericClass == Double.class) {
        return toDoubleValue(jsonValue);
      } else if (numericClass == Long.class) {
        return toLongValue(jsonValue);
      }
      return toIntegerValue(jsonValue);
    }
    // A nested object is read as component values when it has their form (a command when it
    // names its update type), and as a map otherwise.
    if (jsonValue instanceof JSONObject) {
      JSONObject object = (JSONObject) jsonValue;
      // "update-type" is checked first, so an object holding both "update-type" and "cid" decodes
      // as a command. For example, {"a":1} becomes a map and {"cid":"c1"} becomes component
      // values.
      if (object.containsKey("update-type")) {
        return toComponentUpdate(object);
      }
      if (!object.containsKey("cid") && !object.containsKey("values")) {
        // a map, not a component
        return toHashMapValue(object);
      }
      return toComponentValues(object);
    }
    if (jsonValue instanceof JSONString) {
      return toStringValue(jsonValue);
    }
    // Reached only by JSON kinds not handled above. fromJSON catches this exception only around
    // property.toValue, so here it propagates.
    throw new UnsupportedOperationException("don't know how to convert " + jsonValue + " (" + jsonValue.getClass()
        + ") into a Value!");
  }

  /**
   * Unlike toRowValues, "type" is optional here and gives a null type when missing. Known property
   * keys are decoded by fromJSON with their property, so dates and typed numbers get their own
   * wrappers.
   */
  public static ComponentValues toComponentValues(JSONObject jsonValue) {
    if (jsonValue == null) {
      return null;
    }

    String componentId = toString(jsonValue.get("cid"));
    String typeString = toString(jsonValue.get("type"));
    ComponentType type = null;
    if (typeString != null) {
      // valueOf throws IllegalArgumentException when the name matches no ComponentType constant.
      type = ComponentType.valueOf(typeString);
    }
    ComponentValues values = new ComponentValues(componentId, type);
    JSONObject jsonValues = (JSONObject) jsonValue.get("values");

    if (jsonValues != null) {
      for (String key : jsonValues.keySet()) {
        // A null property means the key is not a registered property name.
        Property property = Property.getProperty(key);

        if (property == null) {
          // keys/rows are still using strings
          values.set(key, toValue(jsonValues.get(key)));
        } else {
          // figure out value type
          if (property == Property.DATE_VALUE) {
            values.set(Property.VALUE, fromJSON(property, jsonValues.get(key)));
          } else if (jsonValues.get(key) != null) {
            values.set(property, fromJSON(property, jsonValues.get(key)));
          }
        }
      }
    }

    return values;
  }

  public static ComponentValues toRowValues(JSONObject jsonValue) {
    if (jsonValue == null) {
      return null;
    }

    String componentId = toString(jsonValue.get("cid"));
    ComponentType type = ComponentType.valueOf(toString(jsonValue.get("type")));
    ComponentValues values = new ComponentValues(componentId, type);

    JSONObject jsonValues = (JSONObject) jsonValue.get("values");
    if (jsonValues != null) {
      for (String key : jsonValues.keySet()) {
        JSONValue value = jsonValues.get(key);
        values.set(key, toValue(value));
      }
    }

    return values;
  }

  /**
   * Parses with GWT's ISO 8601 pattern, the one toJSON formats with, so a date round-trips through
   * its string form. A string in another layout throws from parse, and a number throws here.
   */
  public static DateValue toDateValue(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return null;
    }
    if (jsonValue instanceof JSONString) {
      return new DateValue(DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.ISO_8601).parse(
          ((JSONString) jsonValue).stringValue()));
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into a DateValue!");
  }

  public static DoubleValue toDoubleValue(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return null;
    }
    // The number is kept as a double with no narrowing.
    if (jsonValue instanceof JSONNumber) {
      return new DoubleValue(((JSONNumber) jsonValue).doubleValue());
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into an DoubleValue!");
  }

  /**
   * Missing gives 0, which cannot be told apart from an explicit 0. Numbers truncate toward zero:
   * 2.9 gives 2 and -2.9 gives -2. Values past int range clamp as Java's cast does. Strings must
   * be plain integers, so "2.5" throws NumberFormatException.
   */
  public static int toInt(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return 0;
    }
    if (jsonValue instanceof JSONNumber) {
      return (int) ((JSONNumber) jsonValue).doubleValue();
    }
    if (jsonValue instanceof JSONString) {
      return Integer.parseInt(((JSONString) jsonValue).stringValue());
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into an int!");
  }

  /**
   * Same rules as toInt with long range: 1500.7 gives 1500, and "15.0" throws
   * NumberFormatException.
   */
  public static long toLong(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return 0;
    }
    if (jsonValue instanceof JSONNumber) {
      return (long) ((JSONNumber) jsonValue).doubleValue();
    }
    if (jsonValue instanceof JSONString) {
      return Long.parseLong(((JSONString) jsonValue).stringValue());
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into a long!");
  }

  /**
   * Truncates toward zero like toInt, but returns null for missing input instead of 0, and strings
   * throw.
   */
  public static IntegerValue toIntegerValue(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return null;
    }
    if (jsonValue instanceof JSONNumber) {
      return new IntegerValue((int) ((JSONNumber) jsonValue).doubleValue());
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into an IntegerValue!");
  }

  /**
   * Encodes recursively. The shared message types become JSON objects with fixed keys, Java
   * scalars and Value wrappers become JSON scalars, lists become arrays and maps become objects. A
   * null input returns null, as does a Value subclass not listed below; any other unknown type
   * throws.
   */
  static JSONValue toJSON(Object value) {
    JSONValue json = null;

    if (value == null) {
      // null means "nothing"
    } else if (value instanceof ClientEvent) {
      JSONObject object = new JSONObject();
      // Each field is itself passed through toJSON, so nested updates, events and state maps are
      // encoded by the branches below.
      object.put("client-updates", toJSON(((ClientEvent) value).getClientUpdates()));
      object.put("event", toJSON(((ClientEvent) value).getEvent()));
      object.put("page-id", toJSON(((ClientEvent) value).getPageId()));
      object.put("serial-number", toJSON(((ClientEvent) value).getSerialNumber()));
      object.put("pageState", toJSON(((ClientEvent) value).getState()));
      json = object;
    } else if (value instanceof ComponentEvent) {
      JSONObject object = new JSONObject();
      object.put("cid", toJSON(((ComponentEvent) value).getComponentId()));
      object.put("ctrl", toJSON(((ComponentEvent) value).isControlKeyHeldDown()));
      object.put("event-data", toJSON(((ComponentEvent) value).getEventData()));
      object.put("focus-id", toJSON(((ComponentEvent) value).getFocusId()));
      object.put("height", toJSON(((ComponentEvent) value).getHeight()));
      object.put("left", toJSON(((ComponentEvent) value).getLeft()));
      object.put("top", toJSON(((ComponentEvent) value).getTop()));
      object.put("shift", toJSON(((ComponentEvent) value).isShiftKeyHeldDown()));
      // The event type must be non-null, since its enum name is taken directly.
      object.put("type", toJSON(((ComponentEvent) value).getType().name()));
      object.put("width", toJSON(((ComponentEvent) value).getWidth()));
      json = object;
    } else if (value instanceof ComponentUpdate) {
      JSONObject object = new JSONObject();
      // Only the property name, the update type's enum name and the values map are written.
      object.put("property", toJSON(((ComponentUpdate) value).getProperty().getName()));
      object.put("type", toJSON(((ComponentUpdate) value).getType().name()));
      object.put("values", toJSON(((ComponentUpdate) value).getValues()));
      json = object;
    } else if (value instanceof DataRequest) {
      JSONObject object = new JSONObject();
      object.put("page-id", toJSON(((DataRequest) value).getPageId()));
      object.put("serial-number", toJSON(((DataRequest) value).getSerialNumber()));
      object.put("data-source-id", toJSON(((DataRequest) value).getDataSourceId()));
      object.put("keys", toJSON(((DataRequest) value).getKeys()));
      // The request type is sent as its enum name, like the event types above.
      object.put("type", toJSON(((DataRequest) value).getType().name()));
      object.put("pageState", toJSON(((DataRequest) value).getState()));
      json = object;
    } else if (value instanceof Boolean) {
      json = JSONBoolean.getInstance((Boolean) value);
    } else if (value instanceof Date) {
      // Uses the same ISO 8601 pattern that toDateValue parses.
      json = new JSONString(DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.ISO_8601).format((Date) value));
    } else if (value instanceof Double) {
      // Double is matched before the general Number case. Other numbers pass through doubleValue,
      // so Integer 5 is sent as 5.0.
      json = new JSONNumber((Double) value);
    } else if (value instanceof Number) {
      json = new JSONNumber(((Number) value).doubleValue());
    } else if (value instanceof String) {
      json = new JSONString((String) value);
    } else if (value instanceof List) {
      List<?> list = (List<?>) value;
      JSONArray array = new JSONArray();
      int index = 0;
      for (Object aValue : list) {
        // Elements are written at increasing indices, so the array keeps list order.
        array.set(index, toJSON(aValue));
        index++;
      }
      json = array;
    } else if (value instanceof Map) {
      // The cast assumes String keys and Value entries.
      Map<String, Value> map = (Map<String, Value>) value;

      JSONObject object = new JSONObject();
      for (String key : map.keySet()) {
        Value mapValue = map.get(key);
        // A DateValue is accepted only under the "value" key and is written as "date-value", the
        // key getValue falls back to. Under any other key it throws.
        if (mapValue instanceof DateValue) {
          if (key.equals(Property.VALUE.getName())) {
            object.put("date-value", toJSON(mapValue));
          } else {
            throw new RuntimeException("Unexpected Date value found for property \"" + key + "\"!");
          }
        } else {
          object.put(key, toJSON(mapValue));
        }
      }

      json = object;
    } else if (value instanceof Value) {
      // Each wrapper is unwrapped to its content. BigDecimal and long contents are sent as JSON
      // doubles.
      if (value instanceof ArrayListValue) {
        json = toJSON(((ArrayListValue) value).get());
      } else if (value instanceof BigDecimalValue) {
        json = new JSONNumber(((BigDecimalValue) value).get().doubleValue());
      } else if (value instanceof BooleanValue) {
        json = JSONBoolean.getInstance(((BooleanValue) value).get());
      } else if (value instanceof DateValue) {
        json = new JSONString(DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.ISO_8601).format(
            ((DateValue) value).get()));
      } else if (value instanceof DoubleValue) {
        json = new JSONNumber(((DoubleValue) value).get());
      } else if (value instanceof HashMapValue) {
        json = toJSON(((HashMapValue) value).get());
      } else if (value instanceof IntegerValue) {
        json = new JSONNumber(((IntegerValue) value).get());
      } else if (value instanceof LongValue) {
        json = new JSONNumber(((LongValue) value).get());
      } else if (value instanceof StringValue) {
        json = new JSONString(((StringValue) value).get());
      }
    } else {
      throw new RuntimeException("Don't know how to convert " + value.getClass().getName() + " into a JSONValue!");
    }

    return json;
  }

  /**
   * Truncates toward zero like toLong, but returns null for missing input and does not accept
   * strings.
   */
  public static LongValue toLongValue(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return null;
    }
    if (jsonValue instanceof JSONNumber) {
      return new LongValue((long) ((JSONNumber) jsonValue).doubleValue());
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into an LongValue!");
  }

  /**
   * The text parsed as a JSON object, or null when it is no JSON object.
   */
  public static JSONObject toJSONObject(String text) {
    // Malformed text and any other parser exception give null. Valid JSON that is not an object,
    // such as "[1]" or "42", also gives null through isObject.
    try {
      JSONValue value = JSONParser.parseStrict(text);
      return value == null ? null : value.isObject();
    } catch (RuntimeException e) {
      return null;
    }
  }

  /**
   * Only JSON strings convert: a number such as 5 throws rather than becoming "5".
   */
  public static String toString(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return null;
    }
    if (jsonValue instanceof JSONString) {
      return ((JSONString) jsonValue).stringValue();
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into a String!");
  }

  /**
   * Wraps the same strict string rule as toString in a StringValue.
   */
  public static StringValue toStringValue(JSONValue jsonValue) {
    if (jsonValue == null || jsonValue instanceof JSONNull) {
      return null;
    }
    if (jsonValue instanceof JSONString) {
      return new StringValue(((JSONString) jsonValue).stringValue());
    }
    throw new RuntimeException("Don't know how to convert " + jsonValue.getClass() + " into an StringValue!");
  }

  /**
   * Input must be a JSON object, otherwise the cast throws ClassCastException. JSON null entries
   * become null values, and non-boolean entries throw.
   */
  public static Value toHashMapOfBooleanValues(JSONValue jsonValue) {
    HashMap<String, Value> map = new HashMap<String, Value>();
    for (String key : ((JSONObject) jsonValue).keySet()) {
      map.put(key, toBooleanValue(((JSONObject) jsonValue).get(key)));
    }
    return new HashMapValue(map);
  }

  /**
   * Same shape as toHashMapOfBooleanValues, with every entry required to be a string or JSON null.
   */
  public static Value toHashMapOfStringValues(JSONValue jsonValue) {
    HashMap<String, Value> map = new HashMap<String, Value>();
    for (String key : ((JSONObject) jsonValue).keySet()) {
      map.put(key, toStringValue(((JSONObject) jsonValue).get(key)));
    }
    return new HashMapValue(map);
  }

  /**
   * Each entry becomes a StringValue, BooleanValue or DoubleValue by its JSON kind, so only flat
   * maps of scalars pass. Nested objects, arrays and JSON null throw; a number such as 2 becomes
   * DoubleValue 2.0.
   */
  public static Value toHashMapOfValues(JSONValue jsonValue) {
    HashMap<String, Value> map = new HashMap<String, Value>();
    for (String key : ((JSONObject) jsonValue).keySet()) {
      JSONValue keyValue = ((JSONObject) jsonValue).get(key);
      if (keyValue instanceof JSONString) {
        map.put(key, new StringValue(((JSONString) keyValue).stringValue()));
      } else if (keyValue instanceof JSONBoolean) {
        map.put(key, new BooleanValue(((JSONBoolean) keyValue).booleanValue()));
      } else if (keyValue instanceof JSONNumber) {
        map.put(key, new DoubleValue(((JSONNumber) keyValue).doubleValue()));
      } else {
        throw new RuntimeException("Don't know how to convert " + keyValue + " (" + keyValue.getClass().getName()
            + ") for \"properties\"!");
      }
    }
    return new HashMapValue(map);
  }
}
