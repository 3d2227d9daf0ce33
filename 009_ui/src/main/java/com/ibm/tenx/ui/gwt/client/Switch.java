/*
 * Renders an on/off toggle as a focusable panel. Its inner carriage holds an ON label, a handle
 * and an OFF label, and the current state is marked by an ON or OFF style name on the panel
 * itself. Clicks, the space key and touches each flip the value through setValue, which restyles
 * the panel and, when asked, reports the change through WidgetUtil.fireValueChanged. The value is
 * exchanged with the component framework as Property.VALUE: set and setOriginalValue record a
 * baseline, and getUpdatedProperties reports the value only when it differs from that baseline.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasValue;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Switch extends com.google.gwt.user.client.ui.FocusPanel implements IComponent, Updatable, Focusable,
	HasEnabled, HasText, HasValue<Boolean>, TouchSource {
	/**
	 * Baseline for change detection. It is taken from Property.VALUE by set and setOriginalValue,
	 * and moved to the current value each time getUpdatedProperties reports a change.
	 */
	private boolean _originalValue;
	private boolean _value;
	private boolean _hasFocus;
	/**
	 * Controls whether user input may toggle the switch and whether changes are reported; this is
	 * separate from the per-event switches held in _eventSupport.
	 */
	private boolean _enabled = true;
	/**
	 * While true, browser clicks do not toggle; it is set through setIgnoreClick and cleared by
	 * the next mouse press.
	 */
	private boolean _ignoreOnClick;
	private EventSupport _eventSupport = new EventSupport();
	private ValueChangedSupport _valueChangedSupport;
	private com.google.gwt.user.client.ui.Label _onLabel;
	private com.google.gwt.user.client.ui.Label _offLabel;
	private TouchSupport _touchSupport = new TouchSupport(Switch.this);

	Switch(ComponentValues values) {
		_valueChangedSupport = new ValueChangedSupport(Switch.this);

		com.google.gwt.user.client.ui.FlowPanel carriage = new com.google.gwt.user.client.ui.FlowPanel();
		carriage.setStyleName("CARRIAGE");

		_onLabel = new com.google.gwt.user.client.ui.Label();
		_onLabel.setStyleName("ON");
		carriage.add(_onLabel);

		com.google.gwt.user.client.ui.FlowPanel handle = new com.google.gwt.user.client.ui.FlowPanel();
		handle.setStyleName("HANDLE");
		carriage.add(handle);

		_offLabel = new com.google.gwt.user.client.ui.Label();
		_offLabel.setStyleName("OFF");
		carriage.add(_offLabel);

		setWidget(carriage);

		// Only these event kinds reach onBrowserEvent: focus and blur, click, mouse down and up,
		// and key down.
		sinkEvents(Event.FOCUSEVENTS | Event.ONCLICK | Event.ONMOUSEDOWN
			| Event.ONMOUSEUP | Event.ONKEYDOWN);
	}

	@Override
	public String getID() {
		return getElement().getId();
	}

	@Override
	public void set(Property property, Value value) {
		// ALTERNATIVE_TEXT relabels only the OFF side, while setText relabels the ON side.
		if (property == Property.ALTERNATIVE_TEXT)
			_offLabel.setText(ValueUtil.getString(value));
		else {
			// The baseline is taken from the incoming value before WidgetUtil.set applies the
			// property, so later user toggles are compared against it.
			if (property == Property.VALUE)
				_originalValue = ValueUtil.getBoolean(value);

			WidgetUtil.set(this, property, value);
		}
	}

	@Override
	public List<IComponent> getComponents() {
		return null;
	}

	@Override
	public List<IComponent> getComponents(boolean recursive) {
		return null;
	}

	@Override
	public void add(IComponent component, int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(String id) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns a Boolean only for Property.VALUE; any other property has no tracked baseline and
	 * yields null.
	 */
	@Override
	public Object getOriginalValue(Property property) {
		if (property == Property.VALUE)
			return _originalValue;

		return null;
	}

	@Override
	public void setOriginalValue(Property property, Value value) {
		if (property == Property.VALUE)
			_originalValue = ValueUtil.getBoolean(value);
	}

	/**
	 * Reports each change once. For example, with baseline false, a click sets true; the first
	 * call returns a map holding VALUE true, and a second call returns null until the value
	 * changes again. When nothing changed it returns null, not an empty map.
	 */
	@Override
	public Map<Property, Value> getUpdatedProperties() {
		boolean currentValue = getValue();
		if (_originalValue == currentValue)
			return null;

		HashMap<Property, Value> updatedProperties = new HashMap<Property, Value>();
		updatedProperties.put(Property.VALUE, ValueUtil.toValue(currentValue));
		// Advancing the baseline here is what stops the same change from being reported twice.
		_originalValue = currentValue;
		return updatedProperties;
	}

	@Override
	public Object getCurrentValue() {
		return getValue();
	}

	/**
	 * Goes through set, so the restored value also becomes the new baseline.
	 */
	@Override
	public void restoreValue(Object value) {
		set(Property.VALUE, ValueUtil.toValue(value));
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
		// Touch handlers are added only for VALUE_CHANGED being enabled while _eventSupport
		// reports no handlers for it. The check runs before _eventSupport.setEventEnabled, so it
		// sees the state from before this call.
		if (eventType == EventType.VALUE_CHANGED
			&& enabled
			&& !_eventSupport.handlersAdded(eventType)) {
			addTouchStartHandler(_touchSupport);
			addTouchMoveHandler(_touchSupport);
			addTouchEndHandler(_touchSupport);
		}

		_eventSupport.setEventEnabled(eventType, enabled);
	}

	@Override
	public boolean isEnabled(EventType eventType) {
		return _eventSupport.isEnabled(eventType);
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
	public void setText(String text) {
		_onLabel.setText(text);
	}

	@Override
	public String getText() {
		return _onLabel.getText();
	}

	@Override
	public boolean hasFocus() {
		return _hasFocus;
	}

	@Override
	public void setFocus() {
		setFocus(true);
	}

	@Override
	public void removeFocus() {
		setFocus(false);
	}

	@Override
	public boolean canReceiveFocusRightNow() {
		return WidgetUtil.canReceiveFocusRightNow(this);
	}

	@Override
	public void setFocusEnabled(boolean enabled) {
		// Enabled gives tab index 0; disabled gives -2.
		setTabIndex(enabled ? 0 : -2);
	}

	@Override
	public Element getFocusableElement() {
		return getElement();
	}

	@Override
	public boolean fireValueChangedOnFocusLost() {
		return _valueChangedSupport.fireValueChangedOnFocusLost();
	}

	@Override
	public boolean fireValueChangedOnFocusLostIfNull() {
		return _valueChangedSupport.fireValueChangedOnFocusLostIfNull();
	}

	@Override
	public boolean isEnabled() {
		return _enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	@Override
	public HandlerRegistration addValueChangeHandler(
		ValueChangeHandler<Boolean> handler) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Boolean getValue() {
		return _value;
	}

	@Override
	public void setValue(Boolean value) {
		setValue(value, false);
	}

	/**
	 * The value is unboxed, so it must not be null. The value and styles change even when no event
	 * is fired, and after any call exactly one of ON and OFF is on the panel.
	 */
	@Override
	public void setValue(Boolean value, boolean fireEvents) {
		_value = value;

		if (_value) {
			removeStyleName("OFF");
			addStyleName("ON");
		} else {
			removeStyleName("ON");
			addStyleName("OFF");
		}

		if (fireEvents)
			fireValueChanged();
	}

	private void fireValueChanged() {
		// Reports only when both the VALUE_CHANGED event and the switch itself are enabled.
		if (_eventSupport.isEnabled(EventType.VALUE_CHANGED) && isEnabled())
			WidgetUtil.fireValueChanged(this);
	}

	@Override
	public void setIgnoreClick(boolean ignoreClick) {
		_ignoreOnClick = ignoreClick;
	}

	@Override
	public void onBrowserEvent(Event e) {
		switch (e.getTypeInt()) {
		case Event.ONCLICK:
			if (!_ignoreOnClick && isEnabled())
				setValue(!_value, true);

			break;
		case Event.ONMOUSEDOWN:
			// Each mouse press clears the ignore flag, so a flag set by setIgnoreClick suppresses
			// clicks only until the next press.
			_ignoreOnClick = false;
			break;
		case Event.ONFOCUS:
			_hasFocus = true;
			WidgetUtil.onFocus(this);
			break;
		case Event.ONBLUR:
			_hasFocus = false;
			WidgetUtil.onBlur(this);
			break;
		case Event.ONKEYDOWN:
			// Space toggles the switch. preventDefault stops the browser's own handling of the
			// key, and the early return skips super.onBrowserEvent for this event.
			if (isEnabled() && e.getKeyCode() == KeyCodes.KEY_SPACE) {
				e.preventDefault();
				e.stopPropagation();
				setValue(!_value, true);
				return;
			}

			break;
		}

		// Any other event, and space while disabled, goes on to the panel's own handling.
		super.onBrowserEvent(e);
	}

	@Override
	public void onTouched() {
		if (isEnabled())
			setValue(!_value, true);
	}
}
