/*
 * Browser-to-server request for data from one data source on a page, tagged with a serial number,
 * an optional state string and a request type. Each of the three factories sets a type and its
 * matching keys. DEFAULT has null keys, KEYS stores the caller's list and CHILDREN wraps a single
 * parent key. getParentKey succeeds only when exactly one key is present, which
 * createChildrenRequest always provides.
 */
package com.ibm.tenx.ui.gwt.shared.service;

import java.io.Serializable;
import java.util.ArrayList;

public class DataRequest implements Serializable
{
  private String _pageId;
  private long _serialNumber;
  private String _dataSourceId;
  /**
   * Null for DEFAULT requests. The KEYS list is stored by reference as passed, so later changes by
   * the caller show through getKeys.
   */
  private ArrayList<String> _keys;
  private DataRequestType _type;
  private String _state;

  protected DataRequest()
  {
  }

  private DataRequest(String pageId, long serialNumber, String dataSourceId, ArrayList<String> keys,
                      DataRequestType type)
  {
    _pageId = pageId;
    _serialNumber = serialNumber;
    _dataSourceId = dataSourceId;
    _keys = keys;
    _type = type;
  }

  public static DataRequest createDefaultRequest(String pageId, long serialNumber, String dataSourceId,
                                                 String state)
  {
    DataRequest request = new DataRequest(pageId, serialNumber, dataSourceId, null, DataRequestType.DEFAULT);
    request.setState(state);
    return request;
  }

  public static DataRequest createKeysRequest(String pageId, long serialNumber, String dataSourceId,
                                              ArrayList<String> keys, String state)
  {
    DataRequest request = new DataRequest(pageId, serialNumber, dataSourceId, keys, DataRequestType.KEYS);
    request.setState(state);
    return request;
  }
  
  public static DataRequest createChildrenRequest(String pageId, long serialNumber, String dataSourceId,
                                                  String key, String state)
  {
    ArrayList<String> keys = new ArrayList<String>();
    keys.add(key);
    DataRequest request = new DataRequest(pageId, serialNumber, dataSourceId, keys, DataRequestType.CHILDREN);
    request.setState(state);
    return request;
  }

  public String getPageId()
  {
    return _pageId;
  }

  public long getSerialNumber()
  {
    return _serialNumber;
  }

  public String getDataSourceId()
  {
    return _dataSourceId;
  }

  public ArrayList<String> getKeys()
  {
    return _keys;
  }

  public DataRequestType getType()
  {
    return _type;
  }
  
  /**
   * Example: a CHILDREN request made with key "k" returns "k", while a DEFAULT request throws
   * because its keys are null.
   */
  public String getParentKey()
  {
    if (_keys == null)
    {
      throw new RuntimeException("DataRequest contains no keys!");
    }
    
    if (_keys.isEmpty())
    {
      throw new RuntimeException("No keys specified!");
    }
    
    if (_keys.size() > 1)
    {
      throw new RuntimeException("More than one key present!");
    }

    return _keys.get(0);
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
