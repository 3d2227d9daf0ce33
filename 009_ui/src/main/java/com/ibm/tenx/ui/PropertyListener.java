/*
 * Callback interface that receives a PropertyEvent through onPropertyChanged.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.EventListener;

public interface PropertyListener extends EventListener
{
  public void onPropertyChanged(PropertyEvent e);
}
