/*
 * Event recording a component's new left and top coordinates, fixed when constructed and exposed
 * through getters.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

public class ComponentRepositionedEvent extends Event
{
  private int _left;
  private int _top;

  public ComponentRepositionedEvent( Component source, int left, int top )
  {
    super( source );
    _left = left;
    _top = top;
  }

  public int getLeft()
  {
    return _left;
  }

  public int getTop()
  {
    return _top;
  }
}
