/*
 * A list box of upper-cased table names from the repository, followed by a sentinel entry for
 * creating a table. Choosing the sentinel opens NewTableDialog instead of reporting a value
 * change. A confirmed name is inserted, selected and then reported.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.WorkbenchMessages;

class TableListBox extends ListBox<String>
{
  private TableDefinition _new;

  TableListBox(MetadataRepository repository, String currentValue)
  {
    super(WorkbenchMessages.SELECT_X.args(MetadataMessages.TABLE));

    // Set before setValue so that a current value that is not among the repository tables is
    // handled by the add mode.
    setInvalidItemMode(InvalidItemMode.ADD);

    for (TableDefinition tableDefn : repository.getTables())
    {
      addItem(tableDefn.getName().toUpperCase());
    }

    // A placeholder definition whose name serves as the sentinel item key.
    _new = new NewTable();
    addItem(_new.getName(), UIMessages.NEW_OBJECT.args(MetadataMessages.TABLE).ellipsis()
        .translate());

    if (currentValue != null)
    {
      setValue(currentValue.toUpperCase());
    }

    addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
      }
    });
  }

  @Override
  public void fireValueChanged()
  {
    // When the sentinel is selected, a dialog opens instead of notifying listeners. If the dialog
    // is cancelled, nothing further is fired.
    if (getSelectedItem() != null && getSelectedItem().equals(_new.getName()))
    {
      NewTableDialog dialog = new NewTableDialog();
      dialog.addListener(new WindowListener()
      {
        public void windowClosed(WindowEvent e)
        {
          if (!e.isCancelled())
          {
            String tableName = (String)((NewTableDialog)e.getSource()).getValue();
            addTable(tableName, true);
          }
        }
      });
      dialog.setVisible(true);
    }
    else
    {
      super.fireValueChanged();
    }
  }

  void addTable(String tableName, boolean setValue)
  {
    // Removing and re-adding the sentinel keeps it the last item after the new table is inserted.
    removeItem(_new.getName());
    addItem(tableName.toUpperCase());
    addItem(_new.getName(), UIMessages.NEW_OBJECT.args(MetadataMessages.TABLE).ellipsis()
        .translate());

    if (setValue)
    {
      setValue(tableName.toUpperCase());
      // By now the selection is the new table name, so this call reaches super.fireValueChanged
      // instead of reopening the dialog.
      fireValueChanged();
    }
  }

  private static final class NewTable extends TableDefinition
  {
    private NewTable()
    {
      super(null);
      setName("ADD_A_NEW_TABLE");
    }
  }
}
