/*
 * Registers the users module under the user entity's plural name and the USERS identifier, and
 * shows the user definition's default table as its content.
 */
package com.ibm.tenx.app.admin.user.ui.user;

import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.admin.user.ui.ModuleIdentifier;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;

public class UserModule extends Module
{
  public UserModule()
  {
    super(User.DEFINITION.getPlural(), ModuleIdentifier.USERS);
  }
  
  
  protected Component createContent()
  {
    return User.DEFINITION.createDefaultTable();
  }
}
