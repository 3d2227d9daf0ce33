package com.ibm.tenx.ui.event;

/**
 * Notified when a scrollable component has been scrolled to the bottom of its content.
 */
public interface ScrollListener extends EventListener
{
  /**
   * Called when the scroll position reaches the end of the content.
   */
  void onScrollHeightReached( ScrollEvent e );
}
