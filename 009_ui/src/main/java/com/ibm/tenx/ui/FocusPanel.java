/*
 * Wraps at most one child component and lets listeners react to actions, key presses and drags on
 * it. Content enters through setContent, which clears the panel and then calls Panel.add directly,
 * while the overridden add only accepts a child when the panel is empty. Key listeners are
 * recorded twice: as KEY_PRESSED listeners on the component, and with their key codes in a
 * KeyPressedSupport created on first use. fireEvent hands KEY_PRESSED events to that support
 * rather than to Panel.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.event.KeyPressedListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.KeyCode;
import com.ibm.tenx.ui.misc.KeyPressedSupport;

/**
 * Handles events for its contained widget, which is only allowed one.
 */
public class FocusPanel extends Panel implements HasActionListeners, Draggable {
    /**
     * Created by the first addKeyPressedListener call; while it is null, fireEvent drops
     * KEY_PRESSED events.
     */
    private KeyPressedSupport _keyPressedSupport;
    
    public FocusPanel() {
        this(null);
    }

    public FocusPanel(Component content) {
        addStyle(FocusPanel.class.getSimpleName());
        if (content != null) {
            setContent(content);
        }
    }

    @Override
    protected ComponentType getType() {
        return ComponentType.FOCUS_PANEL;
    }

    public void setContent(Component content) {
        // Clearing first keeps the panel at one child; super.add bypasses this class's add
        // override, so replacing content never reaches the one-child check, and -1 appends into
        // the now empty panel.
        removeAll();
        super.add(content, -1);
    }

    public Component getContent() {
        // An empty panel yields null rather than an index error.
        if (getComponentCount() == 0) {
            return null;
        }
        
        return getComponent(0);
    }

    @Override
    public void addActionListener(ActionListener l) {
        addListener(EventType.ACTION_PERFORMED, l);
    }

    @Override
    public void removeActionListener(ActionListener l) {
        removeListener(EventType.ACTION_PERFORMED, l);
    }

    @Override
    public void fireEvent(ComponentEvent e) {
        switch (e.getType()) {
        case ACTION_PERFORMED:
            fireActionPerformed();
            break;

        // Handled here and not passed to Panel, so key events reach listeners only through
        // KeyPressedSupport.
        case KEY_PRESSED:
            if (_keyPressedSupport != null) {
                _keyPressedSupport.fireKeyPressed(e);
            }

            break;

        default:
            super.fireEvent(e);
        }
    }

    @Override
    public void add(Component c, int index) {
        // The first child goes through setContent; any later add throws, so replacing content has
        // to use setContent.
        if (getComponentCount() == 0) {
            setContent(c);
        }
        else {
            throw new UnsupportedOperationException("FocusPanel content should be added via setContent()!");
        }
    }

    @Override
    public void setDraggable(boolean draggable) {
        set(Property.DRAGGABLE, draggable);
    }

    @Override
    public boolean isDraggable() {
        return getBoolean(Property.DRAGGABLE);
    }

    @Override
    public void addDragListener(DragListener l) {
        // One DragListener is registered for both start and stop events, so removeDragListener
        // must undo both registrations.
        addListener(EventType.DRAG_STARTED, l);
        addListener(EventType.DRAG_STOPPED, l);
    }

    @Override
    public void removeDragListener(DragListener l) {
        removeListener(EventType.DRAG_STARTED, l);
        removeListener(EventType.DRAG_STOPPED, l);
    }

    @Override
    public void setDragText(Object text) {
        set(Property.DRAG_TEXT, StringUtil.toString(text));
    }

    public void addKeyPressedListener(KeyPressedListener l, KeyCode... keyCodes) {
        addListener(EventType.KEY_PRESSED, l);
        // The support is created lazily, and each listener goes both into the component's listener
        // list and into the support together with its key codes.
        if (_keyPressedSupport == null) {
            _keyPressedSupport = new KeyPressedSupport(this);
        }
        _keyPressedSupport.registerListener(l, keyCodes);
    }
    
    public void removeKeyPressedListener(KeyPressedListener l) {
        removeListener(EventType.KEY_PRESSED, l);
        // Removal from the support only happens if a key listener was ever added; otherwise only
        // the listener list is touched.
        if (_keyPressedSupport != null) {
            _keyPressedSupport.deregisterListener(l);
        }
    }
}
