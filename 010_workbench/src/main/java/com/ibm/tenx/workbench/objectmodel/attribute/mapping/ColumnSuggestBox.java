/*
 * A suggest box whose items are the ColumnDefinitions of a table, each labelled with whether an
 * attribute of the entity maps it, with colDefn preselected. Unlike ColumnListBox, it needs a
 * non-null entity, keeps the table's column order and has no new-column entry.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.DefaultSuggestBox;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.HashMap;
import java.util.Map;

class ColumnSuggestBox extends DefaultSuggestBox<ColumnDefinition>
{
  ColumnSuggestBox(EntityDefinition entityDefn, TableDefinition tableDefn,
      ColumnDefinition colDefn)
  {
    super(WorkbenchMessages.SELECT_COLUMN_OR_TYPE_A_NEW_ONE);

    // compute all currently mapped columns of this entity, keyed by
    // upper-case column name
    Map<String, AttributeDefinition> existingMappings = new HashMap<String, AttributeDefinition>();
    // Builds a map from upper-case column name to the attribute that maps it; if two attributes
    // map the same column, the last one wins.
    for(AttributeDefinition attributeDefn : entityDefn.getAttributes())
    {
      for(String mappedColumn : attributeDefn.getMappedColumns())
      {
        existingMappings.put(mappedColumn.toUpperCase(), attributeDefn);
      }
    }

    for(ColumnDefinition aColDefn : tableDefn.getColumns())
    {
      String displayValue = aColDefn.getName().toUpperCase();

      // note in the display value whether the column is already mapped,
      // and by which attribute
      AttributeDefinition alreadyMappedBy = existingMappings.get(aColDefn.getName().toUpperCase());
      // An unmapped column "id" is labelled "*ID (unmapped)"; one mapped by "name" is labelled "ID
      // (mapped by name)".
      if(alreadyMappedBy == null)
      {
        displayValue = "*" + displayValue + " (unmapped)";
      }
      else
      {
        displayValue = displayValue + " (mapped by " + alreadyMappedBy.getName() + ")";
      }
      addItem(aColDefn, displayValue);
    }

    // Set after all items are added so the value can match one of them.
    setValue(colDefn);
  }
}
