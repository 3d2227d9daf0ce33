package com.ibm.tenx.ui.test;

import java.io.Serializable;

/**
 * A step of a UI test that runs on the server when the client reaches it (see TestStep).
 */
public abstract class ServerStep implements Serializable {

    /**
     * Steps are serialized, so the version is declared rather than computed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Runs the step; an exception marks the test failed with its message.
     */
    public abstract void execute() throws Exception;
}
