package com.ibm.tenx.core.exception;

/**
 * An AuthorizationException is thrown when the current user does not have sufficient privileges
 * to complete a processing activity.
 */
public class AuthorizationException extends ValidationException
{
	public AuthorizationException(Object reason)
	{
		super(reason);
	}
	
	public AuthorizationException(Throwable cause)
	{
		super(cause);
	}
}
