package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a menu bar in a popup when the user right-clicks on a Widget.
 */
class ContextMenuPanel extends PopupPanel implements ContextMenuHandler,
    com.google.gwt.user.client.ui.PopupPanel.PositionCallback {

  /**
   * Client coordinates of the last right-click, read later by setPosition.
   */
  private int _lastLeft;
  private int _lastTop;

  ContextMenuPanel(Widget parent, MenuBar menuBar) {
    super(true, false, false);
    // ensures screen readers know there's another menu available
    parent.getElement().setAttribute("aria-haspopup", "true");
    setStyleName("CONTEXT_MENU_PANEL");
    setContent(menuBar, menuBar);
    parent.addDomHandler(this, ContextMenuEvent.getType());
  }

  @Override
  public void onContextMenu(ContextMenuEvent e) {
    // Suppresses the browser's own menu and keeps enclosing handlers from seeing the click.
    e.preventDefault();
    e.stopPropagation();
    _lastLeft = e.getNativeEvent().getClientX();
    _lastTop = e.getNativeEvent().getClientY();
    setPopupPositionAndShow(this);
  }

  /**
   * The only child is the menu bar.
   */
  @Override
  public List<IComponent> getComponents(boolean recursive) {
    List<IComponent> components = new ArrayList<IComponent>();
    IComponent menuBar = (IComponent) getWidget();
    components.add(menuBar);
    if (recursive) {
      components.addAll(menuBar.getComponents(true));
    }
    return components;
  }

  /**
   * Opens the menu at the click point, flipped upward if it won't fit below. Example: with a
   * window 800 tall and a click at y=700, spaceBelow = 800-700-25 = 75. A 200-tall menu then opens
   * at top 500. The top is never placed below 0.
   */
  @Override
  public void setPosition(int offsetWidth, int offsetHeight) {
    // space reserved at the bottom of the window
    final int windowTaskBarHeight = 25;
    int spaceAbove = _lastTop;
    int spaceBelow = Window.getClientHeight() - _lastTop - windowTaskBarHeight;
    int left = _lastLeft;
    int top = _lastTop;
    if (spaceBelow < offsetHeight && spaceBelow <= spaceAbove) {
      // doesn't fit below and there's more room above, so move it up
      top = Math.max(_lastTop - offsetHeight, 0);
    }
    setPopupPosition(left, top);
  }
}
