package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

/**
 * Event raised when a scrollable component has been scrolled to the end of its content.
 */
public class ScrollEvent extends Event
{
  private static final long serialVersionUID = 1L;

  public ScrollEvent( Component source )
  {
    super( source );
  }

  public Component getComponent()
  {
    // The constructor takes only a Component, so this cast holds.
    return (Component)getSource();
  }
}
