package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.tree.StaticTreeNode;
import com.ibm.tenx.ui.tree.TreeNode;

import java.util.List;

/**
 * Tree node implementation for a module. Toggles expansion or selects the
 * module when the node is selected.
 */
public class ModuleTreeNode extends StaticTreeNode {

  private Module _module;

  public ModuleTreeNode(Module module) {
    // The title is passed as both arguments of the StaticTreeNode constructor.
    super(module.getTitle(), module.getTitle());
    _module = module;
    List<Module> subModules = module.getSubmodules();
    Icon icon = module.getIcon();
    if (icon != null) {
      // Changes the module's shared Icon instance, clearing its colour and shrinking it to SMALL.
      icon.setColor(null);
      icon.setSize(Icon.Size.SMALL);
      setDescriptiveIcon(icon);
    }
    // nodes with children get chevron icons for collapsed and expanded states
    if (subModules.size() != 0) {
      setCollapsedIcon(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_RIGHT), null, Icon.Size.SMALL));
      setExpandedIcon(new Icon(new Glyphicon(Glyphicon.Glyphicons.CHEVRON_DOWN), null, Icon.Size.SMALL));
    }

    // Only granted submodules get child nodes, and each child registers itself as its module's
    // selector.
    for (Module submodule : module.getSubmodules()) {
      if (submodule.isGranted()) {
        TreeNode tn = submodule.createTreeNodeComponent();
        add(tn);
      }
    }
  }

  @Override
  public Module getModule() {
    return _module;
  }

  public void doTreeNodeSelected() {
    List<Module> modules = _module.getSubmodules();
    // nodes with submodules toggle expansion; leaf nodes select their module
    if (modules != null && modules.size() != 0) {
      if (isExpanded()) {
        setExpanded(false);
      } else {
        setExpanded(true);
      }
    } else {
      Application.currentApplication().selectModule(_module);
    }
  }
}
