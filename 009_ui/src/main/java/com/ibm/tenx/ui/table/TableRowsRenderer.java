package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.Component;

import java.io.Serializable;

/**
 * Renders the rows of the given table as a Component.
 */
public interface TableRowsRenderer extends Serializable {
  /**
   * Returns the component that displays the given table's rows.
   */
  public Component render(Table table);
}
