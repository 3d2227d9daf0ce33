/*
 * A drop-down of a table's columns in which each entry can be labelled with whether an attribute
 * of an entity already maps it, followed by a last entry for adding a new column. The constructor
 * fills the column entries in sorted order, and init then appends the new-column entry and applies
 * the starting value. fireValueChanged catches a selection of that entry and opens a dialog. A
 * confirmed name goes through addColumn, which adds it here and to every other ColumnListBox on
 * the current page whose table has the same name.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ColumnListBox extends ListBox<String>
{
  /**
   * Only its name is used, so that addColumn can find sibling boxes built on the same table.
   */
  private TableDefinition _tableDefn;
  /**
   * A placeholder column whose name is the item key of the new-column entry; fireValueChanged
   * compares the selected item against it.
   */
  private ColumnDefinition _new;

  ColumnListBox(EntityDefinition entityDefn, TableDefinition tableDefn, String currentValue)
  {
    super(WorkbenchMessages.SELECT_X.args(MetadataMessages.COLUMN));

    _tableDefn = tableDefn;

    setInvalidItemMode(InvalidItemMode.ADD);

    // compute all currently mapped columns of this entity, keyed by
    // upper-case column name
    Map<String, AttributeDefinition> existingMappings = new HashMap<String, AttributeDefinition>();
    // entityDefn may be null, as in the many-to-many rows; the map then stays empty and the labels
    // stay plain upper-case names.
    if(entityDefn != null)
    {
      for(AttributeDefinition attributeDefn : entityDefn.getAttributes())
      {
        for(String mappedColumn : attributeDefn.getMappedColumns())
        {
          // Keys are upper-cased so the lookup below matches whatever the case; if two attributes
          // map the same column, the last one iterated wins.
          existingMappings.put(mappedColumn.toUpperCase(), attributeDefn);
        }
      }
    }

    List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>(tableDefn.getColumns());
    // Sorts with ColumnDefinition's own ordering on a copy, so the table's column list is left in
    // its order.
    Collections.sort(columns);
    for(ColumnDefinition aColDefn : columns)
    {
      String displayValue = aColDefn.getName().toUpperCase();

      // note in the display value whether the column is already mapped,
      // and by which attribute
      if(entityDefn != null)
      {
        AttributeDefinition alreadyMappedBy = existingMappings.get(aColDefn.getName().toUpperCase());
        if(alreadyMappedBy == null)
        {
          // For example, an unmapped column "id" shows as "*ID (unmapped)", and one mapped by
          // attribute "name" as "ID (mapped by name)".
          displayValue = "*" + displayValue + " (unmapped)";
        }
        else
        {
          displayValue = displayValue + " (mapped by " + alreadyMappedBy.getName() + ")";
        }
      }

      // The item key is the column name as stored; only the label carries the upper-casing and the
      // mapping note.
      addItem(aColDefn.getName(), displayValue);
    }

    // Runs after the columns are added, so the new-column entry ends up last.
    init(currentValue);
  }

  private void init(String currentValue)
  {
    _new = new NewColumn();
    addItem(_new.getName(), UIMessages.NEW_OBJECT.args(MetadataMessages.COLUMN).ellipsis().translate());

    if(currentValue != null)
    {
      // Upper-cased to match the upper-case names used for columns added through addColumn.
      setValue(currentValue.toUpperCase());
    }

    // add a no-op value listener
    addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
      }
    });
  }

  /**
   * Selecting the new-column entry opens the dialog instead of notifying listeners. After a
   * confirmed name, addColumn selects it and calls this again, and that call reaches super because
   * the selection is no longer the placeholder.
   */
  @Override
  public void fireValueChanged()
  {
    if(getSelectedItem() != null && getSelectedItem().equals(_new.getName()))
    {
      NewColumnDialog dialog = new NewColumnDialog();
      dialog.addListener(new WindowListener()
      {
        public void windowClosed(WindowEvent e)
        {
          if(!e.isCancelled())
          {
            String colName = (String)((NewColumnDialog)e.getSource()).getValue();
            addColumn(colName, true, true);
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

  /**
   * setValue decides whether the new name is selected and the change fired, and addToOthers
   * decides whether sibling boxes get it too. Siblings are called with false, false, so they
   * neither recurse nor change their selection.
   */
  private void addColumn(String name, boolean setValue, boolean addToOthers)
  {
    // The placeholder is removed and added again so that it stays after the new column.
    removeItem(_new.getName());
    // Single-argument addItem: key and label are both the upper-case name, with no mapping note.
    addItem(name.toUpperCase());
    addItem(_new.getName(), UIMessages.NEW_OBJECT.args(MetadataMessages.COLUMN).ellipsis().translate());

    if(setValue)
    {
      setValue(name.toUpperCase());
      fireValueChanged();
    }

    if(addToOthers)
    {
      // also add the column to any other column list boxes that are
      // based on the same table
      for(Component c : Page.currentPage().getComponents(true))
      {
        if(c != this && c instanceof ColumnListBox)
        {
          ColumnListBox clb = (ColumnListBox)c;
          // Table names are compared case-insensitively.
          if(clb._tableDefn.getName().equalsIgnoreCase(_tableDefn.getName()))
          {
            clb.addColumn(name, false, false);
          }
        }
      }
    }
  }

  /**
   * A ColumnDefinition built with a null repository and used only for its fixed name.
   */
  private final static class NewColumn extends ColumnDefinition
  {
    private NewColumn()
    {
      super(null);
      setName("ADD_A_NEW_COLUMN");
    }
  }
}
