/*
 * Event carrying a message string from its source component.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

public class MessageEvent extends Event
{
  private String _message;

  public MessageEvent( Component source, String message )
  {
    super( source );
    _message = message;
  }

  public String getMessage()
  {
    return _message;
  }

  /**
   * Renders as MessageEvent(<message>), printing null when no message was given.
   */
  @Override
  public String toString()
  {
    return "MessageEvent(" + _message + ")";
  }
}
