/*
 * Edit form for a table definition with its name, sequence name and batch size, a Save As button
 * and a tab of the table's columns. setData records the table name as loaded and locks inherited
 * fields. validate adds reserved-word checks for tables that are not yet stored. save compares the
 * recorded name with the current one; after a rename of a saved table, it clears the generated XML
 * of each entity mapped to either name and commits the repository. setData must therefore run
 * before save for the rename check to mean anything.
 */
package com.ibm.tenx.workbench.datamodel;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.ReservedWords;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.datamodel.column.ColumnDefinitionTable;
import com.ibm.tenx.workbench.form.SaveAsButton;

/**
 * Form for viewing/editing Table objects
 * 
 */
public class TableDefinitionForm extends MetadataForm
{
  /**
   * Name of the table as last passed to setData; save uses it to detect a rename.
   */
  private String _origTableName;

  private SaveAsButton _saveAsButton;

  public TableDefinitionForm(MetadataRepository metadataRepository)
  {
    super(metadataRepository);

    addGroup(UIMessages.GENERAL);
    addField(TableDefinition.NAME, FieldLayout.STRETCH);
    addField(TableDefinition.SEQUENCE_NAME);
    addField(TableDefinition.SEQUENCE_BATCH_SIZE);

    _saveAsButton = new SaveAsButton(this, TableDefinition.NAME, TableDefinition.SEQUENCE_NAME);
    addActionRight(_saveAsButton);

    addTab(TableDefinition.COLUMNS, ColumnDefinitionTable.class);
  }

  @Override
  public void setData(FormData data)
  {
    super.setData(data);

    TableDefinition tableDefn = (TableDefinition) data;

    // Save As is enabled only when the loaded table is not transient.
    _saveAsButton.setEnabled(tableDefn.getMetadataState() != MetadataState.TRANSIENT);
    _origTableName = tableDefn.getName();

    lockFieldIfInherited(TableDefinition.NAME);
    lockFieldIfInherited(TableDefinition.SEQUENCE_NAME);
  }

  @Override
  public void validate(FormData data) throws ValidationException
  {
    super.validate(data);

    TableDefinition tableDefn = (TableDefinition) getData();
    // Reserved-word checks apply only to transient tables, so an existing table whose name is on
    // the list still passes validation.
    if (tableDefn.getMetadataState() == MetadataState.TRANSIENT)
    {
      // see if the name we're providing is on the list of reserved words
      if (ReservedWords.includes(getValue(TableDefinition.NAME)))
      {
        throw new ValidationException(CoreMessages.X_IS_POSSIBLY_A_RESERVED_WORD.args(getValue(TableDefinition.NAME)));
      }

      // The sequence name may be null, and in that case its check is skipped.
      if (getValue(TableDefinition.SEQUENCE_NAME) != null && ReservedWords.includes(getValue(TableDefinition.SEQUENCE_NAME)))
      {
        throw new ValidationException(CoreMessages.X_IS_POSSIBLY_A_RESERVED_WORD.args(getValue(TableDefinition.SEQUENCE_NAME)));
      }
    }
  }

  @Override
  public void save() throws BaseException, ValidationException
  {
    TableDefinition tableDefn = (TableDefinition) getData();
    // The original name and the saved state are captured before super.save(). As a result, a table
    // being saved for the first time was transient before the save and never triggers the cleanup.
    // Example: a saved table renamed from ORDERS to ORDER_HDR gives origTableName ORDERS and
    // currentTableName ORDER_HDR.
    String origTableName = _origTableName;
    boolean wasSaved = tableDefn.getMetadataState() == MetadataState.SAVED;

    super.save();

    String currentTableName = getValue(TableDefinition.NAME);

    if (wasSaved && !ObjectUtil.equals(origTableName, currentTableName))
    {
      // table name was changed, nuke all XML's that have been generated with this table mapping

      for (EntityDefinition entityDefn : getRepository().getEntities())
      {
        TableDefinition mappedTable = entityDefn.getTable();
        // Matching on both names clears entities that still point at the old name and entities
        // already mapped to the new one. Entities with no mapped table are skipped.
        if (mappedTable != null && (ObjectUtil.equals(mappedTable.getName(), origTableName) || ObjectUtil.equals(mappedTable.getName(), currentTableName)))
        {
          entityDefn.clearXml();
        }
      }

      // The commit happens only in the rename case and persists the cleared XML.
      getRepository().commit();
    }
  }
}
