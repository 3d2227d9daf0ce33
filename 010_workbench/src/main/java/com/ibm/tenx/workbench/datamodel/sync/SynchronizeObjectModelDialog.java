/*
 * Compares the repository's entities with its tables and shows the mismatches in a maximized
 * dialog with three tabs: entities with no table, non-join tables with no entity, and entities
 * whose attributes and table columns disagree. Entities are first indexed by upper-cased table
 * name, and then each table is looked up in that index. differencesFound uses the same column
 * check as the differences form, so the two must change together.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.WindowState;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchronizeObjectModelDialog extends Dialog
{
  public SynchronizeObjectModelDialog(MetadataRepository repository)
  {
    super(WorkbenchMessages.SYNCHRONIZE_OBJECT_MODEL, 800, 600, false, Buttons.CLOSE);

    setState(WindowState.MAXIMIZED);
    setMaximizable(true);

    List<EntityDefinition> unmappedEntities = new ArrayList<EntityDefinition>();
    List<TableDefinition> unmappedTables = new ArrayList<TableDefinition>();
    List<EntityDefinition> entitiesWithDifferences = new ArrayList<EntityDefinition>();

    List<String> tableNames = new ArrayList<String>();
    Map<String,EntityDefinition> entitiesByTableName = new HashMap<String,EntityDefinition>();

    // Cache the names of all tables

    for (TableDefinition tableDefn : repository.getTables())
    {
      tableNames.add(tableDefn.getName().toUpperCase());
    }

    // Cache all of the mapped entities in a map keyed by table name

    for (EntityDefinition entityDefn : repository.getEntities())
    {
      // Entities without a table go straight to the unmapped list and are never checked for
      // differences.
      if (entityDefn.getTable() == null)
      {
        unmappedEntities.add(entityDefn);
      }
      else
      {
        // If two entities map to the same table name, the later one replaces the earlier one in
        // the map, and the earlier one appears in no tab.
        entitiesByTableName.put(entityDefn.getTable().getName().toUpperCase(), entityDefn);
      }
    }

    // Find the unmapped tables, as well as the mappings that have differences

    for (TableDefinition tableDefn : repository.getTables())
    {
      EntityDefinition mappedEntity = entitiesByTableName.get(tableDefn.getName().toUpperCase());
      if (mappedEntity == null)
      {
        // A table with no entity is reported only when it is not a join table.
        if (!tableDefn.isJoinTable())
        {
          unmappedTables.add(tableDefn);
        }
      }
      else if (differencesFound(tableDefn, mappedEntity))
      {
        entitiesWithDifferences.add(mappedEntity);
      }
    }

    TabPanel tabs = new TabPanel();
    tabs.add(new EntitiesTab(WorkbenchMessages.UNMAPPED_ENTITIES, repository, unmappedEntities));
    tabs.add(new TablesTab(WorkbenchMessages.UNMAPPED_TABLES, repository, null, unmappedTables, false, false, true));
    tabs.add(new EntitiesWithDifferencesTab(repository, entitiesWithDifferences));
    setContent(tabs);
  }

  /**
   * Returns true at the first mapped column the table does not define. If there is none, it
   * returns true at the first table column no attribute references, and false otherwise. Example:
   * attributes mapped to id and name against columns ID and NAME give false; adding a column
   * CREATED gives true.
   */
  private static boolean differencesFound(TableDefinition tableDefn, EntityDefinition entityDefn)
  {
    List<String> referencedColumns = new ArrayList<String>();

    for (Attribute attribute : entityDefn.getAttributes())
    {
      List<String> mappedColumns = attribute.getMappedColumns();
      if (!mappedColumns.isEmpty())
      {
        for (String mappedColumn : mappedColumns)
        {
          referencedColumns.add(mappedColumn.toUpperCase());
          if (!tableDefn.definesColumn(mappedColumn))
          {
            return true;
          }
        }
      }
    }

    for (ColumnDefinition columnDefn : tableDefn.getColumns())
    {
      if (!referencedColumns.contains(columnDefn.getName().toUpperCase()))
      {
        return true;
      }
    }

    return false;
  }
}
