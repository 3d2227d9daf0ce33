/*
 * Models one table column as a set of metadata properties: name, type, length, precision, scale,
 * nullability, key membership and auto-increment. The column is either created empty and filled by
 * setDefaults, or read from one row of DatabaseMetaData.getColumns. The SQL type is stored as a
 * type-name string and turned back into a java.sql.Types code through ColumnTypeProperty on every
 * read. different compares two columns, and getAddDDL and getModifyDDL build lists of ALTER
 * statements per dialect, using getDdlType to render the type and getDefault to supply fill
 * values. Serialization swaps the instance for a proxy holding the table and column names, which
 * is looked up again through MetadataManager on read.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.DatabaseDialect;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.ColumnTypeProperty;
import com.ibm.tenx.db.metadata.property.DatabaseIdentifierFormat;
import com.ibm.tenx.db.metadata.property.IntegerProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Metadata definition for a database column.
 * 
 */
public class ColumnDefinition
    extends MetadataElement
{
  /**
   * Used only by logDifferent, which writes each detected difference at debug level.
   */
  private static final Logger s_log = Logger.getLogger(ColumnDefinition.class);

  /**
   * Tells getAlterDDL whether to emit an add-column or a modify-column statement; the dialect
   * builders match only ADD, so MODIFY always reaches their default branches.
   */
  private enum DdlCommand
  {
    ADD,
    MODIFY
  }

  /**
   * Property: allows-null
   */
  public static final BooleanProperty ALLOWS_NULL = new BooleanProperty(MetadataType.COLUMN,
      "allows-null", MetadataMessages.ALLOWS_NULL);

  /**
   * Property: auto-increment
   */
  public static final BooleanProperty AUTO_INCREMENT = new BooleanProperty(MetadataType.COLUMN,
      "auto-increment", MetadataMessages.AUTO_INCREMENT);

  /**
   * Property: length
   */
  public static final IntegerProperty LENGTH = new IntegerProperty(MetadataType.COLUMN, "length",
      MetadataMessages.LENGTH, false);

  /**
   * Property: name
   */
  public static final StringProperty NAME = new StringProperty(MetadataType.COLUMN, "name",
      MetadataMessages.NAME, true, 30, new DatabaseIdentifierFormat(MetadataMessages.COLUMN_NAME));

  /**
   * Property: part-of-key
   */
  public static final BooleanProperty PART_OF_KEY = new BooleanProperty(MetadataType.COLUMN,
      "part-of-key", MetadataMessages.PART_OF_KEY);

  /**
   * Property: part-of-key-sequence
   */
  public static final IntegerProperty PART_OF_KEY_SEQUENCE = new IntegerProperty(MetadataType.COLUMN,
      "part-of-key-sequence", MetadataMessages.PART_OF_KEY_SEQUENCE, true);

  /**
   * Property: precision
   */
  public static final IntegerProperty PRECISION = new IntegerProperty(MetadataType.COLUMN,
      "precision", MetadataMessages.PRECISION, true);

  /**
   * Property: scale
   */
  public static final IntegerProperty SCALE = new IntegerProperty(MetadataType.COLUMN, "scale",
      MetadataMessages.SCALE, true);

  /**
   * Property: type
   */
  public static final ColumnTypeProperty TYPE = new ColumnTypeProperty();

  /**
   * Runs once at class load; with no length, precision or scale set, those properties display the
   * N_A text.
   */
  static
  {
    AUTO_INCREMENT.setDescription(MetadataMessages.AUTO_INCREMENT_DESCRIPTION);
    LENGTH.setNullText(MetadataMessages.N_A);
    PRECISION.setNullText(MetadataMessages.N_A);
    SCALE.setNullText(MetadataMessages.N_A);
  }

  /**
   * Creates a new column definition.
   * 
   * @param repository The metadata repository.
   */
  public ColumnDefinition(MetadataRepository repository)
  {
    super(MetadataType.COLUMN, repository);
  }

  /**
   * Creates a new column definition from the specified database metadata.
   * 
   * @param repository The metadata repository.
   * @param rs The result set.
   * @throws SQLException On error.
   */
  public ColumnDefinition(MetadataRepository repository, ResultSet rs) throws SQLException
  {
    // Chains to the base constructor so the element type and repository are set before any
    // property is written from the result set.
    this(repository);

    String name = rs.getString("COLUMN_NAME");
    setName(name);

    // DATA_TYPE is read as a java.sql.Types code and may be remapped before setSqlType, because
    // ColumnTypeProperty.getName must recognise the code it receives.
    int type = rs.getInt("DATA_TYPE");
    // vendor-specific timestamp types are treated as TIMESTAMP
    if (type == -101 || type == -102 || type == -103 || type == -104)
    {
      type = java.sql.Types.TIMESTAMP;
    }
    else if (type == 2007)
    {
      type = java.sql.Types.VARCHAR;
    }
    try
    {
      // Any Throwable from converting the code to a type name is rethrown with the table and
      // column named, so one unknown type stops the whole column from loading.
      setSqlType(type);
    }
    catch (Throwable t)
    {
      throw new BaseRuntimeException("Unable to decode datatype (" + type + ") for column "
          + rs.getString("TABLE_NAME") + "." + name, t);
    }

    int nullable = rs.getInt("NULLABLE");
    // In the JDBC constants, only columnNullable (1) gives true; columnNoNulls (0) and
    // columnNullableUnknown (2) both give false.
    setAllowsNull(nullable == 1); // see DatabaseMetaData.getColumns

    // get column size
    int columnSize = rs.getInt("COLUMN_SIZE");

    // store the remaining DECIMAL_DIGITS
    int decimalDigits = rs.getInt("DECIMAL_DIGITS");

    // remember that columnSize for character types as referred to as length,
    // and for NUMERIC and DECIMAL types, it is referred to as precision

    switch (getSqlType())
    {
      // Only character and NUMERIC/DECIMAL columns get size values; for every other type, length,
      // precision and scale stay unset and their getters return 0.
      case java.sql.Types.NVARCHAR:
      case java.sql.Types.LONGVARCHAR:
      case java.sql.Types.CHAR:
      case java.sql.Types.VARCHAR:
        setLength(columnSize);
        break;

      case java.sql.Types.NUMERIC:
      case java.sql.Types.DECIMAL:
        if (columnSize == 0)
        {
          // they asked for unconstrained - we'll set it to 22
          columnSize = 22;
        }
        if (decimalDigits == -127)
        {
          // they asked for unconstrained - we'll set it to 0
          decimalDigits = 0;
        }
        // Example: a NUMERIC column reported with COLUMN_SIZE 0 and DECIMAL_DIGITS -127 ends up
        // with precision 22 and scale 0, so getDdlType later renders it as NUMERIC(22, 0).
        setPrecision(columnSize);
        setScale(decimalDigits);
        break;
    }
  }

  /**
   * Casts the parent to TableDefinition; commit, toString, writeReplace and every DDL builder
   * reach the table name through this.
   */
  public TableDefinition getTable()
  {
    return (TableDefinition) getParent();
  }

  /**
   * Gets the column name.
   * 
   * @return The column name.
   */
  public String getName()
  {
    return getValue(NAME);
  }

  /**
   * Sets the column name.
   * 
   * @param name The column name.
   */
  public void setName(String name)
  {
    setValue(NAME, name);
  }

  /**
   * Determines if this column is part of the table's primary key.
   * 
   * @return True if this is part of the primary key.
   */
  public boolean isPartOfKey()
  {
    return getValue(PART_OF_KEY);
  }

  /**
   * Sets whether this column is part of the table's primary key.
   * 
   * @param partOfKey True if this is part of the primary key.
   */
  public void setPartOfKey(boolean partOfKey)
  {
    setValue(PART_OF_KEY, Boolean.valueOf(partOfKey));
  }

  /**
   * Gets the sequence of this column with the table's primary key.
   * 
   * @return The sequence number.
   */
  public int getPartOfKeySequence()
  {
    // Returns 0 when no sequence has been set.
    return getValue(PART_OF_KEY_SEQUENCE, Integer.valueOf(0));
  }

  /**
   * Sets the sequence of this column with the table's primary key.
   * 
   * @param partOfKeySequence The sequence number.
   */
  public void setPartOfKeySequence(int partOfKeySequence)
  {
    setValue(PART_OF_KEY_SEQUENCE, Integer.valueOf(partOfKeySequence));
  }

  /**
   * Gets the column type.
   * 
   * @return The column type.
   * @see Types
   */
  public String getType()
  {
    return getValue(TYPE);
  }

  /**
   * Sets the column type.
   * 
   * @param type The column type.
   * @see Types
   */
  public void setType(String type)
  {
    setValue(TYPE, type);
  }

  /**
   * Gets the SQL type.
   * 
   * @return The SQL type.
   * @see Types
   */
  public int getSqlType()
  {
    // Recomputed from the stored type name on each call, so setType and setSqlType always agree.
    return ColumnTypeProperty.getSqlType(getType());
  }

  /**
   * Sets the SQL type.
   * 
   * @param sqlType The SQL type.
   * @see Types
   */
  public void setSqlType(int sqlType)
  {
    setType(ColumnTypeProperty.getName(sqlType));
  }

  /**
   * Gets the column length in characters.
   * 
   * @return The length.
   */
  public int getLength()
  {
    // Returns 0 when unset, as for non-character columns read from database metadata.
    return getValue(LENGTH, Integer.valueOf(0));
  }

  /**
   * Sets the column length in characters.
   * 
   * @param length The length.
   */
  public void setLength(int length)
  {
    setValue(LENGTH, Integer.valueOf(length));
  }

  /**
   * Gets the column precision for numeric types.
   * 
   * @return The precision.
   */
  public int getPrecision()
  {
    return getValue(PRECISION, Integer.valueOf(0));
  }

  /**
   * Sets the column precision for numeric types.
   * 
   * @param precision The precision.
   */
  public void setPrecision(int precision)
  {
    setValue(PRECISION, Integer.valueOf(precision));
  }

  /**
   * Gets the column scale for numeric types.
   * 
   * @return The scale.
   */
  public int getScale()
  {
    return getValue(SCALE, Integer.valueOf(0));
  }

  /**
   * Sets the column scale for numeric types.
   * 
   * @param scale The scale.
   */
  public void setScale(int scale)
  {
    setValue(SCALE, Integer.valueOf(scale));
  }

  /**
   * Determines if this column allows null.
   * 
   * @return True if this column allows null.
   */
  public boolean allowsNull()
  {
    return getValue(ALLOWS_NULL);
  }

  /**
   * Sets if this column allows null.
   * 
   * @param allowsNull True if this column allows null.
   */
  public void setAllowsNull(boolean allowsNull)
  {
    setValue(ALLOWS_NULL, Boolean.valueOf(allowsNull));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.tenx.core.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(Object that)
  {
    // A null or a non-column argument compares as equal.
    if (that == null || !(that instanceof ColumnDefinition))
    {
      return 0;
    }

    ColumnDefinition thatCol = (ColumnDefinition) that;

    // Key columns sort before non-key columns, key columns sort by ascending key sequence, and all
    // other pairs sort by their "table.column" text. Example: two key columns with sequences 2 and
    // 1 give 1, so the second sorts first.
    if (isPartOfKey() && !thatCol.isPartOfKey())
    {
      return -1;
    }
    if (!isPartOfKey() && thatCol.isPartOfKey())
    {
      return 1;
    }

    if (isPartOfKey() && thatCol.isPartOfKey())
    {
      // Compares the two sequences as Integer objects; equal sequences give 0.
      return new Integer(getPartOfKeySequence()).compareTo(new Integer(thatCol.getPartOfKeySequence()));
    }
    return SortUtil.compare(this.toString(), that.toString());
  }

  @Override
  public void setDefaults()
  {
    // Base defaults are applied first, then this makes a new column a nullable VARCHAR(30) that is
    // not part of the key.
    super.setDefaults();

    setSqlType(Types.VARCHAR);
    setLength(30);
    setAllowsNull(true);
    setPartOfKey(false);
  }

  @Override
  public void commit() throws BaseException
  {
    // Registers this column with its table when the table has no column of this name, so a commit
    // also adds a new column to its table before the base commit runs.
    if (!getTable().definesColumn(getName()))
    {
      getTable().addColumn(this);
    }

    super.commit();
  }

  public boolean different(ColumnDefinition that, Map<Integer, String> typeNamesByType)
  {
    // Returns true at the first differing attribute. The type check compares rendered DDL type
    // strings, so a change in character length or in a positive NUMERIC precision is already
    // caught here.
    if (!this.getDdlType(typeNamesByType).equals(that.getDdlType(typeNamesByType)))
    {
      return true;
    }

    if (this.isPartOfKey() != that.isPartOfKey())
    {
      return true;
    }

    if (this.getPartOfKeySequence() != that.getPartOfKeySequence())
    {
      return true;
    }

    if (this.allowsNull() != that.allowsNull())
    {
      return true;
    }

    // The length, precision and scale checks only count when this column's own type carries that
    // value. For example, two INTEGER columns with different stored lengths are not different.
    if (this.lengthDifferent(that.getLength()))
    {
      return true;
    }

    if (this.precisionDifferent(that.getPrecision()))
    {
      return true;
    }

    if (this.scaleDifferent(that.getScale()))
    {
      return true;
    }

    return false;
  }

  private boolean lengthDifferent(int existingLength)
  {
    // Example: this VARCHAR with length 50 against an existing length of 30 gives true; for a
    // non-character type the result is always false.
    return (this.hasLength() && this.getLength() != existingLength);
  }

  private boolean precisionDifferent(int existingPrecision)
  {
    return (this.hasPrecision() && this.getPrecision() != existingPrecision);
  }

  private boolean scaleDifferent(int existingScale)
  {
    return (this.hasScale() && this.getScale() != existingScale);
  }

  public List<DDLStatement> getAddDDL(DatabaseDialect dialect,
      Map<Integer, String> typeNamesByType)
  {
    // No ADD branch reads the existing-state arguments, so zeros and false are passed for them.
    return this.getAlterDDL(dialect, DdlCommand.ADD, typeNamesByType, 0, false, 0, 0, 0);
  }

  public List<DDLStatement> getModifyDDL(DatabaseDialect dialect,
      Map<Integer, String> typeNamesByType, int existingType, boolean existingAllowsNull,
      int existingLength, int existingPrecision, int existingScale)
  {

    // existingType is a java.sql.Types code. Every builder compares it through typeNamesByType, so
    // two codes that map to the same database type name count as the same type.
    return this.getAlterDDL(dialect, DdlCommand.MODIFY, typeNamesByType, existingType,
        existingAllowsNull, existingLength, existingPrecision, existingScale);
  }

  private List<DDLStatement> getAlterDDL(DatabaseDialect dialect, DdlCommand command,
      Map<Integer, String> typeNamesByType, int existingType, boolean existingAllowsNull,
      int existingLength, int existingPrecision, int existingScale)
  {
    List<DDLStatement> ddlList = new ArrayList<DDLStatement>();

    // DB2 and Derby get their own builders that emit several statements; every other dialect gets
    // a single ALTER statement.
    switch (dialect)
    {
      case DB2:
        ddlList.addAll(this.getAlterDdlForDB2(command, typeNamesByType, existingType,
            existingAllowsNull, existingLength, existingPrecision, existingScale));
        break;

      case DERBY:
        ddlList.addAll(this.getAlterDdlForDerby(command, typeNamesByType, existingType,
            existingAllowsNull, existingLength, existingPrecision, existingScale));
        break;

      default:
        ddlList.addAll(this.getAlterDdlForAllOthers(dialect, command, typeNamesByType,
            existingType, existingAllowsNull, existingLength, existingPrecision, existingScale));
        break;
    }

    return ddlList;
  }

  private List<DDLStatement> getAlterDdlForDerby(DdlCommand command,
      Map<Integer, String> typeNamesByType, int existingType, boolean existingAllowsNull,
      int existingLength, int existingPrecision, int existingScale)
  {
    List<DDLStatement> ddlList = new ArrayList<DDLStatement>();

    switch (command)
    {
      case ADD:
        // Example: a NOT NULL integer column QTY on table ORDERS, with the map naming that type
        // INTEGER, gives "ALTER TABLE ORDERS ADD QTY INTEGER DEFAULT 0 NOT NULL".
        StringBuffer ddl = new StringBuffer();
        ddl.append("ALTER TABLE ");
        ddl.append(getTable().getName().toUpperCase());
        ddl.append(" ADD ");
        ddl.append(getName().toUpperCase());
        ddl.append(" ");
        ddl.append(getDdlType(typeNamesByType));

        if (!allowsNull())
        {
          // a NOT NULL column gets a DEFAULT so existing rows receive a value
          ddl.append(" DEFAULT ");
          ddl.append(getDefault(DatabaseDialect.DERBY, true));
          ddl.append(" NOT NULL");
        }

        ddlList.add(new DDLStatement(ddl.toString()));
        break;

      default:
        // The type difference is judged by database type names from the map, not by raw codes.
        boolean typeDifferent = !typeNamesByType.get(existingType).equals(
            typeNamesByType.get(getSqlType()));
        boolean lengthDifferent = lengthDifferent(existingLength);
        boolean precisionDifferent = precisionDifferent(existingPrecision);
        boolean scaleDifferent = scaleDifferent(existingScale);

        if (typeDifferent || lengthDifferent || precisionDifferent || scaleDifferent)
        {
          logIfDifferent("length", existingLength, getLength());
          logIfDifferent("precision", existingPrecision, getPrecision());
          logIfDifferent("scale", existingScale, getScale());

          // Only a VARCHAR column whose type name is unchanged is resized in place; every other
          // type, length, precision or scale change goes through a copy into a new column.
          if (!typeDifferent && getSqlType() == java.sql.Types.VARCHAR)
          {
            ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase() + " ALTER "
                + getName().toUpperCase() + " SET DATA TYPE " + getDdlType(typeNamesByType)));
          }
          else
          {
            // Add a temporary column with the new definition, copy the data
            // into it, drop the old column and rename the new one to the old name.
            ColumnDefinition temp = (ColumnDefinition) clone(getRepository());
            // The clone needs the table as its parent so that its own getAddDDL can reach the
            // table name. The resulting order is: add column X<name>, copy the values, drop the
            // original, and rename X<name> back, so the data is copied before the original is
            // dropped.
            temp.setParent(getTable());
            temp.setName("X" + getName());

            ddlList.addAll(temp.getAddDDL(DatabaseDialect.DERBY, typeNamesByType));

            ddlList.add(new DDLStatement("UPDATE " + getTable().getName().toUpperCase() + " SET X"
                + getName() + " = " + getName()));

            ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase()
                + " DROP COLUMN " + getName()));

            ddlList.add(new DDLStatement("RENAME COLUMN " + getTable().getName().toUpperCase() + ".X"
                + getName() + " TO " + getName()));
          }
        }

        // Nullability is handled after any type change and separately from it; loosening it needs
        // one statement.
        if (!existingAllowsNull && allowsNull())
        {
          logDifferent("allows null", existingAllowsNull, allowsNull());
          ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase() + " ALTER "
              + getName().toUpperCase() + " NULL"));
        }
        else if (existingAllowsNull && !allowsNull())
        {
          logDifferent("allows null", existingAllowsNull, allowsNull());
          // Tightening to NOT NULL sets a default, fills the existing nulls with that same
          // default, and only then adds the constraint, so rows that hold null do not block it.
          ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase() + " ALTER "
              + getName().toUpperCase() + " SET DEFAULT " + getDefault(DatabaseDialect.DERBY, true)));

          ddlList.add(new DDLStatement("UPDATE " + getTable().getName().toUpperCase() + " SET "
              + getName().toUpperCase() + " = " + getDefault(DatabaseDialect.DERBY, true)
              + " WHERE " + getName().toUpperCase() + " IS NULL"));

          ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase() + " ALTER "
              + getName().toUpperCase() + " NOT NULL"));
        }
        break;

    }

    return ddlList;
  }

  private List<DDLStatement> getAlterDdlForDB2(DdlCommand command,
      Map<Integer, String> typeNamesByType, int existingType, boolean existingAllowsNull,
      int existingLength, int existingPrecision, int existingScale)
  {
    List<DDLStatement> ddlList = new ArrayList<DDLStatement>();

    switch (command)
    {
      case ADD:
        StringBuffer ddl = new StringBuffer();
        ddl.append("ALTER TABLE ");
        ddl.append(getTable().getName().toUpperCase());
        ddl.append(" ADD ");
        ddl.append(getName().toUpperCase());
        ddl.append(" ");
        ddl.append(getDdlType(typeNamesByType));

        if (!allowsNull())
        {
          // a NOT NULL column gets a DEFAULT so existing rows receive a value
          ddl.append(" DEFAULT ");
          ddl.append(getDefault(DatabaseDialect.DB2, true));
          ddl.append(" NOT NULL");
        }

        ddlList.add(new DDLStatement(ddl.toString()));
        // On the DB2 branch, the altering statements are each followed by a REORG TABLE call
        // through SYSPROC.ADMIN_CMD.
        ddlList.add(new DDLStatement("CALL SYSPROC.ADMIN_CMD ('REORG TABLE "
            + this.getTable().getName().toUpperCase() + "')"));
        break;

      default:
        boolean typeDifferent = !typeNamesByType.get(existingType).equals(
            typeNamesByType.get(getSqlType()));
        boolean lengthDifferent = lengthDifferent(existingLength);
        boolean precisionDifferent = precisionDifferent(existingPrecision);
        boolean scaleDifferent = scaleDifferent(existingScale);

        if (typeDifferent || lengthDifferent || precisionDifferent || scaleDifferent)
        {
          logIfDifferent("type", typeNamesByType.get(existingType), typeNamesByType.get(getSqlType()));
          logIfDifferent("length", existingLength, getLength());
          logIfDifferent("precision", existingPrecision, getPrecision());
          logIfDifferent("scale", existingScale, getScale());

          // For a key column, the primary key is dropped before the type change and rebuilt after
          // it; these first two statements carry the extra true flag.
          if (this.isPartOfKey())
          {
            ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase()
                + " DROP PRIMARY KEY", true));
            ddlList.add(new DDLStatement("CALL SYSPROC.ADMIN_CMD ('REORG TABLE "
                + this.getTable().getName().toUpperCase() + "')", true));
          }

          ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase() + " ALTER "
              + getName().toUpperCase() + " SET DATA TYPE " + getDdlType(typeNamesByType)));

          ddlList.add(new DDLStatement("CALL SYSPROC.ADMIN_CMD ('REORG TABLE "
              + this.getTable().getName().toUpperCase() + "')"));

          if (this.isPartOfKey())
          {
            StringBuffer pk = new StringBuffer();
            pk.append("ALTER TABLE " + getTable().getName().toUpperCase() + " ADD PRIMARY KEY (");

            int keyNum = 0;

            // The rebuilt key lists every key column of the table in getColumns order, not by key
            // sequence. Example: key columns A and B on table T give "ALTER TABLE T ADD PRIMARY
            // KEY (A, B)".
            for (ColumnDefinition column: getTable().getColumns())
            {
              if (column.isPartOfKey())
              {
                if (keyNum > 0)
                {
                  pk.append(", ");
                }

                pk.append(column.getName().toUpperCase());
                keyNum++;
              }
            }

            pk.append(")");
            ddlList.add(new DDLStatement(pk.toString()));

            ddlList.add(new DDLStatement("CALL SYSPROC.ADMIN_CMD ('REORG TABLE "
                + this.getTable().getName().toUpperCase() + "')"));
          }
        }

        // Nullability changes are independent of the type branch above; each one is followed by
        // its own REORG.
        if (!existingAllowsNull && allowsNull())
        {
          logDifferent("allows null", existingAllowsNull, allowsNull());
          ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase() + " ALTER "
              + getName().toUpperCase() + " DROP NOT NULL"));

          ddlList.add(new DDLStatement("CALL SYSPROC.ADMIN_CMD ('REORG TABLE "
              + this.getTable().getName().toUpperCase() + "')"));
        }
        else if (existingAllowsNull && !allowsNull())
        {
          logDifferent("allows null", existingAllowsNull, allowsNull());
          // As on the Derby branch, a default is set and used to fill existing nulls before SET
          // NOT NULL is applied.
          ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase() + " ALTER "
              + getName().toUpperCase() + " SET DEFAULT " + getDefault(DatabaseDialect.DB2, true)));

          ddlList.add(new DDLStatement("CALL SYSPROC.ADMIN_CMD ('REORG TABLE "
              + this.getTable().getName().toUpperCase() + "')"));

          ddlList.add(new DDLStatement("UPDATE " + getTable().getName().toUpperCase() + " SET "
              + getName().toUpperCase() + " = " + getDefault(DatabaseDialect.DB2, true)
              + " WHERE " + getName().toUpperCase() + " IS NULL"));

          ddlList.add(new DDLStatement("ALTER TABLE " + getTable().getName().toUpperCase() + " ALTER "
              + getName().toUpperCase() + " SET NOT NULL"));

          ddlList.add(new DDLStatement("CALL SYSPROC.ADMIN_CMD ('REORG TABLE "
              + this.getTable().getName().toUpperCase() + "')"));
        }
        break;
    }

    return ddlList;
  }

  private List<DDLStatement> getAlterDdlForAllOthers(DatabaseDialect dialect, DdlCommand command,
      Map<Integer, String> typeNamesByType, int existingType, boolean existingAllowsNull,
      int existingLength, int existingPrecision, int existingScale)
  {
    List<DDLStatement> ddlList = new ArrayList<DDLStatement>();

    // Builds exactly one statement that restates the full column definition, whether the column is
    // added or modified.
    StringBuffer ddl = new StringBuffer();
    ddl.append("ALTER TABLE ");
    ddl.append(getTable().getName().toUpperCase());

    switch (command)
    {
      case ADD:
        ddl.append(" ADD ");
        break;

      default:
        boolean typeDifferent = !typeNamesByType.get(existingType).equals(
            typeNamesByType.get(getSqlType()));
        boolean lengthDifferent = lengthDifferent(existingLength);
        boolean precisionDifferent = precisionDifferent(existingPrecision);
        boolean scaleDifferent = scaleDifferent(existingScale);
        // Unlike the DB2 and Derby builders, nullability here is part of the same single
        // statement, so it is counted among the differences.
        boolean nullabilityDifferent = existingAllowsNull != allowsNull();

        if (!typeDifferent && !lengthDifferent && !precisionDifferent && !scaleDifferent
            && !nullabilityDifferent)
        {
          // When nothing differs, the result is an empty list and no statement is emitted.
          return ddlList;
        }

        // SQLSERVER uses ALTER COLUMN; every other dialect reaching here uses MODIFY.
        switch (dialect)
        {
          case SQLSERVER:
            ddl.append(" ALTER COLUMN ");
            break;

          default:
            ddl.append(" MODIFY ");
            break;
        }
        break;

    }

    // The definition is the name, the DDL type, an optional IDENTITY(1,1) for SQLSERVER, explicit
    // NULL or NOT NULL, and an optional AUTO_INCREMENT for MYSQL. Example: a MYSQL auto-increment
    // BIGINT key ID on table T gives "ALTER TABLE T ADD ID BIGINT NOT NULL AUTO_INCREMENT".
    ddl.append(getName().toUpperCase());
    ddl.append(" ");
    ddl.append(getDdlType(typeNamesByType));

    if (dialect == DatabaseDialect.SQLSERVER && isAutoIncrement())
    {
      ddl.append(" IDENTITY(1,1)");
    }

    // NULL is written explicitly here, while the DB2 and Derby ADD statements simply leave out any
    // nullability clause for nullable columns.
    if (allowsNull())
    {
      ddl.append(" NULL");
    }
    else
    {
      ddl.append(" NOT NULL");
    }

    if (dialect == DatabaseDialect.MYSQL && isAutoIncrement())
    {
      ddl.append(" AUTO_INCREMENT");
    }

    ddlList.add(new DDLStatement(ddl.toString()));

    return ddlList;
  }

  private String getDefault(DatabaseDialect dialect, boolean includeQuotes)
  {
    // Supplies the fill value used when a column becomes NOT NULL: an empty string, quoted if
    // asked, for character types, "0" for numeric types, and "CURRENT TIMESTAMP" only for DB2
    // timestamps. Any other combination throws, so building NOT NULL DDL for a Derby TIMESTAMP
    // column fails at that point.
    switch (getSqlType())
    {
      case Types.NVARCHAR:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        // For character types, the default is the empty string, quoted if requested.
        if (includeQuotes)
        {
          return "''";
        }

        return "";

      case Types.BIT:
      case Types.BIGINT:
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
        return "0";

      case Types.TIMESTAMP:
        if (dialect == DatabaseDialect.DB2)
        {
          return "CURRENT TIMESTAMP";
        }
        throw new BaseRuntimeException("Don't know " + "what kind of default to use for TIMESTAMP!");

      default:
        throw new BaseRuntimeException("Don't know " + "what kind of default to use for SQL type "
            + getSqlType() + "!");
    }
  }

  public String getDdlType(Map<Integer, String> typeNamesByType)
  {
    StringBuffer ddlType = new StringBuffer();

    // The database type name comes from the caller's map; a type missing from that map throws with
    // the whole map in the message.
    String dbType = typeNamesByType.get(getSqlType());

    if (dbType == null)
    {
      throw new BaseRuntimeException("Unrecognized SQL type: " + getSqlType()
          + " (recognized values = " + typeNamesByType + ")");
    }

    ddlType.append(dbType);

    // Example: VARCHAR with length 30 renders as "VARCHAR(30)", and DECIMAL with precision 10 and
    // scale 2 as "DECIMAL(10, 2)". A NUMERIC or DECIMAL column with precision 0 renders as the
    // bare type name.
    switch (getSqlType())
    {
      case Types.NVARCHAR:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        ddlType.append("(");
        ddlType.append(getLength());
        ddlType.append(")");
        break;

      case Types.NUMERIC:
      case Types.DECIMAL:
        if (getPrecision() > 0)
        {
          ddlType.append("(");
          ddlType.append(getPrecision());
          ddlType.append(", ");
          ddlType.append(getScale());
          ddlType.append(")");
        }
        break;

      default:
        break;
    }

    return ddlType.toString();
  }

  private boolean hasLength()
  {
    // Length applies exactly to the character types, while precision and scale below apply only to
    // NUMERIC and DECIMAL; the different* checks rely on these.
    return this.isCharacterType();
  }

  private boolean hasPrecision()
  {
    return ((getSqlType() == Types.NUMERIC) || (getSqlType() == Types.DECIMAL));
  }

  private boolean hasScale()
  {
    return ((getSqlType() == Types.NUMERIC) || (getSqlType() == Types.DECIMAL));
  }

  @Override
  protected void attachSaveAsChildToParentIfApplicable(MetadataElement child)
  {
    // Casts the child to a column and adds it to this column's table.
    this.getTable().addColumn((ColumnDefinition) child);
  }

  /**
   * Determines if this column is an auto-increment column.
   * 
   * @return True if key columns are treated as auto-increment and this column is part of the
   *         primary key, is a non-character type column, and this column's table isn't a join
   *         table; otherwise the value of the AUTO_INCREMENT property.
   * 
   */
  public boolean isAutoIncrement()
  {
    // With the system-wide key-as-auto-increment setting on, a non-character key column of a table
    // that is not a join table is auto-increment whatever its AUTO_INCREMENT property says.
    if (com.ibm.tenx.core.System.shouldTreatKeyColumnsAsAutoIncrement())
    {
      if (isPartOfKey() && !isCharacterType() && !getTable().isJoinTable())
      {
        return true;
      }
    }
    return this.getBoolean(AUTO_INCREMENT);
  }

  /**
   * Determines if this column is a character type.
   * 
   * @return True if this column is a character type.
   */
  public boolean isCharacterType()
  {
    switch (this.getSqlType())
    {
      case Types.NVARCHAR:
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
        return true;
    }
    return false;
  }

  public static String normalizeName(String name)
  {
    // Keeps only the text after the last dot and upper-cases it. Example: "app.orders.id" gives
    // "ID", and "qty" gives "QTY".
    int index = name.lastIndexOf(".");
    if (index != -1)
    {
      name = name.substring(index + 1);
    }

    return name.toUpperCase();
  }

  private static void logIfDifferent(String msg, Object remote, Object local)
  {
    // Uses ObjectUtil.equals on the boxed values, so equal values such as 30 and 30 log nothing.
    if (!ObjectUtil.equals(remote, local))
    {
      logDifferent(msg, remote, local);
    }
  }

  private static void logDifferent(String msg, Object remote, Object local)
  {
    s_log.debug("difference found: " + msg + " (remote=" + remote + ", local=" + local + ")");
  }

  /**
   * Called by Java serialization, which writes the proxy in place of the column, so only the table
   * and column names travel, not the properties.
   */
  private Object writeReplace()
  {
    return new ColumnDefinitionProxy(getTable().getName(), getName());
  }

  @Override
  public String toString()
  {
    // Uses the table's own string form; compareTo also orders non-key columns by this text.
    return getTable() + "." + getName();
  }

  private final static class ColumnDefinitionProxy implements Serializable
  {
    /**
     * The table and column names are the only state the proxy carries.
     */
    private String _table;
    private String _name;

    private ColumnDefinitionProxy(String table, String name)
    {
      _table = table;
      _name = name;
    }

    @SuppressWarnings("unused")
    private Object readResolve()
    {
      // On deserialization, the proxy is replaced by the column that the MetadataManager singleton
      // holds for the table of that name, so the result depends on that table being known there.
      TableDefinition tableDefn = MetadataManager.getInstance().getTable(_table);
      return tableDefn.getColumn(_name);
    }
  }
}
