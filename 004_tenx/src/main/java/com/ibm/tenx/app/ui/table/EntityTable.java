package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.app.ui.form.FormFactory;
import com.ibm.tenx.app.ui.form.SaveMode;
import com.ibm.tenx.app.ui.window.EntityDialog;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.DateRange;
import com.ibm.tenx.core.util.NumberUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.AttributeQuery;
import com.ibm.tenx.db.ChangeHistory;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.OrderBy;
import com.ibm.tenx.db.PersistenceException;
import com.ibm.tenx.db.PersistenceListener;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FormatType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.svc.DeleteService;
import com.ibm.tenx.db.svc.ReadResponse;
import com.ibm.tenx.db.svc.ReadService;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.CreateAction;
import com.ibm.tenx.ui.action.DeleteAction;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormEvent;
import com.ibm.tenx.ui.form.FormListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.SimpleFormToolbar;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.HasSelectableItems;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableActionEvent;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableFilter;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.table.TableSearchCriteria;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>EntityTable</code> is a table implementation that displays a collection
 * of Entity data.
 */
public class EntityTable extends Table
		implements
		PersistenceListener,
		FormListener,
		HasSelectableItems<Entity>,
		FieldEditor<Collection<Entity>> {
	private static final Logger s_log = Logger.getLogger(EntityTable.class);

	public enum DeleteMode {
		COMMIT_WORK,
		JUST_REMOVE_ROWS
	};

	private static boolean s_dialogsOpenModalByDefault = false;

	private EntityDefinition _entityDefn;
	private Expression _rowLevelSecurity;
	private Expression _effectiveRowLevelSecurity;
	private boolean _effectiveRowLevelSecurityInitialized;
	private ObjectQuery<? extends Entity> _currentQuery;
	private Map<Attribute, Object> _defaultsByAttribute = new HashMap<>();
	private boolean _applyMultitenancy = true;
	private boolean _applyRowLevelSecurity = true;
	private boolean _distinct;
	private List<String> _keysAdded;
	private List<String> _keysRemoved;
	private Boolean _dialogsOpenModal;
	private boolean _explicitQueryProvided;
	private ServiceDefinition _deleteSvcDefn;
	private Buttons _dialogButtons = Buttons.NONE;
	private DeleteMode _deleteMode = DeleteMode.COMMIT_WORK;
	private SaveMode _saveMode;
	private boolean _plainFormStyle;
	private ServiceDefinition _readSvcDefn;
	private FormMode _defaultFormMode;
	private Form.PostSaveAction _postSaveAction;
	private Map<Object, Date> _recentlySaved = new HashMap<Object, Date>();
	private boolean _columnFilteringEnabled;
	private FormFactory _formFactory;
	private Map<String, Object> _hints = new HashMap<String, Object>();
	private TableFilter.RelationalOperator _combinationRelationalOperator = TableFilter.RelationalOperator.AND;

	// constructors

	public EntityTable(EntityDefinition entityDefn) {
		this(entityDefn, Table.TableStyle.DEFAULT);
	}

	public EntityTable(EntityDefinition entityDefn, TableStyle style) {
		this(entityDefn, style, Actions.DEFAULT);
	}

	public EntityTable(EntityDefinition entityDefn, Actions actions) {
		this(entityDefn, TableStyle.DEFAULT, actions);
	}

	public EntityTable(EntityDefinition entityDefn, TableStyle style, Actions actions) {
		this(entityDefn, style, actions, true);
	}

	public EntityTable(EntityDefinition entityDefn, Actions actions, boolean quickFilterVisible) {
		this(entityDefn, TableStyle.DEFAULT, actions, quickFilterVisible);
	}

	/**
	 * The allowed actions are worked out in a static method because they must be passed to the
	 * superclass constructor before any field is set.
	 */
	public EntityTable(EntityDefinition entityDefn, TableStyle style, Actions actions,
			boolean quickFilterVisible) {
		super(style, EntityTable.getActionsToDisplay(entityDefn, actions), quickFilterVisible);
		_entityDefn = entityDefn;
		setDefaultTableCellRenderer(new EntityTableCellRenderer(this));
		CreateAction createAction = getCreateAction();
		if (createAction != null) {
			createAction.setText(Page.currentPage().getBehaviorDefaults().getDefaulCreateButtonText()
				.args(_entityDefn.getName()));
		}
		initServices();
		setNoRecordsFoundMessage(AppMessages.NO_RECORDS_FOUND);
		// ChangeHistory entities skip the grant check. When access is denied, the constructor
		// returns before addActions, so the table gets a fatal error and no entity actions.
		if (!ChangeHistory.class.isAssignableFrom(entityDefn.getJavaClass())
			&& !EntitySecurityManager.isGranted(entityDefn)) {
			showFatalError(AppMessages.X_HAS_NOT_BEEN_GRANTED_ACCESS_TO_Y
				.args(Context.currentContext().getUser().getName(), entityDefn.getPlural()));
			return;
		}
		addActions(entityDefn, actions);
	}

	// methods

	protected void addActions(EntityDefinition entityDefn, Actions actions) {
		if (actions == Actions.DEFAULT) {
			for (ActionDefinition actionDefn : entityDefn.getActions(false, false)) {
				if (shouldAddAction(actionDefn)) {
					try {
						addAction(createInitiator(actionDefn));
					}
					catch (Throwable t) {
						s_log.error(t);
					}
				}
			}
		}
		DeleteAction deleteAction = getDeleteAction();
		if (deleteAction != null) {
			// Deletion is enabled only for rows that satisfy the permission's delete expression.
			Expression deleteExpr = EntitySecurityManager.getPermission(entityDefn).getDeleteExpression();
			deleteAction.appendEnablementExpression(deleteExpr);
		}
	}

	/**
	 * Creates the initiator for an action.
	 * 
	 * @param actionDefn The action definition.
	 * @return The initiator
	 */
	protected ActionInitiator<Entity> createInitiator(ActionDefinition actionDefn) {
		return actionDefn.createInitiator();
	}

	/**
	 * Determines if an action for a given action definition should be added
	 * automatically to the table.
	 * 
	 * @param actionDefn The action definition.
	 * @return TRUE if the action should be automatically added.
	 */
	protected boolean shouldAddAction(ActionDefinition actionDefn) {
		return actionDefn.shouldDisplayOnTables() && actionDefn.isGranted()
			&& actionDefn.getInitiator() != null;
	}

	/**
	 * Narrows the requested actions to what the user's permissions allow. DEFAULT drops to CREATE
	 * or DELETE alone, or NONE. Any other request yields NONE.
	 */
	private static Actions getActionsToDisplay(EntityDefinition entityDefn, Actions requestedActions) {
		Actions actionsToDisplay = Actions.NONE;
		switch (requestedActions) {
		case CREATE:
			if (canCreate(entityDefn)) {
				actionsToDisplay = Actions.CREATE;
			}
			break;
		case DEFAULT:
			boolean canCreate = canCreate(entityDefn);
			boolean canDelete = canDelete(entityDefn);
			if (canCreate && canDelete) {
				actionsToDisplay = Actions.DEFAULT;
			}
			else if (canCreate) {
				actionsToDisplay = Actions.CREATE;
			}
			else if (canDelete) {
				actionsToDisplay = Actions.DELETE;
			}
			break;
		case DELETE:
			if (canDelete(entityDefn)) {
				actionsToDisplay = Actions.DELETE;
			}
			break;
		default:
			break;
		}
		return actionsToDisplay;
	}

	private static boolean canCreate(EntityDefinition entityDefn) {
		EntityPermission permission = EntitySecurityManager.getPermission(entityDefn);
		return permission.canCreate();
	}

	private static boolean canDelete(EntityDefinition entityDefn) {
		EntityPermission permission = EntitySecurityManager.getPermission(entityDefn);
		return permission.canDelete();
	}

	/**
	 * Returns the current query associated with this table.
	 * 
	 * @return The current query
	 */
	public ObjectQuery<? extends Entity> getCurrentQuery() {
		return _currentQuery;
	}

	/**
	 * Returns the EntityDefinition from which the data in this table comes.
	 * 
	 * @return The EntityDefinition.
	 */
	public EntityDefinition getEntityDefinition() {
		return _entityDefn;
	}

	/**
	 * @see EntityTable#addColumn(Attribute, Object)
	 */
	public TableColumn addColumn(Attribute attribute) {
		return addColumn(attribute, (Object)null);
	}

	/**
	 * Creates a TableColumn from the given Attribute and adds the column to
	 * this table.
	 * 
	 * @param attribute The Attribute for which to add a column.
	 * @param label The column header label.
	 * @return The newly created TableColumn
	 */
	public TableColumn addColumn(Attribute attribute, Object label) {
		TableColumn column = addColumn(attribute, label, false);
		// if it is a select table and attribute is a complex type, print as hyperlink
		if (getSelectionMode() != Table.SelectionMode.SINGLE // not a single select table
				&& attribute.getType() instanceof EntityDefinition // and attribute is a an entity
				&& ((EntityDefinition)attribute.getType()).isReadGranted()) {
			column.setType(TableColumn.Type.HYPERLINK);
		}
		return column;
	}

	/**
	 * Creates a TableColumn from the given Attribute and adds the column to this
	 * table.
	 * 
	 * @param attribute The Attribute for which to add a column.
	 * @param hyperlink If TRUE the column display content as a hyperlink.
	 * @return The newly created TableColumn
	 */
	public TableColumn addColumn(Attribute attribute, boolean hyperlink) {
		return addColumn(attribute, null, hyperlink);
	}

	/**
	 * Creates a TableColumn from the given Attribute and adds the column to this
	 * table.
	 * 
	 * @param attribute The Attribute for which to add a column.
	 * @param label The column header label.
	 * @param hyperlink If TRUE the column display content as a hyperlink.
	 * @return The newly created TableColumn
	 */
	public TableColumn addColumn(Attribute attribute, Object label, boolean hyperlink) {
		TableColumn column = attribute.createColumn();
		if (label != null) {
			column.setText(label);
		}
		if (hyperlink) {
			column.setType(TableColumn.Type.PRIMARY_HYPERLINK);
		}
		addColumn(column);
		// Column filters are added only for columns added after setColumnFilteringEnabled(true).
		// Existing columns are not changed.
		if (attribute.isSearchable() && _columnFilteringEnabled) {
			setColumnFilterEnabled(attribute, true);
		}
		return column;
	}

	public void setColumnFilteringEnabled(boolean enabled) {
		_columnFilteringEnabled = enabled;
		setNoRecordsFoundMode(Table.NoRecordsFoundMode.DISPLAY_NO_RECORDS_FOUND);
	}

	/**
	 * Sets whether the column should show a filter component in the column header.
	 * 
	 * @param attribute The attribute of the column.
	 * @param enabled TRUE to display the filter component, FALSE to hide it.
	 */
	public void setColumnFilterEnabled(Attribute attribute, boolean enabled) {
		TableColumn column = getColumn(attribute);
		if (column != null) {
			if (enabled) {
				ColumnFilter columnFilter = new ColumnFilter(this, column);
				columnFilter.setFilterCombinationRelation(_combinationRelationalOperator);
				column.setCustomHeader(columnFilter);
			}
			else {
				column.setCustomHeader(null);
			}
		}
	}

	/**
	 * Returns the table column named after the given attribute. If no such column
	 * exists null is returned.
	 * 
	 * @param attribute The attribute.
	 * @return The table column.
	 */
	public TableColumn getColumn(Attribute attribute) {
		String name = attribute.getName();
		for (TableColumn column : getColumns()) {
			if (column.getName().equals(name)) {
				return column;
			}
		}
		return null;
	}

	public void setOrderBy(Attribute attribute) {
		setOrderBy(attribute, OrderBy.Direction.ASCENDING);
	}

	public void setOrderBy(Attribute... attributes) {
		List<com.ibm.tenx.ui.table.OrderBy> orderBy = new ArrayList<com.ibm.tenx.ui.table.OrderBy>();
		if (attributes != null) {
			for (Attribute attribute : attributes) {
				orderBy.add(new com.ibm.tenx.ui.table.OrderBy(attribute.getName(), true));
			}
		}
		setOrderBy(orderBy);
	}

	public void setOrderBy(Attribute attribute, OrderBy.Direction direction) {
		boolean ascending = direction == OrderBy.Direction.ASCENDING;
		setOrderBy(attribute.getName(), ascending);
	}

	/**
	 * Builds a query from the table's own state unless setQuery supplied one, in which case that
	 * query is used as given and none of the where, order, hint or distinct settings below are
	 * applied to it.
	 */
	public TableData fetch(TableDataRequest request) throws BaseException {
		ObjectQuery<? extends Entity> query = null;
		if (_explicitQueryProvided) {
			query = _currentQuery;
		}
		else {
			query = new ObjectQuery<Entity>(_entityDefn);
			query.setApplyMultitenancy(_applyMultitenancy);
			query.setApplyRowLevelSecurity(_applyRowLevelSecurity);
			query.setDistinct(_distinct);
			// start with row level security where clause
			Expression where = _rowLevelSecurity;
			// add search criteria
			Expression searchExpr = createSearchExpression(request);
			if (searchExpr != null) {
				where = Expression.and(where, searchExpr);
			}
			// filter removals and add additions
			where = Expression.and(where, getKeysRemovedExpression());
			where = Expression.or(where, getKeysAddedExpression());
			query.setWhere(where);
			// Distinct is forced whenever tracked keys are present, because the OR with the added
			// keys can match a row that the rest of the where already returns.
			if ((_keysAdded != null && !_keysAdded.isEmpty())
				|| (_keysRemoved != null && !_keysRemoved.isEmpty())) {
				query.setDistinct(true);
			}

			// set the order by
			List<com.ibm.tenx.ui.table.OrderBy> orderBy = getOrderBy();
			// Only sort columns that name a declared attribute reach the query. Sorting on derived
			// or custom columns is dropped silently rather than failing the fetch.
			if (!orderBy.isEmpty()) {
				List<OrderBy> orderByList = new ArrayList<OrderBy>();
				for (com.ibm.tenx.ui.table.OrderBy ob : orderBy) {
					if (_entityDefn.declaresAttribute(ob.getName())) {
						Attribute attribute = _entityDefn.getAttribute(ob.getName());
						OrderBy.Direction direction = OrderBy.Direction.ASCENDING;
						if (!ob.isAscending()) {
							direction = OrderBy.Direction.DESCENDING;
						}
						orderByList.add(new OrderBy(attribute, direction));
					}
				}
				query.setOrderBy(orderByList);
			}

			// set the hints
			for (String hint : getHints()) {
				query.setHint(hint, getHint(hint));
			}
		}

		// From and Max Rows
		if (request.getMaxRows() > 0) {
			query.setFirstResult(request.getStartRow());
			query.setMaxResults(request.getMaxRows());
		}

		// Fetch the Data
		List<? extends Entity> entities = null;
		ReadResponse<Entity> readResponse = null;
		if (_readSvcDefn != null) {
			@SuppressWarnings("unchecked")
			ReadService<Entity> readSvc = (ReadService<Entity>)_readSvcDefn.newReadService();

			@SuppressWarnings("unchecked")
			ObjectQuery<Entity> entityQuery = (ObjectQuery<Entity>)query;

			readResponse = readSvc.read(entityQuery, _applyRowLevelSecurity);
			entities = readResponse.list();
		}
		else {
			entities = query.execute();
		}

		// If we are paging, set the total rows count.
		DefaultTableData data = new DefaultTableData();
		if (request.needToPopulateTotalRows()) {
			int totalRows = 0;
			// A count query runs only when it can change the answer. Example with a page size of
			// 20: the first page returning 7 rows means the total is 7, so no count is needed.
			// Returning exactly 20, or being past row 0, means more rows may exist, so the count
			// comes from the read service or from executeCount.
			if ((getPageSize() > 0) && (getStartRow() != 0 || entities.size() >= getPageSize())) {
				// Only gets the count when we have more rows than the page size
				// get the total count
				if (readResponse != null) {
					totalRows = (int)readResponse.count();
				}
				else {
					totalRows = query.executeCount();
				}
			}
			else {
				// Shortcut if we have less rows than page size, if there aren't any rows
				// or if we are looking at the first page
				totalRows = entities.size();
			}
			data.setTotalRows(totalRows);
		}

		// Put the rows in the tableData
		for (Entity entity : entities) {
			data.addRow(entity);
		}

		// Only a query built here is remembered. An explicit query is already held in
		// _currentQuery, and the entity listeners and paging below read that field.
		if (!_explicitQueryProvided) {
			_currentQuery = query;
		}
		return data;
	}

	private Attribute getAttribute(TableColumn col) {
		try {
			return _entityDefn.getAttribute(col.getName());
		}
		catch (Throwable t) {
			return null;
		}
	}

	private Expression getKeysRemovedExpression() {
		Expression expr = getKeyExpression(_keysRemoved);
		if (expr != null) {
			expr = expr.not();
		}
		return expr;
	}

	protected List<String> getKeysRemoved() {
		return _keysRemoved;
	}

	private Expression getKeysAddedExpression() {
		return getKeyExpression(_keysAdded);
	}

	protected List<String> getKeysAdded() {
		return _keysAdded;
	}

	/**
	 * Turns string row keys back into a key predicate. With one key attribute, each string is
	 * converted with the key's type, e.g. "3" and "7" become key IN (3, 7). Composite keys are
	 * parsed into identities and ORed one by one. Returns null for a null or empty list, and
	 * throws if the entity declares no key attributes.
	 */
	private Expression getKeyExpression(List<String> keys) {
		if (keys == null || keys.isEmpty()) {
			return null;
		}

		List<AttributeDefinition> keyAttributes = _entityDefn.getKeyAttributes();
		if (keyAttributes.size() == 0) {
			throw new BaseRuntimeException("No key attributes defined for " + _entityDefn + "!");
		}

		Expression expr = null;
		int numKeyAttributes = keyAttributes.size();
		if (numKeyAttributes == 1) {
			Attribute keyAttribute = keyAttributes.get(0);
			Type keyAttributeType = keyAttribute.getType();
			List<Object> ids = new ArrayList<Object>();
			for (String keyRemoved : keys) {
				ids.add(keyAttributeType.toValue(keyRemoved));
			}
			expr = keyAttribute.isIn(ids);
		}
		else {
			for (String keyRemoved : keys) {
				Object id = _entityDefn.parseIdentity(keyRemoved);
				Expression keyExpr = _entityDefn.getKeyExpression(id);
				expr = Expression.or(expr, keyExpr);
			}
		}
		return expr;
	}

	/**
	 * This method attempts to return an expression trying the given search
	 * criteria. Subclasses can give their own individual search criteria to use
	 * at the column level.
	 * 
	 * @param request The table data request.
	 * @return The search expression.
	 */
	protected Expression createSearchExpression(TableDataRequest request) {
		Expression searchCriteriaExpr = null;
		Expression searchTextExpr = null;
		TableSearchCriteria searchCriteria = request.getSearchCriteria();
		String searchText = StringUtil.toString(request.getSearchText());

		if (searchCriteria != null) {
			searchCriteriaExpr = createSearchExpression(searchCriteria);
		}
		if (searchText != null) {
			searchTextExpr = createSearchExpression(searchText);
		}
		if (searchCriteriaExpr == null && searchTextExpr == null) {
			return null;
		}
		else if (searchCriteriaExpr != null && searchTextExpr != null) {
			return searchCriteriaExpr.and(searchTextExpr);
		}
		else if (searchCriteriaExpr != null) {
			return searchCriteriaExpr;
		}
		else {
			return searchTextExpr;
		}
	}

	@Override
	protected boolean shouldFormatColumnValueForSearching(String columnName) {
		boolean b = true;
		EntityDefinition defn = getEntityDefinition();
		if (defn.declaresAttribute(columnName)) {
			Attribute attribute = defn.getAttribute(columnName);
			// Attributes without a format type are searched on their raw value. Columns that are
			// not attributes defer to the superclass.
			b = attribute.getFormatType() != FormatType.NONE;
		}
		else {
			b = super.shouldFormatColumnValueForSearching(columnName);
		}
		return b;
	}

	/**
	 * This method attempts to return an expression trying the given search
	 * criteria. Subclasses can give their own individual search criteria to use
	 * at the column level.
	 * 
	 * @param criteria The search criteria.
	 * @return The search expression.
	 */
	protected Expression createSearchExpression(TableSearchCriteria criteria) {
		if (criteria instanceof Expression) {
			return (Expression)criteria;
		}
		return createSearchExpression(criteria.getLeft(), criteria.getOperator(), criteria.getRight());
	}

	/**
	 * <p>
	 * Creates an expression for a single search criteria. This is designed to be
	 * called recursively to create expressions for arbitrarily deep search
	 * criteria trees. Subclasses should override this method to give their own
	 * individual search criteria to use at the column level.
	 * </p>
	 * <p>
	 * For example, to introduce an Age search criteria with the scale in both
	 * years and months, the subclass could override this method:
	 * 
	 * <pre>
	 * protected Expression createSearchExpression(Object left, RelationalOperator oper, Object right) {
	 * 	if (left.equals(&quot;Age&quot;)) return age(oper, right);
	 * 	return super.createSearchExpression(left, oper, right);
	 * }
	 * 
	 * private Expression age(RelationalOperator oper, Object right) {
	 * 	int numYears = -1;
	 * 	int numMonths = 0;
	 * 	int pos = ((String)right).indexOf('y');
	 * 	if (pos != -1) {
	 * 		numYears = NumberUtil.toInt(((String)right).substring(0, pos));
	 * 		if (numYears != -1) {
	 * 			right = numYears;
	 * 			numMonths = NumberUtil.toInt(((String)right).substring(pos + 1));
	 * 			if (numMonths != 0) {
	 * 				right = right + numMonths;
	 * 			}
	 * 		}
	 * 	}
	 * 	else {
	 * 		right = -1;
	 * 	}
	 * 	return new Expression(&quot;age&quot;, oper, right);
	 * }
	 * </pre>
	 * 
	 * @param left The left side of the expression - either a column name
	 *          (String) or a TableSearchCriteria.
	 * @param oper The operator.
	 * @param right The right side of the expression.
	 * @return The criteria expression.
	 */
	protected Expression createSearchExpression(Object left, TableFilter.RelationalOperator oper, Object right) {
		// AND and OR nodes recurse, and both sides must be TableSearchCriteria or the cast fails.
		// Every other operator expects the left side to be an attribute name declared on the
		// entity; an unknown name throws.
		switch (oper) {
		case AND:
		case OR:
			TableSearchCriteria leftCriteria = (TableSearchCriteria)left;
			TableSearchCriteria rightCriteria = (TableSearchCriteria)right;
			return new Expression(createSearchExpression(leftCriteria), Expression.Relation.valueOf(
				oper.name()), createSearchExpression(rightCriteria));
		default:
			String name = (String)left;
			if (!_entityDefn.declaresAttribute(name)) {
				throw new BaseRuntimeException("Unrecognized attribute: " + name);
			}
			Attribute attribute = _entityDefn.getAttribute(name);
			Expression.Relation relation = getRelation(attribute, oper);
			Object value = right;
			Expression expr = null;
			// Any collection value becomes an IN test, whatever the operator.
			if (value instanceof Collection<?>) {
				expr = new Expression(attribute, Expression.Relation.IN, value);
			}
			else if (attribute.getType() == SimpleType.STRING && value instanceof String) {
				expr = new Expression(attribute, relation, value);
				// Rows whose attribute is null would not pass a "does not contain" test, so they
				// are ORed back in; an empty field counts as not containing the text.
				if ((relation == Expression.Relation.DOES_NOT_CONTAIN || relation == Expression.Relation.DOES_NOT_CONTAIN_IGNORE_CASE)
					&& value != null) {
					expr = expr.or(attribute.isNull());
				}
			}
			else if (value instanceof DateRange) {
				Date from = ((DateRange)value).getFrom();
				Date to = ((DateRange)value).getTo();
				if (from != null && to != null) {
					expr = attribute.between(from, to);
				}
				else if (from != null) {
					expr = attribute.isGreaterThanOrEqualTo(from);
				}
				else if (to != null) {
					expr = attribute.isLessThanOrEqualTo(to);
				}
			}
			else {
				expr = new Expression(attribute, relation, value);
			}
			return expr;
		}
	}

	/**
	 * Maps a filter operator to a query relation by enum name, so the two enums must share
	 * constant names or valueOf throws. Case-sensitive attributes have ignore-case operators
	 * narrowed to their exact forms. All other attributes have exact text operators widened to
	 * ignore-case forms. Operators outside these pairs pass through unchanged.
	 */
	private Expression.Relation getRelation(Attribute attribute,
			TableFilter.RelationalOperator oper) {
		Expression.Relation relation = Expression.Relation.valueOf(oper.name());
		if (attribute.isCaseSensitive()) {
			switch (relation) {
			case CONTAINS_IGNORE_CASE:
				relation = Expression.Relation.CONTAINS;
				break;
			case ENDS_WITH_IGNORE_CASE:
				relation = Expression.Relation.ENDS_WITH;
				break;
			case NOT_EQUAL_TO_IGNORE_CASE:
				relation = Expression.Relation.NOT_EQUAL_TO;
				break;
			case STARTS_WITH_IGNORE_CASE:
				relation = Expression.Relation.STARTS_WITH;
				break;
			case EQUAL_TO_IGNORE_CASE:
				relation = Expression.Relation.EQUAL_TO;
				break;
			case DOES_NOT_CONTAIN_IGNORE_CASE:
				relation = Expression.Relation.DOES_NOT_CONTAIN;
				break;
			default:
				break;
			}
		}
		else {
			switch (relation) {
			case CONTAINS:
				relation = Expression.Relation.CONTAINS_IGNORE_CASE;
				break;
			case ENDS_WITH:
				relation = Expression.Relation.ENDS_WITH_IGNORE_CASE;
				break;
			case NOT_EQUAL_TO:
				relation = Expression.Relation.NOT_EQUAL_TO_IGNORE_CASE;
				break;
			case STARTS_WITH:
				relation = Expression.Relation.STARTS_WITH_IGNORE_CASE;
				break;
			case EQUAL_TO:
				relation = Expression.Relation.EQUAL_TO_IGNORE_CASE;
				break;
			case DOES_NOT_CONTAIN:
				relation = Expression.Relation.DOES_NOT_CONTAIN_IGNORE_CASE;
				break;
			default:
				break;
			}
		}
		return relation;
	}

	public void setFilterCombinationRelation(Expression.Relation relation) {
		// Filters can only be combined with AND or OR; any other relation throws. The stored
		// operator also applies to column filters created later.
		switch (relation) {
		case AND:
			_combinationRelationalOperator = TableFilter.RelationalOperator.AND;
			getFilterPanel().setCombinator(_combinationRelationalOperator);
			break;
		case OR:
			_combinationRelationalOperator = TableFilter.RelationalOperator.OR;
			getFilterPanel().setCombinator(_combinationRelationalOperator);
			break;
		default:
			throw new IllegalArgumentException("Filters can only be combined with AND or OR!");
		}
	}

	/**
	 * Returns an expression that matches the search text against every
	 * searchable column of the table, combining the per-column comparisons with
	 * OR.
	 * 
	 * @param searchText The search text.
	 * @return The search expression.
	 */
	protected Expression createSearchExpression(String searchText) {
		Expression expr = null;

		for (TableColumn column : getColumns()) {
			Attribute attribute = getAttribute(column);
			if (attribute != null && !attribute.isBoolean() &&
					attribute.isSearchable()) {
				Attribute searchAttribute = null;
				Object searchValue = searchText;
				// If the column is constrained look in the constraints for a match
				if (attribute.isConstrained()) {
					for (ConstrainedValue cv : attribute.getConstrainedValues()) {
						if (cv.getDisplay().equals(searchText)) {
							searchAttribute = attribute;
							searchValue = cv.getCode();
							break;
						}
					}
				}

				if (searchAttribute == null) {
					if (attribute.getType() == SimpleType.STRING) {
						searchAttribute = attribute;
					}
					else if (attribute.getType() == SimpleType.BIG_DECIMAL) {
						try {
							searchValue = attribute.getType().toValue(searchText);
							// A number that does not fit the column's precision and scale is not
							// searched, so the query never carries a value the column could not
							// hold.
							if (NumberUtil.isValidBigDecimal(
								(BigDecimal)searchValue,
								attribute.getPrecision(),
								attribute.getScale())) {
								searchAttribute = attribute;
							}
						}
						catch (Throwable t) {
							// not a number - we can ignore
						}
					}
					else if (attribute.getType() instanceof EntityDefinition) {
						EntityDefinition entityDefnType = (EntityDefinition)attribute.getType();
						Attribute idAttribute = entityDefnType.getIdentifyingAttribute();
						if (idAttribute != null && idAttribute.getType() == SimpleType.STRING) {
							searchAttribute = attribute.append(idAttribute);
						}
					}
					else {
						//Some other type is possible to match
						try {
							searchValue = attribute.getType().toValue(searchText);
							searchAttribute = attribute;
						}
						catch (Throwable t) {
							//Not that type - ignore
						}
					}
				}

				if (searchAttribute != null) {
					Expression subExpr = null;
					boolean caseSensitive = searchAttribute.isCaseSensitive();
					// String columns use a like test and every other type uses equality. Case
					// sensitivity follows the attribute that is actually searched, which for
					// references is the appended identifying attribute.
					if (searchAttribute.getType() == SimpleType.STRING) {
						subExpr = caseSensitive ? searchAttribute.isLike(StringUtil.toString(searchValue))
								: searchAttribute.isLikeIgnoreCase(StringUtil.toString(searchValue));
					}
					else {
						subExpr = caseSensitive ? searchAttribute.isEqualTo(searchValue)
								: searchAttribute.isEqualToIgnoreCase(searchValue);
					}
					expr = Expression.or(expr, subExpr);
				}
			}
		}
		return expr;
	}

	/**
	 * Loads specific rows by key, going through the same paths as a normal fetch. With a read
	 * service, rows are looked up one at a time. With a single key attribute, one IN query is
	 * combined with the table's where. Composite keys fall back to the loaded rows, filtered in
	 * memory by the effective row level security.
	 */
	@Override
	public TableData fetch(List<String> keys) {
		DefaultTableData data = new DefaultTableData();
		if (_readSvcDefn != null) {
			@SuppressWarnings("unchecked")
			ReadService<Entity> readSvc = (ReadService<Entity>)_readSvcDefn.newReadService();
			for (String key : keys) {
				Object identity = _entityDefn.parseIdentity(key);
				data.addRow(readSvc.findByKey(identity, true));
			}
		}
		else {
			if (_entityDefn.getKeyAttributes().size() == 1) {
				AttributeDefinition keyAttribute = _entityDefn.getKeyAttributes().get(0);
				Type keyType = keyAttribute.getType();
				List<Object> keyValues = new ArrayList<Object>();
				for (String key : keys) {
					keyValues.add(keyType.toValue(key));
				}
				Expression where = Expression.and(_rowLevelSecurity, keyAttribute.isIn(keyValues));
				ObjectQuery<? extends Entity> query = _entityDefn.select().where(where);
				if (!_applyMultitenancy) {
					query.setApplyMultitenancy(false);
				}
				if (!_applyRowLevelSecurity) {
					query.setApplyRowLevelSecurity(false);
				}
				for (Object entity : query.execute()) {
					data.addRow((Entity)entity);
				}
			}
			else {
				List<Entity> entities = getRows(keys);
				for (Entity entity : entities) {
					if (entity.matches(getEffectiveRowLevelSecurity())) {
						data.addRow(entity);
					}
				}
			}
		}
		return data;
	}

	@Override
	protected void hyperlinkClicked(TableRow row, TableColumn column) {
		switch (getMode()) {
		case NORMAL:
		case TRANSIENT:
			Entity entity = (Entity)row;
			Object value = entity.getValue(column.getName());
			if (value != null && value instanceof Entity) {
				EntityDialog.show((Entity)value);
			}
			break;
		default:
			super.hyperlinkClicked(row, column);
			break;
		}
	}

	@Override
	public void fireSelectionChanged() {
		try {
			super.fireSelectionChanged();
		}
		catch (NoSuchObjectException ex) {
			new ErrorDialog(UIMessages.ERROR, UIMessages.NO_SUCH_OBJECT_EXPLANATION
				.args(getEntityDefinition().getName())).setVisible(true);
			clearSelection();
			refresh(true);
		}
	}

	@Override
	public void onActionPerformed(TableActionEvent e) {
		try {
			super.onActionPerformed(e);
		}
		catch (NoSuchObjectException ex) {
			new ErrorDialog(UIMessages.ERROR, UIMessages.NO_SUCH_OBJECT_EXPLANATION
				.args(getEntityDefinition().getName())).setVisible(true);
			refresh(true);
		}
	}

	@Override
	public void primaryHyperlinkClicked(TableRow row, TableColumn column) {
		switch (getMode()) {
		case NORMAL:
		case TRANSIENT:
			Entity entity = (Entity)row;
			// A module with secondary content enabled shows the form in that pane, but only when
			// the pane is empty. Otherwise an open dialog for this entity is brought to the front,
			// or a new one is opened if the entity is readable.
			Module module = getModule();
			if (module != null && module.isSecondaryContentEnabled()
					&& module.getSecondaryContent() == null) {
				Form form = createAndInitForm(entity, false);
				form.setPlain();
				boolean updatable = isUpdatable(entity);
				if (updatable) {
					form.setMode(FormMode.EDIT);
				}
				form.setPostSaveAction(Form.PostSaveAction.CLOSE);
				form.setToolbarVisible(false);
				form.setSouth(new SimpleFormToolbar(form, updatable));
				module.setSecondaryContent(form);
			}
			else {
				Dialog dialog = FormDialog.getExisting(entity);
				if (dialog == null) {
					if (entity.isReadable()) {
						createDialog(entity).setVisible(true);
					}
					else {
						new ErrorDialog(AppMessages.ERROR, AppMessages.SORRY_NOT_AUTHORIZED.args(entity
							.getTypeName())).setVisible(true);
					}
				}
				else {
					dialog.bringToFront();
				}
			}
			break;
		default:
			super.primaryHyperlinkClicked(row, column);
			break;
		}
	}

	public boolean isUpdatable(Entity entity) {
		return entity.isUpdatable();
	}

	/**
	 * Perform the create operation with respect to the table mode.
	 * 
	 * @return The form that is created.
	 */
	public Object create() {
		Module module = getModule();
		// When the secondary pane is already in use, no new entity is created. The module is
		// selected and its current content is returned.
		if (module != null && module.isSecondaryContentEnabled()) {
			if (module.getSecondaryContent() == null) {
				Entity entity = createEntity();
				Form form = createAndInitForm(entity, true);
				form.setPlain();
				form.setToolbarVisible(false);
				form.setPostSaveAction(Form.PostSaveAction.CLOSE);
				form.setSouth(new SimpleFormToolbar(form, true));
				module.setSecondaryContent(form);
				return form;
			}
			Application.currentApplication().selectModule(getName());
			return module.getSecondaryContent();
		}
		Entity entity = createEntity();
		Form form = createAndInitForm(entity, true);
		Dialog dialog = createDialog(form);
		dialog.setVisible(true);
		return form;
	}

	/**
	 * Creates a Dialog for the entity that is passed in.
	 * 
	 * @param entity The entity to create the dialog for
	 * @return The dialog
	 */
	protected Dialog createDialog(Entity entity) {
		Form form = createAndInitForm(entity, false);
		return createDialog(form);
	}

	/**
	 * Creates a Dialog for the form that is passed in.
	 * 
	 * @param form The form to create the dialog for
	 * @return The dialog
	 */
	protected Dialog createDialog(Form form) {
		// A per-table setting overrides the static default. A null value means it was never set.
		Boolean modal = _dialogsOpenModal;
		if (modal == null) {
			modal = s_dialogsOpenModalByDefault;
		}
		return new FormDialog(form, modal, _dialogButtons);
	}

	public void setDialogButtons(Buttons dialogButtons) {
		_dialogButtons = dialogButtons;
	}

	private Form createAndInitForm(Entity entity, boolean forCreate) {
		Form form;
		if (_formFactory != null) {
			form = _formFactory.createForm(entity, forCreate);
		}
		else {
			form = createForm(entity, forCreate);
		}
		initForm(entity, forCreate, form);
		return form;
	}

	/**
	 * Default create form. Subclasses should override this to create a specific
	 * type of EntityForm.
	 * 
	 * @param entity The entity
	 * @param forCreate True if form is to create a new entity or false if the
	 *          form is to edit existing.
	 * @return The form for the entity
	 */
	protected Form createForm(Entity entity, boolean forCreate) {
		return entity.createDefaultForm();
	}

	/**
	 * init a specific type of EntityForm.
	 * 
	 * @param entity The entity
	 * @param forCreate True if form is to create a new entity or false if the
	 *          form is to edit existing.
	 * @param form The form to initialize.
	 */
	protected void initForm(Entity entity, boolean forCreate, Form form) {
		// If creating, don't allow user to change anything defaulted
		if (forCreate) {
			for (Attribute attribute : _defaultsByAttribute.keySet()) {
				Field<?> field = form.getField(attribute.getName());
				if (field != null) {
					field.setEditable(false);
				}
			}
		}
		// Set the entity value on the form
		form.setData(entity);
		// Set defaults
		if (forCreate) {
			form.setMode(FormMode.EDIT);
		}
		else {
			if (_defaultFormMode != null) {
				form.setMode(_defaultFormMode);
			}
		}
		if (_saveMode != null && form instanceof EntityForm) {
			((EntityForm)form).setSaveMode(_saveMode);
		}
		// Editing an already saved entity commits unless the table has set its own save mode.
		if (_saveMode == null && !forCreate && entity.isSaved() && form instanceof EntityForm) {
			((EntityForm)form).setSaveMode(SaveMode.COMMIT_WORK);
		}
		if (_postSaveAction != null) {
			form.setPostSaveAction(_postSaveAction);
		}
		if (_plainFormStyle) {
			form.setPlain();
		}
		// The table listens to every form it opens, so onSave can update its rows.
		form.addListener(this);
	}

	/**
	 * Sets the form mode when the form is being edited.
	 * 
	 * @param mode The form mode.
	 */
	public void setDefaultFormMode(FormMode mode) {
		_defaultFormMode = mode;
	}

	/**
	 * Sets the action to perform after a save of the form.
	 * 
	 * @param postSaveAction The post save action.
	 */
	public void setPostSaveAction(Form.PostSaveAction postSaveAction) {
		_postSaveAction = postSaveAction;
	}

	/**
	 * Creates an Entity with the defaulted values.
	 * 
	 * @return The new entity.
	 */
	protected Entity createEntity() {
		Entity entity = _entityDefn.newInstance();
		for (Attribute attribute : _defaultsByAttribute.keySet()) {
			Object defaultValue = _defaultsByAttribute.get(attribute);
			// A collection default is added element by element. A single value is added as one
			// element. Either way the elements must be entities.
			if (attribute.isCollection()) {
				if (defaultValue instanceof Collection<?>) {
					for (Object element : (Collection<?>)defaultValue) {
						entity.addElement(attribute, (Entity)element);
					}
				}
				else {
					entity.addElement(attribute, (Entity)defaultValue);
				}
			}
			else {
				entity.setValue(attribute, defaultValue);
			}
		}
		return entity;
	}

	/**
	 * Delete the selected rows from the table.
	 */
	public void delete() {
		List<String> selectedKeys = getSelectedKeys();
		if (!selectedKeys.isEmpty()) {
			List<Entity> toDelete = new ArrayList<Entity>();
			for (String key : selectedKeys) {
				switch (_deleteMode) {
				case COMMIT_WORK:
					toDelete.add((Entity)getRow(key));
					break;
				case JUST_REMOVE_ROWS:
					toDelete.add((Entity)getRow(key));
					break;
				default:
					throw new BaseRuntimeException();
				}
			}
			// call validate delete with the saved row before deleting
			for (Entity entity : toDelete) {
				try {
					validateDelete(entity);
				}
				catch (ValidationException e) {
					new ErrorDialog(e).setVisible(true);
					return;
				}
			}
			// perform the delete
			switch (_deleteMode) {
			case COMMIT_WORK:
				try {
					if (_deleteSvcDefn == null) {
						for (Entity entity : toDelete) {
							entity.delete();
						}
						PersistenceSession.currentSession().commit();
					}
					else {
						@SuppressWarnings("unchecked")
						DeleteService<Entity> svc = (DeleteService<Entity>)_deleteSvcDefn.newDeleteService();
						for (Entity entity : toDelete) {
							// When a delete through the service fails, the method returns without
							// committing. Entities deleted earlier in the loop are left
							// uncommitted in the session.
							try {
								svc.delete(entity, entity.getVersion(true), false);
							}
							catch (BaseException e) {
								new ErrorDialog(e).setVisible(true);
								return;
							}
						}
						PersistenceSession.currentSession().commit();
					}
				}
				catch (PersistenceException e) {
					new ErrorDialog(e).setVisible(true);
				}
				break;
			case JUST_REMOVE_ROWS:
				for (Entity entity : toDelete) {
					removeEntity(entity);
				}
				break;
			default:
				throw new BaseRuntimeException();
			}
		}
	}

	/**
	 * Subclasses can implement to detect a problem with a deleted row.
	 * 
	 * @param entity The entity about to be deleted.
	 * @throws ValidationException If there is an error deleting the row.
	 */
	protected void validateDelete(Entity entity) throws ValidationException {
	}

	/**
	 * Sets a row level security expression to restrict the rows that are queried
	 * in the table.
	 * 
	 * @param rowLevelSecurity The row level security expression.
	 */
	public void setRowLevelSecurity(Expression rowLevelSecurity) {
		// TRUE and FALSE constants are still accepted after the warning. Either way the expression
		// replaces the current where.
		if (rowLevelSecurity == Expression.FALSE || rowLevelSecurity == Expression.TRUE) {
			s_log.warn("Expecting left-hand side of expression to be an Attribute but found a "
				+ rowLevelSecurity.getClass() + ", instead!");
		}
		setWhere(rowLevelSecurity);
	}

	/**
	 * Sets a additional where clause to restrict the rows that are queried in the
	 * table. This replaces any previously specified where.
	 * 
	 * @param where The additional where clause.
	 */
	public void setWhere(Expression where) {
		_rowLevelSecurity = where;
		// Invalidates the cached effective row level security before the refresh reads it.
		_effectiveRowLevelSecurityInitialized = false;
		refresh();
	}

	/**
	 * Returns the row level security expression.
	 * 
	 * @return The row level security expression.
	 */
	public Expression getRowLevelSecurity() {
		return _rowLevelSecurity;
	}

	/**
	 * THIS METHOD SHOULD NOT BE PUBLIC!
	 * 
	 * @return The table's where clause, combined with the entity definition's row
	 *         level security when row level security is applied.
	 */
	public Expression getEffectiveRowLevelSecurity() {
		if (!_effectiveRowLevelSecurityInitialized) {
			_effectiveRowLevelSecurity = _rowLevelSecurity;
			if (_applyRowLevelSecurity) {
				_effectiveRowLevelSecurity = Expression.and(_effectiveRowLevelSecurity,
					_entityDefn.getRowLevelSecurity());
			}
			_effectiveRowLevelSecurityInitialized = true;
		}
		return _effectiveRowLevelSecurity;
	}

	/**
	 * Sets the default value for an attribute in a form when creating a new
	 * Entity.
	 * 
	 * @param attribute The attribute.
	 * @param value The default value.
	 */
	public void setDefault(Attribute attribute, Object value) {
		_defaultsByAttribute.put(attribute, value);
	}

	/**
	 * Returns the defaulted value for an attribute.
	 * 
	 * @param attribute The attribute to get the defaulted value.
	 * @return The defaulted value.
	 */
	public Object getDefault(Attribute attribute) {
		return _defaultsByAttribute.get(attribute);
	}

	/**
	 * Returns the current selected Entity. If no row is selected then null is
	 * returned.
	 * 
	 * @return The currently selected row.
	 */
	public Entity getSelectedEntity() {
		List<String> selectedKeys = getSelectedKeys();
		if (selectedKeys.isEmpty()) {
			return null;
		}
		// Ambiguous for multi-selection, so more than one selected row throws instead of picking
		// one.
		if (selectedKeys.size() > 1) {
			throw new BaseRuntimeException(
				"getSelectedEntity should not be called when there's more than one selection!");
		}
		return getEntity(selectedKeys.get(0));
	}

	/**
	 * Returns the currently selected entities.
	 * 
	 * @return The currently selected entities.
	 */
	public List<Entity> getSelectedEntities() {
		List<Entity> selectedEntities = new ArrayList<Entity>();
		for (String key : getSelectedKeys()) {
			selectedEntities.add(getEntity(key));
		}
		return selectedEntities;
	}

	/**
	 * Returns the Entity for the specified key.
	 * 
	 * @param key The key.
	 * @return The row.
	 */
	public Entity getEntity(String key) {
		return (Entity)getRow(key);
	}

	/**
	 * Gets the entities currently in the table. The entities are fetched again
	 * from the data source unless the table is in transient mode.
	 * 
	 * @return A list of entities.
	 */
	public List<Entity> getEntities() {
		boolean refetch = getMode() != TableMode.TRANSIENT;
		return getEntities(refetch);
	}

	/**
	 * Gets the entities currently in the table. By setting the parameter refetch
	 * to true you can force a reload of the entities from the data source. If you
	 * set it to false it will just return the entities that are currently in the
	 * table.
	 * 
	 * @param refetch If it should refetch the data or just get the rows of the
	 *          table.
	 * @return A list of entities.
	 */
	public List<Entity> getEntities(boolean refetch) {
		List<Entity> entities = new ArrayList<Entity>();
		for (TableRow row : getRows(refetch)) {
			entities.add((Entity)row);
		}
		return entities;
	}

	/* Data Listener Methods */
	public void entityCreated(Entity created) {
		if (created.getDefinition() == _entityDefn) {
			if (recentlyProcessed(created)) {
				return;
			}
			try {
				Expression where = (getCurrentQuery() == null) ? null : getCurrentQuery().getWhere();
				// A new entity joins the table only if it passes both the effective row level
				// security and the current query's where. Any failure is logged instead of thrown,
				// so a listener error does not break the save that fired it.
				if (created.matches(getEffectiveRowLevelSecurity()) && created.matches(where)) {
					addEntity(created);
					setPageForEntity(created);
				}
			}
			catch (Throwable t) {
				s_log.error("Not adding a new entity row to table due to the following exception", t);
			}
		}
	}

	/**
	 * Moves to the page holding a newly created entity. Only applies when the post-create action
	 * is UPDATE_CURRENT_PAGE and paging is on. Static tables jump to the last page. Otherwise the
	 * current where and order are re-run to find the entity's position, and the page is row / page
	 * size: row 45 with a page size of 20 gives page 2, counting from zero. If the entity is not
	 * in the result, the page does not change.
	 */
	protected void setPageForEntity(Entity entity) {
		if (getPostCreateAction() == PostCreateAction.UPDATE_CURRENT_PAGE && getPageSize() > 0) {
			if (isStatic()) {
				if (getCurrentPage() != getPageCount() - 1) {
					setCurrentPage(getPageCount() - 1);
				}
			}
			else {
				ObjectQuery<? extends Entity> query = getCurrentQuery();
				if (query != null) {
					int rowNum = 0;
					Object id = entity.getIdentity();
					boolean includedInResultSet = false;
					EntityDefinition entityDefn = entity.getDefinition();
					// A single key lets a lighter query that returns only ids be used. Composite
					// keys need whole entities, so the full query is executed and compared by
					// equals.
					if (entityDefn.getKeyAttributes().size() == 1) {
						AttributeQuery<Entity> idQuery = new AttributeQuery<Entity>(
							entityDefn,
							entityDefn.getKeyAttributes().get(0))
							.where(query.getWhere())
							.orderBy(query.getOrderBy());
						for (Object anId : idQuery.execute()) {
							if (anId.equals(id)) {
								includedInResultSet = true;
								break;
							}
							rowNum++;
						}
					}
					else {
						// Composite keys: run the query again and look for the entity
						for (Entity anEntity : query.execute()) {
							if (anEntity.equals(entity)) {
								includedInResultSet = true;
								break;
							}
							rowNum++;
						}
					}
					if (includedInResultSet) {
						int pageNum = rowNum / getPageSize();
						setCurrentPage(pageNum);
					}
				}
			}
		}
	}

	/**
	 * Suppresses duplicate create/update notifications for the same identity within 3000 ms.
	 * Example: a save at t=0 is processed, a second event at t=1.5s is skipped, and an event at
	 * t=4s is processed again and restarts the window. An identity seen for the first time is
	 * recorded and processed.
	 */
	private boolean recentlyProcessed(Entity entity) {
		Date dateProcessed = _recentlySaved.get(entity.getIdentity());
		if (dateProcessed == null) {
			_recentlySaved.put(entity.getIdentity(), new Date());
			return false;
		}
		// An entity already processed within the last three seconds is skipped
		else if ((System.currentTimeMillis() - dateProcessed.getTime()) > 3000) {
			// We have not seen it in a few seconds so then we should process it
			_recentlySaved.put(entity.getIdentity(), new Date());
			return false;
		}
		return true;
	}

	public void entityUpdated(Entity updated) {
		if (updated.getDefinition() == _entityDefn) {
			if (recentlyProcessed(updated)) {
				return;
			}
			// Static tables hold their rows in memory, so only rows already present are updated.
			// Dynamic tables re-test the entity against the effective security and the current
			// where. The row is refreshed when it still matches and removed when it no longer
			// does.
			if (isStatic()) {
				// If an entity in the table is updated we need to call update so
				// DefaultTableData
				// knows to fire change events
				TableRow row = getRow(updated.getKey());
				if (row != null) {
					updateRow(updated);
				}
			}
			else {
				// Refresh the row if it still matches the table's criteria.
				boolean shouldUpdate = true;
				try {
					Expression where = (getCurrentQuery() == null) ? null : getCurrentQuery().getWhere();
					shouldUpdate = (updated.matches(getEffectiveRowLevelSecurity()) && updated.matches(where));
				}
				catch (Throwable t) {
					shouldUpdate = false;
					s_log.error("Not updating the entity row on table due to the following exception", t);
				}
				if (shouldUpdate) {
					notifyRowUpdated(updated.getKey());
				}
				else {
					// If it should not have been updated but it is currently in the
					// table we need to remove it.
					removeRow(updated.getKey());
				}
			}
		}
	}

	public void entityDeleted(Entity deleted) {
		if (deleted.getDefinition() == _entityDefn) {
			removeEntity(deleted);
		}
	}

	public void addEntity(Entity entity) {
		addRow(entity);
	}

	@Override
	public void addRow(TableRow row) {
		// When tracking is on, the key is recorded so later fetches keep this row through the OR
		// in fetch.
		if (_keysAdded != null) {
			_keysAdded.add(row.getKey());
		}
		if (row instanceof Entity) {
			ensureRelationshipsInitialized((Entity)row);
		}
		super.addRow(row);
		fireValueChanged();
	}

	@Override
	public void setRows(Collection<? extends TableRow> rows) {
		if (rows != null) {
			for (TableRow row : rows) {
				if (row instanceof Entity) {
					ensureRelationshipsInitialized((Entity)row);
				}
			}
		}
		super.setRows(rows);
	}

	/**
	 * Reads each column's value once so related data is loaded as rows are added. Columns that
	 * cannot be read are ignored.
	 */
	protected void ensureRelationshipsInitialized(Entity entity) {
		for (TableColumn col : getColumns()) {
			try {
				entity.getValue(col.getName());
			}
			catch (Throwable t) {
				// Don't care here.
			}
		}
	}

	/**
	 * Static tables ignore entities that are not shown. Otherwise an added key is always removed.
	 * Any other entity is removed only if it falls within the table's effective row level
	 * security, since one outside it could never be shown.
	 */
	public void removeEntity(Entity entity) {
		String key = entity.getKey();
		if (isStatic()) {
			TableRow row = getRow(key);
			if (row == null) {
				return;
			}
		}
		else {
			if (getKeysAdded() != null && getKeysAdded().contains(key)) {
				// If it is an added key then the removal is always relevant
			}
			else if (!entity.matches(getEffectiveRowLevelSecurity())) {
				// We only need to remove if the entity matches the rowLevelSecurity in
				// the table
				return;
			}
		}
		removeRow(key);
	}

	@Override
	public void removeRow(String key) {
		// A key that was added only in memory is simply forgotten. Any other key is recorded as
		// removed while tracking is on, so later fetches exclude it.
		if (_keysAdded != null && _keysAdded.contains(key)) {
			_keysAdded.remove(key);
		}
		else {
			if (_keysRemoved != null) {
				_keysRemoved.add(key);
			}
		}
		super.removeRow(key);
		fireValueChanged();
	}

	/**
	 * If true, additional rows based on additions and removals to the ObjectQuery
	 * will be held in memory and used in any fetches. This may cause a typical
	 * table fetch to perform poorly so it is defaulted to off.
	 */
	public void setRowTrackingEnabled(boolean enabled) {
		// Enabling tracking always starts with empty lists and discards previously tracked keys.
		// Disabling it drops them.
		if (enabled) {
			_keysAdded = new ArrayList<String>();
			_keysRemoved = new ArrayList<String>();
		}
		else {
			_keysAdded = null;
			_keysRemoved = null;
		}
	}

	/**
	 * Determines if multitenancy should be applied to queries.
	 * 
	 * @param applyMultitenancy TRUE if you want to apply multitenancy.
	 */
	public void setApplyMultitenance(boolean applyMultitenancy) {
		_applyMultitenancy = applyMultitenancy;
	}

	/**
	 * Determines if row level security should be applied to queries.
	 * 
	 * @param applyRowLevelSecurity TRUE if you want to apply row level security.
	 */
	public void setApplyRowLevelSecurity(boolean applyRowLevelSecurity) {
		_applyRowLevelSecurity = applyRowLevelSecurity;
	}

	/**
	 * Determines if duplicate entities should be eliminated from query results.
	 * 
	 * @param distinct TRUE to eliminate duplicates.
	 */
	public void setDistinct(boolean distinct) {
		_distinct = distinct;
	}

	// Data source functions
	public void addItem(Entity item) {
		addEntity(item);
	}

	public void addItem(Entity item, Object displayValue) {
		addEntity(item);
	}

	public int getItemCount() {
		// The item count is the total row count, not only the rows on the current page.
		return getTotalRows();
	}

	public Entity getItem(int index) {
		String key = getKey(index);
		if (key != null) {
			return getEntity(key);
		}
		return null;
	}

	public Collection<Entity> getItems() {
		return getEntities();
	}

	public void removeItem(Entity item) {
		removeEntity(item);
	}

	public void removeAllItems() {
		setRows(new ArrayList<Entity>());
	}

	public void setItems(Collection<Entity> items) {
		setRows(items);
	}

	public String getFormattedItemValue(Entity item) {
		return item.toString();
	}

	public Collection<Entity> getSelectedItems() {
		return getSelectedEntities();
	}

	/**
	 * Sets whether dialogs opened by this table should be modal.
	 * 
	 * @param dialogsOpenModal TRUE if dialogs should be modal
	 */
	public void setDialogsOpenModal(boolean dialogsOpenModal) {
		_dialogsOpenModal = dialogsOpenModal;
	}

	/**
	 * Sets whether dialogs should be open modal by default.
	 * 
	 * @param dialogsOpenModalByDefault TRUE if dialogs should be modal
	 */
	public static void setDialogsOpenModalByDefault(boolean dialogsOpenModalByDefault) {
		EntityTable.s_dialogsOpenModalByDefault = dialogsOpenModalByDefault;
	}

	public void setSelectedItems(Collection<Entity> items) {
		List<String> selectedKeys = new ArrayList<String>();
		if (items != null) {
			for (Entity entity : items) {
				selectedKeys.add(entity.getKey());
			}
		}
		setSelectedKeys(selectedKeys);
	}

	/**
	 * Sets the ObjectQuery whose results should populate this table.
	 * 
	 * @param query The new query
	 */
	public void setQuery(ObjectQuery<? extends Entity> query) {
		_currentQuery = query;
		// A null query returns the table to building its own queries.
		_explicitQueryProvided = query != null;
		refresh();
	}

	protected void initServices() {
		_readSvcDefn = _entityDefn.getDefaultReadServiceDefinition(false);
		_deleteSvcDefn = _entityDefn.getDefaultDeleteServiceDefinition(false);
	}

	protected ServiceDefinition getDeleteServiceDefinition() {
		return _deleteSvcDefn;
	}

	protected void setDeleteServiceDefinition(ServiceDefinition svcDefn) {
		_deleteSvcDefn = svcDefn;
	}

	protected ServiceDefinition getReadServiceDefinition() {
		return _readSvcDefn;
	}

	protected void setReadServiceDefinition(ServiceDefinition svcDefn) {
		_readSvcDefn = svcDefn;
	}

	/**
	 * Sets the delete mode on the table.
	 * 
	 * @param deleteMode The delete mode.
	 */
	public void setDeleteMode(DeleteMode deleteMode) {
		_deleteMode = deleteMode;
	}

	/**
	 * Returns the delete mode for the table.
	 * 
	 * @return The delete mode.
	 */
	public DeleteMode getDeleteMode() {
		return _deleteMode;
	}

	/**
	 * Sets the save mode on the table.
	 * 
	 * @param saveMode The save mode.
	 */
	public void setSaveMode(SaveMode saveMode) {
		_saveMode = saveMode;
	}

	/**
	 * Turns the form decoration off for Forms.
	 */
	public void setPlainForms() {
		_plainFormStyle = true;
	}

	/*** FieldEditor Methods ***/
	public void setValue(Collection<Entity> value) {
		setRows(value);
	}

	public Collection<Entity> getValue() throws ValidationException {
		try {
			return getAllRows();
		}
		catch (BaseException e) {
			throw new ValidationException(e);
		}
	}

	public void addValueListener(ValueListener l) {
		addListener(EventType.VALUE_CHANGED, l);
	}

	public void removeValueListener(ValueListener l) {
		removeListener(EventType.VALUE_CHANGED, l);
	}

	public void setPlaceholder(Object placeholder) {
		setNoRecordsFoundMessage(placeholder);
	}

	public void setRequired(boolean required) {}

	public Component getComponent() {
		return this;
	}

	/* Form Message Handlers */
	public void onModeChanged(FormEvent e) {
	}

	/**
	 * In save modes other than COMMIT_WORK, the changed entity is placed in the table directly,
	 * updating an equal row or adding a new one. Otherwise the change goes through the entity
	 * listeners, which apply the security and where checks and skip duplicate events.
	 */
	public void onSave(FormEvent e) {
		Form form = (Form)e.getSource();
		if (!(form.getData() instanceof Entity)) {
			return;
		}
		Entity saved = (Entity)form.getData();
		if (_saveMode != null && _saveMode != SaveMode.COMMIT_WORK) {
			boolean alreadyAdded = false;
			// The equality scan calls getEntities, which refetches from the data source unless the
			// table is transient.
			for (Entity entity : getEntities()) {
				if (ObjectUtil.equals(entity, saved)) {
					alreadyAdded = true;
					break;
				}
			}
			if (alreadyAdded) {
				updateRow(saved);
			}
			else {
				addEntity(saved);
			}
		}
		else {
			if (e.wasCreated()) {
				entityCreated(saved);
			}
			else {
				entityUpdated(saved);
			}
		}
	}

	public void onCancel(FormEvent e) {
	}

	public void onDataSet(FormEvent e) {
	}

	/**
	 * Entity-level delete validation runs only in COMMIT_WORK mode, before the confirmation
	 * prompt.
	 */
	public void deletePrompt() {
		try {
			if (getDeleteMode() == DeleteMode.COMMIT_WORK) {
				for (Entity entity : getSelectedEntities()) {
					try {
						entity.validateDelete();
					}
					catch (ValidationException e) {
						new ErrorDialog(e).setVisible(true);
						return;
					}
				}
			}
			super.deletePrompt();
		}
		catch (NoSuchObjectException ex) {
			new ErrorDialog(UIMessages.ERROR, UIMessages.NO_SUCH_OBJECT_EXPLANATION
				.args(getEntityDefinition().getName())).setVisible(true);
			refresh(true);
		}
	}

	/**
	 * Adds a simple filter field based on the given attribute.
	 * 
	 * @param attribute The attribute to filter by
	 */
	public void addFilter(Attribute attribute) {
		addFilter(attribute, new AttributeTableFilter(attribute).createField());
	}

	/**
	 * Adds a filter field based on the given attribute.
	 * 
	 * @param attribute The attribute to filter by
	 * @param field The field to filter with
	 */
	public void addFilter(Attribute attribute, Field<?> field) {
		field.setName(attribute.getName());
		addFilter(field);
	}

	@Override
	public ComponentValues toValues() {
		// When there is no column filtering, no explicit hiding and no filter yet, a filter is
		// created for each searchable attribute. References and collections whose type the user
		// may not read are left out.
		if (!_columnFilteringEnabled && !isFilterBarExplicitlyHidden()
				&& getFilterBar().getFilters().isEmpty()) {
			for (Object o : getEntityDefinition().getAttributes()) {
				AttributeDefinition attribute = (AttributeDefinition)o;
				if (attribute.isSearchable()
						&& !(attribute.getType() instanceof EntityDefinition
								&& !((EntityDefinition)attribute.getType()).isReadGranted())
						&& !(attribute.isCollection() && !attribute.getElementType().isReadGranted())) {
					addFilter(new AttributeTableFilter(attribute));
				}
			}
		}
		return super.toValues();
	}

	@Override
	public void setMode(TableMode mode) {
		super.setMode(mode);
		// Transient tables edit in memory: forms open for editing, saves only apply changes and
		// close, and deletes only remove rows. Every other mode resets these to their committing
		// defaults.
		switch (mode) {
		case TRANSIENT:
			setDefaultFormMode(FormMode.EDIT);
			setDeleteMode(DeleteMode.JUST_REMOVE_ROWS);
			setPostSaveAction(Form.PostSaveAction.CLOSE);
			setSaveMode(SaveMode.JUST_APPLY_CHANGES);
			break;
		default:
			_defaultFormMode = null;
			setDeleteMode(DeleteMode.COMMIT_WORK);
			_postSaveAction = null;
			_saveMode = null;
			break;
		}
	}

	public void setFormFactory(FormFactory factory) {
		_formFactory = factory;
	}

	protected boolean isColumnSearchable(String columnName) {
		boolean searchable = false;
		TableColumn column = getColumn(columnName);
		Attribute att = getAttribute(column);
		if (att != null) {
			searchable = att.isSearchable();
		}
		return searchable;
	}

	public void setHint(String name, Object value) {
		// A null value removes the hint, so only non-null hints reach the query.
		if (value == null) {
			_hints.remove(name);
		}
		else {
			_hints.put(name, value);
		}
	}

	public Set<String> getHints() {
		// This is the live key set of the hint map.
		return _hints.keySet();
	}

	public Object getHint(String name) {
		return _hints.get(name);
	}
}
