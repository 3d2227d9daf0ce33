/*
 * Edits a many-to-many mapping that goes through a join table. A table shows one row for each
 * primary-key column of the source entity's table and then one for each primary-key column of the
 * target's table. Each row holds a ColumnListBox for choosing the matching join-table column. A
 * TableListBox in the join column's header picks the join table, and changing it gives every row a
 * fresh list box. The mapping string is parsed in the constructor and rebuilt by getMapping as
 * comma-separated "JOIN.COL=TABLE.COL" pairs. generateDefaultJoinTable proposes a join table named
 * SOURCE_TARGET.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ManyToManyMappingEditor extends AbstractAttributeMappingEditor
{
  private AttributeDefinition _attribute;
  private ManyToManyMappingTable _table;

  ManyToManyMappingEditor(AttributeMapping value, EntityDefinition elementType)
  {
    _attribute = value.getAttribute();

    // The entity that declares the attribute is the source side, and elementType is the target
    // side.
    _table = new ManyToManyMappingTable(_attribute.getDeclaredBy(), value
        .getMapping(), elementType);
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
    return new AttributeMapping(_attribute, MappingType.MANY_TO_MANY, _table
        .getMapping());
  }

  void generateDefaultJoinTable()
  {
    _table.generateDefaultJoinTable();
  }

  private final static class ManyToManyMappingTable extends Table implements
      ValueListener
  {
    private EntityDefinition _entityDefn;
    private EntityDefinition _elementType;
    /**
     * Used to look up join tables by name and to build new table and column definitions.
     */
    private MetadataRepository _repository;

    /**
     * The join-table picker in the header; its value changes reach onValueChanged.
     */
    private TableListBox _joinTable;

    private ManyToManyMappingTable(EntityDefinition entityDefn, String mapping,
        EntityDefinition elementType)
    {
      super(Actions.NONE, false);

      _entityDefn = entityDefn;
      _elementType = elementType;
      _repository = entityDefn.getRepository();

      removeStyle(Style.ROW_STRIPING);
      addStyle(Style.COMPACT);

      TableDefinition sourceTableDefn = entityDefn.getTable();
      TableDefinition targetTableDefn = elementType.getTable();

      setPagingBarsVisible(false);
      setSortable(false);
      setSelectable(false);

      // First guess at the join table: the text before the first "." of the whole mapping,
      // upper-cased, so "A_B.A_ID=A.ID,..." gives "A_B". It preselects the picker.
      String joinTableName = null;
      if(mapping != null)
      {
        int index = mapping.indexOf(".");
        if(index != -1)
        {
          joinTableName = mapping.substring(0, index).toUpperCase();
        }
      }

      // The column ids "source", "sourceDirectionIndicator", "join", "targetDirectionIndicator"
      // and "target" are the keys rows fill with setValue; the headers show the upper-case table
      // names.
      addColumn("source", sourceTableDefn.getName().toUpperCase());
      addColumn("sourceDirectionIndicator", "")
          .setAlignment(HorizontalAlignment.CENTER);

      TableColumn join = addColumn("join", "");
      _joinTable = new TableListBox(entityDefn.getRepository(), joinTableName);
      _joinTable.setPlaceholder(WorkbenchMessages.SELECT_JOIN_TABLE);
      _joinTable.addValueListener(this);

      FlowPanel wrapper = new FlowPanel();
      wrapper.setPadding(2, 4, 2, 4);
      wrapper.add(_joinTable);

      // The join column's header is the padded picker instead of a text label.
      join.setCustomHeader(wrapper);

      addColumn("targetDirectionIndicator", "")
          .setAlignment(HorizontalAlignment.CENTER);
      addColumn("target", targetTableDefn.getName().toUpperCase());

      List<TableRow> rows = new ArrayList<TableRow>();

      Map<String, String> joinColumnsBySourceColumn = new HashMap<String, String>();
      Map<String, String> joinColumnsByTargetColumn = new HashMap<String, String>();

      if(mapping != null)
      {
        // Elements are split on commas or semicolons, and each is read as "JOIN.COL=TABLE.COL".
        // Elements lacking "=" or a "." on either side are skipped. With source table A,
        // "A_B.A_ID=A.ID" puts ID -> A_ID into the source map.
        for(String mappingElement : mapping.split("[,;]"))
        {
          int index = mappingElement.indexOf("=");
          if(index != -1)
          {
            String fk = mappingElement.substring(0, index);
            int index2 = fk.indexOf(".");
            if(index2 != -1)
            {
              // Replaced by each element's prefix, not upper-cased, so the last parsed element
              // decides the join table.
              joinTableName = fk.substring(0, index2);

              String joinCol = fk.substring(index2 + 1).toUpperCase();

              String pk = mappingElement.substring(index + 1);
              index2 = pk.indexOf(".");
              if(index2 != -1)
              {
                String pkTable = pk.substring(0, index2);
                String pkCol = pk.substring(index2 + 1).toUpperCase();

                // The source table is tested first, so a key table whose name matches both sides
                // goes into the source map. Pairs naming any other table are dropped.
                if(pkTable.equalsIgnoreCase(sourceTableDefn.getName()))
                {
                  joinColumnsBySourceColumn.put(pkCol, joinCol);
                }
                else if(pkTable.equalsIgnoreCase(targetTableDefn.getName()))
                {
                  joinColumnsByTargetColumn.put(pkCol, joinCol);
                }
              }
            }
          }
        }
      }

      // Null when no join table name was found; rows then get no column list box.
      TableDefinition joinTableDefn = getOrCreateTableDefinition(joinTableName);

      for(ColumnDefinition sourceColDefn : sourceTableDefn.getPrimaryKeys())
      {
        // Keys were upper-cased when parsed, so a key column with no parsed pair gets null and its
        // list box starts with nothing selected.
        String joinCol = joinColumnsBySourceColumn.get(sourceColDefn.getName()
            .toUpperCase());

        // Source rows have no target column and target rows have no source column; validate and
        // toString branch on which one is set.
        rows.add(new ManyToManyMappingRow(joinTableDefn, sourceColDefn,
            joinCol, null));
      }

      for(ColumnDefinition targetColDefn : targetTableDefn.getPrimaryKeys())
      {
        String joinCol = joinColumnsByTargetColumn.get(targetColDefn.getName()
            .toUpperCase());

        rows.add(new ManyToManyMappingRow(joinTableDefn, null, joinCol,
            targetColDefn));
      }

      setRows(rows);
    }

    /**
     * Builds the name from both tables; source ORDERS and target ITEMS give "ORDERS_ITEMS".
     */
    private void generateDefaultJoinTable()
    {
      String tableName = _entityDefn.getTable().getName().toUpperCase() + "_"
          + _elementType.getTable().getName().toUpperCase();

      _joinTable.addTable(tableName, true);

      // A fresh definition, not looked up in the repository, with one column for each distinct
      // key-column name.
      TableDefinition joinTableDefn = new TableDefinition(_repository);
      joinTableDefn.setName(tableName);

      List<String> columnNames = new ArrayList<String>();
      TableDefinition sourceTableDefn = _entityDefn.getTable();
      for(ColumnDefinition sourceColDefn : sourceTableDefn.getPrimaryKeys())
      {
        String colName = sourceColDefn.getName().toUpperCase();
        // Duplicate names collapse; if both tables have a key named ID, the join table gets a
        // single ID column and both rows then select it.
        if(!columnNames.contains(colName))
        {
          columnNames.add(colName);
        }
      }

      TableDefinition targetTableDefn = _elementType.getTable();
      for(ColumnDefinition targetColDefn : targetTableDefn.getPrimaryKeys())
      {
        String colName = targetColDefn.getName().toUpperCase();
        if(!columnNames.contains(colName))
        {
          columnNames.add(colName);
        }
      }

      // Columns are sorted by name before they are added to the new definition.
      Collections.sort(columnNames);

      for(String colName : columnNames)
      {
        ColumnDefinition colDefn = new ColumnDefinition(_repository);
        colDefn.setName(colName);
        joinTableDefn.addColumn(colDefn);
      }

      for(TableRow row : getRows())
      {
        ManyToManyMappingRow mtmRow = (ManyToManyMappingRow)row;
        // setJoinTable must come first, because it creates the list box that setJoinColumn then
        // sets. Each row's chosen column is named like its key column, so key ID gets join column
        // ID.
        mtmRow.setJoinTable(joinTableDefn);

        if(mtmRow._sourceColDefn != null)
        {
          mtmRow.setJoinColumn(mtmRow._sourceColDefn.getName().toUpperCase());
        }
        else if(mtmRow._targetColDefn != null)
        {
          mtmRow.setJoinColumn(mtmRow._targetColDefn.getName().toUpperCase());
        }
        else
        {
          throw new BaseRuntimeException();
        }
      }
    }

    /**
     * Stops at the first row that fails.
     */
    private void validate() throws ValidationException
    {
      for(TableRow row : getRows())
      {
        ((ManyToManyMappingRow)row).validate();
      }
    }

    /**
     * Joins the rows' toString values with commas, for example
     * "ORDERS_ITEMS.ORDER_ID=ORDERS.ID,ORDERS_ITEMS.ITEM_ID=ITEMS.ID", which is the format the
     * constructor parses. Each row needs a join table, which validate checks.
     */
    private String getMapping()
    {
      StringBuffer mapping = new StringBuffer();

      for(TableRow row : getRows())
      {
        if(mapping.length() > 0)
        {
          mapping.append(",");
        }
        mapping.append(row);
      }

      return mapping.toString();
    }

    /**
     * Any change of join table resolves the new name and gives each row a new, empty column list
     * box, so earlier column choices are dropped.
     */
    public void onValueChanged(ValueEvent e)
    {
      TableDefinition joinTableDefn = getOrCreateTableDefinition(_joinTable
          .getValue());

      for(TableRow row : getRows())
      {
        ((ManyToManyMappingRow)row).setJoinTable(joinTableDefn);
      }
    }

    /**
     * Returns the repository's definition if one exists; otherwise it returns a new definition
     * with the upper-cased name that is not added to the repository. A null name gives null.
     */
    private TableDefinition getOrCreateTableDefinition(String name)
    {
      TableDefinition tableDefn = null;

      if(name != null)
      {
        tableDefn = _repository.getTable(name);

        if(tableDefn == null)
        {
          tableDefn = new TableDefinition(_repository);
          tableDefn.setName(name.toUpperCase());
        }
      }

      return tableDefn;
    }
  }

  private final static class ManyToManyMappingRow extends DefaultTableRow
  {
    private TableDefinition _joinTableDefn;
    private ColumnDefinition _sourceColDefn;
    private ColumnDefinition _targetColDefn;

    private ManyToManyMappingRow(TableDefinition joinTableDefn,
        ColumnDefinition sourceColDefn, String joinCol,
        ColumnDefinition targetColDefn)
    {
      _joinTableDefn = joinTableDefn;
      _sourceColDefn = sourceColDefn;
      _targetColDefn = targetColDefn;

      // A row that has a source column shows a left arrow beside it; a row that has a target
      // column shows a right arrow.
      if(sourceColDefn == null)
      {
        setValue("source", "");
        setValue("sourceDirectionIndicator", "");
      }
      else
      {
        setValue("source", sourceColDefn.getName().toUpperCase());
        setValue("sourceDirectionIndicator", Icon
            .arrowLeftBlue(Icon.Size.LARGE));
      }

      if(joinTableDefn == null)
      {
        setValue("join", null);
      }
      else
      {
        // Passes a null entity, so the labels are plain column names, and preselects the parsed
        // join column.
        setValue("join", new ColumnListBox(null, joinTableDefn, joinCol));
      }

      if(targetColDefn == null)
      {
        setValue("targetDirectionIndicator", "");
        setValue("target", "");
      }
      else
      {
        setValue("targetDirectionIndicator", Icon
            .arrowRightBlue(Icon.Size.LARGE));
        setValue("target", targetColDefn.getName().toUpperCase());
      }
    }

    private void setJoinTable(TableDefinition joinTableDefn)
    {
      _joinTableDefn = joinTableDefn;

      if(joinTableDefn == null)
      {
        setValue("join", null);
      }
      else
      {
        // The new list box has no preselected column.
        setValue("join", new ColumnListBox(null, joinTableDefn, null));
      }
    }

    private void setJoinColumn(String columnName)
    {
      // The cast needs a list box in "join", so a join table must already be set.
      ColumnListBox clb = (ColumnListBox)getValue("join");
      clb.setValue(columnName);
    }

    private void validate() throws ValidationException
    {
      // The messages are plain English strings, not message keys.
      if(_joinTableDefn == null)
      {
        throw new ValidationException("You must select a join table.");
      }

      ColumnListBox many = (ColumnListBox)getValue("join");
      // A row with no chosen column fails, and the message names its key column.
      if(many.getValue() == null)
      {
        if(_sourceColDefn != null)
        {
          throw new ValidationException(
              "You must supply a column to map to "
                  + _sourceColDefn.getName().toUpperCase() + ".");
        }
        else if(_targetColDefn != null)
        {
          throw new ValidationException(
              "You must supply a column to map to "
                  + _targetColDefn.getName().toUpperCase() + ".");
        }
      }
    }

    @Override
    public String toString()
    {
      StringBuffer sb = new StringBuffer();

      sb.append(_joinTableDefn.getName().toUpperCase());
      sb.append('.');

      String colName = (String)((ColumnListBox)getValue("join")).getValue();
      if(colName == null)
      {
        // A "?" stands in for a join column that has not been chosen.
        sb.append('?');
      }
      else
      {
        sb.append(colName.toUpperCase());
      }

      sb.append('=');

      if(_sourceColDefn != null)
      {
        // The right-hand side is the key column's own table and name, for example "ORDERS.ID".
        sb.append(_sourceColDefn.getTable().getName().toUpperCase());
        sb.append('.');
        sb.append(_sourceColDefn.getName().toUpperCase());
      }
      else if(_targetColDefn != null)
      {
        sb.append(_targetColDefn.getTable().getName().toUpperCase());
        sb.append('.');
        sb.append(_targetColDefn.getName().toUpperCase());
      }
      else
      {
        throw new BaseRuntimeException();
      }

      return sb.toString();
    }
  }
}
