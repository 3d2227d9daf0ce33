/*
 * Shows roles in a table with only a name column and no table actions. It synchronizes roles
 * through RoleUtil each time a table is constructed.
 */
package com.ibm.tenx.app.admin.user.ui.role;

import com.ibm.tenx.app.admin.user.model.Role;
import com.ibm.tenx.app.security.RoleUtil;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.ui.table.Table;

/** Table for roles. */ 
public class RoleTable extends EntityTable
  {
  /** Creates the table. */
  public RoleTable()
    {
    super(Role.DEFINITION, Table.Actions.NONE);

    RoleUtil.synchronizeRoles(true);

    addColumn(Role.NAME, true);
    }
  }
