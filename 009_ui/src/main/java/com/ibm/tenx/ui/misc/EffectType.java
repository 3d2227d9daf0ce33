/*
 * Lists six slide effects, each sent to the client as its constant name wrapped in a string value.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Enumeration of available effects.
 */
public enum EffectType implements ComponentProperty {
  SLIDE_IN_FROM_BOTTOM, SLIDE_IN_FROM_LEFT, SLIDE_IN_FROM_RIGHT, SLIDE_OUT_TO_BOTTOM, SLIDE_OUT_TO_LEFT, SLIDE_OUT_TO_RIGHT;

  @Override
  public Value toValue() {
    // The constant name is sent as-is, so renaming a constant changes the value the client
    // receives.
    return new StringValue(name());
  }
}
