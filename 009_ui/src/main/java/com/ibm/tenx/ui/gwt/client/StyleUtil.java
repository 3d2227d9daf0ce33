package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.property.InlineStyleProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;

class StyleUtil {

	/**
	 * Restricted constructor.
	 */
	private StyleUtil() {
	}
	
	/**
	 * Inject an inline style into the given object.
	 * 
	 * @param uiObject to use
	 * @param name of the style
	 * @param value of the style
	 */
	static void inject(UIObject uiObject, String name, String value) {
		inject(uiObject, name, value, true);
	}
	
	/**
	 * Inject an inline style into the given object.
	 * 
	 * @param uiObject		to use
	 * @param name			of the style
	 * @param value			of the style
	 * @param useStyleAPI	IF it should use the STYLE api, else, a simple key-value set
	 */
	static void inject(UIObject uiObject, String name, String value, boolean useStyleAPI) {
		if (useStyleAPI) {
			inject(uiObject.getElement(), name, value);
			
		} else {
			// Rewrites the style attribute by hand; an existing entry with the same name keeps its
			// place and gets the new value, and a null value drops it.
			StringBuffer newStyle = new StringBuffer();
			String existing = uiObject.getElement().getAttribute("style");
			int index;
			String aName;
			String aValue;
			
			boolean replacedExisting = false;

			if (existing != null) {
				for (String style : existing.split(";")) {
					index = style.indexOf(":");

					// Parts without a colon, such as the empty piece after a trailing semicolon,
					// are dropped.
					if (index != -1) {
						aName = style.substring(0, index).trim();
						aValue = style.substring(index + 1).trim();
						
						if (aName.equals(name)) {
							aValue = value;
							replacedExisting = true;
						}
						
						if (aValue != null) {
							if (newStyle.length() > 0) {
								newStyle.append("; ");
							}
	
							newStyle.append(aName);
							newStyle.append(": ");
							newStyle.append(aValue);
						}
					}
				}
			}
			
			// A new entry is appended with a trailing "; ", which the next call splits into an
			// empty part and drops.
			if (!replacedExisting && value != null) {
				if (newStyle.length() > 0) {
					newStyle.append("; ");
				}
				
				newStyle.append(name);
				newStyle.append(": ");
				newStyle.append(value);
				newStyle.append("; ");
			}

			uiObject.getElement().setAttribute("style", newStyle.toString());
		}
	}
	
	/**
	 * Inject an inline style into the given object.
	 * 
	 * @param widget		to use
	 * @param style			to inject
	 * @param value			of the style
	 */
	static void inject(Widget widget, InlineStyleProperty style, String value) {
		inject(widget.getElement(), style, value);
	}
	
	/**
	 * Inject an inline style into the given object.
	 * 
	 * @param e				to use
	 * @param style			to inject
	 * @param value			of the style
	 */
	static void inject(Element e, InlineStyleProperty style, String value) {
		inject(e, style.getCamelCase(), value);
	}
	
	/**
	 * Inject an inline style into the given object.
	 * 
	 * @param e				to use
	 * @param style			to inject
	 * @param value			of the style
	 */
	static void inject(Element e, String style, String value) {
		// A null style name does nothing; a null value clears the property instead of setting it.
		if (style == null) {
			return;
		}
		
		Style elementStyle = e.getStyle();
		
		if (value == null) {
			elementStyle.clearProperty(Property.toCamelCase(style));
			
		} else {
			elementStyle.setProperty(Property.toCamelCase(style), value);
		}
	}
}
