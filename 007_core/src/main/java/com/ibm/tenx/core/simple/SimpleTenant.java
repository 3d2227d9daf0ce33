package com.ibm.tenx.core.simple;

import com.ibm.saas.file.IFile;
import com.ibm.tenx.core.Tenant;

/**
 * Tenant with only a name. The no-argument form is named "Unnamed".
 */
public class SimpleTenant
extends com.ibm.saas.core.auth.SimpleTenant
implements Tenant {
    public SimpleTenant() {
        this("Unnamed");
    }

    public SimpleTenant(String name) {
        super(name);
    }

    @Override
    public IFile getHome() {
        // This tenant has no home file, so callers get null.
        return null;
    }
}
