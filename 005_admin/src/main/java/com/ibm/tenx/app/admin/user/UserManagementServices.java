/*
 * Holds a replaceable singleton of user-management services. getInstance creates
 * DefaultUserManagementServices on first use unless setInstance stored another, and
 * setInstance(null) makes the next call create a fresh default.
 */
package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.app.admin.user.model.Role;
import com.ibm.tenx.app.admin.user.model.Tenant;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.ui.WebAppContext;

public abstract class UserManagementServices
{
  private static UserManagementServices s_instance;

  public static UserManagementServices getInstance()
  {
    if (s_instance == null)
      s_instance = new DefaultUserManagementServices();
    return s_instance;
  }

  public static void setInstance(UserManagementServices instance)
  {
    s_instance = instance;
  }

  public abstract User getSystemAdministrator();

  public abstract Role getSystemAdministratorRole(Tenant tenant);

  public abstract UserManager getUserManager(Object title, String from, String replyTo, String appURL);

  public UserManager getUserManager()
  {
    // Needs a current web app context, whose servlet URL becomes the app URL.
    return getUserManager(WebAppContext.currentWebAppContext().getServletURL().toExternalForm());
  }

  public UserManager getUserManager(String appURL)
  {
    // Title, from and reply-to are passed as null.
    return getUserManager(null, null, null, appURL);
  }
}
