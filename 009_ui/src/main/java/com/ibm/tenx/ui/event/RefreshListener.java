/*
 * Listener whose single callback takes a RefreshEvent.
 */
package com.ibm.tenx.ui.event;

public interface RefreshListener extends EventListener
{
  void onRefreshed( RefreshEvent event );
}
