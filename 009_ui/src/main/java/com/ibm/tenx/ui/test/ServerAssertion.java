package com.ibm.tenx.ui.test;

/**
 * A server step that checks a condition and throws when it does not hold.
 */
public abstract class ServerAssertion extends ServerStep {

    /**
     * Version declared for serialized assertions, as steps are Serializable.
     */
    private static final long serialVersionUID = 1L;
}
