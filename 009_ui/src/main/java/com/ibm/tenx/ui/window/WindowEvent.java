package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.PopupPanel;
import com.ibm.tenx.ui.event.Event;

/**
 * Event that is fired when the state of a window or dialog changes.
 */
public class WindowEvent extends Event
{
  public WindowEvent(Window source)
  {
    super(source);
  }
  
  public WindowEvent(PopupPanel source)
  {
    super(source);
  }
  
  public Window getWindow()
  {
    // The cast throws ClassCastException when the event was built from a PopupPanel that is not a
    // Window.
    return (Window) getSource();
  }
  
  public PopupPanel getPopupPanel()
  {
    return (PopupPanel) getSource();
  }
  
  public boolean isCancelled()
  {
    if (getSource() instanceof Dialog)
    {
      return ((Dialog) getSource()).isCancelled();
    }
    else
    {
      // Only a Dialog reports its own cancel state; any other source is treated as cancelled.
      return true;
    }
  }
}
