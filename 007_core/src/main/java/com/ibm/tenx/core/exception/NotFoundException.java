package com.ibm.tenx.core.exception;

/**
 * An NotFoundException is thrown when an entity cannot be found by ID passed into an API call
 */
public class NotFoundException extends BaseRuntimeException
{
	/**
	 * Unchecked, with the inherited default error code of 400.
	 */
	public NotFoundException()
	{
	}

	public NotFoundException(Object message)
	{
		super(message);
	}
}
