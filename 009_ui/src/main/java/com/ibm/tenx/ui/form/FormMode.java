package com.ibm.tenx.ui.form;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * A form mode defines what kind of access the user has to the underlying form data.
 */
public enum FormMode implements ComponentProperty {

	/**
	 * Form is being used for configuration. This can result in a form that looks
	 * identical to the regular form edit view, but in some instances is used to
	 * gather values and then run a piece of code independent of any callback
	 * lifecycle methods.
	 */
	CONFIGURATION,

	/**
	 * Form is in editing mode.
	 */
	EDIT,

	/**
	 * Form is in read-only mode.
	 */
	VIEW;

	/**
	 * The value is the constant's name, for example "EDIT".
	 */
	public Value toValue() {
		return new StringValue(name());
	}
}
