package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Each constant is sent by its name, so the names have to match what the receiving side accepts.
 */
public enum Overflow implements ComponentProperty {
	/**
	 * Default value. If content fits the region, no scrollbars are presented. If there is ever content that doesn't fit the region, then scrollbars will be added to the region.
	 */
	AUTO,
	/**
	 * Hide any content that doesn't fit the region
	 */
	HIDDEN,
	/**
	 * Use the overflow value of its parent
	 */
	INHERIT,
	/**
	 * Always show scrollbars for the region, even if there is no overflow
	 */
	SCROLL,
	/**
	 * Never clip the content. It may be displayed outside the region.
	 */
	VISIBLE;

	/**
	 * Renaming a constant changes the string sent, because the value is taken from name().
	 */
	@Override
	public Value toValue() {
		return new StringValue(name());
	}
}
