package com.ibm.tenx.ui.table;

import java.util.List;

/**
 * A TableRow that can hold child rows, shown as a tree in an expandable Table.
 */
public interface TreeTableRow extends TableRow
{
  /**
   * Returns the child rows of this row, never null.
   */
  public List<TableRow> getChildren();

  /**
   * Adds a child row at the given index (-1 appends).
   */
  public void addChild(TableRow child, int index);

  /**
   * Removes a child row.
   */
  public void removeChild(TableRow child);

  /**
   * Removes all child rows.
   */
  public void removeAll();

  /**
   * Returns true if this row has no children.
   */
  public boolean isLeaf();
}
