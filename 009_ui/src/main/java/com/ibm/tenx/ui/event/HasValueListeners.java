/*
 * Contract for registering and removing value listeners and firing a value change to them.
 */
package com.ibm.tenx.ui.event;

import java.io.Serializable;

public interface HasValueListeners extends Serializable
{
  void addValueListener( ValueListener listener );

  void removeValueListener( ValueListener listener );

  void fireValueChanged();
}
