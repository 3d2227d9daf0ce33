/*
 * Listener whose single callback takes a SelectionEvent.
 */
package com.ibm.tenx.ui.event;

public interface SelectionListener extends EventListener
{
  void onSelectionChanged( SelectionEvent e );
}
