/*
 * Scheduled command that calls setFocus on the Focusable it was given once the scheduler runs it.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;

class RequestFocusCommand implements Scheduler.ScheduledCommand {

    private Focusable _f;

    RequestFocusCommand(Focusable f) {
        _f = f;
    }

    @Override
    public void execute() {
        _f.setFocus();
    }
}
