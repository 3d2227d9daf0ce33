/*
 * Authenticated application base that checks logins against stored User records. authenticate
 * looks the user up by name, then validateAccountStatusAndPassword rejects suspended or inactive
 * accounts and compares password hashes. Changing the tenant recomputes the tenant lock. Building
 * content sends users with expired passwords to the "expired" page instead of the normal content,
 * and setting a user applies that user's text directions. The identification strategy is kept as a
 * static flag on User, so it is shared rather than held per application instance.
 */
package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.admin.user.ui.login.LoginPanelWithForgotPassword;
import com.ibm.tenx.app.security.PasswordManager;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.app.AuthenticatedApplication;
import com.ibm.tenx.ui.app.LoginPanel;

public abstract class UserManagementApplication extends AuthenticatedApplication
{
  public enum UserIdentificationStrategy
  {
    /**
     * User names are unique across all tenants.
     */
    USER_NAME_UNIQUE_ACROSS_TENANTS,

    /**
     * User names are unique only within a tenant.
     */
    USER_NAME_UNIQUE_WITHIN_TENANTS
  };

  /**
   * Creates a new application object with the specified name and title.
   * 
   * @param name
   *          application name
   * @param title
   *          application title
   */
  protected UserManagementApplication(String name, Object title)
  {
    super(name, title);
  }

  /**
   * Sets the strategy for identifying users.
   * 
   * @param strategy
   *          the strategy for identifying users
   */
  public void setUserIdentificationStrategy(UserIdentificationStrategy strategy)
  {
    // Any other value, including null, selects uniqueness within tenants.
    if (strategy == UserIdentificationStrategy.USER_NAME_UNIQUE_ACROSS_TENANTS)
      User.setUsernamesAreUniqueAcrossTenants(true);
    else
      User.setUsernamesAreUniqueAcrossTenants(false);
  }

  /**
   * Returns the current strategy used for identifying users.
   * 
   * @return the current strategy used for identifying users
   */
  public UserIdentificationStrategy getUserIdentificationStrategy()
  {
    if (User.getUsernamesAreUniqueAcrossTenants())
      return UserIdentificationStrategy.USER_NAME_UNIQUE_ACROSS_TENANTS;
    else
      return UserIdentificationStrategy.USER_NAME_UNIQUE_WITHIN_TENANTS;
  }

  protected com.ibm.tenx.core.User authenticate(String username, String password, boolean assignLoginCookie) throws AuthenticationException
  {
    try
    {
      // An unknown username raises NoSuchObjectException, which is turned into the same message as
      // a wrong password.
      User user = User.findByUsername(username);
      validateAccountStatusAndPassword(password, user);
      return user;
    }
    catch (NoSuchObjectException e)
    {
      throw new AuthenticationException(UserMessages.INVALID_USERNAMEPASSWORD);
    }
  }

  public static void validateAccountStatusAndPassword(String password, User user) throws AuthenticationException
  {
    // Status checks run only when the status converts to a non-null string. A null status goes
    // straight to the password check.
    if (StringUtil.toString(user.getAccountStatus()) != null)
    {
      if (user.isAccountStatusSuspended())
        throw new AuthenticationException(UserMessages.YOUR_ACCOUNT_IS_SUSPENDED);
      else if (!user.isAccountStatusActive())
        throw new AuthenticationException(UserMessages.YOUR_ACCOUNT_IS_NOT_ACTIVE);
    }

    PasswordManager passManager = PasswordManager.getInstance();
    String hashedPassword = passManager.getHashedPassword(password);
    // The primary hash is tried first. On a mismatch the secondary hash is tried, and a null
    // secondary hash counts as failure, so there is no fallback in that case.
    if (!ObjectUtil.equals(hashedPassword, user.getHashedPassword()))
    {
      hashedPassword = passManager.getSecondaryHashedPassword(password);
      if (hashedPassword == null || !ObjectUtil.equals(hashedPassword, user.getHashedPassword()))
        throw new AuthenticationException(UserMessages.INVALID_USERNAMEPASSWORD);
    }
  }

  @Override
  public void setTenant(Tenant tenant)
  {
    super.setTenant(tenant);
    // Recomputed after every tenant change so the lock follows the new tenant's domain pattern.
    lockOrUnlockTenantAffiliation();
  }

  protected LoginPanel createLoginPanel()
  {
    return new LoginPanelWithForgotPassword(getTitle());
  }

  protected void lockOrUnlockTenantAffiliation()
  {
    // Locked only when a tenant is set and has a domain pattern. The cast needs the tenant to be
    // the admin model's generated Tenant type, or a ClassCastException follows.
    setTenantLocked(getTenant() != null && ((com.ibm.tenx.app.admin.user.model.generated.Tenant)getTenant()).getDomainPattern() != null);
  }

  protected Component createContent() throws BaseException
  {
    Component content = null;

    User user = (User)getUser();
    if (user.isPasswordExpired())
    {
      // Expired password: redirect to the change password page
      content = new FlowPanel();

      // Auto-authentication is enabled for this user on the session before opening the "expired"
      // page that UserManagementServlet registers. This application is then disposed, and an empty
      // FlowPanel is returned in place of normal content.
      Session.currentSession().enableAutoAuthentication(user, 5000);
      open(WebAppContext.currentWebAppContext().getServletURL() + "expired");
      dispose();
    }
    else
    {
      // Standard handling
      content = super.createContent();
    }
    return content;
  }

  public void setUser(com.ibm.tenx.core.User user) throws AuthenticationException
  {
    super.setUser(user);

    // A null user skips the text-direction update after super.setUser.
    if (user != null)
    {
      User myUser = (User)user;
      setTextDirection(User.toTextDirection(myUser.getPageTextDirectionEnum()));
      setDefaultTextDirection(User.toTextDirection(myUser.getDefaultTextDirectionEnum()));
    }
  }
}
