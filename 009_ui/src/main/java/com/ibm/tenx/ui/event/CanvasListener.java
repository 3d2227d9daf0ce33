/*
 * Callback interface for canvas connection and repositioning events, each delivered as a
 * CanvasEvent.
 */
package com.ibm.tenx.ui.event;

public interface CanvasListener extends EventListener
{
  void onConnectionStarted( CanvasEvent e );

  void onConnectionAttempted( CanvasEvent e );

  void onConnectionRepositioned( CanvasEvent e );

  void onElementRepositioned( CanvasEvent e );
}
