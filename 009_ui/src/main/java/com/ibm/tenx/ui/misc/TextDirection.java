package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;

/**
 * Specifies text direction for a component.
 */
public enum TextDirection implements Serializable, ComponentProperty {

  /**
   * Default text direction depending on what is in the document.
   */
  DEFAULT,

  /**
   * Estimate directionality based on the first directional character, determines direction of
   * content of the first element and its descendants.
   */
  ESTIMATE,

  /**
   * Left to right text direction.
   */
  LTR,

  /**
   * Right to left text direction.
   */
  RTL;

  /**
   * Sends the constant's name as the property value, so renaming a constant changes what the
   * client receives and must interpret.
   */
  public Value toValue() {
    return new StringValue(name());
  }
}
