/*
 * Shows column definitions in a read-only table inside a tab whose title counts the rows. The
 * first count comes from the list size. After that, the tab listens to its own table and rebuilds
 * the title from the table's total row count on each change event.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableEvent;
import com.ibm.tenx.ui.table.TableListener;
import com.ibm.tenx.workbench.datamodel.column.ColumnDefinitionTable;

import java.util.List;

class ColumnsTab extends Tab implements TableListener
{
  private Object _origText;
  private MetadataRepository _repository;
  private List<ColumnDefinition> _columns;
  /**
   * Used only to build the column table in createTable.
   */
  private boolean _generateAttributes;

  ColumnsTab(Object text, MetadataRepository repository, List<ColumnDefinition> columns, boolean generateAttributes)
  {
    super(text);

    _origText = text;
    _repository = repository;
    _columns = columns;
    _generateAttributes = generateAttributes;

    updateTitle(_columns.size());
  }

  protected MetadataRepository getRepository()
  {
    return _repository;
  }

  void updateTitle(int count)
  {
    setTitle(StringUtil.toString(_origText) + " (" + count + ")");
  }

  @Override
  protected Component createContent()
  {
    ColumnDefinitionTable table = createTable();
    // Always read-only; unlike AttributesTab, the caller has no flag for this.
    table.setReadOnly(true);
    table.setToolbarVisible(true);
    table.addListener(this);
    table.setRows(_columns);
    return table;
  }

  protected ColumnDefinitionTable createTable()
  {
    return new ColumnDefinitionTable(_repository, Table.Actions.NONE, _generateAttributes);
  }

  public void tableChanged(TableEvent e)
  {
    updateTitle(e.getTable().getTotalRows());
  }
}
