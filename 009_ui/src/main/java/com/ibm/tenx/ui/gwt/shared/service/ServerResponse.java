package com.ibm.tenx.ui.gwt.shared.service;

import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Server-to-client reply with component updates and timing figures.
 */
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

  /**
   * The processAsynchronously argument sets the incremental-processing flag read by
   * shouldProcessIncrementally.
   */
  public ServerResponse(ArrayList<ComponentUpdate> updates, boolean processAsynchronously, int incrementalBatchSize,
                        long serverTime, long dbTime)
  {
    _updates = updates;
    _processIncrementally = processAsynchronously;
    _incrementalBatchSize = incrementalBatchSize;
    _serverTime = serverTime;
    _dbTime = dbTime;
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
