/*
 * Groups the connection profile and system properties submodules under settings. createContent
 * throws because the module has no content of its own.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.workbench.property.SystemPropertiesModule;

class SettingsModule extends Module {

  SettingsModule() {
    super(WorkbenchMessages.SETTINGS);

    add(new ConnectionProfileModule());
    add(new SystemPropertiesModule());
  }

  @Override
  public Component createContent() {
    throw new UnsupportedOperationException();
  }

}
