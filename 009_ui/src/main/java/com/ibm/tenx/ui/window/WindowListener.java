package com.ibm.tenx.ui.window;

import java.io.Serializable;

/**
 * A listener for window events.
 */
public interface WindowListener extends Serializable 
{
  /**
   * Called when the window is closed.
   * @param e the window event
   */
  void windowClosed(WindowEvent e);
}
