/*
 * Table listing, for each entity in the metadata repository that names a default table, that
 * default table's name, keyed by the same name. Clicking a row's primary hyperlink treats the key
 * as a class name, instantiates it reflectively and, if it is an EntityTable, looks up its entity
 * definition again in the repository before opening a TableEditorDialog on both. Each failure
 * along that path shows a dialog and stops.
 */
package com.ibm.tenx.workbench.table;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.List;

class TableTable extends Table {

	private MetadataRepository _repository;

	TableTable(MetadataRepository repository) {
		// The three columns below are filled by fetch(TableDataRequest) under the same keys:
		// "entity", "name" and "default".
		super(Table.Actions.NONE, true);
		_repository = repository;
		addColumn("entity", WorkbenchMessages.ENTITY);
		addColumn("name", WorkbenchMessages.NAME);
		addColumn("default", WorkbenchMessages.DEFAULT);
	}

	@Override
	public void primaryHyperlinkClicked(TableRow row, TableColumn column) {
		// The row key is the default-table name set in fetch, and it is used here as a class name.
		String className = row.getKey();
		Table table = null;
		try {
			// Any Throwable from loading or constructing the class is shown in an error dialog,
			// and the method returns before the cast result is used.
			table = (Table) ClassUtil.newInstance(className);
		} catch (Throwable t) {
			new ErrorDialog(t).setVisible(true);
			return;
		}

		// Only EntityTable subclasses expose an entity definition for the editor; any other Table
		// gets a message instead.
		if (!(table instanceof EntityTable)) {
			new MessageDialog(WorkbenchMessages.ERROR,
					WorkbenchMessages.SORRY_ONLY_TABLES_THAT_INHERIT_FROM_ENTITY_TABLE_CAN_BE_CONFIGURED)
							.setVisible(true);
			return;
		}

		EntityDefinition entityDefn = ((EntityTable) table).getEntityDefinition();
		try {
			// The definition taken from the new table instance is replaced by the repository's
			// definition found by its class name, so the editor works with the repository's copy.
			entityDefn = (EntityDefinition) _repository.findByKey(MetadataType.ENTITY, entityDefn.getClassName());
		} catch (BaseException e) {
			new ErrorDialog(e).setVisible(true);
			return;
		}

		new TableEditorDialog(entityDefn, (EntityTable) table).setVisible(true);
	}

	@Override
	public TableData fetch(TableDataRequest request) throws BaseException {
		DefaultTableData data = new DefaultTableData();

		for (EntityDefinition entityDefn : _repository.getEntities()) {
			if (entityDefn.getDefaultTable() != null) {
				data.addRow(entityDefn.getDefaultTable());

				data.set("entity", entityDefn.getSimpleClassName());
				data.set("name", entityDefn.getDefaultTable());
				data.set("default", WorkbenchMessages.YES);
			}
		}

		return data;
	}

	@Override
	public TableData fetch(List<String> keys) {
		DefaultTableData data = new DefaultTableData();

		for (String key : keys) {
			data.addRow(key);
		}

		return data;
	}

}
