package com.ibm.tenx.ws.client.xml;

/**
 * Exception indicating a problem reading XML into the application.
 */
public class InvalidXMLException extends Exception {
    /**
     * Constructor.
     *
     * @param reason Reason for the failure
     */
    public InvalidXMLException (String reason) {
        // A checked exception, so callers that read XML must handle or declare it.
        super(reason);
    }

    /**
     * Constructor.
     *
     * @param reason Reason for the failure
     * @param t cause of failure
     */
    public InvalidXMLException (String reason, Throwable t) {
        // Keeps the underlying cause for the stack trace.
        super(reason, t);
    }

    /**
     * Constructor.
     *
     * @param t cause of failure
     */
    public InvalidXMLException(Throwable t) {
        super(t);
    }
}
