/*
 * Carries data exchanged for a data source: a request type, an optional parent key, rows of
 * ComponentValues and pending ComponentUpdates from the server. Server code builds instances
 * through the static factories, addRow and addServerUpdate. Browser code rebuilds an instance from
 * JSON text with the keys "type", "parent-key", "rows" and "updates".
 */
package com.ibm.tenx.ui.gwt.shared.service;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.ibm.tenx.ui.gwt.client.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.io.Serializable;
import java.util.ArrayList;

public class Data implements Serializable
{
  private DataRequestType _requestType;
  private String _parentKey;
  /**
   * Both lists start empty so the request-type constructor and the JSON constructor can append to
   * them; createData replaces both lists with the caller's own.
   */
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

  private Data(ArrayList<ComponentValues> rows,
               ArrayList<ComponentUpdate> serverUpdates)
  {
    // Data built directly from rows is always tagged DEFAULT.
    _requestType = DataRequestType.DEFAULT;
    _rows = rows;
    _serverUpdates = serverUpdates;
  }

  /**
   * Browser side: reads the reply the server writes for a data request (type, parent key, rows and
   * server updates).
   */
  public Data(String json)
  {
    JSONObject object = JSONParser.parseStrict(json).isObject();
    // The "type" text must name a DataRequestType constant exactly, or valueOf throws
    // IllegalArgumentException.
    _requestType = DataRequestType.valueOf(JSONUtil.toString(object.get("type")));
    _parentKey = JSONUtil.toString(object.get("parent-key"));

    JSONArray rows = (JSONArray)object.get("rows");
    // A missing "rows" or "updates" key leaves that list empty rather than null.
    if (rows != null)
    {
      for (int i = 0; i < rows.size(); i++)
      {
        // isObject() returns null for an element that is not a JSON object, and that null is what
        // toComponentValues then receives.
        _rows.add(JSONUtil.toComponentValues(rows.get(i).isObject()));
      }
    }

    JSONArray updates = (JSONArray)object.get("updates");
    if (updates != null)
    {
      for (int i = 0; i < updates.size(); i++)
      {
        _serverUpdates.add(JSONUtil.toComponentUpdate(updates.get(i).isObject()));
      }
    }
  }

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
