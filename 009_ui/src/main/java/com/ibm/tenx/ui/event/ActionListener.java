/*
 * Callback interface receiving an ActionEvent through its single method.
 */
package com.ibm.tenx.ui.event;

public interface ActionListener extends EventListener
{
  void onActionPerformed( ActionEvent e );
}
