/*
 * Converts between the JSON wire format used by the browser client and the shared protocol
 * objects. The parse methods read client JSON with Gson into untyped maps and build a ClientInfo,
 * a ClientEvent (through createUpdate and createEvent) or a DataRequest. The toJSON overloads go
 * the other way for server responses, feature checks, component values, data pages and errors. All
 * of them funnel through the recursive toJSONValue dispatcher, which turns each Value, update and
 * command subtype into JSON with subtype-specific keys, while setValues writes a component's value
 * map. The class has no fields, and every method builds its own Gson or JSON objects.
 */
package com.ibm.tenx.ui.servlet;

import com.google.gson.Gson;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.json.JSONArray;
import com.ibm.tenx.core.json.JSONObject;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.command.ContextMenuCommand;
import com.ibm.tenx.ui.gwt.shared.command.ExecuteJavaScriptCommand;
import com.ibm.tenx.ui.gwt.shared.command.FetchCommand;
import com.ibm.tenx.ui.gwt.shared.command.FireEventCommand;
import com.ibm.tenx.ui.gwt.shared.command.FocusCommand;
import com.ibm.tenx.ui.gwt.shared.command.NavigationCommand;
import com.ibm.tenx.ui.gwt.shared.command.PlayEffectCommand;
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
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.service.ClientEvent;
import com.ibm.tenx.ui.gwt.shared.service.ClientFeature;
import com.ibm.tenx.ui.gwt.shared.service.ClientInfo;
import com.ibm.tenx.ui.gwt.shared.service.Data;
import com.ibm.tenx.ui.gwt.shared.service.DataRequest;
import com.ibm.tenx.ui.gwt.shared.service.DataRequestType;
import com.ibm.tenx.ui.gwt.shared.service.ServerResponse;
import com.ibm.tenx.ui.gwt.shared.service.ServiceException;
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
import com.ibm.tenx.ui.util.ValueUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder of static conversion methods; the private constructor keeps it from being instantiated.
 */
class ProtocolUtil {
  private ProtocolUtil() {
  }

  /**
   * Gson, asked for a HashMap, returns every JSON number as a Double, so each numeric field is
   * cast to Number and narrowed with intValue (1280.0 becomes 1280). A missing numeric field or a
   * missing dstInEffect fails with a NullPointerException on unboxing, while url, page-id and
   * engine may be absent and stay null.
   */
  static ClientInfo parseClientInfo(String json) {
    Gson gson = new Gson();

    Map<String, Object> map = gson.fromJson(json, HashMap.class);

    String url = (String) map.get("url");
    int screenWidth = ((Number) map.get("screenWidth")).intValue();
    int screenHeight = ((Number) map.get("screenHeight")).intValue();
    int clientWidth = ((Number) map.get("clientWidth")).intValue();
    int clientHeight = ((Number) map.get("clientHeight")).intValue();
    int timezoneOffset = ((Number) map.get("timezoneOffset")).intValue();
    int dstOffset = ((Number) map.get("dstOffset")).intValue();
    boolean dstInEffect = (Boolean) map.get("dstInEffect");
    int dayOfYearDstBegins = ((Number) map.get("dayOfYearDstBegins")).intValue();
    int dayOfYearDstEnds = ((Number) map.get("dayOfYearDstEnds")).intValue();
    String pageId = (String) map.get("page-id");
    String engine = (String) map.get("engine");

    ClientInfo info = new ClientInfo(
        url,
        screenWidth,
        screenHeight,
        clientWidth,
        clientHeight,
        timezoneOffset,
        dstOffset,
        dstInEffect,
        dayOfYearDstBegins,
        dayOfYearDstEnds,
        pageId,
        engine);

    // Parameters are optional. Each value, as Gson produced it (a Double for any JSON number), is
    // passed through StringUtil.toString before it is stored on the ClientInfo.
    Map<String, Object> parameters = (Map<String, Object>) map.get("parameters");

    if (parameters != null) {
      for (String name : parameters.keySet()) {
        Object value = parameters.get(name);

        info.setParameter(name, StringUtil.toString(value));
      }
    }

    return info;
  }

  /**
   * serial-number is required and unboxed. client-updates and event are optional, and when absent
   * the ClientEvent receives null rather than an empty list or a placeholder event. The page state
   * is read first but set only after construction, because the constructor takes no state.
   */
  static ClientEvent parseEvent(String json) {
    Gson gson = new Gson();

    Map<String, Object> map = gson.fromJson(json, HashMap.class);

    String pageId = (String) map.get("page-id");
    long serialNumber = ((Number) map.get("serial-number")).longValue();
    String state = (String) map.get("pageState");
    Collection<Map<String, Object>> updateMaps = (Collection<Map<String, Object>>) map.get(
        "client-updates");
    ArrayList<ComponentUpdate> clientUpdates = null;

    if (updateMaps != null) {
      clientUpdates = new ArrayList<>();

      for (Map<String, Object> update : updateMaps) {
        clientUpdates.add(createUpdate(update));
      }
    }

    Map<String, Object> eventMap = (Map<String, Object>) map.get("event");
    ComponentEvent event = null;

    if (eventMap != null) {
      event = createEvent(eventMap);
    }

    ClientEvent evt = new ClientEvent(pageId, serialNumber, clientUpdates, event);

    evt.setState(state);

    return evt;
  }

  /**
   * The type field must exactly name a DataRequestType constant; valueOf throws
   * IllegalArgumentException for an unknown name and NullPointerException when it is missing.
   * Types other than CHILDREN and KEYS fall through to a default request that carries no keys.
   */
  static DataRequest parseDataRequest(String json) {
    Gson gson = new Gson();

    Map<String, Object> map = gson.fromJson(json, HashMap.class);

    String pageId = (String) map.get("page-id");
    long serialNumber = ((Number) map.get("serial-number")).longValue();
    String dataSourceId = (String) map.get("data-source-id");
    DataRequestType type = DataRequestType.valueOf((String) map.get("type"));
    String state = (String) map.get("pageState");

    DataRequest request = null;

    switch (type) {
      case CHILDREN:
        String key = (String) map.get("key");

        // A CHILDREN request may send its parent as "key" or as a one-element "keys" array. With
        // zero or several entries in "keys" the key stays null.
        if (key == null) {
          Collection<String> keys = (Collection<String>) map.get("keys");

          if (keys != null && keys.size() == 1) {
            key = keys.iterator().next();
          }
        }

        request = DataRequest.createChildrenRequest(pageId, serialNumber, dataSourceId, key, state);
        break;
      case KEYS:
        // KEYS requests require "keys"; copying a missing collection throws a
        // NullPointerException.
        ArrayList<String> keys = new ArrayList<>((Collection<String>) map.get("keys"));

        request = DataRequest.createKeysRequest(pageId, serialNumber, dataSourceId, keys, state);
        break;
      default:
        request = DataRequest.createDefaultRequest(pageId, serialNumber, dataSourceId, state);
    }

    return request;
  }

  /**
   * Builds one ComponentUpdate from a client map holding cid, property and an optional values map.
   * Dates arrive as strings under DATE_VALUE and are stored under VALUE as a DateValue, so server
   * code only ever sees VALUE.
   */
  private static ComponentUpdate createUpdate(Map<String, Object> map) {
    String componentId = (String) map.get("cid");

    Property property = Property.getProperty((String) map.get("property"));

    Property componentUpdateProperty = property;

    if (property == Property.DATE_VALUE) {
      componentUpdateProperty = Property.VALUE;
    }

    Map<String, Object> values = (Map<String, Object>) map.get("values");

    // The update starts with a null value and is then filled key by key through set, so a missing
    // values map yields an update with no values.
    ComponentUpdate update = new ComponentUpdate(componentId, componentUpdateProperty, null);

    if (values != null) {
      for (String key : values.keySet()) {
        property = Property.getProperty(key);

        Value value = null;

        if (property == Property.DATE_VALUE) {
          // The string is parsed by DateUtil.parseDate, and a ParseException is rethrown unchecked
          // as a BaseRuntimeException, which aborts parsing of the whole event.
          String isoDate = (String) values.get(key);

          try {
            value = new DateValue(DateUtil.parseDate(isoDate));
          } catch (ParseException e) {
            throw new BaseRuntimeException(e);
          }

          property = Property.VALUE;
        } else {
          Object rawValue = values.get(key);

          // A JSON null is stored as a null Value under its property rather than skipped, so the
          // key is still present on the update.
          if (rawValue != null) {
            value = property.toValue(rawValue);
          }
        }

        update.set(property, value);
      }
    }

    return update;
  }

  /**
   * Only cid and type are needed; type must exactly name an EventType constant. Bounds default to
   * 0 and modifier keys to false when absent, through getInt and getBoolean.
   */
  private static ComponentEvent createEvent(Map<String, Object> map) {
    String componentId = (String) map.get("cid");

    EventType type = EventType.valueOf((String) map.get("type"));
    String focusId = (String) map.get("focus-id");
    Value eventData = ValueUtil.toValue(map.get("event-data"));

    int left = getInt(map, "left");
    int top = getInt(map, "top");
    int width = getInt(map, "width");
    int height = getInt(map, "height");

    ComponentEvent e = new ComponentEvent(componentId, type, eventData, left, top, width, height,
        focusId);

    e.setShiftKeyHeldDown(getBoolean(map, "shift"));
    e.setControlKeyHeldDown(getBoolean(map, "ctrl"));

    return e;
  }

  /**
   * Missing means false. Only the exact lowercase text "true" counts as true for strings and for
   * any other object's toString, so "TRUE" or 1 gives false.
   */
  private static boolean getBoolean(Map<String, Object> map, String key) {
    Object value = map.get(key);

    if (value == null) {
      return false;
    }

    if (value instanceof Boolean) {
      return (Boolean) value;
    } else if (value instanceof String) {
      return "true".equals(value);
    } else {
      return "true".equals(value.toString());
    }
  }

  /**
   * Missing means 0. Numbers are truncated, so Gson's 12.7 becomes 12. Strings go through
   * Integer.parseInt, so "12.5" or "" throws NumberFormatException.
   */
  private static int getInt(Map<String, Object> map, String key) {
    Object value = map.get(key);

    if (value == null) {
      return 0;
    }

    if (value instanceof Integer) {
      return (Integer) value;
    } else if (value instanceof Number) {
      return ((Number) value).intValue();
    } else if (value instanceof String) {
      return Integer.parseInt((String) value);
    } else {
      return Integer.parseInt(value.toString());
    }
  }

  /**
   * Writes batch settings and timings, then the updates. A null update list leaves out the
   * "updates" key entirely, while an empty list writes an empty array.
   */
  static String toJSON(ServerResponse response) {
    JSONObject json = new JSONObject(false);

    json.setSorted(false);

    json.setValue("incremental-batch-size", response.getIncrementalBatchSize());
    json.setValue("process-incrementally", response.shouldProcessIncrementally());
    json.setValue("db-time", response.getDatabaseTime());
    json.setValue("server-time", response.getServerTime());

    List<ComponentUpdate> updates = response.getUpdates();

    if (updates != null) {
      JSONArray array = new JSONArray();

      for (ComponentUpdate update : updates) {
        array.add(toJSONValue(update));
      }

      json.setValue("updates", array);
    }

    return json.toCompactString();
  }

  /**
   * A null list gives "[]". Each element is the feature's JSON text added as a string, so the
   * array holds strings rather than nested objects.
   */
  static String toJSON(List<ClientFeature> featuresToCheck) {
    JSONArray array = new JSONArray();

    if (featuresToCheck != null) {
      for (ClientFeature feature : featuresToCheck) {
        array.add(toJSON(feature));
      }
    }

    return array.toCompactString();
  }

  private static String toJSON(ClientFeature feature) {
    JSONObject json = new JSONObject(false);

    json.setSorted(false);

    // Strategy and element-to-check are written by enum name only when set. The other three fields
    // are written whatever their value.
    if (feature.getStrategy() != null) {
      json.setValue("strategy", feature.getStrategy().name());
    }

    if (feature.getElementToCheck() != null) {
      json.setValue("elementToCheck", feature.getElementToCheck().name());
    }

    json.setValue("elementToCreate", feature.getElementToCreate());
    json.setValue("inputType", feature.getInputType());
    json.setValue("functionOrProperty", feature.getFunctionOrProperty());

    return json.toCompactString();
  }

  /**
   * The cast holds because toJSONValue always returns a JSONObject for a non-null ComponentValues.
   * A null argument returns null, and the call then throws a NullPointerException.
   */
  static String toJSON(ComponentValues values) {
    return ((JSONObject) toJSONValue(values)).toCompactString();
  }

  /**
   * The date flag reaches only the rows. Server updates go through the single-argument
   * toJSONValue, so their dates are never converted to strings.
   */
  public static String toJSON(Data data, boolean convertDatesToStrings) {
    JSONObject json = new JSONObject(false);

    json.setSorted(false);

    json.setValue("type", data.getRequestType().name());
    json.setValue("parent-key", data.getParentKey());

    List<ComponentValues> rows = data.getRows();

    if (rows != null) {
      JSONArray array = new JSONArray();

      for (ComponentValues row : rows) {
        array.add(toJSONValue(row, convertDatesToStrings));
      }

      json.setValue("rows", array);
    }

    List<ComponentUpdate> updates = data.getServerUpdates();

    if (updates != null) {
      JSONArray array = new JSONArray();

      for (ComponentUpdate update : updates) {
        array.add(toJSONValue(update));
      }

      json.setValue("updates", array);
    }

    return json.toCompactString();
  }

  /**
   * Default overload with dates left as Date. The list and map branches below recurse through it,
   * so dates nested in ArrayListValue or HashMapValue are never stringified even when the caller
   * asked for it.
   */
  private static Object toJSONValue(Object value) {
    return toJSONValue(value, false);
  }

  /**
   * Dispatches on runtime type, and the order of the instanceof checks matters because the update
   * and command checks test subclasses. Null maps to null, and an object matching no branch, such
   * as a plain String, is returned unchanged for the JSON library to write.
   */
  private static Object toJSONValue(Object value, boolean convertDatesToStrings) {
    Object jsonValue = null;

    if (value != null) {
      if (value instanceof ArrayListValue) {
        List<Value> list = ((ArrayListValue) value).get();

        if (list != null) {
          JSONArray jsonArray = new JSONArray();

          for (Value element : list) {
            jsonArray.add(toJSONValue(element));
          }

          jsonValue = jsonArray;
        }
      } else if (value instanceof BigDecimalValue) {
        jsonValue = ((BigDecimalValue) value).get();
      } else if (value instanceof BooleanValue) {
        jsonValue = ((BooleanValue) value).get();
      } else if (value instanceof DateValue) {
        jsonValue = ((DateValue) value).get();

        // With the flag set, a Date is replaced by Date.toString output. Otherwise the Date object
        // itself is left in the tree.
        if (convertDatesToStrings && jsonValue != null) {
          jsonValue = jsonValue.toString();
        }
      } else if (value instanceof DoubleValue) {
        jsonValue = ((DoubleValue) value).get();
      } else if (value instanceof HashMapValue) {
        Map<String, Value> map = ((HashMapValue) value).get();

        if (map != null) {
          JSONObject json = new JSONObject(false);

          json.setSorted(false);

          for (String key : map.keySet()) {
            json.setValue(key, toJSONValue(map.get(key)));
          }

          jsonValue = json;
        }
      } else if (value instanceof IntegerValue) {
        jsonValue = ((IntegerValue) value).get();
      } else if (value instanceof LongValue) {
        jsonValue = ((LongValue) value).get();
      } else if (value instanceof StringValue) {
        jsonValue = ((StringValue) value).get();
      } else if (value instanceof ComponentValues) {
        // Every component-values object gets cid and type. Plain values such as data rows skip the
        // update branch and go straight to setValues with the caller's flag.
        ComponentValues values = (ComponentValues) value;

        JSONObject json = new JSONObject(false);

        json.setSorted(false);

        json.setValue("cid", values.getId());
        json.setValue("type", values.getType().name());

        if (value instanceof ComponentUpdate) {
          // The wire tag is the runtime class's simple name, so renaming an update or command
          // class changes the JSON the client receives.
          json.setValue("update-type", value.getClass().getSimpleName());

          // This property is reused below as the lookup key for the value sent by
          // SetPropertyCommand, ElementPut and ElementUpdate.
          Property property = ((ComponentUpdate) value).getProperty();

          if (property != null) {
            json.setValue("property", property.getName());
          }

          if (value instanceof ComponentAdd) {
            json.setValue("index", ((ComponentAdd) value).getIndex());
            json.setValue("component-added",
                toJSONValue(((ComponentAdd) value).getComponentAdded()));
          } else if (value instanceof ComponentRemove) {
            // The removed id is a String, which toJSONValue returns unchanged.
            json.setValue("component-removed",
                toJSONValue(((ComponentRemove) value).getString(Property.COMPONENT_ID_TO_REMOVE)));
          } else if (value instanceof ComponentCommand) {
            if (value instanceof ContextMenuCommand) {
              json.setValue("left", ((ContextMenuCommand) value).getLeft());
              json.setValue("top", ((ContextMenuCommand) value).getTop());
            } else if (value instanceof ExecuteJavaScriptCommand) {
              json.setValue("url", ((ExecuteJavaScriptCommand) value).getURL());
              json.setValue("script", ((ExecuteJavaScriptCommand) value).getScript());
              json.setValue("remove-script-after-adding",
                  ((ExecuteJavaScriptCommand) value).shouldRemoveScriptAfterAdding());
            } else if (value instanceof FetchCommand) {
              json.setValue("append", ((FetchCommand) value).shouldAppend());
            } else if (value instanceof FireEventCommand) {
              json.setValue("name", ((FireEventCommand) value).getName());
              // A fired event also carries its whole value map, with dates kept as Date.
              setValues(values, json, false);
            } else if (value instanceof FocusCommand) {
              // These do not require any special attributes
            } else if (value instanceof NavigationCommand) {
              json.setValue("url", ((NavigationCommand) value).getURL());
              json.setValue("target", ((NavigationCommand) value).getTarget());
              json.setValue("features", ((NavigationCommand) value).getFeatures());
            } else if (value instanceof PlayEffectCommand) {
              json.setValue("effect-style", ((PlayEffectCommand) value).getEffectStyle());
              json.setValue("duration", ((PlayEffectCommand) value).getDuration());
              // Pre- and post-actions are written by enum name, so both must be set or
              // serialization throws a NullPointerException.
              json.setValue("pre-action", ((PlayEffectCommand) value).getPreAction().name());
              json.setValue("post-action", ((PlayEffectCommand) value).getPostAction().name());
            } else if (value instanceof ReloadCommand) {
              json.setValue("with-parameters", ((ReloadCommand) value).withParameters());
            } else if (value instanceof RowCommand) {
              // Each key list is written only when non-null; an empty list still produces an empty
              // array.
              List<String> keysToAdd = ((RowCommand) value).getKeysToAdd();
              List<String> keysToRemove = ((RowCommand) value).getKeysToRemove();
              List<String> keysToUpdate = ((RowCommand) value).getKeysToUpdate();

              if (keysToAdd != null) {
                JSONArray array = new JSONArray();

                for (String key : keysToAdd) {
                  array.add(key);
                }

                json.setValue("keys-to-add", array);
              }

              if (keysToRemove != null) {
                JSONArray array = new JSONArray();

                for (String key : keysToRemove) {
                  array.add(key);
                }

                json.setValue("keys-to-remove", array);
              }

              if (keysToUpdate != null) {
                JSONArray array = new JSONArray();

                for (String key : keysToUpdate) {
                  array.add(key);
                }

                json.setValue("keys-to-update", array);
              }
            } else if (value instanceof ScrollCommand) {
              json.setValue("scroll-type", ((ScrollCommand) value).getScrollType().name());
              json.setValue("offset", ((ScrollCommand) value).getOffset());
            } else if (value instanceof SetPropertyCommand) {
              // The command's delay is written under the key "duration".
              json.setValue("duration", ((SetPropertyCommand) value).getDelay());
              json.setValue("property", ((SetPropertyCommand) value).getProperty().getName());

              Object elementValue = toJSONValue(
                  ((SetPropertyCommand) value).getValue(property));

              // A Date goes out under "date-value" and anything else under "value". This is the
              // reverse of createUpdate, which maps an incoming DATE_VALUE back to VALUE.
              if (elementValue instanceof Date) {
                json.setValue("date-value", elementValue);
              } else {
                json.setValue("value", elementValue);
              }
            }
          } else if (value instanceof ElementPut) {
            json.setValue("key", ((ElementPut) value).getKey());

            Object elementValue = toJSONValue(((ElementPut) value).getValue(property));

            if (elementValue instanceof Date) {
              json.setValue("date-value", elementValue);
            } else {
              json.setValue("value", elementValue);
            }
          } else if (value instanceof ElementUpdate) {
            json.setValue("index", ((ElementUpdate) value).getIndex());

            // ElementAdd is tested inside the ElementUpdate branch, so it must be checked before
            // the plain-update fallback. ElementRemove sends its key instead of a value.
            if (value instanceof ElementAdd) {
              Object elementValue = toJSONValue(((ElementAdd) value).getValue(property));

              if (elementValue instanceof Date) {
                json.setValue("date-value", elementValue);
              } else {
                json.setValue("value", elementValue);
              }
            } else if (value instanceof ElementRemove) {
              json.setValue("key", ((ElementRemove) value).getKey());
            } else {
              Object elementValue = toJSONValue(((ElementUpdate) value).getValue(property));

              if (elementValue instanceof Date) {
                json.setValue("date-value", elementValue);
              } else {
                json.setValue("value", elementValue);
              }
            }
          } else if (value instanceof InvokeMethodResult) {
            String error = ((InvokeMethodResult) value).getError();

            // A method result and an error are exclusive: when an error is present, only the error
            // is written.
            if (error == null) {
              Object result = toJSONValue(((InvokeMethodResult) value).getResult());

              json.setValue("value", result);
            } else {
              json.setValue("error", error);
            }
          } else {
            // Any other update type sends its full value map, always with dates kept as Date.
            setValues(values, json, false);
          }
        } else {
          setValues(values, json, convertDatesToStrings);
        }

        jsonValue = json;
      } else {
        jsonValue = value;
      }
    }

    return jsonValue;
  }

  /**
   * A null value map writes no "values" key. For example, {value: DateValue} with the flag false
   * becomes {"date-value": <Date>}; with the flag true the date is already a string, so it stays
   * under "value".
   */
  private static void setValues(ComponentValues values, JSONObject json,
      boolean convertDatesToStrings) {
    Map<String, Value> valuesMap = values.getValues();

    if (valuesMap != null) {
      JSONObject jsonValues = new JSONObject(false);

      jsonValues.setSorted(false);

      for (String key : valuesMap.keySet()) {
        Value aValue = valuesMap.get(key);

        Object jsonValue = toJSONValue(aValue, convertDatesToStrings);

        // When dates are not converted to strings, a date under VALUE is renamed "date-value";
        // a date under any other key (such as a chart's date category) keeps its key.
        if (jsonValue instanceof Date && !convertDatesToStrings
            && key.equals(Property.VALUE.getName())) {
          jsonValues.setValue("date-value", jsonValue);
        } else {
          jsonValues.setValue(key, jsonValue);
        }
      }

      json.setValue("values", jsonValues);
    }
  }

  /**
   * A ServiceException contributes its short message, type name and localized description, plus
   * "authenticated" only when that Boolean is non-null. Any other throwable is replaced by generic
   * translated messages, so its own message never reaches the client. Unlike the other writers,
   * this one uses toString and leaves sorting at the object's default.
   */
  public static String toJSON(Throwable t) {
    JSONObject json = new JSONObject(false);

    if (t instanceof ServiceException) {
      ServiceException e = (ServiceException) t;

      json.setValue("error", e.getShortMessage());
      json.setValue("type", e.getTypeName());
      json.setValue("description", e.getLocalizedMessage());

      if (e.isAuthenticated() != null) {
        json.setValue("authenticated", e.isAuthenticated());
      }
    } else {
      json.setValue("error", UIMessages.SYSTEM_ERROR.translate());
      json.setValue("description", UIMessages.A_SYSTEM_ERROR_HAS_OCCURRED.translate());
    }

    return json.toString();
  }
}
