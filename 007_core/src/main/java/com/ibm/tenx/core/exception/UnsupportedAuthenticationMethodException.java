package com.ibm.tenx.core.exception;

import com.ibm.tenx.core.CoreMessages;

/**
 * Use when the authentication method is known, but not supported.
 */
public class UnsupportedAuthenticationMethodException extends AuthenticationException
{
	/**
	 * The reason is always CoreMessages.NOT_SUPPORTED, and there is no redirect URL.
	 */
	public UnsupportedAuthenticationMethodException()
	{
		super(CoreMessages.NOT_SUPPORTED);
	}
}
