/*
 * Edits a one-to-many attribute mapping as a table. The table has one row per primary-key column
 * of the declaring entity's table, and each row pairs that key with a column picked from the
 * element entity's table. The constructor parses the stored mapping string once to preselect the
 * columns. getValue rebuilds the string from the rows' current selections. The string format
 * matches the many-to-one editor, with the many-side column on the left.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.TableDefinition;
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

class OneToManyMappingEditor extends AbstractAttributeMappingEditor
{
  private AttributeDefinition _attribute;

  private OneToManyMappingTable _table;

  OneToManyMappingEditor(AttributeMapping value, EntityDefinition elementType)
  {
    _attribute = value.getAttribute();
    // The declaring entity supplies the one side and the element type supplies the many side,
    // which is the reverse of ManyToOneMappingEditor.
    _table = new OneToManyMappingTable(_attribute.getDeclaredBy(), value.getMapping(), elementType);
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
    return new AttributeMapping(_attribute, MappingType.ONE_TO_MANY, _table.getMapping());
  }

  private static final class OneToManyMappingTable extends Table
  {
    private OneToManyMappingTable(EntityDefinition entityDefn, String mapping,
        EntityDefinition elementType)
    {
      super(Actions.NONE, false);

      removeStyle(Style.ROW_STRIPING);
      addStyle(Style.COMPACT);

      TableDefinition oneSideTableDefn = entityDefn.getTable();
      TableDefinition manySideTableDefn = elementType.getTable();

      setPagingBarsVisible(false);
      setSortable(false);
      setSelectable(false);

      addColumn("one", oneSideTableDefn.getName().toUpperCase());
      addColumn("direction", "").setAlignment(HorizontalAlignment.CENTER);
      addColumn("many", manySideTableDefn.getName().toUpperCase());

      List<TableRow> rows = new ArrayList<TableRow>();

      Map<String, String> manySideColumnsByOneSideColumns = new HashMap<String, String>();
      if (mapping != null)
      {
        // Entries are split on commas or semicolons, and any entry lacking '=' is ignored. The
        // left side is read as the many-side column and the right side as the one-side column, and
        // a repeated one-side column keeps the last entry.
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

      // Each primary key of the one-side table yields one row, in getPrimaryKeys order. A key with
      // no parsed entry starts unselected.
      for (ColumnDefinition oneSideColDefn : oneSideTableDefn.getPrimaryKeys())
      {
        String manySideColName = manySideColumnsByOneSideColumns.get(oneSideColDefn.getName()
            .toUpperCase());
        // The list box is built from the element entity, so the choices come from the many-side
        // table.
        OneToManyMappingRow row = new OneToManyMappingRow(elementType, manySideTableDefn,
            oneSideColDefn, manySideColName);
        rows.add(row);
      }

      setRows(rows);
    }

    public void validate() throws ValidationException
    {
      for (TableRow row : getRows())
      {
        ((OneToManyMappingRow)row).validate();
      }
    }

    /**
     * Comma-joins each row's form, for example ORDERS.CUST_ID=CUSTOMER.ID. An unselected column
     * appears as '?', and no rows give an empty string.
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

  private static final class OneToManyMappingRow extends DefaultTableRow
  {
    private TableDefinition _manySideTableDefn;

    private ColumnDefinition _oneSideColDefn;

    private OneToManyMappingRow(EntityDefinition entityDefn, TableDefinition manySideTableDefn,
        ColumnDefinition oneSideColDefn, String manySideColName)
    {
      _manySideTableDefn = manySideTableDefn;
      _oneSideColDefn = oneSideColDefn;

      setValue("one", oneSideColDefn.getName().toUpperCase());
      // The left arrow points from the many column back to the one-side key, matching the column
      // order one, direction, many.
      setValue("direction", Icon.arrowLeftBlue(Icon.Size.LARGE));
      setValue("many", new ColumnListBox(entityDefn, manySideTableDefn, manySideColName));
    }

    private void validate() throws ValidationException
    {
      ColumnListBox many = (ColumnListBox)getValue("many");
      // Any row still lacking a column makes the whole mapping invalid, and the message names that
      // row's key.
      if (many.getValue() == null)
      {
        String oneSideCol = (String)getValue("one");
        throw new ValidationException("You must supply a column to map to " + oneSideCol + ".");
      }
    }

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
