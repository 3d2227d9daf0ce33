package com.ibm.tenx.ui.table;

/**
 * A TableRow whose values can be changed by name (usually the column name), for example by a cell
 * editor.
 */
public interface UpdatableTableRow extends TableRow
{
  /**
   * Sets the value in this row for the specified name.
   */
  public void setValue(String name, Object value);
}
