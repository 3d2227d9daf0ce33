/*
 * Form exception whose Message constructors translate the message to text first, so each reason
 * constructor reaches BaseException with a string and an optional cause.
 */
package com.ibm.tenx.ui.form;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.i18n.Message;

public class FormException extends BaseException {

	public FormException(Message reason) {
		this(reason.translate(), null);
	}

	public FormException(Message reason, Throwable cause) {
		this(reason.translate(), cause);
	}

	public FormException(String reason) {
		this(reason, null);
	}

	public FormException(String reason, Throwable cause) {
		super(reason, cause);
	}

	public FormException(Throwable cause) {
		super(cause);
	}

}
