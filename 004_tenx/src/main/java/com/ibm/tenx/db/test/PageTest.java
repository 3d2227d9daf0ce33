/*
 * Test base for pages that runs the shared database test setup, without building a context, before
 * the inherited UI setup, and returns the configured test user.
 */
package com.ibm.tenx.db.test;

import com.ibm.tenx.core.User;
import com.ibm.tenx.ui.page.Page;

public abstract class PageTest extends com.ibm.tenx.ui.test.PageTest {

    protected PageTest(Class<? extends Page> pageClass) {
        super(pageClass);
    }

    protected PageTest() {
        super();
    }

    @Override
    public void setUp() {
        TestUtil.setUp(false);
        super.setUp();
    }

    protected User getUser() {
        return TestUtil.getUser();
    }

}
