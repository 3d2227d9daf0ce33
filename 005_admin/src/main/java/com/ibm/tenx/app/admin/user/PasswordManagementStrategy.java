package com.ibm.tenx.app.admin.user;

/**
 * Decides who is responsible for managing passwords.
 */
public enum PasswordManagementStrategy
{
    /**
     * Administrators must manually provide newly created user's password
     */
    ADMIN_PROVIDED,
    /**
     * User will receive an email asking them to set their password
     */
    SEND_EMAIL,
    /**
     * System will prompt user for password
     */
    PROMPT
}
