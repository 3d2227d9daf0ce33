/*
 * Listener receiving a DropEvent through its single callback.
 */
package com.ibm.tenx.ui.event;

public interface DropListener extends EventListener
{
  void onComponentDropped( DropEvent event );
}
