package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Specifies vertical alignment for a component.
 */
public enum VerticalAlignment implements ComponentProperty {

  /**
   * Align at top.
   */
  TOP,

  /**
   * Align in middle.
   */
  MIDDLE,

  /**
   * Align at bottom.
   */
  BOTTOM;

  /**
   * Sends the constant's name, so renaming a constant changes the value sent.
   */
  public Value toValue() {
    return new StringValue(name());
  }
}
