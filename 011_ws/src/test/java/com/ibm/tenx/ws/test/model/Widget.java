package com.ibm.tenx.ws.test.model;

/**
 * The test entity class named by the test metadata (10x-entities.xml), exposed at /svc/widgets/.
 */
public class Widget extends com.ibm.tenx.ws.test.model.generated.Widget
{
    /**
     * Adds nothing; all state and accessors come from the generated superclass.
     */
    private static final long serialVersionUID = 1L;
}
