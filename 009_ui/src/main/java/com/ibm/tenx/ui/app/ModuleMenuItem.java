/*
 * Provides a menu item that, when activated, shows its module's content in the application's
 * center area and marks the module as selected. Content roots and top-level modules show their own
 * content. Other modules show their parent's submodule tab panel with their own tab selected. That
 * content gets a second-level title banner unless the module turns the banner off or the content
 * already has its own tabs or banner.
 */
package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.ModuleTabPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

import java.util.List;

/**
 * MenuItem created from a module.
 */
public class ModuleMenuItem extends MenuItem {

  private Module _module;
  private boolean _hasTallSecondaryBanner;

  public ModuleMenuItem(Module module) {
    this(module, false);
  }

  public ModuleMenuItem(Module module, boolean hasTallSecondaryBanner) {
    super(module.getTitle());
    _module = module;
    _hasTallSecondaryBanner = hasTallSecondaryBanner;
    addStyle(ModuleMenuItem.class.getSimpleName());
    if (getClass() != ModuleMenuItem.class) {
      addStyle(getClass().getSimpleName());
    }
    addStyle(module.getClass().getSimpleName());

    addActionListener(new ActionListener() {
      public void onActionPerformed(ActionEvent e) {
        doMenuItemSelected();
      }
    });
  }

  @Override
  public Module getModule() {
    return _module;
  }

  /**
   * Example: selecting child B of module A, where B is not a content root, shows A's tabs with B's
   * tab selected.
   */
  protected void doMenuItemSelected() {
    Component content = null;
    if (_module.isContentRoot() || _module.getParent() == null) {
      content = _module.getContent();
    } else if (_hasTallSecondaryBanner) {
      content = new ModuleWithSubmodulesContent(_module.getParent(), _module);
    } else {
      content = new ModuleWithSubmodulesContent(_module.getParent(), _module);
    }

    boolean addTitle = _module.shouldDisplayTitleInSecondLevelBanner();
    // don't add a second-level banner if the content already is or contains
    // a module tab panel or a second-level banner.
    boolean isOrContainsModuleTabPanelOrSecondLevelBanner = isOrContainsModuleTabPanelOrSecondLevelBanner(content);
    if (isOrContainsModuleTabPanelOrSecondLevelBanner) {
      addTitle = false;
    }

    // Places the module's banner in a north slot of size 48 above the content.
    if (addTitle) {
      DockPanel wrapper = new DockPanel();
      wrapper.setNorth(_module.createSecondLevelBanner(), 48);
      wrapper.setCenter(content);
      content = wrapper;
    }

    Application.currentApplication().setCenterContent(content, _module.getName());
    Application.currentApplication().setSelectedModule(_module);
  }

  /**
   * Checks the content itself and then each component from getComponents(true). A null child list
   * counts as no match.
   */
  private static boolean isOrContainsModuleTabPanelOrSecondLevelBanner(Component content) {
    if ((content instanceof ModuleTabPanel) || (content instanceof SecondLevelBanner)) {
      return true;
    } else {
      List<Component> children = content.getComponents(true);

      if (children != null) {
        for (Component child : children) {
          if ((child instanceof ModuleTabPanel) || (child instanceof SecondLevelBanner)) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
