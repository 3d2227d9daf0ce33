package com.ibm.tenx.ui.gwt.shared.command;

/**
 * Tells a component to reinitialize itself
 */
public class ReinitCommand extends ComponentCommand {

    /**
     * Gives a fixed label that is the same for every instance, since the command carries no state
     * of its own.
     */
    @Override
    public String toString() {
        return "ReinitCommand";
    }

}
