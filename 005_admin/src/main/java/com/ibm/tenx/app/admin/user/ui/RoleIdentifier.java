/*
 * Holds fixed Identifier constants for three roles. The only constructor is private, so the class
 * only serves as a holder for these constants.
 */
package com.ibm.tenx.app.admin.user.ui;

import com.ibm.tenx.core.Identifier;

public class RoleIdentifier {

    public static final Identifier ADMINISTRATOR = new Identifier("role.Administrator");
    public static final Identifier DEFAULT = new Identifier("role.Default");
    public static final Identifier SYSTEM_ADMINISTRATOR = new Identifier("role.System Administrator");

    private RoleIdentifier() {
        // Do nothing.
    }
}
