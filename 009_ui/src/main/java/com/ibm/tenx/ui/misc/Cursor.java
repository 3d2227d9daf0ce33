/*
 * Enumerates cursor kinds as component properties, each sent to the client as its constant name.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * A wrapper type for cursors used by by 10x
 *
 */
public enum Cursor implements ComponentProperty
{
  AUTO, CROSSHAIR, DEFAULT, E_RESIZE, HELP, MOVE, N_RESIZE, NE_RESIZE, NW_RESIZE, POINTER,
  PROGRESS, S_RESIZE, SE_RESIZE, SW_RESIZE, TEXT, W_RESIXE, WAIT, INHERIT;

  @Override
  public Value toValue()
  {
    // For example, POINTER becomes the string "POINTER".
    return new StringValue(name());
  }
}
