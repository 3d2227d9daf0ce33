/*
 * Server reply to a client event: the component updates to apply, whether to apply them in batches
 * and the batch size, plus the server and database times. Server code uses the field constructor.
 * Browser code rebuilds the reply from JSON text using the keys read in the second constructor.
 */
package com.ibm.tenx.ui.gwt.shared.service;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.ibm.tenx.ui.gwt.client.JSONUtil;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerResponse implements Serializable
{
  private ArrayList<ComponentUpdate> _updates;
  private boolean _processIncrementally;
  private int _incrementalBatchSize;
  private long _serverTime;
  private long _dbTime;

  @SuppressWarnings("unused")
  protected ServerResponse()
  {
  }

  public ServerResponse(ArrayList<ComponentUpdate> updates, boolean processAsynchronously, int incrementalBatchSize,
                        long serverTime, long dbTime)
  {
    _updates = updates;
    // The parameter is named processAsynchronously, but it sets the flag that
    // shouldProcessIncrementally returns.
    _processIncrementally = processAsynchronously;
    _incrementalBatchSize = incrementalBatchSize;
    _serverTime = serverTime;
    _dbTime = dbTime;
  }

  /**
   * Browser side: reads the reply the server writes for a fired event. "updates" is absent when the
   * server had none to send.
   */
  public ServerResponse(String json)
  {
    JSONObject object = JSONParser.parseStrict(json).isObject();
    _incrementalBatchSize = JSONUtil.toInt(object.get("incremental-batch-size"));
    _processIncrementally = JSONUtil.toBoolean(object.get("process-incrementally"));
    _dbTime = JSONUtil.toLong(object.get("db-time"));
    _serverTime = JSONUtil.toLong(object.get("server-time"));

    // When "updates" is absent, _updates stays null rather than empty, so callers of getUpdates
    // must handle null.
    JSONArray updates = (JSONArray)object.get("updates");
    if (updates != null)
    {
      _updates = new ArrayList<ComponentUpdate>();
      for (int i = 0; i < updates.size(); i++)
      {
        // isObject() returns null for an element that is not a JSON object, and that null is what
        // toComponentUpdate then receives.
        _updates.add(JSONUtil.toComponentUpdate(updates.get(i).isObject()));
      }
    }
  }

  public ArrayList<ComponentUpdate> getUpdates()
  {
    return _updates;
  }

  public boolean shouldProcessIncrementally()
  {
    return _processIncrementally;
  }

  public int getIncrementalBatchSize()
  {
    return _incrementalBatchSize;
  }

  public long getServerTime()
  {
    return _serverTime;
  }

  public long getDatabaseTime()
  {
    return _dbTime;
  }
}
