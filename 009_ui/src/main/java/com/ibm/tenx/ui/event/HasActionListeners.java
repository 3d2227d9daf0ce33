/*
 * Contract for registering and removing action listeners and firing an action to them.
 */
package com.ibm.tenx.ui.event;

import java.io.Serializable;

public interface HasActionListeners extends Serializable
{
  void addActionListener( ActionListener listener );

  void removeActionListener( ActionListener listener );

  void fireActionPerformed();
}
