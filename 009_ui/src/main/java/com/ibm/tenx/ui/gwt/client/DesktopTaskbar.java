package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

/**
 * Taskbar that looks for a workspace in its enclosing dock panels when it is loaded.
 */
class DesktopTaskbar extends FlowPanel {
  DesktopTaskbar(ComponentValues values) {
  }

  @Override
  protected void onLoad() {
    super.onLoad();

    // tell the workspace about the taskbar so it can add windows to it as they
    // are added
    Widget parent = getParent();
    // Every DockPanel ancestor is searched, so a workspace in several of them can be handed this
    // taskbar more than once.
    while (parent != null) {
      if (parent instanceof DockPanel) {
        DockPanel dp = (DockPanel) parent;
        for (IComponent c : dp.getComponents(true)) {
          if (c instanceof DesktopWorkspace) {
            ((DesktopWorkspace) c).setTaskbar(this);
            break;
          }
        }
      }

      parent = parent.getParent();
    }
  }
}
