/*
 * Holds fixed Identifier constants for the admin modules: mail, roles, settings, tenants and
 * users. The only constructor is private, so the class is never instantiated.
 */
package com.ibm.tenx.app.admin.user.ui;

import com.ibm.tenx.core.Identifier;

public class ModuleIdentifier {

    public static final Identifier MAIL = new Identifier("module.Mail");
    public static final Identifier ROLES = new Identifier("module.Roles");
    public static final Identifier SETTINGS = new Identifier("module.Settings");
    public static final Identifier TENANTS = new Identifier("module.Tenants");
    public static final Identifier USERS = new Identifier("module.Users");

    private ModuleIdentifier() {
        // Do nothing.
    }
}
