/*
 * Servlet base for the user-management application and its password pages. The constructor stores
 * the title in a static field, which the three page classes read back because they are built
 * through no-arg constructors. init clears the login URL, runs the base initialisation, applies
 * stored properties, obtains the mail service and installs a password policy. getTenant maps each
 * request to at most one tenant by matching its server name against tenant domain patterns.
 */
package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.mail.MailService;
import com.ibm.tenx.app.ApplicationServlet;
import com.ibm.tenx.app.admin.user.ui.user.ResetPasswordPage;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.ui.registry.ApplicationRegistry;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public abstract class UserManagementServlet extends ApplicationServlet
{
  protected UserManagementServlet(Object title)
  {
    s_title = title;
  }

  public static Object getTitle()
  {
    return s_title;
  }

  @Override
  public void init() throws ServletException
  {
    setLoginURL(null);

    super.init();

    // Init the system properties
    PropertyDefinition.init();

    // Init the mail service
    MailService.getInstance();

    // Default strong password policy
    DefaultPasswordPolicy policy = new DefaultPasswordPolicy();
    // Each character class needs at least one occurrence, so a password with no digit fails
    // setMinNumeric(1).
    policy.setMinLowerCase(1);
    policy.setMinNumeric(1);
    policy.setMinSpecial(1);
    policy.setMinUpperCase(1);
    UserManager.setPasswordPolicy(policy);
  }

  /**
   * Registers the application and its password pages.
   */
  @SuppressWarnings("unchecked")
  protected void registerApplications(ApplicationRegistry registry)
  {
    registry.register(getApplicationClass());
    registry.register("activate", MyActivateAccountPage.class);
    // "expired" is the path that UserManagementApplication.createContent opens for users whose
    // password has expired.
    registry.register("expired", MyExpiredPasswordPage.class);
    registry.register("reset", MyResetPasswordPage.class);
  }

  @SuppressWarnings("serial")
  public static final class MyActivateAccountPage extends ResetPasswordPage
  {
    public MyActivateAccountPage()
    {
      super(UserManagementServlet.getTitle(), UserMessages.ACTIVATE_ACCOUNT_INSTRUCTIONS.args(UserManagementServlet.getTitle()), UserMessages.ACTIVATE_ACCOUNT);
    }
  }

  @SuppressWarnings("serial")
  public static final class MyExpiredPasswordPage extends ResetPasswordPage
  {
    public MyExpiredPasswordPage()
    {
      super(UserManagementServlet.getTitle(), UserMessages.YOUR_PASSWORD_HAS_EXPIRED__PLEASE_CHANGE_IT_NOW, UserMessages.CHANGE_PASSWORD);
    }
  }

  @SuppressWarnings("serial")
  public static final class MyResetPasswordPage extends ResetPasswordPage
  {
    public MyResetPasswordPage()
    {
      super(UserManagementServlet.getTitle(), UserMessages.PLEASE_RESET_YOUR_PASSWORD, UserMessages.RESET_PASSWORD);
    }
  }

  protected Tenant getTenant(HttpServletRequest request)
  {
    String serverName = request.getServerName();

    // Find the tenant with a matching domain pattern
    ObjectQuery<com.ibm.tenx.app.admin.user.model.Tenant> query = new ObjectQuery<com.ibm.tenx.app.admin.user.model.Tenant>(com.ibm.tenx.app.admin.user.model.Tenant.DEFINITION).where(com.ibm.tenx.app.admin.user.model.Tenant.DOMAIN_PATTERN.isNotNull());
    com.ibm.tenx.app.admin.user.model.Tenant tenant = null;
    for (com.ibm.tenx.app.admin.user.model.Tenant aTenant : query.execute())
    {
      // Matching is a case-insensitive prefix test: server "Shop.example.org" matches pattern
      // "shop". Only tenants with a non-null pattern are queried.
      if (serverName.toLowerCase().startsWith(aTenant.getDomainPattern().toLowerCase()))
      {
        // Two matching tenants throw BaseRuntimeException, while no match returns null.
        if (tenant != null)
          throw new BaseRuntimeException("Found more than one tenant (" + tenant + " and " + aTenant + ") mapped to domain: " + serverName);

        tenant = aTenant;
      }
    }
    return tenant;
  }

  protected abstract Class<? extends UserManagementApplication> getApplicationClass();

  // Data members
  private static Object s_title;
}
