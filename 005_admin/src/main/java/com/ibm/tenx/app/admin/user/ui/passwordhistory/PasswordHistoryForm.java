/*
 * Builds the entity form for password history records, showing the hashed password and the owning
 * user under one general group.
 */
package com.ibm.tenx.app.admin.user.ui.passwordhistory;

import com.ibm.tenx.app.admin.user.model.PasswordHistory;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.core.CoreMessages;

/**
 * Form for password history
 * 
 */
public class PasswordHistoryForm extends EntityForm
  {
  public PasswordHistoryForm()
    {
    super(PasswordHistory.DEFINITION);

    addGroup(CoreMessages.GENERAL);
    addField(PasswordHistory.HASHED_PASSWORD);
    addField(PasswordHistory.USER);
    }
  }
