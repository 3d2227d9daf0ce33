/*
 * Shows one row per entity in the metadata repository for a single role, with columns for the
 * entity, the four CRUD permissions, actions and row-level security. setData builds every row from
 * the repository. setMode stores the new form mode and then calls setData again with the current
 * role, so each row is rebuilt under that mode. Rows are supplied directly this way, not through
 * the fetch methods.
 */
package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition.Permission;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.table.EditableTable;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.List;

public class EntityPermissionTable extends Table implements EditableTable {
	/**
	 * Column keys visible to the rest of the package; the CRUD columns use the Permission enum
	 * names as their keys instead.
	 */
	static final String RLS = "rls";
	static final String ACTIONS = "actions";
	static final String SERVICES = "services";

	private FormMode _mode = FormMode.VIEW;
	private RoleDefinition _role;
	private MetadataRepository _repository;

	public EntityPermissionTable(MetadataRepository repository) {
		super(Actions.NONE, false);
		_repository = repository;
		setCacheRows(true);
		setSelectable(false);

		addColumn("entity", MetadataMessages.ENTITY);
		addColumn(Permission.CREATE.name(), MetadataMessages.CREATE);
		addColumn(Permission.READ.name(), MetadataMessages.READ);
		addColumn(Permission.UPDATE.name(), MetadataMessages.UPDATE);
		addColumn(Permission.DELETE.name(), MetadataMessages.DELETE);
		addColumn(ACTIONS, MetadataMessages.ACTIONS);
		addColumn(RLS, MetadataMessages.ROW_LEVEL_SECURITY);
	}

	public TableData fetch(List<String> keys) {
		throw new UnsupportedOperationException();
	}

	public TableData fetch(TableDataRequest request) throws BaseException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setMode(FormMode mode) {
		_mode = mode;
		// Each row takes the mode when it is constructed, so a mode change only shows after the
		// rows are rebuilt; with no role set this yields an empty table.
		setData(_role);
	}

	@Override
	public void setData(FormData data) {
		// Any FormData that is not a RoleDefinition fails the cast; null clears the table.
		_role = (RoleDefinition)data;

		List<TableRow> rows = new ArrayList<TableRow>();
		if (_role != null) {
			// One EntityPermissionRow per repository entity, in the order getEntities returns
			// them.
			for (EntityDefinition entityDefn : _repository.getEntities()) {
				EntityPermissionRow permissionRow = new EntityPermissionRow(_role, entityDefn, _mode);
				rows.add(permissionRow);
			}
		}

		setRows(rows);
	}
}
