/*
 * Puts an HTML `applet` element inside a panel and forwards sizing, selected attributes and
 * parameters to it. Pixel widths and heights are copied onto the applet as plain numbers.
 * Parameters become `param` child elements. Anything else is handled by `WidgetUtil` for the
 * panel.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.Element;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class Applet extends com.google.gwt.user.client.ui.FlowPanel implements IComponent {
	private Element _applet;
	
	Applet(ComponentValues values) {
		_applet = (Element) Document.get().createElement("applet");
		
		getElement().appendChild(_applet);
	}
	
	public String getID() {
		return getElement().getId();
	}
	
	/**
	 * Only values ending in "px" are copied to the applet, as a bare number. Other units size only
	 * the panel and leave the applet's existing attribute unchanged; null removes it.
	 */
	public void setHeight(String height) {
		super.setHeight(height);
		
		if (height == null) {
			_applet.removeAttribute("height");
		}
		else if (height.endsWith("px")) {
			_applet.setAttribute("height", "" + WidgetUtil.getPixels(height));
		}
	}
	
	public void setWidth(String width) {
		super.setWidth(width);
		
		if (width == null) {
			_applet.removeAttribute("width");
		}
		else if (width.endsWith("px")) {
			_applet.setAttribute("width", "" + WidgetUtil.getPixels(width));
		}
	}
	
	public void set(Property property, Value value) {
		WidgetUtil.set(this, property, value);
	}
	
	public List<IComponent> getComponents() {
		return null;
	}
	
	public List<IComponent> getComponents(boolean recursive) {
		return null;
	}
	
	public void add(IComponent component, int index) {
		throw new UnsupportedOperationException();
	}

	public void remove(String id) {
		throw new UnsupportedOperationException();
	}
	
	public void add(Property property, int index, Value value) {
		throw new UnsupportedOperationException();
	}
	
	public void remove(Property property, int index) {
		throw new UnsupportedOperationException();
	}
	
	public void update(Property property, int index, Value value) {
		throw new UnsupportedOperationException();
	}
	
	public void put(Property property, String key, Value value) {
		if (property == Property.ATTRIBUTES) {
			// Only these attribute keys go onto the applet element itself; other attribute keys
			// fall through to `WidgetUtil.put`.
			if (key.equals("name") || key.equals("id") ||key.equals("code") || key.equals("codebase") || 
				key.equals("archive") || key.equals("alt")) {
				WidgetUtil.setAttribute(_applet, key, value);
				return;
			}
		}
		else if (property == Property.PARAMETERS) {
			// Each non-null parameter appends a new `param` child with the key as its name; a null
			// value adds nothing.
			if (value != null) {
				Element paramElement = (Element) Document.get().createElement("param");
				paramElement.setAttribute("name", key);
				paramElement.setAttribute("value", ValueUtil.getString(value));
				_applet.appendChild(paramElement);
			}
			return;
		}
		
		WidgetUtil.put(this, property, key, value);
	}

	public void remove(Property property, String key) {
		WidgetUtil.remove(this, property, key);
	}
	
	public void setEventEnabled(EventType eventType, boolean enabled) {		
	}

	public boolean isEnabled(EventType eventType) {
		return false;
	}
}
