/*
 * Records the vertical scroll position of each ScrollPanel on the path from a widget up through
 * its parents, then, when run as a scheduled command, scrolls each of those panels back to its
 * recorded position.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

class RestoreScrollPositionCommand implements Scheduler.ScheduledCommand {

    private Map<ScrollPanel, Integer> _scrollPositionsByScrollPanel = new HashMap<ScrollPanel, Integer>();

    RestoreScrollPositionCommand(Widget w) {
        Widget parent = w;
        // The walk starts at the widget itself, so a ScrollPanel passed in directly is recorded
        // too.
        while (parent != null) {
            if (parent instanceof ScrollPanel) {
                ScrollPanel scrollPanel = (ScrollPanel) parent;
                _scrollPositionsByScrollPanel.put(scrollPanel, scrollPanel.getVerticalScrollPosition());
            }
            parent = parent.getParent();
        }
    }

    @Override
    public void execute() {
        for (ScrollPanel scrollPanel : _scrollPositionsByScrollPanel.keySet()) {
            // put back any vertical scroll position that changed since construction
            if (scrollPanel.getVerticalScrollPosition() != _scrollPositionsByScrollPanel.get(scrollPanel).intValue()) {
                scrollPanel.setVerticalScrollPosition(_scrollPositionsByScrollPanel.get(scrollPanel));
            }
        }
    }
}
