package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;

import java.util.List;

/**
 * Represents a TableColumn group.
 * 
 *
 **/
public class TableColumnGroup {

  private Table _table;
  private String _text;
  
  /**
   * @param text used to uniquely identify the table group and column group.
   */
  public TableColumnGroup(Table table, Object text) {
    _table = table;
    _text = StringUtil.toString(text);
  }
 
  /**
   * Returns the text of the column group. 
   */
  public String getText() {
    return _text;
  }

  /**
   * Adds a normal (non-hyperlinked) column to the table grouped under this group name.
   */
  public TableColumn addColumn(String name, Object text) {
    return addColumn(name, text, false);
  }
  
  /**
   * Adds a column to the table grouped under this group name.  
   */
  public TableColumn addColumn(String name, Object text, boolean hyperlink) {
    // Grouped columns must be contiguous. Once a group already has a column, the table's last
    // column must belong to that same group. For example, adding to group A after the columns A,
    // A, B throws an exception.
    List<TableColumn> cols = _table.getColumns();
    if (!cols.isEmpty()) {
      boolean newGroup = true;
      for (TableColumn c: cols) {
        if (c.getGroup() != null && c.getGroup().equals(_text)) {
          newGroup = false;
          break;
        }
      }
      if (!newGroup) { // the group already exists
        TableColumn lastColumn = cols.get(cols.size()-1);
        if (lastColumn.getGroup() == null)
          throw new BaseRuntimeException("Attempt to add a column to group " + _text + " after ungrouped column.  "
              + "Grouped columns must be added contiguously.");
        if (!lastColumn.getGroup().equals(_text))
          throw new BaseRuntimeException("Attempt to add a column to group " + _text + " after group " + lastColumn.getGroup() 
              + ".  Grouped columns must be added contiguously.");
      }
    }
    // A hyperlinked group column is always PRIMARY_HYPERLINK, so its own cell value is the URL and
    // no URL column is needed next to it.
    TableColumn.Type type = TableColumn.Type.NORMAL;
    if (hyperlink) {
      type = TableColumn.Type.PRIMARY_HYPERLINK;
    }
    TableColumn col = new TableColumn(name, text, type);
    col.setGroup(_text);
    _table.addColumn(col);
    return col;
  }
  
}
