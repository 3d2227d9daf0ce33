/*
 * Listener for ValueEvent, which also defines a default value-changed constant of 300.
 */
package com.ibm.tenx.ui.event;

public interface ValueListener extends EventListener
{
  int VALUE_CHANGED_DEFAULT = 300;

  void onValueChanged( ValueEvent e );
}
