/*
 * Singleton registry of popups kept in three maps keyed by component id: popups added directly to
 * the page, context menus per parent, and mouseover listeners per parent. Setting a context menu
 * or mouseover panel replaces any earlier one silently and registers an attach handler on the
 * parent; detaching the parent drops its entries. MouseOverListener shows its panel after a timer
 * delay or on key and mouse input, and tracks its own current listener.
 * closeAnyOpenPopupPanelIfAppropriate hides that mouseover panel and then applies PopupPanel's
 * closing rule.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.HasKeyDownHandlers;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages popup panels added directly to the page as well as the context menu
 * and mouseover panels set on components.
 */
class PopupPanelManager implements AttachEvent.Handler {

    /**
     * Created eagerly; getInstance always returns this one object.
     */
    private final static PopupPanelManager s_instance = new PopupPanelManager();

    // these are registered and deregistered by the Page
    private Map<String, PopupPanel> _popupPanelsAddedDirectlyToPage;

    // these are created when a mouseover panel is set on a component
    // they are removed by setting a null mouseover panel or when the parent is detached
    private Map<String, MouseOverListener> _mouseOverListenersByParentId;

    // these are created when a context menu is set on a component
    // they are removed by setting a null context menu or when the parent is detached
    private Map<String, PopupPanel> _contextMenuPanelsByParentId;

    private PopupPanelManager() {
        _popupPanelsAddedDirectlyToPage = new HashMap<String, PopupPanel>();
        _mouseOverListenersByParentId = new HashMap<String, MouseOverListener>();
        _contextMenuPanelsByParentId = new HashMap<String, PopupPanel>();
    }

    static PopupPanelManager getInstance() {
        return s_instance;
    }

    /**
     * Keyed by the panel's element id, so a second panel with the same id replaces the first.
     */
    void register(PopupPanel popupPanel) {
        _popupPanelsAddedDirectlyToPage.put(popupPanel.getID(), popupPanel);
    }

    void deregister(String id) {
        _popupPanelsAddedDirectlyToPage.remove(id);
    }

    /**
     * Builds a fresh list on each call: direct panels first, then context menus, then mouseover
     * panels, whether they are showing or not.
     */
    List<IComponent> getPopupPanels() {
        List<IComponent> popupPanels = new ArrayList<IComponent>();

        for (PopupPanel popupPanel : _popupPanelsAddedDirectlyToPage.values()) {
            popupPanels.add(popupPanel);
        }
        for (PopupPanel popupPanel : _contextMenuPanelsByParentId.values()) {
            popupPanels.add(popupPanel);
        }
        for (MouseOverListener mol : _mouseOverListenersByParentId.values()) {
            popupPanels.add(mol.getPopupPanel());
        }

        return popupPanels;
    }

    /**
     * Null values remove the entry: handlers are detached, POPUP_CLOSED is silenced and the panel
     * is hidden. Otherwise a new panel is built; an existing listener keeps its handlers and only
     * swaps panels.
     */
    void setMouseoverPanel(HasMouseOverHandlers parent, ComponentValues values) {
        String parentId = ((IComponent)parent).getID();
        MouseOverListener existing = _mouseOverListenersByParentId.get(parentId);

        if (values == null) {
            if (existing != null) {
                existing.removeListeners();
                existing.getPopupPanel().setFirePopupClosed(false);
                existing.getPopupPanel().hide();
                _mouseOverListenersByParentId.remove(parentId);
            }

            return;
        }

        IComponent popupPanel = ComponentFactory.getInstance().createIComponent(values);

        // Only PopupPanel instances are accepted; anything else leaves any existing listener
        // unchanged and logs a debug message.
        if (popupPanel instanceof PopupPanel) {
            if (existing == null) {
                MouseOverListener mol = new MouseOverListener(parent, (PopupPanel)popupPanel);
                _mouseOverListenersByParentId.put(parentId, mol);
            } else {
                existing.replacePopupPanel((PopupPanel)popupPanel);
            }

            ((Widget)parent).addAttachHandler(this);
        } else {
            WidgetUtil.debug("Attempt to set a mouseover panel on " + parentId + " but component given is a  " + values.getType() + "!");
        }
    }

    /**
     * Any existing menu is silenced, hidden and dropped first, even when the new values are not a
     * MenuBar. Null values also remove the parent's aria-haspopup attribute.
     */
    void setContextMenu(Widget parent, ComponentValues values) {
        String parentId = ((IComponent)parent).getID();
        PopupPanel existing = _contextMenuPanelsByParentId.get(parentId);

        if (existing != null) {
            existing.setFirePopupClosed(false);

            // hide the existing panel in case it's showing
            existing.hide();
            _contextMenuPanelsByParentId.remove(parentId);
        }

        if (values == null) {
            parent.getElement().removeAttribute("aria-haspopup");
        } else {
            IComponent menuBar = ComponentFactory.getInstance().createIComponent(values);

            // Only a MenuBar becomes a context menu; it is wrapped in a ContextMenuPanel anchored
            // to the parent.
            if (menuBar instanceof MenuBar) {
                PopupPanel menuPanel = new ContextMenuPanel(parent, (MenuBar)menuBar);
                _contextMenuPanelsByParentId.put(parentId, menuPanel);

                parent.addAttachHandler(this);
            } else {
                WidgetUtil.debug("Attempt to set a context menu on " + parentId + " but component given is a  " + values.getType() + "!");
            }
        }
    }

    // drop the context menu and mouseover panels of parents that get detached
    public void onAttachOrDetach(AttachEvent e) {
        // On detach, the context-menu panel is dropped without hiding, and the mouseover
        // listener's handlers and pending timer are removed.
        if (!e.isAttached() && e.getSource() instanceof IComponent) {
            _contextMenuPanelsByParentId.remove(((IComponent)e.getSource()).getID());

            MouseOverListener mol = _mouseOverListenersByParentId.remove(((IComponent)e.getSource()).getID());
            if (mol != null) {
                mol.removeListeners();
            }
        }
    }

    boolean hasContextMenu(Widget w) {
        return _contextMenuPanelsByParentId.containsKey(w.getElement().getId());
    }

    boolean hasMouseoverPanel(IComponent c) {
        return _mouseOverListenersByParentId.containsKey(c.getID());
    }

    /**
     * A MenuBar is routed to its enclosing popup and a Canvas shows its own menu. Any other widget
     * gets its registered menu at its top-left corner, or nothing when none is registered.
     */
    void showContextMenu(Widget w) {
        if (w instanceof MenuBar) {
            showContextMenu((MenuBar)w);
        } else if (w instanceof Canvas) {
            ((Canvas)w).showContextMenu();
        } else {
            PopupPanel popupPanel = _contextMenuPanelsByParentId.get(w.getElement().getId());
            if (popupPanel != null) {
                popupPanel.setPopupPosition(w.getAbsoluteLeft(), w.getAbsoluteTop());
                popupPanel.show();
            }
        }
    }

    private void showContextMenu(MenuBar menuBar) {
        showContextMenu(menuBar, -1, -1);
    }

    /**
     * Walks up the widget tree to the nearest PopupPanel. When left or top is -1, it finds the
     * anchor by reverse lookup in the context-menu map.
     */
    void showContextMenu(MenuBar menuBar, int left, int top) {
        // get my popup panel
        Widget parent = menuBar.getParent();
        PopupPanel popupPanel = null;

        for (; parent != null; parent = parent.getParent()) {
            if (parent instanceof PopupPanel) {
                popupPanel = (PopupPanel)parent;
                break;
            }
        }

        if (popupPanel == null) {
            WidgetUtil.debug("MenuBar received a request to show/hide but couldn't find a popup panel parent!");
            return;
        }

        if (left == -1 || top == -1) {
            // left/top values weren't passed in so we have to find the menu bar's parent component
            // and use it for positioning of the popup panel

            IComponent parentComponent = null;

            // Matches by identity and keeps searching past ids the Page no longer resolves.
            for (String parentId : _contextMenuPanelsByParentId.keySet()) {
                PopupPanel aPopupPanel = _contextMenuPanelsByParentId.get(parentId);
                if (aPopupPanel == popupPanel) {
                    parentComponent = Page.getInstance().getComponent(parentId);

                    if (parentComponent != null) {
                        break;
                    }
                }
            }

            if (parentComponent == null) {
                WidgetUtil.debug("MenuBar received a request to show but couldn't find it's parent component!");
                return;
            }

            left = ((Widget)parentComponent).getAbsoluteLeft();
            top = ((Widget)parentComponent).getAbsoluteTop();
        }

        popupPanel.setPopupPosition(left, top);
        popupPanel.show();
    }

    static void closeAnyOpenPopupPanelIfAppropriate() {
        closeAnyOpenPopupPanelIfAppropriate(null);
    }
    
    /**
     * The mouseover popup closes when the source is null or outside it; the same source then goes
     * to PopupPanel's rule, which also closes on a null source.
     */
    static void closeAnyOpenPopupPanelIfAppropriate(Object eventSource) {
        if (MouseOverListener.s_current != null &&
                (eventSource == null || 
                        !WidgetUtil.isSameOrDescendant(MouseOverListener.s_current._popupPanel, eventSource))){
            MouseOverListener.s_current._popupPanel.hide();
            MouseOverListener.s_current = null;
        }
        PopupPanel.closeAnyPopupPanelIfAppropriate(eventSource);
    }

    // shows a mouseover panel after a delay when the mouse is over its parent,
    // or when enter or space is pressed on the parent
    static final class MouseOverListener extends Timer implements MouseOverHandler, MouseOutHandler, KeyDownHandler, MouseDownHandler {

        /**
         * Listener whose panel was last shown by run(); separate from PopupPanel's own current
         * popup.
         */
        private static MouseOverListener s_current;
        private HasMouseOverHandlers _parent;
        private PopupPanel _popupPanel;
        /**
         * Toggled by each mouse down on the parent, so every second press shows the panel.
         */
        private boolean _closedDueToMouseDown;
        /**
         * Kept so removeListeners can detach every handler this listener added.
         */
        private List<HandlerRegistration> _registrations;

        MouseOverListener(final HasMouseOverHandlers parent, final PopupPanel popupPanel) {
            _registrations = new ArrayList<HandlerRegistration>();

            _parent = parent;
            _popupPanel = popupPanel;

            // Mouse over is always registered; the other handlers only when the parent supports
            // them, with Label handled specially for key down.
            _registrations.add(_parent.addMouseOverHandler(MouseOverListener.this));

            if (_parent instanceof HasMouseOutHandlers) {
                _registrations.add(((HasMouseOutHandlers)_parent).addMouseOutHandler(MouseOverListener.this));
            }
            if (_parent instanceof HasMouseDownHandlers) {
                _registrations.add(((HasMouseDownHandlers)_parent).addMouseDownHandler(MouseOverListener.this));
            }
            if (_parent instanceof HasKeyDownHandlers) {
                _registrations.add(((HasKeyDownHandlers)_parent).addKeyDownHandler(MouseOverListener.this));
            } else if (_parent instanceof Label) {
                _registrations.add(((Label)_parent).addKeyDownHandler(MouseOverListener.this));
            }
        }

        /**
         * The old panel is hidden without firing POPUP_CLOSED before the new one takes its place.
         */
        private void replacePopupPanel(PopupPanel popupPanel) {
            _popupPanel.setFirePopupClosed(false);
            _popupPanel.hide();
            _popupPanel = popupPanel;
        }

        /**
         * Cancels a pending delayed show first, so the panel cannot appear after removal.
         */
        private void removeListeners() {
            cancel();
            for (HandlerRegistration registration : _registrations) {
                registration.removeHandler();
            }
        }

        private PopupPanel getPopupPanel() {
            return _popupPanel;
        }

        @Override
        public void onMouseOver(MouseOverEvent event) {
            // Schedules a 300 ms delayed show only while hidden; GWT's schedule cancels any
            // earlier pending run, so repeated mouse-overs restart the delay.
            if (!_popupPanel.isShowing()) {
                schedule(300);
            }
        }

        @Override
        public void onMouseOut(MouseOutEvent event) {
            // Cancels only a pending show; a panel already showing stays open.
            if (!_popupPanel.isShowing()) {
                cancel();
            }
        }

        /**
         * Hides the previously shown listener's panel and cancels its timer, then shows this panel
         * below its parent. If this listener was current, its own panel is hidden and shown again.
         */
        @Override
        public void run() {
            if (s_current != null) {
                s_current.cancel();
                s_current._popupPanel.hide();
                s_current = null;
            }

            _popupPanel.showRelativeTo((Widget)_parent);
            s_current = this;
        }

        @Override
        public void onMouseDown(MouseDownEvent event) {
            // First press sets the flag; the second clears it and shows the panel at once.
            if (_closedDueToMouseDown) {
                _closedDueToMouseDown = false;
                run();
            } else {
                _closedDueToMouseDown = true;
            }
        }

        @Override
        public void onKeyDown(KeyDownEvent e) {
            onKeyDown(e.getNativeEvent().getKeyCode());
        }

        /**
         * Space or Enter shows the panel at once when hidden; other keys are ignored.
         */
        void onKeyDown(int keyCode) {
            switch (keyCode) {
                case KeyCodes.KEY_SPACE:
                case KeyCodes.KEY_ENTER:
                    if (!_popupPanel.isShowing()) {
                        run();
                    }
                    break;
            }
        }
        
        @Override
        public String toString() {
            // Names the panel's element id for debug output.
            return "PopupPanelListener for " + _popupPanel.getID();
        }
    }
}
