package com.ibm.tenx.db.impl.model;

/**
 * The test entity class named by the test metadata (10x-entities.xml).
 */
public class Ticket extends com.ibm.tenx.db.impl.model.generated.Ticket
{
    /**
     * Adds no state; every field and mapping is in the generated superclass.
     */
    private static final long serialVersionUID = 1L;
}
