/*
 * A multi-line text field: it tells the client its type and style, keeps its height as a
 * visible-lines property and its width as an HTML "cols" attribute.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

public class TextArea extends TextComponent {

	public TextArea() {
		setRequiresScrollPanel(false);
		setStyle(Style.TEXT_AREA);
	}

	@Override
	protected ComponentType getType() {
		return ComponentType.TEXT_AREA;
	}

	public int getVisibleLines() {
		return getInt(Property.VISIBLE_LINES);
	}

	public void setVisibleLines(int visibleLines) {
		set(Property.VISIBLE_LINES, visibleLines);
	}
	
	/**
	 * The rows setting and the visible-lines setting are the same property.
	 */
	public void setRows(int rows) {
		setVisibleLines(rows);
	}

	public void setCols(int cols) {
		setAttribute("cols", "" + cols);
	}
}
