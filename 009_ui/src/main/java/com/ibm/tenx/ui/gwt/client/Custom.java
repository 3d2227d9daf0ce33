/*
 * A flow panel whose content is built by a page-supplied JavaScript function. The constructor
 * queues a script that finds the panel's element by id and calls that function with it. Entries of
 * the PROPERTIES map are written straight onto the DOM element as JavaScript properties. Changes
 * reported through updateProperty are collected under PROPERTIES until getUpdatedProperties hands
 * them out and clears them. On unload, an optional global window hook receives the element. The
 * value-tracking methods return null or do nothing.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.CommandManager;
import com.ibm.tenx.ui.gwt.shared.command.ExecuteJavaScriptCommand;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.Map;

class Custom extends FlowPanel implements Updatable {

  private EventSupport _eventSupport = new EventSupport();

  /**
   * Null until the first updateProperty call, and reset to null each time the map is read.
   */
  private Map<Property, Value> _updatedProperties;

  Custom(ComponentValues values) {
    super(values);
    // Stores the element in window.customElement; each new Custom overwrites whatever was stored
    // before.
    initElement(getElement());

    String function = values.getString(Property.FUNCTION);

    // For id "c1" and FUNCTION "init", the script is: var parent = document.getElementById("c1");
    // init(parent); The FUNCTION text is inserted verbatim, so it must evaluate to a callable.
    StringBuffer js = new StringBuffer();
    js.append("var parent = document.getElementById(\"");
    js.append(values.getId());
    js.append("\");\n");
    js.append(function);
    js.append("(parent);");

    ExecuteJavaScriptCommand cmd = ExecuteJavaScriptCommand.fromString(js.toString(), true);
    CommandManager.getInstance().queue(cmd);
  }

  private native void initElement(Element element)/*-{
    $wnd.customElement = element;
  }-*/;

  /**
   * Repeated calls with the same name keep only the latest value, and all entries share one map
   * under PROPERTIES.
   */
  void updateProperty(String name, Object value) {
    if (_updatedProperties == null) {
      _updatedProperties = new HashMap<>();
    }

    HashMapValue mapValue = (HashMapValue) _updatedProperties.get(Property.PROPERTIES);
    if (mapValue == null) {
      mapValue = new HashMapValue(new HashMap<String, Value>());
      _updatedProperties.put(Property.PROPERTIES, mapValue);
    }
    HashMap<String, Value> map = mapValue.get();
    map.put(name, WidgetUtil.getValue(value));
  }

  @Override
  protected void onUnload() {
    onUnload(getElement());
  }

  @Override
  public void put(Property property, String key, Value value) {
    if (property == Property.PROPERTIES) {
      // A value that converts to null sets nothing. Booleans, ints, doubles and strings use
      // matching overloads so JavaScript gets the native type; anything else is stringified.
      Object nativeValue = ValueUtil.toNative(value);
      if (nativeValue != null) {
        if (nativeValue instanceof Boolean) {
          setProperty(getElement(), key, (Boolean) nativeValue);
        } else if (nativeValue instanceof Integer) {
          setProperty(getElement(), key, (Integer) nativeValue);
        } else if (nativeValue instanceof Double) {
          setProperty(getElement(), key, (Double) nativeValue);
        } else if (nativeValue instanceof String) {
          setProperty(getElement(), key, (String) nativeValue);
        } else {
          // for all other types, set the string value
          setProperty(getElement(), key, "" + nativeValue);
        }
      }
    } else {
      super.put(property, key, value);
    }
  }

  private static native void onUnload(Element customElement)/*-{
    if ($wnd.customElementOnUnload != null) {
      $wnd.customElementOnUnload(customElement);
    }
  }-*/;

  private static native void setProperty(Element customElement, String name, boolean value)/*-{
    customElement[name] = value;
  }-*/;

  private static native void setProperty(Element customElement, String name, String value)/*-{
    customElement[name] = value;
  }-*/;

  private static native void setProperty(Element customElement, String name, int value)/*-{
    customElement[name] = value;
  }-*/;

  private static native void setProperty(Element customElement, String name, double value)/*-{
    customElement[name] = value;
  }-*/;

  @Override
  public Object getCurrentValue() {
    return null;
  }

  @Override
  public void restoreValue(Object currentValue) {
    // does not require implementation
  }

  @Override
  public Object getOriginalValue(Property property) {
    return null;
  }

  @Override
  public void setOriginalValue(Property property, Value value) {

  }

  @Override
  public Map<Property, Value> getUpdatedProperties() {
    // Each batch of changes is reported once; a second call with no updates in between returns
    // null.
    Map<Property, Value> updatedProperties = _updatedProperties;
    _updatedProperties = null;
    return updatedProperties;
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled) {
    _eventSupport.setEventEnabled(eventType, enabled);
  }

  @Override
  public boolean isEnabled(EventType eventType) {
    return _eventSupport.isEnabled(eventType);
  }

  @Override
  public boolean fireValueChangedOnFocusLost() {
    return false;
  }

  @Override
  public boolean fireValueChangedOnFocusLostIfNull() {
    return false;
  }

}
