/*
 * Listener receiving the key code through a KeyPressedEvent.
 */
package com.ibm.tenx.ui.event;

public interface KeyPressedListener extends EventListener
{
  void onKeyPressed( KeyPressedEvent e );
}
