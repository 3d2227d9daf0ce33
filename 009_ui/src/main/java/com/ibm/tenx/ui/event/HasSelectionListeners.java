/*
 * Contract for registering and removing selection listeners and firing a selection change to them.
 */
package com.ibm.tenx.ui.event;

import java.io.Serializable;

public interface HasSelectionListeners extends Serializable
{
  void addSelectionListener( SelectionListener listener );

  void removeSelectionListener( SelectionListener listener );

  void fireSelectionChanged();
}
