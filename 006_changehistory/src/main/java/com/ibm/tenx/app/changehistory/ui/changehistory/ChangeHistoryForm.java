/*
 * Builds the entry form for change-history records: one group labeled with the general message,
 * then the ID, creation date, field, new value and old value in that order.
 */
package com.ibm.tenx.app.changehistory.ui.changehistory;

import com.ibm.tenx.app.changehistory.model.ChangeHistory;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.core.CoreMessages;

public class ChangeHistoryForm extends EntityForm
{

    public ChangeHistoryForm()
    {
        super(ChangeHistory.DEFINITION);

        addGroup(CoreMessages.GENERAL);
        addField(ChangeHistory.ID);
        addField(ChangeHistory.CREATION_DATE);
        addField(ChangeHistory.FIELD);
        addField(ChangeHistory.NEW_VALUE);
        addField(ChangeHistory.OLD_VALUE);
    }
    
}
