/*
 * Wraps a GWT split layout panel that holds one sized side pane and one center pane, and puts a
 * button inside the splitter that collapses or restores the side pane. The server pushes state
 * through set, and SPLIT_ORIENTATION must arrive before add, because add, the splitter lookup and
 * the button styling all read _orientation. Local changes, such as resizing, clicking the button
 * or pressing keys on it, set _updated and start a delayed timer that calls
 * WidgetUtil.updateState. getUpdatedProperties then reports EXPANDED and SPLITTER_POSITION once
 * and clears the flag. _splitterPosition keeps the last non-zero size so that a restore can return
 * to it.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SplitPanel extends SplitLayoutPanel implements IComponent, Focusable, Updatable {

	/**
	 * Step used by the left and right arrow keys on the button, in the panel's size unit, which is
	 * pixels for SplitLayoutPanel.
	 */
	private static final int s_resizeIncrement = 5;
	
	/**
	 * Accepted only once in set; LEFT_RIGHT, RIGHT_LEFT and TOP_BOTTOM are tested by name, and any
	 * other value is handled as the bottom-to-top case with the side pane in the south.
	 */
	private String _orientation;
	
	/**
	 * Initial size from the constructor values; restore falls back to it when asked to restore to
	 * 20 or less.
	 */
	private double _origSplitterPosition;
	
	/**
	 * Last known expanded size of the side pane; collapsing sets the widget size to 0 but leaves
	 * this value unchanged, so restoring can return to it.
	 */
	private double _splitterPosition;

	/**
	 * Stays null until add places a side pane and finds the splitter div to host the button.
	 */
	private ExpandCollapseButton _expandCollapse;

	/**
	 * The side pane whose size the splitter controls; while it is null, every sizing method does
	 * nothing.
	 */
	private Widget _widgetOfInterest;

	private boolean _collapsed;
	
	/**
	 * Dirty flag read and cleared by getUpdatedProperties.
	 */
	private boolean _updated;
	
	/**
	 * Kept so the text can be applied when the button element is created later in add.
	 */
	private String _alternateText;

	Element _expandCollapseButtonElement;
	
	/**
	 * Created lazily and rescheduled on each change, so a burst of changes leads to one state
	 * update 300 ms after the last one.
	 */
	private FireSplitterPositionChangedTimer _splitterPositionChangedTimer;

	/**
	 * Creates a split panel with the specified spacing between the panes.
	 * 
	 * @param values to use
	 */
	SplitPanel(ComponentValues values) {
		// The value passed to super is the splitter thickness, with 7 used when SPLITTER_SIZE is
		// absent.
		super(values.getInt(Property.SPLITTER_SIZE, 7));
		
		_collapsed = !values.getBoolean(Property.EXPANDED);
		_origSplitterPosition = values.getInt(Property.SPLITTER_POSITION);
		_splitterPosition = _origSplitterPosition;

		// Mouse-down and key-down are needed so onBrowserEvent can see presses on the embedded
		// button and mark splitter drags as updates.
		sinkEvents(Event.ONMOUSEDOWN | Event.ONKEYDOWN);
	}
	
	@Override
	public void onResize() {
		super.onResize();
		_updated = true;
		
		if (_widgetOfInterest == null) {
			return;
		}
		
		Double currentSize = getWidgetSize(_widgetOfInterest);
		
		if (currentSize != null) {
			_collapsed = currentSize <= 0;
			
			if (!_collapsed) {
				_splitterPosition = currentSize;
			}
		}

		if (_expandCollapse != null) {
			_expandCollapse.updateStyle(_orientation, _collapsed);
		}
		
		WidgetUtil.onResize(this);
		updateServerState();
	}
	
	private void updateServerState() {
		if (_splitterPositionChangedTimer == null) {
			_splitterPositionChangedTimer = new FireSplitterPositionChangedTimer(this);
		}
		
		// GWT's Timer.schedule cancels a pending run first, which is what merges rapid changes
		// into one update.
		_splitterPositionChangedTimer.schedule(300);
	}

	@Override
	public void set(Property property, Value value) {
		if (property == Property.EXPANDED) {
			setCollapsed(!ValueUtil.getBoolean(value));

		} else if (property == Property.ALTERNATIVE_TEXT) {
			_alternateText = ValueUtil.getString(value);
			setExpandCollapseButtonAlternateText(_alternateText);
			setExpandCollapseButtonValueText(_alternateText);
		
		} else if (property == Property.SPLIT_ORIENTATION) {
			// Only accept the orientation once
			if (_orientation == null) {
				_orientation = ValueUtil.getString(value);
			}
		
		} else if (property == Property.SPLITTER_POSITION) {
			_splitterPosition = ValueUtil.getInt(value);
			
			// While collapsed, the new position is only stored, so the pane does not reopen; a
			// later restore uses it.
			if (_widgetOfInterest != null && !_collapsed) {
				setSplitterPosition(_splitterPosition);
			}
			
		} else {
			WidgetUtil.set(this, property, value);
		}
	}

	/**
	 * When expanding with no stored positive position, only the flag changes and the pane keeps
	 * its current size.
	 */
	private void setCollapsed(boolean collapsed) {
		_collapsed = collapsed;

		if (collapsed) {
			setSplitterPosition(0);

		} else if (_splitterPosition > 0) {
			setSplitterPosition(_splitterPosition);
		}
	}

	private void setSplitterPosition(double position) {
		// Does nothing before a side pane exists; add then uses _collapsed and _splitterPosition
		// as the initial size.
		if (_widgetOfInterest != null) {
			setWidgetSize(_widgetOfInterest, position);

			if (_expandCollapse != null) {
				_expandCollapse.updateStyle(_orientation, _collapsed);
			}
		}
	}

	@Override
	public List<IComponent> getComponents() {
		return WidgetUtil.getComponents(this);
	}

	@Override
	public List<IComponent> getComponents(boolean recursive) {
		return WidgetUtil.getComponents(this, recursive);
	}

	@Override
	public void add(IComponent component, int index) {
		// Determine if we're adding to the center position or not
		ComponentValues layoutData = WidgetUtil.getLayoutData(component);
		String direction = layoutData.getString(Property.DIRECTION);
		boolean addingCenter = false;
		double splitterPosition = _splitterPosition;
		
		// A panel that starts collapsed gets an initial side size of 0.
		if (_collapsed) {
			splitterPosition = 0;
		}
		
		if (_orientation.equals("LEFT_RIGHT")) {
			if (direction.equalsIgnoreCase("east")) {
				addingCenter = true;
			}
			
		} else if (_orientation.equals("RIGHT_LEFT")) {
			if (direction.equalsIgnoreCase("west")) {
				addingCenter = true;
			}
			
		} else if (_orientation.equals("TOP_BOTTOM")) {
			if (direction.equalsIgnoreCase("south")) {
				addingCenter = true;
			}
			
		} else if (direction.equalsIgnoreCase("north")) {
			addingCenter = true;
		}
		
		Widget center = getCenter();
		Widget widgetBeingAdded = (Widget) component;
		
		if (addingCenter) {
			if (center != null) {
				// Only one center is kept, so an existing center is replaced.
				remove(center);
			}
			
			widgetBeingAdded.setWidth("100%");
			widgetBeingAdded.setHeight("100%");
			
			super.add(widgetBeingAdded);
			
		} else {
			List<IComponent> children = getComponents();
			Focusable currentFocusable = WidgetUtil.getCurrentFocusable();
			
			// This removes the previous side pane as well, so only the new side pane and the saved
			// center remain.
			if (children != null && !children.isEmpty()) {
				for (IComponent child : children) {
					super.remove((Widget) child);
				}
			}
			
			widgetBeingAdded.setWidth("100%");
			widgetBeingAdded.setHeight("100%");
			
			if (_orientation.equals("LEFT_RIGHT")) {
				super.addWest(widgetBeingAdded, splitterPosition);
				
			} else if (_orientation.equals("RIGHT_LEFT")) {
				super.addEast(widgetBeingAdded, splitterPosition);
				
			} else if (_orientation.equals("TOP_BOTTOM")) {
				super.addNorth(widgetBeingAdded, splitterPosition);
				
			} else {
				super.addSouth(widgetBeingAdded, splitterPosition);
			}

			_widgetOfInterest = widgetBeingAdded;

			if (center != null) {
				center.setWidth("100%");
				center.setHeight("100%");
				
				super.add(center);
				
				// Re-adding the center detaches it for a moment, so focus is given back if it was
				// on the center or inside it.
				if ((currentFocusable != null && currentFocusable == center) ||
						WidgetUtil.isDescendant(center, currentFocusable)) {
					currentFocusable.setFocus();
				}
			}
			
			// The button is created only once, on the first side pane, and picks up any alternate
			// text that has already been set.
			if (_expandCollapse == null) {
				_expandCollapseButtonElement = DOM.createButton();
				
				setExpandCollapseButtonAlternateText(_alternateText);
				setExpandCollapseButtonValueText(_alternateText);

				Element splitterElement = getSplitterElement();

				// If no splitter div is found, the button element stays detached and
				// _expandCollapse stays null.
				if (splitterElement != null) {
					splitterElement.appendChild(_expandCollapseButtonElement);
					_expandCollapse = new ExpandCollapseButton(this, _expandCollapseButtonElement);
				}
			}
			
			// A value of -1 turns off snapping closed, so a drag only collapses the pane when it
			// reaches zero.
			setWidgetSnapClosedSize(widgetBeingAdded, -1);
		}
	}
	
	private void setExpandCollapseButtonAlternateText(String alternateText) {
		if (_expandCollapseButtonElement != null && alternateText != null) {
			_expandCollapseButtonElement.setAttribute("alt", alternateText);			
		}
	}
	
	private void setExpandCollapseButtonValueText(String valueText) {
		if (_expandCollapseButtonElement != null && valueText != null) {
			_expandCollapseButtonElement.setAttribute("value", valueText);			
		}
	}
	
	private Element getSplitterElement() {
		// The splitter is found by an exact match on the class attribute: HDragger for left/right
		// orientations, VDragger otherwise. A div carrying any extra class name is not matched.
		String splitterStyle = "gwt-SplitLayoutPanel-VDragger";
		
		if (_orientation.equals("LEFT_RIGHT") || _orientation.equals("RIGHT_LEFT")) {
			splitterStyle = "gwt-SplitLayoutPanel-HDragger";
		}
		
		for (Element child : WidgetUtil.getChildren(getElement(), true)) {
			if (child.getTagName().equalsIgnoreCase("div")) {
				String styleNames = child.getAttribute("class");
				
				if (styleNames.equals(splitterStyle)) {
					return child;
				}
			}
		}
		
		return null;
	}

	@Override
	public void remove(String id) {
		IComponent removed = WidgetUtil.remove(this, id);

		// Clearing the reference makes later sizing calls no-ops until a new side pane is added.
		if (removed == _widgetOfInterest) {
			_widgetOfInterest = null;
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
	}

	@Override
	public boolean isEnabled(EventType eventType) {
		return false;
	}

	@Override
	public void put(Property property, String key, Value value) {
		WidgetUtil.put(this, property, key, value);
	}

	@Override
	public void remove(Property property, String key) {
		WidgetUtil.remove(this, property, key);
	}

	/**
	 * Focus belongs to the embedded button, so it is false before the button exists.
	 */
	@Override
	public boolean hasFocus() {
		if (_expandCollapse == null) {
			return false;
		}
		
		return _expandCollapse._hasFocus;
	}

	@Override
	public void setFocus() {
		if (_expandCollapse != null) {
			_expandCollapse.setFocus(true);
		}
	}

	@Override
	public void removeFocus() {
		if (_expandCollapse != null) {
			_expandCollapse.getElement().blur();
		}
	}
	
	@Override
	public boolean canReceiveFocusRightNow() {
		return true;
	}
	
	@Override
	public void setFocusEnabled(boolean enabled) {
		if (_expandCollapse != null) {
			// A tab index of -2 takes the button out of keyboard tab order, while 0 puts it back
			// in normal order.
			_expandCollapse.setTabIndex(enabled ? 0 : -2);
		}
	}

	@Override
	public void onBrowserEvent(Event e) {
		if (_widgetOfInterest != null) {
			switch (e.getTypeInt()) {
				case Event.ONMOUSEDOWN :
				case Event.ONKEYDOWN :
					_updated = true;
					break;
			}
		}
		
		EventTarget eventTarget = e.getEventTarget();

		if (eventTarget != null && Element.is(eventTarget)) {
			Element element = Element.as(eventTarget);

			if (_expandCollapse == null || _expandCollapse.getElement() != element) {
				super.onBrowserEvent(e);
				return;
			}
			
		} else {
			super.onBrowserEvent(e);
			return;
		}
		
		if (_widgetOfInterest != null && _orientation != null) {
			switch (e.getTypeInt()) {
				case Event.ONMOUSEDOWN:
					e.preventDefault();
					e.stopPropagation();

					// Collapse or restore after a short delay
					new CollapseOrRestoreTimer(this, _collapsed, _splitterPosition);
					break;
					
				case Event.ONKEYDOWN:
					int keyCode = e.getKeyCode();

					switch (keyCode) {
						case KeyCodes.KEY_ENTER:
						case ' ' :							
							e.preventDefault();
							e.stopPropagation();								
							collapseOrRestore();
							break;
						case KeyCodes.KEY_LEFT:
							e.preventDefault();
							e.stopPropagation();
							
							Double currentSize = getWidgetSize(_widgetOfInterest);

							if (currentSize != null) {
								// Left shrinks the pane and never goes below zero: a size of 3
								// becomes 0 and a size of 40 becomes 35. Right adds 5 with no
								// upper limit.
								if (currentSize >= s_resizeIncrement) {
									setWidgetSize(_widgetOfInterest, currentSize - s_resizeIncrement);
								} else {
									setWidgetSize(_widgetOfInterest, 0);
								}
							}
							break;
							
						case KeyCodes.KEY_RIGHT:
							e.preventDefault();
							e.stopPropagation();
							currentSize = getWidgetSize(_widgetOfInterest);
							
							if (currentSize != null) {
								setWidgetSize(_widgetOfInterest, currentSize + s_resizeIncrement);
							}
							break;
							
						default:
							super.onBrowserEvent(e);
					}
					break;

				default:
					super.onBrowserEvent(e);
			}
			
		} else {
			super.onBrowserEvent(e);
		}
	}

	/**
	 * Restoring uses the remembered size, which collapse leaves unchanged.
	 */
	private void collapseOrRestore() {
		if (_collapsed) {
			restore(_splitterPosition);
		} else {
			collapse();
		}
	}

	private void collapse() {
		if (_widgetOfInterest != null) {
			_updated = true;
			_collapsed = true;
			setWidgetSize(_widgetOfInterest, 0);

			if (_expandCollapse != null) {
				_expandCollapse.updateStyle(_orientation, _collapsed);
			}
			
			updateServerState();
		}
	}

	private void restore(double newPosition) {
		// Sizes of 20 or less count as too small to show. For example, restore(10) with an
		// original position of 200 gives 200, with an original of 5 it gives 20, and restore(150)
		// gives 150.
		if (_widgetOfInterest != null) {
			_updated = true;
			_collapsed = false;
			
			if (newPosition <= 20) {
				newPosition = _origSplitterPosition;

				if (newPosition < 20) {
					newPosition = 20;
				}
			}

			_splitterPosition = newPosition;

			setWidgetSize(_widgetOfInterest, newPosition);

			if (_expandCollapse != null) {
				_expandCollapse.updateStyle(_orientation, _collapsed);
			}
			
			updateServerState();
		}
	}

	/**
	 * Wraps the button element already attached to the splitter. Its focus and blur events are
	 * reported for the SplitPanel, and the SplitPanel reads _hasFocus directly.
	 */
	private static final class ExpandCollapseButton extends com.google.gwt.user.client.ui.Button implements FocusHandler, BlurHandler {

		private SplitPanel _splitPanel;
		
		private boolean _hasFocus;

		private ExpandCollapseButton(SplitPanel splitPanel, Element e) {
			super(e);
			_splitPanel = splitPanel;
			updateStyle(splitPanel._orientation, splitPanel._collapsed);
			addFocusHandler(this);
			addBlurHandler(this);
		}

		private void updateStyle(String orientation, boolean collapsed) {
			// setStyleName replaces every class, removing the previous direction class before one
			// is added back.
			setStyleName("EXPAND_COLLAPSE_BUTTON");

			// When collapsed, the class is the reverse of the orientation; for example, LEFT_RIGHT
			// adds RIGHT_LEFT. When expanded, the orientation name itself is added.
			if (collapsed) {
				if (orientation.equals("LEFT_RIGHT")) {
					addStyleName("RIGHT_LEFT");

				} else if (orientation.equals("RIGHT_LEFT")) {
					addStyleName("LEFT_RIGHT");

				} else if (orientation.equals("TOP_BOTTOM")) {
					addStyleName("BOTTOM_TOP");

				} else {
					addStyleName("TOP_BOTTOM");
				}

			} else {
				addStyleName(orientation);
			}
		}

		@Override
		public void onBlur(BlurEvent event) {
			_hasFocus = false;
			WidgetUtil.onBlur(_splitPanel);
		}

		@Override
		public void onFocus(FocusEvent event) {
			_hasFocus = true;
			WidgetUtil.onFocus(_splitPanel);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tenx.ui.gwt.client.Focusable#getFocusableElement()
	 */
	@Override
	public Element getFocusableElement() {
		// Needs the button created by add; _expandCollapse is dereferenced here without a check.
		return _expandCollapse.getElement();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tenx.ui.gwt.client.Updatable#getOriginalValue(com.ibm.tenx.ui.gwt.shared.property.Property)
	 */
	@Override
	public Object getOriginalValue(Property property) {
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tenx.ui.gwt.client.Updatable#setOriginalValue(com.ibm.tenx.ui.gwt.shared.property.Property, com.ibm.tenx.ui.gwt.shared.value.Value)
	 */
	@Override
	public void setOriginalValue(Property property, Value value) {		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.tenx.ui.gwt.client.Updatable#getUpdatedProperties()
	 */
	@Override
	public Map<Property, Value> getUpdatedProperties() {
		// Returns null when nothing changed or there is no side pane. Otherwise it reports the
		// remembered position even while collapsed, converts it through WidgetUtil.toInt, and
		// clears the flag so each change is reported once.
		if (!_updated || _widgetOfInterest == null) {
			return null;
		}
		
		Map<Property, Value> updatedProperties = new HashMap<Property, Value>();
		
		updatedProperties.put(Property.EXPANDED, new BooleanValue(!_collapsed));
		updatedProperties.put(Property.SPLITTER_POSITION, new IntegerValue(WidgetUtil.toInt(_splitterPosition)));
		
		_updated = false;
		return updatedProperties;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tenx.ui.gwt.client.Updatable#getCurrentValue()
	 */
	@Override
	public Object getCurrentValue() {
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tenx.ui.gwt.client.Updatable#restoreValue(java.lang.Object)
	 */
	@Override
	public void restoreValue(Object value) {
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tenx.ui.gwt.client.Updatable#fireValueChangedOnFocusLost()
	 */
	@Override
	public boolean fireValueChangedOnFocusLost() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.tenx.ui.gwt.client.Updatable#fireValueChangedOnFocusLostIfNull()
	 */
	@Override
	public boolean fireValueChangedOnFocusLostIfNull() {
		return false;
	}
	
	/**
	 * Captures the collapsed state and position at click time and schedules itself from the
	 * constructor, so creating one is enough to start the delayed toggle.
	 */
	private static final class CollapseOrRestoreTimer extends Timer {

		private SplitPanel _splitPanel;
		
		private boolean _currentlyCollapsed;
		
		private double _currentSplitterPosition;
		
		private CollapseOrRestoreTimer(SplitPanel splitPanel, boolean currentlyCollapsed, double currentSplitterPosition) {
			_splitPanel = splitPanel;
			_currentlyCollapsed = currentlyCollapsed;
			_currentSplitterPosition = currentSplitterPosition;
			this.schedule(100); // milliseconds
		}
		
		public void run() {
			if (_currentlyCollapsed) {
				_splitPanel.restore(_currentSplitterPosition);
			} else {
				_splitPanel.collapse();
			}
		}
	}
	
	/**
	 * Each run sends the panel's current state through WidgetUtil.updateState; updateServerState
	 * decides when it runs.
	 */
	private static final class FireSplitterPositionChangedTimer extends Timer {
		
		private SplitPanel _splitPanel;
		
		private FireSplitterPositionChangedTimer(SplitPanel splitPanel) {
			_splitPanel = splitPanel;
		}
		
		@Override
		public void run() {
			WidgetUtil.updateState(_splitPanel);
		}
	}
}
