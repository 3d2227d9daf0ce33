package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.admin.user.UserManager;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.ui.Border;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.app.BannerSeparator;
import com.ibm.tenx.ui.app.TopBanner;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.BorderStyle;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.page.AuthenticatedPage;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.Calendar;
import java.util.Map;

/**
 * Allows a user to reset an expired password or activate an account.
 */
public abstract class ResetPasswordPage extends AuthenticatedPage {

  public static final String ACTIVATION_NAME = "activate";
  public static final String EXPIRED_NAME = "expired";
  public static final String RESET_NAME = "reset";

  private String _instructions;
  private String _buttonText;
  private ChangePasswordForm _form;

  protected ResetPasswordPage(Object title, Object instructions, Object buttonText) {
    super(title);
    // The three constructor arguments are stored as strings; title goes to the superclass.
    _instructions = StringUtil.toString(instructions);
    _buttonText = StringUtil.toString(buttonText);

    // Turns off inherited and form-based authentication for this page, leaving the user to come
    // from authenticate().
    setAuthenticationInheritanceEnabled(false);
    setAuthenticationCanBeInherited(false);
    setFormBasedAuthenticationEnabled(false);
  }

  @Override
  protected User authenticate(Map<String, String> parameters) throws AuthenticationException {
    // Delegates entirely to UserManager, which builds the user from the request parameter map or
    // throws AuthenticationException.
    return UserManager.authenticateResetPassword(parameters);
  }

  @Override
  public void setTenant(Tenant tenant) {
    super.setTenant(tenant);

    // If the tenant has a domain pattern, prevent the user from changing it
    lockOrUnlockTenantAffiliation();
  }

  protected void lockOrUnlockTenantAffiliation() {
    // Locks only when a tenant is set and it has a domain pattern; a null tenant or null pattern
    // unlocks. The tenant must be the admin model's generated Tenant type for the cast to succeed.
    setTenantLocked(getTenant() != null
        && ((com.ibm.tenx.app.admin.user.model.generated.Tenant)getTenant()).getDomainPattern() != null);
  }

  @Override
  public Component createContent() {
    VerticalPanel content = new VerticalPanel();
    content.setFullWidth();

    content.add(new TopBanner(getTitle(), TopBanner.Style.TALL));
    content.add(new BannerSeparator());

    // Kept in a field because resetPassword reads and validates it later.
    _form = new ChangePasswordForm(false);
    _form.addStyle(Style.LOGIN_FIELDS);

    VerticalPanel loginBox = new VerticalPanel();
    loginBox.setStyle(Style.LOGIN_BOX);
    loginBox.setWidth(750);

    loginBox.add(createLogo());

    Label formTitle = new Label(getTitle());
    formTitle.setStyle(Style.LOGIN_TITLE);
    
    loginBox.add(formTitle);
    loginBox.add(new Label(_instructions));

    HorizontalPanel hp = new HorizontalPanel(10);
    hp.setWidth(700);
    hp.add(_form, CellLayoutData.northwest());

    VerticalPanel rulePanel = new VerticalPanel();
    rulePanel.add(new Label(UserMessages.PASSWORD_RULES, Style.FIELD_GROUP_TITLE));
    // Rule text comes from the current password policy; newlines in it are shown as line breaks.
    Label rules = new Label(UserManager.getPasswordPolicy().getPasswordRules());
    rules.setInterpretNewlines(true);
    rulePanel.add(rules);
    hp.add(rulePanel, CellLayoutData.northeast());
    
    // Form and rules each take half of the 700-pixel row.
    hp.setWidth(_form, Extent.PCT50);
    hp.setWidth(rulePanel, Extent.PCT50);
    
    loginBox.add(hp);

    VerticalPanel col = new VerticalPanel(30);
    col.setFullWidth();
    col.setMarginBottom(10);

    Button resetPassword = new Button(_buttonText);
    resetPassword.setPrimary(true);
    // As the default button it is likely triggered by Enter as well as by clicking.
    resetPassword.setDefault(true);
    resetPassword.addActionListener(new ActionListener() {
      @Override
      public void onActionPerformed(ActionEvent e) {
        resetPassword();
      }
    });
    col.add(resetPassword);

    FlowPanel sep = new FlowPanel();
    sep.setBorderBottom(new Border(BorderStyle.DOTTED, 1, new Color("#AAA")));
    col.add(sep);

    loginBox.add(col);

    loginBox.add(createCopyrightMessage());
    
    content.add(loginBox, CellLayoutData.north());

    return content;
  }

  @SuppressWarnings("boxing")
  protected Component createCopyrightMessage() {
    // The current year is passed as the argument of the licensed-material message.
    String year = "" + Calendar.getInstance().get(Calendar.YEAR);
    Label l = new Label(UIMessages.LICENSED_MATERIAL_MESSAGE.args(year));
    l.setStyle(Style.LOGIN_COPYRIGHT);
    return l;
  }

  protected Component createTitle(String title) {
    Label l = new Label(title);
    l.setStyle(Style.LOGIN_TITLE);
    return l;
  }

  protected Component createLogo() {
    FlowPanel logo = new FlowPanel();
    logo.setStyle(Style.LOGIN_LOGO);
    return logo;
  }

  protected void resetPassword() {
    try {
      _form.validate();
    }
    catch (ValidationException e) {
      // Validation problems are shown as an acknowledgement and nothing is saved.
      Acknowledgement.show(e);
      return;
    }

    // Requires an authenticated user, which must be the admin model's User type.
    com.ibm.tenx.app.admin.user.model.User user = (com.ibm.tenx.app.admin.user.model.User)getUser(true);
    String newClearTextPassword = _form.getNewPassword();
    
    try {
      // A rejected new password is reported in an error dialog and the page stays open.
      UserManager.activateAccount(user, newClearTextPassword);
    }
    catch (ValidationException e) {
      (new ErrorDialog(e)).setVisible(true);
      return;
    }
    

    // Lets the user be signed in without re-entering credentials; 5000 is passed as given.
    Session.currentSession().enableAutoAuthentication(user, 5000);
    // Navigates to the servlet URL with any trailing slash removed, then disposes this page.
    open(StringUtil.removeTrailingSlash(WebAppContext.currentWebAppContext().getServletURL()
        .toExternalForm()));
    dispose();
  }

}
