/*
 * Fills the browser's client area with an absolute panel that holds one workspace above one
 * taskbar. The constructor sizes the panel to the window and registers a resize handler. On each
 * resize, doResize sizes the panel to the window, the workspace to the window height minus the
 * taskbar height, and the taskbar to that height. The two children may arrive in either order
 * through add(IComponent, int): whichever comes second links the workspace to the taskbar, and a
 * second copy of either, or any other component, throws.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.InlineStyleProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class Desktop extends com.google.gwt.user.client.ui.AbsolutePanel implements IComponent {

  // the taskbar height is remeasured once the taskbar has been added
  private int _taskbarHeight = 40;
  /**
   * Each of these slots holds at most one child; add throws rather than replace one.
   */
  private DesktopWorkspace _workspace;
  private DesktopTaskbar _taskbar;

  /**
   * The values are not read; the initial size comes only from the browser window.
   */
  Desktop(ComponentValues values) {
    int width = Window.getClientWidth();
    int height = Window.getClientHeight();
    setPixelSize(width, height);

    Window.addResizeHandler(new ResizeHandler() {
      public void onResize(ResizeEvent event) {
        doResize();
      }
    });
  }

  /**
   * Example: a 1024x768 client area with a 40 px taskbar gives the workspace 1024x728 and the
   * taskbar 1024x40; a child not yet added is skipped.
   */
  private void doResize() {
    int width = Window.getClientWidth();
    int height = Window.getClientHeight();

    setPixelSize(width, height);

    if (_workspace != null) {
      _workspace.setPixelSize(width, height - _taskbarHeight);
    }
    if (_taskbar != null) {
      _taskbar.setPixelSize(width, _taskbarHeight);
    }
  }

  public void set(Property property, Value value) {
    WidgetUtil.set(this, property, value);
  }

  /**
   * Indexed property changes are not supported on the desktop and throw.
   */
  public void add(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void remove(Property property, int index) {
    throw new UnsupportedOperationException();
  }

  public void update(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  public void put(Property property, String name, Value value) {
    WidgetUtil.put(this, property, name, value);
  }

  public void remove(Property property, String name) {
    WidgetUtil.remove(this, property, name);
  }

  public List<IComponent> getComponents() {
    return WidgetUtil.getComponents(this);
  }

  public List<IComponent> getComponents(boolean recursive) {
    return WidgetUtil.getComponents(this, recursive);
  }

  /**
   * The index is ignored; the child's type alone decides where and how it is placed.
   */
  public void add(IComponent component, int index) {
    if (component instanceof DesktopWorkspace) {
      if (_workspace != null) {
        throw new RuntimeException("Workspace is already set!");
      }

      _workspace = (DesktopWorkspace) component;

      if (_taskbar != null) {
        _workspace.setTaskbar(_taskbar);
      }

      // force this to be absolutely positioned
      StyleUtil.inject(_workspace, (InlineStyleProperty) Property.POSITION, "absolute");

      // resize to take up all space minus the taskbar
      int width = Window.getClientWidth();
      int height = Window.getClientHeight();
      // Uses the taskbar height known at this moment, so a workspace added before the taskbar
      // keeps the default-based height until the next window resize.
      _workspace.setPixelSize(width, height - _taskbarHeight);

      // Placed at the panel's top-left corner.
      add(_workspace, 0, 0);
    } else if (component instanceof DesktopTaskbar) {
      if (_taskbar != null) {
        throw new RuntimeException("TaskBar is already set!");
      }

      _taskbar = (DesktopTaskbar) component;

      // let the workspace know about the taskbar so it can add windows to it
      // as they are added
      if (_workspace != null) {
        _workspace.setTaskbar(_taskbar);
      }

      // Pinned to the bottom-left corner so it sits under the workspace.
      DOM.setStyleAttribute(_taskbar.getElement(), "left", "0px");
      DOM.setStyleAttribute(_taskbar.getElement(), "bottom", "0px");

      // force this to be absolutely positioned
      StyleUtil.inject(_taskbar, (InlineStyleProperty) Property.POSITION, "absolute");

      // Added without coordinates; its place comes from the left and bottom styles set above.
      add(_taskbar);

      // remeasure in case size isn't set correctly until it's added to the dom
      if (_taskbar.getOffsetHeight() > 0) {
        // A zero offset height leaves the previous value, such as the default of 40, in place.
        _taskbarHeight = _taskbar.getOffsetHeight();
      }
    } else {
      throw new RuntimeException("Only DesktopWorkspace or DesktopTaskBar may be added to a Desktop!");
    }
  }

  public void remove(String id) {
    WidgetUtil.remove(this, id);
  }

  public void setEventEnabled(EventType type, boolean enabled) {
    // ignored
  }

  public boolean isEnabled(EventType type) {
    // there are no interesting desktop events to send now
    return false;
  }

  public String getID() {
    return this.getElement().getId();
  }
}
