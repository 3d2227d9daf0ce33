/*
 * Asynchronous client view of the server calls: fetching features to check, a page as component
 * values, firing events for a server response, data requests, widget setup and log forwarding.
 * Each method returns nothing and delivers its result or failure through the supplied callback.
 */
package com.ibm.tenx.ui.gwt.shared.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.io.Serializable;
import java.util.ArrayList;

public interface ServiceAsync extends Serializable {

    public void getFeaturesToCheck(AsyncCallback<ArrayList<ClientFeature>> callback);

    public void getPage(ClientInfo info, AsyncCallback<ComponentValues> callback);

    public void fireEvent(ClientEvent event, AsyncCallback<ServerResponse> callback);

    public void getData(DataRequest request, AsyncCallback<Data> callback);

    /**
     * Both property sets travel as plain strings, and the callback receives the widget's component
     * values.
     */
    public void initWidget(
            String id,
            String widgetProperties,
            String initProperties,
            AsyncCallback<ComponentValues> callback);

    public void log(String clientID, String level, String msg, StackTraceElement[] stackTrace,
            AsyncCallback<Void> callback);

}
