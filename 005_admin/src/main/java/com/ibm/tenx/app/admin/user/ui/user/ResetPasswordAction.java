/*
 * Starts a password reset for the selected users. The action is enabled only for accounts whose
 * status is not inactive. Like the activate action, it first lists users with no username and
 * shows an error naming them, using the singular message for one and the plural for several. Only
 * when every user has a username does it open ResetPasswordDialog, passing itself as the source of
 * the selection.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.ErrorDialog;

public class ResetPasswordAction extends ActionInitiator<User>
  {

  public ResetPasswordAction()
    {
    setEnablementExpression(User.ACCOUNT_STATUS
        .isNotEqualTo(User.AccountStatus.INACTIVE));
    }

  public void onActionPerformed(ActionEvent e)
    {
    StringBuffer usersWithoutUsernames = new StringBuffer();
    int numMissing = 0;

    for (User user : getSelectedEntities())
      {
      if (user.getUsername() == null)
        {
        // The comma goes only between names, never before the first one.
        if (usersWithoutUsernames.length() > 0)
          {
          usersWithoutUsernames.append(", ");
          }

        usersWithoutUsernames.append(user.getDisplayName());
        numMissing++;
        }
      }

    if (numMissing == 1)
      {
      new ErrorDialog(UIMessages.ERROR,
          UserMessages.USER_MISSING_USERNAME.args(usersWithoutUsernames.toString()))
          .setVisible(true);
      return;
      }
    else if (numMissing > 1)
      {
      new ErrorDialog(UIMessages.ERROR,
          UserMessages.USERS_MISSING_USERNAME.args(usersWithoutUsernames.toString()))
          .setVisible(true);
      return;
      }

    new ResetPasswordDialog(this).setVisible(true);
    }
  }
