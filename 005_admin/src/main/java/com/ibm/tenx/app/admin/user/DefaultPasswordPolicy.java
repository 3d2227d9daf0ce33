/*
 * Checks a prospective clear-text password against configurable limits: minimum length, reuse of
 * recent hashed passwords, counts of several character classes, and whether it contains the
 * username. The setters change the limits, and validate runs every check in a fixed order. The
 * first check that fails throws a ValidationException whose message carries the violated limit, so
 * a password breaking several rules reports only the earliest one. getPasswordRules describes only
 * the length and reuse limits.
 */
package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.app.admin.user.model.PasswordHistory;
import com.ibm.tenx.app.security.PasswordManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DefaultPasswordPolicy implements PasswordPolicy
{
    private int _minLength = 8;
    /**
     * Number of most recent history entries compared against the new password; zero or less turns
     * the reuse check off.
     */
    private int _minIterationsBeforeReuseAllowed = 8;
    private int _minLowerCase = 0;
    private int _minUpperCase = 0;
    private int _minNumeric = 0;
    private int _minSpecial = 0;
    /**
     * With the defaults, a password needs at least one letter and at least one non-letter, and no
     * particular case, digit or special-character counts.
     */
    private int _minAlphabetic = 1;
    private int _minNonAlphabetic = 1;
    /**
     * When false, the password may not contain the username, compared without regard to case.
     */
    private boolean _mayIncludeUsername = false;

    public void setMinLength(int minLength)
    {
        _minLength = minLength;
    }

    public void setMinIterationsBeforeReuseAllowed(int minIterationsBeforeReuseAllowed)
    {
        _minIterationsBeforeReuseAllowed = minIterationsBeforeReuseAllowed;
    }

    public void setMinLowerCase(int minLowerCase)
    {
        _minLowerCase = minLowerCase;
    }

    public void setMinUpperCase(int minUpperCase)
    {
        _minUpperCase = minUpperCase;
    }

    public void setMinNumeric(int minNumeric)
    {
        _minNumeric = minNumeric;
    }

    public void setMinSpecial(int minSpecial)
    {
        _minSpecial = minSpecial;
    }

    public void setMinAlphabetic(int minAlphabetic)
    {
        _minAlphabetic = minAlphabetic;
    }

    public void setMinNonAlphabetic(int minNonAlphabetic)
    {
        _minNonAlphabetic = minNonAlphabetic;
    }

    public void setMayIncludeUsername(boolean mayIncludeUsername)
    {
        _mayIncludeUsername = mayIncludeUsername;
    }

    /* (non-Javadoc)
     * @see com.ibm.tenx.app.admin.user.PasswordPolicy#validate(java.lang.String, java.lang.String, java.util.Collection)
     */
    @Override
    public void validate(String newClearTextPassword, String username, Collection<PasswordHistory> previousPasswords) throws ValidationException
    {
        // Length is checked first, then reuse, then the character classes, and the username last;
        // this order decides which message the user sees when several rules are broken.
        validateLength(newClearTextPassword);
        validateReuse(newClearTextPassword, previousPasswords);
        validateLowerCase(newClearTextPassword);
        validateUpperCase(newClearTextPassword);
        validateNumeric(newClearTextPassword);
        validateSpecial(newClearTextPassword);
        validateAlphabetic(newClearTextPassword);
        validateNonAlphabetic(newClearTextPassword);
        validateIncludesUsername(newClearTextPassword, username);
    }

    private void validateIncludesUsername(String newClearTextPassword, String username) throws ValidationException
    {
        // Both sides are lower-cased before the substring search, so username "Bob" rejects
        // "myBOB123".
        if (!_mayIncludeUsername && newClearTextPassword.toLowerCase().indexOf(username.toLowerCase()) != -1)
        {
            throw new ValidationException(UserMessages.PASSWORD_MAY_NOT_INCLUDE_YOUR_USERNAME);
        }
    }

    private void validateNonAlphabetic(String newClearTextPassword) throws ValidationException
    {
        // A minimum of zero or less skips the scan entirely; the same pattern is used by every
        // character-class check below.
        if (_minNonAlphabetic > 0)
        {
            int numNonAlphabetic = 0;
            for (char c : newClearTextPassword.toCharArray())
            {
                // Anything that is not a letter counts, so digits, punctuation and spaces all
                // qualify; "abc1!" has two.
                if(!Character.isLetter(c))
                {                   
                    numNonAlphabetic++;
                }
            }
            if (numNonAlphabetic < _minNonAlphabetic)
            {                
                throw new ValidationException(UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_NON_ALPHABETIC_CHARACTERS.args(_minNonAlphabetic));
            }
        }
    }
    
    private void validateAlphabetic(String newClearTextPassword) throws ValidationException
    {
        if (_minAlphabetic > 0)
        {
            int numAlphabetic = 0;
            for (char c : newClearTextPassword.toCharArray())
            {        
                // Character.isLetter accepts letters from any script, not only ASCII.
                if(Character.isLetter(c))
                {                   
                    numAlphabetic++;
                }
            }
            if (numAlphabetic < _minAlphabetic)
            {             
                throw new ValidationException(UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_LETTERS.args(_minAlphabetic));
            }
        }
    }
    
    private void validateSpecial(String newClearTextPassword) throws ValidationException
    {
        if (_minSpecial > 0)
        {
            int numSpecial = 0;
            for (char c : newClearTextPassword.toCharArray())
            {
                // Special means neither a letter nor a digit, so whitespace counts as well; "Pa
                // ss1!" has two (the space and '!').
                if(!Character.isLetter(c) && !Character.isDigit(c))
                {                    
                    numSpecial++;
                }
            }
            if (numSpecial < _minSpecial)
            {                
                throw new ValidationException(UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_SPECIAL_CHARACTERS.args(_minSpecial));
            }
        }
    }
    
    private void validateNumeric(String newClearTextPassword) throws ValidationException
    {
        if (_minNumeric > 0)
        {
            int numNumeric = 0;
            for (char c : newClearTextPassword.toCharArray())
            {
                if(Character.isDigit(c))
                {
                    numNumeric++;
                }
            }
            if (numNumeric < _minNumeric)
            {                
                throw new ValidationException(UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_NUMBERS.args(_minNumeric));
            }
        }
    }
    
    private void validateUpperCase(String newClearTextPassword) throws ValidationException
    {
        if (_minUpperCase > 0)
        {
            int numUpperCase = 0;
            for (char c : newClearTextPassword.toCharArray())
            {
                // Counted per char with Character.isUpperCase, so any cased Unicode letter counts,
                // not only A–Z.
                if(Character.isUpperCase(c))
                {
                    numUpperCase++;
                }
            }
            if (numUpperCase < _minUpperCase)
            {               
                throw new ValidationException(UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_UPPER_CASE_LETTERS.args(_minUpperCase));
            }
        }
    }
    
    private void validateLowerCase(String newClearTextPassword) throws ValidationException
    {
        if (_minLowerCase > 0)
        {
            int numLowerCase = 0;
            for (char c : newClearTextPassword.toCharArray())
            {
                if(Character.isLowerCase(c))
                {
                    numLowerCase++;
                }
            }
            if (numLowerCase < _minLowerCase)
            {                
                throw new ValidationException(UserMessages.PASSWORD_MUST_CONTAIN_AT_LEAST_X_LOWER_CASE_LETTERS.args(_minLowerCase));
            }
        }
    }

    private void validateReuse(String newClearTextPassword, Collection<PasswordHistory> previousPasswords) throws ValidationException
    {
        // A null history or a non-positive limit skips the reuse check.
        if (_minIterationsBeforeReuseAllowed > 0 && previousPasswords != null)
        {
            List<PasswordHistory> mostRecentFirst = getMostRecentFirst(previousPasswords);
            int iterationNum = 1;
            PasswordManager passManager = PasswordManager.getInstance();
            // The new password is hashed with both the primary and the secondary hash so that
            // history entries stored under either scheme can be matched.
            String hashedPassword = passManager.getHashedPassword(newClearTextPassword);
            String hashedPassword2 = passManager.getSecondaryHashedPassword(newClearTextPassword);
            for (PasswordHistory pwdHist : mostRecentFirst)
            {
                // The secondary hash is only compared when one was produced.
                if (pwdHist.getHashedPassword().equals(hashedPassword) || (hashedPassword2 != null && pwdHist.getHashedPassword().equals(hashedPassword2)))
                {
                    throw new ValidationException(UserMessages.PASSWORD_MAY_NOT_BE_REUSED_FOR_X_ITERATIONS.args(_minIterationsBeforeReuseAllowed));
                }
                // Stops after comparing exactly the limit's number of entries; with a limit of 3
                // and five history entries, only the first three after sorting are checked, so the
                // fourth and fifth passwords may be reused.
                if (iterationNum == _minIterationsBeforeReuseAllowed)
                {
                    return;
                }
                iterationNum++;
            }
        }
    }

    /**
     * Copies the history before sorting, so the caller's collection keeps its order; the order
     * comes from PasswordHistory's natural ordering, and validateReuse relies on it placing the
     * most recent entries first.
     */
    private static List<PasswordHistory> getMostRecentFirst(Collection<PasswordHistory> previousPasswords)
    {
        List<PasswordHistory> mostRecentFirst = new ArrayList<PasswordHistory>(previousPasswords);
        Collections.sort(mostRecentFirst);
        return mostRecentFirst;
    }

    private void validateLength(String newClearTextPassword) throws ValidationException
    {
        // A non-positive minimum disables the length check.
        if (_minLength > 0 && newClearTextPassword.length() < _minLength)
        {
            throw new ValidationException(UserMessages.PASSWORD_MUST_BE_AT_LEAST_X_CHARACTERS_LONG.args(_minLength));
        }
    }
    
    @Override
    public String getPasswordRules()
    {
       // Only the length and reuse limits are passed to the message; the character-class and
       // username rules are not described here.
       return UserMessages.PASSWORD_POLICY.args(_minLength, _minIterationsBeforeReuseAllowed).translate();
    }
}
