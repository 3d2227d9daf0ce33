package com.ibm.tenx.ui.test;

import com.ibm.tenx.ui.app.Application;

/**
 * A page test whose page is an application (see PageTest).
 */
public abstract class ApplicationTest extends PageTest {

    protected ApplicationTest(Class<? extends Application> applicationClass) {
        super(applicationClass);
    }

    protected ApplicationTest() {
        super();
    }

    public Application getApplication() {
        // Null before setUp, or when the test was built without an application class.
        return (Application)getPage();
    }

}
