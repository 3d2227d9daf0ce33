/*
 * Turns a row's value for one column into what the table cell displays. It prefers a pending
 * edited value when the table has editable columns and that cell was updated. A non-null value is
 * then wrapped in a hyperlink when the column names a URL column; otherwise the column's Format is
 * applied, or a Date is converted to a string. Component values pass through unchanged.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Hyperlink;

import java.text.Format;
import java.util.Date;

/**
 * Renders a value for a particular cell in a Table.
 */
public class DefaultTableCellRenderer implements TableCellRenderer
{
  private static final Logger  s_log = Logger.getLogger(DefaultTableCellRenderer.class);

  private Table                _table;

  /**
   * Creates this cell renderer for the specified Table.
   */
  public DefaultTableCellRenderer(Table table)
  {
    _table = table;
  }

  protected Table getTable()
  {
    return _table;
  }

  /**
   * Renders a cell for the given row and column, using the row's value by default.
   */
  @Override
  public Object render(TableRow row, TableColumn column)
  {
    Object value = null;
    if (_table.hasEditableColumns() && _table.isUpdated(row, column))
    {
      value = _table.getUpdatedValue(row, column);
    }
    else
    {
      value = row.getValue(column.getName());
    }
    if (value != null)
    {
      if (column.getUrlColumnName() != null)
      {
        String url = (String) row.getValue(column.getUrlColumnName());
        if (url == null)
        {
          // A missing URL becomes an empty string, so a link is still built around the value; the
          // link opens in a "_new" target.
          url = "";
        }
        value = new Hyperlink(value, url);
        ((Hyperlink) value).setTarget("_new");
      }
      else if (!(value instanceof Component))
      {
        Format format = column.getFormat();
        if (format != null)
        {
          try
          {
            value = format.format(value);
          }
          catch (Throwable t)
          {
            // A formatting failure is logged and the unformatted value is kept, so one bad Format
            // does not stop the cell from rendering.
            s_log.error(t);
          }
        }
        else if (value instanceof Date)
        {
          value = StringUtil.toString(value);
        }
      }
    }
    return value;
  }
}
