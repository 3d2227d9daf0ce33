/*
 * Provides the scrolling area of a desktop in which resizable windows live, and mirrors each
 * non-modal window as a button on a taskbar. The taskbar reaches it either through setTaskbar or,
 * when a non-modal window arrives first, through a search of the components of enclosing DockPanel
 * ancestors. A window's button is added only after the window itself is in the panel.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

class DesktopWorkspace extends AbsolutePanel implements IComponent {

  private DesktopTaskbar _taskbar;

  DesktopWorkspace(ComponentValues values) {
    super(values);

    Style style = getElement().getStyle();
    // Auto overflow lets windows placed beyond the visible area be reached by scrolling.
    style.setOverflow(Style.Overflow.AUTO);
  }

  /**
   * Replaces the taskbar reference, then adds a button for every window the window manager
   * reports.
   */
  void setTaskbar(DesktopTaskbar taskbar) {
    _taskbar = taskbar;

    // if there are windows in the window manager then add them here
    for (ResizableWindow win : getWindowManager().getWindows()) {
      _taskbar.add(win.getTaskbarButton());
    }
  }

  public void add(IComponent c, int index) {
    if (c instanceof ResizableWindow) {
      ResizableWindow rw = (ResizableWindow) c;

      if (!rw.isModal()) {
        // the taskbar may not be known yet, so look for it among the
        // components of the enclosing dock panels
        if (_taskbar == null) {
          Widget parent = getParent();
          while (parent != null) {
            if (parent instanceof DockPanel) {
              DockPanel dp = (DockPanel) parent;
              for (IComponent newChild : dp.getComponents(true)) {
                if (newChild instanceof DesktopTaskbar) {
                  setTaskbar((DesktopTaskbar) newChild);
                  break;
                }
              }
            }

            parent = parent.getParent();
          }
        }
      }

      // Windows keep the requested index; modal windows never get a taskbar button.
      super.add(rw, index);
    } else {
      // Components other than windows ignore the requested index and are passed -1.
      super.add(c, -1);
    }

    if (c instanceof ResizableWindow) {
      ResizableWindow rw = (ResizableWindow) c;

      if (!rw.isModal()) {
        if (_taskbar != null) {
          _taskbar.add(((ResizableWindow) c).getTaskbarButton());
        }
      }
    }
  }
}
