/*
 * Shows the entities linked to one owner entity through a single relationship attribute, first as
 * a read-only table. Edit swaps that view for a two-table editor: a "choose from" table that
 * leaves out records already linked, arrow buttons, and an editable copy of the related table.
 * Each move is recorded as a pending add or remove in _toAdd/_toRemove, and a move back cancels
 * the earlier one. Save applies the pending changes either through an update service or directly
 * on the entity followed by commit, then refresh rebuilds the read-only view and clears the
 * pending sets; Cancel only refreshes.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.AttributeQuery;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.svc.UpdateService;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.action.ButtonBar;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.table.OrderBy;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Allows the user to view and edit a many-to-many relationship.
 */
public class TwoTables extends Composite implements SelectionListener {
	/**
	 * Null when built through the five-argument constructor, in which case doAdd and doRemove skip
	 * validation entirely.
	 */
	private ManyToManyTab _tab;
	private Entity _entity;
	private Attribute _relationship;
	private ObjectQuery<?> _chooseFromQuery;
	private boolean _readOnly;
	private Expression _rls;

	private Button _right;
	private Button _left;
	private EntityTable _chooseFrom;
	private EntityTable _table;
	/**
	 * An entity sits in at most one of these sets, because each move first tries to cancel the
	 * opposite pending change; insertion order follows the order of the moves.
	 */
	private Set<Entity> _toAdd = new LinkedHashSet<>();
	private Set<Entity> _toRemove = new LinkedHashSet<>();
	private Button _edit;

	/**
	 * When null, doSave edits the relationship directly on the entity and commits instead of
	 * calling an update service.
	 */
	private ServiceDefinition _updateSvcDefn;
	/**
	 * Captured at the end of each refresh and passed to the update service on save, so it reflects
	 * the owner as of the last time the view was built.
	 */
	private Object _version;

	public TwoTables(Entity entity, Attribute relationship, ObjectQuery<?> chooseFromQuery, boolean readOnly,
			Expression rls) {
		this(null, entity, relationship, chooseFromQuery, readOnly, rls);
	}

	public TwoTables(ManyToManyTab<?> tab, Entity entity, Attribute relationship, ObjectQuery<?> chooseFromQuery,
			boolean readOnly, Expression rls) {
		super(new VerticalPanel(10));
		_tab = tab;
		_entity = entity;
		_relationship = relationship;
		_chooseFromQuery = chooseFromQuery;
		_readOnly = readOnly;
		_rls = rls;
		// Resolved once here; setUpdateServiceDefinition can replace it, and doSave reads the
		// field at save time.
		_updateSvcDefn = _entity.getDefinition().getDefaultUpdateServiceDefinition(false);

		setFullWidth();
		// Builds the initial read-only view; doSave and doCancel call the same method to rebuild
		// it.
		refresh();
	}

	protected ServiceDefinition getUpdateServiceDefinition() {
		return _updateSvcDefn;
	}

	protected void setUpdateServiceDefinition(ServiceDefinition svcDefn) {
		_updateSvcDefn = svcDefn;
	}

	/**
	 * Discards both tables and any pending changes, then rebuilds the read-only related table from
	 * the owner's current stored state.
	 */
	private void refresh() {
		VerticalPanel panel = (VerticalPanel) getCompositeRoot();
		panel.removeAll();

		_chooseFrom = null;
		_table = null;
		_toAdd.clear();
		_toRemove.clear();

		// A read-only, non-selectable table of the relationship's element type; doEdit later swaps
		// it for an editable one.
		_table = (EntityTable) _relationship.getElementType().createDefaultTable();
		_table.setMode(Table.TableMode.SELECT);
		_table.setSelectable(false);
		_table.addSelectionListener(new SelectionListener() {
			public void onSelectionChanged(SelectionEvent e) {
				updateRightLeftEnablement();
			}
		});

		Attribute inverse = _relationship.getInverse();
		// Without an inverse the table cannot query the link itself, so rows come from the
		// refetched owner's list, filtered in memory by _rls.
		if (inverse == null) {
			_entity = _entity.refetch(false);
			List<? extends Entity> relatedEntities = _entity.getList(_relationship);
			if (_rls != null) {
				List<Entity> filteredEntities = new ArrayList<Entity>();
				for (Entity related : relatedEntities) {
					if (_rls.evaluate(related)) {
						filteredEntities.add(related);
					}
				}
				relatedEntities = filteredEntities;
			}
			_table.setRows(relatedEntities);
		} else {
			// With an inverse, the table loads its own rows, restricted to those whose inverse
			// includes the owner, combined with _rls.
			Expression rls = Expression.and(_rls, inverse.anyAreEqualTo(_entity));
			_table.setRowLevelSecurity(rls);
		}

		// The Edit button exists only for editable instances; doEdit hides it while editing.
		if (!_readOnly) {
			_edit = new Button(UIMessages.EDIT);
			_edit.setStandard(true);
			_edit.addActionListener(new ActionListener() {
				public void onActionPerformed(ActionEvent e) {
					doEdit();
				}
			});
			_table.addActionLeft(_edit);
		}
		panel.add(_table);

		_version = _entity.getVersion(true);
	}

	/**
	 * Validates every selected entity before moving any, so one rejection shows an error dialog
	 * and leaves both tables unchanged. Example: an entity added during this edit and then moved
	 * back is taken out of _toAdd and never enters _toRemove, so saving leaves it untouched.
	 */
	private void doRemove() {
		List<Entity> entitiesToRemove = _table.getSelectedEntities();

		if (_tab != null && _tab.getValidator() != null) {
			for (Entity entity : entitiesToRemove) {
				try {
					_tab.getValidator().validateRemove(entity);
				} catch (ValidationException e) {
					new ErrorDialog(e).setVisible(true);
					return;
				}
			}
		}

		for (Entity entity : entitiesToRemove) {
			_chooseFrom.addEntity(entity);
			_table.removeEntity(entity);

			boolean hadBeenAdded = _toAdd.remove(entity);
			if (!hadBeenAdded) {
				_toRemove.add(entity);
			}
		}
		_chooseFrom.clearSelection();
		_table.clearSelection();
		updateRightLeftEnablement();
	}

	/**
	 * Mirror of doRemove: validates all selected choices first, then moves them into the related
	 * table, cancelling a pending remove or else recording a pending add.
	 */
	private void doAdd() {
		List<Entity> entitiesToAdd = _chooseFrom.getSelectedEntities();

		if (_tab != null && _tab.getValidator() != null) {
			for (Entity entity : entitiesToAdd) {
				try {
					_tab.getValidator().validateAdd(entity);
				} catch (ValidationException e) {
					new ErrorDialog(e).setVisible(true);
					return;
				}
			}
		}

		for (Entity entity : entitiesToAdd) {
			_table.addEntity(entity);
			_chooseFrom.removeEntity(entity);

			boolean hadBeenRemoved = _toRemove.remove(entity);
			if (!hadBeenRemoved) {
				_toAdd.add(entity);
			}
		}
		_chooseFrom.clearSelection();
		_table.clearSelection();
		updateRightLeftEnablement();
	}

	/**
	 * Enables ">" only while the choose-from table has a selection and "<" only while the related
	 * table has one.
	 */
	private void updateRightLeftEnablement() {
		_right.setEnabled(_chooseFrom.getSelectionCount() > 0);
		_left.setEnabled(_table.getSelectionCount() > 0);
	}

	/**
	 * Replaces the panel contents with a Save/Cancel toolbar and a row holding the choose-from
	 * table, the arrow buttons and the related table.
	 */
	private void doEdit() {
		VerticalPanel panel = (VerticalPanel) getCompositeRoot();
		panel.removeAll();
		Toolbar toolbar = new ButtonBar();

		Button save = new Button(UIMessages.SAVE);
		save.setStandard(true);
		save.addActionListener(new ActionListener() {
			public void onActionPerformed(ActionEvent e) {
				doSave();
			}
		});
		toolbar.addLeft(save);
		Button cancel = new Button(UIMessages.CANCEL);
		cancel.setStandard(true);
		cancel.addActionListener(new ActionListener() {
			public void onActionPerformed(ActionEvent e) {
				doCancel();
			}
		});
		toolbar.addLeft(cancel);

		panel.add(toolbar);

		HorizontalPanel row = new HorizontalPanel(10);
		row.setFullWidth();
		row.add(createChooseFromTable(), CellLayoutData.northwest());
		row.add(createButtonsPanel(), CellLayoutData.northwest());

		// Swap out the existing read only table with one that allows editing.
		EntityDefinition entityDefn = _relationship.getElementType();
		EntityTable editModeTable = new EntityTable(_relationship.getElementType(), Table.Actions.NONE);
		_edit.setVisible(false);

		// The edit-mode table keeps only the primary hyperlink columns that the element definition
		// itself declares.
		for (TableColumn col : _table.getTableColumns()) {
			if (col.isPrimaryHyperlink() && entityDefn.declaresAttribute(col.getName())) {
				editModeTable.addColumn(entityDefn.getAttribute(col.getName()));
			}
		}

		// Wasn't a table column, so just place the identifying attribute there
		if (editModeTable.getColumns().isEmpty() && entityDefn.getIdentifyingAttribute() != null) {
			editModeTable.addColumn(entityDefn.getIdentifyingAttribute());
		}

		// If we still don't have anything - just remove all links in the displayed
		// table
		if (editModeTable.getColumns().isEmpty()) {
			for (TableColumn col : new ArrayList<>(_table.getTableColumns())) {
				if (col.isPrimaryHyperlink()) {
					col.setType(TableColumn.Type.NORMAL);
				}
			}
		} else {
			editModeTable.setRowLevelSecurity(_table.getEffectiveRowLevelSecurity());
			editModeTable.setApplyRowLevelSecurity(false);
			// When the current table holds explicitly set rows (the no-inverse case), they are
			// copied across so the new table shows the same entities.
			if (_table.isStatic()) {
				editModeTable.setRows(_table.getRows());
			}
			// The replacement table is wired to this object's onSelectionChanged, which has the
			// same effect as the listener on the old table.
			_table = editModeTable;
			_table.addSelectionListener(this);
		}

		_table.setSelectable(true);
		_table.setRowTrackingEnabled(true);
		// In the fallback case the original table may still have a parent from the read-only view,
		// so it is detached before being added to the row.
		if (_table.getParent() != null) {
			_table.removeFromParent();
		}

		row.add(_table, CellLayoutData.northwest());
		panel.add(row);
	}

	/**
	 * Builds the choose-from table from the query's entity type, restricted by
	 * getChooseFromRowLevelSecurity, with its hyperlink columns turned into plain columns.
	 */
	private EntityTable createChooseFromTable() {
		_chooseFrom = (EntityTable) _chooseFromQuery.getFrom().createDefaultTable();
		_chooseFrom.setRowLevelSecurity(getChooseFromRowLevelSecurity());

		for (TableColumn col : _chooseFrom.getTableColumns()) {
			col.setType(TableColumn.Type.NORMAL);
		}

		List<OrderBy> orderByList = _chooseFrom.getOrderBy();
		// Sort order falls back in three steps: the table's own order, then the query's order,
		// then the identifying attribute ascending. Example: a query ordered by name descending
		// gives a single OrderBy on "name" with ascending false.
		if (orderByList.isEmpty()) {
			orderByList = new ArrayList<OrderBy>();
			List<com.ibm.tenx.db.OrderBy> queryOrderBy = _chooseFromQuery.getOrderBy();
			if (queryOrderBy != null && !queryOrderBy.isEmpty()) {
				for (com.ibm.tenx.db.OrderBy ob : queryOrderBy) {
					orderByList.add(new OrderBy(ob.getAttribute().getName(),
							ob.getDirection() == com.ibm.tenx.db.OrderBy.Direction.ASCENDING));
				}
			} else if (_chooseFromQuery.getFrom().getIdentifyingAttribute() != null) {
				orderByList.add(new OrderBy(_chooseFromQuery.getFrom().getIdentifyingAttribute().getName(), true));
			}
			if (!orderByList.isEmpty()) {
				_chooseFrom.setOrderBy(orderByList);
			}
		}

		_chooseFrom.setMode(Table.TableMode.SELECT);
		_chooseFrom.setFilterBarVisible(false);
		_chooseFrom.setHeight(null);
		// Shows five rows per page, with no filter bar or title.
		_chooseFrom.setPageSize(5);
		_chooseFrom.setRowTrackingEnabled(true);
		_chooseFrom.setTitle(null);
		_chooseFrom.addSelectionListener(new SelectionListener() {
			public void onSelectionChanged(SelectionEvent e) {
				updateRightLeftEnablement();
			}
		});

		return _chooseFrom;
	}

	/**
	 * Both arrow buttons start disabled, below a 100-pixel spacer, until a selection in one of the
	 * tables enables them.
	 */
	private VerticalPanel createButtonsPanel() {
		VerticalPanel buttonsCol = new VerticalPanel(5);
		buttonsCol.setFullWidth();
		buttonsCol.add(new Spacer(0, 100));

		_right = new Button(">");
		_right.setEnabled(false);
		_right.addActionListener(new ActionListener() {
			public void onActionPerformed(ActionEvent e) {
				doAdd();
			}
		});
		buttonsCol.add(_right, CellLayoutData.centered());

		_left = new Button("<");
		_left.setEnabled(false);
		_left.addActionListener(new ActionListener() {
			public void onActionPerformed(ActionEvent e) {
				doRemove();
			}
		});
		buttonsCol.add(_left, CellLayoutData.centered());

		return buttonsCol;
	}

	/**
	 * Filters the entities which can be considered for the "choose from" table so
	 * users don't pick a record which is already referred to by 'us'. With an
	 * inverse relationship and a single key a subquery is used; in all other cases
	 * a filter on the currently related keys is appended.
	 *
	 * This implementation does not support composite keys.
	 */
	private Expression getChooseFromRowLevelSecurity() {
		Expression rls = _chooseFromQuery.getWhere();
		Attribute inverse = _relationship.getInverse();
		EntityDefinition chooseFromDefn = _chooseFromQuery.getFrom();
		List<AttributeDefinition> chooseFromKeyAttributes = chooseFromDefn.getKeyAttributes();

		// The subquery form excludes keys of records whose inverse already includes the owner,
		// without loading the related list.
		if (inverse != null && chooseFromKeyAttributes.size() == 1) {
			AttributeDefinition keyAttribute = chooseFromKeyAttributes.get(0);
			AttributeQuery<?> keyQuery = new AttributeQuery<Entity>(chooseFromDefn, keyAttribute)
					.where(inverse.anyAreEqualTo(_entity));
			rls = Expression.and(rls, keyAttribute.isNotIn(keyQuery));
		} else {
			// Refetches first so the excluded keys match the stored relationship rather than the
			// pending edits; a composite key reaching this branch always throws.
			_entity = _entity.refetch(false);

			List<Object> keys = new ArrayList<Object>();
			List<AttributeDefinition> keyAttributes = _chooseFromQuery.getFrom().getKeyAttributes();
			if (keyAttributes.size() != 1) {
				throw new BaseRuntimeException("This implementation does not support composite keys!");
			}

			Attribute keyAttribute = keyAttributes.get(0);

			for (Entity related : _entity.getList(_relationship)) {
				keys.add(related.getIdentity());
			}

			// With no related entities nothing needs excluding, and the query's own condition is
			// returned unchanged.
			if (!keys.isEmpty()) {
				rls = Expression.and(rls, keyAttribute.isNotIn(keys));
			}
		}
		return rls;
	}

	/**
	 * Refetches the owner first so the existing relationship and the update work from the stored
	 * state. Service path example: stored {A, B}, B pending removal and C pending addition give
	 * the new set {A, C}. If the update throws a BaseException an error dialog is shown and the
	 * method returns without refreshing, so the edit view and the pending changes stay.
	 */
	private void doSave() {
		_entity = _entity.refetch(false);

		if (_updateSvcDefn != null) {
			Collection<Entity> existingEntities = (Collection) _entity.getValue(_relationship);
			Set<Entity> newRelatedEntities = new LinkedHashSet<Entity>();
			if (existingEntities != null) {
				for (Entity existing : existingEntities) {
					if (!_toRemove.contains(existing)) {
						newRelatedEntities.add(existing);
					}
				}
			}

			for (Entity entityToAdd : _toAdd) {
				entityToAdd = entityToAdd.refetch(false);
				newRelatedEntities.add(entityToAdd);
			}

			UpdateService<Entity> svc = (UpdateService<Entity>) _updateSvcDefn.newUpdateService();
			try {
				svc.update(_entity, _version, new MyNamedValues(svc, _entity, _relationship, newRelatedEntities),
						true);
			} catch (BaseException e) {
				new ErrorDialog(e).setVisible(true);
				return;
			}
		} else {
			// Without a service, each pending entity is refetched and added to or removed from the
			// relationship, then everything is committed in one call.
			for (Entity entityToAdd : _toAdd) {
				entityToAdd = entityToAdd.refetch(false);
				_entity.addElement(_relationship, entityToAdd);
			}

			for (Entity entityToRemove : _toRemove) {
				entityToRemove = entityToRemove.refetch(false);
				_entity.removeElement(_relationship, entityToRemove);
			}
			_entity.commit();
		}

		refresh();
	}

	/**
	 * Drops the pending changes and returns to the read-only view.
	 */
	private void doCancel() {
		refresh();
	}

	public void onSelectionChanged(SelectionEvent e) {
		updateRightLeftEnablement();
	}

	/**
	 * Supplies the update service's inputs: every value is read from the owner as loaded, except
	 * the edited relationship, which returns the new set built in doSave.
	 */
	private static final class MyNamedValues implements HasNamedValues {
		private UpdateService<?> _svc;
		private Entity _entity;
		private Attribute _relationship;
		private Set<Entity> _newRelatedEntities;
		private Set<String> _names;

		// Configure named values to supply the entity "as is" with the exception of
		// the relationship being edited, which is "overriden" with the
		// _newRelatedEntities.
		private MyNamedValues(UpdateService<?> svc, Entity entity, Attribute relationship,
				Set<Entity> newRelatedEntities) {
			_svc = svc;
			_entity = entity;
			_relationship = relationship;
			_newRelatedEntities = newRelatedEntities;
			_names = new LinkedHashSet<String>();

			// A service without declared inputs only receives the relationship
			List<Attribute> inputs = _svc.getDefinition().getInputsInOrder(false);
			// If the service declares inputs, all of them are exposed by name, and the
			// relationship has to be one of them or construction throws.
			if (inputs.isEmpty()) {
				_names.add(relationship.getName());
			} else {
				boolean relationshipDeclaredAsInput = false;
				for (Attribute input : inputs) {
					_names.add(input.getName());
					if (input.getName().equals(relationship.getName())) {
						relationshipDeclaredAsInput = true;
					}
				}
				if (!relationshipDeclaredAsInput) {
					throw new BaseRuntimeException("Update service configured to use ("
							+ svc.getDefinition().getName() + ") does not declare \"" + relationship.getName()
							+ "\" as an input!");
				}
			}
		}

		public Set<String> nameSet() {
			return _names;
		}

		/**
		 * Names are matched exactly against the relationship's name; any other name is read from
		 * the refetched owner.
		 */
		public Object getValue(String name) {
			if (name.equals(_relationship.getName())) {
				return _newRelatedEntities;
			}
			return _entity.getValue(name);
		}
	}
}
