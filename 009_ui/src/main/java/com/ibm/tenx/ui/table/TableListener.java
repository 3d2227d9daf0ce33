/*
 * Callback contract for receiving TableEvent notifications from a table.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.event.EventListener;

public interface TableListener extends EventListener {
  void tableChanged(TableEvent e);
}
