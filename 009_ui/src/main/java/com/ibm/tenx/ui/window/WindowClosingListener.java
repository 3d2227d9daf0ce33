package com.ibm.tenx.ui.window;

import java.io.Serializable;

/**
 * Listener for window closing <code>WindowEvent</code>s.
 */
public interface WindowClosingListener
    extends Serializable
{
  /**
   * Called when the window is about to be closed.
   * 
   * @param e the event
   */
  public void onWindowClosing(WindowClosingEvent e);
}
