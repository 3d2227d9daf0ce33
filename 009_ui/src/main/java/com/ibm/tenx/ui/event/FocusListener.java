/*
 * Listener with separate callbacks for gaining and losing focus.
 */
package com.ibm.tenx.ui.event;

public interface FocusListener extends EventListener
{
  void onFocusGained( FocusEvent e );

  void onFocusLost( FocusEvent e );
}
