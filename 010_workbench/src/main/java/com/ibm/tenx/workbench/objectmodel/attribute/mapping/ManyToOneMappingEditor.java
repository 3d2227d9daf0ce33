/*
 * Edits a many-to-one attribute mapping as a table. The table has one row per primary-key column
 * of the referenced entity's table, and each row pairs that key with a column picked from the
 * declaring entity's table. The constructor parses the stored mapping string once to preselect the
 * columns. getValue rebuilds the string from the rows' current selections. validate rejects a row
 * left without a column, while getValue does not check and writes '?' for it.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ManyToOneMappingEditor extends AbstractAttributeMappingEditor
{
  /**
   * Protected, along with _table, so OneToOneMappingEditor can build its value from the same
   * state.
   */
  protected AttributeDefinition _attribute;

  protected ManyToOneMappingTable _table;

  ManyToOneMappingEditor(AttributeMapping value, Type type)
  {
    _attribute = value.getAttribute();
    // The many side is the attribute's declaring entity and the one side is the attribute's type,
    // which the cast requires to be an EntityDefinition.
    _table = new ManyToOneMappingTable(_attribute.getDeclaredBy(), value.getMapping(),
                                       (EntityDefinition)type);
    add(_table);
  }

  @Override
  void validate() throws ValidationException
  {
    _table.validate();
  }

  @Override
  AttributeMapping getValue()
  {
    return new AttributeMapping(_attribute, MappingType.MANY_TO_ONE, _table.getMapping());
  }

  static final class ManyToOneMappingTable extends Table
  {
    private ManyToOneMappingTable(EntityDefinition entityDefn, String mapping, EntityDefinition type)
    {
      super(Actions.NONE, false);

      removeStyle(Style.ROW_STRIPING);
      addStyle(Style.COMPACT);

      TableDefinition manySideTableDefn = entityDefn.getTable();
      TableDefinition oneSideTableDefn = type.getTable();

      setPagingBarsVisible(false);
      setSortable(false);
      setSelectable(false);

      addColumn("many", manySideTableDefn.getName().toUpperCase());
      addColumn("direction", "").setAlignment(HorizontalAlignment.CENTER);
      addColumn("one", oneSideTableDefn.getName().toUpperCase());

      List<TableRow> rows = new ArrayList<TableRow>();

      Map<String, String> manySideColumnsByOneSideColumns = new HashMap<String, String>();
      if (mapping != null)
      {
        // Entries may be separated by commas or semicolons, and an entry without '=' is skipped.
        // The left side is the many-side column and the right side the one-side column. When two
        // entries name the same one-side column, the later put wins.
        for (String mappingElement : mapping.split("[,;]"))
        {
          int index = mappingElement.indexOf("=");
          if (index != -1)
          {
            String manySideCol = ColumnDefinition.normalizeName(mappingElement.substring(0, index));
            String oneSideCol = ColumnDefinition.normalizeName(mappingElement.substring(index + 1));
            manySideColumnsByOneSideColumns.put(oneSideCol, manySideCol);
          }
        }
      }

      // Builds one row per one-side primary key, in getPrimaryKeys order. Parsed entries matching
      // no key are dropped, and a key with no entry gets a null preselection.
      for (ColumnDefinition oneSideColDefn : oneSideTableDefn.getPrimaryKeys())
      {
        String manySideColName = manySideColumnsByOneSideColumns.get(oneSideColDefn.getName()
            .toUpperCase());
        rows.add(new ManyToOneMappingRow(entityDefn, manySideTableDefn, manySideColName,
            oneSideColDefn));
      }

      setRows(rows);
    }

    public void validate() throws ValidationException
    {
      for (TableRow row : getRows())
      {
        ((ManyToOneMappingRow)row).validate();
      }
    }

    /**
     * Joins the rows' toString forms with commas, giving for example
     * ORDERS.CUST_ID=CUSTOMER.ID,ORDERS.?=CUSTOMER.REGION when the second row has no column
     * chosen. With no rows the result is an empty string.
     */
    public String getMapping()
    {
      StringBuffer mapping = new StringBuffer();
      for (TableRow row : getRows())
      {
        if (mapping.length() > 0)
        {
          mapping.append(",");
        }
        mapping.append(row);
      }
      return mapping.toString();
    }
  }

  private static final class ManyToOneMappingRow extends DefaultTableRow
  {
    private TableDefinition _manySideTableDefn;

    private ColumnDefinition _oneSideColDefn;

    private ManyToOneMappingRow(EntityDefinition entityDefn, TableDefinition manySideTableDefn,
        String manySideColName, ColumnDefinition oneSideColDefn)
    {
      _manySideTableDefn = manySideTableDefn;
      _oneSideColDefn = oneSideColDefn;

      // The cell holds the live list box rather than a string, so validate and toString read the
      // user's current choice.
      setValue("many", new ColumnListBox(entityDefn, manySideTableDefn, manySideColName));
      setValue("direction", Icon.arrowRightBlue(Icon.Size.LARGE));
      setValue("one", oneSideColDefn.getName().toUpperCase());
    }

    private void validate() throws ValidationException
    {
      ColumnListBox many = (ColumnListBox)getValue("many");
      // A single unselected row fails the whole table, and the message names that row's one-side
      // key.
      if (many.getValue() == null)
      {
        String oneSideCol = (String)getValue("one");
        throw new ValidationException("You must supply a column to map to " + oneSideCol + ".");
      }
    }

    /**
     * Produces MANYTABLE.COLUMN=ONETABLE.KEY in upper case. The one-side table name is taken from
     * the key column's own table.
     */
    @Override
    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      sb.append(_manySideTableDefn.getName().toUpperCase());
      sb.append('.');
      String colName = null;
      colName = (String)((ColumnListBox)getValue("many")).getValue();
      if (colName == null)
      {
        sb.append('?');
      }
      else
      {
        sb.append(colName.toUpperCase());
      }
      sb.append('=');
      sb.append(_oneSideColDefn.getTable().getName().toUpperCase());
      sb.append('.');
      sb.append(_oneSideColDefn.getName().toUpperCase());
      return sb.toString();
    }
  }
}
