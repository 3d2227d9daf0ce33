/*
 * Singleton that picks the transport for server calls and reports each creation as session
 * activity.
 */
package com.ibm.tenx.ui.gwt.shared.service;

import com.google.gwt.core.client.GWT;
import com.ibm.tenx.ui.gwt.client.JSONService;
import com.ibm.tenx.ui.gwt.client.Page;

/**
 * Creates Service objects
 */
public class ServiceFactory {

    private static final ServiceFactory s_instance = new ServiceFactory();

    private ServiceFactory() {
    }

    public static ServiceFactory getInstance() {
        return s_instance;
    }

    public ServiceAsync createService() {
        // The timeout reset runs before either branch, so every created service keeps the session
        // timer alive.
        Page.getInstance().resetSessionTimeoutTimer();

        if (Page.getInstance().shouldFireEventsUsingJSON()) {
            return JSONService.getInstance();
        }

        // Falls back to GWT's generated RPC proxy.
        return GWT.create(Service.class);
    }

}
