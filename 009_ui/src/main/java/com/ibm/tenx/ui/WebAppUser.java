package com.ibm.tenx.ui;

import com.ibm.tenx.core.User;

/**
 * An interface to be implemented by users of the web app frame work. Implementations of WebAppUser
 * provide access to a login cookie.
 */
public interface WebAppUser extends User
{
    /**
     * Login cookie for this user.
     */
    public LoginCookie getLoginCookie();
}
