package com.ibm.tenx.core.exception;

/**
 * An InvalidRequestException is thrown when an exception occurs due to some information that was
 * passed into a API call being invalid .
 */
public class InvalidRequestException extends BaseRuntimeException
{
	/**
	 * Unchecked, and inherits the default error code of 400 unless setErrorCode is called.
	 */
	public InvalidRequestException()
	{
	}

	public InvalidRequestException(Throwable cause)
	{
		super(cause);
	}

	public InvalidRequestException(Object message)
	{
		super(message);
	}

	public InvalidRequestException(Object message, Throwable cause)
	{
		super(message, cause);
	}
}
