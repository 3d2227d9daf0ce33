/*
 * Drag event whose source is the dragged component, plus flags for the shift and control keys.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

public class DragEvent extends Event
{
  private boolean _shift;
  private boolean _ctrl;

  public DragEvent( Object source, boolean shift, boolean ctrl )
  {
    super( source );
    _shift = shift;
    _ctrl = ctrl;
  }

  public Component getDragged()
  {
    // Casts the source, so a source that is not a Component throws ClassCastException here.
    return (Component)getSource();
  }

  public boolean isShiftKeyHeldDown()
  {
    return _shift;
  }

  public boolean isControlKeyHeldDown()
  {
    return _ctrl;
  }
}
