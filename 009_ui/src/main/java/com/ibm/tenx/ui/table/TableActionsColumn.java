package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.DeleteAction;
import com.ibm.tenx.ui.action.EnablementExpression;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables include an implicit column at the right side that include actions per
 * row.
 * <p>
 * By default, the table actions column supports deleting rows. Subclasses can
 * override this functionality.
 * 
 */
public class TableActionsColumn extends TableColumn implements TableCellRenderer
{
  private Table _table;
  private Table.Actions _actions;
  private DeleteAction _deleteAction;
  private String _deleteEnabledTooltip;
  private String _deleteDisabledTooltip;

  /**
   * Constructs the actions column.
   * 
   * @param table
   *          table to which this column belongs
   * @param text
   *          column header text
   * @param actions
   *          set of actions supported in this column
   */
  public TableActionsColumn(Table table, Object text, Table.Actions actions)
  {
    // The fixed name "_actions" identifies this column, and it is never sortable.
    super("_actions", text);
    _table = table;
    _actions = actions;
    _deleteAction = _table.getDeleteAction();

    // Row caching is turned on for the table whenever this column is created.
    _table.setCacheRows(true);

    // Tooltips are turned into strings once, so each row's button reuses the same text.
    _deleteEnabledTooltip = StringUtil.toString(UIMessages.DELETE);
    _deleteDisabledTooltip = StringUtil.toString(UIMessages.THIS_ROW_CANNOT_BE_DELETED);

    setRenderer(this);
    setSortable(false);
  }

  @Override
  public Object render(final TableRow row, TableColumn col)
  {
    return createActionsPanel(row);
  }

  /**
   * Creates the actions panel. Typically there is no need to override this
   * method. Instead, override {@link #createActions(TableRow)}.
   * 
   * @return the actions panel
   */
  protected Component createActionsPanel(TableRow row)
  {
    FlowPanel actionsPanel = new FlowPanel();

    for (Component action : createActions(row))
      actionsPanel.add(action);

    return actionsPanel;
  }

  /**
   * Creates the actions for the specified row. Subclasses can override this
   * method to add other actions.
   * 
   * @param row
   *          table row
   * @return the actions
   */
  protected List<Component> createActions(TableRow row)
  {
    List<Component> actions = new ArrayList<Component>(1);

    // DEFAULT and DELETE both give a delete button. Any other value gives an empty panel.
    switch (_actions)
    {
      case DEFAULT:
      case DELETE:
        actions.add(createDelete(row));
        break;
      default:
        break;
    }

    return actions;
  }

  /**
   * Returns true if the row is deletable according to the table's delete
   * action.
   * 
   * @param row
   *          table row
   * @return true if this row is deletable
   */
  protected boolean isDeletable(TableRow row)
  {
    // With no delete action or no enablement expression, every row counts as deletable.
    if (_deleteAction != null)
    {
      EnablementExpression expr = _deleteAction.getEnablementExpression();

      if (expr != null)
        return expr.matches(row);
    }

    return true;
  }

  /**
   * Creates the delete icon.
   * 
   * @param row
   *          the row for which this button will be created
   * 
   * @return the button
   */
  protected Component createDelete(final TableRow row)
  {
    IconButton delete = new IconButton(Icon.delete(Icon.Size.LARGE), null, UIMessages.DELETE);

    if (isDeletable(row))
    {
      delete.addActionListener(new ActionListener()
      {
        @Override
        public void onActionPerformed(ActionEvent e)
        {
          // The row is selected first, and the delete prompt is shown only if the selection
          // actually holds this row's key.
          _table.setSelectedKey(row.getKey());

          if (_table.getSelectedKeys() != null && _table.getSelectedKeys().contains(row.getKey()))
            _table.deletePrompt();
        }
      });

      delete.setTooltip(getDeleteEnabledTooltip(row));
    }
    else
    {
      // A row that cannot be deleted still shows a disabled button, and its tooltip explains why.
      delete.setEnabled(false);
      delete.setTooltip(getDeleteDisabledTooltip(row));
    }

    return delete;
  }

  /**
   * Gets the delete tooltip for the specified row. The default delete tooltip
   * is "Delete". Subclasses can override this method to provide a dynamic
   * tooltip.
   * 
   * @param row
   *          row in which this tooltip will appear
   * @return the delete tooltip
   */
  protected String getDeleteEnabledTooltip(TableRow row)
  {
    return _deleteEnabledTooltip;
  }

  /**
   * Sets the delete enabled tooltip to return for all rows. For finer control,
   * override {@link #getDeleteEnabledTooltip(TableRow)}.
   * 
   * @param tooltip
   *          the tooltip
   */
  public void setDeleteEnabledTooltip(Object tooltip)
  {
    _deleteEnabledTooltip = StringUtil.toString(tooltip);
  }

  /**
   * Gets the delete tooltip for the specified row. The default delete tooltip
   * is "This row can not be deleted". Subclasses can override this method to
   * provide a dynamic tooltip.
   * 
   * @param row
   *          row in which this tooltip will appear
   * @return the delete tooltip
   */
  protected String getDeleteDisabledTooltip(TableRow row)
  {
    return _deleteDisabledTooltip;
  }

  /**
   * Sets the delete disabled tooltip to return for all rows. For finer control,
   * override {@link #getDeleteDisabledTooltip(TableRow)}.
   * 
   * @param tooltip
   *          the tooltip
   */
  public void setDeleteDisabledTooltip(Object tooltip)
  {
    _deleteDisabledTooltip = StringUtil.toString(tooltip);
  }
}
