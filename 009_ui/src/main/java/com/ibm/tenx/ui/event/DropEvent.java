/*
 * Drop event holding the dragged component, the component it was dropped on, shift and control
 * flags, and the drop's left and top coordinates.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

public class DropEvent extends Event
{
  private Component _dragged;
  private Component _droppedUpon;
  private boolean _shift;
  private boolean _ctrl;
  /**
   * Coordinates are stored as given, and nothing here checks their range or sign.
   */
  private int _droppedLeft;
  private int _droppedTop;

  public DropEvent( Object source,
                    Component dragged,
                    Component droppedUpon,
                    boolean shift,
                    boolean ctrl,
                    int droppedLeft,
                    int droppedTop )
  {
    // The source is a plain Object and may differ from both the dragged and the dropped-upon
    // components.
    super( source );
    _dragged = dragged;
    _droppedUpon = droppedUpon;
    _shift = shift;
    _ctrl = ctrl;
    _droppedLeft = droppedLeft;
    _droppedTop = droppedTop;
  }

  public Component getDragged()
  {
    return _dragged;
  }

  public Component getDroppedUpon()
  {
    return _droppedUpon;
  }

  public boolean isShiftKeyHeldDown()
  {
    return _shift;
  }

  public boolean isControlKeyHeldDown()
  {
    return _ctrl;
  }

  public int getDroppedLeft()
  {
    return _droppedLeft;
  }

  public int getDroppedTop()
  {
    return _droppedTop;
  }
}
