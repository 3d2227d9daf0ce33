package com.ibm.tenx.ui;

import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.StringUtil;

/**
 * This is a special label which shows an error message and logs it if it is a throwable.
 *
 */

public class ErrorMessage extends Label{
	private static final Logger s_log = Logger.getLogger(ErrorMessage.class);
	
	/**
	 * The constructor logs at once when given a Throwable, so each new instance logs again.
	 */
	public ErrorMessage(Object errorMessageOrThrowable) {
		super(getError(errorMessageOrThrowable), Style.ERROR_MESSAGE);
	}
	
	public ErrorMessage() {
		super(null, Style.ERROR_MESSAGE);
	}
	
	/**
	 * A Throwable is logged here and shown by its getMessage(), which may be null; any other value
	 * is only converted to text, not logged.
	 */
	private static String getError(Object errorMessageOrThrowable){
		if(errorMessageOrThrowable instanceof Throwable){
			s_log.error(errorMessageOrThrowable);
			return ((Throwable)errorMessageOrThrowable).getMessage();
		}
		return StringUtil.toString(errorMessageOrThrowable);
	}
}
