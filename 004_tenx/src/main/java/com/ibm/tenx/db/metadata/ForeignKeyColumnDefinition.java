/*
 * Metadata element for one column of a foreign key, holding the column's own name and the table
 * and column it references, all stored as properties.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.db.metadata.property.TableProperty;

/**
 * Foreign key column definition
 * 
 */
public class ForeignKeyColumnDefinition extends MetadataElement {

  public static final StringProperty NAME = new StringProperty(
      MetadataType.FOREIGN_KEY_COLUMN, "name", MetadataMessages.NAME, true, 30);
  public static final StringProperty REFERENCED_COLUMN = new StringProperty(
      MetadataType.FOREIGN_KEY_COLUMN, "referenced-column",
      MetadataMessages.REFERENCED_COLUMN, true, 30);
  public static final TableProperty REFERENCED_TABLE = new TableProperty(
      MetadataType.FOREIGN_KEY_COLUMN, "referenced-table",
      MetadataMessages.REFERENCED_TABLE, false, null);

  public ForeignKeyColumnDefinition(MetadataRepository repository) {
    super(MetadataType.FOREIGN_KEY_COLUMN, repository);
  }

  public String getName() {
    return getValue(NAME);
  }

  public TableDefinition getReferencedTable() {
    return getValue(REFERENCED_TABLE);
  }

  public String getReferencedColumn() {
    return getValue(REFERENCED_COLUMN);
  }

  @Override
  public void setDefaults() {
    super.setDefaults();
  }

  @Override
  public String toString() {
    // Renders as name=table.column, using the referenced table's own string form; for example,
    // CUST_ID=<table>.ID. A missing value prints as null.
    return getName() + "=" + getReferencedTable() + "." + getReferencedColumn();
  }

}
