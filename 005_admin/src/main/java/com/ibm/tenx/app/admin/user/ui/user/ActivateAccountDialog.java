/*
 * Asks how to activate the users selected through an action, then performs that choice. The
 * options are an activation email, assigning one password to all of them, or plain activation.
 * Which radio options exist depends on the password management strategy, so those fields may be
 * null and each use checks for that. The dialog listens to its own radio group and enables the
 * password field only while the assign option is selected. doOkay validates the chosen path and
 * performs it. On any error it returns before the inherited okay handling runs.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.icu.util.Calendar;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.mail.MailService;
import com.ibm.tenx.app.admin.user.PasswordManagementStrategy;
import com.ibm.tenx.app.admin.user.UserManagementServices;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.PasswordHistory;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.security.PasswordManager;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.Position;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.Date;
import java.util.List;

public class ActivateAccountDialog extends Dialog implements ValueListener
  {
  /**
   * Supplies the selected users that doOkay activates.
   */
  private ActionInitiator<User> _action;
  /**
   * Null under the ADMIN_PROVIDED strategy, where no email option is built.
   */
  private RadioButton<Integer> _sendActivationEmail;
  /**
   * This button and _password are both null under the SEND_EMAIL strategy, because they are
   * created together.
   */
  private RadioButton<Integer> _assignPassword;
  private StringField _password;
  /**
   * Built under every strategy, so doOkay tests it without a null check.
   */
  private RadioButton<Integer> _justActivate;

  public ActivateAccountDialog(ActionInitiator<User> action)
    {
    super(UserMessages.ACTIVATE_THE_SELECTED_USERS, 400, 250, true, Buttons.OK_CANCEL);

    _action = action;

    RadioButtonGroup<Integer> group = new RadioButtonGroup<Integer>();
    group.addValueListener(this);

    VerticalPanel content = new VerticalPanel();

    // The email option is offered unless passwords are admin provided. The assign option below is
    // offered unless passwords are sent by email, so any other strategy shows both options.
    if (User.getPasswordManagementStrategy() != PasswordManagementStrategy.ADMIN_PROVIDED)
      {
      _sendActivationEmail = new RadioButton<Integer>(group, 0, UserMessages.SEND_ACTIVATION_EMAIL);
      _sendActivationEmail.removeStyle(Style.TEXT_ONLY);
      content.add(_sendActivationEmail);
      }

    if (User.getPasswordManagementStrategy() != PasswordManagementStrategy.SEND_EMAIL)
      {
      // The spacer is added only when the email option sits above, so it separates the two
      // options.
      if (content.getComponentCount() > 0)
        {
        content.add(new Spacer(0, 5));
        }

      _assignPassword = new RadioButton<Integer>(group, 1, UserMessages.ASSIGN_PASSWORD);
      _assignPassword.removeStyle(Style.TEXT_ONLY);
      content.add(_assignPassword);

      // Required password-type field that starts disabled and is indented under its radio button.
      // Edit mode lets it accept input once it is enabled.
      _password = new StringField(null, true, 30, StringField.EditorType.PASSWORD);
      _password.setMode(FormMode.EDIT);
      _password.setEnabled(false);
      _password.setLeft(20);
      _password.setPosition(Position.RELATIVE);
      _password.setWidth(200);
      content.add(_password);

      }

    content.add(new Spacer(0, 5));

    _justActivate = new RadioButton<Integer>(group, 2, UserMessages.JUST_ACTIVATE_ACCOUNTS);
    _justActivate.removeStyle(Style.TEXT_ONLY);
    content.add(_justActivate);

    // The default is email when it is offered, otherwise assign password. Under ADMIN_PROVIDED the
    // email button is absent but the assign button exists, so the default value always has a
    // button.
    if (_sendActivationEmail != null)
      {
      group.setValue(0);
      }
    else
      {
      group.setValue(1);
      }

    // Brings the password field's enabled state in line with the default selection. The listener
    // ignores its event argument, so null is accepted.
    onValueChanged(null);

    setContent(content);
    }

  @Override
  public void onValueChanged(ValueEvent e)
    {
    if (_password != null)
      {
      // _assignPassword is non-null whenever _password is, because both are built in the same
      // branch.
      _password.setEnabled(_assignPassword.isSelected());
      }
    }

  @Override
  protected void doOkay()
    {
    // The password is checked only while the field is enabled, that is, while assign password is
    // selected. A blank field therefore does not block the other options.
    if (_password != null && _password.isEnabled())
      {
      try
        {
        _password.validate();
        }
      catch (ValidationException e)
        {
        new ErrorDialog(e).setVisible(true);
        return;
        }
      }

    if (_sendActivationEmail != null && _sendActivationEmail.isSelected())
      {
      try
        {
        // The mail service is checked before any account changes, so a mail failure leaves every
        // selected user untouched.
        MailService.getInstance().validate();
        }
      catch (ValidationException e)
        {
        new ErrorDialog(UIMessages.SORRY, 
                        UserMessages.EMAIL_CANNOT_BE_SENT_AT_THIS_TIME.args(e.getMessage()))
            .setVisible(true);
        return;
        }
      }

    List<User> users = _action.getSelectedEntities();

    try
      {
      if (_sendActivationEmail != null && _sendActivationEmail.isSelected())
        {
        // true asks the user manager to send activation emails; the just-activate branch passes
        // false for the same call.
        UserManagementServices.getInstance().getUserManager().activate(users, true);

        Acknowledgement.show(UserMessages.ACTIVATION_EMAILS_HAVE_BEENS_SENT);
        }
      else if (_justActivate.isSelected())
        {
        UserManagementServices.getInstance().getUserManager().activate(users, false);

        Acknowledgement.show(UserMessages.ACCOUNTS_ACTIVATED);
        }
      else
        {
        // This final branch handles the assign password choice, so every selected user receives
        // the same hash.
        String password = (String)_password.getValue();
        String hashedPassword = PasswordManager.getInstance().getHashedPassword(password);

        // Backdate the history entry so the assigned password is already expired
        Calendar cal = Calendar.getInstance();
        // Subtracts passwordsExpireAfter + 1 days. For example, with 90 the entry is dated 91 days
        // back, one day beyond the expiry period.
        cal.add(Calendar.DAY_OF_MONTH, -1 *(User.getPasswordsExpireAfter()+1));
        Date expiredDate = cal.getTime();

        // Every user is saved through this one session, and a single commit follows the loop.
        PersistenceSession ps = PersistenceSession.currentSession();
        
        for (User user : users)
          {
          user.setAccountStatus(User.AccountStatus.ACTIVE);
          user.setHashedPassword(hashedPassword);
          user.setHashedResetPassword(null);
          // Each user gets its own history entry, holding the shared hash and the backdated
          // creation date.
          PasswordHistory pwdHist = PasswordHistory.newInstance();
          pwdHist.setCreationDate(expiredDate);
          pwdHist.setHashedPassword(hashedPassword);
          user.addToPreviousPasswords(pwdHist);

          ps.saveOrUpdate(user);
          ps.saveOrUpdate(pwdHist);
          }

        ps.commit();

        Acknowledgement.show(UserMessages.ACCOUNTS_HAVE_BEEN_ACTIVATED);
        }
      }
    catch (BaseException e)
      {
      // Returning here skips super.doOkay, so the inherited okay handling does not run after a
      // failure.
      new ErrorDialog(e).setVisible(true);
      return;
      }
    
    super.doOkay();
    }
  }
