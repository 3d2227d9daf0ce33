/*
 * Extends the generic change-history table with one created-by column, passing false as the second
 * argument of addColumn.
 */
package com.ibm.tenx.app.admin.user.ui.changehistory;

import com.ibm.tenx.app.admin.user.model.ChangeHistory;

public class ChangeHistoryTable extends com.ibm.tenx.app.changehistory.ui.changehistory.ChangeHistoryTable {

    public ChangeHistoryTable() {
        addColumn(ChangeHistory.CREATED_BY, false);
    }
}
