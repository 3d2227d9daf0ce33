/*
 * The constructor builds the svg and use elements through native DOM calls, getHTML produces
 * matching markup text, and set later rewrites the icon reference or class in place. Any other
 * property set is passed to WidgetUtil. Child and list operations throw, and no events are ever
 * enabled.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

/**
 * An SVG icon made of an svg element that wraps a use element pointing to "#" + ICON_REFERENCE.
 */
class DynamicIcon extends Widget implements IComponent {

	DynamicIcon(ComponentValues values) {
		String name = values.getString(Property.ICON_REFERENCE);
		setElement(createElement("#" + name));
	}

	@Override
	public String getID() {
		return getElement().getId();
	}

	@Override
	public void set(Property property, Value value) {
		if (property == Property.ICON_REFERENCE) {
			// The use element is the svg's first child, as createElement builds it, so changing
			// the reference only rewrites its href.
			setUse(getElement().getFirstChildElement(), "#" + ValueUtil.getString(value));

        } else if (property == Property.STYLE) {
            // Replaces the whole class attribute, dropping any other classes on the element.
            getElement().setAttribute("class", ValueUtil.getString(value));

		} else {
			WidgetUtil.set(this, property, value);
		}
	}

	/**
	 * Creation goes through createElementNS with the SVG namespace, since elements made by plain
	 * createElement would be HTML elements and would not render as SVG; the href is set in the
	 * xlink namespace.
	 */
	private static native Element createElement(String id) /*-{
		var svgns = "http://www.w3.org/2000/svg";
		var xlinkns = "http://www.w3.org/1999/xlink"; 
		var svg = $doc.createElementNS(svgns, "svg");
		var use = $doc.createElementNS(svgns, "use");
		use.setAttributeNS(xlinkns, "xlink:href", id);
		svg.appendChild(use);
		return svg; 
	}-*/;

	private static native void setUse(Element use, String value) /*-{
		var xlinkns = "http://www.w3.org/1999/xlink";
		use.setAttributeNS(xlinkns, "xlink:href", value);
	}-*/;

	@Override
	public List<IComponent> getComponents() {
		// No children: both getComponents variants return null rather than an empty list.
		return null;
	}

	@Override
	public List<IComponent> getComponents(boolean recursive){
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
		//nothing
	}

	@Override
	public boolean isEnabled(EventType eventType) {
		return false;
	}

	/**
	 * Builds markup with the same structure as the constructor, adding a style attribute only when
	 * an inline style is given. Values are inserted as they are, so STYLE icon and ICON_REFERENCE
	 * save give <svg class="icon"><use xlink:href="#save"></use></svg>.
	 */
	static String getHTML(ComponentValues values) {
		StringBuffer html = new StringBuffer();
		html.append("<svg class=\"");
		html.append(values.getString(Property.STYLE));
		html.append("\"");

		// style
		String inlineStyle = values.getString(Property.INLINE_STYLE);
		if (inlineStyle != null) {
			html.append(" style=\"");
			html.append(inlineStyle);
			html.append("\"");
		}

		html.append("><use xlink:href=\"#");
		html.append(values.getString(Property.ICON_REFERENCE));
		html.append("\"></use></svg>");
		return html.toString();
	}
}
