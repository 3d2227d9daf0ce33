/*
 * Shows a single-selection entity table in a dialog and closes it as soon as a row is selected,
 * keeping that row's entity for getEntity. A Clear button closes the dialog through the same OK
 * path with the entity set to null. The table is built by a static helper, because it has to be
 * passed to the superclass constructor before this instance exists.
 */
package com.ibm.tenx.app.ui.form.field;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableDialog;
import com.ibm.tenx.ui.window.Buttons;

public class SelectEntityDialog<E extends Entity> extends TableDialog
{
  private E _entity;

  public SelectEntityDialog(Object title, EntityDefinition entityDefn)
  {
    // Uses no where clause and keeps row-level security on.
    this(title, entityDefn, null, true);
  }

  /**
   * @param rowLevelSecurity
   *          Criteria for row level security.
   */
  public SelectEntityDialog(Object title, EntityDefinition entityDefn, Expression rowLevelSecurity)
  {
    // The expression becomes the table's where clause, and the table's own row-level security is
    // switched off.
    this(title, entityDefn, rowLevelSecurity, false);
  }

  public SelectEntityDialog(Object title, EntityDefinition entityDefn, Expression where,
    boolean applyRowLevelSecurity)
  {
    super(createTable(title, entityDefn, where, applyRowLevelSecurity), true, Buttons.CANCEL);
    init();
  }

  private void init()
  {
    getTable().addSelectionListener(new SelectionListener()
    {
      @Override
      public void onSelectionChanged(SelectionEvent e)
      {
        // Any change in selection tries to close the dialog at once.
        doWindowClosed();
      }
    });
    Button clear = new Button(AppMessages.CLEAR);
    clear.addActionListener(new ActionListener()
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        doClear();
      }
    });
    addAction(clear);
  }

  private void doClear()
  {
    _entity = null;
    // Closing with OK and a null entity lets callers tell a clear apart from a pick.
    doOkay();
  }

  private void doWindowClosed()
  {
    // A change that leaves nothing selected is ignored, and the dialog stays open.
    if (getTable().getSelectionCount() == 0)
    {
      return;
    }
    _entity = (E)((EntityTable)getTable()).getSelectedEntity();
    doOkay();
  }

  public E getEntity()
  {
    return _entity;
  }

  private static EntityTable createTable(Object title, EntityDefinition entityDefn,
    Expression where, boolean applyRowLevelSecurity)
  {
    EntityTable table = (EntityTable)entityDefn.createDefaultTable();
    table.setApplyRowLevelSecurity(applyRowLevelSecurity);
    table.setMode(Table.TableMode.SELECT);
    table.setSelectionMode(Table.SelectionMode.SINGLE);
    table.setTitle(title);
    table.setWhere(where);
    return table;
  }
}
