/*
 * Listener whose single callback takes a RightClickEvent.
 */
package com.ibm.tenx.ui.event;

public interface RightClickListener extends EventListener
{
  void onRightButtonClicked( RightClickEvent e );
}
