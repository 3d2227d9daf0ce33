package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.event.EventListener;

/**
 * Listens for action performed events that happen within a table cell.
 * 
 */
public interface TableActionListener extends EventListener
{
  /**
   * Invoked when an action is performed on a component in a table cell.
   * 
   * @param e
   *          the event object
   */
  public void onActionPerformed(TableActionEvent e);
}
