package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.ws.WebService;

/**
 * The web service class of the user management web app (default-web-service in
 * META-INF/10x-properties.xml): callers of /svc log in with the accounts of this application, under
 * the same rules as its login page.
 */
public class UserManagementWebService extends WebService
{
  @Override
  protected com.ibm.tenx.core.User authenticate(String username, String password, boolean assignLoginCookie) throws AuthenticationException
  {
    try
    {
      // An unknown username makes this lookup throw NoSuchObjectException, which is caught below.
      User user = User.findByUsername(username);
      // Throws AuthenticationException when the account status or password is refused, so the user
      // is returned only after both checks pass.
      UserManagementApplication.validateAccountStatusAndPassword(password, user);
      return user;
    }
    catch (NoSuchObjectException e)
    {
      // An unknown username gets the invalid username/password message, not a not-found error.
      throw new AuthenticationException(UserMessages.INVALID_USERNAMEPASSWORD);
    }
  }
}
