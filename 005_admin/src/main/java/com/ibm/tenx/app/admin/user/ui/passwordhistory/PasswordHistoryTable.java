/*
 * Lists password history records in an entity table with two columns, the hashed password and the
 * user it belongs to.
 */
package com.ibm.tenx.app.admin.user.ui.passwordhistory;

import com.ibm.tenx.app.admin.user.model.PasswordHistory;
import com.ibm.tenx.app.ui.table.EntityTable;

/**
 * Table for password history
 * 
 */
public class PasswordHistoryTable extends EntityTable
  {

  public PasswordHistoryTable()
    {
    super(PasswordHistory.DEFINITION);

    addColumn(PasswordHistory.HASHED_PASSWORD, true);
    addColumn(PasswordHistory.USER);
    }
  }
