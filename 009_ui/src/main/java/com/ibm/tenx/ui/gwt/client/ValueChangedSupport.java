/*
 * Decides when a component's edits become VALUE_CHANGED events: immediately, after a delay through
 * a reusable timer, on focus lost, or never. For focus lost only a flag is exposed to the owner.
 * The owner pushes mode and delay through set and records a baseline with setOriginal. It calls
 * fireValueChangedIfAppropriate on edits and collects the changed VALUE through
 * getUpdatedProperties, which also moves the baseline. Comparisons treat null as an empty string
 * and, by default, ignore surrounding spaces.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.Timer;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.Map;

class ValueChangedSupport {

  private IComponent _source;

  private boolean _fireValueChangedAfterDelay = true;
  private boolean _fireValueChangedImmediately;
  private boolean _fireValueChangedOnFocusLost;
  private boolean _fireValueChangedOnFocusLostIfNull;

  private int _valueChangedDelay = 300;

  private Object _originalValue;

  private ValueChangedTimer _timer;

  private boolean _trimSpaces = true;

  ValueChangedSupport(IComponent source) {
    _source = source;
  }

  void set(Property property, Value value) {
    if (property == Property.VALUE_CHANGED_DELAY) {
      // 300 is the default handed to getInt.
      _valueChangedDelay = ValueUtil.getInt(value, 300);
    } else if (property == Property.VALUE_CHANGED_MODE) {
      String mode = ValueUtil.getString(value);

      //Reset the firing modes
      _fireValueChangedAfterDelay = false;
      _fireValueChangedImmediately = false;
      _fireValueChangedOnFocusLost = false;

      if (mode != null) {
        if (mode.equalsIgnoreCase("AFTER_DELAY")) {
          _fireValueChangedAfterDelay = true;
        } else if (mode.equalsIgnoreCase("IMMEDIATE")) {
          _fireValueChangedImmediately = true;
        } else if (mode.equalsIgnoreCase("OFF")) {
          _fireValueChangedAfterDelay = false;
          _fireValueChangedImmediately = false;
          _fireValueChangedOnFocusLost = false;
          _fireValueChangedOnFocusLostIfNull = false;
        } else if (mode.equalsIgnoreCase("ON_FOCUS_LOST")) {
          _fireValueChangedOnFocusLost = true;
        }
      }

      // A null or unrecognised mode falls back to AFTER_DELAY. For example, "bogus" enables only
      // the delayed firing, "ON_FOCUS_LOST" enables only the focus flag, and "OFF" leaves all
      // flags false.
      if (!_fireValueChangedImmediately && !_fireValueChangedOnFocusLost
          && (mode == null || !mode.equalsIgnoreCase("OFF"))) {
        _fireValueChangedAfterDelay = true;
      }
    }
  }

  void setTrimSpaces(boolean trimSpaces) {
    _trimSpaces = trimSpaces;
  }

  void putMisc(String key, Value value) {
    // Only this key is recognised; any other key is ignored.
    if (key.equals("fireValueChangedOnFocusLostIfNull")) {
      _fireValueChangedOnFocusLostIfNull = ValueUtil.getBoolean(value);
    }
  }

  void fireValueChangedIfAppropriate(Object currentValue) {
    fireValueChangedIfAppropriate(currentValue, false);
  }

  /**
   * ignoreChanged fires even when the value equals the baseline. Delayed firing reuses one timer,
   * and rescheduling a GWT Timer cancels the pending run, so rapid edits produce a single event
   * one delay after the last edit.
   */
  void fireValueChangedIfAppropriate(Object currentValue, boolean ignoreChanged) {
    if (_fireValueChangedImmediately || _fireValueChangedAfterDelay) {
      if (ignoreChanged || isChanged(_originalValue, currentValue)) {
        if (_fireValueChangedImmediately) {
          WidgetUtil.fireValueChanged(_source);
        } else if (_fireValueChangedAfterDelay) {
          if (_timer == null) {
            _timer = new ValueChangedTimer(_source);
          }
          _timer.schedule(_valueChangedDelay);
        }
      }
    }
  }

  /**
   * The timer is dropped, and the next delayed firing creates a fresh one.
   */
  void cancel() {
    if (_timer != null) {
      _timer.cancel();
      _timer = null;
    }
  }

  boolean isChanged(Object originalValue, Object currentValue) {
    return isChanged(originalValue, currentValue, _trimSpaces);
  }

  /**
   * Normalised values are compared with equals. With trimming, null and "  " both become "" and
   * count as unchanged; without trimming, "  " differs from "".
   */
  static boolean isChanged(Object originalValue, Object currentValue, boolean trimSpaces) {
    return !normalize(originalValue, trimSpaces).equals(normalize(currentValue, trimSpaces));
  }

  void setOriginal(Object value) {
    _originalValue = value;
  }

  Object getOriginal() {
    return _originalValue;
  }

  private static Object normalize(Object value, boolean trimSpaces) {
    if (value == null) {
      return "";
    } else if (value instanceof String) {
      if (trimSpaces) {
        return ((String) value).trim();
      }
      return value;
    } else {
      return value;
    }
  }

  /**
   * Reports VALUE only when it differs from the baseline, then makes the current value the new
   * baseline, so a repeated call returns null.
   */
  Map<Property, Value> getUpdatedProperties(Object currentValue) {
    if (isChanged(_originalValue, currentValue)) {
      HashMap<Property, Value> updatedProperties = new HashMap<Property, Value>();
      updatedProperties.put(Property.VALUE, ValueUtil.toValue(currentValue));
      _originalValue = currentValue;
      return updatedProperties;
    }
    return null;
  }

  boolean fireValueChangedOnFocusLost() {
    return _fireValueChangedOnFocusLost;
  }

  boolean fireValueChangedOnFocusLostIfNull() {
    return _fireValueChangedOnFocusLostIfNull;
  }

  /**
   * Fires a VALUE_CHANGED event for the given component each time the timer runs.
   */
  private static final class ValueChangedTimer extends Timer {

    private IComponent _component;

    private ValueChangedTimer(IComponent c) {
      _component = c;
    }

    @Override
    public void run() {
      ComponentEvent event = new ComponentEvent(_component, EventType.VALUE_CHANGED);
      WidgetUtil.fireEvent(event);
    }

  }
}
