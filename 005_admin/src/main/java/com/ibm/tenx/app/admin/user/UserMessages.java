package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.core.i18n.Message;

/**
 * Holds the message keys for the user administration screens and emails, one constant per text.
 * Each key is the fully qualified class name plus the field name, so renaming a field means also
 * changing its key string and the matching bundle entry, or the lookup stops resolving. The
 * trailing comment on each constant shows the default wording and is not read by the code.
 */
public class UserMessages
{
    /**
     * Private so the class is used only through its static constants and never instantiated.
     */
    private UserMessages() {}
    
    // please retain alphabetical sort
    
    public static final Message ACCOUNTS_ACTIVATED =  //  {0} accounts activated
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACCOUNTS_ACTIVATED");
    
    public static final Message ACCOUNTS_HAVE_BEEN_ACTIVATED = //  The account(s) have been activated
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACCOUNTS_HAVE_BEEN_ACTIVATED");
    
    public static final Message ACCOUNT_NOT_FOUND = //  Account not found
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACCOUNT_NOT_FOUND");
    
    public static final Message ACTIVATE_ACCOUNT = //  Activate Account
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACTIVATE_ACCOUNT");

    public static final Message ACTIVATE_ACCOUNT_INSTRUCTIONS = //  Activate your account by using the links below.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACTIVATE_ACCOUNT_INSTRUCTIONS");

    public static final Message ACTIVATE_THE_SELECTED_USERS = //  Activate the selected user(s)
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACTIVATE_THE_SELECTED_USERS");
    
    public static final Message ACTIVATION_EMAILS_HAVE_BEENS_SENT = //  The activation emails have been sent.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACTIVATION_EMAILS_HAVE_BEENS_SENT");
    
    /**
     * The default text is HTML, and argument {2} is placed inside an href attribute. The doubled
     * single quotes follow MessageFormat quoting, where two quotes render as one, so the output is
     * href='...'. Keep that doubling in every translation, or the attribute loses its quotes.
     */
    public static final Message ACTIVATION_EMAIL_HTML_BODY = //  A new account has been created for {0}, with username {1}. Activate your account by using the following <a href=''{2}''>link</a>.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACTIVATION_EMAIL_HTML_BODY");
    
    /**
     * Plain text companion to the HTML body, with the same argument order: {0} is the name, {1}
     * the username and {2} the link. Keep the two bodies' arguments in step so one call site can
     * fill either.
     */
    public static final Message ACTIVATION_EMAIL_PLAIN_TEXT_BODY = //  A new account has been created for {0}, with username {1}. Activate your account by using the following link: {2}
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACTIVATION_EMAIL_PLAIN_TEXT_BODY");
    
    /**
     * {0} is placed before the rest of the subject line, for example a product title followed by
     * "Account Activation".
     */
    public static final Message ACTIVATION_EMAIL_SUBJECT = //  {0} Account Activation
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ACTIVATION_EMAIL_SUBJECT");
    
    /**
     * The doubled quotes render as single quotes around the word admin. A single quote on its own
     * would start a quoted section in MessageFormat style, and the quoted text would be printed
     * literally.
     */
    public static final Message ADMIN_IS_A_RESERVED_USERNAME = //  ''admin'' is a reserved username. Please choose another.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ADMIN_IS_A_RESERVED_USERNAME");

    public static final Message ADMIN_PROVIDED= //  Administrator
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ADMIN_PROVIDED");

    public static final Message AN_EMAIL_HAS_BEEN_SENT_TO_THE_EMAIL_ADDRESS_ON_FILE =  //  An email has been sent to the email address on file. You should receive it within a few moments.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.AN_EMAIL_HAS_BEEN_SENT_TO_THE_EMAIL_ADDRESS_ON_FILE");

    public static final Message ASSIGN_PASSWORD = //  Assign password
            new Message("com.ibm.tenx.app.admin.user.UserMessages.ASSIGN_PASSWORD");
    
    public static final Message AUTHENTICATION_ENABLED = //  Authentication Enabled
            new Message("com.ibm.tenx.app.admin.user.UserMessages.AUTHENTICATION_ENABLED");

    public static final Message AUTHENTICATION_ENABLED_DESCRIPTION = // Indicates whether the SMTP mail host requires a username and password.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.AUTHENTICATION_ENABLED_DESCRIPTION");
    
    public static final Message CHANGE_PASSWORD = //  Change password
            new Message("com.ibm.tenx.app.admin.user.UserMessages.CHANGE_PASSWORD");

    /**
     * {0} is the file that the settings are read from.
     */
    public static final Message CONFIGURE_FROM_PROPERTIES = //  File: {0}
            new Message("com.ibm.tenx.app.admin.user.UserMessages.CONFIGURE_FROM_PROPERTIES");
    
    public static final Message CONFIRM_PASSWORD = //  Confirm password
            new Message("com.ibm.tenx.app.admin.user.UserMessages.CONFIRM_PASSWORD");

    public static final Message DATE = //  Date
            new Message("com.ibm.tenx.app.admin.user.UserMessages.DATE");
    
    public static final Message DELIVERY_SERVICE = //  Delivery Service
            new Message("com.ibm.tenx.app.admin.user.UserMessages.DELIVERY_SERVICE");
    
    /**
     * {0} names who is missing an email address. Although the constant name is plural, the default
     * wording is singular.
     */
    public static final Message EMAIL_ADDRESSES_ARE_MISSING= //  Email address is missing for {0}
            new Message("com.ibm.tenx.app.admin.user.UserMessages.EMAIL_ADDRESSES_ARE_MISSING");
    
    public static final Message EMAIL_CANNOT_BE_SENT_AT_THIS_TIME = //  Email cannot be sent at this time
            new Message("com.ibm.tenx.app.admin.user.UserMessages.EMAIL_CANNOT_BE_SENT_AT_THIS_TIME");

    public static final Message EMAIL_SERVER = //  Email Server
            new Message("com.ibm.tenx.app.admin.user.UserMessages.EMAIL_SERVER");
        
    public static final Message FORGOT_YOUR_USERNAME_PASSWORD = //  forgot your username or password?
            new Message("com.ibm.tenx.app.admin.user.UserMessages.FORGOT_YOUR_USERNAME_PASSWORD");
    
    public static final Message FROM = //  From
            new Message("com.ibm.tenx.app.admin.user.UserMessages.FROM");

   public static final Message INCORRECT_OLD_PASSWORD_PROVIDED = //  Old password is not correct
            new Message("com.ibm.tenx.app.admin.user.UserMessages.INCORRECT_OLD_PASSWORD_PROVIDED");
   
    public static final Message INVALID_USERNAMEPASSWORD = //  Invalid username/password. Try again.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.INVALID_USERNAMEPASSWORD");
    
    /**
     * The default wording names the system property si.javamail.session. If that property is
     * renamed, update this text to match.
     */
    public static final Message JAVA_MAIL_SESSION_LOOKUP_ERROR = //  Error looking up JavaMail session SystemProperty si.javamail.session.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.JAVA_MAIL_SESSION_LOOKUP_ERROR");
    
    public static final Message JNDI_NAME = //  JNDI Name
            new Message("com.ibm.tenx.app.admin.user.UserMessages.JNDI_NAME");
    
    public static final Message JUST_ACTIVATE_ACCOUNTS = //  Just activate the accounts
            new Message("com.ibm.tenx.app.admin.user.UserMessages.JUST_ACTIVATE_ACCOUNTS");

    public static final Message LAST_ATTTEMPT_TO_SEND_EMAIL_FAILED = //  Last attempt to send email failed
            new Message("com.ibm.tenx.app.admin.user.UserMessages.LAST_ATTTEMPT_TO_SEND_EMAIL_FAILED");

    public static final Message LAST_EXECUTED =         // Last Executed
            new Message("com.ibm.tenx.app.admin.user.UserMessages.LAST_EXECUTED");  

    public static final Message MAIL = // Mail
            new Message("com.ibm.tenx.app.admin.user.UserMessages.MAIL");

    public static final Message MAILBOX = // MailBox
            new Message("com.ibm.tenx.app.admin.user.UserMessages.MAILBOX");


    public static final Message MAIL_BOX_HAS_NOT_YET_BEEN_INITIALIZED = // MailBox has not yet been initialized
            new Message("com.ibm.tenx.app.admin.user.UserMessages.MAIL_BOX_HAS_NOT_YET_BEEN_INITIALIZED");

    public static final Message MAIL_PRODUCT_TITLE_DESCRIPTION =  //  The name of the product to be used in all email signature material.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.MAIL_PRODUCT_TITLE_DESCRIPTION");
    
    public static final Message MAIL_SERVICE = //  Mail Service
            new Message("com.ibm.tenx.app.admin.user.UserMessages.MAIL_SERVICE");

    public static final Message MAIL_SERVICE_STATUS = //  Mail Service Status
            new Message("com.ibm.tenx.app.admin.user.UserMessages.MAIL_SERVICE_STATUS");
    
    public static final Message MY_PROFILE = //  My Profile
            new Message("com.ibm.tenx.app.admin.user.UserMessages.MY_PROFILE");

    public static final Message NEW_PASSWORD = //  New password
            new Message("com.ibm.tenx.app.admin.user.UserMessages.NEW_PASSWORD");

    public static final Message NO_ATTEMPTS_TO_SEND_EMAIL_YET = //  No attempts to send email have been made yet.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.NO_ATTEMPTS_TO_SEND_EMAIL_YET");

    public static final Message OBTAIN_FROM_JNDI = //  Obtain from JNDI
            new Message("com.ibm.tenx.app.admin.user.UserMessages.OBTAIN_FROM_JNDI");
    
    public static final Message OK = //  OK
    new Message("com.ibm.tenx.app.admin.user.UserMessages.OK");

    public static final Message OLD_PASSWORD = //  Old password
            new Message("com.ibm.tenx.app.admin.user.UserMessages.OLD_PASSWORD");

    public static final Message PASSWORDS_DONT_MATCH = //  Passwords do not match
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORDS_DONT_MATCH");

    public static final Message PASSWORDS_HAVE_BEEN_RESET = // The password(s) have been reset.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORDS_HAVE_BEEN_RESET");

    public static final Message PASSWORD_MANAGEMENT_STRATEGY = //  Password Management Strategy
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MANAGEMENT_STRATEGY");
    
    /**
     * {0} is the number of earlier passwords that may not be reused.
     */
    public static final Message PASSWORD_MAY_NOT_BE_REUSED_FOR_X_ITERATIONS = //  Password may not be reused until after {0} iterations
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MAY_NOT_BE_REUSED_FOR_X_ITERATIONS");
    
    public static final Message PASSWORD_MAY_NOT_INCLUDE_YOUR_USERNAME = //  Password may not include your username
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MAY_NOT_INCLUDE_YOUR_USERNAME");

    /**
     * {0} is the minimum password length. The related rules below each take their own minimum
     * count as {0}.
     */
    public static final Message PASSWORD_MUST_BE_AT_LEAST_X_CHARACTERS_LONG = //  Password must be at least {0} characters long
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MUST_BE_AT_LEAST_X_CHARACTERS_LONG");
    
    public static final Message PASSWORD_MUST_CONTAIN_AT_LEAST_X_LETTERS = //  Password must contain at least {0} letters
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_LETTERS");
    
    public static final Message PASSWORD_MUST_CONTAIN_AT_LEAST_X_LOWER_CASE_LETTERS = //  Password must contain at least {0} lower case letters
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_LOWER_CASE_LETTERS");
    
    public static final Message PASSWORD_MUST_CONTAIN_AT_LEAST_X_NON_ALPHABETIC_CHARACTERS = //  Password must contain at least {0} non-alphabetic characters
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_NON_ALPHABETIC_CHARACTERS");
    
    public static final Message PASSWORD_MUST_CONTAIN_AT_LEAST_X_NUMBERS = //  Password must contain at least {0} number(s)
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_NUMBERS");
    
    public static final Message PASSWORD_MUST_CONTAIN_AT_LEAST_X_SPECIAL_CHARACTERS = //  Password must contain at least {0} special characters
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_SPECIAL_CHARACTERS");
    
    public static final Message PASSWORD_MUST_CONTAIN_AT_LEAST_X_UPPER_CASE_LETTERS = //  Password must contain at least {0} upper case letters
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_UPPER_CASE_LETTERS");

    public static final Message PASSWORD_POLICY = //  Password Policy
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_POLICY");
    
    public static final Message PASSWORD_RESET = //  Password Reset
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_RESET");
    
    public static final Message PASSWORD_RESET_EMAILS_HAVE_BEEN_SENT = //  The password reset emails have been sent.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_RESET_EMAILS_HAVE_BEEN_SENT"); 
    
    /**
     * Same quoting rule as the activation HTML body: the doubled quotes around {0} become single
     * quotes around the link in the rendered href.
     */
    public static final Message PASSWORD_RESET_HTML_BODY = //  Your password has been reset. Please use the following <a href=''{0}''>link</a> to set your new password.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_RESET_HTML_BODY");
    
    /**
     * Plain text companion to the reset HTML body. Both take the link as their only argument, {0}.
     */
    public static final Message PASSWORD_RESET_PLAIN_TEXT_BODY = //  Your password has been reset. Please use the following link to set your new password: {0}
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_RESET_PLAIN_TEXT_BODY");
    
    /**
     * Same pattern as the activation subject: {0} comes first, followed by "Password Reset
     * Notification".
     */
    public static final Message PASSWORD_RESET_SUBJECT = //  {0} Password Reset Notification
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_RESET_SUBJECT");
    
    public static final Message PASSWORD_RULES = //  Password Rules
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PASSWORD_RULES");
    
    public static final Message PLEASE_RESET_YOUR_PASSWORD = // Please reset your password now.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PLEASE_RESET_YOUR_PASSWORD");
    
    /**
     * The link is {0}. The default text places a period directly after it.
     */
    public static final Message PLEASE_SET_YOUR_PASSWORD = //  Please use the following link to set your password: {0}.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PLEASE_SET_YOUR_PASSWORD");
    
    public static final Message PRODUCT_TITLE_FOR_EMAILS = //  Product Title for Emails
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PRODUCT_TITLE_FOR_EMAILS");
    
    public static final Message PROMPT = //  Prompt
            new Message("com.ibm.tenx.app.admin.user.UserMessages.PROMPT");
    
    public static final Message RECIPIENT = // Recipient
            new Message("com.ibm.tenx.app.admin.user.UserMessages.RECIPIENT");

    public static final Message REDELIVERY_SCHEDULED = // Redelivery Scheduled
            new Message("com.ibm.tenx.app.admin.user.UserMessages.REDELIVERY_SCHEDULED");

    /**
     * Takes two arguments: {0} is the next attempt time and {1} the number of attempts made so
     * far. For example, {1} = 3 renders as "(3 attempt(s) so far)".
     */
    public static final Message REDELIVERY_SCHEDULED_MESSAGE = // An attempt to send email will be made again at {0} ({1} attempt(s) so far).
            new Message("com.ibm.tenx.app.admin.user.UserMessages.REDELIVERY_SCHEDULED_MESSAGE");

    public static final Message RESET_PASSWORD = //  Reset password
            new Message("com.ibm.tenx.app.admin.user.UserMessages.RESET_PASSWORD");

    public static final Message RESET_PASSWORDS = //  Reset passwords
         new Message("com.ibm.tenx.app.admin.user.UserMessages.RESET_PASSWORDS");

    public static final Message RESET_PASSWORD_AND_SEND_ACTIVATION_EMAILS = //  Reset password and send activation email(s)
        new Message("com.ibm.tenx.app.admin.user.UserMessages.RESET_PASSWORD_AND_SEND_ACTIVATION_EMAILS");

    public static final Message RESET_THE_PASSWORD_OF_THE_SELECTED_USERS = //  Reset the password of the selected user(s)
            new Message("com.ibm.tenx.app.admin.user.UserMessages.RESET_THE_PASSWORD_OF_THE_SELECTED_USERS");

    public static final Message RETRY_NOW = // Retry Now
            new Message("com.ibm.tenx.app.admin.user.UserMessages.RETRY_NOW");

    public static final Message SEND_ACTIVATION_EMAIL = //  Send activation email
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SEND_ACTIVATION_EMAIL");

    public static final Message SEND_EMAIL = // Send Email 
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SEND_EMAIL");
    
    public static final Message SEND_EMAILS_AS = //  Send emails as
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SEND_EMAILS_AS");
    
    public static final Message SEND_EMAIL_AS_DESCRIPTION = // The e-mail address to use in the From: field of e-mail messages.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SEND_EMAIL_AS_DESCRIPTION");

    /**
     * The default text describes a list of addresses separated by semicolons, with each display
     * name followed by its address in parentheses.
     */
    public static final Message SEND_EMAIL_AS_PLACEHOLDER = // For multiple addresses, separate email addresses with ";" (e.g. Alice(alice@example.com);Bob(bob@example.com)
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SEND_EMAIL_AS_PLACEHOLDER");
    
    public static final Message SEND_PASSWORD_RESET_EMAIL = //  Send password reset email
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SEND_PASSWORD_RESET_EMAIL");

    public static final Message SENT = // Sent
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SENT");

    public static final Message SENT_MAIL = // Sent Mail
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SENT_MAIL");

    public static final Message SETTINGS = //  Settings
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SETTINGS");
    
    public static final Message SMTP_HOST = // SMTP Host
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SMTP_HOST");
    
    public static final Message SMTP_HOST_DESCRIPTION = // The SMTP mail host.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SMTP_HOST_DESCRIPTION");

    /**
     * {0} is the host and {1} the port, in that order.
     */
    public static final Message SMTP_MAIL_CONFIGURATION_MESSAGE = //  This server is configured to communicate with a SMTP server on {0} over port {1}.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SMTP_MAIL_CONFIGURATION_MESSAGE");
    
    public static final Message SMTP_PASSWORD = //  SMTP Password
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SMTP_PASSWORD");

    public static final Message SMTP_PORT = // SMTP Port
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SMTP_PORT");

    public static final Message SMTP_PORT_DESCRIPTION = // The SMTP mail port.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SMTP_PORT_DESCRIPTION");

    public static final Message SMTP_USERNAME = //  SMTP Username
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SMTP_USERNAME");

    public static final Message SORRY_YOU_CANT_DELETE_THE_CURRENT_TENANT = //  Sorry, you can't delete the current tenant
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SORRY_YOU_CANT_DELETE_THE_CURRENT_TENANT");

    public static final Message SORRY_YOU_CANT_DELETE_THE_DEFAULT_TENANT = //  Sorry, you can't delete the default tenant.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SORRY_YOU_CANT_DELETE_THE_DEFAULT_TENANT");

    public static final Message SORRY_YOU_CANT_DELETE_THE_SYSTEM_ADMINISTRATOR = //  Sorry, you can't delete the system administrator. 
        new Message("com.ibm.tenx.app.admin.user.UserMessages.SORRY_YOU_CANT_DELETE_THE_SYSTEM_ADMINISTRATOR");
    
    public static final Message SORRY_YOU_CANT_DELETE_YOURSELF = //  Sorry, you can't delete yourself. 
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SORRY_YOU_CANT_DELETE_YOURSELF");
    
    /**
     * This constant has no default wording comment. Both this key and the next one are separate
     * bundle entries and are looked up independently.
     */
    public static final Message SORRY_YOU_CANT_REMOVE_THE_SYSTEM_ADMINISTRATOR_FROM_THE_SYSTEM_ADMINISTRATOR_ROLE = 
        new Message("com.ibm.tenx.app.admin.user.UserMessages.SORRY_YOU_CANT_REMOVE_THE_SYSTEM_ADMINISTRATOR_FROM_THE_SYSTEM_ADMINISTRATOR_ROLE");

        /**
         * The word order is swapped from the previous constant. This is a distinct key, so each
         * needs its own entry in the bundle.
         */
        public static final Message SORRY_YOU_CANT_REMOVE_THE_SYSTEM_ADMINISTRATOR_ROLE_FROM_THE_SYSTEM_ADMINISTRATOR = 
        new Message("com.ibm.tenx.app.admin.user.UserMessages.SORRY_YOU_CANT_REMOVE_THE_SYSTEM_ADMINISTRATOR_ROLE_FROM_THE_SYSTEM_ADMINISTRATOR");
        
    /**
     * Uses the same doubled quote rule, so "haven''t" shows as "haven't". A lone quote here would
     * swallow the rest of the text.
     */
    public static final Message SORRY_YOU_HAVENT_BEEN_GRANTED_ANY_ROLES = //  Sorry, you haven''t been granted any roles on account, access has been denied.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SORRY_YOU_HAVENT_BEEN_GRANTED_ANY_ROLES");

    public static final Message STARTTLS_COMMAND_ENABLED = // STARTTLS Command Enabled
            new Message("com.ibm.tenx.app.admin.user.UserMessages.STARTTLS_COMMAND_ENABLED");

    public static final Message STARTTLS_COMMAND_ENABLED_DESCRIPTION = // Indicates whether the SMTP mail host supports the STARTTLS command.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.STARTTLS_COMMAND_ENABLED_DESCRIPTION");
    
    public static final Message STATUS = //  Status
            new Message("com.ibm.tenx.app.admin.user.UserMessages.STATUS");

    public static final Message SUBJECT = // Subject
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SUBJECT");
    
    public static final Message SUSPEND_THE_SELECTED_USERS = // Suspend the selected user(s)
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SUSPEND_THE_SELECTED_USERS");

    public static final Message SYSTEM_HOME = //  System Home
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SYSTEM_HOME");
    
    public static final Message SYSTEM_PROPERTIES = // System Properties 
            new Message("com.ibm.tenx.app.admin.user.UserMessages.SYSTEM_PROPERTIES");

    public static final Message UNSENT = // Unsent
            new Message("com.ibm.tenx.app.admin.user.UserMessages.UNSENT");

    public static final Message UNSENT_MAIL = // Unsent Mail
            new Message("com.ibm.tenx.app.admin.user.UserMessages.UNSENT_MAIL");

    public static final Message USERNAME_OR_EMAIL_ADDRESS = //  Username or email address
         new Message("com.ibm.tenx.app.admin.user.UserMessages.USERNAME_OR_EMAIL_ADDRESS");

    /**
     * Takes the tenant as {0}. The doubled quote in "can''t" follows the same quoting rule.
     */
    public static final Message USERS_EXIST_FOR_THIS_TENANT = //  Users exist for tenant {0}. The tenant can''t be removed until those users are first deleted. 
            new Message("com.ibm.tenx.app.admin.user.UserMessages.USERS_EXIST_FOR_THIS_TENANT");

    /**
     * Plural variant for a multi-user selection. USER_MISSING_USERNAME is the single-user form.
     */
    public static final Message USERS_MISSING_USERNAME =    // Username is missing for at least one of the selected users
            new Message("com.ibm.tenx.app.admin.user.UserMessages.USERS_MISSING_USERNAME");

    public static final Message USERS_SUSPENDED = //  The user(s) have been suspended
            new Message("com.ibm.tenx.app.admin.user.UserMessages.USERS_SUSPENDED");

    public static final Message USER_MANAGEMENT = //  User Management
            new Message("com.ibm.tenx.app.admin.user.UserMessages.USER_MANAGEMENT");
    
    public static final Message USER_MISSING_USERNAME = //  Username is missing
            new Message("com.ibm.tenx.app.admin.user.UserMessages.USER_MISSING_USERNAME");

    public static final Message YOUR_ACCOUNT_IS_NOT_ACTIVE = //  Your account is not active
        new Message("com.ibm.tenx.app.admin.user.UserMessages.YOUR_ACCOUNT_IS_NOT_ACTIVE");
    
    public static final Message YOUR_ACCOUNT_IS_SUSPENDED = //  Your account has been suspended
        new Message("com.ibm.tenx.app.admin.user.UserMessages.YOUR_ACCOUNT_IS_SUSPENDED");
    
    public static final Message YOUR_PASSWORD_HAS_BEEN_CHANGED = //  Your password has been changed
            new Message("com.ibm.tenx.app.admin.user.UserMessages.YOUR_PASSWORD_HAS_BEEN_CHANGED");

    public static final Message YOUR_PASSWORD_HAS_EXPIRED = //  Sorry, your password has expired
           new Message("com.ibm.tenx.app.admin.user.UserMessages.YOUR_PASSWORD_HAS_EXPIRED");
   
    public static final Message YOUR_PASSWORD_HAS_EXPIRED__PLEASE_CHANGE_IT_NOW = //  Sorry, your password has expired. Please change it now.
            new Message("com.ibm.tenx.app.admin.user.UserMessages.YOUR_PASSWORD_HAS_EXPIRED__PLEASE_CHANGE_IT_NOW");
    
}
