/*
 * Serializable message that carries one component event from the browser, together with the page
 * id, a serial number and the component updates gathered before it. The page state string is not a
 * constructor argument. It is attached afterwards through setState and stays null until then.
 */
package com.ibm.tenx.ui.gwt.shared.service;

import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientEvent implements Serializable
{
  private String _pageId;
  private long _serialNumber;
  private String _state;  // page state
  private ArrayList<ComponentUpdate> _clientUpdates;
  private ComponentEvent _event;

  /**
   * Empty constructor that leaves every field null or zero; nothing in this class calls it.
   */
  @SuppressWarnings("unused")
  protected ClientEvent()
  {
  }

  public ClientEvent(String pageId, long serialNumber, ArrayList<ComponentUpdate> clientUpdates,
    ComponentEvent event)
  {
    _pageId = pageId;
    _serialNumber = serialNumber;
    _clientUpdates = clientUpdates;
    _event = event;
  }

  public String getPageId()
  {
    return _pageId;
  }

  public long getSerialNumber()
  {
    return _serialNumber;
  }

  public ArrayList<ComponentUpdate> getClientUpdates()
  {
    return _clientUpdates;
  }

  public ComponentEvent getEvent()
  {
    return _event;
  }

  public void setState(String state)
  {
    _state = state;
  }

  public String getState()
  {
    return _state;
  }
}
