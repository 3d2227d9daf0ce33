/*
 * Lists tables whose repository metadata differs from the live database and lets the user
 * reconcile them one column at a time. TablesWithDifferencesTab builds a
 * TablesWithDifferencesTable over the local tables. Clicking a row's primary link finds the remote
 * table with the same name, ignoring case, and opens a TableWithDifferencesForm. The form sorts
 * columns into three groups: present only in the database, present only in the metadata, and
 * present in both with differences. Its two buttons write remote definitions into the repository
 * or apply local definitions to the database, then empty those groups and refresh the tab titles
 * and button states.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.schema.SchemaManager;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.datamodel.TableDefinitionTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TablesWithDifferencesTab extends TablesTab {
  /**
   * Remote table definitions read from the database, held only so createTable can hand them to the
   * table it builds.
   */
  private List<TableDefinition> _remoteTables;

  public TablesWithDifferencesTab(MetadataRepository repository, ConnectionProfile conProfile,
      List<TableDefinition> localTables, List<TableDefinition> remoteTables) {
    super(WorkbenchMessages.DIFFERENCES_FOUND, repository, conProfile, localTables, false, false,
        false);
    _remoteTables = remoteTables;
  }

  @Override
  protected TableDefinitionTable createTable() {
    return new TablesWithDifferencesTable(getRepository(), getConnectionProfile(), _remoteTables);
  }

  /**
   * Table of local table definitions whose primary link opens a comparison dialog against the
   * matching remote definition.
   */
  private static final class TablesWithDifferencesTable extends TableDefinitionTable {
    private ConnectionProfile _conProfile;
    private List<TableDefinition> _remoteTables;

    private TablesWithDifferencesTable(MetadataRepository repository, ConnectionProfile conProfile,
        List<TableDefinition> remoteTables) {
      super(repository, Table.Actions.NONE);
      _conProfile = conProfile;
      _remoteTables = remoteTables;
    }

    @Override
    public void primaryHyperlinkClicked(TableRow row, TableColumn column) {
      // Each row here is a local TableDefinition, so the row is cast straight to that type.
      TableDefinition localTable = (TableDefinition) row;
      TableDefinition remoteTable = null;
      // Linear search with a case-insensitive name match; the first remote table that matches is
      // used.
      for (TableDefinition aRemoteTable : _remoteTables) {
        if (aRemoteTable.getName().equalsIgnoreCase(localTable.getName())) {
          remoteTable = aRemoteTable;
          break;
        }
      }
      // A local table with no remote counterpart cannot be compared, so the click fails with a
      // runtime exception.
      if (remoteTable == null) {
        throw new BaseRuntimeException();
      }
      Form form = createForm(_conProfile, localTable, remoteTable);
      new FormDialog(form, false).setVisible(true);
    }

    private MetadataForm createForm(ConnectionProfile conProfile, TableDefinition localTable,
        TableDefinition remoteTable) {
      return new TableWithDifferencesForm(getRepository(), conProfile, localTable, remoteTable);
    }
  }

  /**
   * Dialog form comparing one local table with its remote counterpart, column by column, with
   * actions that push changes in either direction.
   */
  private static final class TableWithDifferencesForm extends MetadataForm {
    private List<ColumnDefinition> _missingFromMetadata = new ArrayList<>();
    private List<ColumnDefinition> _missingFromDatabase = new ArrayList<>();
    /**
     * Keyed by the local column and mapped to the remote column with the same name; the Update
     * metadata and Update database actions both read it.
     */
    private Map<ColumnDefinition, ColumnDefinition> _columnsWithDifferences = new HashMap<>();
    private Button _updateMetadata;
    private Button _updateDatabase;
    private ColumnsTab _missingFromMetadataTab;
    private ColumnsTab _missingFromDatabaseTab;
    private ColumnsWithDifferencesTab _columnsWithDifferencesTab;
    private ConnectionProfile _conProfile;

    private TableWithDifferencesForm(MetadataRepository repository, ConnectionProfile conProfile,
        TableDefinition localTable, TableDefinition remoteTable) {
      super(repository, Form.Actions.NONE);
      _conProfile = conProfile;

      addGroup(UIMessages.GENERAL);
      addField((MetadataProperty) TableDefinition.NAME, FieldLayout.STRETCH);
      addField((MetadataProperty) TableDefinition.SEQUENCE_NAME);
      addField((MetadataProperty) TableDefinition.SEQUENCE_BATCH_SIZE);

      // Names are upper-cased so matching ignores case. If two columns in one table differ only in
      // case, such as "Id" and "ID", the later one overwrites the earlier one.
      Map<String, ColumnDefinition> localColumnsByName = new HashMap<>();
      Map<String, ColumnDefinition> remoteColumnsByName = new HashMap<>();
      for (ColumnDefinition columnDefn : localTable.getColumns()) {
        localColumnsByName.put(columnDefn.getName().toUpperCase(), columnDefn);
      }
      for (ColumnDefinition columnDefn : remoteTable.getColumns()) {
        remoteColumnsByName.put(columnDefn.getName().toUpperCase(), columnDefn);
      }

      // Map from type code to type name from the connection profile, used by different() to
      // compare column types.
      Map<Integer, String> typesByName = conProfile.getTypeNamesByType();
      // First pass over local columns: a local column with no remote match still has to be created
      // in the database, and a matched column is compared in detail.
      for (String name : localColumnsByName.keySet()) {
        ColumnDefinition localCol = localColumnsByName.get(name);
        ColumnDefinition remoteCol = remoteColumnsByName.get(name);
        if (remoteCol == null) {
          _missingFromDatabase.add(localCol);
        } else {
          if (localCol.different(remoteCol, typesByName)) {
            _columnsWithDifferences.put(localCol, remoteCol);
          }
        }
      }
      // Second pass only collects remote columns with no local match; matched pairs were already
      // handled above.
      for (String name : remoteColumnsByName.keySet()) {
        ColumnDefinition remoteCol = remoteColumnsByName.get(name);
        ColumnDefinition localCol = localColumnsByName.get(name);
        if (localCol == null) {
          _missingFromMetadata.add(remoteCol);
        }
      }

      _updateMetadata = new Button(WorkbenchMessages.UPDATE_METADATA);
      // Columns with differences can be reconciled in either direction, so they enable both
      // buttons.
      _updateMetadata.setEnabled(_missingFromMetadata.size() > 0 || _columnsWithDifferences.size() > 0);
      _updateMetadata.addActionListener(new ActionListener() {
        @Override
        public void onActionPerformed(ActionEvent e) {
          updateMetadata();
        }
      });
      addAction(_updateMetadata);

      _updateDatabase = new Button(WorkbenchMessages.UPDATE_DATABASE);
      _updateDatabase.setEnabled(_missingFromDatabase.size() > 0 || _columnsWithDifferences.size() > 0);
      _updateDatabase.addActionListener(new ActionListener() {
        @Override
        public void onActionPerformed(ActionEvent e) {
          updateDatabase();
        }
      });
      addAction(_updateDatabase);

      _missingFromMetadataTab = new ColumnsTab(WorkbenchMessages.MISSING_FROM_METADATA, repository,
          _missingFromMetadata, false);
      addTab(_missingFromMetadataTab);

      _missingFromDatabaseTab = new ColumnsTab(WorkbenchMessages.MISSING_FROM_DATABASE, repository,
          _missingFromDatabase, false);
      addTab(_missingFromDatabaseTab);

      // The tab keeps a reference to the same map, so its title count drops to zero once the map
      // is cleared.
      _columnsWithDifferencesTab = new ColumnsWithDifferencesTab(conProfile, _columnsWithDifferences);
      addTab(_columnsWithDifferencesTab);

      // Binds the general fields added above to the local table.
      setData(localTable);
    }

    /**
     * Copies remote definitions into the repository. Every column belongs to the same table, so
     * the repository's table is looked up once, by the owning table's name, from whichever
     * collection is read first.
     */
    private void updateMetadata() {
      try {
        TableDefinition localTable = null;
        for (ColumnDefinition remoteColumn : _missingFromMetadata) {
          if (localTable == null) {
            String tableName = remoteColumn.getTable().getName();
            localTable = (TableDefinition) getRepository().findByKey(MetadataType.TABLE, tableName);
          }
          // The remote column is cloned into the repository and marked TRANSIENT before it is
          // attached to the table.
          ColumnDefinition localColumn = (ColumnDefinition) remoteColumn.clone(getRepository());
          localColumn.setMetadataState(MetadataState.TRANSIENT);
          localTable.addColumn(localColumn);
        }
        for (ColumnDefinition localColumn : _columnsWithDifferences.keySet()) {
          if (localTable == null) {
            String tableName = localColumn.getTable().getName();
            localTable = (TableDefinition) getRepository().findByKey(MetadataType.TABLE, tableName);
          }
          // The column is re-read by name from the table fetched from the repository, so the
          // update lands on the instance that gets saved.
          localColumn = localTable.getColumn(localColumn.getName());
          ColumnDefinition remoteColumn = _columnsWithDifferences.get(localColumn);
          localColumn.updateFrom(remoteColumn);
        }
        // When both collections are empty, no table is looked up and nothing is saved, but the
        // Done message still appears.
        if (localTable != null) {
          getRepository().save(localTable);
        }
        // Clearing happens only after a successful save. A BaseException skips it, leaving the
        // lists and buttons as they were so the action can be retried.
        _missingFromMetadata.clear();
        _columnsWithDifferences.clear();

        _columnsWithDifferencesTab.updateTitle();
        // The missing-from-database list is left as is, so only these two titles need refreshing.
        _missingFromMetadataTab.updateTitle(_missingFromMetadata.size());
        _updateMetadata.setEnabled(_missingFromMetadata.size() > 0 || _columnsWithDifferences.size() > 0);
        _updateDatabase.setEnabled(_missingFromDatabase.size() > 0 || _columnsWithDifferences.size() > 0);

        new MessageDialog(WorkbenchMessages.UPDATE_METADATA, WorkbenchMessages.DONE).setVisible(true);
      } catch (BaseException e) {
        new ErrorDialog(e).setVisible(true);
      }
    }

    /**
     * Applies local definitions to the database over a new connection opened from the profile.
     * Missing columns are added first, then each differing column is modified, with both
     * definitions passed in.
     */
    private void updateDatabase() {
      Connection con = null;
      try {
        con = _conProfile.createConnection();
        // Type names come from the live connection here, not from the profile map used when the
        // columns were compared.
        Map<Integer, String> typeNamesByType = SchemaManager.getInstance().getTypeNamesByType(con);

        for (ColumnDefinition column : _missingFromDatabase) {
          SchemaManager.addColumn(con, column, typeNamesByType);
        }
        for (ColumnDefinition localColumn : _columnsWithDifferences.keySet()) {
          ColumnDefinition remoteColumn = _columnsWithDifferences.get(localColumn);
          SchemaManager.modifyColumn(con, localColumn, remoteColumn, typeNamesByType);
        }
        // The lists are cleared only after every statement succeeds. If one fails partway, both
        // lists keep all their entries, including columns already applied.
        _missingFromDatabase.clear();
        _columnsWithDifferences.clear();

        _missingFromDatabaseTab.updateTitle(_missingFromDatabase.size());
        _columnsWithDifferencesTab.updateTitle();
        _updateMetadata.setEnabled(_missingFromMetadata.size() > 0 || _columnsWithDifferences.size() > 0);
        _updateDatabase.setEnabled(_missingFromDatabase.size() > 0 || _columnsWithDifferences.size() > 0);

        new MessageDialog(WorkbenchMessages.UPDATE_METADATA, WorkbenchMessages.DONE).setVisible(true);
      } catch (BaseException e) {
        new ErrorDialog(e).setVisible(true);
      } finally {
        // Auto-commit is switched back on before the connection is closed. Any SQLException during
        // this cleanup is swallowed so it cannot replace the original outcome.
        if (con != null) {
          try {
            con.setAutoCommit(true);
            con.close();
          } catch (SQLException e) {
            // ignore
          }
        }
      }
    }
  }

  /**
   * Tab whose title shows how many columns differ; its content is built from the same map the form
   * clears.
   */
  private static final class ColumnsWithDifferencesTab extends Tab {
    private ConnectionProfile _conProfile;
    private Map<ColumnDefinition, ColumnDefinition> _remoteColumnsByLocalColumns;

    private ColumnsWithDifferencesTab(ConnectionProfile conProfile,
        Map<ColumnDefinition, ColumnDefinition> remoteColumnsByLocalColumns) {
      super(WorkbenchMessages.COLUMNS_WITH_DIFFERENCES);
      _conProfile = conProfile;
      _remoteColumnsByLocalColumns = remoteColumnsByLocalColumns;
      updateTitle();
    }

    private void updateTitle() {
      // With three entries the title reads as the translated label followed by " (3)".
      setTitle(WorkbenchMessages.COLUMNS_WITH_DIFFERENCES.translate() + " (" + _remoteColumnsByLocalColumns.size() + ")");
    }

    @Override
    protected Component createContent() {
      // The title is recomputed when the content is built, so it reflects any clearing done since
      // the tab was created.
      updateTitle();
      return new ColumnsWithDifferencesTable(_conProfile, _remoteColumnsByLocalColumns);
    }
  }

  /**
   * Read-only table with one row per differing column. It shows only the first property that
   * differs, checked in this order: type, allows null, length, precision, scale, part of key, key
   * sequence.
   */
  private static final class ColumnsWithDifferencesTable extends Table {
    private ColumnsWithDifferencesTable(ConnectionProfile conProfile,
        Map<ColumnDefinition, ColumnDefinition> remoteColumnsByLocalColumns) {
      super(Table.Actions.NONE, false);
      setSortable(false);
      setPageSize(0);
      addColumn("column", WorkbenchMessages.COLUMN);
      addColumn("property", WorkbenchMessages.PROPERTY);
      addColumn("metadataValue", WorkbenchMessages.METADATA);
      addColumn("databaseValue", WorkbenchMessages.DATABASE);
      setOrderBy("column");

      // Copied into a list so the loop iterates over a fixed snapshot of the keys.
      List<ColumnDefinition> localColumns = new ArrayList<ColumnDefinition>(
          remoteColumnsByLocalColumns.keySet());

      List<TableRow> rows = new ArrayList<TableRow>();
      Map<Integer, String> typesByName = conProfile.getTypeNamesByType();
      // If type and length both differ, only the type row is added. A pair that different()
      // flagged but that matches on all seven properties checked here gets no row.
      for (ColumnDefinition localColumn : localColumns) {
        ColumnDefinition remoteColumn = remoteColumnsByLocalColumns.get(localColumn);
        // Types are compared as generated DDL strings, so two type codes that render to the same
        // DDL text count as equal here.
        String localType = localColumn.getDdlType(typesByName);
        String remoteType = remoteColumn.getDdlType(typesByName);
        if (!localType.equals(remoteType)) {
          rows.add(createRow(localColumn, WorkbenchMessages.TYPE, localType, remoteType));
        } else if (localColumn.allowsNull() != remoteColumn.allowsNull()) {
          rows.add(createRow(localColumn, WorkbenchMessages.ALLOWS_NULL, localColumn.allowsNull(),
              remoteColumn.allowsNull()));
        } else if (localColumn.getLength() != remoteColumn.getLength()) {
          rows.add(createRow(localColumn, WorkbenchMessages.LENGTH, localColumn.getLength(),
              remoteColumn.getLength()));
        } else if (localColumn.getPrecision() != remoteColumn.getPrecision()) {
          rows.add(createRow(localColumn, WorkbenchMessages.PRECISION, localColumn.getPrecision(),
              remoteColumn.getPrecision()));
        } else if (localColumn.getScale() != remoteColumn.getScale()) {
          rows.add(createRow(localColumn, WorkbenchMessages.SCALE, localColumn.getScale(),
              remoteColumn.getScale()));
        } else if (localColumn.isPartOfKey() != remoteColumn.isPartOfKey()) {
          rows.add(createRow(localColumn, WorkbenchMessages.PART_OF_KEY,
              localColumn.isPartOfKey(), remoteColumn.isPartOfKey()));
        } else if (localColumn.getPartOfKeySequence() != remoteColumn.getPartOfKeySequence()) {
          rows.add(createRow(localColumn, WorkbenchMessages.PART_OF_KEY_SEQUENCE,
              localColumn.getPartOfKeySequence(), remoteColumn.getPartOfKeySequence()));
        }
      }
      setRows(rows);
    }

    private static TableRow createRow(ColumnDefinition column, Object property, Object metadataValue,
        Object databaseValue) {
      // The row key joins the column name and the property. It stays unique because each column
      // yields at most one row.
      DefaultTableRow row = new DefaultTableRow(column.getName() + ":" + property);
      row.setValue("column", column.getName());
      row.setValue("property", StringUtil.toString(property));
      row.setValue("metadataValue", StringUtil.toString(metadataValue));
      row.setValue("databaseValue", StringUtil.toString(databaseValue));
      return row;
    }

    /**
     * Rows are supplied up front through setRows, so neither fetch variant is supported and both
     * throw.
     */
    @Override
    public TableData fetch(TableDataRequest request) throws BaseException {
      throw new UnsupportedOperationException();
    }

    @Override
    public TableData fetch(List<String> keys) {
      throw new UnsupportedOperationException();
    }
  }
}
