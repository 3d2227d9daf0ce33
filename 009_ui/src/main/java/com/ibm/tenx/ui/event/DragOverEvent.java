/*
 * Event whose source is the component dragged over, with the dragged component and the key flags
 * held as fields.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

public class DragOverEvent extends Event
{
  private Component _dragged;
  private boolean _shift;
  private boolean _ctrl;

  public DragOverEvent( Component draggedOver, Component dragged, boolean shift, boolean ctrl )
  {
    super( draggedOver );
    _dragged = dragged;
    _shift = shift;
    _ctrl = ctrl;
  }

  public Component getDraggedOver()
  {
    // The constructor takes a Component as its source, so this cast always succeeds.
    return (Component)getSource();
  }

  public Component getDragged()
  {
    return _dragged;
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
