/*
 * Listener receiving a DragOverEvent through its single callback.
 */
package com.ibm.tenx.ui.event;

public interface DragOverListener extends EventListener
{
  void onDragOver( DragOverEvent event );
}
