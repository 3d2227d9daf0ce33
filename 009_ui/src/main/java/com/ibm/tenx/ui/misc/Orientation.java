/*
 * Lists the two orientations; each is sent to the client as a string value of its constant name,
 * which toString also returns.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Used to specify the orientation of a component.
 */
public enum Orientation implements ComponentProperty {
	HORIZONTAL, VERTICAL;

	@Override
	public Value toValue() {
		return new StringValue(name());
	}

	@Override
	public String toString() {
		return name();
	}
}
