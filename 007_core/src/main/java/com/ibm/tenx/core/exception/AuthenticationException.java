/*
 * Adds an optional redirect URL to the usual reason or cause; the single-argument constructors
 * leave it null.
 */
package com.ibm.tenx.core.exception;

public class AuthenticationException extends BaseException
{
	private String _redirectURL;
	
	public AuthenticationException(Object reason)
	{
		super(reason);
	}
	
	public AuthenticationException(Throwable cause)
	{
		super(cause);
	}
	
	public AuthenticationException(Object reason, String redirectURL)
	{
		super(reason);
		
		_redirectURL = redirectURL;
	}
	
	public AuthenticationException(Throwable cause, String redirectURL)
	{
		super(cause);
		
		_redirectURL = redirectURL;
	}

	/**
	 * Null unless a two-argument constructor supplied one.
	 */
	public String getRedirectURL()
	{
		return _redirectURL;
	}
}
