/*
 * A named Action that, when performed, installs itself as the active filter on the InternalTable
 * given to it through setTable. Constructors taking Message arguments translate them once, at
 * construction. The text-only constructor reuses the text as the description, and every
 * constructor ends in the four-argument String form, which passes text and icon to Action.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;

/**
 * A filter that can be applied to an InternalTable
 */
public class Filter extends Action
{
  private InternalTable _table;

  public Filter(String name, String text)
  {
    this(name, text, text, null);
  }

  public Filter(String name, Message text)
  {
    this(name, text.translate(), text.translate(), null);
  }

  public Filter(String name, String text, String description)
  {
    this(name, text, description, null);
  }

  public Filter(String name, Message text, Message description)
  {
    this(name, text.translate(), description.translate(), null);
  }

  public Filter(String name, Icon icon)
  {
    this(name, (String) null, (String) null, icon);
  }

  public Filter(String name, Icon icon, String description)
  {
    this(name, null, description, icon);
  }

  public Filter(String name, Icon icon, Message description)
  {
    this(name, null, description.translate(), icon);
  }

  public Filter(String name, Message text, Message description, Icon icon)
  {
    this(name, text.translate(), description.translate(), icon);
  }

  public Filter(String name, String text, String description, Icon icon)
  {
    super(text, icon);
    setName(name);
    setDescription(description);
  }

  public void setTable(InternalTable table)
  {
    _table = table;
  }

  public InternalTable getTable()
  {
    return _table;
  }

  @Override
  public void onActionPerformed(ActionEvent e)
  {
    // setTable must have been called before the action fires; otherwise getTable() returns null
    // here.
    getTable().setFilter(this);
  }
}
