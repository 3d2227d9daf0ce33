package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.PasswordTextBox;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.EventType;

/**
 * Mobile login view.
 */
public class LoginView extends MobileView
{

  private TextBox _username;
  private PasswordTextBox _password;

  /**
   * Constructor.
   * 
   * @param logo
   *          App logo.
   * @param softwareName
   *          Name of the app/system.
   * @param copyright
   *          Copyright info.
   */
  public LoginView(Icon logo, String softwareName, String copyright)
  {
    super(null, false);

    // A non-stateful view is removed from its parent when MobileApplication.pop takes it off the
    // stack, rather than being hidden and kept.
    setStateful(false);

    VerticalPanel content = new VerticalPanel();

    content.add(logo);

    Label l = new Label(softwareName);
    l.addStyle(Style.LOGIN_TITLE);
    content.add(l);

    _username = new TextBox();
    _username.setPlaceholder(UIMessages.USER_NAME_PLACEHOLDER);
    content.add(_username);

    _password = new PasswordTextBox();
    _password.setPlaceholder(UIMessages.PASSWORD_PLACEHOLDER);
    content.add(_password);

    HorizontalPanel buttons = new HorizontalPanel();
    buttons.addStyle(MobileStyle.BUTTONS.name());

    Button login = new Button(UIMessages.LOG_IN);
    login.addStyle(Style.SPECIAL);
    // The button's click is relayed as the view's own event; MobileApplication.showLogin casts
    // that event's source to LoginView to read the credentials.
    login.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        fireActionPerformed();
      }
    });
    buttons.add(login);
    content.add(buttons);

    l = new Label(copyright);
    l.addStyle(Style.LOGIN_COPYRIGHT);
    content.add(l);

    setContent(content);
  }

  public void addActionListener(ActionListener l)
  {
    addListener(EventType.ACTION_PERFORMED, l);
  }

  public void removeActionListener(ActionListener l)
  {
    removeListener(EventType.ACTION_PERFORMED, l);
  }

  /**
   * Returns the text box's current value at call time, so it reflects what was typed when the
   * log-in action fires.
   */
  public String getUsername()
  {
    return _username.getValue();
  }

  public String getPassword()
  {
    return _password.getValue();
  }

}
