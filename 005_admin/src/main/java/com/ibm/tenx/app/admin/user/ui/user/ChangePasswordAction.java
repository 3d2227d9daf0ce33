/*
 * Opens the change password dialog. The action is enabled only when the selected user's ID equals
 * the current user's ID, and isGranted always returns true, so no permission check applies.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.db.RuntimeParameter;
import com.ibm.tenx.ui.event.ActionEvent;

public class ChangePasswordAction extends ActionInitiator<User>
  {
  public ChangePasswordAction()
    {
    setEnablementExpression(User.ID.isEqualTo(RuntimeParameter.CURRENT_USER.append(User.ID)));
    }

  public void onActionPerformed(ActionEvent e)
    {
    new ChangePasswordDialog().setVisible(true);
    }

  public boolean isGranted()
    {
    return true;
    }
  }
