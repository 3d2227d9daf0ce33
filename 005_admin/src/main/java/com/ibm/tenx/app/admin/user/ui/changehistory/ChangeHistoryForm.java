/*
 * Extends the generic change-history form with created-by and tenant fields, which are added after
 * whatever the parent constructor sets up.
 */
package com.ibm.tenx.app.admin.user.ui.changehistory;

import com.ibm.tenx.app.admin.user.model.ChangeHistory;

public class ChangeHistoryForm extends com.ibm.tenx.app.changehistory.ui.changehistory.ChangeHistoryForm {

    public ChangeHistoryForm() {
        addField(ChangeHistory.CREATED_BY);
        addField(ChangeHistory.TENANT);
    }
}
