package com.ibm.tenx.ui.table;

import java.io.Serializable;

/**
 * Describes a class that can render a {@link Table} cell.
 * 
 * 
 */
public interface TableCellRenderer extends Serializable {

  /**
   * Render the value of a Table for a specific row and column. 
   * @param row The Table row
   * @param col The Table column
   * @return The rendered value
   */
  public Object render(TableRow row, TableColumn col);
  
}
