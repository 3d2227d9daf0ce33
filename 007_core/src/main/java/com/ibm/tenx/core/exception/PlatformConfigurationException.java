/*
 * Unchecked exception built from a message string or a wrapped cause.
 */
package com.ibm.tenx.core.exception;

public class PlatformConfigurationException extends BaseRuntimeException
{
	public PlatformConfigurationException(String message)
	{
		super(message);
	}
	
	public PlatformConfigurationException(Throwable cause)
	{
		super(cause);
	}
}
