/*
 * Listener receiving the page fragment through a FragmentEvent.
 */
package com.ibm.tenx.ui.event;

public interface FragmentListener extends EventListener
{
  void onFragmentChanged( FragmentEvent e );
}
