/*
 * Panel that holds one content component in a scrollable area. setContent clears any existing
 * child before adding the new one, and toggles padding depending on whether the content asks for a
 * margin; add accepts a component only while the panel is empty. The scroll accessors forward to
 * Panel, with bottom scrolling and the vertical position going to its component-level variants.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.misc.Scrollable;

public class ScrollPanel extends Panel implements Scrollable {
	public ScrollPanel() {
		this(null);
	}

	public ScrollPanel(Component content) {
		this(content, true);
	}

	public ScrollPanel(Component content, boolean borderVisible) {
		if (content != null) {
			setContent(content);
		}

		setBorderVisible(borderVisible);

		// With both flags off, RegionPanel's optionallyWrapComponent never wraps a ScrollPanel in
		// another wrapper.
		setRequiresMargin(false);
		setRequiresScrollPanel(false);

		addStyle(ScrollPanel.class.getSimpleName());
	}

	@Override
	protected ComponentType getType() {
		return ComponentType.SCROLL_PANEL;
	}

	/**
	 * content must not be null, since its requiresMargin is read after it is added.
	 */
	public void setContent(Component content) {
		removeAll();
		super.add(content, -1);

		if (content.requiresMargin()) {
			addStyle(Style.PADDING);
		} else {
			removeStyle(Style.PADDING);
		}
	}

	public Component getContent() {
		if (getComponentCount() == 0) {
			return null;
		}
		return getComponent(0);
	}

	/**
	 * The index is ignored; a second add throws, so swapping content must go through setContent.
	 */
	@Override
	public void add(Component c, int index) {
		if (getComponentCount() == 0) {
			setContent(c);
		} else {
			throw new UnsupportedOperationException("ScrollPanel content should be added via setContent()!");
		}
	}

	public void setBorderVisible(boolean borderVisible) {
		if (borderVisible) {
			addStyle(Style.WITH_BORDER);
		} else {
			removeStyle(Style.WITH_BORDER);
		}
	}

	@Override
	public int getScrollHeight() {
		return super.getScrollHeight();
	}

	@Override
	public int getScrollLeft() {
		return super.getScrollLeft();
	}

	@Override
	public int getScrollTop() {
		return super.getScrollTop();
	}

	@Override
	public int getScrollWidth() {
		return super.getScrollWidth();
	}

	@Override
	public void scrollToBottom() {
		super.scrollComponentToBottom();
	}

	@Override
	public void scrollToRight() {
		super.scrollToRight();
	}

	@Override
	public void setScrollLeft(int scrollLeft) {
		super.setScrollLeft(scrollLeft);
	}

	@Override
	public void setScrollTop(int scrollTop) {
		super.setComponentScrollTop(scrollTop);
	}
}
