/*
 * Shows the signed-in user's own record under the MY_PROFILE title, binding the result of
 * refetch(false) on the current user to the user definition's default form.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.form.Form;

public class UserProfileModule extends Module 
{
  public UserProfileModule()
  {
    super(UserMessages.MY_PROFILE);
  }
  
  
  protected Component createContent()
  {
    Form form = User.DEFINITION.createDefaultForm();
    User user = User.currentUser().refetch(false);
    form.setData(user);
    return form;
  }
}
