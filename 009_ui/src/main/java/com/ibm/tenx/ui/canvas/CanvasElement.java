/*
 * A box on a canvas with an image, text, colors, position and size, which owns its outgoing
 * CanvasConnections as child components. The constructor sets a full default look: shadows,
 * Verdana 12, line height 15, padding 5, centered text below the box, and NORMAL mode. fireEvent
 * turns client events into Canvas notifications: it resolves connection targets by id through the
 * Page, refreshes the selection when starting a connection changed it, and forwards repositioning.
 * Key presses go to a KeyPressedSupport that is created when the first key listener is added, and
 * the element's parent must be a Canvas.
 */
package com.ibm.tenx.ui.canvas;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.event.KeyPressedListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.misc.KeyCode;
import com.ibm.tenx.ui.misc.KeyPressedSupport;
import com.ibm.tenx.ui.misc.TextAlignment;
import com.ibm.tenx.ui.page.Page;

import java.util.ArrayList;
import java.util.List;

public class CanvasElement extends Component {

	/**
	 * Each location is sent to the client as its enum name.
	 */
	public enum TextLocation implements ComponentProperty {
		INSIDE,
		BELOW;
		@Override public Value toValue() {
			return new StringValue(name());
		}
	}
	
	/**
	 * Each mode is sent as its enum name; the last four constants are passed to the client as they
	 * are.
	 */
	public enum Mode implements ComponentProperty {
		NORMAL,
		CONNECT_SOURCE,
		CONNECT_SOURCE_OR_TARGET,
		CONNECT_TARGET,
		FIXED;
		@Override public Value toValue() {
			return new StringValue(name());
		}
	}
	
	private boolean _selected;
	private KeyPressedSupport _keyPressedSupport;
	private Object _value;

	public CanvasElement(String image, Object text, Color backgroundColor, Color textColor, int left, int top, int width, int height) {
		setBackgroundColor(backgroundColor);
		setColor(textColor);
		setDrawShadows(true);
		setFont(new Font(Font.FontFamily.VERDANA, 0, 12));
		setHeight(height);
		setImage(image);
		setLeft(left);
		setLineHeight(15);
		setMode(Mode.NORMAL);
		setPadding(5);
		setText(text);
		setTextLocation(TextLocation.BELOW);
		setTop(top);
		setWidth(width);
		setTextAlignment(TextAlignment.CENTER);
	}
	
	@Override
	protected ComponentType getType() {
		return ComponentType.CANVAS_ELEMENT;
	}

	public void setImage(String image) {
		set(Property.ICON, image);
	}

	public String getImage() {
		return getString(Property.ICON);
	}

	public void setText(Object text) {
		set(Property.TEXT, text);
	}

	public String getText() {
		return getString(Property.TEXT);
	}
	
	/**
	 * Each call builds a new connection owned by this element and stored as a child, which is how
	 * getConnections and Canvas find it.
	 */
	public CanvasConnection addConnection(CanvasElement target) {
		CanvasConnection connection = new CanvasConnection(this, target);
		addElement(Property.COMPONENTS, connection);
		return connection;
	}
	
	public void removeConnection(CanvasElement target) {
		// The loop runs over the fresh list from getConnections, so removing children does not
		// disturb it, and every connection to an equal target is removed.
		for (CanvasConnection connection : getConnections()) {
			if (connection.getTarget().equals(target)) {
				removeConnection(connection);
			}
		}
	}
	
	public void removeConnection(CanvasConnection connection) {
		removeElement(Property.COMPONENTS, connection);
	}
	
	public List<CanvasConnection> getConnections() {
		// A new list on every call; nulls and components other than connections are left out, and
		// an element with no children gives an empty list.
		List<CanvasConnection> connections = new ArrayList<CanvasConnection>();
		List<Component> components = getComponents();
		if (components != null) {
    		for (Component c : components) {
    			if (c instanceof CanvasConnection) {
    				connections.add((CanvasConnection)c);
    			}
    		}
		}
		return connections;
	}
	
    public void setMode(Mode mode) {
		set(Property.MODE, mode);
    }
    
    public Mode getMode() {
    	return (Mode)get(Property.MODE);
    }
    
    @Override
	public void fireEvent(ComponentEvent e) {
		// The parent is cast before the switch, so every event, including those passed to super,
		// expects a Canvas parent.
		Canvas canvas = (Canvas)getParent();
        switch (e.getType()) {
        case CONNECTION_ATTEMPTED:
        	Page page = getPage();
        	if (page != null) {
	        	// The event data holds the target's id. Without a page, or when the id resolves to
	        	// nothing or to a component that is not an element, no listener is told.
	        	String targetId = ((StringValue)e.getEventData()).get();
	        	Component target = page.getComponent(targetId);
	            if (target != null && target instanceof CanvasElement) {
	            	canvas.fireConnectionAttempted(this, (CanvasElement)target);
	            }
        	}
        	break;
        case CONNECTION_STARTED:
        	// The flag tells whether starting the drag also changed the selection; if it did, the
        	// flags are refreshed and selection listeners run before the connection-started
        	// listeners.
        	boolean selectionChanged = ((BooleanValue)e.getEventData()).get();
        	if (selectionChanged) {
        		canvas.updateSelectedElements();	
            	canvas.fireSelectionChanged();
        	}
        	canvas.fireConnectionStarted(this);
        	break;
        case COMPONENT_REPOSITIONED:
            canvas.fireElementRepositioned(this);
            break;
        case KEY_PRESSED:
        	// Key events go only to the support object, so with no key listener ever added they
        	// are dropped.
        	if (_keyPressedSupport != null) {
        		_keyPressedSupport.fireKeyPressed(e);
        	}
        	break;
        default:
            super.fireEvent(e);
        }
	}

	public boolean isSelected() {
		return _selected;
	}

	void setSelected(boolean selected) {
		_selected = selected;
	}

	public void addKeyPressedListener(KeyPressedListener l, KeyCode... keyCodes) {
		// The listener is registered both under the event type and, with its key codes, in the
		// support object that fireEvent uses.
		addListener(EventType.KEY_PRESSED, l);
		if (_keyPressedSupport == null) {
			_keyPressedSupport = new KeyPressedSupport(this);
		}
		_keyPressedSupport.registerListener(l, keyCodes);
	}

	public void removeKeyPressedListener(KeyPressedListener l) {
		removeListener(EventType.KEY_PRESSED, l);
		// The null check covers elements that never had a key listener added.
		if (_keyPressedSupport != null) {
			_keyPressedSupport.deregisterListener(l);
		}
	}

	public void setTextLocation(TextLocation location) {
		set(Property.TEXT_LOCATION, location);
	}
	
	public void setTextAlignment(TextAlignment alignment) {
		set(Property.TEXT_ALIGNMENT, alignment);
	}
	
	public TextAlignment getTextAlignment() {
		return (TextAlignment)get(Property.TEXT_ALIGNMENT);
	}
	
	public TextLocation getTextLocation() {
		return (TextLocation)get(Property.TEXT_LOCATION);		
	}
	
	public void setMaxTextWidth(int maxTextWidth) {
		set(Property.MAX_TEXT_WIDTH, maxTextWidth);
	}
	
	public int getMaxTextWidth() {
		return getInt(Property.MAX_TEXT_WIDTH);
	}
	
	public void setLineHeight(int lineHeight) {
		set(Property.LINE_HEIGHT, new Extent(lineHeight));
	}
	
	public int getLineHeight() {
		Extent lineHeight = (Extent)get(Property.LINE_HEIGHT);
		// -1 marks an unset line height, matching CanvasConnection.getLineHeight.
		return lineHeight == null ? -1 : lineHeight.getValue();
	}
	
	public void setValue(Object value) {
		_value = value;
	}

	public Object getValue() {
		return _value;
	}
	
	public void setDrawShadows(boolean drawShadows) {
		setMisc("drawShadows", drawShadows);
	}
	
	public boolean shouldDrawShadows() {
		return getMiscBoolean("drawShadows");
	}
}
