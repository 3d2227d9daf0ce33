/*
 * An event whose source is a Table or an InternalTable; getTable casts the source back to Table.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.event.Event;

public class TableEvent extends Event
{
  public TableEvent(Table source)
  {
    super(source);
  }

  public TableEvent(InternalTable source)
  {
    super(source);
  }

  public Table getTable()
  {
    return (Table) getSource();
  }
}
