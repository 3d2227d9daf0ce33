/*
 * Suspends the users selected for this action after a confirmation prompt. It is enabled only for
 * selections whose username isn't "admin" and whose status isn't already SUSPENDED. On confirm, it
 * sets each selected user to SUSPENDED, commits once and shows an acknowledgement. It then
 * re-evaluates its own validity and that of related actions, since the statuses have changed.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.admin.user.model.generated.User.AccountStatus;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.ConfirmationDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

public class SuspendUserAction extends ActionInitiator<User> {

  public SuspendUserAction() {
    setEnablementExpression(User.USERNAME.isNotEqualTo("admin").and(
        User.ACCOUNT_STATUS.isNotEqualTo(AccountStatus.SUSPENDED)));
  }
  
  @Override
  public void onActionPerformed(ActionEvent e) {
    ConfirmationDialog dialog = new ConfirmationDialog(UIMessages.ARE_YOU_SURE,
        UserMessages.SUSPEND_THE_SELECTED_USERS);
    dialog.addListener(new WindowListener() {
      @Override
      public void windowClosed(WindowEvent e) {
        // Cancelling the confirmation leaves every user unchanged.
        if (!e.isCancelled()) {
          suspendSelectedUsers();
          updateValidity();
          updateValidityOfRelatedActions();
        }
      }
    });
    dialog.setVisible(true);
  }

  private void suspendSelectedUsers() {
    for (Entity entity : getSelectedEntities()) {
      User user = (User)entity;
      user.setAccountStatus(AccountStatus.SUSPENDED);
    }
    // A single commit for all selected users, after all statuses are set.
    PersistenceSession.currentSession().commit();
    Acknowledgement.show(UserMessages.USERS_SUSPENDED);
  }

}
