package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * The state of a window.
 */
public enum WindowState implements ComponentProperty
{
  /**
   * The window is normal (neither maximized nor minimized).
   */
  NORMAL,
  
  /**
   * The window is maximized.
   */
  MAXIMIZED,
  
  /**
   * The window is minimized.
   */
  MINIMIZED;

  @Override
  public Value toValue()
  {
    // The constant's name is the wire value, so renaming a constant changes what the client
    // receives.
    return new StringValue(name());
  }
}
