/*
 * Base panel for the dialog's per-type mapping editors: it fills the full width, and subclasses
 * validate input, then return an AttributeMapping.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.VerticalPanel;

abstract class AbstractAttributeMappingEditor extends VerticalPanel {
	/**
	 * Default constructor.
	 */
	protected AbstractAttributeMappingEditor() {
		setFullWidth();
	}

	abstract void validate() throws ValidationException;

	abstract AttributeMapping getValue();
}
