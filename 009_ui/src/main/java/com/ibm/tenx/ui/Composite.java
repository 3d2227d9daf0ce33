/*
 * Composite renders nothing of its own: it wraps one root component, stored under
 * Property.COMPONENT, and forwards nearly every visual, layout, state and command call to it.
 * Styles are also kept in a local buffer so they can be reapplied when the root is replaced. Each
 * add*Listener method stores the caller's listener on this composite. On the first call for each
 * event kind, it also attaches one relay listener to the root that re-fires the root's events as
 * this composite's own. The constructor sets the root, and the forwarding methods dereference
 * getCompositeRoot() without null checks, so a root must be in place before they run.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.ComponentExpandedEvent;
import com.ibm.tenx.ui.event.ComponentExpandedListener;
import com.ibm.tenx.ui.event.DragEvent;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.DragOverEvent;
import com.ibm.tenx.ui.event.DragOverListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.FocusEvent;
import com.ibm.tenx.ui.event.FocusListener;
import com.ibm.tenx.ui.event.RightClickEvent;
import com.ibm.tenx.ui.event.RightClickListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Cursor;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.misc.Overflow;
import com.ibm.tenx.ui.misc.Position;
import com.ibm.tenx.ui.misc.StyleBuffer;
import com.ibm.tenx.ui.misc.TextDirection;
import com.ibm.tenx.ui.page.Page;

import java.util.List;

/**
 * Subclasses hand the component they want rendered to the constructor. From then on, size,
 * margins, colours, events and serialized values are read from and written to that root rather
 * than to this object.
 */
public abstract class Composite extends Component {

    /**
     * Each _listeningFor flag records that the relay for one event kind has already been attached
     * to the root. Later add*Listener calls of that kind then only add to the local list and do
     * not stack extra relays that would fire each event twice.
     */
    private boolean _listeningForRightClickEvents;
    private boolean _listeningForDragEvents;
    private boolean _listeningForDragOverEvents;
    private boolean _listeningForDroppedEvents;
    private boolean _listeningForPropertyChangedEvents;
    private boolean _listeningForFocusEvents;
    private boolean _listeningForComponentExpandedEvents;
    /**
     * Holds only the styles added through this composite. clearStyle can then strip exactly these
     * from the root, and setCompositeRoot can replay them onto a new root.
     */
    private StyleBuffer _styleBuffer = new StyleBuffer();

    /**
     * At construction no root exists yet, so setCompositeRoot takes its else branch and only
     * stores the root and replays the empty style buffer.
     */
    protected Composite(Component compositeRoot) {
        setCompositeRoot(compositeRoot);
    }

    @Override
    protected ComponentType getType() {
        // updateIdMaybe compares sibling types against this value. As shown, a composite therefore
        // counts earlier siblings whose getType() is NVC, not siblings matching its root's type.
        return ComponentType.NVC;
    }

    @Override
    public void setParent(Component parent) {
        super.setParent(parent);
    }

    @Override
    protected void updateIdMaybe() {
        // Runs only in unit test mode and only once a parent is set; otherwise the id is left as
        // it is.
        if (s_unitTestMode && _parent != null) {
            int numOfType = 0;
            List<Component> children = null;
            String parentId = _parent.getId();
            // When the parent is itself a composite, its children and id live on its innermost
            // rendered root. If that root is missing there is nothing to number against, so the
            // method returns without assigning an id.
            if (_parent instanceof Composite) {
                Component root = ((Composite) _parent).getCompositeRoot(true);
                if (root == null) {
                    return;
                }
                parentId = root.getId();
                children = root.getComponents();
            } else {
                children = _parent.getComponents();
            }
            if (children != null) {
                for (Component child : children) {
                    // Counts siblings of the same type placed before this one. Two earlier siblings
                    // of the same type give a suffix of 2, so the id reads parentId + "/" + type +
                    // "2".
                    if (child == this) {
                        break;
                    }
                    // Only siblings before this one are counted, because the loop breaks on
                    // reaching this. If this composite is not in the list, every sibling of
                    // matching type is counted.
                    if (child.getType() == getType()) {
                        numOfType++;
                    }
                }
            }

            // The id goes to the innermost root, not to this composite, and is built from the
            // root's type name. For example, parent id p, root type T and one earlier matching
            // sibling give p/T1.
            String newId = parentId + "/" + getCompositeRoot(true).getType() + numOfType;
            getCompositeRoot(true).setId(newId);
        }
    }

    /**
     * Returns the direct wrapped component, which may itself be a Composite; use
     * getCompositeRoot(true) or getRendered to reach the component actually rendered.
     */
    public final Component getCompositeRoot() {
        return getCompositeRoot(false);
    }

    /** Get the wrapped component.
     * @param recursive If true, will return the first composite in the chain that is not a composite,
     * effectively drilling all the way down to the component the compsite is actually rendering.
     * @return A component which composite is actually rendering. */
    public final Component getCompositeRoot(boolean recursive) {
        // The root is read back from the COMPONENT property where setCompositeRoot stored it; this
        // is null until a root has been set.
        Component c = (Component) get(Property.COMPONENT);
        if (recursive && c instanceof Composite) {
            return ((Composite) c).getCompositeRoot(true);
        }
        return c;
    }

    /**
     * Swaps the wrapped component while keeping layout, size, position in the parent and buffered
     * styles.
     */
    protected final void setCompositeRoot(Component newCompositeRoot) {
        Component oldCompositeRoot = getCompositeRoot();
        // Layout data, width and height are read before the COMPONENT property changes, because
        // those getters forward to the current root. Once the property switches, they would read
        // the new root and copy nothing useful.
        if (oldCompositeRoot != null) {
            newCompositeRoot.setLayoutData(getLayoutData());
            newCompositeRoot.setWidth(getWidth());
            newCompositeRoot.setHeight(getHeight());
            set(Property.COMPONENT, newCompositeRoot);
            // When already placed, this composite is removed from its parent and re-added at the
            // same index so the parent reflects the new root. This casts the parent to Panel, so
            // any other parent type throws ClassCastException here.
            if (getParent() != null) {
                int index = ((Panel) getParent()).indexOf(this);
                getParent().remove(this);
                ((Panel) getParent()).add(this, index);
            }
        } else {
            set(Property.COMPONENT, newCompositeRoot);
        }
        // The buffer's string is taken before setStyle runs clearStyle. The saved styles therefore
        // survive the clear and are added back to both the buffer and the new root.
        setStyle(_styleBuffer.toString());
    }

    @Override
    public void setVisible(boolean visible) {
        // Visibility, hidden state, tooltip and enabled state are kept only on the root; this
        // composite holds no copy of them.
        getCompositeRoot().setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return getCompositeRoot().isVisible();
    }

    @Override
    public void setHidden(boolean hidden) {
        getCompositeRoot().setHidden(hidden);
    }

    @Override
    public boolean isHidden() {
        return getCompositeRoot().isHidden();
    }

    @Override
    public void setTooltip(Object tooltip) {
        getCompositeRoot().setTooltip(tooltip);
    }

    @Override
    public String getTooltip() {
        return getCompositeRoot().getTooltip();
    }

    @Override
    public void setEnabled(boolean enabled) {
        getCompositeRoot().setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return getCompositeRoot().isEnabled();
    }

    @Override
    public void setStyle(String style) {
        // Replaces only the styles added through this composite; styles set on the root by other
        // means stay in place.
        clearStyle();
        addStyle(style);
    }

    @Override
    public String getStyle() {
        // Returns the root's full style, which can include styles that never went through this
        // composite's buffer.
        return getCompositeRoot().getStyle();
    }

    @Override
    public void addStyle(String style) {
        // Recorded in the buffer as well as on the root so it can be replayed after a root swap.
        _styleBuffer.addStyle(style);
        getCompositeRoot().addStyle(style);
    }

    @Override
    public void removeStyle(String style) {
        _styleBuffer.removeStyle(style);
        getCompositeRoot().removeStyle(style);
    }

    @Override
    public void clearStyle() {
        // Removes from the root only the buffered styles, then empties the buffer; other styles on
        // the root are kept.
        for (String style : _styleBuffer.getStyles()) {
            getCompositeRoot().removeStyle(style);
        }
        _styleBuffer.clear();
    }

    @Override
    public void addPropertyListener(PropertyListener l) {
        // The listener is stored on this composite, where firePropertyChanged delivers to it.
        super.addPropertyListener(l);

        // The relay re-fires each root property change as this composite's own, passing the same
        // property, key, old value and new value.
        if (!_listeningForPropertyChangedEvents) {
            getCompositeRoot().addPropertyListener(new PropertyListener() {
                @Override
                public void onPropertyChanged(PropertyEvent e) {
                    firePropertyChanged(e.getProperty(), e.getKey(), e.getOldValue(), e.getNewValue());
                }
            });
            _listeningForPropertyChangedEvents = true;
        }
    }

    @Override
    public void addRightClickListener(RightClickListener l) {
        super.addRightClickListener(l);

        if (!_listeningForRightClickEvents) {
            // The relay calls fireRightButtonClicked without passing the root's event on, so local
            // listeners receive an event built by that method.
            getCompositeRoot().addRightClickListener(new RightClickListener() {
                @Override
                public void onRightButtonClicked(RightClickEvent e) {
                    fireRightButtonClicked();
                }
            });
            _listeningForRightClickEvents = true;
        }
    }

    @Override
    public void addDragListener(DragListener l) {
        super.addDragListener(l);

        if (!_listeningForDragEvents) {
            getCompositeRoot().addDragListener(new DragListener() {
                @Override
                public void onDragStarted(DragEvent e) {
                    // The drag source is reported as this composite rather than the root, with the
                    // shift and control key states copied from the root's event.
                    fireDragStarted(Composite.this, e.isShiftKeyHeldDown(), e.isControlKeyHeldDown());
                }

                @Override
                public void onDragStopped(DragEvent e) {
                    fireDragStopped(Composite.this);
                }
            });
            _listeningForDragEvents = true;
        }
    }

    @Override
    public void addDragOverListener(DragOverListener l) {
        super.addDragOverListener(l);

        if (!_listeningForDragOverEvents) {
            getCompositeRoot().addDragOverListener(new DragOverListener() {
                @Override
                public void onDragOver(DragOverEvent e) {
                    // The dragged component and key states are copied unchanged from the root's
                    // event.
                    fireDragOver(e.getDragged(), e.isShiftKeyHeldDown(), e.isControlKeyHeldDown());
                }
            });
            _listeningForDragOverEvents = true;
        }
    }

    @Override
    public void addDropListener(DropListener l) {
        super.addDropListener(l);

        if (!_listeningForDroppedEvents) {
            getCompositeRoot().addDropListener(new DropListener() {
                @Override
                public void onComponentDropped(DropEvent e) {
                    // The dragged component, modifier keys and drop coordinates are forwarded
                    // exactly as the root reported them.
                    fireComponentDropped(e.getDragged(), e.isShiftKeyHeldDown(), e.isControlKeyHeldDown(), e.getDroppedLeft(), e.getDroppedTop());
                }
            });
            _listeningForDroppedEvents = true;
        }
    }

    @Override
    public void addFocusListener(FocusListener l) {
        super.addFocusListener(l);

        if (!_listeningForFocusEvents) {
            // A single relay forwards both focus gained and focus lost from the root.
            getCompositeRoot().addFocusListener(new FocusListener() {
                @Override
                public void onFocusGained(FocusEvent e) {
                    fireFocusGained();
                }

                @Override
                public void onFocusLost(FocusEvent e) {
                    fireFocusLost();
                }
            });
            _listeningForFocusEvents = true;
        }
    }

    /**
     * Listeners are kept in the generic table under COMPONENT_EXPANDED. The relay, registered the
     * same way on the root, maps the root's collapse and expand onto the private fire methods
     * below.
     */
    protected void addComponentExpandedListener(ComponentExpandedListener l) {
        addListener(EventType.COMPONENT_EXPANDED, l);

        if (!_listeningForComponentExpandedEvents) {
            getCompositeRoot().addListener(EventType.COMPONENT_EXPANDED, new ComponentExpandedListener() {
                @Override
                public void onCollapsed(ComponentExpandedEvent e) {
                    fireComponentCollapsed();
                }

                @Override
                public void onExpanded(ComponentExpandedEvent e) {
                    fireComponentExpanded();
                }
            });
            _listeningForComponentExpandedEvents = true;
        }
    }

    protected void removeComponentExpandedListener(ComponentExpandedListener l) {
        // Only the local listener is removed; the relay stays on the root. Once no local listeners
        // remain, the fire methods find none and do nothing.
        removeListener(EventType.COMPONENT_EXPANDED, l);
    }

    private void fireComponentCollapsed() {
        // No event is built when nobody listens. Otherwise one event, with this composite as its
        // source, is shared by all listeners in list order.
        if (hasListeners(EventType.COMPONENT_EXPANDED)) {
            ComponentExpandedEvent e = new ComponentExpandedEvent(this);
            for (EventListener l : getListeners(EventType.COMPONENT_EXPANDED)) {
                ((ComponentExpandedListener) l).onCollapsed(e);
            }
        }
    }

    private void fireComponentExpanded() {
        if (hasListeners(EventType.COMPONENT_EXPANDED)) {
            ComponentExpandedEvent e = new ComponentExpandedEvent(this);
            for (EventListener l : getListeners(EventType.COMPONENT_EXPANDED)) {
                ((ComponentExpandedListener) l).onExpanded(e);
            }
        }
    }

    @Override
    public void remove(Component c) {
        // Always throws; setCompositeRoot calls remove on the parent, never on the composite
        // itself.
        throw new UnsupportedOperationException("Components should not be removed from " + getClass().getName() + " directly!");
    }

    @Override
    public void fireEvent(ComponentEvent e) {
        // Always throws. Events reach this composite's listeners only through the root relays and
        // the fire methods above.
        throw new UnsupportedOperationException("fireEvent should not be called on a composite component directly!");
    }

    @Override
    public void queue(ComponentCommand cmd) {
        // Commands are queued on the root, so getCommands and removeCommand see the same list
        // queue adds to.
        getCompositeRoot().queue(cmd);
    }

    @Override
    public List<ComponentCommand> getCommands() {
        return getCompositeRoot().getCommands();
    }

    @Override
    protected void removeCommand(ComponentCommand cmd) {
        getCompositeRoot().removeCommand(cmd);
    }

    @Override
    public ComponentValues toValues() {
        // A subclass that implements Live is registered with the current page each time values are
        // produced. This needs Page.currentPage() to be available.
        if (this instanceof Live) {
            Page.currentPage().registerLive((Live) this);
        }
        // The serialized values are the root's own, so what the client renders is the root.
        return getCompositeRoot().toValues();
    }

    @Override
    public void setLayoutData(LayoutData layoutData) {
        getCompositeRoot().setLayoutData(layoutData);
    }

    @Override
    public LayoutData getLayoutData() {
        return getCompositeRoot().getLayoutData();
    }

    @Override
    public void setMarginTop(Extent top) {
        getCompositeRoot().setMarginTop(top);
    }

    @Override
    public Extent getMarginTop() {
        return getCompositeRoot().getMarginTop();
    }

    @Override
    public void setMarginRight(Extent right) {
        getCompositeRoot().setMarginRight(right);
    }

    @Override
    public Extent getMarginRight() {
        return getCompositeRoot().getMarginRight();
    }

    @Override
    public void setMarginBottom(Extent bottom) {
        getCompositeRoot().setMarginBottom(bottom);
    }

    @Override
    public Extent getMarginBottom() {
        return getCompositeRoot().getMarginBottom();
    }

    @Override
    public void setMarginLeft(Extent left) {
        getCompositeRoot().setMarginLeft(left);
    }

    @Override
    public Extent getMarginLeft() {
        return getCompositeRoot().getMarginLeft();
    }

    @Override
    public void setPaddingTop(Extent top) {
        getCompositeRoot().setPaddingTop(top);
    }

    @Override
    public Extent getPaddingTop() {
        return getCompositeRoot().getPaddingTop();
    }

    @Override
    public void setPaddingRight(Extent right) {
        getCompositeRoot().setPaddingRight(right);
    }

    @Override
    public Extent getPaddingRight() {
        return getCompositeRoot().getPaddingRight();
    }

    @Override
    public void setPaddingBottom(Extent bottom) {
        getCompositeRoot().setPaddingBottom(bottom);
    }

    @Override
    public Extent getPaddingBottom() {
        return getCompositeRoot().getPaddingBottom();
    }

    @Override
    public void setPaddingLeft(Extent left) {
        getCompositeRoot().setPaddingLeft(left);
    }

    @Override
    public Extent getPaddingLeft() {
        return getCompositeRoot().getPaddingLeft();
    }

    @Override
    public void setWidth(Extent width) {
        getCompositeRoot().setWidth(width);
    }

    @Override
    public void setRenderedWidth(int renderedWidth) {
        getCompositeRoot().setRenderedWidth(renderedWidth);
    }

    @Override
    public void setMaxWidth(Extent maxWidth) {
        getCompositeRoot().setMaxWidth(maxWidth);
    }

    @Override
    public Extent getMaxWidth() {
        return getCompositeRoot().getMaxWidth();
    }

    @Override
    public void setMinWidth(Extent minWidth) {
        getCompositeRoot().setMinWidth(minWidth);
    }

    @Override
    public Extent getMinWidth() {
        return getCompositeRoot().getMinWidth();
    }

    @Override
    public void setMinHeight(Extent minHeight) {
        getCompositeRoot().setMinHeight(minHeight);
    }

    @Override
    public Extent getMinHeight() {
        return getCompositeRoot().getMinHeight();
    }

    @Override
    public Extent getWidth() {
        return getCompositeRoot().getWidth();
    }

    @Override
    public Integer getRenderedWidth() {
        return getCompositeRoot().getRenderedWidth();
    }

    @Override
    public void setHeight(Extent height) {
        getCompositeRoot().setHeight(height);
    }

    @Override
    public void setRenderedHeight(int renderedHeight) {
        getCompositeRoot().setRenderedHeight(renderedHeight);
    }

    @Override
    public Extent getHeight() {
        return getCompositeRoot().getHeight();
    }

    @Override
    public Integer getRenderedHeight() {
        return getCompositeRoot().getRenderedHeight();
    }

    @Override
    public void setCursor(Cursor cursor) {
        getCompositeRoot().setCursor(cursor);
    }

    @Override
    public Cursor getCursor() {
        return getCompositeRoot().getCursor();
    }

    @Override
    public void setBackgroundColor(Color color) {
        getCompositeRoot().setBackgroundColor(color);
    }

    @Override
    public Color getBackgroundColor() {
        return getCompositeRoot().getBackgroundColor();
    }

    @Override
    public void setColor(Color color) {
        getCompositeRoot().setColor(color);
    }

    @Override
    public Color getColor() {
        return getCompositeRoot().getColor();
    }

    @Override
    public void setBorder(Border border) {
        getCompositeRoot().setBorder(border);
    }

    @Override
    public Border getBorder() {
        return getCompositeRoot().getBorder();
    }

    @Override
    public void setBorderTop(Border border) {
        getCompositeRoot().setBorderTop(border);
    }

    @Override
    public Border getBorderTop() {
        return getCompositeRoot().getBorderTop();
    }

    @Override
    public void setBorderRight(Border border) {
        getCompositeRoot().setBorderRight(border);
    }

    @Override
    public Border getBorderRight() {
        return getCompositeRoot().getBorderRight();
    }

    @Override
    public void setBorderBottom(Border border) {
        getCompositeRoot().setBorderBottom(border);
    }

    @Override
    public Border getBorderBottom() {
        return getCompositeRoot().getBorderBottom();
    }

    @Override
    public void setBorderLeft(Border border) {
        getCompositeRoot().setBorderLeft(border);
    }

    @Override
    public Border getBorderLeft() {
        return getCompositeRoot().getBorderLeft();
    }

    @Override
    public void setFont(Font font) {
        getCompositeRoot().setFont(font);
    }

    @Override
    public Font getFont() {
        return getCompositeRoot().getFont();
    }

    @Override
    public List<Component> getComponents(boolean recursive) {
        return super.getComponents(recursive);
    }

    @Override
    public void setTop(int top) {
        getCompositeRoot().setTop(top);
    }

    @Override
    public void setClientTop(int clientTop) {
        getCompositeRoot().setClientTop(clientTop);
    }

    @Override
    public int getTop() {
        return getCompositeRoot().getTop();
    }

    @Override
    public Integer getRenderedTop() {
        return getCompositeRoot().getRenderedTop();
    }

    @Override
    public void setRight(int right) {
        getCompositeRoot().setRight(right);
    }

    @Override
    public int getRight() {
        return getCompositeRoot().getRight();
    }

    @Override
    public void setBottom(int bottom) {
        getCompositeRoot().setBottom(bottom);
    }

    @Override
    public int getBottom() {
        return getCompositeRoot().getBottom();
    }

    @Override
    public void setLeft(int left) {
        getCompositeRoot().setLeft(left);
    }

    @Override
    public void setClientLeft(int clientLeft) {
        getCompositeRoot().setClientLeft(clientLeft);
    }

    @Override
    public int getLeft() {
        return getCompositeRoot().getLeft();
    }

    @Override
    public Integer getRenderedLeft() {
        return getCompositeRoot().getRenderedLeft();
    }

    @Override
    @Deprecated
    public boolean isMobile() {
        return getCompositeRoot().isMobile();
    }

    @Override
    @Deprecated
    public boolean isMobileDevice() {
        return getCompositeRoot().isMobileDevice();
    }

    @Override
    @Deprecated
    public boolean isMobileApp() {
        return getCompositeRoot().isMobileApp();
    }

    @Override
    public void setPosition(Position position) {
        getCompositeRoot().setPosition(position);
    }

    @Override
    public Position getPosition() {
        return getCompositeRoot().getPosition();
    }

    @Override
    public void setOverflow(Overflow overflow) {
        getCompositeRoot().setOverflow(overflow);
    }

    @Override
    public Overflow getOverflow() {
        return getCompositeRoot().getOverflow();
    }

    @Override
    public void setMouseoverPanel(PopupPanel popup) {
        getCompositeRoot().setMouseoverPanel(popup);
    }

    @Override
    public PopupPanel getMouseoverPanel() {
        return getCompositeRoot().getMouseoverPanel();
    }

    @Override
    public void setContextMenu(ContextMenu contextMenu) {
        getCompositeRoot().setContextMenu(contextMenu);
    }

    @Override
    public void setContextMenu(ContextMenu contextMenu, boolean cancelRightClickListeners) {
        getCompositeRoot().setContextMenu(contextMenu, cancelRightClickListeners);
    }

    @Override
    public ContextMenu getContextMenu() {
        return getCompositeRoot().getContextMenu();
    }

    @Override
    public boolean requiresScrollPanel() {
        return getCompositeRoot().requiresScrollPanel();
    }

    @Override
    public boolean requiresMargin() {
        return getCompositeRoot().requiresMargin();
    }

    @Override
    public void setRequiresScrollPanel(boolean requiresScrollPanel) {
        getCompositeRoot().setRequiresScrollPanel(requiresScrollPanel);
    }

    @Override
    public void setRequiresMargin(boolean requiresMargin) {
        getCompositeRoot().setRequiresMargin(requiresMargin);
    }

    @Override
    public String getAttribute(String name) {
        return getCompositeRoot().getAttribute(name);
    }

    @Override
    public void setAttribute(String name, String value) {
        getCompositeRoot().setAttribute(name, value);
    }

    @Override
    public void setInline() {
        getCompositeRoot().setInline();
    }

    @Override
    public void setTextDirection(TextDirection textDirection) {
        getCompositeRoot().setTextDirection(textDirection);
    }

    @Override
    public TextDirection getTextDirection() {
        return getCompositeRoot().getTextDirection();
    }

    /** Drill all the way down through the compsites and get the root component being rendered as part of this composite.
     * <p>
     * This will only actually be different than getCompositeRoot() if the wrapped component is itself a
     * composite and it's rendered members are more than one more level down. */
    public static Component getRendered(Component c) {
        // Follows getCompositeRoot() down until a non-composite is reached. A non-composite
        // argument is returned as is, and null returns null because instanceof is false for null.
        if (c instanceof Composite) {
            return getRendered(((Composite) c).getCompositeRoot());
        }
        return c;
    }

    @Override
    public boolean hasFocus() {
        return getCompositeRoot().hasFocus();
    }

    @Override
    public boolean hasListeners(EventType eventType) {
        return super.hasListeners(eventType);
    }

    @Override
    public void setManaged(boolean managed) {
        // Sets this composite's own managed flag first. The root is changed only when it exists
        // and differs, which avoids a redundant call; unlike most methods here, a null root is
        // tolerated.
        super.setManaged(managed);
        Component root = getCompositeRoot();
        if (root != null && root.isManaged() != managed) {
            root.setManaged(managed);
        }
    }

    /** Prevents a specific event type from being triggered in the UI by turning off
     * the listener. This does not disable listening to the event.
     * @param eventType The event type to disable
     * @see #enableEvent(EventType) */
    @Override
    public void disableEvent(EventType eventType) {
        // Forwarded because the root is the component rendered in the UI; the listeners registered
        // on this composite are not touched.
        getCompositeRoot().disableEvent(eventType);
    }

    /** Allows a specific event type to be triggered in the UI by turning on
     * the listener. This does not enable listening to the event.
     * @param eventType The event type to enable
     * @see #disableEvent(EventType) */
    @Override
    public void enableEvent(EventType eventType) {
        getCompositeRoot().enableEvent(eventType);
    }

    @Override
    protected void setMisc(String name, Object value) {
        getCompositeRoot().setMisc(name, value);
    }

    @Override
    public String toString() {
        // Describes the root, so logs and debug output show the root's text, not this composite's
        // class.
        return getCompositeRoot().toString();
    }

}
