/*
 * Implements a UserManager that refuses every lookup and authentication: getUser and both
 * authenticate overloads throw UnsupportedOperationException, while logout does nothing. The class
 * is package-private, so only code in this package can name it.
 */
package com.ibm.tenx.app;

import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.ui.LoginCookie;
import com.ibm.tenx.ui.UserManager;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.WebAppUser;

/**
 * A user manager that supports no user lookup or authentication.
 */
class DefaultUserManager implements UserManager
{
  public WebAppUser getUser(WebAppContext context) throws AuthenticationException
  {
    throw new UnsupportedOperationException();
  }

  public WebAppUser authenticate(String username, String password, boolean assignLoginCookie) throws AuthenticationException
  {
    throw new UnsupportedOperationException();
  }

  public WebAppUser authenticate(LoginCookie loginCookie) throws AuthenticationException
  {
    throw new UnsupportedOperationException();
  }

  public void logout(WebAppUser user)
  {
  }
}
