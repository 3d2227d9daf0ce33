/*
 * Installs a fresh TestContext as the current context before a test, first clearing any existing
 * real context, and clears it afterwards.
 */
package com.ibm.tenx.ui.test;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;

public class TestUtil {

    private TestUtil() {}

    public static void setUp() {
        setUp(null);
    }

    public static void setUp(User user) {
        Context ctx = Context.currentContext();
        // A NoContext placeholder is not cleared.
        if (ctx != null && !(ctx instanceof Context.NoContext)) {
            Context.clear();
        }

        Tenant tenant = null;
        if (user != null) {
            tenant = user.getTenant();
        }
        // With a null user, tenant and user are both null.
        ctx = new Context.TestContext(tenant, user);
        Context.setCurrentContext(ctx);
    }

    public static void tearDown() {
        Context.clear();
    }

}
