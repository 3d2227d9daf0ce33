package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.AuthenticationException;

import java.io.Serializable;

/**
 * Controls the authentication and deauthentication of users.
 */
public interface UserManager extends Serializable
  {
  /**
   * Look for a user in the context that has not yet been authenticated.
   * 
   * @param context web app context
   * @return a new user if it is determined from the context that the user has been correctly authenticated to the
   *         system
   */
  public WebAppUser getUser(WebAppContext context) throws AuthenticationException;

  /**
   * Authenticate to the underlying system.
   * 
   * @param userName user trying to log in
   * @param password password trying to log in
   * @param setCookie whether or not to set the keep me logged in cookie
   * @return user if authentication is successful
   * @throws AuthenticationException if authentication fails
   * @see LoginCookie
   */
  public WebAppUser authenticate(String userName, String password, boolean setCookie) throws AuthenticationException;

  /**
   * Authenticate against an auto login cookie
   * 
   * @param cookie login cookie sent back by the browser
   * @return user if they have sent back the cookie in a manner which indicates they should be authenticated
   */
  public WebAppUser authenticate(LoginCookie cookie) throws AuthenticationException;

  /**
   * Logout the specified user
   */
  public void logout(WebAppUser user);
  }
