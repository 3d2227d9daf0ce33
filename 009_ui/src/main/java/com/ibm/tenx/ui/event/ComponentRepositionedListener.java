/*
 * Listener receiving the position carried by a ComponentRepositionedEvent.
 */
package com.ibm.tenx.ui.event;

public interface ComponentRepositionedListener extends EventListener
{
  void onComponentRepositioned( ComponentRepositionedEvent e );
}
