/*
 * Builds a plain password form with no actions, holding required new and confirm fields and, on
 * request, a required old password field, all in edit mode. validate adds a match check between
 * the new and confirm values on top of the inherited validation. The getters read the field
 * values, and getOldPassword throws when the form was built without the old field.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.StringField;

public class ChangePasswordForm extends Form
  {
  private StringField _oldPassword;
  private StringField _newPassword;
  private StringField _confirmPassword;

  public ChangePasswordForm(boolean validateCurrentPassword)
    {
    super(FormStyle.PLAIN, Actions.NONE);

    addGroup(null, 1);

    if (validateCurrentPassword)
      {
      _oldPassword = new StringField(UserMessages.OLD_PASSWORD, true, 30,
          StringField.EditorType.PASSWORD);

      addField(_oldPassword);
      }

    _newPassword = new StringField(UserMessages.NEW_PASSWORD, true, 30,
        StringField.EditorType.PASSWORD);
    addField(_newPassword);

    _confirmPassword = new StringField(UserMessages.CONFIRM_PASSWORD, true, 30,
        StringField.EditorType.PASSWORD);

    addField(_confirmPassword);

    setMode(FormMode.EDIT);
    }

  public void validate(FormData data) throws ValidationException
    {
    // The match check runs after the inherited validation and is exact and case-sensitive, so
    // Secret and secret fail with PASSWORDS_DONT_MATCH.
    super.validate(data);

    String newPassword = (String)_newPassword.getValue();
    String confirmPassword = (String)_confirmPassword.getValue();

    if (!newPassword.equals(confirmPassword))
      {
      throw new ValidationException(UserMessages.PASSWORDS_DONT_MATCH);
      }
    }

  public String getOldPassword()
    {
    // The field is null only when the constructor received false, so calling this on such a form
    // is a usage error.
    if (_oldPassword == null)
      {
      throw new UnsupportedOperationException("Form wasn't created to validate the user's current password!");
      }

    return (String)_oldPassword.getValue();
    }

  public String getNewPassword()
    {
    return (String)_newPassword.getValue();
    }
  }
