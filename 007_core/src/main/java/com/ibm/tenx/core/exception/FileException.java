package com.ibm.tenx.core.exception;

import com.ibm.tenx.core.i18n.Message;

public class FileException extends BaseException
{
	public FileException(Message reason)
	{
		super(reason);
	}

	public FileException(Throwable cause)
	{
		super(cause);
	}
	
	/**
	 * Plain text is wrapped in a Message before it reaches BaseException.
	 */
	public FileException(String reason)
	{
		super(new Message(reason));
	}
}
