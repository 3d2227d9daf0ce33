package com.ibm.tenx.ui.table;

import java.io.Serializable;
import java.util.List;

/**
 * An interface used to pass data to a {@link Table}.
 */
public interface TableData extends Serializable
{
  /**
   * Returns the rows that should be displayed by the {@link Table}.
   */
  public List<? extends TableRow> getRows();

  /**
   * Returns the total number of available rows to display in the {@link Table}.
   */
  public int getTotalRows();
}
