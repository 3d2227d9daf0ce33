/*
 * Sends a data request to the server when handed a FetchCommand, then applies any component
 * updates that come back to the current page; other command types are ignored. The panel is its
 * own callback. execute marks the start of a FETCH event and issues the request. onSuccess or
 * onFailure then closes that event once the service calls back, whether the updates apply cleanly,
 * processing throws, or the call itself fails.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandException;
import com.ibm.tenx.ui.gwt.shared.command.CommandHandler;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.command.FetchCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.service.Data;
import com.ibm.tenx.ui.gwt.shared.service.DataRequest;
import com.ibm.tenx.ui.gwt.shared.service.ServiceFactory;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.ArrayList;

class DataPanel extends FlowPanel implements IComponent, CommandHandler, AsyncCallback<Data> {
    DataPanel(ComponentValues values) {
        super(values);
    }

    @Override
    public void onFailure(Throwable caught) {
        ExceptionUtil.handleException(caught);
        WidgetUtil.dispatchEventEnd(this, EventType.FETCH);
    }

    @Override
    public void onSuccess(Data data) {
        try {
            tryProcessResponse(data);
        } catch (Throwable t) {
            ExceptionUtil.handleException(t);
        } finally {
            // The finally block ends the FETCH event even when applying the updates throws, so a
            // started fetch is not left open.
            WidgetUtil.dispatchEventEnd(this, EventType.FETCH);
        }
    }

    @Override
    public void execute(ComponentCommand cmd) throws CommandException {
        if (cmd instanceof FetchCommand) {
            Page page = Page.getInstance();

            // fire the start event only if fetch is needed
            WidgetUtil.dispatchEventStart(this, EventType.FETCH);

            // The request identifies the page by its ID and serial number, names this panel as the
            // target, and carries the page state.
            DataRequest request = DataRequest.createDefaultRequest(page.getID(),
                    page.getSerialNumber(), getID(), page.getState());
            ServiceFactory.getInstance().createService().getData(request, this);
        }
    }

    private void tryProcessResponse(Data data) {
        ArrayList<ComponentUpdate> updates = data.getServerUpdates();
        // An empty update list skips the page lookup and update processing entirely.
        if (!updates.isEmpty()) {
            Page page = Page.getInstance();
            FireEventHandler.processUpdates(page, updates);
        }
    }
}
