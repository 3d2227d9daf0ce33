package com.ibm.tenx.ui.gwt.client;

import com.ibm.tenx.ui.gwt.shared.IComponent;

/**
 * Defines a component that is a source of touch events.
 */
interface TouchSource extends IComponent
{
  /**
   * Lets a touch suppress the click the browser emulates after it.
   */
  void setIgnoreClick(boolean ignore);

  boolean isEnabled();

  void onTouched();
}
