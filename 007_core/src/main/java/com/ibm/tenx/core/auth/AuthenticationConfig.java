package com.ibm.tenx.core.auth;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.XMLDocument;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract holder for the login settings read from web.xml. Both static factories return an
 * AuthenticationConfigImpl whose method type and realm name are never null.
 */
public abstract class AuthenticationConfig implements Serializable
{
	private static final Logger s_log = Logger.getLogger(AuthenticationConfig.class);

	// auth method types
	public enum AuthMethodType
	{
		BASIC, 
		DIGEST, 
		FORM, 
		CLIENT_CERT
	}
	
	public enum Attribute
	{
		AUTH_METHOD,
		REALM_NAME		
	};

	private static final String DEFAULT_REALM_NAME = "Authentication required";
	private static final String AUTH_METHOD = "auth-method";
	private static final String REALM_NAME = "realm-name";
	private static final String LOGIN_CONFIG = "login-config";
	
	protected AuthenticationConfig()
	{
	}

	/**
	 * Get the authentication method
	 * 
	 * @return The account authentication method
	 */
	public abstract AuthMethodType getMethodType();

	/**
	 * Set the authentication method to be used
	 * 
	 * @param authenticationType
	 *            The authentication method to set
	 */
	public abstract void setMethodType(AuthMethodType authenticationType);

	/**
	 * Get the realm name to display to the end user in the login screen
	 * @return realmName The display realm name
	 */
	public abstract String getRealmName();

	/**
	 * Set the realm name to display to the end user in the login screen
	 * @param realmName The realm name
	 */
	public abstract void setRealmName(String realmName);
	
	/**
	 * Provides a default AuthenticationConfig object
	 * 
	 * @return authConfig The default auth configuration object
	 */
	public static AuthenticationConfig getDefaultConfig()
	{
		AuthenticationConfigImpl impl = new AuthenticationConfigImpl();
		impl.setMethodType(getDefaultAuthMethodType());
		impl.setRealmName(getDefaultAuthRealmName());
		return impl;
	}
	
	/**
	 * Falls back to BASIC and the default realm whenever login-config or one of its tags is
	 * missing or its method text is not recognized. For example, an auth-method of "form" gives
	 * FORM, while "ntlm" gives BASIC.
	 */
	public static AuthenticationConfig getConfig(XMLDocument doc)
	{
		AuthenticationConfigImpl impl = new AuthenticationConfigImpl();
		// parse web.xml
		Map<Attribute, String> map = parseWebXml(doc);
		
		// set the authentication configuration information
		impl.setMethodType(getAuthenticationMethodFromString(map.get(Attribute.AUTH_METHOD)));
		impl.setRealmName(map.get(Attribute.REALM_NAME));
		
		// getAuthenticationMethodFromString returns null for unknown text, so this check is what
		// maps unknown methods to the default.
		if(null == impl.getMethodType())
		{
			impl.setMethodType(getDefaultAuthMethodType());
		}
		if(null == impl.getRealmName())
		{
			impl.setRealmName(getDefaultAuthRealmName());
		}
		
		return impl;
	}

	/**
	 * Matches the enum names, ignoring case, and also accepts CLIENT-CERT. Returns null for null or any other text, so callers
	 * must supply their own default.
	 */
	public static AuthMethodType getAuthenticationMethodFromString(String value)
	{
		if(null == value)
		{
			return null;
		}
		else if(value.toUpperCase().equals(AuthMethodType.BASIC.name()))
		{
			return AuthMethodType.BASIC;
		}
		else if(value.toUpperCase().equals(AuthMethodType.DIGEST.name()))
		{
			return AuthMethodType.DIGEST;
		}
		else if(value.toUpperCase().equals(AuthMethodType.FORM.name()))
		{
			return AuthMethodType.FORM;
		}
		else if(value.toUpperCase().replace('-', '_').equals(AuthMethodType.CLIENT_CERT.name()))
		{
			return AuthMethodType.CLIENT_CERT;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * parses web.xml
	 * 
	 * @param doc
	 *            The full web xml document
	 * @return A map of the authentication method type and the realm name
	 */
	private static Map<Attribute, String> parseWebXml(XMLDocument doc)
	{
		// A key is added only when its tag exists. An empty tag gets the default value, and an
		// absent tag leaves the key out, so map.get returns null for it.
		Map<Attribute, String> map = new HashMap<Attribute, String>();
		Element rootElement = doc.getRoot();

		if(null != rootElement)
		{
			Element loginConfigElement = getChildElementCustom(rootElement, LOGIN_CONFIG);
			if (null != loginConfigElement)
			{
				// get the authentication method
				Element authElement = getChildElementCustom(loginConfigElement, AUTH_METHOD);
				if (null != authElement)
				{
					String value= authElement.getText();
					if(null != value && value.isEmpty() == false)
					{
						map.put(Attribute.AUTH_METHOD, value);
					}
					else
					{
						map.put(Attribute.AUTH_METHOD, getDefaultAuthMethodType().name());
					}
				}
				
				// get the realm name
				Element realmElement = getChildElementCustom(loginConfigElement, REALM_NAME);
				if (null != realmElement) 
				{
					String value = realmElement.getText();
					if(null != value && value.isEmpty() == false)
					{
						map.put(Attribute.REALM_NAME, value);
					}
					else
					{
						map.put(Attribute.REALM_NAME, getDefaultAuthRealmName());
					}
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Returns null instead of throwing, which lets every lookup in parseWebXml test for null.
	 */
	private static Element getChildElementCustom(Element rootElement, String name)
	{
		Element element = null;
		
		try
		{
			element = rootElement.getChild(name);
		}
		catch(BaseRuntimeException bre)
		{
			/*
			 * No child found with the given name
			 * Missing tag in web.xml
			 * */
		}
		
		return element;
	}

	/**
	 * Used both for empty tags and as the final fallback in getConfig.
	 */
	public static AuthMethodType getDefaultAuthMethodType()
	{
		return AuthMethodType.BASIC;
	}
	
	public static String getDefaultAuthRealmName()
	{
		return DEFAULT_REALM_NAME;
	}
}
