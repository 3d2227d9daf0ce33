/*
 * Builds a plain form with no actions and one group showing the mailbox description, the delivery
 * service description and the last execution time from MailService. The values are read once, in
 * the constructor. MailModule creates a new form on each refresh to show fresh values.
 */
package com.ibm.tenx.app.admin.config.ui.mail;

import com.ibm.tenx.core.mail.MailService;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.DateField;
import com.ibm.tenx.ui.form.field.StringField;

public class MailStatusForm extends Form {
  
  public MailStatusForm() {
    super(FormStyle.PLAIN, Actions.NONE);
    addGroup(UserMessages.MAIL_SERVICE_STATUS, 1);
    
    StringField mailBoxStatus =
        new StringField(UserMessages.MAILBOX, true, 255, StringField.EditorType.TEXT_BOX);
    mailBoxStatus.setValue(MailService.getInstance().getMailBoxDescription());
    addField(mailBoxStatus);
    
    StringField deliveryServiceStatus =
        new StringField(UserMessages.DELIVERY_SERVICE, true, 255, StringField.EditorType.TEXT_BOX);
    deliveryServiceStatus.setValue(MailService.getInstance().getDeliveryServiceDescription());
    addField(deliveryServiceStatus);
    
    DateField lastExecuted = new DateField(UserMessages.LAST_EXECUTED, true, true);
    // When getLastExecuted returns null, the field shows the NEVER text instead of a blank.
    lastExecuted.setNullText(UIMessages.NEVER);
    lastExecuted.setValue(MailService.getInstance().getLastExecuted());
    addField(lastExecuted);
  }
  
}
