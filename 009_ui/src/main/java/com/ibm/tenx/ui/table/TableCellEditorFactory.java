package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.misc.HasValue;

import java.io.Serializable;

/**
 * Creates editors for cells in a table.
 * 
 */
public interface TableCellEditorFactory extends Serializable
{
  /**
   * Creates the editor for the given row and column.
   * 
   * @param row
   *          row in which the editor will appear
   * @param column
   *          column in which the editor will appear
   * @return the editor
   */
  public HasValue<?> createEditor(TableRow row, TableColumn column);
}
