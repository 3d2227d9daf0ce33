/*
 * Arranges cells vertically. updateMargins spaces the visible cells apart with top padding equal
 * to the configured margin and clears the padding on hidden cells. Resize handling is turned off.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

class SimpleVerticalPanel extends SimpleLayoutPanel {
	SimpleVerticalPanel(ComponentValues values) {}

	@Override
	// every visible child after the first gets the margin as top padding
	void updateMargins() {
		int marginBetweenComponents = getMarginBetweenComponents();
		int numWidgets = getWidgetCount();
		// Counts visible cells only, so hidden ones do not decide which cell is first. For
		// example, with a margin of 8 and cells visible, hidden, visible, the paddings come out as
		// none, none and 8px.
		int visibleWidget = 0;
		for (int i = 0; i < numWidgets; i++) {
			SimpleLayoutPanelCell cell = getCell(i);
			Style style = cell.getElement().getStyle();
			Widget child = cell.getWidget();
			if (!child.isVisible()) {
				// Clearing the padding on hidden cells keeps a cell that was visible earlier from
				// keeping stale padding.
				style.clearPaddingTop();
			} else {
				if (visibleWidget == 0 || marginBetweenComponents == 0) {
					style.clearPaddingTop();
				} else {
					style.setPaddingTop(marginBetweenComponents, Style.Unit.PX);
				}
				visibleWidget++;
			}
		}
	}

	@Override
	// no resize handling for this panel
	public void onResize() {}
}
