/*
 * Wraps a menu separator and is always granted, so permission checks never remove it.
 */
package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.MenuItemSeparator;

public class SeparatorModule extends MenuModule {

  public SeparatorModule() {
    super(new MenuItemSeparator());
  }

  @Override
  public boolean isGranted() {
    return true;
  }
}
