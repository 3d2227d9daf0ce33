package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.event.EventListener;

/**
 * Allows listening for {@link Table} cell events.
 * 
 */
public interface TableCellListener extends EventListener {

  /**
   * Called when a cells value is changed.
   * 
   * @param e
   */
  public void onValueChanged(TableCellEvent e);
  
  /**
   * Called when a cell is toggled between edit and view mode.
   * 
   * @param e
   */
  public void onModeChanged(TableCellEvent e);

}
