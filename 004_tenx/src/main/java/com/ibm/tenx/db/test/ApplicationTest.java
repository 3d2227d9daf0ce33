/*
 * Test base for applications that runs the shared database test setup, without building a context,
 * before the inherited UI setup, and returns the configured test user.
 */
package com.ibm.tenx.db.test;

import com.ibm.tenx.core.User;
import com.ibm.tenx.ui.app.Application;

public abstract class ApplicationTest extends com.ibm.tenx.ui.test.ApplicationTest {

    protected ApplicationTest(Class<? extends Application> applicationClass) {
        super(applicationClass);
    }

    protected ApplicationTest() {
        super();
    }

    @Override
    public void setUp() {
        // The database setup has to come first so that the connection manager and metadata are
        // ready when the inherited UI setup runs.
        TestUtil.setUp(false);
        super.setUp();
    }

    protected User getUser() {
        return TestUtil.getUser();
    }

}
