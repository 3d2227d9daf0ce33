package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.DatabaseDialect;
import com.ibm.tenx.core.util.ListUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.property.DatabaseIdentifierFormat;
import com.ibm.tenx.db.metadata.property.IntegerProperty;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Database table metadata definition.
 */
public class TableDefinition
  extends MetadataElement
{
  public static final ListProperty<ColumnDefinition> COLUMNS =
    new ListProperty<ColumnDefinition>(
      MetadataType.TABLE,"columns",MetadataMessages.COLUMNS,MetadataType.COLUMN);

  public static final ListProperty<ConstrainedValue> FOREIGN_KEYS =
    new ListProperty<ConstrainedValue>(
      MetadataType.TABLE,"foreign-keys",MetadataMessages.FOREIGN_KEYS,
      MetadataType.FOREIGN_KEY);

  public static final StringProperty NAME =
    new StringProperty(
      MetadataType.TABLE,"name",MetadataMessages.NAME,true,30,new DatabaseIdentifierFormat(
        MetadataMessages.TABLE_NAME));

  public static final StringProperty SEQUENCE_NAME =
    new StringProperty(
      MetadataType.TABLE,"sequence-name",MetadataMessages.SEQUENCE_NAME,false,30,
      new DatabaseIdentifierFormat(MetadataMessages.SEQUENCE_NAME));

  public static final IntegerProperty SEQUENCE_BATCH_SIZE =
    new IntegerProperty(
      MetadataType.TABLE,"sequence-batch-size",MetadataMessages.SEQUENCE_BATCH_SIZE,false);

  /**
   * Constructor.
   * 
   * @param repo Repository that contains this element.
   */
  public TableDefinition(MetadataRepository repo)
  {
    super(MetadataType.TABLE,repo);
  }

  /**
   * Get table name.
   * 
   * @return Table name.
   */
  public String getName()
  {
    return getValue(NAME);
  }

  /**
   * Set table name.
   * 
   * @param name Table name.
   */
  public void setName(String name)
  {
    setValue(NAME,name);
  }

  /**
   * @param column Column to add.
   */
  public void addColumn(ColumnDefinition column)
  {
    addElement(COLUMNS,column);
  }

  /**
   * @param column Column to remove.
   */
  public void removeColumn(ColumnDefinition column)
  {
    removeElement(COLUMNS,column);
  }

  /**
   * @param name Name of the column to remove.
   */
  /* package */void removeColumn(String name)
  {
    // Matching here is exact and case-sensitive, unlike getColumn; only the first matching column
    // is removed, and the loop stops at once so the list is not iterated after it changes.
    for (ColumnDefinition colDefn : getColumns())
    {
      if (colDefn.getName().equals(name))
      {
        removeColumn(colDefn);
        break;
      }
    }
  }

  /**
   * Get table columns.
   * 
   * @return Table columns.
   */
  public List<ColumnDefinition> getColumns()
  {
    return getValue(COLUMNS);
  }

  /**
   * Get a column definition.
   * 
   * @param name Column name.
   */
  public ColumnDefinition getColumn(String name)
  {
    // A name qualified with this table's name, compared without case, is reduced to the bare
    // column name first; a name qualified with another table's name is left whole and so never
    // matches.
    if (name.toUpperCase().startsWith(getName().toUpperCase() + "."))
    {
      // Normalize names that include the table name:
      // "TABLE_NAME.COLUMN_NAME" becomes "COLUMN_NAME"
      name = ColumnDefinition.normalizeName(name);
    }
    // Matching ignores case, so "id" and "ID" find the same column; the first match in column
    // order wins.
    for (ColumnDefinition colDefn : getColumns())
    {
      if (colDefn.getName().equalsIgnoreCase(name))
      {
        return colDefn;
      }
    }
    // An unknown name throws rather than returning null; use definesColumn to test first.
    throw new BaseRuntimeException("Column not found in " + this + ": " + name);
  }

  /**
   * Check if this table defines a column.
   * 
   * @param name The column name.
   */
  public boolean definesColumn(String name)
  {
    // Same qualification rule and case-insensitive match as getColumn, but answers false instead
    // of throwing.
    if (name.toUpperCase().startsWith(getName().toUpperCase() + "."))
    {
      // Normalize names that include the table name:
      // "TABLE_NAME.COLUMN_NAME" becomes "COLUMN_NAME"
      name = ColumnDefinition.normalizeName(name);
    }
    for (ColumnDefinition colDefn : getColumns())
    {
      if (colDefn.getName().equalsIgnoreCase(name))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Get primary key columns.
   * 
   * @return Primary key columns.
   */
  public List<ColumnDefinition> getPrimaryKeys()
  {
    // Key columns are gathered in column order and then sorted, so the PRIMARY KEY clause follows
    // the columns' own ordering rather than their position in the table.
    List<ColumnDefinition> primaryKeys = new ArrayList<ColumnDefinition>();
    for (ColumnDefinition colDefn : getColumns())
    {
      if (colDefn.isPartOfKey())
      {
        primaryKeys.add(colDefn);
      }
    }

    // Sort the primary keys if there's more than one
    if (primaryKeys.size() > 1)
    {
      ListUtil.sort(primaryKeys);
    }

    return primaryKeys;
  }

  /**
   * Get name of table sequence.
   * 
   * @return Sequence name.
   */
  public String getSequenceName()
  {
    return getValue(SEQUENCE_NAME);
  }

  /**
   * Set name of table sequence.
   * 
   * @param sequenceName Sequence name.
   */
  public void setSequenceName(String sequenceName)
  {
    setValue(SEQUENCE_NAME,sequenceName);
  }

  /**
   * Get number of identifiers that sequence generates at a time.
   * 
   * @return Sequence batch size.
   */
  public Integer getSequenceBatchSize()
  {
    return getValue(SEQUENCE_BATCH_SIZE);
  }

  /**
   * Set number of identifiers that sequence generates at a time.
   * 
   * @param sequenceBatchSize Sequence batch size.
   */
  public void setSequenceBatchSize(int sequenceBatchSize)
  {
    setValue(SEQUENCE_BATCH_SIZE,sequenceBatchSize);
  }

  /**
   * Set default values.
   */
  @Override
  public void setDefaults()
  {
    super.setDefaults();
  }

  /**
   * Get SQL create statements for table.
   * 
   * @param dialect Database dialect.
   * @param typeNamesByType Database type name by type code.
   * @return DDL statements.
   */
  public List<DDLStatement> getCreateDdl(DatabaseDialect dialect,Map<Integer,String> typeNamesByType)
  {
    StringBuffer ddl = new StringBuffer();

    ddl.append("CREATE TABLE ");
    ddl.append(getName().toUpperCase());
    ddl.append("\n");
    ddl.append("(");
    for (ColumnDefinition column : getColumns())
    {
      // A comma goes before every column but the first; the check compares identity with the first
      // element, not equality.
      if (getColumns().get(0) != column)
      {
        ddl.append(",");
      }
      ddl.append("\n");
      ddl.append("    ");
      ddl.append(column.getName().toUpperCase());
      ddl.append(" ");
      ddl.append(column.getDdlType(typeNamesByType));
      // On SQL Server the identity clause must come straight after the type and before NOT NULL,
      // whereas MySQL takes AUTO_INCREMENT after NOT NULL; the two dialect blocks sit on either
      // side of the null check for that reason.
      if (dialect == DatabaseDialect.SQLSERVER)
      {
        if (column.isAutoIncrement())
        {
          // Both seed and increment are 1, so generated values run 1, 2, 3 and so on.
          ddl.append(" IDENTITY(1,1)"); // increment by 1, start at 1
        }
      }
      if (!column.allowsNull())
      {
        ddl.append(" NOT NULL");
      }
      if (dialect == DatabaseDialect.MYSQL)
      {
        if (column.isAutoIncrement())
        {
          ddl.append(" AUTO_INCREMENT");
        }
      }
    }

    // Primary key constraint
    StringBuffer pk = new StringBuffer();
    // A table with no key columns leaves pk empty and gets no PRIMARY KEY clause; two keys give,
    // for example, "PRIMARY KEY(A_ID, B_ID)".
    for (ColumnDefinition key : getPrimaryKeys())
    {
      if (pk.length() > 0)
      {
        pk.append(", ");
      }
      pk.append(key.getName().toUpperCase());
    }

    if (pk.length() > 0)
    {
      // The comma is needed because at least one column line comes before the constraint.
      ddl.append(",");
      ddl.append("\n");
      ddl.append("    PRIMARY KEY(");
      ddl.append(pk);
      ddl.append(")");
    }
    ddl.append("\n");
    ddl.append(")");

    if (dialect == DatabaseDialect.MYSQL)
    {
      ddl.append(" ENGINE=InnoDB");
    }

    // Always exactly one statement, returned as a list so callers can treat all DDL builders
    // alike.
    List<DDLStatement> list = new ArrayList<DDLStatement>();
    list.add(new DDLStatement(ddl.toString()));
    return list;
  }

  /**
   * Get SQL create statement for table sequence.
   * 
   * @param dialect Database dialect.
   * @return DDL statements.
   */
  public List<DDLStatement> getCreateSequenceDdl(DatabaseDialect dialect)
  {
    StringBuffer ddl = new StringBuffer();
    ddl.append("CREATE SEQUENCE ");
    // Trim is applied because the sequence name is written as is; unlike the table name it is not
    // upper-cased. A null sequence name throws here.
    ddl.append(getSequenceName().trim());
    ddl.append(" INCREMENT BY ");
    Integer incrementBy = getSequenceBatchSize();
    // A missing, zero or negative batch size falls back to 1, so a stored -5 gives "INCREMENT BY
    // 1".
    if (incrementBy == null || incrementBy <= 0)
    {
      incrementBy = 1;
    }
    ddl.append(incrementBy);
    ddl.append(" START WITH 1");
    // Derby and SQL Server take the spaced keywords; every other dialect gets the unspaced form
    // plus a cache of 20.
    switch (dialect)
    {
      case DERBY :
      {
        ddl.append(" NO MAXVALUE NO CYCLE");
        break;
      }
      case SQLSERVER :
      {
        ddl.append(" NO MAXVALUE NO CYCLE");
        break;
      }
      default :
      {
        ddl.append(" NOMAXVALUE NOCYCLE CACHE 20");
      }
    }
    List<DDLStatement> list = new ArrayList<DDLStatement>();
    list.add(new DDLStatement(ddl.toString()));
    return list;
  }

  /**
   * Override <code>saveAs</code> to ensure the table columns match the table
   * name if the table is being cloned.
   * 
   * @param values Element values.
   * @return The new element.
   * @throws BaseException If the element could not be saved.
   * @see com.ibm.tenx.db.metadata.MetadataElement#saveAs(java.util.Map)
   */
  @Override
  public MetadataElement saveAs(Map<MetadataProperty<?>,Object> values)
    throws BaseException
  {
    // The columns below belong to the clone, so renaming them leaves this table's columns
    // untouched.
    TableDefinition clone = (TableDefinition)super.saveAs(values);
    String oldTableName = getName();
    String newTableName = clone.getName();
    boolean updatedColumns = false;
    boolean updatedKeyColumn = false;
    ColumnDefinition keyColumn = null;
    for (ColumnDefinition column : clone.getColumns())
    {
      // Only the first key column found is kept; with a composite key the others are never given
      // the fallback name.
      if (keyColumn == null && column.isPartOfKey())
      {
        // Save first key column encountered, should be only one
        keyColumn = column;
      }

      String oldColumnName = column.getName();
      // Occurrences of the old table name inside a column name are replaced by the upper-cased new
      // name, so with ORDERS renamed to INVOICES, ORDERS_ID becomes INVOICES_ID.
      String newColumnName =
        StringUtil.replace(column.getName(),oldTableName,newTableName.toUpperCase(),true);
      if (!oldColumnName.equals(newColumnName))
      {
        column.setName(newColumnName);
        updatedColumns = true;
        if (column.isPartOfKey())
        {
          updatedKeyColumn = true;
        }
      }
    }

    // When the key column did not contain the old table name, it is renamed to NEWNAME_ID; a table
    // with no key column skips this step.
    if (!updatedKeyColumn && keyColumn != null)
    {
      // Column not based on old table name, just add "_ID" to new table name
      keyColumn.setName(newTableName.toUpperCase() + "_ID");
      updatedColumns = true;
    }

    // The clone is committed a second time only when a column name changed.
    if (updatedColumns)
    {
      clone.commit();
    }
    return clone;
  }

  /**
   * @return <code>true</code> if this table is a join table.
   */
  public boolean isJoinTable()
  {
    // A table with no columns counts as a join table, since no non-key column is found.
    for (ColumnDefinition column : getColumns())
    {
      if (!column.isPartOfKey())
      {
        return false;
      }
    }
    return true;
  }

  @SuppressWarnings("unused")
  private Object writeReplace()
  {
    // Serialization writes only the table name; on reading, the table is looked up again by that
    // name in the MetadataManager, so the shared instance is used and no copy is made.
    return new TableDefinitionProxy(getName());
  }

  @Override
  public String toString()
  {
    return getName();
  }

  private static final class TableDefinitionProxy
    implements Serializable
  {
    private String _name;

    private TableDefinitionProxy(String name)
    {
      _name = name;
    }

    private Object readResolve()
    {
      return MetadataManager.getInstance().getTable(_name);
    }
  }
}
