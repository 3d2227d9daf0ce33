/*
 * Resets the passwords of the users selected by an action, in one of three ways chosen by the user
 * password-management strategy: an admin-typed password, a reset email, or a radio-button choice
 * between the two. The constructor builds the matching content and sets only the fields that
 * strategy needs, so other fields stay null. doOkay validates the input, then checks mail
 * availability where email is chosen. It then either hands the users to the user manager for reset
 * emails, or hashes the typed password into every selected user and commits. Any error is shown in
 * a dialog and keeps this dialog open.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.icu.util.Calendar;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.mail.MailService;
import com.ibm.tenx.app.admin.user.PasswordManagementStrategy;
import com.ibm.tenx.app.admin.user.UserManagementServices;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.PasswordHistory;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.admin.user.model.generated.User.AccountStatus;
import com.ibm.tenx.app.security.PasswordManager;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.ui.Label;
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

public class ResetPasswordDialog extends Dialog implements ValueListener {

  private ActionInitiator<User> _action;
  private RadioButton<Integer> _sendEmail;
  private RadioButton<Integer> _assignPassword;
  private StringField _password;

  public ResetPasswordDialog(ActionInitiator<User> action) {
    // Starts with height 200; the first two strategies set it again to the same value.
    super(UserMessages.RESET_PASSWORDS, 400, 200, true, Buttons.OK_CANCEL);
    _action = action;
    switch (User.getPasswordManagementStrategy()) {
    case ADMIN_PROVIDED:
      _password = new StringField(null, true, 30, StringField.EditorType.PASSWORD);
      _password.setPlaceholder(UserMessages.ASSIGN_PASSWORD);
      _password.setMode(FormMode.EDIT);
      setContent(_password);
      setHeight(200);
      break;
    case SEND_EMAIL:
      Label l = new Label(UserMessages.RESET_THE_PASSWORD_OF_THE_SELECTED_USERS);
      setContent(l);
      setHeight(200);
      break;
    // Lets the admin choose per reset; only this branch creates the radio buttons and registers
    // this dialog as the group's value listener.
    case PROMPT:
      RadioButtonGroup<Integer> group = new RadioButtonGroup<Integer>();
      group.addValueListener(this);
      VerticalPanel content = new VerticalPanel();
      _sendEmail = new RadioButton<Integer>(group, 0, UserMessages.SEND_PASSWORD_RESET_EMAIL);
      _sendEmail.removeStyle(Style.TEXT_ONLY);
      content.add(_sendEmail);
      // The send-email button was just added, so this test always holds and a spacer always
      // separates the two options.
      if (content.getComponentCount() > 0) {
        content.add(new Spacer(0, 5));
      }
      _assignPassword = new RadioButton<Integer>(group, 1, UserMessages.ASSIGN_PASSWORD);
      _assignPassword.removeStyle(Style.TEXT_ONLY);
      content.add(_assignPassword);
      _password = new StringField(null, true, 30, StringField.EditorType.PASSWORD);
      _password.setMode(FormMode.EDIT);
      _password.setEnabled(false);
      _password.setLeft(20);
      _password.setPosition(Position.RELATIVE);
      _password.setWidth(200);
      content.add(_password);
      // The email option starts selected; onValueChanged is then called directly so the password
      // field's enabled state matches that selection.
      group.setValue(0);
      onValueChanged(null);
      setContent(content);
      break;
    default:
      // Any strategy other than the three handled here fails construction.
      throw new BaseRuntimeException();
    }
  }

  @Override
  public void onValueChanged(ValueEvent e) {
    // Registered only on the PROMPT group, where _assignPassword exists; the field is editable
    // only while "assign password" is selected.
    _password.setEnabled(_assignPassword.isSelected());
    _password.focus();
  }

  @Override
  protected void doOkay() {
    // Validates only a field that exists and is enabled, so an emailed reset in PROMPT mode skips
    // it.
    if (_password != null && _password.isEnabled()) {
      try {
        _password.validate();
      }
      catch (ValidationException e) {
        new ErrorDialog(e).setVisible(true);
        return;
      }
    }

    // Mail is checked before any user changes, so a mail-service failure leaves every selected
    // user untouched.
    if (User.getPasswordManagementStrategy() == PasswordManagementStrategy.SEND_EMAIL
        || (_sendEmail != null && _sendEmail.isSelected())) {
      try {
        MailService.getInstance().validate();
      }
      catch (ValidationException e) {
        new ErrorDialog(UIMessages.SORRY,
            UserMessages.EMAIL_CANNOT_BE_SENT_AT_THIS_TIME.args(e.getMessage())).setVisible(true);
        return;
      }
    }

    List<User> users = _action.getSelectedEntities();
    try {
      if (User.getPasswordManagementStrategy() == PasswordManagementStrategy.SEND_EMAIL
          || (_sendEmail != null && _sendEmail.isSelected())) {
        UserManagementServices.getInstance().getUserManager().resetPassword(users);
        Acknowledgement.show(UserMessages.PASSWORD_RESET_EMAILS_HAVE_BEEN_SENT);
      }
      else {
        // Reached for ADMIN_PROVIDED, or PROMPT with "assign password" selected; the one hash is
        // shared by every selected user.
        String password = (String)_password.getValue();
        String hashedPassword = PasswordManager.getInstance().getHashedPassword(password);
        Calendar cal = Calendar.getInstance();
        // Sets day-of-month to -(expiry days + 1), which a lenient calendar resolves to a date
        // before the current month's start; with 90 days, DATE = -91 gives 92 days before the 1st.
        cal.set(Calendar.DATE, -1 * (User.getPasswordsExpireAfter() + 1));
        Date expiredDate = cal.getTime();
        PersistenceSession ps = PersistenceSession.currentSession();
        // Each user is activated, loses any pending reset hash, and gets a history entry holding
        // the new hash with the backdated creation date.
        for (User user : users) {
          user.setAccountStatus(AccountStatus.ACTIVE);
          user.setHashedPassword(hashedPassword);
          user.setHashedResetPassword(null);
          PasswordHistory pwdHist = PasswordHistory.newInstance();
          pwdHist.setCreationDate(expiredDate);
          pwdHist.setHashedPassword(hashedPassword);
          user.addToPreviousPasswords(pwdHist);
          ps.saveOrUpdate(user);
          ps.saveOrUpdate(pwdHist);
        }
        // One commit covers all users, after the loop.
        ps.commit();
        Acknowledgement.show(UserMessages.PASSWORDS_HAVE_BEEN_RESET);
      }
    }
    catch (BaseException e) {
      new ErrorDialog(e).setVisible(true);
      return;
    }
    // Reached only on success, so every error path leaves the dialog open.
    super.doOkay();
  }
  
}
