package com.ibm.tenx.ui.gwt.shared.command;

import java.io.Serializable;

/**
 * Interface for classes that handle commands
 */
public interface CommandHandler extends Serializable {

    /**
     * Executes a command
     * 
     * @param command
     *            Command to execute
     * 
     * @throws CommandException
     *             If an exception occurs during execution
     */
    public void execute(ComponentCommand command) throws CommandException;

}
