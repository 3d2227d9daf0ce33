package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.FetchCommand;
import com.ibm.tenx.ui.gwt.shared.command.RowCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.event.ElementPut;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.table.Table.PagingMode;
import com.ibm.tenx.ui.table.Table.PostCreateAction;
import com.ibm.tenx.ui.table.Table.SelectionMode;
import com.ibm.tenx.ui.table.Table.SelectionSensitivity;
import com.ibm.tenx.ui.table.Table.SelectionStyle;
import com.ibm.tenx.ui.table.Table.TableStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The engine behind every {@link Table}, and the component the browser shows as the grid.
 * <p>
 * The rows are not sent with the component: after a {@link FetchCommand} the browser asks the page
 * for the data of this table, and the page calls {@link #fetch()} (or {@link #fetchKeys(ArrayList)}
 * after a {@link RowCommand}, or {@link #fetchChildren(String)} when a tree row is opened). A table
 * is static when its rows are given to it ({@link #setRows(Collection, boolean)}, or the Table does
 * not fetch rows itself); it then searches, sorts and pages them in memory. Otherwise each page is
 * asked of {@link Table#fetch(TableDataRequest)}.
 * <p>
 * Besides the rows it keeps the paging state, the selection (sent to and from the browser as
 * SELECTED_KEYS), the sort, the search, the expanded tree rows, the cells being edited and the
 * values the user changed, and a cache of rows and of the components rendered in cells (so that
 * events of those components find them).
 */
public class InternalTable extends Component {

	/**
	 * A cell of the table, identified by the key of its row and its column; holds the cell's editor,
	 * whether it is being edited, and the value the user gave it.
	 */
	public static class Cell implements Serializable {
		private final String _key;
		private final TableColumn _column;
		private HasValue<?> _editor;
		private boolean _editMode;
		/**
		 * Cells start editable; setEditable(false) stops setEditMode from opening them.
		 */
		private boolean _editable = true;
		private boolean _updated;
		private Object _updatedValue;
		private Object _nullText;

		Cell(String key, TableColumn column) {
			_key = key;
			_column = column;
		}

		public String getKey() {
			return _key;
		}

		public TableColumn getColumn() {
			return _column;
		}

		public HasValue<?> getEditor() {
			return _editor;
		}

		/**
		 * Returns the editor of the cell as a component, or null if it has none.
		 */
		public Component getComponent() {
			return (_editor instanceof Component) ? (Component) _editor : null;
		}

		public boolean isEditMode() {
			return _editMode;
		}

		public boolean isEditable() {
			return _editable;
		}

		public boolean isUpdated() {
			return _updated;
		}

		public Object getUpdatedValue() {
			return _updatedValue;
		}

		public Object getNullText() {
			return _nullText;
		}

		@Override
		public String toString() {
			return "Cell(" + _key + ", " + _column.getName() + ")";
		}
	}

	/**
	 * Splits FOCUSED_CELL into row key and column name at the last occurrence, so a key may
	 * contain "::" but a column name may not: "a::b::price" gives key "a::b" and column "price".
	 */
	private static final String FOCUSED_CELL_SEPARATOR = "::";

	private Table _table;
	private VerticalPanel _container;
	private DataPanel _dataPanel;

	/** The rows of a static table (null while the table is not static). */
	private List<TableRow> _rows;
	/** With fetch-and-cache, all the rows fetched once from the table (null until fetched). */
	private List<TableRow> _fetchedRows;
	/** Rows by key: cached rows, rows added to a fetching table and shown tree children. */
	private Map<String, TableRow> _cache = new LinkedHashMap<String, TableRow>();
	/** The components rendered in cells, by row key and column name. */
	private Map<String, Map<String, Component>> _customComponents = new HashMap<String, Map<String, Component>>();
	private boolean _cacheRows;
	private boolean _fetchAndCache;
	private boolean _fetchOnDisplay;
	private Boolean _fetchOverridden;

	/** The rows of the current page, as last fetched. */
	private List<TableRow> _currentRows = new ArrayList<TableRow>();
	private boolean _fetched;
	private boolean _reuseCurrentRows;
	private TableRow _firstRowFetched;
	private TableRow _lastRowFetched;

	private int _pageSize = Table.getDefaultPageSize();
	private int _currentPage;
	private int _totalRows;
	private boolean _totalRowsKnown;
	private boolean _supportsTotalRows = true;
	private boolean _updateTotalRowsOnEveryFetch;
	private boolean _hasMoreRows;
	private boolean _hasMoreRowsSet;
	private PagingMode _pagingMode = PagingMode.RANDOM_ACCESS;
	private boolean _next;
	private boolean _previous;

	private TableSearchCriteria _searchCriteria;
	private String _searchText;
	private Filter _filter;

	private SelectionMode _selectionMode;
	private PostCreateAction _postCreateAction = PostCreateAction.REFRESH;
	private TableStyle _tableStyle = TableStyle.DEFAULT;
	private boolean _autoSizeColumns = true;
	private boolean _honorTableConfig;

	private Map<String, Set<String>> _rowStyles = new HashMap<String, Set<String>>();
	private String _updatedStyle;

	/** Cells with an editor, an edit state, a changed value or a null text, by row key and column. */
	private Map<String, Map<String, Cell>> _cells = new LinkedHashMap<String, Map<String, Cell>>();

	private Set<String> _expandedKeys = new HashSet<String>();
	private Set<String> _childrenFetched = new HashSet<String>();
	private Map<String, List<String>> _childKeys = new HashMap<String, List<String>>();

	private List<TableListener> _tableListeners = new ArrayList<TableListener>();
	private List<TableActionListener> _actionListeners = new ArrayList<TableActionListener>();
	private List<TableCellListener> _cellListeners = new ArrayList<TableCellListener>();

	/** The row command not yet sent, to which further keys are added. */
	private RowCommand _rowCommand;
	private boolean _fetchQueued;

	public InternalTable(Table table) {
		_table = table;
		set(Property.HEADER_VISIBLE, true);
		// New tables allow multiple selection.
		setSelectionMode(SelectionMode.MULTIPLE);
	}

	@Override
	protected ComponentType getType() {
		return ComponentType.TABLE;
	}

	public Table getTable() {
		return _table;
	}

	// =================================================
	// Placement

	/**
	 * Places this table (or later its data panel) in the table's layout.
	 */
	public void attachTo(VerticalPanel container) {
		_container = container;
		container.add(this);
	}

	/**
	 * Shows the rows through a data panel (a custom rendering) in place of this grid.
	 */
	public void setDataPanel(DataPanel dataPanel) {
		// Whichever component is shown now, this grid or the previous data panel, is swapped in
		// place; the new panel takes over its visibility.
		Component shown = (_dataPanel == null) ? this : _dataPanel;
		dataPanel.setVisible(shown.isVisible());
		// When the shown component is not in the container, the panel is only recorded.
		if (_container != null && shown.getParent() == _container) {
			_container.replace(shown, dataPanel);
		}
		_dataPanel = dataPanel;
	}

	public DataPanel getDataPanel() {
		return _dataPanel;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The data panel shows and hides together with the table.
		if (_dataPanel != null) {
			_dataPanel.setVisible(visible);
		}
	}

	// =================================================
	// Columns

	public void addColumn(TableColumn column) {
		// the Table becomes the column's parent, so only the list of columns is kept here
		addElement(Property.TABLE_COLUMNS, column);
		// Columns added after the table is managed are managed at once.
		if (isManaged()) {
			column.setManaged(true);
		}
	}

	@SuppressWarnings("unchecked")
	public List<TableColumn> getColumns() {
		List<TableColumn> columns = (List<TableColumn>) getList(Property.TABLE_COLUMNS);
		if (columns == null) {
			// A fresh list, so adding to it adds no column.
			return new ArrayList<TableColumn>(0);
		}
		return columns;
	}

	public TableColumn getColumn(String name) {
		for (TableColumn column : getColumns()) {
			if (column.getName().equals(name)) {
				return column;
			}
		}
		return null;
	}

	public boolean hasEditableColumns() {
		for (TableColumn column : getColumns()) {
			if (column.isEditable()) {
				return true;
			}
		}
		return false;
	}

	public void addGroupStyling() {
		addStyle(Style.WITH_GROUPS);
	}

	// =================================================
	// Settings

	public void setTableStyle(TableStyle tableStyle) {
		_tableStyle = tableStyle;
	}

	public TableStyle getTableStyle() {
		return _tableStyle;
	}

	public void setSortable(boolean sortable) {
		set(Property.SORTABLE, sortable);
	}

	public boolean isSortable() {
		// Tables are sortable unless turned off.
		return getBoolean(Property.SORTABLE, true);
	}

	public void setScrollable(boolean scrollable) {
		set(Property.SCROLLABLE, scrollable);
	}

	public boolean isScrollable() {
		return getBoolean(Property.SCROLLABLE);
	}

	public void setHeaderVisible(boolean visible) {
		set(Property.HEADER_VISIBLE, visible);
	}

	public boolean isDraggable() {
		return getBoolean(Property.DRAGGABLE);
	}

	/**
	 * With auto-sizing the browser lays the columns out by their content; otherwise by the widths
	 * of the columns.
	 */
	public void setAutoSizeColumns(boolean autoSizeColumns) {
		_autoSizeColumns = autoSizeColumns;
		set(Property.TABLE_LAYOUT, autoSizeColumns ? "AUTO" : "FIXED");
	}

	public boolean shouldAutoSizeColumns() {
		return _autoSizeColumns;
	}

	public void setHonorTableConfig(boolean honorTableConfig) {
		_honorTableConfig = honorTableConfig;
		putElement(Property.MISC, "honorTableConfig", honorTableConfig);
	}

	public boolean shouldHonorTableConfig() {
		return _honorTableConfig;
	}

	public void setPostCreateAction(PostCreateAction postCreateAction) {
		_postCreateAction = postCreateAction;
	}

	public PostCreateAction getPostCreateAction() {
		return _postCreateAction;
	}

	public void setSelectionStyle(SelectionStyle selectionStyle) {
		set(Property.SELECTION_STYLE, selectionStyle);
	}

	public SelectionStyle getSelectionStyle() {
		return (SelectionStyle) get(Property.SELECTION_STYLE);
	}

	public void setSelectionSensitivity(SelectionSensitivity sensitivity) {
		putElement(Property.MISC, "selectionSensitivity", (sensitivity == null) ? null : sensitivity.name());
	}

	public void setUpdatedStyle(String style) {
		_updatedStyle = style;
	}

	public void setCacheRows(boolean cacheRows) {
		_cacheRows = cacheRows;
	}

	public boolean shouldCacheRows() {
		return _cacheRows;
	}

	/**
	 * With fetch-and-cache, the table asks for all its rows once and then searches, sorts and pages
	 * them in memory until it is refreshed.
	 */
	public void setFetchAndCache(boolean fetchAndCache) {
		_fetchAndCache = fetchAndCache;
		// Switching the mode drops any rows fetched for it, so the next read fetches them again.
		_fetchedRows = null;
	}

	public boolean isFetchAndCache() {
		return _fetchAndCache;
	}

	/**
	 * Makes the table fetch its rows again each time it is shown, rather than show the rows it last
	 * fetched.
	 */
	public void setFetchOnDisplay(boolean fetchOnDisplay) {
		_fetchOnDisplay = fetchOnDisplay;
	}

	// =================================================
	// Paging

	public void setPageSize(int pageSize) {
		_pageSize = pageSize;
	}

	public int getPageSize() {
		return _pageSize;
	}

	public void setPagingMode(PagingMode pagingMode) {
		_pagingMode = pagingMode;
	}

	public PagingMode getPagingMode() {
		return _pagingMode;
	}

	public void setSupportsTotalRows(boolean supportsTotalRows) {
		_supportsTotalRows = supportsTotalRows;
	}

	public boolean supportsTotalRows() {
		return _supportsTotalRows;
	}

	public void setUpdateTotalRowsOnEveryFetch(boolean updateTotalRowsOnEveryFetch) {
		_updateTotalRowsOnEveryFetch = updateTotalRowsOnEveryFetch;
	}

	public void setHasMoreRows(boolean hasMoreRows) {
		_hasMoreRows = hasMoreRows;
		_hasMoreRowsSet = true;
	}

	public boolean hasMoreRows() {
		return _hasMoreRows;
	}

	/**
	 * Shows the given page (counted from 0).
	 */
	public void setCurrentPage(int page) {
		// A negative page is taken as the first; a page past the end is corrected when a static
		// table fetches.
		if (page < 0) {
			page = 0;
		}
		// The direction is passed with the next fetch, alongside the first and last rows of the
		// current page, and is cleared once that fetch is done.
		_next = page > _currentPage;
		_previous = page < _currentPage;
		_currentPage = page;
		_fetched = false;
		dataChanged();
	}

	public int getCurrentPage() {
		return _currentPage;
	}

	public int getPageCount() {
		// A page size of 0 or less means a single page holding every row.
		if (_pageSize <= 0) {
			return 1;
		}
		if (!_supportsTotalRows) {
			// With no total, the count reaches one page past the current one while more rows
			// exist: on page 2 with more rows, 4 pages.
			return _currentPage + (_hasMoreRows ? 2 : 1);
		}
		// Rounds up: 25 rows at 10 per page gives 3 pages; no rows gives 0 pages.
		return (getTotalRows() + _pageSize - 1) / _pageSize;
	}

	public int getTotalRows() {
		// Until a fetch records the total, a static table filters and sorts all its rows on every
		// call.
		if (!_totalRowsKnown && isStatic()) {
			return filterAndSort(getRowsInMemory()).size();
		}
		return _totalRows;
	}

	public int getStartRow() {
		return (_pageSize > 0) ? _currentPage * _pageSize : 0;
	}

	public int getEndRow() {
		// Inclusive; an empty page gives one less than the start row.
		return getStartRow() + getCurrentRowCount() - 1;
	}

	public int getCurrentRowCount() {
		return _currentRows.size();
	}

	public String getKey(int index) {
		return _currentRows.get(index).getKey();
	}

	public TableRow getFirstRowFetched() {
		return _firstRowFetched;
	}

	public TableRow getLastRowFetched() {
		return _lastRowFetched;
	}

	// =================================================
	// Sort, search and filter

	public void setOrderBy(List<OrderBy> orderBy) {
		set(Property.ORDER_BY, (orderBy == null) ? new ArrayList<OrderBy>() : new ArrayList<OrderBy>(orderBy));
	}

	@SuppressWarnings("unchecked")
	public List<OrderBy> getOrderBy() {
		List<OrderBy> orderBy = (List<OrderBy>) getList(Property.ORDER_BY);
		if (orderBy == null) {
			return new ArrayList<OrderBy>(0);
		}
		return orderBy;
	}

	public void setSearchText(String searchText) {
		_searchText = searchText;
		refresh();
	}

	public String getSearchText() {
		return _searchText;
	}

	public void setSearchCriteria(TableSearchCriteria searchCriteria) {
		_searchCriteria = searchCriteria;
		refresh();
	}

	public TableSearchCriteria getSearchCriteria() {
		return _searchCriteria;
	}

	/**
	 * Applies a filter chosen by the user: it is kept for the table's fetches and the table is
	 * refreshed.
	 */
	public void setFilter(Filter filter) {
		_filter = filter;
		if (filter != null && filter.getTable() != this) {
			filter.setTable(this);
		}
		refresh();
	}

	public Filter getFilter() {
		return _filter;
	}

	// =================================================
	// Fetching

	/**
	 * A table is static when it was given its rows, or when its Table does not fetch rows itself.
	 */
	public boolean isStatic() {
		return _rows != null || !isFetchOverridden();
	}

	private boolean isFetchOverridden() {
		if (_fetchOverridden == null) {
			try {
				// getMethod sees public methods only, and a declaring class other than Table means
				// a subclass fetches rows itself. The answer is kept for the table's life.
				_fetchOverridden = _table.getClass().getMethod("fetch", TableDataRequest.class)
						.getDeclaringClass() != Table.class;
			} catch (NoSuchMethodException e) {
				// With no public fetch found, the table counts as not fetching and so is static.
				_fetchOverridden = false;
			}
		}
		return _fetchOverridden;
	}

	/**
	 * Fetches the rows of the current page (for the browser).
	 */
	public TableData fetch() throws BaseException {
		_table.setFetchInProgress(true);
		try {
			// The rows kept for a new browser grid are served once without fetching; the flag is
			// then cleared, so the next call fetches.
			if (_reuseCurrentRows && _fetched) {
				_reuseCurrentRows = false;
			} else {
				fetchCurrentPage();
			}
			fireTableChanged();
			// A copy, so later changes to the current rows do not alter the data handed out.
			return new DefaultTableData(new ArrayList<TableRow>(_currentRows), getTotalRows());
		} finally {
			// Cleared even when the fetch throws.
			_table.setFetchInProgress(false);
		}
	}

	/**
	 * Returns the rows of the current page, fetching them again if asked to (or if they have not
	 * been fetched yet).
	 */
	public List<? extends TableRow> getCurrentRows(boolean refetch) {
		if (refetch || !_fetched) {
			try {
				fetchCurrentPage();
			} catch (BaseException e) {
				// Wrapped because this method declares no checked exception.
				throw new com.ibm.tenx.core.exception.BaseRuntimeException(e);
			}
		}
		return new ArrayList<TableRow>(_currentRows);
	}

	/**
	 * Returns every row of the table (matching its search), whatever its page size.
	 */
	public List<? extends TableRow> getAllRows() throws BaseException {
		if (isStatic() || _fetchAndCache) {
			return filterAndSort(getRowsInMemory());
		}
		// Start 0 and size 0 ask for every row; no total is asked for.
		TableDataRequest request = new TableDataRequest(0, 0, null, null, getOrderBy(), _searchCriteria, _searchText,
				false, false, false);
		List<TableRow> rows = new ArrayList<TableRow>(_table.fetch(request).getRows());
		for (TableRow row : rows) {
			register(row);
		}
		return rows;
	}

	private void fetchCurrentPage() throws BaseException {
		int startRow = getStartRow();
		List<TableRow> rows;

		if (isStatic() || _fetchAndCache) {
			List<TableRow> all = filterAndSort(getRowsInMemory());
			_totalRows = all.size();
			_totalRowsKnown = true;
			if (_pageSize > 0) {
				// a page past the end (after rows were removed) falls back to the last page
				if (startRow >= all.size() && startRow > 0) {
					// Example: 25 rows at 10 per page on page 3 (start 30) falls back to page 2
					// (start 20); with no rows it falls back to page 0.
					_currentPage = Math.max(0, (all.size() - 1) / _pageSize);
					startRow = getStartRow();
				}
				// Both ends are clamped, so subList never goes out of range.
				rows = new ArrayList<TableRow>(all.subList(Math.min(startRow, all.size()),
						Math.min(startRow + _pageSize, all.size())));
			} else {
				rows = all;
			}
			_hasMoreRows = (_pageSize > 0) && (startRow + rows.size() < all.size());
		} else {
			// The total is asked for only when it is unknown, or on every fetch when that is set.
			boolean populateTotalRows = _supportsTotalRows && (!_totalRowsKnown || _updateTotalRowsOnEveryFetch);
			TableDataRequest request = new TableDataRequest(startRow, Math.max(_pageSize, 0), _firstRowFetched,
					_lastRowFetched, getOrderBy(), _searchCriteria, _searchText, _next, _previous, populateTotalRows);
			// Cleared so that a setHasMoreRows call made during the fetch can be detected; without
			// one the flag is worked out below.
			_hasMoreRowsSet = false;
			TableData data = _table.fetch(request);
			rows = (data == null) ? new ArrayList<TableRow>() : new ArrayList<TableRow>(data.getRows());
			if (populateTotalRows && data != null) {
				_totalRows = data.getTotalRows();
				_totalRowsKnown = true;
			}
			if (!_hasMoreRowsSet) {
				if (_supportsTotalRows) {
					_hasMoreRows = (_pageSize > 0) && (startRow + rows.size() < _totalRows);
				} else {
					// Without a total, a full page is taken to mean there may be more: with 20
					// rows at 10 per page, page 1 says more and page 2 comes back empty.
					_hasMoreRows = (_pageSize > 0) && (rows.size() >= _pageSize);
				}
			}
		}

		_next = false;
		_previous = false;
		setCurrentRows(rows);
		_fetched = true;
	}

	private void setCurrentRows(List<TableRow> rows) {
		_currentRows = rows;
		for (TableRow row : rows) {
			register(row);
		}
		// These become the anchors passed with the next fetch; both are null for an empty page.
		_firstRowFetched = rows.isEmpty() ? null : rows.get(0);
		_lastRowFetched = rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	/**
	 * The rows a static (or fetch-and-cache) table searches, sorts and pages.
	 */
	private List<TableRow> getRowsInMemory() {
		if (_rows != null) {
			return _rows;
		}
		// All rows are fetched once, without search text or criteria, so both can be applied in
		// memory; refresh and setFetchAndCache drop them.
		if (_fetchAndCache && isFetchOverridden()) {
			if (_fetchedRows == null) {
				try {
					TableDataRequest request = new TableDataRequest(0, 0, null, null, getOrderBy(), null, null, false, false,
							true);
					_fetchedRows = new ArrayList<TableRow>(_table.fetch(request).getRows());
				} catch (BaseException e) {
					throw new com.ibm.tenx.core.exception.BaseRuntimeException(e);
				}
			}
			return _fetchedRows;
		}
		// A copy of the cached rows in the order they were cached.
		return new ArrayList<TableRow>(_cache.values());
	}

	private List<TableRow> filterAndSort(List<TableRow> rows) {
		List<TableRow> result = new ArrayList<TableRow>(rows.size());
		// The search text is trimmed and lower-cased; blank text means no text filter.
		String searchPhrase = (_searchText == null || _searchText.trim().length() == 0) ? null : _searchText.trim()
				.toLowerCase();
		List<String> columnNames = new ArrayList<String>();
		for (TableColumn column : getColumns()) {
			columnNames.add(column.getName());
		}

		for (TableRow row : rows) {
			if (searchPhrase != null && !_table.matchesFilter(row, columnNames, searchPhrase)) {
				continue;
			}
			if (_searchCriteria != null && !_table.matchesSearchCriteria(row, _searchCriteria)) {
				continue;
			}
			result.add(row);
		}

		List<OrderBy> orderBy = getOrderBy();
		if (!orderBy.isEmpty()) {
			// Collections.sort is stable, so rows the order treats as equal keep their previous
			// order.
			Collections.sort(result, new TableRowComparator(orderBy));
		}
		return result;
	}

	/**
	 * Fetches the rows with the given keys (the browser adds or repaints them).
	 */
	public TableData fetchKeys(ArrayList<String> keys) {
		List<TableRow> rows = new ArrayList<TableRow>(keys.size());
		List<String> keysToFetch = new ArrayList<String>();
		for (String key : keys) {
			// refetch is true, so a fetching table does not take rows from its current page; only
			// keys not found are asked of the Table. Rows found come first and fetched ones after,
			// so the reply need not follow the order of the keys.
			TableRow row = findKnownRow(key, true);
			if (row == null) {
				keysToFetch.add(key);
			} else {
				rows.add(row);
			}
		}

		if (!keysToFetch.isEmpty()) {
			for (TableRow row : _table.fetch(keysToFetch).getRows()) {
				rows.add(row);
			}
		}

		for (TableRow row : rows) {
			register(row);
			// A row on the current page is swapped for the version just fetched.
			replaceCurrentRow(row);
		}
		return new DefaultTableData(rows);
	}

	private void replaceCurrentRow(TableRow row) {
		for (int i = 0; i < _currentRows.size(); i++) {
			if (_currentRows.get(i).getKey().equals(row.getKey())) {
				_currentRows.set(i, row);
				return;
			}
		}
	}

	/**
	 * Fetches the children of a tree row, which is then shown opened.
	 */
	public TableData fetchChildren(String parentKey) {
		TableRow parent = getRow(parentKey, false);
		List<TableRow> children = new ArrayList<TableRow>();
		// Only a TreeTableRow has children; for any other row the reply is empty, but the row is
		// still marked open.
		if (parent instanceof TreeTableRow) {
			children.addAll(((TreeTableRow) parent).getChildren());
		}

		_childrenFetched.add(parentKey);
		_expandedKeys.add(parentKey);
		// The child list is rebuilt from the children just returned.
		_childKeys.remove(parentKey);
		for (TableRow child : children) {
			cacheRow(child);
			trackChild(parentKey, child.getKey());
		}
		return new DefaultTableData(children);
	}

	public boolean childrenFetched(String key) {
		return _childrenFetched.contains(key);
	}

	/**
	 * Records that the row with the child key is shown as a child of the parent row.
	 */
	public void trackChild(String parentKey, String childKey) {
		List<String> childKeys = _childKeys.get(parentKey);
		if (childKeys == null) {
			childKeys = new ArrayList<String>();
			_childKeys.put(parentKey, childKeys);
		}
		// A child is listed once, however often it is tracked.
		if (!childKeys.contains(childKey)) {
			childKeys.add(childKey);
		}
	}

	/**
	 * Shows the table's rows again from its first page, fetching them anew.
	 */
	public void refresh() {
		// Starts again from page 0 and forgets the total, the rows fetched for fetch-and-cache and
		// the paging anchors.
		_currentPage = 0;
		_next = false;
		_previous = false;
		_totalRowsKnown = false;
		_fetchedRows = null;
		_fetched = false;
		_firstRowFetched = null;
		_lastRowFetched = null;
		dataChanged();
	}

	/**
	 * Puts the table back as it was created: no rows, selection, edits, cache or expanded rows.
	 */
	public void reset() {
		_rows = null;
		_cache.clear();
		_customComponents.clear();
		_currentRows = new ArrayList<TableRow>();
		_cells.clear();
		_expandedKeys.clear();
		_childrenFetched.clear();
		_childKeys.clear();
		_rowStyles.clear();
		// Also removes the styles from the browser, not only from this table.
		removeAll(Property.ROW_STYLES);
		_totalRows = 0;
		_searchText = null;
		_searchCriteria = null;
		_filter = null;
		// Cleared before the refresh, so the fetch it queues goes out with an empty selection.
		setSelectedKeys(null);
		refresh();
	}

	/**
	 * The browser is asked to fetch the rows again (once per reply), and the listeners are told.
	 */
	private void dataChanged() {
		queueFetch();
		fireTableChanged();
	}

	private void queueFetch() {
		// At most one fetch command per reply; getUpdates and toValues clear the mark. A data
		// panel or an unmanaged table gets none.
		if (_dataPanel == null && isManaged() && !_fetchQueued) {
			queue(new FetchCommand(false));
			_fetchQueued = true;
		}
	}

	/**
	 * Repaints the table: the browser lays the grid out again when it receives its rows.
	 */
	public void fireResize(boolean refetch) {
		if (refetch) {
			// The rows are reused only when some were fetched; otherwise the browser's fetch
			// fetches them.
			_reuseCurrentRows = _fetched;
			queueFetch();
		}
		fireTableChanged();
	}

	// =================================================
	// Rows

	/**
	 * Sets the rows of the table, which makes it static.
	 */
	public void setRows(Collection<? extends TableRow> rows, boolean refresh) {
		// Copied, so later changes to the caller's collection do not reach the table; null gives a
		// static table with no rows.
		_rows = new ArrayList<TableRow>();
		if (rows != null) {
			_rows.addAll(rows);
		}
		for (TableRow row : _rows) {
			register(row);
		}
		// The total is worked out again from the new rows.
		_totalRowsKnown = false;

		// keys no longer in the table are no longer selected
		List<String> selectedKeys = getSelectedKeys();
		if (!selectedKeys.isEmpty()) {
			Set<String> keys = new HashSet<String>();
			for (TableRow row : _rows) {
				keys.add(row.getKey());
			}
			List<String> stillSelected = new ArrayList<String>();
			for (String key : selectedKeys) {
				if (keys.contains(key)) {
					stillSelected.add(key);
				}
			}
			// The selection is set again only when a key was dropped, so an unchanged selection
			// sends nothing.
			if (stillSelected.size() != selectedKeys.size()) {
				setSelectedKeys(stillSelected);
			}
		}

		if (refresh) {
			refresh();
		}
	}

	public void addRow(TableRow row) {
		// A static table keeps the row among its rows; a fetching table caches it so that lookups
		// by key find it.
		if (isStatic()) {
			if (_rows == null) {
				_rows = new ArrayList<TableRow>();
			}
			_rows.add(row);
		} else {
			_cache.put(row.getKey(), row);
		}
		register(row);
		// the browser shows the row on the current page, so it counts in the shown range
		_currentRows.add(row);
		// While the total of a static table is unknown it is worked out on demand, so it is not
		// counted here.
		if (_totalRowsKnown || !isStatic()) {
			_totalRows++;
		}
		getRowCommand().addKeyToAdd(row.getKey());
		fireTableChanged();
	}

	/**
	 * Adds a child row to the tree row with the parent key; the parent is shown again with it.
	 */
	public void addChildRow(String parentKey, TableRow row, int index) {
		TableRow parent = getRow(parentKey, false);
		// The same row is not added twice to its parent.
		if (parent instanceof TreeTableRow && !((TreeTableRow) parent).getChildren().contains(row)) {
			((TreeTableRow) parent).addChild(row, index);
		}
		register(row);
		_cache.put(row.getKey(), row);
		trackChild(parentKey, row.getKey());
		// The parent is repainted, which shows the new child.
		notifyRowUpdated(parentKey);
	}

	public void removeRow(String key) {
		boolean removed = false;
		if (_rows != null) {
			for (int i = 0; i < _rows.size(); i++) {
				if (_rows.get(i).getKey().equals(key)) {
					_rows.remove(i);
					removed = true;
					break;
				}
			}
		}
		if (_fetchedRows != null) {
			for (int i = 0; i < _fetchedRows.size(); i++) {
				if (_fetchedRows.get(i).getKey().equals(key)) {
					_fetchedRows.remove(i);
					break;
				}
			}
		}
		// A row found only on the current page also counts as removed.
		for (int i = 0; i < _currentRows.size(); i++) {
			if (_currentRows.get(i).getKey().equals(key)) {
				_currentRows.remove(i);
				removed = true;
				break;
			}
		}
		_cache.remove(key);
		_customComponents.remove(key);
		_cells.remove(key);
		_expandedKeys.remove(key);
		_childrenFetched.remove(key);
		for (List<String> childKeys : _childKeys.values()) {
			childKeys.remove(key);
		}
		// The total drops once, and never below 0.
		if (removed && _totalRows > 0) {
			_totalRows--;
		}

		List<String> selectedKeys = getSelectedKeys();
		// getSelectedKeys gives a copy, so the selection changes only through the set below.
		if (selectedKeys.remove(key)) {
			setSelectedKeys(selectedKeys);
		}

		getRowCommand().addKeyToRemove(key);
		fireTableChanged();
	}

	/**
	 * Replaces the row having the same key, and repaints it.
	 */
	public void updateRow(TableRow row) {
		String key = row.getKey();
		if (_rows != null) {
			for (int i = 0; i < _rows.size(); i++) {
				if (_rows.get(i).getKey().equals(key)) {
					_rows.set(i, row);
					break;
				}
			}
		}
		// Only a row already cached is replaced; an update adds nothing to the cache.
		if (_cache.containsKey(key)) {
			_cache.put(key, row);
		}
		replaceCurrentRow(row);
		// The components rendered for the row's cells are dropped, so the new row renders its own.
		_customComponents.remove(key);
		register(row);
		notifyRowUpdated(key);
	}

	/**
	 * Makes the browser repaint the row with the key.
	 */
	public void notifyRowUpdated(String key) {
		getRowCommand().addKeyToUpdate(key);
	}

	/**
	 * Returns the command to which row changes for the browser are added. It is queued only while
	 * the table is shown; otherwise the browser gets all rows when it shows the table.
	 */
	private RowCommand getRowCommand() {
		// With a data panel the rows are rendered again whole, so the returned command is never
		// queued.
		if (_dataPanel != null) {
			// a data panel shows the rows, so it renders them all again
			fireTableChanged();
			return new RowCommand();
		}
		if (_rowCommand == null) {
			_rowCommand = new RowCommand();
			// The command is queued when made, so later keys join it until getUpdates or toValues
			// clears it; an unmanaged table's command goes nowhere.
			if (isManaged()) {
				queue(_rowCommand);
			}
		}
		return _rowCommand;
	}

	/**
	 * Returns the row with the key if the table has it without fetching: a row of a static table, a
	 * cached row, or (unless asked to refetch) a row of the current page.
	 */
	public TableRow getRow(String key, boolean refetch) {
		return findKnownRow(key, refetch);
	}

	private TableRow findKnownRow(String key, boolean refetch) {
		if (key == null) {
			return null;
		}
		// Searched in order: cache, given or fetched rows, opened tree children, then the current
		// page.
		TableRow row = _cache.get(key);
		if (row != null) {
			return row;
		}
		if (_rows != null || _fetchedRows != null) {
			List<TableRow> rows = (_rows != null) ? _rows : _fetchedRows;
			for (TableRow aRow : rows) {
				if (aRow.getKey().equals(key)) {
					return aRow;
				}
			}
			// shown children of tree rows
			for (String parentKey : _childrenFetched) {
				TableRow parent = _cache.get(parentKey);
				if (parent == null) {
					for (TableRow aRow : rows) {
						if (aRow.getKey().equals(parentKey)) {
							parent = aRow;
							break;
						}
					}
				}
				if (parent instanceof TreeTableRow) {
					for (TableRow child : ((TreeTableRow) parent).getChildren()) {
						if (child.getKey().equals(key)) {
							return child;
						}
					}
				}
			}
		}
		// a fetch-and-cache table holds its rows in memory and is never asked for rows by key
		if (!refetch || isStatic() || _fetchAndCache) {
			for (TableRow aRow : _currentRows) {
				if (aRow.getKey().equals(key)) {
					return aRow;
				}
			}
		}
		return null;
	}

	public void cacheRow(TableRow row) {
		_cache.put(row.getKey(), row);
		register(row);
	}

	/**
	 * Keeps the component rendered in a cell, so that its events find it.
	 */
	public void cacheCustomComponent(TableRow row, TableColumn column, Component component) {
		// A cell without a column or component keeps nothing.
		if (column == null || component == null) {
			return;
		}
		Map<String, Component> components = _customComponents.get(row.getKey());
		if (components == null) {
			components = new HashMap<String, Component>();
			_customComponents.put(row.getKey(), components);
		}
		components.put(column.getName(), component);
		// The parent is set only when there is none, so a component placed elsewhere keeps its
		// parent.
		if (component.getParent() == null) {
			component.setParent(this);
		}
		if (isManaged() && !component.isManaged()) {
			component.setManaged(true);
		}
	}

	/**
	 * Makes the table the parent of a row component without one, and manages it with the table.
	 */
	private void register(TableRow row) {
		if (row instanceof Component) {
			Component c = (Component) row;
			if (c.getParent() == null) {
				c.setParent(this);
			}
			if (isManaged() && !c.isManaged()) {
				c.setManaged(true);
			}
		}
	}

	/**
	 * The rows the table holds now: those of a static table, the cached ones and the current page.
	 */
	private Collection<TableRow> getKnownRows() {
		// By identity: the same row object in several lists is listed once, while equal but
		// distinct rows are all kept. Order: given rows, cached rows, current page.
		Map<TableRow, Boolean> rows = new IdentityHashMap<TableRow, Boolean>();
		List<TableRow> ordered = new ArrayList<TableRow>();
		List<List<TableRow>> lists = new ArrayList<List<TableRow>>();
		if (_rows != null) {
			lists.add(_rows);
		}
		lists.add(new ArrayList<TableRow>(_cache.values()));
		lists.add(_currentRows);
		for (List<TableRow> list : lists) {
			for (TableRow row : list) {
				if (rows.put(row, Boolean.TRUE) == null) {
					ordered.add(row);
				}
			}
		}
		return ordered;
	}

	// =================================================
	// Row styles

	public void addRowStyle(String key, String style) {
		Set<String> styles = _rowStyles.get(key);
		if (styles == null) {
			styles = new LinkedHashSet<String>();
			_rowStyles.put(key, styles);
		}
		// The browser is told only when the style is new to the row.
		if (styles.add(style)) {
			putElement(Property.ROW_STYLES, key, getRowStyle(key));
		}
	}

	public void removeRowStyle(String key, String style) {
		Set<String> styles = _rowStyles.get(key);
		if (styles != null && styles.remove(style)) {
			if (styles.isEmpty()) {
				// An empty set is removed, so the browser receives null for the row.
				_rowStyles.remove(key);
			}
			putElement(Property.ROW_STYLES, key, getRowStyle(key));
		}
	}

	/**
	 * Returns the styles added to the row with the key, separated by spaces, or null.
	 */
	public String getRowStyle(String key) {
		Set<String> styles = _rowStyles.get(key);
		if (styles == null || styles.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String style : styles) {
			if (sb.length() > 0) {
				// Styles are joined in the order added: "odd" then "warn" gives "odd warn".
				sb.append(' ');
			}
			sb.append(style);
		}
		return sb.toString();
	}

	/**
	 * Returns the style the row is shown with: the Table's style for it, and the updated style when
	 * the user changed one of its values.
	 */
	public String getStyle(TableRow row) {
		String style = _table.getStyle(row);
		if (_updatedStyle != null && getUpdatedKeys().contains(row.getKey())) {
			// Example: Table style "odd" with updated style "changed" gives "odd changed".
			style = (style == null) ? _updatedStyle : style + " " + _updatedStyle;
		}
		return style;
	}

	/**
	 * Returns what the cell shows: its editor while it is edited, otherwise the Table's value (or the
	 * cell's null text when that is null).
	 */
	public Object getValue(TableRow row, TableColumn column) {
		Cell cell = getCell(row.getKey(), column, false);
		// While editing, the editor itself is the cell's value.
		if (cell != null && cell._editMode && cell._editor != null) {
			return cell._editor;
		}
		Object value = _table.getValue(row, column);
		if (value == null && cell != null && cell._nullText != null) {
			// The null text is shown as a string.
			value = StringUtil.toString(cell._nullText);
		}
		return value;
	}

	// =================================================
	// Selection

	public void setSelectionMode(SelectionMode selectionMode) {
		_selectionMode = selectionMode;
		switch (selectionMode) {
			case DISABLED:
				set(Property.SELECTABLE, false);
				break;
			case SINGLE:
				set(Property.SELECTABLE, true);
				set(Property.MULTIPLE_SELECT, false);
				// Switching to single selection keeps only the first selected key.
				List<String> selectedKeys = getSelectedKeys();
				if (selectedKeys.size() > 1) {
					setSelectedKeys(selectedKeys.subList(0, 1));
				}
				break;
			case MULTIPLE:
			default:
				set(Property.SELECTABLE, true);
				set(Property.MULTIPLE_SELECT, true);
				break;
		}
	}

	public SelectionMode getSelectionMode() {
		return _selectionMode;
	}

	public void setSelectedKeys(List<String> keys) {
		ArrayList<String> selectedKeys = new ArrayList<String>();
		if (keys != null) {
			for (String key : keys) {
				// Null and repeated keys are dropped; the remaining keys keep their order.
				if (key != null && !selectedKeys.contains(key)) {
					selectedKeys.add(key);
				}
			}
		}
		set(Property.SELECTED_KEYS, selectedKeys);
	}

	/**
	 * Returns a copy of the keys of the selected rows.
	 */
	public List<String> getSelectedKeys() {
		List<String> selectedKeys = new ArrayList<String>();
		List<?> keys = getList(Property.SELECTED_KEYS);
		if (keys != null) {
			for (Object key : keys) {
				// Each key is turned into a string, whatever type it is stored as.
				selectedKeys.add(String.valueOf(key));
			}
		}
		return selectedKeys;
	}

	public int getSelectionCount() {
		List<?> keys = getList(Property.SELECTED_KEYS);
		return (keys == null) ? 0 : keys.size();
	}

	public void addSelectionListener(SelectionListener l) {
		addListener(EventType.SELECTION_CHANGED, l);
	}

	public void removeSelectionListener(SelectionListener l) {
		removeListener(EventType.SELECTION_CHANGED, l);
	}

	// =================================================
	// Tree rows

	public void setExpandable(boolean expandable) {
		set(Property.EXPANDABLE, expandable);
	}

	public boolean isExpandable() {
		return getBoolean(Property.EXPANDABLE);
	}

	public boolean isExpanded(String key) {
		return _expandedKeys.contains(key);
	}

	public void setExpanded(String key, boolean expanded, boolean recursive) {
		setExpanded(key, expanded, recursive, true);
	}

	/**
	 * Opens or closes a tree row (and, recursively, its descendants). Unless told not to, the row
	 * is shown again in the browser.
	 */
	public void setExpanded(String key, boolean expanded, boolean recursive, boolean fireEvent) {
		// The row may be unknown; its key is still marked open or closed.
		TableRow row = getRow(key, false);
		if (expanded) {
			_expandedKeys.add(key);
			// Marked as fetched too, since the children are cached below.
			_childrenFetched.add(key);
		} else {
			_expandedKeys.remove(key);
		}

		if (row instanceof TreeTableRow && !((TreeTableRow) row).isLeaf()) {
			for (TableRow child : ((TreeTableRow) row).getChildren()) {
				if (expanded) {
					cacheRow(child);
					trackChild(key, child.getKey());
				}
				if (recursive && child instanceof TreeTableRow && !((TreeTableRow) child).isLeaf()) {
					// Descendants fire no event; only the top row is repainted.
					setExpanded(child.getKey(), expanded, true, false);
				}
			}
		}

		if (fireEvent) {
			notifyRowUpdated(key);
		}
	}

	// =================================================
	// Cells and editing

	private Cell getCell(String key, TableColumn column, boolean create) {
		if (key == null || column == null) {
			return null;
		}
		Map<String, Cell> cells = _cells.get(key);
		Cell cell = (cells == null) ? null : cells.get(column.getName());
		// Only callers that change a cell create it; lookups leave the map alone.
		if (cell == null && create) {
			if (cells == null) {
				cells = new LinkedHashMap<String, Cell>();
				_cells.put(key, cells);
			}
			cell = new Cell(key, column);
			cells.put(column.getName(), cell);
		}
		return cell;
	}

	private List<Cell> getAllCells() {
		List<Cell> cells = new ArrayList<Cell>();
		for (Map<String, Cell> rowCells : _cells.values()) {
			cells.addAll(rowCells.values());
		}
		return cells;
	}

	/**
	 * Returns the cell the user last focused in the browser, or null.
	 */
	public Cell getFocusedCell() {
		String focusedCell = getString(Property.FOCUSED_CELL);
		if (focusedCell == null) {
			return null;
		}
		int index = focusedCell.lastIndexOf(FOCUSED_CELL_SEPARATOR);
		if (index == -1) {
			return null;
		}
		String key = focusedCell.substring(0, index);
		TableColumn column = getColumn(focusedCell.substring(index + FOCUSED_CELL_SEPARATOR.length()));
		return getCell(key, column, false);
	}

	public boolean isEditMode(TableRow row, TableColumn column) {
		Cell cell = getCell(row.getKey(), column, false);
		return cell != null && cell._editMode;
	}

	public void setEditable(String key, TableColumn column, boolean editable) {
		Cell cell = getCell(key, column, true);
		cell._editable = editable;
		// A cell made read-only leaves edit mode at once.
		if (!editable && cell._editMode) {
			setEditMode(key, column, false);
		}
	}

	public void setNullText(String key, TableColumn column, Object nullText) {
		getCell(key, column, true)._nullText = nullText;
		notifyRowUpdated(key);
	}

	public void setEditor(String key, TableColumn column, HasValue<?> editor) {
		Cell cell = getCell(key, column, true);
		// The old editor is detached only when this table owns it.
		if (cell._editor instanceof Component && ((Component) cell._editor).getParent() == this) {
			((Component) cell._editor).setParent(null);
		}
		cell._editor = editor;
		if (editor != null) {
			attachEditor(cell);
		}
		// The row is repainted only when the editor is showing.
		if (cell._editMode) {
			notifyRowUpdated(key);
		}
	}

	public HasValue<?> getEditor(String key, TableColumn column) {
		Cell cell = getCell(key, column, false);
		return (cell == null) ? null : cell._editor;
	}

	private void attachEditor(final Cell cell) {
		if (cell._editor instanceof Component) {
			Component editor = (Component) cell._editor;
			if (editor.getParent() == null) {
				editor.setParent(this);
			}
			if (isManaged() && !editor.isManaged()) {
				editor.setManaged(true);
			}
		}
		if (cell._editor instanceof HasValueListeners) {
			((HasValueListeners) cell._editor).addValueListener(new ValueListener() {
				@Override
				public void onValueChanged(ValueEvent e) {
					// A value the editor rejects is neither kept nor reported.
					if (saveCell(cell)) {
						fireCellValueChanged(cell);
					}
				}
			});
		}
	}

	/**
	 * Sets the value of the cell (in its editor, if it has one), as if the user had changed it.
	 */
	@SuppressWarnings("unchecked")
	public void setValue(String key, TableColumn column, Object value) {
		Cell cell = getCell(key, column, true);
		if (cell._editor != null) {
			((HasValue<Object>) cell._editor).setValue(value);
		}
		// The cell counts as changed even when the value equals the row's own.
		cell._updated = true;
		cell._updatedValue = value;
		notifyRowUpdated(key);
	}

	/**
	 * Puts the cell in or out of edit mode. The editor is created by the column's editor factory
	 * when the cell has none, and starts with the cell's value.
	 */
	@SuppressWarnings("unchecked")
	public void setEditMode(String key, TableColumn column, boolean editMode) {
		Cell cell = getCell(key, column, true);
		// Nothing happens, and no event fires, when the mode is already the one asked for.
		if (cell._editMode == editMode) {
			return;
		}
		TableRow row = getRow(key, false);

		if (editMode) {
			// A read-only cell stays out of edit mode silently, as does a cell with no editor
			// factory, an unknown row, or a factory that makes no editor; no event fires in those
			// cases.
			if (!cell._editable) {
				return;
			}
			if (cell._editor == null) {
				TableCellEditorFactory factory = column.getEditorFactory();
				if (factory == null || row == null) {
					return;
				}
				cell._editor = factory.createEditor(row, column);
				if (cell._editor == null) {
					return;
				}
				attachEditor(cell);
			}
			// The editor starts with the changed value if there is one, otherwise with the row's
			// value.
			Object value = cell._updated ? cell._updatedValue : (row == null) ? null : row.getValue(column.getName());
			((HasValue<Object>) cell._editor).setValue(value);
		}

		cell._editMode = editMode;
		notifyRowUpdated(key);

		// Focus is given only while a page is current and the table is managed.
		if (editMode && cell.getComponent() != null && Page.currentPageSet() && isManaged()) {
			cell.getComponent().focus();
		}

		fireCellModeChanged(cell);
	}

	/**
	 * Keeps the value of the editor of the cell as the cell's changed value; returns false if the
	 * editor's value is not valid.
	 */
	private boolean saveCell(Cell cell) {
		if (cell._editor == null) {
			return true;
		}
		try {
			Object value = cell._editor.getValue();
			TableRow row = getRow(cell._key, false);
			Object original = (row == null) ? null : row.getValue(cell._column.getName());
			// A value equal to the row's is not marked, but once a cell is marked it stays marked:
			// changing 5 to 7 and back to 5 leaves the cell changed, holding 5.
			boolean same = (value == null) ? (original == null) : value.equals(original);
			if (!same || cell._updated) {
				cell._updated = true;
				cell._updatedValue = value;
			}
			return true;
		} catch (ValidationException e) {
			return false;
		}
	}

	/**
	 * Keeps the values of the cells being edited and shows them again as values; a cell whose editor
	 * holds an invalid value stays in edit mode.
	 */
	public void saveAndRevertCellsInEditMode() {
		// A cell whose editor holds a rejected value stays in edit mode.
		for (Cell cell : getAllCells()) {
			if (cell._editMode && saveCell(cell)) {
				setEditMode(cell._key, cell._column, false);
			}
		}
	}

	public boolean isUpdated(String key, TableColumn column) {
		Cell cell = getCell(key, column, false);
		return cell != null && cell._updated;
	}

	public Object getUpdatedValue(String key, TableColumn column) {
		Cell cell = getCell(key, column, false);
		return (cell == null) ? null : cell._updatedValue;
	}

	/**
	 * Returns the keys of the rows in which the user changed a value.
	 */
	public List<String> getUpdatedKeys() {
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, Map<String, Cell>> entry : _cells.entrySet()) {
			for (Cell cell : entry.getValue().values()) {
				if (cell._updated) {
					keys.add(entry.getKey());
					break;
				}
			}
		}
		return keys;
	}

	public void clearUpdatedValue(String key, TableColumn column) {
		Cell cell = getCell(key, column, false);
		if (cell != null && cell._updated) {
			cell._updated = false;
			cell._updatedValue = null;
			notifyRowUpdated(key);
		}
	}

	public void clearUpdatedValues(String key) {
		Map<String, Cell> cells = _cells.get(key);
		if (cells != null) {
			for (Cell cell : cells.values()) {
				clearUpdatedValue(key, cell._column);
			}
		}
	}

	public void clearUpdatedValues() {
		// A copy of the keys, since the loop reads the map while it clears cells.
		for (String key : new ArrayList<String>(_cells.keySet())) {
			clearUpdatedValues(key);
		}
	}

	// =================================================
	// Listeners and events

	public void addTableListener(TableListener l) {
		// A listener is added only once.
		if (!_tableListeners.contains(l)) {
			_tableListeners.add(l);
		}
	}

	public void removeTableListener(TableListener l) {
		_tableListeners.remove(l);
	}

	void fireTableChanged() {
		TableEvent e = new TableEvent(this);
		// A copy, so listeners may add or remove listeners while being told.
		for (TableListener l : new ArrayList<TableListener>(_tableListeners)) {
			l.tableChanged(e);
		}
	}

	public void addActionListener(TableActionListener l) {
		if (!_actionListeners.contains(l)) {
			_actionListeners.add(l);
		}
	}

	public void removeActionListener(TableActionListener l) {
		_actionListeners.remove(l);
	}

	public void addTableCellListener(TableCellListener l) {
		if (!_cellListeners.contains(l)) {
			_cellListeners.add(l);
		}
	}

	public void removeTableCellListener(TableCellListener l) {
		_cellListeners.remove(l);
	}

	private void fireCellValueChanged(Cell cell) {
		TableRow row = getRow(cell._key, false);
		if (row != null) {
			TableCellEvent e = new TableCellEvent(_table, row, cell._column);
			for (TableCellListener l : new ArrayList<TableCellListener>(_cellListeners)) {
				l.onValueChanged(e);
			}
		}
	}

	private void fireCellModeChanged(Cell cell) {
		TableRow row = getRow(cell._key, false);
		if (row != null) {
			TableCellEvent e = new TableCellEvent(_table, row, cell._column);
			for (TableCellListener l : new ArrayList<TableCellListener>(_cellListeners)) {
				l.onModeChanged(e);
			}
		}
	}

	@Override
	public void fireEvent(ComponentEvent e) {
		switch (e.getType()) {
			case ACTION_PERFORMED:
				doActionPerformed();
				break;

			case SELECTION_CHANGED:
				fireSelectionChanged();
				break;

			case COLUMN_CLICKED: {
				TableColumn column = getColumn(getString(e.getEventData()));
				// Clicks are ignored on an unknown column, or when the table or the column is not
				// sortable.
				if (column != null && isSortable() && column.isSortable()) {
					_table.onColumnClicked(column);
				}
				break;
			}

			case NODE_EXPANDED:
				// Opening or closing in the browser is only recorded; nothing is repainted.
				_expandedKeys.add(getString(e.getEventData()));
				break;

			case NODE_COLLAPSED:
				_expandedKeys.remove(getString(e.getEventData()));
				break;

			default:
				super.fireEvent(e);
		}
	}

	private static String getString(Value value) {
		return (value instanceof StringValue) ? ((StringValue) value).get() : null;
	}

	/**
	 * A click in the browser on a hyperlink of a row, or on a cell of a table with editable columns:
	 * the cell is the focused one. Hyperlinks are reported to the action listeners; an editable
	 * cell is put in edit mode.
	 */
	private void doActionPerformed() {
		String focusedCell = getString(Property.FOCUSED_CELL);
		if (focusedCell == null) {
			return;
		}
		int index = focusedCell.lastIndexOf(FOCUSED_CELL_SEPARATOR);
		if (index == -1) {
			return;
		}
		String key = focusedCell.substring(0, index);
		TableColumn column = getColumn(focusedCell.substring(index + FOCUSED_CELL_SEPARATOR.length()));
		// A key reading "null" is taken as no row.
		if (column == null || "null".equals(key)) {
			return;
		}

		if (column.isHyperlink()) {
			TableActionEvent event = new TableActionEvent(this, key, column);
			for (TableActionListener l : new ArrayList<TableActionListener>(_actionListeners)) {
				l.onActionPerformed(event);
			}
		} else if (column.isEditable()) {
			// a click elsewhere first ends the editing of other cells
			for (Cell cell : getAllCells()) {
				// saveCell is in the condition, so a cell holding a rejected value stays open.
				if (cell._editMode && (cell._column != column || !cell._key.equals(key)) && saveCell(cell)) {
					setEditMode(cell._key, cell._column, false);
				}
			}
			setEditMode(key, column, true);
		}
	}

	// =================================================
	// Component tree and updates

	@Override
	public List<Component> getComponents(boolean recursive) {
		// By identity, so each component is listed once even when it is reached several ways.
		Map<Component, Boolean> seen = new IdentityHashMap<Component, Boolean>();
		List<Component> direct = new ArrayList<Component>();
		List<Component> base = super.getComponents(false);
		if (base != null) {
			direct.addAll(base);
		}
		direct.addAll(getColumns());
		for (Map<String, Component> components : _customComponents.values()) {
			direct.addAll(components.values());
		}
		for (Cell cell : getAllCells()) {
			if (cell.getComponent() != null) {
				direct.add(cell.getComponent());
			}
		}

		List<Component> result = new ArrayList<Component>();
		for (Component c : direct) {
			if (seen.put(c, Boolean.TRUE) == null) {
				result.add(c);
				if (recursive) {
					List<Component> children = c.getComponents(true);
					if (children != null) {
						for (Component child : children) {
							if (seen.put(child, Boolean.TRUE) == null) {
								result.add(child);
							}
						}
					}
				}
			}
		}

		// the components in the cells of the rows (the rows themselves are no browser components)
		for (TableRow row : getKnownRows()) {
			if (row instanceof Component) {
				List<Component> children = ((Component) row).getComponents(recursive);
				if (children != null) {
					for (Component child : children) {
						if (seen.put(child, Boolean.TRUE) == null) {
							result.add(child);
						}
					}
				}
			}
		}

		// Null, not an empty list, when there are no components.
		return result.isEmpty() ? null : result;
	}

	@Override
	public void setManaged(boolean managed) {
		super.setManaged(managed);
		// Row components follow the table's managed state.
		for (TableRow row : getKnownRows()) {
			if (row instanceof Component) {
				((Component) row).setManaged(managed);
			}
		}
	}

	/**
	 * Besides its own updates, the table sends those of its rows: a changed cell value goes to the
	 * browser's row (whose id is this table's id, a colon and the row key), and any other change of
	 * a row makes the browser fetch the row again.
	 */
	@Override
	public synchronized List<ComponentUpdate> getUpdates() {
		List<ComponentUpdate> updates = super.getUpdates();
		// Cleared after the updates are taken, so later changes start a new row command and may
		// queue a fetch again.
		_rowCommand = null;
		_fetchQueued = false;

		RowCommand rowsToUpdate = null;
		for (TableRow row : getKnownRows()) {
			if (row instanceof Component) {
				List<ComponentUpdate> rowUpdates = ((Component) row).getUpdates();
				if (rowUpdates == null) {
					continue;
				}
				for (ComponentUpdate update : rowUpdates) {
					if (updates == null) {
						updates = new ArrayList<ComponentUpdate>();
					}
					if (update instanceof ElementPut && update.getProperty() == Property.ROW_VALUES) {
						// A changed cell value goes straight to the browser's row: for table id T
						// and row key 42 the id is "T:42".
						update.setId(getId() + ":" + row.getKey());
						updates.add(update);
					} else {
						if (rowsToUpdate == null) {
							rowsToUpdate = new RowCommand();
							rowsToUpdate.setId(getId());
							// A single row command collects every other row change in this reply.
							updates.add(rowsToUpdate);
						}
						rowsToUpdate.addKeyToUpdate(row.getKey());
					}
				}
			}
		}
		return updates;
	}

	/**
	 * A new browser grid is empty, so it is always told to fetch its rows; unless the table fetches
	 * on display, it gets the rows it showed last.
	 */
	@Override
	public ComponentValues toValues() {
		// A new browser grid gets the rows last fetched, unless the table fetches on display.
		if (_fetched && !_fetchOnDisplay) {
			_reuseCurrentRows = true;
		}
		// When a fetch is already queued in this reply, no second one is added.
		if (!_fetchQueued) {
			FetchCommand fetch = new FetchCommand(false);
			fetch.setId(getId());
			addElement(Property.COMMANDS, fetch, -1, false);
		}
		ComponentValues values = super.toValues();
		_rowCommand = null;
		_fetchQueued = false;
		return values;
	}
}
