/*
 * Provides the modules view: a module titled with the modules message whose content is a module
 * definition table, refreshed before it is shown.
 */
package com.ibm.tenx.workbench.module;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.workbench.WorkbenchMessages;

public class ModuleSubmodule extends Module
{
  public ModuleSubmodule()
  {
    super(WorkbenchMessages.MODULES);
  }

  @Override
  protected Component createContent()
  {
    ModuleDefinitionTable table = new ModuleDefinitionTable();
    table.refresh();
    return table;
  }
}
