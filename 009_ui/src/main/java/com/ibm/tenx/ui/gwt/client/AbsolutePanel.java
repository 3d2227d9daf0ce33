/*
 * Lays out child components at absolute pixel positions and, once mouse events are sunk, lets the
 * user select them by click, Ctrl-click or a dragged marquee and move repositionable ones by
 * dragging. Mouse-down finds the child under the pointer, updates the selection set and records
 * starting positions. Mouse-move either shifts those children by the pointer delta or sizes the
 * marquee. Mouse-up queues LEFT and TOP updates for moved children and applies marquee selection.
 * Selected children carry the SELECTED style and four corner handles; the handles are child
 * widgets too, so they are filtered out wherever children are listed. Selection changes are
 * flagged and later reported as SELECTED_KEYS through getUpdatedProperties, which also resets the
 * flag and the remembered keys.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements IComponent so server-side property and child changes arrive through set, add and
 * remove, and Updatable so a changed selection can be read back; ResizableWindow children bypass
 * the panel layout and are shown or hidden through the WindowManager instead.
 */
class AbsolutePanel extends com.google.gwt.user.client.ui.AbsolutePanel implements IComponent, Updatable {
    /**
     * Half the handle size: each handle is a 2*5 = 10 px square offset by 5 px, so its centre sits
     * on a corner of the selected component.
     */
    private static final int s_selectionHandleBorderRadius = 5;

    private WindowManager _windowManager;

    /**
     * Selection keys last received or last reported; add uses them to reselect children that
     * arrive after the keys were set.
     */
    private List<String> _origSelectedKeys;
    /**
     * Currently selected children in selection order; getUpdatedProperties reports keys in this
     * order.
     */
    private List<IComponent> _selected = new ArrayList<IComponent>();
    /**
     * True after a user action changed the selection and before getUpdatedProperties has reported
     * it.
     */
    private boolean _selectionChanged;
    private boolean _multipleSelect;
    private boolean _selectionChangedEnabled;

    /**
     * Child under the pointer at mouse-down, or null for a press on the panel itself; cleared on
     * mouse-up.
     */
    private IComponent _current;
    private boolean _currentIsRepositionable;

    private boolean _mouseDown;
    private boolean _ctrlClick;
    private boolean _shiftClick;
    /**
     * Pointer client coordinates at mouse-down; drag deltas and marquee corners are both measured
     * from here.
     */
    private int _mouseDownX;
    private int _mouseDownY;
    private boolean _snapToGridEnabled;
    private int _gridSize;
    /**
     * Left and top at mouse-down of each component moving in the current drag: the pressed one
     * plus the other selected repositionable ones.
     */
    private Map<IComponent, Position> _startingPositionsByComponent = new HashMap<IComponent, Position>();
    /**
     * Four handles per selected, attached component, stored in the fixed order top-left,
     * top-right, bottom-right, bottom-left that updateSelectionHandles reads by index.
     */
    private Map<IComponent, List<SelectionHandle>> _selectionHandlesByComponent = new HashMap<IComponent, List<SelectionHandle>>();
    private boolean _selectionHandlesVisible = true;

    private FlowPanel _selectionMarquee;
    private boolean _selectionMarqueeVisible;
    private boolean _marqueeSelectionEnabled;

    /**
     * Children whose z-index was set explicitly; adjustZIndexValues leaves theirs alone.
     */
    private Set<IComponent> _childrenWithSpecifiedZIndex = new HashSet<IComponent>();

    AbsolutePanel() {
        this(null);
    }

    /**
     * values is not read here; relative positioning makes the panel the containing block for its
     * absolutely placed children, so widget coordinates are relative to it.
     */
    AbsolutePanel(ComponentValues values) {
        super();
        getElement().getStyle().setPosition(Style.Position.RELATIVE);
    }

    /**
     * Created lazily when the first ResizableWindow is added.
     */
    protected WindowManager getWindowManager() {
        if (_windowManager == null) {
            _windowManager = new WindowManager(this);
        }
        return _windowManager;
    }

    @Override
    public void set(Property property, Value value) {
        // Mouse selection, dragging and the marquee all depend on the mouse events sunk here when
        // EDITABLE is set.
        if (property == Property.EDITABLE) {
            sinkEvents(Event.MOUSEEVENTS);
        } else if (property == Property.MARQUEE_SELECTION_ENABLED) {
            _marqueeSelectionEnabled = ValueUtil.getBoolean(value);
        } else if (property == Property.MULTIPLE_SELECT) {
            _multipleSelect = ValueUtil.getBoolean(value);
        } else if (property == Property.SELECTED_KEYS) {
            List<String> selectedKeys = (List<String>) ValueUtil.toNative(value);
            setSelectedKeys(selectedKeys);
        } else if (property == Property.SIZE) {
            // SIZE is taken as the snap grid step in pixels; snapping only runs when it is above
            // 1.
            _gridSize = ValueUtil.getInt(value);
        } else if (property == Property.SNAP_TO_GRID) {
            _snapToGridEnabled = ValueUtil.getBoolean(value);
        } else {
            // Every other property goes through the shared widget handling.
            WidgetUtil.set(this, property, value);
        }
    }

    /**
     * Selects exactly the children whose ID is in the list, with a null list deselecting all, and
     * fires no event because the change comes from the server; the keys become the new baseline
     * and the change flag is cleared.
     */
    private void setSelectedKeys(List<String> selectedKeys) {
        List<IComponent> children = getComponents();
        if (children != null) {
            for (IComponent child : children) {
                boolean selected = selectedKeys != null && selectedKeys.contains(child.getID());
                setSelected(child, selected, false);
            }
        }
        _origSelectedKeys = selectedKeys;
        _selectionChanged = false;
    }

    @Override
    public List<IComponent> getComponents() {
        return getComponents(false);
    }

    @Override
    public List<IComponent> getComponents(boolean recursive) {
        List<IComponent> components = null;
        Iterator<Widget> iter = iterator();
        while (iter.hasNext()) {
            Widget w = iter.next();
            // Handles and the marquee are internal children of this panel, not components.
            if (w instanceof SelectionHandle || w == _selectionMarquee) {
                continue;
            }
            if (components == null) {
                components = new ArrayList<IComponent>();
            }
            if (w instanceof IComponent) {
                components.add((IComponent) w);
                if (recursive) {
                    List<IComponent> children = ((IComponent) w).getComponents(true);
                    if (children != null) {
                        components.addAll(children);
                    }
                }
            }
        }
        return components;
    }

    @Override
    public void add(IComponent component, int index) {
        if (component instanceof ResizableWindow) {
            ResizableWindow window = (ResizableWindow) component;
            getWindowManager().show(window);
        } else {
            if (index != -1) {
                throw new UnsupportedOperationException();
            }
            add((Widget) component);
            // Before attach no positions are known, so onLoad does the snapping instead.
            if (_snapToGridEnabled && _gridSize > 1 && isAttached()) {
                snapToGrid(component);
            }

            // A child whose ID is among the remembered keys comes back selected, for example after
            // being removed and re-added.
            boolean selected = _origSelectedKeys != null && _origSelectedKeys.contains(component.getID());
            setSelected(component, selected, false);

            // do not mess with the zindex of this widget if the developer set its zindex
            if ((((Widget) component).getElement().getStyle().getZIndex() != null) && (!((((Widget) component).getElement().getStyle().getZIndex())
                .equals("")))) {
                _childrenWithSpecifiedZIndex.add(component);
            } else {
                // Otherwise the child takes the next page-wide z-index, so it stacks above
                // children added before it.
                adjustZIndexValues(component);
            }
        }
    }

    /**
     * Acts only on real changes: selecting an already selected child or deselecting an unselected
     * one does nothing and fires nothing. Callers that want _selectionChanged set must set it
     * themselves.
     */
    private void setSelected(IComponent c, boolean selected, boolean fireSelectionChanged) {
        if (selected) {
            if (!_selected.contains(c)) {
                _selected.add(c);
                ((Widget) c).addStyleName("SELECTED");
                showSelectionHandles(c);
                if (fireSelectionChanged) {
                    fireSelectionChanged();
                }
            }
        } else if (_selected.remove(c)) {
            ((Widget) c).removeStyleName("SELECTED");
            removeSelectionHandles(c);
            if (fireSelectionChanged) {
                fireSelectionChanged();
            }
        }
    }

    @Override
    public void remove(String id) {
        IComponent c = WidgetUtil.getComponent(this, id);
        // Windows stay as components and are only hidden; other children are removed, and each
        // piece of per-child state (current, selection, drag start, handles, z-index mark) is
        // dropped with them.
        if (c instanceof ResizableWindow) {
            ResizableWindow window = (ResizableWindow) c;
            window.hide();
        } else {
            IComponent removed = WidgetUtil.remove(this, id);
            if (removed != null) {
                if (_current == removed) {
                    _current = null;
                }
                // Removed directly rather than through setSelected, so no event fires and
                // _selectionChanged is not set.
                _selected.remove(removed);
                _startingPositionsByComponent.remove(removed);
                removeSelectionHandles(removed);

                _childrenWithSpecifiedZIndex.remove(removed);
            }
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        if (_snapToGridEnabled && _gridSize > 1) {
            List<IComponent> components = getComponents();
            if (components != null) {
                for (IComponent c : components) {
                    snapToGrid(c);
                }
            }
        }
        // Deferred so the handles use sizes from the finished layout; children selected while
        // detached got no handles, because showSelectionHandles returns early, and get them here.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                // after the widgets are laid out and we know their positions and sizes,
                // go back and update the selection handles to be placed correctly
                for (IComponent c : _selected) {
                    showSelectionHandles(c);
                }
            }
        });
    }

    /**
     * Rounds the component's position down to the grid and tells the server about any change. For
     * example, with _gridSize 10, left 37 and top 50 become 30 and 50, so only a LEFT update is
     * queued.
     */
    private void snapToGrid(IComponent component) {
        int left = getWidgetLeft((Widget) component);
        int top = getWidgetTop((Widget) component);
        // A reading of 0,0 may mean the panel has not placed the widget yet, so the style's left
        // and top are tried instead; unparsable values keep 0.
        if (left == 0 && top == 0) {
            try {
                left = WidgetUtil.getPixels(((Widget) component).getElement().getStyle().getLeft());
            } catch (Throwable e) {
                // ignore
            }
            try {
                top = WidgetUtil.getPixels(((Widget) component).getElement().getStyle().getTop());
            } catch (Throwable e) {
                // ignore
            }
        }
        // For a negative value Java's remainder is negative too, so -7 becomes 0 rather than -10.
        int newLeft = left - (left % _gridSize);
        int newTop = top - (top % _gridSize);
        if (left != newLeft) {
            Page.getInstance().queueUpdate(new ComponentUpdate(component.getID(), Property.LEFT, ValueUtil.toValue(newLeft)));
        }
        if (top != newTop) {
            Page.getInstance().queueUpdate(new ComponentUpdate(component.getID(), Property.TOP, ValueUtil.toValue(newTop)));
        }
        // The widget is repositioned even when nothing changed.
        setWidgetPosition((Widget) component, newLeft, newTop);
    }

    /**
     * Creates the four handles the first time a child is selected; later calls only move the
     * existing ones. For example, a child at left 100, top 50, 80 wide and 20 high gets handles at
     * (95,45), (175,45), (175,65) and (95,65).
     */
    private void showSelectionHandles(IComponent c) {
        if (!isAttached()) {
            return; // no position info to use
        }
        List<SelectionHandle> handles = _selectionHandlesByComponent.get(c);
        if (handles == null) {
            int left = getWidgetLeft((Widget) c);
            int top = getWidgetTop((Widget) c);
            int width = ((Widget) c).getOffsetWidth();
            int height = ((Widget) c).getOffsetHeight();
            handles = new ArrayList<SelectionHandle>();
            SelectionHandle topLeft = new SelectionHandle(2 * s_selectionHandleBorderRadius);
            // Each handle is added to this panel before it is positioned, because
            // setWidgetPosition works on its own children.
            add(topLeft);
            setWidgetPosition(topLeft, left - s_selectionHandleBorderRadius, top - s_selectionHandleBorderRadius);
            handles.add(topLeft);
            SelectionHandle topRight = new SelectionHandle(2 * s_selectionHandleBorderRadius);
            add(topRight);
            setWidgetPosition(topRight, left + width - s_selectionHandleBorderRadius, top - s_selectionHandleBorderRadius);
            handles.add(topRight);
            SelectionHandle bottomRight = new SelectionHandle(2 * s_selectionHandleBorderRadius);
            add(bottomRight);
            setWidgetPosition(bottomRight, left + width - s_selectionHandleBorderRadius, top + height - s_selectionHandleBorderRadius);
            handles.add(bottomRight);
            SelectionHandle bottomLeft = new SelectionHandle(2 * s_selectionHandleBorderRadius);
            add(bottomLeft);
            setWidgetPosition(bottomLeft, left - s_selectionHandleBorderRadius, top + height - s_selectionHandleBorderRadius);
            handles.add(bottomLeft);
            _selectionHandlesByComponent.put(c, handles);
        } else {
            updateSelectionHandles(c, false);
        }
    }

    /**
     * Does nothing when c has no handles.
     */
    private void removeSelectionHandles(IComponent c) {
        Collection<SelectionHandle> handles = _selectionHandlesByComponent.remove(c);
        if (handles != null) {
            for (SelectionHandle handle : handles) {
                handle.removeFromParent();
            }
        }
    }

    /**
     * Showing also repositions the handles, so components moved while the handles were hidden get
     * them at their new places.
     */
    private void setSelectionHandlesVisible(boolean visible) {
        if (visible) {
            for (IComponent c : _selectionHandlesByComponent.keySet()) {
                updateSelectionHandles(c, true);
            }
        } else {
            for (IComponent c : _selectionHandlesByComponent.keySet()) {
                for (SelectionHandle handle : _selectionHandlesByComponent.get(c)) {
                    handle.setVisible(false);
                }
            }
        }
    }

    /**
     * Relies on the handle order set in showSelectionHandles and does nothing when c has no
     * handles. Handles are made visible only when setVisible is true, so a call from
     * showSelectionHandles leaves hidden handles hidden.
     */
    void updateSelectionHandles(IComponent c, boolean setVisible) {
        List<SelectionHandle> handles = _selectionHandlesByComponent.get(c);
        if (handles == null) {
            return;
        }
        int left = getWidgetLeft((Widget) c);
        int top = getWidgetTop((Widget) c);
        int width = ((Widget) c).getOffsetWidth();
        int height = ((Widget) c).getOffsetHeight();
        SelectionHandle topLeft = handles.get(0);
        setWidgetPosition(topLeft, left - s_selectionHandleBorderRadius, top - s_selectionHandleBorderRadius);
        SelectionHandle topRight = handles.get(1);
        setWidgetPosition(topRight, left + width - s_selectionHandleBorderRadius, top - s_selectionHandleBorderRadius);
        SelectionHandle bottomRight = handles.get(2);
        setWidgetPosition(bottomRight, left + width - s_selectionHandleBorderRadius, top + height - s_selectionHandleBorderRadius);
        SelectionHandle bottomLeft = handles.get(3);
        setWidgetPosition(bottomLeft, left - s_selectionHandleBorderRadius, top + height - s_selectionHandleBorderRadius);
        if (setVisible) {
            topLeft.setVisible(true);
            topRight.setVisible(true);
            bottomRight.setVisible(true);
            bottomLeft.setVisible(true);
        }
    }

    @Override
    public String getID() {
        return getElement().getId();
    }

    @Override
    public void add(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(Property property, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void update(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setEventEnabled(EventType eventType, boolean enabled) {
        if (eventType == EventType.SELECTION_CHANGED) {
            _selectionChangedEnabled = enabled;
        }
    }

    @Override
    public void put(Property property, String key, Value value) {
        WidgetUtil.put(this, property, key, value);
    }

    @Override
    public void remove(Property property, String key) {
        WidgetUtil.remove(this, property, key);
    }

    @Override
    public boolean isEnabled(EventType eventType) {
        return false;
    }

    @Override
    public void onBrowserEvent(Event e) {
        switch (e.getTypeInt()) {
            case Event.ONMOUSEDOWN:
                onMouseDown(e);
                break;
            case Event.ONMOUSEUP:
                onMouseUp(e);
                break;
            case Event.ONMOUSEMOVE:
                onMouseMove(e);
                break;
        }
        super.onBrowserEvent(e);
    }

    /**
     * Deselects each child silently and then fires at most one event, and only when something was
     * selected and the caller asked for it.
     */
    private void clearSelection(boolean fireSelectionChanged) {
        boolean hadSelections = !_selected.isEmpty();
        List<IComponent> children = getComponents();
        if (children != null) {
            for (IComponent child : children) {
                setSelected(child, false, false);
            }
        }
        if (hadSelections && fireSelectionChanged) {
            _selectionChanged = true;
            fireSelectionChanged();
        }
    }

    private void fireSelectionChanged() {
        if (_selectionChangedEnabled) {
            WidgetUtil.fireSelectionChanged(this);
        }
    }

    /**
     * Walks from the event target up through its ancestors until an element's id matches a direct
     * child's ID or the panel's own id. A press on a grandchild therefore resolves to the direct
     * child that contains it, while reaching the panel's element returns null.
     */
    private IComponent getComponentForEvent(Event e) {
        EventTarget target = e.getEventTarget();
        Element targetElement = Element.as(target);

        String ourId = getID();

        List<IComponent> children = getComponents();
        if (children != null) {
            // we've found the relevant children to look through
            // now get the target element id, and trace it back up the target ancestors
            // until we find a child element that has the same id
            // or until we find this panel's element, in which case the click was on this
            // panel directly and not a child component
            while (targetElement != null) {
                String targetId = targetElement.getId();
                if (targetId.equals(ourId)) {
                    return null;
                }

                for (IComponent c : children) {
                    if (c.getID().equals(targetId)) {
                        return c;
                    }
                }

                // no match at this level up, so move up
                targetElement = targetElement.getParentElement();
            }
        }
        return null;
    }

    /**
     * Sets up all the state that onMouseMove and onMouseUp read later.
     */
    private void onMouseDown(Event e) {
        PopupPanelManager.closeAnyOpenPopupPanelIfAppropriate();
        _mouseDown = true;
        _ctrlClick = e.getCtrlKey();
        _shiftClick = e.getShiftKey();
        _current = getComponentForEvent(e);
        _startingPositionsByComponent.clear();

        // Stops browser defaults such as text selection or native dragging while the pointer
        // moves.
        e.preventDefault();
        e.stopPropagation();

        _mouseDownX = e.getClientX();
        _mouseDownY = e.getClientY();

        if (_current != null) {
            if (isSelectable(_current)) {
                // Ctrl-click on a selected child deselects only that child; a plain press on it
                // keeps the whole selection so the group can be dragged together.
                if (isSelected(_current)) {
                    if (_ctrlClick) {
                        // only unselect this one
                        _selectionChanged = true;
                        setSelected(_current, false, true);
                    }
                } else {
                    // Ctrl adds to the selection only in multiple-select mode; single-select
                    // always replaces it.
                    if (_multipleSelect) {
                        if (!_ctrlClick) {
                            clearSelection(false);
                        }
                    } else {
                        clearSelection(false);
                    }
                    _selectionChanged = true;
                    setSelected(_current, true, true);
                }
            } else if (!_ctrlClick && !_shiftClick) {
                // A press on a non-selectable child without Ctrl or Shift clears the selection.
                if (!_selected.isEmpty()) {
                    _selectionChanged = true;
                }
                clearSelection(true);
            }
            _currentIsRepositionable = isRepositionable(_current);
            // Ctrl-click never starts a drag.
            if (_ctrlClick) {
                _currentIsRepositionable = false;
            }
            if (_currentIsRepositionable) {
                // getComponents cannot be null here because _current is one of its entries. The
                // pressed child and the selected repositionable children are recorded so they move
                // together; selected non-repositionable ones stay put.
                for (IComponent child : getComponents()) {
                    if (isRepositionable(child)) {
                        if (child == _current || isSelected(child)) {
                            int startLeft = getWidgetLeft((Widget) child);
                            int startTop = getWidgetTop((Widget) child);
                            // Only the top and left given here are read back, by doDrag and
                            // onMouseUp.
                            _startingPositionsByComponent.put(child, new Position(startTop, 0, 0, startLeft));
                        }
                    }
                }
            }

            // Brings the pressed child to the front unless its z-index was set explicitly.
            adjustZIndexValues(_current);
        } else {
            // A press on the empty panel without modifiers clears the selection; with a modifier
            // the selection stays and a marquee drag may change it.
            if (!_ctrlClick && !_shiftClick) {
                if (!_selected.isEmpty()) {
                    _selectionChanged = true;
                }
                clearSelection(true);
            }
            _startingPositionsByComponent.clear();
        }
    }

    private boolean isSelected(IComponent child) {
        return _selected.contains(child);
    }

    /**
     * Each call takes a fresh z-index from the Page, so the child pressed or added last stacks on
     * top.
     */
    private void adjustZIndexValues(IComponent current) {
        if (!_childrenWithSpecifiedZIndex.contains(current)) {
            //maintain the z-index aspect of the current
            int zIndex = Page.getInstance().getNextZIndex();
            ((Widget) current).getElement().getStyle().setZIndex(zIndex);
        }
    }

    private void onMouseUp(Event e) {
        if (_mouseDown && _current != null) {
            e.preventDefault();
            e.stopPropagation();

            // Positions are compared with the starting ones, so a press without movement queues
            // nothing.
            for (IComponent c : _startingPositionsByComponent.keySet()) {
                Position startingPosition = _startingPositionsByComponent.get(c);

                int left = getWidgetLeft((Widget) c);
                int top = getWidgetTop((Widget) c);
                boolean repositioned = false;
                if (startingPosition.getLeft() != left) {
                    // The server learns the new LEFT and TOP through queued updates; the
                    // repositioned event fires only for children that enabled it.
                    Page.getInstance().queueUpdate(new ComponentUpdate(c.getID(), Property.LEFT, ValueUtil.toValue(left)));
                    repositioned = true;
                }
                if (startingPosition.getTop() != top) {
                    Page.getInstance().queueUpdate(new ComponentUpdate(c.getID(), Property.TOP, ValueUtil.toValue(top)));
                    repositioned = true;
                }

                if (repositioned && c.isEnabled(EventType.COMPONENT_REPOSITIONED)) {
                    WidgetUtil.fireComponentRepositioned(c, left, top);
                }
            }

            // Handles hidden by doDrag come back, placed at the components' new positions.
            if (!_selectionHandlesVisible) {
                setSelectionHandlesVisible(true);
                _selectionHandlesVisible = true;
            }
        }
        // Drag state is reset even when the press did not start on a child.
        _mouseDown = false;
        _current = null;
        _ctrlClick = false;
        _startingPositionsByComponent.clear();

        // Marquee selection adds children lying fully inside the rectangle to the existing
        // selection; children already selected are skipped.
        if (_selectionMarquee != null && _selectionMarqueeVisible) {
            int left = getWidgetLeft(_selectionMarquee);
            int top = getWidgetTop(_selectionMarquee);
            int width = _selectionMarquee.getOffsetWidth();
            int height = _selectionMarquee.getOffsetHeight();

            List<IComponent> children = getComponents();
            if (children != null) {
                boolean selectionChanged = false;

                for (IComponent child : children) {
                    if (isSelected(child)) {
                        continue;
                    }

                    if (isInside(child, left, top, width, height)) {
                        // In single-select mode the first child found inside replaces the
                        // selection and the scan stops.
                        if (!_multipleSelect) {
                            clearSelection(false);
                            setSelected(child, true, false);
                            selectionChanged = true;
                            break;
                        } else {
                            setSelected(child, true, false);
                            selectionChanged = true;
                        }
                    }
                }

                // One event fires for the whole marquee, not one per child.
                if (selectionChanged) {
                    _selectionChanged = true;
                    fireSelectionChanged();
                }
            }

            _selectionMarquee.setVisible(false);
            _selectionMarqueeVisible = false;
        }
    }

    /**
     * True only when the child's whole box lies within the rectangle, edges included. For example,
     * a rectangle at (10,10) sized 100 by 100 contains a child at (20,30) sized 50 by 40, but not
     * one at (90,30) of the same size, whose right edge at 140 passes 110.
     */
    private boolean isInside(IComponent child, int left, int top, int width, int height) {
        int childLeft = getWidgetLeft((Widget) child);
        int childTop = getWidgetTop((Widget) child);
        int childWidth = ((Widget) child).getOffsetWidth();
        int childHeight = ((Widget) child).getOffsetHeight();
        return childLeft >= left && childLeft <= left + width && 
            childLeft + childWidth >= left && childLeft + childWidth <= left + width && 
            childTop >= top && childTop <= top + height && 
            childTop + childHeight >= top && childTop + childHeight <= top + height;
    }

    private void onMouseMove(Event e) {
        // Moves only count while the button is down; a scroll in progress ends the gesture.
        if (_mouseDown && !WidgetUtil.isWidgetScrolling()) {
            PopupPanelManager.closeAnyOpenPopupPanelIfAppropriate();

            e.preventDefault();
            e.stopPropagation();

            // Otherwise a press on the empty panel, on a non-repositionable child or a Ctrl-press
            // on any child draws the marquee.
            if (_current != null && _currentIsRepositionable) {
                doDrag(e);
            } else {
                doSelectionMarquee(e);
            }
        } else {
            // Also clears the scrolling flag so the next press can act again.
            _mouseDown = false;
            WidgetUtil.setWidgetScrolling(false);
        }
    }

    /**
     * Moves each recorded component by the pointer delta from mouse-down. For example, start left
     * 40, pointer moved 27 px right, grid 10: 67 snaps to 60.
     */
    private void doDrag(Event e) {
        int clientX = e.getClientX();
        int clientY = e.getClientY();
        // A move event with no net displacement leaves the handles visible.
        if (clientX == _mouseDownX && clientY == _mouseDownY) {
            return;
        }

        if (_selectionHandlesVisible) {
            setSelectionHandlesVisible(false);
            _selectionHandlesVisible = false;
        }

        for (IComponent c : _startingPositionsByComponent.keySet()) {
            Position startingPosition = _startingPositionsByComponent.get(c);

            int newLeft = startingPosition.getLeft() + (clientX - _mouseDownX);
            int newTop = startingPosition.getTop() + (clientY - _mouseDownY);

            if (_snapToGridEnabled && _gridSize > 1) {
                newLeft = newLeft - newLeft % _gridSize;
                newTop = newTop - newTop % _gridSize;
            }
            // Coordinates are clamped at 0, so components cannot be dragged past the panel's top
            // or left edge.
            setWidgetPosition((Widget) c, Math.max(newLeft, 0), Math.max(newTop, 0));
        }
    }

    /**
     * Spans the rectangle from the mouse-down point to the current pointer, choosing its corner by
     * the direction the pointer went, then converts from client to panel coordinates. For example,
     * down at (100,100) and pointer at (60,140) give left 60, top 100 and size 40 by 40, before
     * the panel's absolute offset is subtracted.
     */
    private void doSelectionMarquee(Event e) {
        if (!_marqueeSelectionEnabled) {
            return;
        }

        // Created and added to the panel on first use.
        if (_selectionMarquee == null) {
            _selectionMarquee = new FlowPanel();
            _selectionMarquee.setStyleName("SELECTION_MARQUEE");
            add(_selectionMarquee);
        } else if (!_selectionMarqueeVisible) {
            _selectionMarquee.setVisible(true);
            _selectionMarqueeVisible = true;
        }

        int left = 0;
        int top = 0;
        int width = Math.abs(e.getClientX() - _mouseDownX);
        int height = Math.abs(e.getClientY() - _mouseDownY);

        if (e.getClientX() > _mouseDownX && e.getClientY() < _mouseDownY) {
            left = _mouseDownX;
            top = e.getClientY();
        } else if (e.getClientX() > _mouseDownX && e.getClientY() > _mouseDownY) {
            left = _mouseDownX;
            top = _mouseDownY;
        } else if (e.getClientX() < _mouseDownX && e.getClientY() > _mouseDownY) {
            left = e.getClientX();
            top = _mouseDownY;
        } else {
            left = e.getClientX();
            top = e.getClientY();
        }

        left -= getAbsoluteLeft();
        top -= getAbsoluteTop();

        _selectionMarquee.setWidth(width + "px");
        _selectionMarquee.setHeight(height + "px");
        setWidgetPosition(_selectionMarquee, left, top);
    }

    /**
     * Children without AbsolutePanelLayoutData are never repositionable; isSelectable follows the
     * same rule.
     */
    private static boolean isRepositionable(IComponent c) {
        boolean repositionable = false;
        if (c instanceof Widget && ((Widget) c).getLayoutData() instanceof AbsolutePanelLayoutData) {
            repositionable = ((AbsolutePanelLayoutData) ((Widget) c).getLayoutData()).isRepositionable();
        }
        return repositionable;
    }

    private static boolean isSelectable(IComponent c) {
        boolean selectable = false;
        if (c instanceof Widget && ((Widget) c).getLayoutData() instanceof AbsolutePanelLayoutData) {
            selectable = ((AbsolutePanelLayoutData) ((Widget) c).getLayoutData()).isSelectable();
        }
        return selectable;
    }

    @Override
    public Object getCurrentValue() {
        return null;
    }

    @Override
    public void restoreValue(Object value) {
    }

    @Override
    public Object getOriginalValue(Property property) {
        if (property == Property.SELECTED_KEYS) {
            return _origSelectedKeys;
        }
        return null;
    }

    @Override
    public void setOriginalValue(Property property, Value value) {
        if (property == Property.SELECTED_KEYS) {
            _origSelectedKeys = (List<String>) ValueUtil.toNative(value);
            _selectionChanged = false;
        }
    }

    @Override
    public Map<Property, Value> getUpdatedProperties() {
        Map<Property, Value> updatedProperties = null;
        if (_selectionChanged) {
            List<String> newSelectedKeys = new ArrayList<String>();
            for (IComponent c : _selected) {
                newSelectedKeys.add(c.getID());
            }
            updatedProperties = new HashMap<Property, Value>(1);
            updatedProperties.put(Property.SELECTED_KEYS, ValueUtil.toValue(newSelectedKeys));
            _origSelectedKeys = newSelectedKeys;
            _selectionChanged = false;
        }
        return updatedProperties;
    }

    @Override
    public boolean fireValueChangedOnFocusLost() {
        return false;
    }

    /**
     * Marks a child as having its own z-index so later presses do not override it.
     */
    void zIndexUpdatedOnChild(IComponent child) {
        _childrenWithSpecifiedZIndex.add(child);
    }

    @Override
    public boolean fireValueChangedOnFocusLostIfNull() {
        return false;
    }

    @Override
    public int getWidgetLeft(Widget w) {
        return WidgetUtil.toInt(super.getWidgetLeft(w));
    }

    @Override
    public int getWidgetTop(Widget w) {
        return WidgetUtil.toInt(super.getWidgetTop(w));
    }

    /**
     * Per-child flags read on mouse-down; both default to false.
     */
    final static class AbsolutePanelLayoutData {
        private boolean _selectable;
        private boolean _repositionable;

        void setRepositionable(boolean repositionable) {
            _repositionable = repositionable;
        }

        boolean isRepositionable() {
            return _repositionable;
        }

        void setSelectable(boolean selectable) {
            _selectable = selectable;
        }

        boolean isSelectable() {
            return _selectable;
        }
    }

    /**
     * A square marker of the given size; its look comes from the SELECTION_HANDLE style.
     */
    private final static class SelectionHandle extends com.google.gwt.user.client.ui.FlowPanel {
        private SelectionHandle(int size) {
            super();
            addStyleName("SELECTION_HANDLE");
            setWidth(size + "px");
            setHeight(size + "px");
        }
    }
}
