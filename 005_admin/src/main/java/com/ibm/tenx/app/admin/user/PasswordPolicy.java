package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.admin.user.model.PasswordHistory;

import java.io.Serializable;
import java.util.Collection;

/**
 * Extends Serializable, so implementations can be held by serializable objects.
 */
public interface PasswordPolicy extends Serializable
{
    /**
     * Validates the password against the password policy
     * @param newClearTextPassword - the prospective password (un-hashed)
     * @param username the user's username
     * @param previousPasswords previous hashed passwords
     * @throws ValidationException if the password violates the policy
     */
    void validate(String newClearTextPassword, String username, Collection<PasswordHistory> previousPasswords) throws ValidationException;

    /**
     * Returns a description of the policy's rules. The default implementation returns translated
     * text.
     */
    String getPasswordRules();
}
