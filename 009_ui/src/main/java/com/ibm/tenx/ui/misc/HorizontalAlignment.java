package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Horizontal orientation for components and their {@link Column}s.
 */
public enum HorizontalAlignment implements ComponentProperty {
  /**
   * Align components on the left.
   */
  LEFT,

  /**
   * Center components.
   */
  CENTER,

  /**
   * Align components to the right.
   */
  RIGHT;

  @Override
  public Value toValue() {
    // The client receives the constant name, e.g. "CENTER", so renaming a constant changes the
    // value sent.
    return new StringValue(name());
  }
}
