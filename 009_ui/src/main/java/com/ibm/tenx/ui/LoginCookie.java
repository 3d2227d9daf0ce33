package com.ibm.tenx.ui;

import java.text.ParseException;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;

/**
 * A cookie that provides automatic login capabilities.
 * This cookie is used to remember authentication state (i.e. for the "remember me" function in typical
 * login pages). The cookie itself exposes the user id, a series identifier, and a token, the triple of
 * which must be validated when it is presented by the browser.
 */
public class LoginCookie
{
  private static final String PREFIX = "10x.login";
  
  private String _username;
  private String _seriesIdentifier;
  private String _token;
  /**
   * 30 * 24 * 60 * 60 = 2592000 seconds, the 30 day default.
   */
  private int _maxAgeSeconds = 30 * 24 * 60 * 60;
  
  /**
   * Constructs an instance representing Login cookie through the given arguments.
   * 
   * @param username User's identifier.
   * @param seriesIdentifier Series Identifier of the cookie
   * @param token Token of the Cookie. 
   */
  public LoginCookie(String username, String seriesIdentifier, String token)
  {
    _username = username;
    _seriesIdentifier = seriesIdentifier;
    _token = token;
  }
  
  /**
   * Converts the login Cookie from String to LoginCookie format and creates an object accordingly.
   * 
   * @param cookie to be converted to LoginCookie(Object Format).
   * @throws ParseException If exception occurs while converting from String To LoginCookie Object.
   */
  public LoginCookie(Cookie cookie) throws ParseException
  {
    try
    {
      // Values are split on "$", so a username, series or token containing "$" will not parse back
      // into the same three parts.
      StringTokenizer tokenizer = new StringTokenizer(cookie.getValue(), "$");
      _username = tokenizer.nextToken();
      _seriesIdentifier = tokenizer.nextToken();
      _token = tokenizer.nextToken();
    }
    catch(Throwable t)
    {
      throw new ParseException("Unable to parse cookie: " + cookie.getValue(), 0);
    }
  }
  
  /**
   * @return User's identifier contained in Cookie.
   */
  public String getUsername()
  {
    return _username;
  }
  
  /**
   * @return Series Identifier of the cookie.
   */
  public String getSeriesIdentifier()
  {
    return _seriesIdentifier;
  }
  
  /**
   * @return Cookie's Token
   */
  public String getToken()
  {
    return _token;
  }
  
  public void setToken(String token)
  {
    _token = token;
  }
  
  /**
   * Sets the time period for which the Login Cookie remain valid.
   * Default value is 2592000 seconds (30 Days)
   * 
   * @param maxAgeSeconds Time in seconds for which the cookie is valid.
   */
  public void setMaxAgeInSeconds(int maxAgeSeconds)
  {
    _maxAgeSeconds = maxAgeSeconds;
  }
  
  /**
   * Check whether the cookie is a Login Cookie or not.
   * Checks for the Prefix(10x.login) to verify whether the particular cookie is Login Cookie or not.
   * 
   * @param cookie Cookie to check 
   * @return true if it is a Login Cookie, false otherwise.
   */
  public static boolean isLoginCookie(Cookie cookie)
  {
    // Only names of the form "10x.login.<app>" match, the same form toCookie writes.
    return cookie.getName().startsWith(PREFIX + ".");
  }
  
  /**
   * Checks Whether two Login Cookies are equal or not.
   */
  @Override
  public boolean equals(Object that)
  {
    if(that == null || !(that instanceof LoginCookie))
    {
      return false;
    }
    LoginCookie thatCookie = (LoginCookie)that;
    // All three parts must be non-null on this instance or this throws a NullPointerException.
    if(getUsername().equals(thatCookie.getUsername()) && getSeriesIdentifier().equals(thatCookie.getSeriesIdentifier()) && 
        getToken().equals(thatCookie.getToken()))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Converts the login Cookie from LoginCookie Object format to the String format of Cookies as required by Response and Request Objects.
   * 
   * @param name Name of the Application to make it sure that Cookie is specific to particular App Name.
   * @return Login Cookie in specific String format as required by Response and Request Objects.
   */
  public Cookie toCookie(String name)
  {
    // Field order and "$" separators must match the parsing constructor.
    StringBuffer value = new StringBuffer();
    value.append(_username);
    value.append("$");
    value.append(_seriesIdentifier);
    value.append("$");
    value.append(_token);
    
    Cookie cookie = new Cookie(PREFIX + "." + name, value.toString());
    cookie.setComment("This cookie is used to facilitate automatic login to the Acme \"" + name + "\" application.");
    cookie.setMaxAge(_maxAgeSeconds);
    // The secure flag follows the current request, so a cookie issued over plain HTTP can be sent
    // over plain HTTP; this needs an active WebAppContext.
    cookie.setSecure(WebAppContext.currentWebAppContext().getRequest().isSecure());
    // Version 0 is the original Netscape cookie format.
    cookie.setVersion(0);
    
    return cookie;
  }
  
  @Override
  public String toString()
  {
    return "LoginCookie(" + _username + ", " + _seriesIdentifier + ", " + _token + ")";
  }
}
