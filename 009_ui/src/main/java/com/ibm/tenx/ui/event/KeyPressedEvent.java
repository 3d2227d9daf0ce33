/*
 * Event carrying the KeyCode pressed on its source component.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.misc.KeyCode;

public class KeyPressedEvent extends Event
{
  private KeyCode _keyPressed;

  public KeyPressedEvent( Component source, KeyCode keyPressed )
  {
    super( source );
    _keyPressed = keyPressed;
  }

  public KeyCode getKeyPressed()
  {
    return _keyPressed;
  }

  /**
   * Renders as KeyPressed(<key>) using the key's own string form, or shows null if no key was
   * given.
   */
  @Override
  public String toString()
  {
    return "KeyPressed(" + _keyPressed + ")";
  }
}
