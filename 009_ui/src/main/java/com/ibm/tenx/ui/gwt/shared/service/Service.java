/*
 * Declares the remote operations a client calls on the server. Requests go out as serializable
 * objects, and results come back as ComponentValues, Data or ServerResponse; the client can also
 * send log entries with their stack traces. Every operation reports failure by throwing
 * ServiceException.
 */
package com.ibm.tenx.ui.gwt.shared.service;

import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.io.Serializable;
import java.util.ArrayList;

public interface Service extends Serializable
{
  public ArrayList<ClientFeature> getFeaturesToCheck() throws ServiceException;
  
  public ComponentValues getPage(ClientInfo info) throws ServiceException;
  
  public ServerResponse fireEvent(ClientEvent clientEvent) throws ServiceException;

  public Data getData(DataRequest request) throws ServiceException;

  public ComponentValues initWidget(String widgetType, String widgetId, String value)
      throws ServiceException;
  
  public void log(String logMsg, String logType, String stackHash,
      StackTraceElement[] stackTrace) throws ServiceException;
}
