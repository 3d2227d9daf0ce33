/*
 * Builds a menu titled with the module's title. It holds a menu component for each granted
 * submodule, and these nest further through createMenuComponent.
 */
package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.Menu;

/**
 * Menu created from a module.
 */
public class ModuleMenu extends Menu {

  public ModuleMenu(Module module) {
    super(module.getTitle());
    addStyle(ModuleMenu.class.getSimpleName());
    if (getClass() != ModuleMenu.class) {
      addStyle(getClass().getSimpleName());
    }
    addStyle(module.getClass().getSimpleName());
    for (Module submodule : module.getSubmodules()) {
      if (submodule.isGranted()) {
        add(submodule.createMenuComponent());
      }
    }
  }
}
