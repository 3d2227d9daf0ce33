/*
 * Listener with separate expand and collapse callbacks sharing one event type.
 */
package com.ibm.tenx.ui.event;

public interface ComponentExpandedListener extends EventListener
{
  void onExpanded( ComponentExpandedEvent e );

  void onCollapsed( ComponentExpandedEvent e );
}
