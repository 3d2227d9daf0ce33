package com.ibm.tenx.core.exception;

import com.ibm.tenx.core.log.LogMessage;
import com.ibm.tenx.core.util.StringUtil;

/**
 * Unlike BaseException, the message is held by RuntimeException itself, so there is one message
 * and no reason list.
 */
public class BaseRuntimeException extends RuntimeException
{
	private LogMessage _logMsg;
	private Integer _errorCode;

	public BaseRuntimeException()
	{
	}

	/**
	 * Throwable takes its message from the cause's toString, and getLogMessage stays null.
	 */
	public BaseRuntimeException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The text comes from StringUtil.toString; a LogMessage argument is also kept for
	 * getLogMessage.
	 */
	public BaseRuntimeException(Object message)
	{
		super(StringUtil.toString(message));
		
		if(message instanceof LogMessage)
			_logMsg = (LogMessage)message;
	}

	public BaseRuntimeException(Object message, Throwable cause)
	{
		super(StringUtil.toString(message), cause);
		
		if(message instanceof LogMessage)
			_logMsg = (LogMessage)message;
	}
	
	/**
	 * @return log message for this exception
	 */
	public LogMessage getLogMessage()
	{
		return _logMsg;
	}
	
	/**
	 * Sets an HTTP error code for an exception. If set, this overrides the
	 * default error code which is a 400 response.
	 * 
	 * @param errorCode the error code value
	 */
	public void setErrorCode(int errorCode)
	{
		_errorCode = errorCode;
	}
	
	/**
	 * Returns the error code associated with this exception
	 * @return _errorCode - the error code
	 */
	public int getErrorCode()
	{
		// Returns 400 unless setErrorCode was called.
		if (_errorCode == null)
		{
			// 400 is the default http error code for an exception
			return 400;
		}
		else
		{
			return _errorCode;
		}
	}
}
