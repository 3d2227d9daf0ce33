/*
 * Builds a tab panel with one tab for each granted leaf submodule. MenuModules and submodules that
 * have their own submodules are skipped. A SeparatorModule found between tabs marks the previous
 * tab with a right-hand separator style. If the given selected submodule becomes a tab, that tab
 * is selected.
 */
package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.ModuleTabPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.misc.HasContent;

public class ModuleWithSubmodulesContent extends ModuleTabPanel {

  public ModuleWithSubmodulesContent(Module module) {
    this(module, null);
  }

  public ModuleWithSubmodulesContent(Module module, Module selectedSubmodule) {
    HasContent lastTabAdded = null;
    // Example: for the list [Sep, A, Sep, Sep, B, Sep], only A gets SEPARATOR_RIGHT, and the
    // leading and trailing separators have no effect.
    boolean separatorNeeded = false;
    for (Module submodule : module.getSubmodules()) {
      if (submodule instanceof SeparatorModule) {
        if (lastTabAdded != null) {
          separatorNeeded = true;
        }
      } else if (!(submodule instanceof MenuModule) && submodule.getSubmodules().isEmpty() && submodule.isGranted()) {

        if (separatorNeeded && lastTabAdded != null) {
          Selector lastTabSelector = getSelector(lastTabAdded);
          // mark the previous tab so a separator is drawn on its right
          lastTabSelector.addStyle(Style.SEPARATOR_RIGHT);
        }

        add(submodule);
        lastTabAdded = submodule;
        separatorNeeded = false;
      }
    }

    if (selectedSubmodule != null) {
      for (HasContent tab : getTabs()) {
        if (tab == selectedSubmodule) {
          setSelectedTab(tab);
          break;
        }
      }
    }
  }
}
