/*
 * Builds a top-level "Administration" module that groups the tenant, user, mail and settings
 * modules as its children; it has no content of its own.
 */
package com.ibm.tenx.app.admin.user;

import com.ibm.tenx.app.admin.config.ui.mail.MailModule;
import com.ibm.tenx.app.admin.config.ui.property.SettingsModule;
import com.ibm.tenx.app.admin.user.ui.tenant.TenantModule;
import com.ibm.tenx.app.admin.user.ui.user.UserModule;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;

/**
 * A module for administering a tenant and users of a tenant.
 */
public class AdministrationModule extends Module
{
    public AdministrationModule()
    {
        super("Administration");
        
        add(new TenantModule());
        add(new UserModule());
        add(new MailModule());
        add(new SettingsModule());
    }

    @Override
    protected Component createContent()
    {
        // The module only serves as a container for its child modules, so asking it for its own
        // content always fails.
        throw new UnsupportedOperationException();
    }
}
