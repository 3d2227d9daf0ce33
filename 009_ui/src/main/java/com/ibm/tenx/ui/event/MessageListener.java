/*
 * Listener receiving a message string through a MessageEvent.
 */
package com.ibm.tenx.ui.event;

public interface MessageListener extends EventListener
{
  void onMessageReceived( MessageEvent event );
}
