package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Used to specify the position of a component.
 */
public enum Position implements ComponentProperty {
	/**
	 * The element is positioned relative to its first positioned (not static) ancestor element.
	 */
	ABSOLUTE, 
	/**
	 * The element is positioned relative to the browser window.
	 */
	FIXED, 
	/**
	 * The element is positioned relative to its normal position.
	 */
	RELATIVE, 
	/**
	 * The default value. Elements render in order, as they appear in the document flow.
	 */
	STATIC,
	/**
	 * The value of the position property is inherited from the parent element.
	 */
	INHERIT;

	/**
	 * The name is sent as-is, so the constant names are part of the contract with the receiving
	 * side.
	 */
	@Override
	public Value toValue() {
		return new StringValue(name());
	}
}
