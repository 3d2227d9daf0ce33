package com.ibm.tenx.workbench.role;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets a role grant, revoke or inherit each non-CRUD service of one entity; results are read
 * through isGranted after OK.
 */
public class EntityServicesDialog extends Dialog {
	private EntityServicesTable _table;
	private boolean _refreshNeeded;
	
	public EntityServicesDialog(RoleDefinition roleDefn, EntityDefinition entityDefn) {
		super(WorkbenchMessages.GRANTED_SERVICES_FOR_X.args(entityDefn.getName()), 750, 475, true, Buttons.OK_CANCEL);

		_table = new EntityServicesTable(roleDefn, entityDefn);
		setContent(_table);
	}

	/**
	 * Null means inherit from the parent role; only services listed in the table are valid, others
	 * throw on the lookup.
	 */
	Boolean isGranted(ServiceDefinition svcDefn) {
		return _table.allow(svcDefn);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// If a refresh is needed, revert the checkboxes to the last saved
		// values
		if (visible && _refreshNeeded) {
			_table.revert();
		}
		
		super.setVisible(visible);
		
		// Subsequent calls to this dialog will need to refresh
		_refreshNeeded = true;
	}

	@Override
	protected void doOkay() {
		// Store the checkbox states in each row
		_table.save();
		super.doOkay();
	}

	private static final class EntityServicesTable extends Table {
		private static final String SERVICE = "service";
		private static final String GRANT = "grant";
		private static final String REVOKE = "revoke";
		private static final String INHERIT = "inherit";

		private Map<ServiceDefinition, EntityServiceRow> _rowsByService = new HashMap<ServiceDefinition, EntityServiceRow>();
		
		private EntityServicesTable(RoleDefinition roleDefn, EntityDefinition entityDefn) {
			super(Actions.NONE, false);
			
			setPagingBarsVisible(false);
			// Page size 0 together with hidden paging bars shows all service rows on a single
			// page.
			setPageSize(0);
			setSelectable(false);
			addColumn(SERVICE, MetadataMessages.SERVICE);
			addColumn(GRANT, MetadataMessages.GRANT);

			// If this role inherits from another, then add additional
			// columns to indicate if this permission is inherited from parent
			// role, or existing here.
			if (roleDefn.getInheritsFrom() != null) {
				addColumn(REVOKE, MetadataMessages.REVOKE);
				addColumn(INHERIT, MetadataMessages.INHERIT);
			}

			// Create a row for each service in this entity (skip crud)
			List<TableRow> rows = new ArrayList<TableRow>();
			for (ServiceDefinition svcDefn : entityDefn.getServices()) {
				// CRUD services are governed by the permission table, so they get no row here.
				if (svcDefn.isCreate() || svcDefn.isRead() || svcDefn.isUpdate() || svcDefn.isDelete()) {
					continue;
				}

				EntityServiceRow row = new EntityServiceRow(roleDefn, svcDefn);
				rows.add(row);
				_rowsByService.put(svcDefn, row);
			}
			
			setRows(rows);
		}

		private void revert() {
			for (EntityServiceRow row : _rowsByService.values()) {
				row.revert();
			}
		}
		
		private Boolean allow(ServiceDefinition svcDefn) {
			return _rowsByService.get(svcDefn).allow();
		}
		
		public TableData fetch(TableDataRequest request) throws BaseException {
			throw new UnsupportedOperationException();
		}
		
		public TableData fetch(List<String> keys) {
			throw new UnsupportedOperationException();
		}
		
		private void save() {
			// Each row knows how to save itself, so just call that method
			for (TableRow row : getRows()) {
				((EntityServiceRow)row).save();
			}
		}
	}
	
	/**
	 * Stores the saved tri-state in _allow: true grants, false revokes, null inherits (or, without
	 * a parent, means not granted).
	 */
	private static final class EntityServiceRow extends DefaultTableRow
			implements ValueListener {
		private RoleDefinition _roleDefn;
		private ServiceDefinition _svcDefn;
		private Boolean _allow;

		private CheckBox _grant;
		private CheckBox _revoke;
		private CheckBox _inherit;
		
		private EntityServiceRow(RoleDefinition roleDefn, ServiceDefinition svcDefn) {
			super(svcDefn.getIdentifier().getId());

			_roleDefn = roleDefn;
			_svcDefn = svcDefn;

			// Service name
			setValue(EntityServicesTable.SERVICE, svcDefn.getName());

			// Grant checkbox
			_grant = new CheckBox();
			_grant.addValueListener(this);
			setValue(EntityServicesTable.GRANT, _grant);

			// Revoke and inherit checkboxes if this role has a parent
			if (roleDefn.getInheritsFrom() != null) {
				_revoke = new CheckBox();
				_revoke.addValueListener(this);
				setValue(EntityServicesTable.REVOKE, _revoke);

				_inherit = new CheckBox();
				_inherit.addValueListener(this);
				setValue(EntityServicesTable.INHERIT, _inherit);
			}

			// Determine the initial value of this service permission
			Boolean value = _roleDefn.getBooleanPermission(_svcDefn, false);

			// If there's no parent, then the checkbox will either be checked or
			// or unchecked (no distinction between denied and revoked)
			if (_roleDefn.getInheritsFrom() == null) {
				if (value == null) {
					value = false;
				}
				_grant.setValue(value);
			}

			// If we're inheriting from parent, then we'll need to allow the
			// user to select between inherit, grant or revoke. If this role's
			// permission is null, then that implies inheriting from parent
			else if (value == null) {
				// The value was inherited, dis-allow change and put it's value
				// in grant checkbox, disable both grant and revoke checkboxes
				_inherit.setValue(true);
				// With inherit checked the grant box mirrors the parent and both boxes are locked.
				value = _roleDefn.getInheritsFrom().getBooleanPermission(_svcDefn, true);
				_grant.setValue(value);
				_grant.setEnabled(false);
				_revoke.setValue(false);
				_revoke.setEnabled(false);
			} else {
				// The role's permission is non-null, so we allow the grant and
				// revoke checkboxes to be editable and set the values.
				_grant.setEnabled(true);
				_revoke.setEnabled(true);
				_grant.setValue(value);
				// A defined false becomes an explicit revoke.
				_revoke.setValue(value == false);
			}

			// Store value
			save();
		}

		private Boolean allow() {
			return _allow;
		}

		private void revert() {
			// If role has parent, then I need to set one of the checkboxes
			if (_inherit != null) {
				// If this is null, then I set inherit and put the parent's
				// value in grant and leave revoke false.
				if (_allow == null) {
					_inherit.setValue(true);
					boolean value = _roleDefn.getInheritsFrom().getBooleanPermission(_svcDefn, true);
					_grant.setValue(value);
					_revoke.setValue(false);
				} else {
					// Otherwise, this was either a grant or a revoke...so set
					// the grant value based on the condition.
					_inherit.setValue(false);
					_grant.setValue(_allow);
					_revoke.setValue(_allow == false);
				}
			} else {
				// Otherwise, null implies false
				_grant.setValue(_allow != null && _allow);
			}
		}

		private void save() {
			if (_inherit != null && _inherit.getValue()) {
				// inherit was selected, store null to indicate that we'll
				// choose whatever the parent set this to.
				_allow = null;
			} else if (_grant.getValue()) {
				// Store boolean allow
				_allow = true;
			} else if (_revoke != null && _revoke.getValue()) {
				// Store boolean not allow
				_allow = false;
			} else {
				// Otherwise store null
				_allow = null;
			}
		}
		
		@Override
		public void onValueChanged(ValueEvent e) {
			if (e.getSource() == _inherit) {
				if (_inherit.getValue()) {
					// Now inherit is checked, so set grant based on parent, then disable
					boolean value = _roleDefn.getInheritsFrom().getBooleanPermission(_svcDefn, true);
					_grant.setValue(value);
					_grant.setEnabled(false);

					_revoke.setValue(false);
					_revoke.setEnabled(false);
				} else {
					// Inherit was unchecked: enable grant and revoke, check grant if both unchecked
					_grant.setEnabled(true);
					_revoke.setEnabled(true);
					// Leaving inherit with neither box set would save null again, so grant is
					// checked to give an explicit choice.
					if (!_grant.getValue() && !_revoke.getValue()) {
						_grant.setValue(true);
					}
				}
			} else if (e.getSource() == _grant) {
				// If true, set revoke to false, if false, set revoke to true (if revoke is present)
				if (_grant.getValue()) {
					if (_revoke != null) {
						_revoke.setValue(false);
					}
				} else {
					// Unchecking grant with a parent means an explicit revoke.
					if (_revoke != null) {
						_revoke.setValue(true);
					}
				}
			} else if (e.getSource() == _revoke) {
				// If true, set grant to false, if false, set grant to true
				if (_revoke.getValue()) {
					_grant.setValue(false);
				} else {
					_grant.setValue(true);
				}
			}
		}
	}
}
