/*
 * Table of foreign key definitions with name and column-list columns, and it edits rows in a
 * ForeignKeyDefinitionForm that shares this table's repository. The base constructor receives
 * TableDefinition.FOREIGN_KEYS and the default action set in addition to the type and repository.
 */
package com.ibm.tenx.workbench.datamodel;

import com.ibm.tenx.db.metadata.ForeignKeyDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;

public class ForeignKeyDefinitionTable extends MetadataTable<ForeignKeyDefinition>
{
  public ForeignKeyDefinitionTable(MetadataRepository metadataRepository)
  {
    super(MetadataType.FOREIGN_KEY, metadataRepository, TableDefinition.FOREIGN_KEYS, Actions.DEFAULT);
    addColumn(ForeignKeyDefinition.NAME, true);
    addColumn(ForeignKeyDefinition.COLUMNS);
  }

  @Override
  protected MetadataForm createForm()
  {
    return new ForeignKeyDefinitionForm(getRepository());
  }
}
