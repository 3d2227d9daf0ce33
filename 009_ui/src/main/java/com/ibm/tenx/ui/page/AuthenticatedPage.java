/*
 * Builds page content only after a user is known: an existing user goes straight to createContent,
 * otherwise the current request is authenticated and the resulting user is stored first.
 */
package com.ibm.tenx.ui.page;

import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.WebAppContext;

import javax.servlet.http.HttpServletRequest;

public abstract class AuthenticatedPage extends Page
{
  protected AuthenticatedPage(Object title)
  {
    super(title);
  }

  @Override
  public void init()
  {
    if (getUser() != null)
    {
      setContent(createContent());
      return;
    }

    try
    {
      HttpServletRequest request = WebAppContext.currentWebAppContext().getRequest();
      User user = authenticate(request);
      setUser(user);
      setContent(createContent());
    }
    catch (AuthenticationException e)
    {
      handleAuthenticationException(e);
    }
  }

  protected abstract Component createContent();
}
