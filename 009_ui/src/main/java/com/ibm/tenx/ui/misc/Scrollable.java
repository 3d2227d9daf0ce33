package com.ibm.tenx.ui.misc;

import java.io.Serializable;

/**
 * Sizes and scroll offsets are in the component's own units. The setters move the visible area,
 * and the scrollTo methods move it to the far edge.
 */
public interface Scrollable extends Serializable {
	/**
	 * Returns the height of this component
	 * 
	 * @return The height
	 */
	public int getScrollHeight();

	/**
	 * Returns the width of the this component
	 * 
	 * @return The width
	 */
	public int getScrollWidth();

	/**
	 * Returns the scroll top position of this component
	 * 
	 * @return The scroll top position
	 */
	public int getScrollTop();

	/**
	 * Returns the scroll left position of the this component
	 * 
	 * @return The scroll left position
	 */
	public int getScrollLeft();

	/**
	 * Sets the scroll top position to the specified value
	 * 
	 * @param top
	 *            The new top
	 */
	public void setScrollTop(int top);

	/**
	 * Sets the scroll left position to the specified value
	 * 
	 * @param left
	 *            The new left
	 */
	public void setScrollLeft(int left);

	/**
	 * Scrolls this component to the right
	 */
	public void scrollToRight();

	/**
	 * Scrolls this component to the bottom
	 */
	public void scrollToBottom();
}
