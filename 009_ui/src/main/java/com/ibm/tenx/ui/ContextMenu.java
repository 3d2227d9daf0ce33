package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.ContextMenuCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.page.Page;

/** A <code>ContextMenu</code> is a vertical <code>MenuBar</code> that pops up
 * on a component, normally set on it using
 * {@link Component#setContextMenu(ContextMenu)}.
 * @see Component#setContextMenu(ContextMenu) Component.setContextMenu() */
public class ContextMenu extends MenuBar {

    /** Create a context menu. */
    public ContextMenu() {
        super(Orientation.VERTICAL);
        setStyle(Style.CONTEXT_MENU_BAR);
    }

    public void show() {
        setVisible(true);
    }

    /** Display the context menu at the specified location.
     * @param left The left coordinate of the context menu
     * @param top The top coordinate of the context menu */
    public void showAt(int left, int top) {
        // Queues a command carrying explicit coordinates, so unlike show() it ignores the current
        // right click.
        queue(new ContextMenuCommand(left, top));
    }

    /** Shows the context menu, at the location of the current right click if there is one.
     * Context menus cannot be made invisible. */
    @Override
    public void setVisible(boolean visible) {
        if (!visible) {
            throw new IllegalArgumentException("ContextMenus do not support being made invisible.");
        }
        super.setVisible(visible);
        ComponentEvent e = Page.currentPage().getCurrentEvent();
        // Uses the click position only when the event being handled is a right click; otherwise
        // the command carries no position.
        if (e != null && e.getType() == EventType.RIGHT_BUTTON_CLICKED) {
            queue(new ContextMenuCommand(e.getLeft(), e.getTop()));
        } else {
            queue(new ContextMenuCommand());
        }
    }

}
