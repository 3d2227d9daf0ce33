package com.ibm.tenx.ui.test;

import com.ibm.tenx.core.User;
import com.ibm.tenx.ui.page.Page;

/**
 * Base of tests that run a page on the server without a browser. setUp installs a test context
 * for the user of getUser(), creates the page (when a page class was given), makes it the current
 * page, sets its user and initializes it; tearDown clears both again. Subclasses call setUp and
 * tearDown from their own before/after methods.
 */
public abstract class PageTest {

    private Class<? extends Page> _pageClass;
    private Page _page;

    protected PageTest(Class<? extends Page> pageClass) {
        _pageClass = pageClass;
    }

    protected PageTest() {
        this(null);
    }

    public void setUp() {
        User user = getUser();
        TestUtil.setUp(user);
        // Without a page class only the test context is installed, and getPage stays null.
        if (_pageClass == null) {
            return;
        }

        try {
            _page = _pageClass.newInstance();
            Page.setCurrentPage(_page);
            // With no user, the page keeps whatever user it was created with.
            if (user != null) {
                _page.setUser(user);
            }
        } catch (Exception e) {
            // Failures to create the page or make it current are wrapped. init runs outside the
            // try, so its own exceptions reach the test unwrapped.
            throw new IllegalStateException("Cannot create page " + _pageClass.getName(), e);
        }
        _page.init();
    }

    public void tearDown() {
        _page = null;
        Page.clear();
        TestUtil.tearDown();
    }

    /**
     * The user the test runs as; null runs without a user or tenant.
     */
    protected User getUser() {
        return null;
    }

    public Page getPage() {
        return _page;
    }

}
