package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * TableData implementation which contains the data in a java.util.List data structure.
 */
public class DefaultTableData implements TableData
{
  private List<TableRow>  _rows = new ArrayList<TableRow>();
  private TableRow        _lastRow;
  /**
   * -1 means the total is unknown; getTotalRows() then falls back to the list size.
   */
  private int             _totalRows = -1;

  /**
   * Creates the data for the table, the number of rows being unknown.
   */
  public DefaultTableData()
  {
    this(-1);
  }

  /**
   * Creates the data for the Table with the given total number of rows.
   */
  public DefaultTableData(int totalRows)
  {
    _totalRows = totalRows;
  }

  /**
   * Creates the data from a list of TableRows, the number of rows being the size of the list.
   */
  public DefaultTableData(List<? extends TableRow> rows)
  {
    this(rows, rows.size());
  }

  /**
   * Creates the data from a list of TableRows, the number of rows being totalRows.
   */
  public DefaultTableData(List<? extends TableRow> rows, int totalRows)
  {
    _totalRows = totalRows;
    // The caller's list is kept, not copied, so later addRow calls modify that list.
    _rows = (List<TableRow>) rows;
  }

  /**
   * Add a new DefaultTableRow with the given key.
   */
  public void addRow(String key)
  {
    addRow(new DefaultTableRow(key));
  }

  /**
   * Add a new rendered row in the Table.
   */
  public void addRow(String key, Component row)
  {
    addRow(new ComponentTableRow(key, row));
  }

  /**
   * Add a new TableRow to the Table.
   */
  public void addRow(TableRow row)
  {
    _lastRow = row;
    _rows.add(row);
    // A known total never stays below the number of rows actually held; an unknown total stays -1.
    if (_totalRows != -1 && _rows.size() > _totalRows)
    {
      _totalRows = _rows.size();
    }
  }

  /**
   * Convenience method to set the value of the last added TableRow.
   */
  public void set(String column, Object value)
  {
    // set() works only on the most recently added row, and only when that row is a plain
    // DefaultTableRow.
    if (_lastRow == null)
    {
      throw new BaseRuntimeException("You must add a row before calling this method.");
    }
    else if (_lastRow instanceof ComponentTableRow)
    {
      throw new BaseRuntimeException("This method cannot be called for rows of type "
          + _lastRow.getClass() + ".");
    }
    else if (!(_lastRow instanceof DefaultTableRow))
    {
      throw new BaseRuntimeException("This method cannot be called for rows of type "
          + _lastRow.getClass() + ".");
    }
    ((DefaultTableRow) _lastRow).setValue(column, value);
  }

  /**
   * Returns the list of TableRows in this TableData.
   */
  @Override
  public List<TableRow> getRows()
  {
    return _rows;
  }

  /**
   * Returns the total number of rows in this TableData.
   */
  @Override
  public int getTotalRows()
  {
    if (_totalRows < 0)
    {
      _totalRows = _rows.size();
    }
    return _totalRows;
  }

  /**
   * Sets the total number of rows in this TableData.
   */
  public void setTotalRows(int totalRows)
  {
    _totalRows = totalRows;
  }
}
