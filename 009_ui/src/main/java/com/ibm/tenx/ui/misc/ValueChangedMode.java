package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;

/**
 * Specifies when a given component fires a value changed event.
 */
public enum ValueChangedMode implements Serializable, ComponentProperty {

  /**
   * Fires value changed event after a user has stopped triggering value change events for a
   * predetermined amount of time. This is to prevent the stream of value changed events.
   */
  AFTER_DELAY,

  /**
   * Fires value changed event immediately when the value of the component changes.
   */
  IMMEDIATE,

  /**
   * Never fires a value changed event.
   */
  OFF,

  /**
   * Fires a value changed event when the component loses focus.
   */
  ON_FOCUS_LOST;

  /**
   * Sends the constant's name as the property value, so renaming a constant changes what the
   * client receives and must match.
   */
  public Value toValue() {
    return new StringValue(name());
  }
}
