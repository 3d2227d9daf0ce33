/*
 * Lists entities whose table mapping disagrees with the table, and opens a form for any of them.
 * Clicking an entity's primary hyperlink refetches it and opens a dialog. The dialog shows the
 * entity's general properties plus two tabs: attributes mapped to columns the table does not
 * define, and table columns that no attribute maps. Column names are compared upper-cased on both
 * sides.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.objectmodel.entity.EntityDefinitionTable;

import java.util.ArrayList;
import java.util.List;

public class EntitiesWithDifferencesTab extends EntitiesTab
{
  public EntitiesWithDifferencesTab(MetadataRepository repository, List<EntityDefinition> entities)
  {
    // The title is the fixed differences-found message followed by the entity count.
    super(WorkbenchMessages.DIFFERENCES_FOUND, repository, entities);
  }

  @Override
  protected Component createContent()
  {
    return new EntitiesWithDifferencesTable(getRepository(), getEntities());
  }

  private static final class EntitiesWithDifferencesTable extends EntityDefinitionTable
  {

    private EntitiesWithDifferencesTable(MetadataRepository repository, List<EntityDefinition> entities)
    {
      super(repository);
      setToolbarVisible(false);
      setRows(entities);
    }

    @Override
    public void primaryHyperlinkClicked(TableRow row, TableColumn column)
    {
      EntityDefinition entityDefn = (EntityDefinition) row;

      // The form is built from the object that refetch returns, not from the clicked row.
      entityDefn = (EntityDefinition) entityDefn.refetch(true);

      Form form = createForm(entityDefn);

      new FormDialog(form, false).setVisible(true);
    }

    private MetadataForm createForm(EntityDefinition entityDefn)
    {
      return new EntityWithDifferencesForm(getRepository(), entityDefn);
    }
  }

  private static final class EntityWithDifferencesForm extends MetadataForm
  {
    @SuppressWarnings("unchecked")
    private EntityWithDifferencesForm(MetadataRepository repository, EntityDefinition entityDefn)
    {
      super(repository, Actions.NONE);

      addGroup(UIMessages.GENERAL);

      addField((MetadataProperty) EntityDefinition.NAME);
      addField((MetadataProperty) EntityDefinition.TABLE);
      addField((MetadataProperty) EntityDefinition.PLURAL);
      addField((MetadataProperty) EntityDefinition.IDENTIFYING_ATTRIBUTE);
      addField((MetadataProperty) EntityDefinition.CLASS_NAME, FieldLayout.START_NEWLINE_AND_STRETCH);
      addField((MetadataProperty) EntityDefinition.IMPLEMENTS, FieldLayout.START_NEWLINE_AND_STRETCH);
      addField((MetadataProperty) EntityDefinition.IDENTITY_GENERATOR_TYPE);
      addField((MetadataProperty) EntityDefinition.IDENTITY_GENERATOR_INFO);
      addField((MetadataProperty) EntityDefinition.DEFAULT_TABLE, FieldLayout.START_NEWLINE_AND_STRETCH);
      addField((MetadataProperty) EntityDefinition.DEFAULT_FORM, FieldLayout.START_NEWLINE_AND_STRETCH);
      addField((MetadataProperty) EntityDefinition.DESCRIPTION);

      TableDefinition tableDefn = entityDefn.getTable();

      // An attribute is added to unresolvedAttributes once, at its first mapped column the table
      // does not define. The break also stops recording that attribute's later columns, so those
      // columns count as unmapped below unless another attribute maps them.
      List<AttributeDefinition> unresolvedAttributes = new ArrayList<AttributeDefinition>();
      List<String> referencedColumns = new ArrayList<String>();
      for (AttributeDefinition attribute : entityDefn.getAttributes())
      {
        List<String> mappedColumns = attribute.getMappedColumns();
        if (!mappedColumns.isEmpty())
        {
          for (String mappedColumn : mappedColumns)
          {
            referencedColumns.add(mappedColumn.toUpperCase());
            if (!tableDefn.definesColumn(mappedColumn))
            {
              unresolvedAttributes.add(attribute);
              break;
            }
          }
        }
      }

      // Example: with table columns ID, NAME and CREATED and attributes mapped to id and name, ID
      // and NAME are referenced, so only CREATED is unmapped.
      List<ColumnDefinition> unmappedColumns = new ArrayList<ColumnDefinition>();
      for (ColumnDefinition columnDefn : tableDefn.getColumns())
      {
        if (!referencedColumns.contains(columnDefn.getName().toUpperCase()))
        {
          unmappedColumns.add(columnDefn);
        }
      }

      // The unresolved-attributes tab is editable (read-only false), and the unmapped-columns tab
      // is built with attribute generation turned on.
      addTab(new AttributesTab(WorkbenchMessages.UNRESOLVED_MAPPINGS, repository, unresolvedAttributes, false));
      addTab(new ColumnsTab(WorkbenchMessages.UNMAPPED_COLUMNS, repository, unmappedColumns, true));

      // The entity becomes the form's data only after every field and tab is added.
      setData(entityDefn);
    }
  }
}
