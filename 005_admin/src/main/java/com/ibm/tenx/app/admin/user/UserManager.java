package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.mail.Mail;
import com.ibm.tenx.core.mail.MailService;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.admin.user.model.PasswordHistory;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.security.PasswordManager;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.ui.WebAppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Service for managing users
 */
public class UserManager {

    /** The request parameter name that identifies the user */
    private static final String PARAM_USER = "user";

    /** The request parameter name that validates token */
    private static final String PARAM_TOKEN = "token";

    /** The default title */
    private static String s_defaultTitle = "Product Name";

    /** The default "from" email address */
    private static String s_defaultFrom = "do-not-reply@sender.example";

    /** The default "reply to" email address */
    private static String s_defaultReplyTo;

    /** The global password policy */
    private static PasswordPolicy s_passwordPolicy = new DefaultPasswordPolicy();

    /** The title */
    private String _title;

    /** The "from" email address */
    private String _from;

    /** The "reply to" email address */
    private String _replyTo;

    /** The app URL */
    private String _appURL;

    /** The clear text tokens to be mailed, held only until the mail is created */
    private final Map<User, String> _resetTokens = new HashMap<User, String>();

    /**
     * Create a user manager using default settings
     */
    public UserManager() {
        // Requires a current web app context. Its servlet URL becomes the app URL.
        this(WebAppContext.currentWebAppContext().getServletURL().toExternalForm());
    }

    /**
     * Create a user manager using default settings
     * 
     * @param appURL
     *            the URL to the app, used to generate links in a password reset email
     */
    public UserManager(String appURL) {
        this(null, null, null, appURL);
    }

    /**
     * Create a user manager
     * 
     * @param title
     *            the product title
     * @param from
     *            the "from" email address
     * @param replyTo
     *            the "reply to" email address
     * @param appURL
     *            the URL to the app, used to generate links in a password reset email
     */
    public UserManager(Object title, String from, String replyTo, String appURL) {
        // A null title is left unset so getTitle falls back to the static default.
        if (title != null) {
            _title = StringUtil.toString(title);
        }
        _from = from;
        _replyTo = replyTo;
        _appURL = appURL;
    }

    /**
     * Set the default title to use if no other title is specified
     * 
     * @param title
     *            the product title
     */
    public static void setDefaultTitle(Object title) {
        // Changes the title for every instance that was created without one.
        s_defaultTitle = StringUtil.toString(title);
    }

    /**
     * Get the default title to use if no other title is specified
     * 
     * @return the product title
     */
    public static String getDefaultTitle() {
        return s_defaultTitle;
    }

    /**
     * Set the default "from" email address to use if no other is specified
     * 
     * @param from
     *            the "from" email address
     */
    public static void setDefaultFrom(String from) {
        s_defaultFrom = from;
    }

    /**
     * Get the default "from" email address to use if no other is specified
     * 
     * @return the "from" email address
     */
    public static String getDefaultFrom() {
        return s_defaultFrom;
    }

    /**
     * Set the default "reply to" email address to use if no other is specified
     * 
     * @param replyTo
     *            the "reply to" email address
     */
    public static void setDefaultReplyTo(String replyTo) {
        s_defaultReplyTo = replyTo;
    }

    /**
     * Set the password policy
     * 
     * @param passwordPolicy
     *            the password policy
     */
    public static void setPasswordPolicy(PasswordPolicy passwordPolicy) {
        // Static and shared by every UserManager and by the static password methods.
        s_passwordPolicy = passwordPolicy;
    }

    /**
     * Get the password policy
     * 
     * @return the password policy
     */
    public static PasswordPolicy getPasswordPolicy() {
        return s_passwordPolicy;
    }

    /**
     * Change the user's password
     * 
     * @param user
     *            the user
     * @param oldPassword
     *            the old password
     * @param newPassword
     *            the new password
     * @throws ValidationException
     *             if the old password is incorrect or the new password is invalid
     */
    public static void changePassword(User user, String oldPassword, String newPassword)
                    throws ValidationException {
        // Verify old password
        if (user.getHashedPassword() != null) {
            PasswordManager passManager = PasswordManager.getInstance();
            String oldHashedPassword = passManager.getHashedPassword(oldPassword);
            // A stored hash matching neither the primary nor the secondary hash of the old
            // password is rejected.
            if (!user.getHashedPassword().equals(oldHashedPassword)) {
                // Test if the old password was hashed with the secondary hash function
                oldHashedPassword = passManager.getSecondaryHashedPassword(oldPassword);
                // A null secondary hash counts as a mismatch, not as a match against anything.
                if (oldHashedPassword == null
                                || !ObjectUtil.equals(oldHashedPassword, user.getHashedPassword())) {
                    throw new ValidationException(UserMessages.INCORRECT_OLD_PASSWORD_PROVIDED);
                }
            }
        }

        // Validate the new password meets the password policy
        s_passwordPolicy.validate(newPassword, user.getUsername(),
                        user.getPreviousPasswords());

        // Set the new password
        String newHashedPassword = PasswordManager.getInstance().getHashedPassword(newPassword);
        // Setting a new password also voids any pending reset link, because
        // authenticateResetPassword rejects a null reset hash.
        user.setHashedPassword(newHashedPassword);
        // Clear the reset password
        user.setHashedResetPassword(null);

        // Add the password to the user's password history
        PasswordHistory pwdHist = PasswordHistory.newInstance();
        pwdHist.setHashedPassword(newHashedPassword);
        user.addToPreviousPasswords(pwdHist);

        // Only the user is committed here. activateAccount also commits the history entry
        // separately.
        user.commit();
    }

    /**
     * Activate a user account, allowing a user to login (without previously sending activation
     * email)
     * 
     * @param user
     *            the user
     * @param newClearTextPassword
     *            the new password
     * @throws ValidationException
     *             if the new password is invalid according to the server password policy
     */
    public static void activateAccount(User user, String newClearTextPassword)
                    throws ValidationException {
        // Validate the new password meets the password policy
        s_passwordPolicy.validate(newClearTextPassword, user.getUsername(),
                        user.getPreviousPasswords());

        String newHashedPassword = PasswordManager.getInstance()
                        .getHashedPassword(newClearTextPassword);
        // Sets ACTIVE directly and sends no mail. The caller supplies the password.
        user.setAccountStatus(com.ibm.tenx.app.admin.user.model.generated.User.AccountStatus.ACTIVE);
        user.setHashedPassword(newHashedPassword);
        // Clear the reset password
        user.setHashedResetPassword(null);

        // Add the password to the user's password history
        PasswordHistory pwdHist = PasswordHistory.newInstance();
        pwdHist.setHashedPassword(newHashedPassword);
        user.addToPreviousPasswords(pwdHist);

        user.commit();
        pwdHist.commit();
    }

    /**
     * Reset the password and send an email to the specified user with instructions to reset their
     * password
     * 
     * @param user
     *            the user to reset the password
     * @throws BaseException
     *             if an error occurs
     */
    public void resetPassword(User user) throws BaseException {
        // Delegates so that single and bulk resets follow the same validate, commit and then mail
        // order.
        List<User> users = new ArrayList<User>(1);
        users.add(user);
        resetPassword(users);
    }

    /**
     * Reset the password and send an email to the specified users with instructions to reset their
     * password
     * 
     * @param users
     *            the users to reset the passwords
     * @throws BaseException
     *             if an error occurs
     */
    public void resetPassword(Collection<User> users) throws BaseException {
        // Verify that all the users have email address set
        validateEmailAddresses(users);

        PersistenceSession ps = PersistenceSession.currentSession();

        // Reset all the user passwords
        for (User user : users) {
            // Each user gets a fresh clear text token. Any earlier reset link for that user stops
            // matching once this hash replaces the old one.
            String resetPassword = PasswordManager.getInstance().createPassword(12);
            String hashedResetPassword = PasswordManager.getInstance()
                            .getHashedPassword(resetPassword);
            user.setHashedResetPassword(hashedResetPassword);
            // The clear text is kept only until createPasswordResetMail takes it out. The user
            // record stores just the hash.
            _resetTokens.put(user, resetPassword);
            ps.saveOrUpdate(user);
        }
        // All reset hashes are committed in one step before any mail is built, so every mailed
        // link matches a stored hash.
        ps.commit();

        // Send out emails
        for (User user : users) {
            Mail mail = createPasswordResetMail(user);
            MailService.getInstance().send(mail);
        }

        // Wake up mail service
        MailService.getInstance().wakeup();
    }

    /**
     * Activate the specified user
     * 
     * @param user
     *            the user to activate
     * @param sendMail
     *            true to send a user activation email
     * @throws BaseException
     *             if an error occurs
     */
    public void activate(User user, boolean sendMail) throws BaseException {
        // Delegates so that single and bulk activation follow the same path.
        List<User> users = new ArrayList<User>(1);
        users.add(user);
        activate(users, sendMail);
    }

    /**
     * Activate multiple users
     * 
     * @param users
     *            the users to activate
     * @param sendMail
     *            true to send a user activation email
     * @throws BaseException
     *             if an error occurs
     */
    public void activate(List<User> users, boolean sendMail) throws BaseException {
        // Verify that all the users have email address set, if activating with email
        if (sendMail) {
            validateEmailAddresses(users);
        }

        // Update the users
        for (User user : users) {
            if (sendMail) {
                // Reset the account password so that the user can activate using activation link
                String resetPassword = PasswordManager.getInstance().createPassword(12);
                String hashedResetPassword = PasswordManager.getInstance()
                                .getHashedPassword(resetPassword);
                user.setHashedResetPassword(hashedResetPassword);
                _resetTokens.put(user, resetPassword);

                // Pending users can finish activation only through the mailed link, which carries
                // the token stored above.
                user.setAccountStatus(com.ibm.tenx.app.admin.user.model.generated.User.AccountStatus.PENDING_ACTIVATION);
            } else {
                // Do not set a reset password
                user.setHashedResetPassword(null); // Clear any existing reset password
                // Activation without mail leaves no usable reset token, so any earlier link stops
                // working.
                user.setAccountStatus(com.ibm.tenx.app.admin.user.model.generated.User.AccountStatus.ACTIVE);
            }
            PersistenceSession.currentSession().saveOrUpdate(user);
        }

        // One commit covers every user. Mails are built only after it succeeds.
        PersistenceSession.currentSession().commit();

        // Send account activation emails
        if (sendMail) {
            for (User user : users) {
                Mail mail = createActivationMail(user);
                MailService.getInstance().send(mail);
            }

            // Wake up mail service
            MailService.getInstance().wakeup();
        }
    }

    /**
     * Validate that the specified users have email addresses set
     * 
     * @param users
     *            the users to check
     * @throws BaseException
     *             if a user does not have an email address
     */
    private static void validateEmailAddresses(Collection<User> users) throws BaseException {
        StringBuffer usersWithoutEmailAddresses = new StringBuffer();
        for (User user : users) {
            // Only a null address is reported. An empty string passes.
            if (user.getEmailAddress() == null) {
                if (usersWithoutEmailAddresses.length() > 0) {
                    usersWithoutEmailAddresses.append(", ");
                }
                // All offending usernames are collected before throwing, for example "u1, u2", so
                // one error lists every user.
                usersWithoutEmailAddresses.append(user.getUsername());
            }
        }

        if (usersWithoutEmailAddresses.length() > 0) {
            throw new BaseException(UserMessages.EMAIL_ADDRESSES_ARE_MISSING.args(new Object[] {
                            usersWithoutEmailAddresses}));
        }
    }

    /**
     * Create an email to be sent to the user to notify them that a password reset was triggered.
     * 
     * @param user
     *            the user with the reset password
     * @return the password reset mail
     */
    private Mail createPasswordResetMail(User user) {
        Locale locale = user.getLocale();
        // Users without a locale get the JVM default locale for subject and body.
        if (locale == null) {
            locale = Locale.getDefault();
        }

        // Create password reset URL
        StringBuffer resetURL = new StringBuffer();
        // A trailing slash is dropped so that appending "/reset" never gives a double slash. The
        // link uses the current request's servlet URL, not _appURL.
        String servletURL = StringUtil
                        .removeTrailingSlash(WebAppContext.currentWebAppContext().getServletURL()
                                        .toExternalForm());
        resetURL.append(servletURL);
        resetURL.append("/reset");
        resetURL.append("?");
        resetURL.append(PARAM_USER);
        resetURL.append("=");
        // The id sent here is what authenticateResetPassword looks up with findByKey.
        resetURL.append(user.getId());
        resetURL.append("&");
        resetURL.append(PARAM_TOKEN);
        resetURL.append("=");
        // remove() hands over the clear text token and drops it from the map, so no clear text
        // outlives the mail. A user with no entry here gets a null token.
        resetURL.append(StringUtil.toURLParameter(_resetTokens.remove(user)));

        // Subject and body are translated in the user's locale. _appURL appears only as a message
        // argument, not in the link.
        Mail mail = new Mail(getFrom(), UserMessages.PASSWORD_RESET_SUBJECT.args(
                        new Object[] {getTitle()}).translate(locale));
        mail.setReplyTo(getReplyTo());
        mail.addTo(user.getEmailAddress());

        // Generate HTML body
        String htmlBody = UserMessages.PASSWORD_RESET_HTML_BODY.args(
                        new Object[] {getTitle(), user.getUsername(), _appURL, resetURL}).translate(
                        locale);

        // Generate plain text body
        String plainTextBody = UserMessages.PASSWORD_RESET_PLAIN_TEXT_BODY.args(
                        new Object[] {getTitle(), user.getUsername(), _appURL, resetURL}).translate(
                        locale);

        // Set the body
        mail.setBody(htmlBody, plainTextBody);
        return mail;
    }

    /**
     * Create an account activation email to send to the user.
     * 
     * @param user
     *            the user to activate
     * @return the activation mail
     */
    private Mail createActivationMail(User user) {
        Locale locale = user.getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }

        // Create URL
        StringBuffer activationURL = new StringBuffer();
        String servletURL = StringUtil
                        .removeTrailingSlash(WebAppContext.currentWebAppContext().getServletURL()
                                        .toExternalForm());
        activationURL.append(servletURL);
        activationURL.append("/activate");
        activationURL.append("?");
        activationURL.append(PARAM_USER);
        activationURL.append("=");
        activationURL.append(user.getId());
        activationURL.append("&");
        activationURL.append(PARAM_TOKEN);
        activationURL.append("=");
        // Takes the token out of the map here as well. Only users given a token in activate() with
        // sendMail true have an entry.
        activationURL.append(StringUtil.toURLParameter(_resetTokens.remove(user)));

        Mail mail = new Mail(getFrom(), UserMessages.ACTIVATION_EMAIL_SUBJECT.args(
                        new Object[] {getTitle()}).translate(locale));
        mail.setReplyTo(getReplyTo());
        mail.addTo(user.getEmailAddress());

        // Generate HTML body
        String htmlBody = UserMessages.ACTIVATION_EMAIL_HTML_BODY.args(
                        new Object[] {getTitle(), user.getUsername(), _appURL, activationURL})
                        .translate(locale);

        // Generate plain text body
        String plainTextBody = UserMessages.ACTIVATION_EMAIL_PLAIN_TEXT_BODY.args(
                        new Object[] {getTitle(), user.getUsername(), _appURL, activationURL})
                        .translate(locale);

        // Set the body
        mail.setBody(htmlBody, plainTextBody);
        return mail;
    }

    /**
     * Authenticate that the reset password link is valid.
     * 
     * @param parameters
     *            the request parameters
     * @return the user if the link is valid
     * @throws AuthenticationException
     *             if the link is invalid
     */
    public static com.ibm.tenx.core.User authenticateResetPassword(Map<String, String> parameters)
                    throws AuthenticationException {
        String userId = parameters.get(PARAM_USER);
        String resetPassword = parameters.get(PARAM_TOKEN);

        // Make sure that all parameters are provided
        if (userId == null || resetPassword == null) {
            throw new AuthenticationException(AppMessages.INVALID_USERNAME_PASSWORD);
        }

        // Get user
        User user = null;
        try {
            user = User.findByKey(userId);
        } catch (NoSuchObjectException e) {
            throw new AuthenticationException(AppMessages.INVALID_USERNAME_PASSWORD);
        }

        // Validate the reset password
        if (user.getHashedResetPassword() == null || !ObjectUtil.equals(user.getHashedResetPassword(),
                        PasswordManager.getInstance().getHashedPassword(resetPassword))) {
            throw new AuthenticationException(AppMessages.INVALID_USERNAME_PASSWORD);
        }

        // Success does not clear the reset hash. The link stays valid until a password change or
        // reset replaces it.
        return user;
    }

    /**
     * Get the title
     * 
     * @return the title
     */
    private String getTitle() {
        // Validate the title
        if (_title == null && s_defaultTitle == null) {
            throw new BaseRuntimeException("No product title specified!");
        } else if (_title == null) {
            return s_defaultTitle;
        }
        return _title;
    }

    /**
     * Get the "from" email address
     * 
     * @return the email address
     */
    private String getFrom() {
        // Validate from email address
        if (_from == null && s_defaultFrom == null) {
            throw new BaseRuntimeException("No \"from\" email address specified!");
        } else if (_from == null) {
            return s_defaultFrom;
        }
        return _from;
    }

    /**
     * Get the "reply to" email address
     * 
     * @return the email address
     */
    private String getReplyTo() {
        // Reply-to falls back to the instance or default reply-to, then to the "from" address. It
        // fails only if getFrom does.
        if (_replyTo == null && s_defaultReplyTo == null) {
            return getFrom();
        } else if (_replyTo == null) {
            return s_defaultReplyTo;
        }
        return _replyTo;
    }
}
