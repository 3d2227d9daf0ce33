/*
 * Adapts the GWT submit button to the component interface. Its id comes from the constructor
 * values, and ACTION_PERFORMED is fired through a click handler that is registered once. Focus and
 * blur are tracked from browser events, the ARIA pressed state is cleared after construction and
 * after each handled event, and space fires the action directly. Child components and indexed
 * properties are not supported.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Event;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class SubmitButton extends com.google.gwt.user.client.ui.SubmitButton implements IComponent, Focusable, ClickHandler {

	private boolean _hasFocus;

	private EventSupport _eventSupport = new EventSupport();

	SubmitButton(ComponentValues values) {
		getElement().setId(values.getId());
		
		removeAriaPressed();
		
		// These sinks let onBrowserEvent track _hasFocus and report focus changes.
		sinkEvents(Event.ONFOCUS | Event.ONBLUR);
	}
	
	private void removeAriaPressed() {
		Roles.getButtonRole().removeAriaPressedState(getElement());
	}

	@Override
	public String getID() {
		return getElement().getId();
	}

	@Override
	public void set(Property property, Value value) {
		WidgetUtil.set(this, property, value);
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
	public void put(Property property, String key, Value value) {
		WidgetUtil.put(this, property, key, value);
	}

	@Override
	public void remove(Property property, String key) {
		WidgetUtil.remove(this, property, key);
	}

	@Override
	public void setEventEnabled(EventType eventType, boolean enabled) {
		// The click handler is added only the first time ACTION_PERFORMED is enabled. Disabling
		// leaves it registered, so onClick checks the enabled flag itself.
		if (eventType == EventType.ACTION_PERFORMED && enabled && !_eventSupport.handlersAdded(EventType.ACTION_PERFORMED)) {
			addClickHandler(this);
		}

		_eventSupport.setEventEnabled(eventType, enabled);
	}

	@Override
	public boolean isEnabled(EventType eventType) {
		return _eventSupport.isEnabled(eventType);
	}
	
	@Override
	public void onClick(ClickEvent event) {
		if (_eventSupport.isEnabled(EventType.ACTION_PERFORMED)) {
			WidgetUtil.fireActionPerformed(this);
		}
	}

	@Override
	public void onBrowserEvent(Event e) {
		switch (e.getTypeInt()) {
			case Event.ONKEYDOWN:
				int keyCode = e.getKeyCode();

				// Space fires the action and returns before super and before removeAriaPressed, so
				// the default activation cannot fire it a second time. onClick never reads its
				// event argument, which is why null is passed.
				if (keyCode == ' ') {
					e.preventDefault();
					e.stopPropagation();
					onClick(null);
					return;
				}
				
				break;

			case Event.ONFOCUS:
				_hasFocus = true;
				WidgetUtil.onFocus(this);
				break;

			case Event.ONBLUR:
				_hasFocus = false;
				WidgetUtil.onBlur(this);
				break;

			default:
				break;
		}

		super.onBrowserEvent(e);
		// Runs after the superclass has handled the event, so the pressed state is cleared again
		// after each event that reaches here.
		removeAriaPressed();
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
		// A tab index of -2 takes the button out of tab order, while 0 restores normal order.
		setTabIndex(enabled ? 0 : -2);
	}

	@Override
	public Element getFocusableElement() {
		return getElement();
	}
}
