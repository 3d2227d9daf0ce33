/*
 * Places a link labelled for forgotten usernames or passwords beside the login button when the
 * user password-management strategy is PROMPT or SEND_EMAIL. The link opens
 * ForgotUsernamePasswordDialog through promptUser.
 */
package com.ibm.tenx.app.admin.user.ui.login;

import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.app.LoginPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

public class LoginPanelWithForgotPassword extends LoginPanel {

    public LoginPanelWithForgotPassword(Object loginHeader) {
        super(loginHeader);
    }

    /**
     * Starts from the parent's single login button. For any other strategy that button is returned
     * alone; for PROMPT or SEND_EMAIL it is placed in a HorizontalPanel, built with 50, together
     * with the link.
     */
    protected Component createLoginButtons() {
        Component b = super.createLoginButton();
        switch (User.getPasswordManagementStrategy()) {
            case PROMPT:
            case SEND_EMAIL:
                // Create the forgot flow below
                break;
            default:
                return b;
        }

        HorizontalPanel hp = new HorizontalPanel(50);
        hp.add(b);

        HyperlinkButton iForgot = new HyperlinkButton(UserMessages.FORGOT_YOUR_USERNAME_PASSWORD);
        iForgot.addActionListener(new ActionListener() {
            @Override
            public void onActionPerformed(ActionEvent e) {
                promptUser();
            }
        });

        hp.add(iForgot);

        return hp;
    }

    /**
     * A subclass can override this to open a different dialog while keeping the link.
     */
    protected void promptUser() {
        new ForgotUsernamePasswordDialog().setVisible(true);
    }
}
