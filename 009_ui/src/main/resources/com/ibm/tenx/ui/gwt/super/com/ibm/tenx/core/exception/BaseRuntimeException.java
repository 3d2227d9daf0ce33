package com.ibm.tenx.core.exception;

/**
 * Browser (GWT) version of com.ibm.tenx.core.exception.BaseRuntimeException, which the shared
 * classes throw: the same constructors and error code, without the server's log messages.
 */
public class BaseRuntimeException extends RuntimeException
{
	/**
	 * Stays null until setErrorCode is called, so getErrorCode can tell "never set" from a code
	 * that was set.
	 */
	private Integer _errorCode;

	public BaseRuntimeException()
	{
	}

	public BaseRuntimeException(Throwable cause)
	{
		super(cause);
	}

	public BaseRuntimeException(Object message)
	{
		super(message == null ? null : message.toString());
	}

	public BaseRuntimeException(Object message, Throwable cause)
	{
		super(message == null ? null : message.toString(), cause);
	}

	public void setErrorCode(int errorCode)
	{
		_errorCode = errorCode;
	}

	/**
	 * Reports 400 when no code was ever set. A code explicitly set to 0 is kept and returned as 0.
	 */
	public int getErrorCode()
	{
		if (_errorCode == null)
		{
			return 400;
		}
		else
		{
			return _errorCode;
		}
	}
}
