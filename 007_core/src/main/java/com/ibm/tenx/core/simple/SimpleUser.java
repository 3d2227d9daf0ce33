package com.ibm.tenx.core.simple;

import com.ibm.saas.core.Identifier;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;

import java.util.List;

/**
 * User identified only by name. The no-argument form is named "Unnamed".
 */
public class SimpleUser
extends com.ibm.saas.core.auth.SimpleUser
implements User {
    public SimpleUser() {
        this("Unnamed");
    }

    public SimpleUser(String name) {
        super(name);
    }

    public Object getId() {
        // The ID is the name, so two users with the same name share an ID.
        return getName();
    }

    public List<Identifier> getRoleIds() {
        // No role IDs. Callers get null, not an empty list.
        return null;
    }

    @Override
    public User refetch(boolean refresh) {
        // Nothing is reloaded. The same instance is returned whatever the flag.
        return this;
    }

    @Override
    public boolean isSystemAdministrator() {
        // Every SimpleUser reports system-administrator rights.
        return true;
    }

    @Override
    public Tenant getTenant() {
        // Not bound to any tenant.
        return null;
    }
}
