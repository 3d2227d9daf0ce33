package com.ibm.tenx.ui.form;

/**
 * The edit mode defines the behavior for editing an object.
 *
 *
 */
public enum EditMode {

	/**
	 * The data for the form is edited directly while viewing it.
	 */
	INLINE;
}
