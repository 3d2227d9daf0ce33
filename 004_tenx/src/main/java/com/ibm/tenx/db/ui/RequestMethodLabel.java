/*
 * Shows an HTTP request method as a label; the constructor adds a base style, then setMethod sets
 * the method name as text and adds a per-method style.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.misc.Color;

public class RequestMethodLabel extends Label {
	public RequestMethodLabel(RequestMethod method) {
		addStyle(Style.REQUEST_METHOD_LABEL);
		setMethod(method);
	}

	/**
	 * The method must be non-null, since name() is called before the switch.
	 */
	public void setMethod(RequestMethod method) {
		setText(method.name());
		switch (method) {
		case DELETE:
			addStyle(Style.REQUEST_METHOD_DELETE);
			break;
		case GET:
			addStyle(Style.REQUEST_METHOD_GET);
			break;
		case HEAD:
			addStyle(Style.REQUEST_METHOD_HEAD);
			break;
		case PATCH:
			addStyle(Style.REQUEST_METHOD_PATCH);
			break;
		case POST:
			addStyle(Style.REQUEST_METHOD_POST);
			break;
		case PUT:
			addStyle(Style.REQUEST_METHOD_PUT);
			break;
		// Any method without its own style gets a plain gray background instead.
		default:
			setBackgroundColor(Color.GRAY);
		}
	}
}
