/*
 * Wraps the GWT popup as a server-driven component that tracks the open popup in one static field
 * and hides a different popup whenever a new one is shown through show(), showRelativeTo() or
 * notifyShown(). Properties from the server arrive through set(), which writes CSS edges, stores
 * an anchor id or caches pixel sizes. Showing either anchors to a component found on the Page,
 * centers, or uses the current edges, each time with a fresh z-index from the Page. Every close
 * runs onClose, which clears the static field, optionally fires POPUP_CLOSED and returns focus.
 * getUpdatedProperties then reports the new visibility once.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as its own close handler, so auto-hide, Escape and explicit hides all pass
 * through onClose.
 */
class PopupPanel extends com.google.gwt.user.client.ui.PopupPanel implements IComponent, CloseHandler<com.google.gwt.user.client.ui.PopupPanel>, Updatable {
    // Only one popup panel is open at a time. This static member is used to find
    // and close the prior popup panel before a new one is opened.

    private static com.google.gwt.user.client.ui.PopupPanel s_current;

    /**
     * Cleared whenever RELATIVE_TO or an explicit edge position is set; when true, show() centers
     * the panel.
     */
    private boolean _center;
    /**
     * The component given to add(), never the wrapper built around it, so getComponents reports
     * only the real child.
     */
    private IComponent _child;
    /**
     * When true, add() wraps the content with an extra panel styled SHARK_FIN, and anchored
     * positioning adds fixed offsets.
     */
    private boolean _addSharkFin;
    /**
     * True for panels built from ComponentValues; the manager clears it before hiding a panel it
     * replaces, so no POPUP_CLOSED event is fired.
     */
    private boolean _firePopupClosed;
    /**
     * Focus holder captured just before showing and given focus again in onClose.
     */
    private Focusable _lastFocusable;
    /**
     * Visibility-changed flag, set by show2() and hide(boolean) and consumed by
     * getUpdatedProperties.
     */
    private boolean _shownOrHidden;
    /**
     * Null unless add() ran with the shark fin enabled; anchored positioning toggles its LEFT,
     * RIGHT and BOTTOM style names.
     */
    private com.google.gwt.user.client.ui.FlowPanel _sharkFin;

    /**
     * Pixel size from the WIDTH/HEIGHT properties; 0 means unknown, so positioning measures the
     * offset size instead.
     */
    private int _width;
    private int _height;
    /**
     * Id of the anchor component; when non-null, show() positions relative to it instead of
     * centering.
     */
    private String _relativeToId;

    /**
     * Sees each browser event first; onBrowserEvent passes the event on to GWT only when it
     * returns true.
     */
    private TabSupport _tabSupport;

    /**
     * Server-built panels always auto-hide, are never modal and fire POPUP_CLOSED when closed.
     */
    PopupPanel(ComponentValues values) {
        this(true, false, values.getBoolean(Property.ADD_SHARK_FIN));
        _firePopupClosed = true;
    }

    /**
     * Sinking keydown makes key events reach onBrowserEvent and so TabSupport.
     */
    PopupPanel(boolean autoHide, boolean modal, boolean addSharkFin) {
        super(autoHide, modal);

        _addSharkFin = addSharkFin;
        _tabSupport = new TabSupport(this);
        addCloseHandler(this);
        sinkEvents(Event.ONKEYDOWN);
    }
    
    /**
     *  if a popup panel is currently opened and the eventSource isn't:
     *  - the popup panel itself;
     *  - a server step;
     *  - contained in the popup panel;
     *  - a suggest box that owns the popup,
     *  we need to close the popup
     */
    static void closeAnyPopupPanelIfAppropriate(Object eventSource) {
        if (shouldCloseCurrent(eventSource)) {
            s_current.hide();
            s_current = null;
        }
    }
    
    /**
     * Returns false when nothing is open, for a test-driver server step, or when the source lies
     * inside the open popup. A null source with a popup open falls through to true.
     */
    private static boolean shouldCloseCurrent(Object eventSource) {
        if (s_current == null || eventSource instanceof TestDriver.ServerStep || 
                (eventSource != null && WidgetUtil.isSameOrDescendant(s_current, eventSource))) {
            return false;
        }
        
        // A suggest box that owns the open popup keeps it open, so events from the box do not
        // close its own popup.
        if (eventSource instanceof SuggestBox) {
            SuggestBox suggestBox = (SuggestBox)eventSource;
            if (suggestBox.owns(s_current)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPreviewNativeEvent(Event.NativePreviewEvent e) {
        // Mouse down and touch start go through the SVG check below. Escape hides the panel even
        // without auto-hide and stops the key event from going further. All other events get GWT's
        // default preview handling.
        if (e.getTypeInt() == Event.ONMOUSEDOWN || e.getTypeInt() == Event.ONTOUCHSTART) {
            handleOnMouseDownAndOnTouchStartEvent(e);
        } else if (e.getTypeInt() == Event.ONKEYDOWN && e.getNativeEvent().getKeyCode() == KeyCodes.KEY_ESCAPE) {
            e.getNativeEvent().preventDefault();
            e.getNativeEvent().stopPropagation();
            hide();
        } else {
            super.onPreviewNativeEvent(e);
        }
    }

    private void handleOnMouseDownAndOnTouchStartEvent(Event.NativePreviewEvent e) {
        Element target = e.getNativeEvent().getEventTarget().cast();
        Element ourElement = this.getElement();

        // target could be an SVGElementInstance
        Element parent = target;

        // Detection relies only on the target's string form containing that type name.
        boolean svg = parent.toString().contains("SVGElementInstance");
        if (svg) {
            // there is no reliable way to ascertain the original source of such an
            // SVGElementInstance, so we look through our descendants for a 'use'
            // element that links to the svg element of interest
            List<Element> children = WidgetUtil.getChildren(ourElement, true);
            boolean isChild = false;
            for (Element element : children) {                
                // A match is a 'use' element directly inside an 'svg' element whose href equals
                // "#" plus the value getHref reads from the target; for example, href "#icon"
                // matches when getHref returns "icon".
                if (element.getTagName().equals("use") && element.getParentElement().getTagName().equals("svg") && element.getAttribute("href").equals("#" + getHref(parent))) {
                    isChild = true;
                    break;                  
                }
            }
            
            // Skipping the super call keeps GWT's outside-click auto-hide from treating this press
            // as outside; cancel also stops the native event.
            if (isChild) {
                // the target belongs to this popup panel, so consume the event
                e.consume();
                e.cancel();
            } else {
                super.onPreviewNativeEvent(e);
            }
        } else {
            super.onPreviewNativeEvent(e);
        }
    }

    /**
     * JSNI that reads href.baseVal from the target's correspondingElement; only the SVG check
     * above uses it.
     */
    public native String getHref(Node n) /*-{
        return n.correspondingElement.href.baseVal;
    }-*/;

    /**
     * Only hiding is honored; setVisible(true) does nothing, and showing goes through show() or
     * showRelativeTo().
     */
    public void setVisible(boolean visible) {
        if (!visible) {
            hide();
        }
    }

    /**
     * Hides any other current popup before taking its place, then picks anchored, centered or
     * plain placement. With _relativeToId set, an id the Page cannot resolve leaves the panel
     * hidden.
     */
    public void show() {
        if (s_current != null && s_current != this) {
            s_current.hide();
        }

        s_current = this;

        if (_relativeToId != null) {
            IComponent relativeTo = Page.getInstance().getComponent(_relativeToId);
            if (relativeTo != null) {
                showRelativeTo((Widget)relativeTo);
            }
        } else if (_center) {
            getElement().getStyle().setZIndex(Page.getInstance().getNextZIndex());
            center();
        } else {
            getElement().getStyle().setZIndex(Page.getInstance().getNextZIndex());
            show2();
        }
    }

    private void show2() {
        // Captured before super.show() because showing may move focus into the panel.
        _lastFocusable = WidgetUtil.getCurrentFocusable();
        super.show();

        // if the currently-focused widget is not inside, eg, the current context menu, focus the context menu (as it's children)
        // otherwise, we're not getting key events
        if (!WidgetUtil.isCurrentFocusableDescendant(this)) {
            WidgetUtil.setFirstFocusable(this, true);
        }

        // Set after showing so the next getUpdatedProperties call reports VISIBLE as true.
        _shownOrHidden = true;
    }

    /**
     * GWT's no-argument hide() delegates to this overload, so the flag is set for every hide
     * before onClose runs inside super.hide.
     */
    public void hide(boolean autoClosed) {
        _shownOrHidden = true;
        super.hide(autoClosed);
    }

    /**
     * Edge properties write CSS directly, and each clears the opposite edge. RELATIVE_TO stores
     * the anchor and repositions at once if the panel is showing. Anything else goes to
     * WidgetUtil.set.
     */
    public void set(Property property, Value value) {
        if (property == Property.BOTTOM) {
            setBottom(ValueUtil.getInt(value));
        } else if (property == Property.LEFT) {
            setLeft(ValueUtil.getInt(value));
        } else if (property == Property.RELATIVE_TO) {
            _center = false;
            _relativeToId = ValueUtil.getString(value);

            // While the panel is detached or hidden, the anchor is only stored and is used on the
            // next show().
            if (isAttached() && isVisible()) {
                IComponent relativeTo = Page.getInstance().getComponent(_relativeToId);
                if (relativeTo != null) {
                    showRelativeTo((Widget)relativeTo);
                }
            }
        } else if (property == Property.RIGHT) {
            setRight(ValueUtil.getInt(value));
        } else if (property == Property.TOP) {
            setTop(ValueUtil.getInt(value));
        } else {
            // WIDTH and HEIGHT are cached in pixels so positioning can use them before the panel
            // has a measured size, and they are still applied through WidgetUtil.set.
            if (property == Property.WIDTH) {
                _width = WidgetUtil.getPixels(ValueUtil.getString(value));
            }
            if (property == Property.HEIGHT) {
                _height = WidgetUtil.getPixels(ValueUtil.getString(value));
            }
            WidgetUtil.set(this, property, value);
        }
    }

    @Override
    public List<IComponent> getComponents() {
        return getComponents(false);
    }

    /**
     * Returns null rather than an empty list when there is no child. Otherwise the child comes
     * first, followed by whatever it reports; a child reporting two components gives three
     * entries.
     */
    public List<IComponent> getComponents(boolean recursive) {
        if (_child == null) {
            return null;
        }

        List<IComponent> components = new ArrayList<IComponent>();
        components.add(_child);

        List<IComponent> children = _child.getComponents(recursive);
        if (children != null) {
            components.addAll(children);
        }
        return components;
    }

    public void add(IComponent component, int index) {
        // An existing widget only causes a debug message; setWidget below still replaces it.
        if (getWidget() != null) {
            WidgetUtil.debug("Attempt to add a widget to " + getID() + " before removing the existing one (" + getWidget().getElement().getId() + ")");
        }

        Widget w = (Widget)component;
        // The displayed widget becomes the wrapper holding the content and the shark-fin panel,
        // while _child keeps the original component.
        if (_addSharkFin) {
            com.google.gwt.user.client.ui.FlowPanel wrapper = new com.google.gwt.user.client.ui.FlowPanel();
            wrapper.add(w);
            _sharkFin = new com.google.gwt.user.client.ui.FlowPanel();
            _sharkFin.setStyleName("SHARK_FIN");
            wrapper.add(_sharkFin);
            w = wrapper;
        }

        setContent(w, component);
    }

    /**
     * Keeps _child and the displayed widget in step; callers may pass a widget different from the
     * child.
     */
    protected void setContent(Widget widget, IComponent child) {
        _child = child;
        setWidget(widget);
    }

    public void remove(String id) {
        WidgetUtil.remove(this, id);
    }

    /**
     * The DOM element id; PopupPanelManager.register keys panels by it.
     */
    public String getID() {
        return getElement().getId();
    }

    /**
     * Indexed property changes are not supported for popups and always throw.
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

    /**
     * Event flags are not stored; isEnabled reports only POPUP_CLOSED as enabled, whatever was
     * set.
     */
    public void setEventEnabled(EventType eventType, boolean enabled) {
        // ignore
    }

    public boolean isEnabled(EventType eventType) {
        // only popup closed events are enabled
        return eventType == EventType.POPUP_CLOSED;
    }

    @Override
    public void onBrowserEvent(Event event) {
        if (_tabSupport.onBrowserEvent(event)) {
            super.onBrowserEvent(event);
        }
    }

    /**
     * Clears s_current unconditionally. Every shown path that switches popups hides the old one
     * before assigning the new one, so this never erases the newcomer.
     */
    public void onClose(CloseEvent<com.google.gwt.user.client.ui.PopupPanel> event) {
        s_current = null;

        if (_firePopupClosed) {
            ComponentEvent e = new ComponentEvent(this, EventType.POPUP_CLOSED);
            WidgetUtil.fireEvent(e);
        }

        if (_lastFocusable != null) {
            _lastFocusable.setFocus();
        }
    }

    /**
     * Overrides GWT's positioning so coordinates go through setLeft/setTop, with the body offset
     * subtracted and the opposite edge cleared.
     */
    public void setPopupPosition(int left, int top) {
        setPopupPosition(left, top, -1, -1);
    }

    /**
     * -1 marks an edge as absent and leaves it untouched, so a real coordinate of -1 cannot be set
     * this way.
     */
    private void setPopupPosition(int left, int top, int right, int bottom) {
        if (left != -1) {
            setLeft(left);
        }
        if (top != -1) {
            setTop(top);
        }
        if (right != -1) {
            setRight(right);
        }
        if (bottom != -1) {
            setBottom(bottom);
        }

        // Any given edge turns centering off, as does a stored anchor id.
        if (_relativeToId != null || left != -1 || top != -1 || right != -1 || bottom != -1) {
            _center = false;
        }
    }

    /**
     * Subtracts the body offset from the page coordinate; for example, left 120 with body offset 8
     * gives CSS left 112px. Clearing right keeps the two edges from both constraining the panel.
     */
    private void setLeft(int left) {
        left -= Document.get().getBodyOffsetLeft();

        Element elem = this.getElement();
        elem.getStyle().clearRight();
        elem.getStyle().setPropertyPx("left", left);
    }

    /**
     * Same as setLeft for the vertical axis: the body offset is subtracted and the bottom edge
     * cleared.
     */
    private void setTop(int top) {
        top -= Document.get().getBodyOffsetTop();

        Element elem = this.getElement();
        elem.getStyle().clearBottom();
        elem.getStyle().setPropertyPx("top", top);
    }

    /**
     * Unlike left and top, bottom and right are written without a body-offset adjustment.
     */
    private void setBottom(int bottom) {
        Element elem = this.getElement();
        elem.getStyle().clearTop();
        elem.getStyle().setPropertyPx("bottom", bottom);
    }

    private void setRight(int right) {
        Element elem = this.getElement();
        elem.getStyle().clearLeft();
        elem.getStyle().setPropertyPx("right", right);
    }

    public void put(Property property, String key, Value value) {
        WidgetUtil.put(this, property, key, value);
    }

    public void remove(Property property, String key) {
        WidgetUtil.remove(this, property, key);
    }

    public Object getCurrentValue() {
        return null;
    }

    public void restoreValue(Object value) {}

    public Object getOriginalValue(Property property) {
        return null;
    }

    public void setOriginalValue(Property property, Value value) {
        // ignore
    }

    /**
     * Reports VISIBLE once after each show or hide, then null until the next one. For example,
     * after a show the first poll gives {VISIBLE=true} and the second gives null.
     */
    public Map<Property, Value> getUpdatedProperties() {
        if (_shownOrHidden) {
            Map<Property, Value> updatedProperties = new HashMap<Property, Value>(1);
            updatedProperties.put(Property.VISIBLE, new BooleanValue(isShowing()));
            _shownOrHidden = false;
            return updatedProperties;
        }

        return null;
    }

    /**
     * Keeps the current popup open when the anchor lies inside it, so a popup opened from within
     * another does not close its host.
     */
    void showRelativeTo(Widget parent) {
        if (s_current != null && s_current != this && !WidgetUtil.isSameOrDescendant(s_current, parent)) {
            s_current.hide();
        }

        s_current = this;
        setPopupPosition(parent);

        // getOffsetWidth returns 0 when the popup is hidden so we have to set everything
        // before showing. we also have to set the position after showing in case we've pushed the popup
        // off screen.

        int panelWidthBefore = _width;
        // 0 here means neither a WIDTH property nor a measurable size while hidden.
        if (panelWidthBefore == 0) {
            panelWidthBefore = getOffsetWidth();
        }

        getElement().getStyle().setZIndex(Page.getInstance().getNextZIndex());
        show2();

        int panelWidthNow = getOffsetWidth();

        // Positions a second time only when the width went from unknown to known, e.g. 0 before
        // showing and 180 after.
        if (panelWidthBefore == 0 && panelWidthNow > 0) {
            // the width is only known now that the popup is showing--position again
            setPopupPosition(parent);
        }
    }

    /**
     * Places the panel below its anchor, aligned to the anchor's left edge, flipping horizontally
     * or vertically when the window lacks room, and sets the shark-fin style names to match.
     */
    private void setPopupPosition(Widget parent) {
        int horizontalOffset = 0;
        int topOffset = 0;

        if (_addSharkFin) {
            // Fixed extra offsets applied only when the shark fin is enabled.
            horizontalOffset = 17;
            topOffset = 9;
        }

        int panelWidth = _width;
        int panelHeight = _height;

        if (panelWidth == 0) {
            panelWidth = getOffsetWidth();
        }
        if (panelHeight == 0) {
            panelHeight = getOffsetHeight();
        }

        int spaceToRight = Window.getClientWidth() - parent.getAbsoluteLeft() + horizontalOffset;
        int spaceToLeft = parent.getAbsoluteLeft() - horizontalOffset;

        int left = 0;

        // Flips to right alignment only when the width is known, it exceeds the room on the right,
        // and there is more room on the left. Example without the fin: window 1000, anchor left
        // 900 and width 50, panel 200 gives spaceToRight 100 and spaceToLeft 900, so left = 900 -
        // 200 + 50 + 4 = 754.
        if (panelWidth != 0 && panelWidth > spaceToRight && spaceToRight < spaceToLeft) {
            left = parent.getAbsoluteLeft() - panelWidth + parent.getOffsetWidth() + 4;

            if (_sharkFin != null) {
                _sharkFin.removeStyleName("LEFT");
                _sharkFin.addStyleName("RIGHT");
                _sharkFin.removeStyleName("BOTTOM");
            }
        } else {
            left = parent.getAbsoluteLeft() - horizontalOffset;

            if (_sharkFin != null) {
                _sharkFin.addStyleName("LEFT");
                _sharkFin.removeStyleName("RIGHT");
                _sharkFin.removeStyleName("BOTTOM");
            }
        }

        // Example: anchor top 700 and height 20, panel 100, window height 780; top 720 plus 100
        // exceeds 780, so top becomes 720 - 100 - 50 = 570.
        int top = parent.getAbsoluteTop() + parent.getOffsetHeight() + topOffset;

        if (top + panelHeight > Window.getClientHeight()) {
            // not enough room below the parent, so show the popup above it
            top = top - panelHeight - 50;

            if (_sharkFin != null) {
                _sharkFin.addStyleName("BOTTOM");
            }
        }

        // Goes through the public overload, so centering is cleared and the body offset applied.
        setPopupPosition(left, top);
    }

    /**
     * Popups never fire value-changed events on focus loss.
     */
    public boolean fireValueChangedOnFocusLost() {
        return false;
    }

    public boolean fireValueChangedOnFocusLostIfNull() {
        return false;
    }

    /**
     * Lets the manager silence POPUP_CLOSED before hiding a panel it is replacing or removing.
     */
    void setFirePopupClosed(boolean firePopupClosed) {
        _firePopupClosed = firePopupClosed;
    }

    // called when another popup panel is shown, so that the current one gets closed
    static void notifyShown(com.google.gwt.user.client.ui.PopupPanel popupPanel) {
        // Accepts any GWT popup, so popups of other classes share the same one-current tracking.
        if (s_current != null && s_current != popupPanel) {
            s_current.hide();
        }

        s_current = popupPanel;
    }
    
    /**
     * Clears the field only when the hidden popup is the current one, so a late notice cannot drop
     * a newer popup.
     */
    static void notifyHidden(com.google.gwt.user.client.ui.PopupPanel popupPanel) {
        if (s_current == popupPanel) {
            s_current = null;
        }
    }
    
    /**
     * Null when no tracked popup is open.
     */
    static com.google.gwt.user.client.ui.PopupPanel getCurrent() {
        return s_current;
    }
}
