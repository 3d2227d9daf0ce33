/*
 * Listener receiving a ComponentResizedEvent through its single callback.
 */
package com.ibm.tenx.ui.event;

public interface ComponentResizedListener extends EventListener
{
  void onComponentResized( ComponentResizedEvent e );
}
