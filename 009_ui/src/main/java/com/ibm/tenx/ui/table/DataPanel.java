package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.command.FetchCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.List;

public class DataPanel extends FlowPanel implements TableListener
{
  private Table _table;
  private TableRowsRenderer _rowsRenderer;
  /**
   * Makes sure at most one FetchCommand is pending between client round-trips; it is cleared when
   * updates or values are sent.
   */
  private boolean _fetchQueued;
  private boolean _ignoreTableChanged;

  DataPanel(Table table, TableRowsRenderer rowsRenderer)
  {
    _table = table;
    _table.addListener(this);
    _rowsRenderer = rowsRenderer;
  }

  TableRowsRenderer getRenderer()
  {
    return _rowsRenderer;
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.DATA_PANEL;
  }

  @Override
  public List<ComponentUpdate> getUpdates()
  {
    List<ComponentUpdate> updates = super.getUpdates();
    // Once updates are sent, the pending fetch has been delivered and a later change may queue
    // another.
    _fetchQueued = false;
    return updates;
  }

  @Override
  public void queue(ComponentCommand cmd)
  {
    if (cmd instanceof FetchCommand && _fetchQueued)
    {
      // a fetch is already queued, ignore this one
      return;
    }
    super.queue(cmd);
    if (cmd instanceof FetchCommand)
    {
      _fetchQueued = true;
    }
  }

  /**
   * Convert this component to a collection of values to create a new instance of the component on the client.
   */
  @Override
  public ComponentValues toValues()
  {
    // if a fetch hasn't been queued and we have data, then always auto-fetch
    if (!_fetchQueued && _table.getTotalRows() > 0)
    {
      // A fresh client instance gets its rows without waiting for a table change.
      _table.refresh();
    }
    ComponentValues values = super.toValues();
    _fetchQueued = false;
    return values;
  }

  @Override
  public void tableChanged(TableEvent e)
  {
    if (!_fetchQueued && !_ignoreTableChanged)
    {
      queue(new FetchCommand(false));
    }
  }

  public void fetch()
  {
    // ignore tableChanged() here because the default logic queues a fetch when
    // the table is changed, but in this case, we're processing a fetch so that
    // would be redundant
    _ignoreTableChanged = true;
    _table.setFetchInProgress(true);
    try
    {
      // remove all existing rows from the UI and then re-create from the Table
      // data
      removeAll();
      add(_rowsRenderer.render(_table));
      _table.fireTableChanged();
    }
    finally
    {
      _table.setFetchInProgress(false);
      _ignoreTableChanged = false;
    }
  }
}
