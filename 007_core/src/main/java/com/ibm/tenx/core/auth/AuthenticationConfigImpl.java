/*
 * Holds the auth method and realm name as plain mutable fields behind the abstract accessors, with
 * no checks in the setters.
 */
package com.ibm.tenx.core.auth;

import java.io.Serializable;

public class AuthenticationConfigImpl extends AuthenticationConfig implements Serializable
{
	/**
	 * Stays null until set; a caller must supply defaults itself.
	 */
	private AuthMethodType _authType;
	private String _realmName;
	
	public AuthenticationConfigImpl()
	{
	}
	
	public AuthMethodType getMethodType()
	{
		return _authType;
	}
	
	public void setMethodType(AuthMethodType authenticationType)
	{
		_authType = authenticationType;
	}
	
	public String getRealmName()
	{
		return _realmName;
	}

	public void setRealmName(String realmName) 
	{
		_realmName = realmName;
	}
}
