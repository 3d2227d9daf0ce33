/*
 * A panel that accepts only CanvasElement children and turns client events into selection and
 * CanvasListener notifications. On SELECTION_CHANGED, the SELECTED_KEYS list sets the selected
 * flag on each element and on each connection the element owns, and then selection listeners run.
 * Elements and connections call the package-private fire methods to reach the registered
 * CanvasListeners. Width and height must be pixel or percent extents, and scale, translation and
 * terminal options are stored as misc values.
 */
package com.ibm.tenx.ui.canvas;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.event.CanvasEvent;
import com.ibm.tenx.ui.event.CanvasListener;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.HasSelectionListeners;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Extent;

import java.util.ArrayList;
import java.util.List;

public class Canvas extends Panel implements HasSelectionListeners {

	/**
	 * CanvasListeners are kept apart from the event-type listeners; addListener skips duplicates,
	 * so each one runs at most once per event.
	 */
	private List<CanvasListener> _listeners = new ArrayList<CanvasListener>();

	/**
	 * New canvases start with a white background, the grid shown, and mouse-wheel zoom on.
	 */
	public Canvas(int width, int height) {
		addStyle(Canvas.class.getSimpleName());
		setBackgroundColor(new Color("#ffffff"));
		setGridVisible(true);
		setHeight(height);
		setWidth(width);
		setZoomOnMouseWheelEnabled(true);
	}

    @Override
	public void fireEvent(ComponentEvent e) {
        switch (e.getType()) {
        case SELECTION_CHANGED:
        	// The flags are refreshed first, so selection listeners calling getSelectedElements or
        	// getSelectedConnections see the new selection.
        	updateSelectedElements();
            fireSelectionChanged();
            break;
        default:
            super.fireEvent(e);
        }
	}

	/**
	 * A missing key list clears every flag. With keys ["a", "c1"], element "a" and connection "c1"
	 * are selected and everything else is deselected, whichever element owns c1.
	 */
	void updateSelectedElements() {
		List<String> selectedKeys = (List<String>)getList(Property.SELECTED_KEYS);
		List<Component> components = getComponents();
		if (components != null) {
			for (Component c : components) {
				if (c instanceof CanvasElement) {
					CanvasElement element = (CanvasElement)c;
					element.setSelected(selectedKeys != null && selectedKeys.contains(element.getId()));
					for (CanvasConnection connection : element.getConnections()) {
						connection.setSelected(selectedKeys != null && selectedKeys.contains(connection.getId()));
					}
				}
			}
		}
	}

	@Override
	public void setWidth(Extent width) {
		// AUTO is rejected, and any extent type other than PERCENT or PIXELS also throws.
		switch (width.getType()) {
		case AUTO:
			throw new BaseRuntimeException("Canvas does not support auto width!");
		case PERCENT:
		case PIXELS:
			super.setWidth(width);
			break;
		default:
			throw new BaseRuntimeException();
		}
	}

	@Override
	public void setHeight(Extent height) {
		switch (height.getType()) {
		case AUTO:
			throw new BaseRuntimeException("Canvas does not support auto height!");
		case PERCENT:
		case PIXELS:
			super.setHeight(height);
			break;
		default:
			throw new BaseRuntimeException();
		}
	}
	
	@Override
	protected ComponentType getType() {
		return ComponentType.CANVAS;
	}

	@Override
	public void add(Component c, int index) {
		// Other components are refused here, because selection, mode and the getters only walk
		// CanvasElement children.
		if (!(c instanceof CanvasElement)) {
			throw new BaseRuntimeException("Only CanvasElements may be added to a Canvas!");
		}
		super.add(c, index);
	}
	
	public void addListener(CanvasListener l) {
		// Adding the same listener twice leaves one entry.
		if (!_listeners.contains(l)) {
			_listeners.add(l);
		}
	}

	public void removeListener(CanvasListener l) {
		_listeners.remove(l);
	}

	/**
	 * Called from CanvasElement.fireEvent once the client reports a connection drag starting at
	 * source.
	 */
	void fireConnectionStarted(CanvasElement source) {
		CanvasEvent e = new CanvasEvent(this, source);
		for (CanvasListener l : _listeners) {
			l.onConnectionStarted(e);
		}
	}

	/**
	 * Called only after CanvasElement has resolved the target id to an element on the same page.
	 */
	void fireConnectionAttempted(CanvasElement source, CanvasElement target) {
		CanvasEvent e = new CanvasEvent(this, source, target);
		for (CanvasListener l : _listeners) {
			l.onConnectionAttempted(e);
		}
	}

	void fireElementRepositioned(CanvasElement source) {
		CanvasEvent e = new CanvasEvent(this, source);
		for (CanvasListener l : _listeners) {
			l.onElementRepositioned(e);
		}
	}
	
	/**
	 * Called from CanvasConnection.fireEvent, which reaches this canvas through the connection's
	 * source element.
	 */
	void fireConnectionRepositioned(CanvasConnection connection) {
		CanvasEvent e = new CanvasEvent(this, connection);
		for (CanvasListener l : _listeners) {
			l.onConnectionRepositioned(e);
		}
	}

	/**
	 * The mode goes to every element but not to the elements' connections, which have their own
	 * setMode.
	 */
	public void setMode(CanvasElement.Mode mode) {
		if (getComponents() != null) {
			for (Component c : getComponents()) {
				if (c instanceof CanvasElement) {
					((CanvasElement)c).setMode(mode);
				}
			}
		}
	}

	public void setGridVisible(boolean visible) {
		if (visible) {
			// The grid is drawn with the foreground color, and a null color turns it off.
			setColor(new Color("#f0f0f0"));
		} else {
			setColor(null);
		}
	}

	@Override
	public void addSelectionListener(SelectionListener l) {
		addListener(EventType.SELECTION_CHANGED, l);
	}

	@Override
	public void removeSelectionListener(SelectionListener l) {
		 removeListener(EventType.SELECTION_CHANGED, l);
	}

	@Override
	public void fireSelectionChanged() {
		SelectionEvent e = new SelectionEvent(this);
		// The cast holds because addSelectionListener registers only SelectionListeners under this
		// event type.
		for (EventListener l : getListeners(EventType.SELECTION_CHANGED)) {
			((SelectionListener)l).onSelectionChanged(e);
		}
	}

	public List<CanvasElement> getSelectedElements() {
		List<CanvasElement> selectedElements = new ArrayList<CanvasElement>();
		List<Component> components = getComponents();
		if (components != null) {
			for (Component c : components) {
				if (c instanceof CanvasElement && ((CanvasElement)c).isSelected()) {
					selectedElements.add((CanvasElement)c);
				}
			}
		}
		return selectedElements;
	}
	
	/**
	 * Connections are gathered through the element that owns them, so a connection is found by way
	 * of its source element.
	 */
	public List<CanvasConnection> getSelectedConnections() {
		List<CanvasConnection> selectedConnections = new ArrayList<CanvasConnection>();
		List<Component> components = getComponents();
		if (components != null) {
			for (Component c : components) {
				if (c instanceof CanvasElement) {
					for (CanvasConnection connection : ((CanvasElement)c).getConnections()) {
						if (connection.isSelected()) {
							selectedConnections.add(connection);
						}
					}
				}
			}
		}
		return selectedConnections;
	}

	public void setScale(double scale) {
		setMisc("scale", scale);
	}
	
	public double getScale() {
		double scale = getMiscDouble("scale");
		// Zero counts as unset: setScale(0) reads back as 1.0, so a scale of 0 can never be
		// returned.
		if (scale == 0) {
			scale = 1.0;
		}
		return scale;
	}
	
	/**
	 * X and Y are stored as two separate misc entries and read back one at a time.
	 */
	public void setTranslation(int x, int y) {
		setMisc("translateX", x);
		setMisc("translateY", y);
	}
	
	public int getTranslationX() {
		return getMiscInt("translateX");
	}
	
	public int getTranslationY() {
		return getMiscInt("translateY");
	}
	
	public void setRightAngleTerminals(boolean rightAngleTerminals) {
		setMisc("rightAngleTerminals", rightAngleTerminals);
	}
	
	public void setZoomOnMouseWheelEnabled(boolean zoomOnMouseWheel) {
		set(Property.MOUSE_WHEEL_ENABLED, zoomOnMouseWheel);
	}
	
	public boolean isZoomOnMouseWheelEnabled() {
		return getBoolean(Property.MOUSE_WHEEL_ENABLED);
	}

    @Override
    public void setDraggable(boolean draggable) {
        set(Property.DRAGGABLE, draggable);
    }
    
    public boolean isDraggable() {
    	return getBoolean(Property.DRAGGABLE);
    }
}
