/*
 * Groups the workbench's utility modules, such as the color and icon browsers, import, metadata
 * integrity checking, JPA console and system status, as children of one tools module.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.SystemStatusModule;

class ToolsModule extends Module {

  ToolsModule() {
    super(WorkbenchMessages.TOOLS);

    add(new com.ibm.tenx.workbench.codegen.ResourceBundleCleanerModule());
    add(new com.ibm.tenx.ui.misc.ColorModule("Color Browser"));
    add(new com.ibm.tenx.ui.misc.IconModule("Icon Browser"));
    add(new com.ibm.tenx.workbench.pac.ImportModule());
    add(new com.ibm.tenx.workbench.tools.MetadataIntegrityModule());
    add(new com.ibm.tenx.workbench.tools.JPAConsoleModule());
    add(new com.ibm.tenx.workbench.revenge.ReverseEngineeringUtilityModule());
    add(new SystemStatusModule());
  }

  @Override
  public Component createContent() {
    // This grouping module has no content of its own, so requesting it throws.
    throw new UnsupportedOperationException();
  }
}
