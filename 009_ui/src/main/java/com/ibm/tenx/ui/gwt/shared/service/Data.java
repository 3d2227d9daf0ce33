package com.ibm.tenx.ui.gwt.shared.service;

import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Payload either requesting data (type and parent key) or answering with rows and server updates.
 */
public class Data implements Serializable
{
  private DataRequestType _requestType;
  private String _parentKey;
  private ArrayList<ComponentValues> _rows = new ArrayList<ComponentValues>();
  private ArrayList<ComponentUpdate> _serverUpdates = new ArrayList<ComponentUpdate>();

  @SuppressWarnings("unused")
  protected Data()
  {    
  }

  private Data(DataRequestType type, String parentKey)
  {
    _requestType = type;
    _parentKey = parentKey;
  }

  /**
   * Response form; the given lists replace the defaults, so null arguments make addRow and
   * addServerUpdate throw.
   */
  private Data(ArrayList<ComponentValues> rows,
               ArrayList<ComponentUpdate> serverUpdates)
  {
    _requestType = DataRequestType.DEFAULT;
    _rows = rows;
    _serverUpdates = serverUpdates;
  }

  /**
   * Default request with no parent key and empty row and update lists.
   */
  public static Data createDefaultData()
  {
    return new Data(DataRequestType.DEFAULT, null);
  }
  
  public static Data createChildrenData(String parentKey)
  {
    return new Data(DataRequestType.CHILDREN, parentKey);
  }
  
  public static Data createData(ArrayList<ComponentValues> rows, ArrayList<ComponentUpdate> serverUpdates)
  {
    return new Data(rows, serverUpdates);
  }

  public DataRequestType getRequestType()
  {
    return _requestType;
  }

  public String getParentKey()
  {
    return _parentKey;
  }

  /**
   * Mutates the list shared with getServerUpdates and with any list passed to createData.
   */
  public void addServerUpdate(ComponentUpdate update)
  {
    _serverUpdates.add(update);
  }

  public ArrayList<ComponentValues> getRows()
  {
    return _rows;
  }

  public ArrayList<ComponentUpdate> getServerUpdates()
  {
    return _serverUpdates;
  }

  public void addRow(ComponentValues values)
  {
    _rows.add(values);
  }
}
