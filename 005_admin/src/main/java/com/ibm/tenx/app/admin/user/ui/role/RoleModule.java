/*
 * Registers the roles module under the role definition's plural name and its module identifier.
 * Its content is the default table that the role definition creates.
 */
package com.ibm.tenx.app.admin.user.ui.role;

import com.ibm.tenx.app.admin.user.model.Role;
import com.ibm.tenx.app.admin.user.ui.ModuleIdentifier;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;

/** Container for the role module. */
public class RoleModule extends Module
  {
  /** Creates the module. */
  public RoleModule()
    {
    super(Role.DEFINITION.getPlural(), ModuleIdentifier.ROLES);
    }

  protected Component createContent()
    {
    return Role.DEFINITION.createDefaultTable();
    }
  }
