/*
 * Metadata element for a named foreign key; its COLUMNS list property holds
 * ForeignKeyColumnDefinition children of the FOREIGN_KEY_COLUMN type.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.util.List;

/**
 * Foreign key definition
 * 
 */
public class ForeignKeyDefinition extends MetadataElement {

  public static final StringProperty NAME = new StringProperty(MetadataType.FOREIGN_KEY,
      "name",
      MetadataMessages.NAME,
      true,
      30);
  public static final ListProperty<ForeignKeyColumnDefinition> COLUMNS = new ListProperty<>(
      MetadataType.FOREIGN_KEY, "columns", MetadataMessages.COLUMNS, MetadataType.FOREIGN_KEY_COLUMN);

  public ForeignKeyDefinition(MetadataRepository repository) {
    super(MetadataType.FOREIGN_KEY, repository);
  }

  public String getName() {
    return getValue(NAME);
  }

  public void setName(String name) {
    setValue(NAME, name);
  }

  public List<ForeignKeyColumnDefinition> getColumns() {
    return getValue(COLUMNS);
  }

  /**
   * Replaces the current columns with the given ones, in the given order; a null list throws
   * NullPointerException after the old columns have already been removed.
   */
  public void setColumns(List<ForeignKeyColumnDefinition> columns) {
    removeAllElements(COLUMNS);
    for (ForeignKeyColumnDefinition column : columns) {
      addElement(COLUMNS, column);
    }
  }

  @Override
  public void setDefaults() {
    super.setDefaults();
  }

  @Override
  public String toString() {
    // Joins the columns' string forms with commas, for example A=T.X, B=T.Y; a key with no columns
    // gives an empty string.
    StringBuffer sb = new StringBuffer();
    for (ForeignKeyColumnDefinition column : getColumns()) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(column);
    }
    return sb.toString();
  }

}
