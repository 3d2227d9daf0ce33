/*
 * Listener told when a drag starts and when it stops.
 */
package com.ibm.tenx.ui.event;

public interface DragListener extends EventListener
{
  void onDragStarted( DragEvent e );

  void onDragStopped( DragEvent e );
}
