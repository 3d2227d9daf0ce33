/*
 * Builds a menu with no text, styled by the given style and showing the given tooltip.
 */
package com.ibm.tenx.ui;

public class IconMenu extends Menu {

	public IconMenu(Style style, Object tooltip) {
		super((String)null);
		addStyle(style);
		setTooltip(tooltip);
	}

}
