/*
 * Shows a Table inside a minimizable, maximizable dialog that takes its caption and size from the
 * table's own preferences, and opens it maximized when the table prefers that.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

public class TableDialog extends Dialog implements TableListener
{
  private Table _table;

  public TableDialog(Table table, boolean modal, Buttons buttons)
  {
    super(table.getTitle(), table.getPreferredWidth(), table.getPreferredHeight(), modal, buttons);
    
    // The title has already gone to the dialog caption, so clearing it keeps it from showing
    // twice.
    table.setTitle(null);
    
    _table = table;
    _table.setFullWidth();
    _table.addListener(this);

    setContent(table);
    setMinimizable(true);
    setMaximizable(true);
    
    if (table.prefersMaximized())
    {
      setMaximized();
    }
  }

  public Table getTable()
  {
    return _table;
  }

  @Override
  public void tableChanged(TableEvent e)
  {
  }
}
