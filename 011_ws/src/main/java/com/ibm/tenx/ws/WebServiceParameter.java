/*
 * Describes one named input of a web service action: its name, whether it is required, and an
 * optional description kept as a string.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.core.util.StringUtil;

public class WebServiceParameter {

	private String _name;
	private String _description;
	private boolean _required;

	public WebServiceParameter(String name, boolean required) {
		this(name, required, null);
	}

	public WebServiceParameter(String name, boolean required, Object description) {
		_name = name;
		_required = required;
		// Any object, such as a message, is accepted and kept as its string form from
		// StringUtil.toString.
		_description = StringUtil.toString(description);
	}

	public String getName() {
		return _name;
	}

	public boolean isRequired() {
		return _required;
	}

	public String getDescription() {
		return _description;
	}

	@Override
	public String toString() {
		return getName();
	}

}
