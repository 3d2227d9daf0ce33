/*
 * A security module showing two tabs on the west side of a tab panel: one for module definitions
 * and one for role definitions. Each tab builds its table and loads it with refresh only when that
 * tab's content is created.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.workbench.module.ModuleDefinitionTable;
import com.ibm.tenx.workbench.role.RoleDefinitionTable;

public class SecurityModule extends Module {

  public SecurityModule() {
    super(MetadataMessages.SECURITY);
    setIcon(IconDefinition.ACCESS_PASSWORD_KEY);
  }

  @Override
  protected Component createContent() {
    TabPanel tabPanel = new TabPanel(TabPanel.TabOrientation.WEST);
    tabPanel.add(new ModulesTab());
    tabPanel.add(new RolesTab());
    // Selects the tab at index 1 when the panel is created instead of leaving the panel's default
    // selection.
    tabPanel.setSelectedTab(tabPanel.getTab(1));

    return tabPanel;
  }

  private static final class ModulesTab extends Tab {

    private ModulesTab() {
      super(MetadataMessages.MODULES);
    }

    @Override
    protected Component createContent() {
      ModuleDefinitionTable table = new ModuleDefinitionTable();
      // Refreshed straight away so the table opens with its rows already loaded.
      table.refresh();
      return table;
    }
  }

  private static final class RolesTab extends Tab {

    private RolesTab() {
      super(MetadataMessages.ROLES);
    }

    @Override
    protected Component createContent() {
      RoleDefinitionTable table = new RoleDefinitionTable();
      table.refresh();
      return table;
    }

  }
}
