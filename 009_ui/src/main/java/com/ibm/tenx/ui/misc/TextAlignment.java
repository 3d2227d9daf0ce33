package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;

/**
 * Specifies text alignment for a component.
 */
public enum TextAlignment implements Serializable, ComponentProperty {

  /**
   * Align text to the left, subject to right-to-left or left-to-right text direction.
   */
  LEFT,

  /**
   * Align text so that it is centered.
   */
  CENTER;

  /**
   * Sends the constant's name as the property value, so renaming a constant changes what the
   * client receives.
   */
  public Value toValue() {
    return new StringValue(name());
  }
}
