/*
 * Activates the selected users once each of them has a username. The action is enabled only for
 * users whose account status is not active. It first gathers the display names of users without a
 * username and, if there are any, shows an error naming them instead of the dialog. Otherwise it
 * opens ActivateAccountDialog. When that dialog closes without being cancelled, it refreshes its
 * own validity and that of related actions so their enablement reflects the new statuses.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

public class ActivateUserAction extends ActionInitiator<User>
  {

  public ActivateUserAction()
    {
    setEnablementExpression(User.ACCOUNT_STATUS
        .isNotEqualTo(User.AccountStatus.ACTIVE));
    }

  public void onActionPerformed(ActionEvent e)
    {
    StringBuffer usersWithoutUsernames = new StringBuffer();
    int numMissing = 0;

    for (User user : getSelectedEntities())
      {
      if (user.getUsername() == null)
        {
        // The separator goes before every name except the first, giving for example A, B, C.
        if (usersWithoutUsernames.length() > 0)
          {
          usersWithoutUsernames.append(", ");
          }

        usersWithoutUsernames.append(user.getDisplayName());
        numMissing++;
        }
      }

    // The count picks the singular or the plural message. Both receive the same comma-separated
    // list, and either one stops before the dialog opens.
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

    ActivateAccountDialog activateDialog = new ActivateAccountDialog(this);
    activateDialog.addListener(new WindowListener()
      {
        public void windowClosed(WindowEvent e)
          {
          if (!e.isCancelled())
            {
            updateValidity();
            updateValidityOfRelatedActions();
            }
          }
      });
    activateDialog.setVisible(true);

    }
  }
