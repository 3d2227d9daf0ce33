/*
 * Lists mail from MailService, filtered by the two flags, as a non-selectable table with one row
 * per mail keyed by its ID. The table is sorted on the date column. For unsent listings it also
 * adds a button that wakes the mail service.
 */
package com.ibm.tenx.app.admin.config.ui.mail;

import com.ibm.tenx.core.mail.Mail;
import com.ibm.tenx.core.exception.MailException;
import com.ibm.tenx.core.mail.MailService;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.InformationDialog;

import java.util.ArrayList;
import java.util.List;

public class MailTable extends Table {
  
  /**
   * These keys link each addColumn call to the matching row.setValue calls, so they must stay
   * identical.
   */
  private static final String FROM = "from";
  private static final String SUBJECT = "subject";
  private static final String DATE = "date";
  private static final String RECIPIENT = "recipient";
  private static final String STATUS = "status";
  
  /**
   * getMail can throw, so callers must handle MailException. Both tabs in MailModule turn it into
   * an ErrorMessage.
   */
  public MailTable(boolean showUnsentMail, boolean showSentMail) throws MailException {
    super(Actions.NONE, true);
    addColumn(FROM, UserMessages.FROM);
    addColumn(SUBJECT, UserMessages.SUBJECT);
    addColumn(RECIPIENT, UserMessages.RECIPIENT);
    addColumn(DATE, UserMessages.DATE);
    addColumn(STATUS, UserMessages.STATUS);
    setSelectable(false);
    setOrderBy(DATE, false);
    
    List<TableRow> rows = new ArrayList<TableRow>();
    for (Mail mail : MailService.getInstance().getMail(showUnsentMail, showSentMail)) {
      DefaultTableRow row = new DefaultTableRow(mail.getID());
      
      row.setValue(FROM, mail.getFrom());
      row.setValue(SUBJECT, mail.getSubject());
      // Sent mail is dated by when it was sent, and other mail by when it was created.
      if (mail.isSent()) {
        row.setValue(DATE, mail.getDateSent());
      } else {
        row.setValue(DATE, mail.getDateCreated());
      }
      
      // To, Cc and Bcc are joined in that order. The separator is added only after the buffer has
      // text, so an empty To list leaves no leading comma. For example, To [a], empty Cc and Bcc
      // [b] give "a, b".
      StringBuffer recipients = new StringBuffer();
      for (String to : mail.getTo()) {
        if (recipients.length() > 0) {
          recipients.append(", ");
        }
        recipients.append(to);
      }
      for (String cc : mail.getCc()) {
        if (recipients.length() > 0) {
          recipients.append(", ");
        }
        recipients.append(cc);
      }
      for (String bcc : mail.getBcc()) {
        if (recipients.length() > 0) {
          recipients.append(", ");
        }
        recipients.append(bcc);
      }
      row.setValue(RECIPIENT, recipients.toString());
      
      // Sent status takes precedence over any recorded error. Otherwise the error text itself is
      // shown, and only mail with neither is marked unsent.
      if (mail.isSent()) {
        row.setValue(STATUS, UserMessages.SENT);
      } else if (mail.getError() != null) {
        row.setValue(STATUS, mail.getError());
      } else {
        row.setValue(STATUS, UserMessages.UNSENT);
      }
      rows.add(row);
    }
    setRows(rows);
    
    if (showUnsentMail) {
      Button retry = new Button(UserMessages.RETRY_NOW);
      retry.addActionListener(new ActionListener() {
        
        @Override
        public void onActionPerformed(ActionEvent e) {
          // The button only wakes the service and reports that redelivery is scheduled. It does
          // not wait for the result.
          MailService.getInstance().wakeup();
          new InformationDialog(UserMessages.REDELIVERY_SCHEDULED,
              UserMessages.REDELIVERY_SCHEDULED_MESSAGE).setVisible(true);
        }
        
      });
      // With no unsent rows there is nothing to retry, so the button is shown but disabled.
      if (rows.isEmpty()) {
        retry.setEnabled(false);
      }
      addActionLeft(retry);
    }
  }
  
}
