/*
 * Records which event types are enabled for a component and which have ever been enabled.
 * _enabledEvents changes both ways, while _handlersAdded only grows, so handlersAdded stays true
 * after an event is disabled again. Both lists are created lazily and never hold duplicates.
 */
package com.ibm.tenx.ui.gwt.client;

import com.ibm.tenx.ui.gwt.shared.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * supports the enabling of events
 *
 */
class EventSupport {

	private List<EventType> _enabledEvents;
	private List<EventType> _handlersAdded;

	/**
	 * Copies only the enabled set, replacing this object's; the handlers-added record is left
	 * untouched.
	 */
	void copyEnabledEvents(EventSupport that) {
		if (that._enabledEvents == null) {
			_enabledEvents = null;
		}
		else {
			if (_enabledEvents == null) {
				_enabledEvents = new ArrayList<EventType>();
			}
			else {
				_enabledEvents.clear();
			}
			_enabledEvents.addAll(that._enabledEvents);
		}
	}

	boolean isEnabled(EventType eventType) {
		return (_enabledEvents != null && _enabledEvents.contains(eventType));
	}

	boolean handlersAdded(EventType eventType) {
		return (_handlersAdded != null && _handlersAdded.contains(eventType));
	}

	void setEventEnabled(EventType eventType, boolean enabled) {
		if (enabled) {
			if (_enabledEvents == null) {
				_enabledEvents = new ArrayList<EventType>();
			}

			if (_handlersAdded == null) {
				_handlersAdded = new ArrayList<EventType>();
			}

			if (!_enabledEvents.contains(eventType)) {
				_enabledEvents.add(eventType);
			}

			if (!_handlersAdded.contains(eventType)) {
				_handlersAdded.add(eventType);
			}
		}
		else if (_enabledEvents != null) {
			_enabledEvents.remove(eventType);
		}
	}
}
