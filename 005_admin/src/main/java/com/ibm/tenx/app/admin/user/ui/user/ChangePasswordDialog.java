/*
 * Lets the current user change their own password. The form takes 60 percent of the width and the
 * password policy's rules take the other 40 percent. doOkay validates the form, then passes the
 * context's current user with the old and new passwords to UserManager.changePassword.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.admin.user.UserManager;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

public class ChangePasswordDialog extends Dialog
  {
  private ChangePasswordForm _form;

  public ChangePasswordDialog()
    {
    super(UserMessages.CHANGE_PASSWORD, 650, 300, true, Buttons.OK_CANCEL);

    HorizontalPanel content = new HorizontalPanel(10);

    // true makes the form include the old password field, which getOldPassword needs; on a form
    // built without it, that call throws.
    _form = new ChangePasswordForm(true);
    content.add(_form, CellLayoutData.northwest());

    VerticalPanel rulePanel = new VerticalPanel();
    rulePanel
        .add(new Label(UserMessages.PASSWORD_RULES, Style.FIELD_GROUP_TITLE));
    Label rules = new Label(UserManager.getPasswordPolicy().getPasswordRules());
    // The policy's rule text can span several lines, and this setting shows each one on its own
    // line.
    rules.setInterpretNewlines(true);
    rulePanel.add(rules);
    content.add(rulePanel);

    content.setWidth(_form, Extent.pct(60));
    content.setWidth(rulePanel, Extent.pct(40));

    setContent(content);
    }

  protected void doOkay()
    {
    try
      {
      _form.validate();
      }
    catch (ValidationException e)
      {
      Acknowledgement.show(e);
      return;
      }

    String oldPassword = _form.getOldPassword();
    String newPassword = _form.getNewPassword();

    try
      {
      UserManager.changePassword((User)Context.currentContext().getUser(true),
                                 oldPassword,
                                 newPassword);
      // The inherited okay handling runs only after a successful change, before the confirmation.
      // A ValidationException skips it and shows the message instead.
      super.doOkay();

      Acknowledgement.show(UserMessages.YOUR_PASSWORD_HAS_BEEN_CHANGED);
      }
    catch (ValidationException e)
      {
      Acknowledgement.show(e);
      }
    }
  }
