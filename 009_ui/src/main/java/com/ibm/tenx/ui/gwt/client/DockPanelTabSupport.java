/*
 * Keeps Tab and Shift+Tab focus moving between the five regions of a DockPanel. onBrowserEvent
 * finds the region holding the focused widget through getParentWidget, and acts only when focus is
 * on that region's first focusable (Shift+Tab) or last focusable (Tab). It then asks getNextParent
 * or getPreviousParent for neighbouring regions, passing over absent regions and those with
 * nothing focusable, and moves focus there while cancelling the default key action. The forward
 * ring is north, west, center, east, south and back to north, and the backward ring is its
 * reverse.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;

class DockPanelTabSupport extends TabSupport {
    
    DockPanelTabSupport(DockPanel panel) {
        super(panel);
    }

    /**
     * Only a DockPanel is accepted, because every region lookup below casts _container to
     * DockPanel and compares against its _north, _west, _center, _east and _south fields.
     */
    @Override
    void setContainer(IComponent c) {
        if (c instanceof DockPanel) {
            super.setContainer(c);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    boolean onBrowserEvent(Event event) {
        // Acts only on a Tab keydown while some widget holds focus; any other event falls through
        // to the final return of true.
        if (_container != null && event.getTypeInt() == Event.ONKEYDOWN
                && event.getKeyCode() == KeyCodes.KEY_TAB && WidgetUtil.getCurrentFocusable() != null) {
            Focusable currentFocus = WidgetUtil.getCurrentFocusable();
            // A null region means the focused widget is not under any of the five region widgets,
            // and nothing is done then.
            Widget currentParent = getParentWidget((Widget) currentFocus);
            if (currentParent != null) {
                if (event.getShiftKey()) {
                    // Shift+Tab is handled only when focus is on the region's first focusable;
                    // elsewhere the default action is left alone.
                    Focusable first = WidgetUtil.getFirstFocusable((IComponent) currentParent, null, false, false);
                    if (first == currentFocus) {
                        Widget prevParent = currentParent;
                        while (prevParent != null) {
                            // Steps backward round the ring; for example with only north and
                            // center present, going back from center passes over the absent west
                            // and lands on north.
                            prevParent = getPreviousParent(prevParent);
                            // Null means no other region exists, and coming back to the start
                            // means no other region has a focusable; in both cases focus wraps
                            // within the current region.
                            if (prevParent == null || prevParent == currentParent) {
                                // got all the way around. go back.
                                prevParent = currentParent;
                                break;
                            }
                            // A region counts as a target only if it yields a last focusable;
                            // empty regions are passed over and the walk goes on.
                            Focusable last = WidgetUtil.getLastFocusable((IComponent) prevParent, true);
                            if (last != null) {
                                break;
                            }
                        }
                        // If the walk ended on null, prevParent is the current region here and
                        // focus wraps to its last focusable.
                        WidgetUtil.setLastFocusable((IComponent) prevParent);
                        event.preventDefault();
                    }
                    // Shift+Tab inside a region returns false whether or not focus moved, while a
                    // forward Tab returns false only when it moved focus.
                    return false;
                } else {
                    Focusable last = WidgetUtil.getLastFocusable((IComponent) currentParent, true);
                    // Only the region's last focusable triggers a jump; otherwise the default tab
                    // is not prevented and true is returned.
                    if (last == currentFocus) {
                        Widget nextParent = currentParent;
                        while (true) {
                            // Steps forward round the ring; with only north and center present,
                            // Tab from center's last focusable finds east and south null and goes
                            // to north.
                            nextParent = getNextParent(nextParent);
                            if (nextParent == null || nextParent == currentParent) {
                                nextParent = currentParent;
                                break;
                            }
                            Focusable first = WidgetUtil.getFirstFocusable((IComponent) nextParent, null, false, false);
                            if (first != null) {
                                break;
                            }
                        }
                        // When no other region holds a focusable, nextParent was reset to the
                        // current region, so focus wraps to its own first focusable.
                        WidgetUtil.setFirstFocusable((IComponent) nextParent, false, false);
                        event.preventDefault();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Climbs from the widget's parent until it reaches one of the five region widgets and returns
     * it, or returns null when the top of the widget tree is reached first.
     */
    private Widget getParentWidget(Widget w) {
        DockPanel dock = (DockPanel) _container;
        Widget parent = w.getParent();
        while (parent != null && parent != dock._north && parent != dock._west && parent != dock._center
                && parent != dock._east && parent != dock._south) {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * Returns the region before the given one on the backward ring north, south, east, center,
     * west, trying later regions in ring order when the direct neighbour is absent. Null comes
     * back if no other region exists or the given widget is not a region.
     */
    private Widget getPreviousParent(Widget currentParent) {
        DockPanel dock = (DockPanel) _container;
        Widget prevParent = null;
        if (currentParent == dock._north) {
            prevParent = dock._south;
            if (prevParent == null && dock._east != null) {
                prevParent = dock._east;
            } else if (prevParent == null && dock._center != null) {
                prevParent = dock._center;
            } else if (prevParent == null && dock._west != null) {
                prevParent = dock._west;
            }
        } else if (currentParent == dock._west) {
            prevParent = dock._north;
            if (prevParent == null && dock._south != null) {
                prevParent = dock._south;
            } else if (prevParent == null && dock._east != null) {
                prevParent = dock._east;
            } else if (prevParent == null && dock._center != null) {
                prevParent = dock._center;
            }
        } else if (currentParent == dock._center) {
            prevParent = dock._west;
            if (prevParent == null && dock._north != null) {
                prevParent = dock._north;
            } else if (prevParent == null && dock._south != null) {
                prevParent = dock._south;
            } else if (prevParent == null && dock._east != null) {
                prevParent = dock._east;
            }
        } else if (currentParent == dock._east) {
            prevParent = dock._center;
            if (prevParent == null && dock._west != null) {
                prevParent = dock._west;
            } else if (prevParent == null && dock._north != null) {
                prevParent = dock._north;
            } else if (prevParent == null && dock._south != null) {
                prevParent = dock._south;
            }
        } else if (currentParent == dock._south) {
            prevParent = dock._east;
            if (prevParent == null && dock._center != null) {
                prevParent = dock._center;
            } else if (prevParent == null && dock._west != null) {
                prevParent = dock._west;
            } else if (prevParent == null && dock._north != null) {
                prevParent = dock._north;
            }
        }
        return prevParent;
    }

    /**
     * Mirror of getPreviousParent for the forward ring north, west, center, east, south: the
     * direct successor is preferred, then each following region in ring order. Null comes back
     * when no other region exists. Example: from east with south and north both absent, the result
     * is west.
     */
    private Widget getNextParent(Widget currentParent) {
        DockPanel dock = (DockPanel) _container;
        Widget nextParent = null;
        if (currentParent == dock._north) {
            nextParent = dock._west;
            if (nextParent == null && dock._center != null) {
                nextParent = dock._center;
            } else if (nextParent == null && dock._east != null) {
                nextParent = dock._east;
            } else if (nextParent == null && dock._south != null) {
                nextParent = dock._south;
            }
        } else if (currentParent == dock._west) {
            nextParent = dock._center;
            if (nextParent == null && dock._east != null) {
                nextParent = dock._east;
            } else if (nextParent == null && dock._south != null) {
                nextParent = dock._south;
            } else if (nextParent == null && dock._north != null) {
                nextParent = dock._north;
            }
        } else if (currentParent == dock._center) {
            nextParent = dock._east;
            if (nextParent == null && dock._south != null) {
                nextParent = dock._south;
            } else if (nextParent == null && dock._north != null) {
                nextParent = dock._north;
            } else if (nextParent == null && dock._west != null) {
                nextParent = dock._west;
            }
        } else if (currentParent == dock._east) {
            nextParent = dock._south;
            if (nextParent == null && dock._north != null) {
                nextParent = dock._north;
            } else if (nextParent == null && dock._west != null) {
                nextParent = dock._west;
            } else if (nextParent == null && dock._center != null) {
                nextParent = dock._center;
            }
        } else if (currentParent == dock._south) {
            nextParent = dock._north;
            if (nextParent == null && dock._west != null) {
                nextParent = dock._west;
            } else if (nextParent == null && dock._center != null) {
                nextParent = dock._center;
            } else if (nextParent == null && dock._east != null) {
                nextParent = dock._east;
            }
        }
        return nextParent;
    }
}
