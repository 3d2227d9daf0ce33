/*
 * Adapts GWT's single-child SimpleLayoutPanel to IComponent. Adding, removing, listing children
 * and keyed property updates go through WidgetUtil, while the indexed property operations throw
 * UnsupportedOperationException. The component ID is the DOM element's id, and the ComponentValues
 * passed to the constructor are ignored.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class SimplePanel extends com.google.gwt.user.client.ui.SimpleLayoutPanel implements IComponent {
	SimplePanel(ComponentValues values) {}

	@Override
	public void set(Property property, Value value) {
		WidgetUtil.set(this, property, value);
	}

	@Override
	public List<IComponent> getComponents() {
		return getComponents(false);
	}

	@Override
	public List<IComponent> getComponents(boolean recursive) {
		return WidgetUtil.getComponents(this, recursive);
	}

	@Override
	public void add(IComponent component, int index) {
		// Only appending with index -1 is accepted, and the GWT base panel holds a single child
		// widget.
		if (index == -1) {
			add((Widget) component);
		} else {
			// only appending is supported
			throw new RuntimeException();
		}
	}

	@Override
	public void remove(String id) {
		WidgetUtil.remove(this, id);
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

	/**
	 * Event toggles are ignored, and isEnabled reports false for every event type.
	 */
	@Override
	public void setEventEnabled(EventType eventType, boolean enabled) {}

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
}
