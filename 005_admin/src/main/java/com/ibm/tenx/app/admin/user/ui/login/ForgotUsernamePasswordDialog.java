/*
 * Asks for a username or email address and, if an account matches, resets that user's password
 * through the user manager and then reports that an email was sent. The email lookup runs first
 * and the username lookup second. A null entry, no match or a failed reset shows a message and
 * returns early.
 */
package com.ibm.tenx.app.admin.user.ui.login;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.app.admin.user.UserManagementServices;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.MessageDialog;

public class ForgotUsernamePasswordDialog extends Dialog {

    private TextBox _usernameOrEmailAddress = new TextBox();

    public ForgotUsernamePasswordDialog() {
        super(UIMessages.PLEASE_RESPOND, 400, 150, true, Buttons.OK_CANCEL);
        _usernameOrEmailAddress.setPlaceholder(UserMessages.USERNAME_OR_EMAIL_ADDRESS);
        setContent(_usernameOrEmailAddress);
    }

    @Override
    protected void doOkay() {
        // Only a null value stops here; any other text goes on to the lookups.
        String s = _usernameOrEmailAddress.getValue();
        if (s == null) {
            Acknowledgement.show(UIMessages.PLEASE_RESPOND);
            return;
        }

        // A NoSuchObjectException from the email lookup triggers the username lookup. If that
        // lookup also fails, u stays null.
        User u = null;
        try {
            u = User.findByEmailAddress(s);
        } catch (NoSuchObjectException e) {
            try {
                u = User.findByUsername(s);
            } catch (NoSuchObjectException e1) {
                // Do nothing
            }
        }

        if (u == null) {
            Acknowledgement.show(UserMessages.ACCOUNT_NOT_FOUND);
            return;
        }

        // On a BaseException the error is shown and the method returns, so super.doOkay and the
        // confirmation run only after a successful reset.
        try {
            UserManagementServices.getInstance().getUserManager().resetPassword(u);
        } catch (BaseException e) {
            Acknowledgement.show(e);
            return;
        }

        super.doOkay();

        new MessageDialog(CoreMessages.DONE, UserMessages.AN_EMAIL_HAS_BEEN_SENT_TO_THE_EMAIL_ADDRESS_ON_FILE).setVisible(true);
    }

}
