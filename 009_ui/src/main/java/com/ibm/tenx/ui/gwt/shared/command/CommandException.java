package com.ibm.tenx.ui.gwt.shared.command;

/**
 * Indicates that an exception occurred during processing a command
 */
public class CommandException extends Exception {

    /**
     * Creates a new CommandException
     * 
     * @param reason
     *            Reason for the exception
     */
    public CommandException(String reason) {
        // Delegates with a null cause, so getCause() returns null until initCause is called once.
        this(reason, null);
    }

    /**
     * Creates a new CommandException
     * 
     * @param reason
     *            Reason for the exception
     * @param cause
     *            Root cause of the exception
     */
    public CommandException(String reason, Throwable cause) {
        super(reason, cause);
    }

    /**
     * Creates a new CommandException
     * 
     * @param cause
     *            Root cause of the exception
     */
    public CommandException(Throwable cause) {
        // Via the Throwable constructor, the message becomes the cause's toString(), or null when
        // the cause is null.
        super(cause);
    }

}
