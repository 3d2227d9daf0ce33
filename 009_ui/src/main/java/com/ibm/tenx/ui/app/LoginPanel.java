package com.ibm.tenx.ui.app;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Border;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.misc.BorderStyle;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.Calendar;

public class LoginPanel extends VerticalPanel implements HasActionListeners {
  private LoginForm _form;
  private String _title;

  /**
   * Constructs a new LoginPanel with the passed title.
   */
  public LoginPanel(Object title) {
    this(title, true);
  }

  public LoginPanel(Object title, boolean includeBanner) {
    addStyle(LoginPanel.class.getSimpleName());
    _title = StringUtil.toString(title);
    setFullWidth();

    if (includeBanner) {
      addTopBanner();
      addBannerSeparator();
    }
    // _form must be assigned before createLoginBox runs, because createLoginBox adds the _form
    // field to the box rather than its parameter.
    _form = createLoginForm();
    Component loginBox = createLoginBox(_form);
    addLoginBox(loginBox);
  }

  protected Component createLoginBox(LoginForm form) {
    VerticalPanel loginBox = new VerticalPanel();
    loginBox.addStyle(Style.LOGIN_BOX);

    loginBox.add(createTitle(_title));
    loginBox.add(createInstructions());
    loginBox.add(_form);

    VerticalPanel col = new VerticalPanel(30);
    col.setMarginBottom(10);
    col.add(createLoginButtons());
    FlowPanel sep = new FlowPanel();
    sep.setBorderBottom(new Border(BorderStyle.DOTTED, 1, new Color("#AAA")));
    col.add(sep);
    col.add(createInactivityMessage());
    loginBox.add(col);
    loginBox.add(createCopyrightMessage());
    return loginBox;
  }

  protected void addLoginBox(Component loginBox) {
    add(loginBox, CellLayoutData.north());
  }

  /**
   * By default, places a top banner in the first row.
   */
  protected void addTopBanner() {
    // If the page's style defaults give no banner style, the banner falls back to TALL.
    TopBanner.Style topBannerStyle = Page
        .currentPage()
        .getStyleDefaults()
        .getTopBannerStyle();
    if (topBannerStyle == null) {
      topBannerStyle = TopBanner.Style.TALL;
    }
    add(new TopBanner(_title, topBannerStyle));
  }

  protected void addBannerSeparator() {
    add(new BannerSeparator());
  }

  /**
   * Returns the title for this panel.
   */
  public String getTitle() {
    return _title;
  }

  protected Component createCopyrightMessage() {
    // The year comes from the system calendar once, when the panel is built, and fills the
    // licensed-material message.
    String year = "" + Calendar.getInstance().get(Calendar.YEAR);
    Label l = new Label(UIMessages.LICENSED_MATERIAL_MESSAGE.args(year));
    l.setStyle(Style.LOGIN_COPYRIGHT);
    return l;
  }

  /**
   * This hook returns only the single login button by default. A subclass can return a panel with
   * more buttons instead.
   */
  protected Component createLoginButtons() {
    return createLoginButton();
  }

  protected Component createLoginButton() {
    Button login = new Button(UIMessages.LOG_IN);
    login.setPrimary(true);
    login.setDefault(true);
    login.addStyle(Style.LOGIN_BUTTON);
    login.addActionListener(new ActionListener() {
      public void onActionPerformed(ActionEvent e) {
        doLogin();
      }
    });
    return login;
  }

  protected Component createInactivityMessage() {
    return new Label(UIMessages.SYSTEM_INACTIVITY_MESSAGE);
  }

  protected LoginForm createLoginForm() {
    return new LoginForm(this);
  }

  protected Component createInstructions() {
    return new Label(UIMessages.PLEASE_ENTER_YOUR_INFORMATION);
  }

  /**
   * Creates the component that displays the login title.
   */
  protected Component createTitle(String title) {
    Label l = new Label(UIMessages.LOG_IN);
    l.setStyle(Style.LOGIN_TITLE);
    return l;
  }

  protected Component createLogo() {
    FlowPanel logo = new FlowPanel();
    logo.setStyle(Style.LOGIN_LOGO);
    return logo;
  }

  /**
   * If validation fails, the method shows an error dialog and returns without firing. Listeners
   * therefore only hear about data that passed validate.
   */
  protected void doLogin() {
    try {
      _form.validate(_form.getData());
    } catch (ValidationException e) {
      new ErrorDialog(
          UIMessages.INVALID_LOGIN_ATTEMPT_TITLE,
          UIMessages.INVALID_LOGIN_ATTEMPT_MESSAGE).setVisible(true);
      return;
    }
    fireActionPerformed();
  }

  /**
   * Returns the value of the username field.
   */
  public String getUsername() {
    return _form.getUsername();
  }

  /**
   * Returns the value of the password field.
   */
  public String getPassword() {
    return _form.getPassword();
  }

  public void addActionListener(ActionListener l) {
    addListener(EventType.ACTION_PERFORMED, l);
  }

  public void removeActionListener(ActionListener l) {
    removeListener(EventType.ACTION_PERFORMED, l);
  }

  /**
   * ACTION_PERFORMED events that arrive here go straight to fireActionPerformed without form
   * validation. All other event types go to the superclass.
   */
  @Override
  public void fireEvent(ComponentEvent e) {
    switch (e.getType()) {
      case ACTION_PERFORMED:
        fireActionPerformed();
        break;

      default:
        super.fireEvent(e);
    }
  }

  /**
   * Sets the username in the login form.
   */
  public void setUsername(String username) {
    _form.setUsername(username);
  }

  /**
   * Sets the password in the login form.
   */
  public void setPassword(String password) {
    _form.setPassword(password);
  }

}
