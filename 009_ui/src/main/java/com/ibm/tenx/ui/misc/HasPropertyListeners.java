package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.PropertyListener;

import java.io.Serializable;

/**
 * A component that contains property listeners.
 */
public interface HasPropertyListeners extends Serializable {
  /**
   * Adds a property listener to the component.
   * 
   * @param listener
   */
  void addPropertyListener(PropertyListener listener);

  /**
   * Removes a property listener from the component.
   * 
   * @param listener
   */
  void removePropertyListener(PropertyListener listener);
}
