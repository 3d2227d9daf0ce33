package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.ActionButton;
import com.ibm.tenx.ui.action.ActionIconButton;
import com.ibm.tenx.ui.action.CreateAction;
import com.ibm.tenx.ui.action.DataAction;
import com.ibm.tenx.ui.action.DeleteAction;
import com.ibm.tenx.ui.action.ToolbarSeparator;
import com.ibm.tenx.ui.event.DragEvent;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.DragOverEvent;
import com.ibm.tenx.ui.event.DragOverListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.event.FocusEvent;
import com.ibm.tenx.ui.event.FocusListener;
import com.ibm.tenx.ui.event.HasSelectionListeners;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.notification.BannerContainer;
import com.ibm.tenx.ui.notification.SimpleBannerContainer;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.WarningDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * A full featured table
 */
public abstract class Table extends Composite implements TableActionListener, HasSelectionListeners,
		Draggable {

	/**
	 * Actions shown in the toolbar
	 */
	public enum Actions {
		NONE,
		CREATE,
		DELETE,
		DEFAULT
	}

	/**
	 * Table modes
	 */
	public enum TableMode {
		/** Configuration mode; primary hyperlink clicks are ignored */
		CONFIGURATION,
		/** Normal table; primary hyperlink clicks are handled */
		NORMAL,
		/** Select mode; primary hyperlink clicks select rows */
		SELECT,
		/** Transient mode; rows are cached and deletes are not prompted */
		TRANSIENT
	}

	/**
	 * Selection sensitivity
	 */
	public enum SelectionSensitivity {
		/**
		 * Clicking anywhere in the cell will result into row's selection.
		 */
		CELL,
		/**
		 * Only clicking on the cell's text label will result into row's selection.
		 */
		TEXT
	}

	/**
	 * Modes to control the rendering of <i>No records found</i> message
	 */
	public enum NoRecordsFoundMode {
		/**
		 * Displays <i>No records found</i> message if there are no records.
		 */
		DISPLAY_NO_RECORDS_FOUND,
		/**
		 * Doesn't display <i>No records found</i>.
		 */
		DONT_DISPLAY_NO_RECORDS_FOUND,
		/**
		 * Displays only <i>No records found</i> message if there are no records, hiding the table and
		 * the paging bars.
		 */
		DISPLAY_ONLY_NO_RECORDS_FOUND
	}

	/**
	 * Paging modes
	 */
	public enum PagingMode {
		RANDOM_ACCESS,
		SEQUENTIAL
	}

	/**
	 * Selection modes
	 */
	public enum SelectionMode {
		DISABLED,
		MULTIPLE,
		SINGLE
	}

	/**
	 * Possible actions to perform after a successful create.
	 */
	public enum PostCreateAction {
		DO_NOTHING,
		REFRESH,
		UPDATE_CURRENT_PAGE
	}

	/**
	 * Selection styles
	 */
	public enum SelectionStyle implements ComponentProperty {
		ROW,
		CHECKBOX,
		BOTH;

		@Override
		public Value toValue() {
			return new StringValue(name());
		}
	}

	/**
	 * Rendering styles of tables
	 */
	public enum TableStyle {
		/** Default table rendering */
		DEFAULT,
		/** Grid rendering using GridStyleRenderer */
		GRID
	}

	/**
	 * These static defaults apply to tables created after they are set. Existing tables keep what
	 * they copied at construction.
	 */
	private static int s_defaultPageSize = 25;
	private static Message s_defaultNoRecordsFoundMessage = UIMessages.NO_RECORDS_FOUND;
	private static NoRecordsFoundMode s_defaultNoRecordsFoundMode = NoRecordsFoundMode.DISPLAY_ONLY_NO_RECORDS_FOUND;
	private static Boolean s_defaultColumnsDraggable = null;
	private static Boolean s_defaultColumnsResizable = null;

	private Label _title;
	private TableToolbar _toolbar;
	private InternalTable _table;

	private List<SelectionListener> _selectionListeners = new ArrayList<SelectionListener>();
	private List<TableListener> _tableListeners = new ArrayList<TableListener>();
	private List<TableActionListener> _tableActionListeners = new ArrayList<TableActionListener>();

	private TablePagingBar _topPagingBar;
	private TablePagingBar _bottomPagingBar;
	private int _preferredWidth = 750;
	private int _preferredHeight = 475;
	private boolean _prefersMaximized;
	private TableMode _mode = TableMode.NORMAL;

	private SelectionMode _lastSelectionMode;
	private boolean _listeningForSelectionChanged;
	private boolean _listeningForActionPerformed;
	private boolean _listeningForDragEvents;
	private boolean _listeningForDragOverEvents;
	private boolean _listeningForDropEvents;
	private TableCellRenderer _defaultTableCellRenderer;
	private FocusListener _focusListener;

	private boolean _promptOnDelete = true;

	private boolean _topPagingBarVisible = true;
	private boolean _bottomPagingBarVisible = true;
	/**
	 * The mode is copied from the static default when the table is created, so a later static
	 * change does not affect this table.
	 */
	private NoRecordsFoundMode _noRecordsFoundMode = s_defaultNoRecordsFoundMode;
	private Label _noRecordsFoundLabel;

	private TableSortByPanel _sortByPanel;
	private Boolean _sortByVisible;
	private ToolbarSeparator _sortBySeparator;

	private List<TableColumnGroup> _groups;
	private TableColumnGroup _lastGroup;

	private PostCreateAction _postCreateAction = PostCreateAction.REFRESH;

	private String _deletePromptText;
	private String _deletePromptTitle;

	private TableFilterPanel _filterPanel;
	private boolean _filterBarExplicitlyHidden;

	private boolean _fetchInProgress;

	private BannerContainer _bannerContainer;
	private Boolean _columnsDraggable;
	private Boolean _columnsResizable;

	/**
	 * Creates table with default style and all sorts of features
	 */
	protected Table() {
		this(Actions.DEFAULT, true);
	}

	/**
	 * Creates a table
	 * 
	 * @param style
	 *          the table style
	 */
	protected Table(TableStyle style) {
		this(style, Actions.DEFAULT, true);
	}

	/**
	 * Creates the table with the default table style
	 * 
	 * @param actions
	 *          the actions in the toolbar
	 * @param quickFilterVisible
	 *          indicates if the quick filter should be visible
	 */
	protected Table(Actions actions, boolean quickFilterVisible) {
		this(TableStyle.DEFAULT, actions, quickFilterVisible, null);
	}

	/**
	 * Creates a table
	 * 
	 * @param style
	 *          the table style
	 * @param actions
	 *          the actions in the toolbar
	 * @param quickFilterVisible
	 *          indicates if the quick filter should be visible
	 */
	protected Table(TableStyle style, Actions actions, boolean quickFilterVisible) {
		this(style, actions, quickFilterVisible, null);
	}

	/**
	 * Creates a table backed by the given internal table, or by a new one if none is given
	 * 
	 * @param style
	 *          the table style
	 * @param actions
	 *          the actions in the toolbar
	 * @param quickFilterVisible
	 *          indicates if the quick filter should be visible
	 * @param table
	 *          an InternalTable instance or null
	 */
	private Table(TableStyle style, Actions actions, boolean quickFilterVisible, InternalTable table) {
		super(new VerticalPanel());

		setCanReceiveFocus(true);

		VerticalPanel vp = (VerticalPanel) getCompositeRoot();
		vp.addStyle(Style.DESKTOP_TABLE);
		vp.addStyle(Table.class.getSimpleName());
		// Subclasses also get their own simple class name as a style, so CSS can target a
		// particular table type.
		if (getClass() != Table.class) {
			vp.addStyle(getClass().getSimpleName());
		}

		if (table == null) {
			_table = new InternalTable(this);
		} else {
			_table = table;
		}

		// This forwards every change of the internal table to this table's own listeners, with
		// this table as the event source.
		_table.addTableListener(new TableListener() {
			public void tableChanged(TableEvent e) {
				fireTableChanged();
			}
		});

		_table.setTableStyle(style);

		_defaultTableCellRenderer = new DefaultTableCellRenderer(this);

		// The initial mode is captured so that setSelectable(true) can restore it even if
		// selection was never disabled through this class.
		_lastSelectionMode = _table.getSelectionMode();

		setSelectionStyle(SelectionStyle.ROW);

		setFullWidth();

		// Apply the page's default for preventing table header ellipses
		if (Page.currentPageSet()) {
			// The page default applies only when a current page exists; otherwise the internal
			// table keeps its own setting.
			setPreventHeaderEllipses(Page.currentPage().getBehaviorDefaults()
					.shouldTableHeaderPreventEllipses());
		}

		_title = new Label();
		_title.setStyle(Style.DESKTOP_TABLE_TITLE);
		_title.setVisible(false);
		vp.add(_title);

		// This must run before the toolbar is added, so the banner sits between the title and the
		// toolbar in the vertical panel.
		setBannerContainer(new SimpleBannerContainer());

		_toolbar = new TableToolbar(this, quickFilterVisible);

		vp.add(_toolbar);

		_filterPanel = createFilterPanel();
		_filterPanel.setVisible(false);
		vp.add(_filterPanel, CellLayoutData.north());

		_sortByPanel = new TableSortByPanel(this);
		_sortByPanel.setVisible(false);
		// The sort-by panel and its separator are placed first in the left toolbar. actionsVisible
		// skips them when deciding whether any real action is shown.
		_toolbar.addLeft(_sortByPanel);

		_sortBySeparator = new ToolbarSeparator();
		_sortBySeparator.setVisible(false);
		_toolbar.addLeft(_sortBySeparator);

		_topPagingBar = new TablePagingBar(this);
		_topPagingBar.addStyle(Style.TOP);
		_topPagingBar.setVisible(false);
		vp.add(_topPagingBar);

		// The data area sits between the two paging bars. The no-records label follows the bottom
		// bar.
		_table.attachTo(vp);
		setInternalTableVisible(true);

		_bottomPagingBar = new TablePagingBar(this);
		_bottomPagingBar.addStyle(Style.BOTTOM);
		_bottomPagingBar.setVisible(false);
		vp.add(_bottomPagingBar);

		_noRecordsFoundLabel = new Label(StringUtil.toString(s_defaultNoRecordsFoundMessage));
		_noRecordsFoundLabel.addStyle(Style.NO_RECORDS_FOUND);
		_noRecordsFoundLabel.setVisible(false);

		vp.add(_noRecordsFoundLabel);

		// NONE adds no actions. DEFAULT adds create before delete, so create appears first in the
		// toolbar.
		switch (actions) {
			case CREATE:
				addActionLeft(createCreateAction());
				break;
			case DEFAULT:
				addActionLeft(createCreateAction());
				addActionLeft(createDeleteAction());
				break;
			case DELETE:
				addActionLeft(createDeleteAction());
				break;
			default:
		}

		// Registering the table as its own action listener also installs the one-time bridge from
		// the internal table. That is what routes hyperlink clicks to onActionPerformed.
		addListener((TableActionListener) this);

		switch (style) {
			case GRID:
				// The grid renderer is installed after the toolbar exists, because setRenderer
				// updates the sort-by panel and separator.
				setRenderer(new GridStyleRenderer());
				break;
			default:
		}

		// Page-wide table styles are appended last. Because _table is set by now, they go to the
		// internal table.
		if (Page.currentPageSet()) {
			for (Style addlStyle : Page.currentPage().getStyleDefaults().getTableStyles()) {
				addStyle(addlStyle);
			}
		}
	}

	/**
	 * Override this method to create a TableFilterPanel subclass
	 * 
	 * @return a new filter panel
	 */
	protected TableFilterPanel createFilterPanel() {
		return new TableFilterPanel(this);
	}

	/**
	 * Override this method to use your own create action.
	 * 
	 * @return a new create action component
	 */
	protected Component createCreateAction() {
		return new CreateAction();
	}

	/**
	 * Override this method to use your own delete action.
	 * 
	 * @return a new delete action component
	 */
	protected Component createDeleteAction() {
		return new DeleteAction();
	}

	private void setInternalTableVisible(boolean visible) {
		_table.setVisible(visible);
	}

	@SuppressWarnings("unused")
	private boolean isInternalTableVisible() {
		return _table.isVisible();
	}

	/**
	 * Sets the minimum column width in pixels for the table
	 * 
	 * @param width
	 *          the width
	 */
	public void setMinColumnWidth(int width) {
		_table.putElement(Property.MISC, "minimumColumnWidth", width);
	}

	/**
	 * Sets a custom row renderer. When the rows renderer is set, it will be used for rendering of the
	 * whole table and every row.
	 * 
	 * @param rowsRenderer
	 *          the rows renderer.
	 */
	public void setRenderer(TableRowsRenderer rowsRenderer) {
		// Null is rejected, because removing the old renderer's styles relies on a non-null
		// renderer class.
		if (rowsRenderer == null) {
			throw new NullPointerException();
		}

		VerticalPanel root = (VerticalPanel) getCompositeRoot();

		// Remove style of old renderer if any
		if (_table.getDataPanel() != null) {
			TableRowsRenderer oldRenderer = _table.getDataPanel().getRenderer();
			// The grid renderer and its subclasses both add the GridStyleRenderer style, so that
			// name is removed whenever the old renderer is a grid renderer.
			if (oldRenderer.getClass() == GridStyleRenderer.class) {
				root.removeStyle(GridStyleRenderer.class.getSimpleName());
			}
			root.removeStyle(oldRenderer.getClass().getSimpleName());
		}

		DataPanel dataPanel = new DataPanel(this, rowsRenderer);
		_table.setDataPanel(dataPanel);

		// Show/hide sort by column drop-down for only GridStyleRenderer
		updateSortByVisible();

		// Set renderer style to table so that look&feel could be altered using CSS
		if (rowsRenderer instanceof GridStyleRenderer) {
			root.addStyle(GridStyleRenderer.class.getSimpleName());
		}
		if (rowsRenderer.getClass() != GridStyleRenderer.class) {
			root.addStyle(rowsRenderer.getClass().getSimpleName());
		}
	}

	/**
	 * Update sort separator visibility based on selected sort value and table action visibility
	 */
	protected void updateSortByVisible() {
		// A null _sortByVisible means nobody chose explicitly, so the panel follows the renderer:
		// it is shown only for grid rendering. Once setSortByVisible has been called, only the
		// separator is recomputed.
		if (_sortByVisible == null) {
			_sortByPanel.setVisible(getRenderer() instanceof GridStyleRenderer);
			_sortBySeparator.setVisible(_sortByPanel.isVisible() && actionsVisible());
		} else {
			_sortBySeparator.setVisible(_sortByPanel.isVisible() && actionsVisible());
		}
	}

	/**
	 * Returns a custom row renderer.
	 * 
	 * @return the current TableRowsRenderer
	 */
	public TableRowsRenderer getRenderer() {
		if (_table.getDataPanel() == null) {
			return null;
		}
		return _table.getDataPanel().getRenderer();
	}

	/**
	 * Sets the number of columns in case of GridStyleRenderer
	 * <p>
	 * This method has no effect for non GridStyle renderers.
	 * 
	 * @param columns
	 *          the total columns in layout
	 */
	public void setGridColumns(int columns) {
		if (getRenderer() instanceof GridStyleRenderer) {
			((GridStyleRenderer) getRenderer()).setColumns(columns);
		}
	}

	/**
	 * Sets to show/hide column sorting options
	 * 
	 * @param visible
	 *          the flag indicating to show/hide column sorting
	 */
	public void setSortByVisible(boolean visible) {
		_sortByVisible = visible;
		_sortByPanel.setVisible(visible);
		_sortBySeparator.setVisible(visible && actionsVisible());
	}

	private boolean actionsVisible() {
		for (Component c : _toolbar.getLeftComponents()) {
			// Only a visible component other than the sort panel or a separator counts as an
			// action. A separator is shown only next to real actions.
			if (!(c instanceof TableSortByPanel) && !(c instanceof ToolbarSeparator) && c.isVisible()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns sorting by select
	 * 
	 * @return the sort by select drop down if used
	 */
	public TableSortByPanel getSortByPanel() {
		return _sortByPanel;
	}

	/**
	 * Gets Sort separator displayed on table toolbar
	 * 
	 * @return the sort by separator
	 */
	protected ToolbarSeparator getSortBySeparator() {
		return _sortBySeparator;
	}

	/**
	 * Sets to cache table rows or not
	 * 
	 * @param cacheRows
	 *          the flag
	 */
	public void setCacheRows(boolean cacheRows) {
		_table.setCacheRows(cacheRows);
	}

	/**
	 * Indicates if the table should cache rows
	 * 
	 * @return true if the table should cache rows
	 */
	public boolean shouldCacheRows() {
		return _table.shouldCacheRows();
	}
	
	/**
	 * Sets a custom component to a specific coordinates
	 * 
	 * @param row
	 *          the row
	 * @param column
	 *          the column
	 * @param customComponent
	 *          the component
	 */
	public void cacheCustomComponent(TableRow row, TableColumn column, Component customComponent) {
		_table.cacheCustomComponent(row, column, customComponent);
	}

	/**
	 * Indicates if the table is static
	 * 
	 * @return true if the table is static
	 */
	public boolean isStatic() {
		return _table.isStatic();
	}

	/**
	 * Sets the sortable
	 * 
	 * @param sortable
	 *          the flag
	 */
	public void setSortable(boolean sortable) {
		_table.setSortable(sortable);
	}

	/**
	 * Indicates if the table is sortable
	 * 
	 * @return true if the table is sortable
	 */
	public boolean isSortable() {
		return _table.isSortable();
	}

	/**
	 * Sets the page size
	 * 
	 * @param pageSize
	 *          the page size
	 */
	public void setPageSize(int pageSize) {
		_table.setPageSize(pageSize);
	}

	/**
	 * Returns the page size of the table
	 * 
	 * @return the page size of the table
	 */
	public int getPageSize() {
		return _table.getPageSize();
	}

	/**
	 * Stops replacing the word(s) using ellipses for exceeded table's headers
	 * 
	 * @param prevent
	 *          the flag
	 */
	public void setPreventHeaderEllipses(boolean prevent) {
		_table.putElement(Property.MISC, "preventEllipses", prevent);
	}

	/**
	 * Adds a group to the table
	 * 
	 * @param name
	 *          the name of the group
	 * @return the group
	 */
	protected TableColumnGroup addGroup(Object name) {
		// The group becomes the active one, and columns added afterwards are assigned to it.
		_lastGroup = new TableColumnGroup(this, name);

		// Group styling is switched on only once, when the first group is added.
		if (_groups == null) {
			_groups = new ArrayList<TableColumnGroup>();
			_table.addGroupStyling();
			addStyle(Style.WITH_GROUPS);
		}

		_groups.add(_lastGroup);

		return _lastGroup;
	}

	/**
	 * Clears the active column group
	 */
	protected void clearGroup() {
		_lastGroup = null;
	}

	/**
	 * Returns the table column groups
	 * 
	 * @return the list column groups
	 */
	public List<TableColumnGroup> getGroups() {
		// When no group exists, a fresh empty list is returned, and adding to it has no effect on
		// the table.
		if (_groups == null) {
			return new ArrayList<TableColumnGroup>(0);
		}

		return _groups;
	}

	/**
	 * Adds column with specified name and text.
	 * 
	 * @param name
	 *          the name of the column
	 * @param text
	 *          the text of the column
	 * @return the new table column
	 */
	public TableColumn addColumn(String name, Object text) {
		return addColumn(name, text, false);
	}

	/**
	 * Adds column with specified name and text.
	 * 
	 * @param name
	 *          the name of the column
	 * @param text
	 *          the text of the column
	 * @param hyperlink
	 *          flag indicating if the column should be a hyperlink
	 * 
	 * @return the new table column
	 */
	public TableColumn addColumn(String name, Object text, boolean hyperlink) {
		TableColumn.Type type = TableColumn.Type.NORMAL;

		if (hyperlink) {
			type = TableColumn.Type.PRIMARY_HYPERLINK;
		}

		TableColumn column = new TableColumn(name, text, type);
		addColumn(column);
		return column;
	}

	/**
	 * Returns column with specified name. Returns null if not found.
	 * 
	 * @param name
	 *          the name of the column
	 * @return the column or null
	 */
	public TableColumn getColumn(String name) {
		return _table.getColumn(name);
	}

	/**
	 * Returns columns that have been added to table
	 * 
	 * @return returns the available table columns
	 */
	public List<TableColumn> getColumns() {
		return _table.getColumns();
	}

	/**
	 * Adds the column
	 * 
	 * @param column
	 *          the column to add
	 */
	protected void addColumn(TableColumn column) {
		_table.addColumn(column);
		column.setParent(this);
		// The rendered order is the column count after adding, so the first column gets 1, the
		// second gets 2, and so on.
		column.setRenderedOrder(getColumns().size());
		// New columns take the effective defaults as resolved in getColumnsDraggable and
		// getColumnsResizable, not just this table's own values.
		column.setDraggable(getColumnsDraggable());
		column.setResizable(getColumnsResizable());
		_sortByPanel.addColumn(column);

		// By default sort by hyperlink if no order by has been set
		if (column.isPrimaryHyperlink() && getOrderBy().isEmpty()) {
			setOrderBy(column.getName(), true);
		}

		// Columns added after addGroup join that group until clearGroup is called.
		if (_lastGroup != null) {
			column.setGroup(_lastGroup.getText());
		}
	}

	/**
	 * Returns columns that have been added to table
	 * 
	 * @return the table columns
	 */
	public List<TableColumn> getTableColumns() {
		return _table.getColumns();
	}

	/**
	 * Sets the order by for the table
	 * 
	 * @param name
	 *          the name of the column
	 */
	public void setOrderBy(String name) {
		setOrderBy(name, true);
	}

	/**
	 * Sets the order by for the table
	 * 
	 * @param name
	 *          the name of the column
	 * @param ascending
	 *          the flag
	 */
	public void setOrderBy(String name, boolean ascending) {
		OrderBy orderBy = new OrderBy(name, ascending);
		setOrderBy(orderBy);
	}

	/**
	 * Sets the order by for the table (single order-by)
	 * 
	 * @param orderBy
	 *          the orderBy
	 */
	public void setOrderBy(OrderBy orderBy) {
		List<OrderBy> orderByList = new ArrayList<OrderBy>();
		orderByList.add(orderBy);
		setOrderBy(orderByList);
	}

	/**
	 * Sets the order by
	 * 
	 * @param orderBy
	 *          the order by
	 */
	public void setOrderBy(List<OrderBy> orderBy) {
		_table.setOrderBy(orderBy);
		_sortByPanel.setOrderBy(orderBy);
	}

	/**
	 * Returns the table order by
	 * 
	 * @return the table order by
	 */
	public List<OrderBy> getOrderBy() {
		return _table.getOrderBy();
	}

	/**
	 * Returns the table's title component
	 * 
	 * @return the title component or null
	 */
	public Label getTitleComponent() {
		return _title;
	}

	/**
	 * Sets the html table element summary
	 * 
	 * @param value
	 *          the value
	 */
	public void setSummary(Object value) {
		// The summary is just text, so H&L is not set to true
		_table.setAttribute("summary", StringUtil.toString(value, true, false, true));
	}

	/**
	 * Returns the html table element summary
	 * 
	 * @return the summary
	 */
	public String getSummary() {
		return _table.getAttribute("summary");
	}

	@Override
	public void setAttribute(AriaAttribute attribute, Object value) {
		_table.setAttribute(attribute, value);
	}

	@Override
	public String getAttribute(AriaAttribute attribute) {
		return _table.getAttribute(attribute);
	}

	/**
	 * Sets the table's title or the html table caption element value
	 * 
	 * @param title
	 *          the title value
	 */
	public void setTitle(Object title) {
		_title.setText(title);
		_table.setLabel(StringUtil.toString(title));

		// A null, empty or whitespace-only title hides the title label, even though the text and
		// caption are still set.
		if (title == null || StringUtil.toString(title).trim().length() == 0) {
			_title.setVisible(false);
		} else {
			_title.setVisible(true);
		}
	}

	/**
	 * Returns the table's title
	 * 
	 * @return the table title
	 */
	public String getTitle() {
		return _title.getText();
	}

	/**
	 * Sets the table title visible. If a title is set the visibility is enabled.
	 * 
	 * @param isVisible
	 *          the flag
	 */
	public void setTitleVisible(boolean isVisible) {
		_title.setVisible(isVisible);
	}

	/**
	 * Queries the title visibility; the result is not returned
	 */
	public void isTitleVisible() {
		_title.isVisible();
	}

	/**
	 * Adds an action to the left section of the table's toolbar.
	 * 
	 * @param c
	 *          the action component into the left section of the toolbar.
	 */
	public void addAction(Component c) {
		addActionLeft(c);
	}

	/**
	 * Adds an action to the left section of the table's toolbar.
	 * 
	 * @param c
	 *          the action component into the left section of the toolbar.
	 */
	public void addActionLeft(Component c) {
		if (c instanceof DataAction) {
			((DataAction) c).setTable(this);
		}

		// Automatic addition of a separator
		if (_sortByPanel.isVisible()) {
			_sortBySeparator.setVisible(true);
		}

		// The shared quick filter panel is detached from its old place before being added, so it
		// never sits in two containers.
		if (c == getQuickFilterPanel()) {
			// Remove quick filter from layout
			getQuickFilterPanel().removeFromParent();
		}

		_toolbar.addLeft(c);
	}

	/**
	 * Adds a separator into the left panel of the toolbar.
	 */
	public void addSeparatorLeft() {
		_toolbar.addLeft(new ToolbarSeparator());
	}

	/**
	 * Adds an action to the right hand side of the table's toolbar.
	 * 
	 * @param c
	 *          the action component
	 */
	public void addActionRight(Component c) {
		if (c instanceof DataAction) {
			((DataAction) c).setTable(this);
		}

		if (c == getQuickFilterPanel()) {
			// Remove quick filter from layout
			getQuickFilterPanel().removeFromParent();
		}

		_toolbar.addRight(c);
	}

	/**
	 * Adds a separator into the right panel of the toolbar.
	 */
	public void addSeparatorRight() {
		_toolbar.addRight(new ToolbarSeparator());
	}

	/**
	 * Sets the table's toolbar visibility
	 * 
	 * @param visible
	 *          the visibility
	 */
	public void setToolbarVisible(boolean visible) {
		_toolbar.setVisible(visible);
	}

	/**
	 * Sets the visibility of both the top and the bottom paging bars.
	 * 
	 * @param visible
	 *          the flag
	 */
	public void setPagingBarsVisible(boolean visible) {
		// The requested visibility is stored because updateNoRecordsFound hides both bars when
		// there are no rows and restores them from these flags afterwards.
		_topPagingBarVisible = visible;
		_bottomPagingBarVisible = visible;
		_topPagingBar.setVisible(visible);
		_bottomPagingBar.setVisible(visible);
	}

	/**
	 * Sets the top paging bar visibility.
	 * 
	 * @param visible
	 *          the visibility
	 */
	public void setTopPagingBarVisible(boolean visible) {
		_topPagingBarVisible = visible;
		_topPagingBar.setVisible(visible);
	}

	/**
	 * Sets the bottom paging bar visibility.
	 * 
	 * @param visible
	 *          the visibility
	 */
	public void setBottomPagingBarVisible(boolean visible) {
		_bottomPagingBarVisible = visible;
		_bottomPagingBar.setVisible(visible);
	}

	/**
	 * Returns the top paging bar
	 * 
	 * @return the top paging bar
	 */
	public TablePagingBar getTopPagingBar() {
		return _topPagingBar;
	}

	/**
	 * Returns the bottom paging bar
	 * 
	 * @return the bottom paging bar
	 */
	public TablePagingBar getBottomPagingBar() {
		return _bottomPagingBar;
	}

	/**
	 * Sets the maximum number of page links shown in the paging bars
	 * 
	 * @param maxLinks
	 *          the total amount
	 */
	public void setMaxPageLinks(int maxLinks) {
		// Both bars get the same limit. The getter reads the top bar only.
		_topPagingBar.setMaxLinks(maxLinks);
		_bottomPagingBar.setMaxLinks(maxLinks);
	}

	/**
	 * Returns the maximum number of page links shown in the paging bars
	 * 
	 * @return the total amount
	 */
	public int getMaxPageLinks() {
		return _topPagingBar.getMaxLinks();
	}

	/**
	 * Returns the table's delete action
	 * 
	 * @return the delete action
	 */
	public DeleteAction getDeleteAction() {
		return (DeleteAction) getAction(DeleteAction.class);
	}

	/**
	 * Returns the table's create action
	 * 
	 * @return the create action
	 */
	public CreateAction getCreateAction() {
		return (CreateAction) getAction(CreateAction.class);
	}

	/**
	 * Returns the table's actions.
	 * 
	 * @return the actions
	 */
	public List<Component> getActions() {
		return _toolbar.getTools();
	}

	/** @return the table's toolbar */
	public TableToolbar getToolbar() {
		return _toolbar;
	}

	private Action getAction(Class<? extends Action> actionClass) {
		for (Component action : getActions()) {
			// This returns the first toolbar component whose class is the given class or a
			// subclass of it. It returns null if there is none.
			if (actionClass.isAssignableFrom(action.getClass())) {
				return (Action) action;
			}
		}

		return null;
	}

	/**
	 * Returns the Component for an action.
	 * 
	 * @param action
	 *          the action to find component for
	 * @return the component for action
	 */
	protected Component getActionComponent(Action action) {
		List<Component> leftComponents = _toolbar.getLeftComponents();
		if (leftComponents != null) {
			for (Component c : leftComponents) {
				// Only action buttons and icon buttons carry an Action. They are matched by
				// identity, left section before right.
				if ((c instanceof ActionButton && ((ActionButton) c).getAction() == action)
						|| (c instanceof ActionIconButton && ((ActionIconButton) c).getAction() == action)) {
					return c;
				}
			}
		}

		List<Component> rightComponents = _toolbar.getRightComponents();
		if (rightComponents != null) {
			for (Component c : rightComponents) {
				if ((c instanceof ActionButton && ((ActionButton) c).getAction() == action)
						|| (c instanceof ActionIconButton && ((ActionIconButton) c).getAction() == action)) {
					return c;
				}
			}
		}

		return null;
	}

	/**
	 * Adds a table listener.
	 * 
	 * @param l
	 *          the table listener
	 */
	public void addListener(TableListener l) {
		// Adding the same listener twice has no effect, so each listener is notified once per
		// event.
		if (!_tableListeners.contains(l)) {
			_tableListeners.add(l);
		}
	}

	/**
	 * Removes a table listener
	 * 
	 * @param l
	 *          the table listener
	 */
	public void removeListener(TableListener l) {
		_tableListeners.remove(l);
	}

	void fireTableChanged() {
		// While a fetch is running, each change also refreshes the no-records label and the paging
		// bar visibility.
		if (isFetchInProgress()) {
			updateNoRecordsFound();
		}

		TableEvent e = new TableEvent(this);
		for (TableListener l : _tableListeners) {
			l.tableChanged(e);
		}
	}

	/**
	 * Adds a selection listener.
	 * 
	 * @param l
	 *          the selection listener
	 */
	public void addListener(SelectionListener l) {
		addSelectionListener(l);
	}

	/**
	 * Removes a selection listener.
	 * 
	 * @param l
	 *          the selection listener
	 */
	public void removeListener(SelectionListener l) {
		removeSelectionListener(l);
	}

	@Override
	public void addSelectionListener(SelectionListener l) {
		// Only one bridge listener is installed on the internal table, however many selection
		// listeners are added. It stays installed after all listeners are removed.
		if (!_listeningForSelectionChanged) {
			_table.addSelectionListener(new SelectionListener() {
				public void onSelectionChanged(SelectionEvent e) {
					fireSelectionChanged();
				}
			});
			_listeningForSelectionChanged = true;
		}

		if (!_selectionListeners.contains(l)) {
			_selectionListeners.add(l);
		}
	}

	@Override
	public void removeSelectionListener(SelectionListener l) {
		_selectionListeners.remove(l);
	}

	@Override
	public void fireSelectionChanged() {
		SelectionEvent e = new SelectionEvent(this);
		for (SelectionListener l : _selectionListeners) {
			l.onSelectionChanged(e);
		}
	}

	/**
	 * Adds a table action listener to the table.
	 * 
	 * @param l
	 *          the table action listener to add
	 */
	public void addListener(TableActionListener l) {
		// Only one bridge listener is installed on the internal table, however many action
		// listeners are added.
		if (!_listeningForActionPerformed) {
			_table.addActionListener(new TableActionListener() {

				public void onActionPerformed(TableActionEvent e) {
					fireTableActionPerformed(e);
				}
			});
			_listeningForActionPerformed = true;
		}

		if (!_tableActionListeners.contains(l)) {
			_tableActionListeners.add(l);
		}
	}

	/**
	 * Removes the table action listener
	 * 
	 * @param l
	 *          the listener to remove
	 */
	public void removeListener(TableActionListener l) {
		_tableActionListeners.remove(l);
	}

	private void fireTableActionPerformed(TableActionEvent e) {
		// The event is re-created with this table as its source, keeping the key and column of the
		// internal event.
		TableActionEvent myEvent = new TableActionEvent(this, e.getKey(), e.getColumn());
		for (TableActionListener l : _tableActionListeners) {
			l.onActionPerformed(myEvent);
		}
	}

	/**
	 * Returns the total selected table rows
	 * 
	 * @return the total selected rows
	 */
	public int getSelectionCount() {
		return _table.getSelectionCount();
	}

	/**
	 * Returns the table keys having a selected status
	 * 
	 * @return the keys
	 */
	public List<String> getSelectedKeys() {
		return _table.getSelectedKeys();
	}

	/**
	 * Sets a single key to be selected
	 * 
	 * @param key
	 *          the key to choose for selection
	 */
	public void setSelectedKey(String key) {
		// A null key yields an empty list, which clears the selection. clearSelection relies on
		// this.
		List<String> selectedKeys = new ArrayList<String>();

		if (key != null) {
			selectedKeys.add(key);
		}

		setSelectedKeys(selectedKeys);
	}

	/**
	 * Sets the table to highlight the given keys
	 * 
	 * @param keys
	 *          the table keys to highlight
	 */
	public void setSelectedKeys(List<String> keys) {
		_table.setSelectedKeys(keys);
		// A selection event fires on every call, even when the keys are unchanged.
		fireSelectionChanged();
	}

	/**
	 * Clears the selection
	 */
	public void clearSelection() {
		setSelectedKey(null);
	}

	/**
	 * Returns the current start row
	 * 
	 * @return the current start row
	 */
	public int getStartRow() {
		return _table.getStartRow();
	}

	/**
	 * Returns the current end row
	 * 
	 * @return the current end row
	 */
	public int getEndRow() {
		return _table.getEndRow();
	}

	/**
	 * Returns the total rows in the table
	 * 
	 * @return the total rows in the table
	 */
	public int getTotalRows() {
		return _table.getTotalRows();
	}

	/**
	 * Returns the current page being displayed by the table
	 * 
	 * @return the current page
	 */
	public int getCurrentPage() {
		return _table.getCurrentPage();
	}

	/**
	 * Returns the total pages of the table
	 * 
	 * @return the total pages
	 */
	public int getPageCount() {
		return _table.getPageCount();
	}

	/**
	 * Returns the default drag and drop property for columns.
	 * 
	 * @return the drag and drop property value
	 */
	public boolean getColumnsDraggable() {
		boolean columnsDraggable = true;

		// Lowest order of precedence: default value
		if (s_defaultColumnsDraggable != null) {
			columnsDraggable = s_defaultColumnsDraggable;
		}

		// Page behavior defaults take precedence over this table's own value
		if (Page.currentPageSet()
				&& Page.currentPage().getBehaviorDefaults().getTableColumnsDraggable() != null) {
			columnsDraggable = Page.currentPage().getBehaviorDefaults().getTableColumnsDraggable();
		} else if (_columnsDraggable != null) {
			columnsDraggable = _columnsDraggable;
		}

		return columnsDraggable;
	}

	/**
	 * Sets a flag indicating if columns should be draggable.
	 * <p>
	 * By default all columns are draggable.
	 * 
	 * @param columnsDraggable
	 *          if true drag and drop feature is enabled otherwise disabled.
	 */
	public void setColumnsDraggable(boolean columnsDraggable) {
		// Only the stored value and the existing columns are updated here. Columns added later
		// read getColumnsDraggable, where a page default can still override this value.
		_columnsDraggable = columnsDraggable;
		// Apply the setting to each existing column.
		for (TableColumn column : getColumns()) {
			column.setDraggable(columnsDraggable);
		}
	}

	/**
	 * Returns the default drag resizable property for columns.
	 * 
	 * @return the resizable property value
	 */
	public boolean getColumnsResizable() {
		boolean columnsResizable = true;

		// Lowest order of precedence: default value
		if (s_defaultColumnsResizable != null) {
			columnsResizable = s_defaultColumnsResizable;
		}

		// Page behavior defaults take precedence over this table's own value
		if (Page.currentPageSet()
				&& Page.currentPage().getBehaviorDefaults().getTableColumnsResizable() != null) {
			columnsResizable = Page.currentPage().getBehaviorDefaults().getTableColumnsResizable();
		} else if (_columnsResizable != null) {
			columnsResizable = _columnsResizable;
		}

		return columnsResizable;
	}

	/**
	 * Sets a flag indicating if columns should be resizable.
	 * <p>
	 * By default all columns are resizable.
	 * 
	 * @param columnsResizable
	 *          if true resize feature is enabled otherwise disabled.
	 */
	public void setColumnsResizable(boolean columnsResizable) {
		// Only the stored value and the existing columns are updated here. Columns added later
		// read getColumnsResizable, where a page default can still override this value.
		_columnsResizable = columnsResizable;
		// Apply the setting to each existing column.
		for (TableColumn column : getColumns()) {
			column.setResizable(columnsResizable);
		}
	}

	/**
	 * Sets the current table page.
	 * 
	 * @param page
	 *          the page
	 */
	public void setCurrentPage(int page) {
		_table.setCurrentPage(page);
	}

	/**
	 * Fires a resize of the internal table.
	 */
	public void fireResize() {
		_table.fireResize(true);
	}

	/**
	 * Refreshes the table. Does not preserve the current page number.
	 */
	public void refresh() {
		refresh(false);
	}

	/**
	 * Refreshes the table.
	 * 
	 * @param preserveCurrentPage
	 *          whether to preserve current page (only applicable when the table is paged)
	 */
	public void refresh(boolean preserveCurrentPage) {
		// The page is read before the refresh, because the refresh may move the table back to its
		// first page.
		int currentPage = getCurrentPage();

		_table.refresh();

		// The page is restored only for paged tables that had a valid page. A page size of 0 or
		// less means the table is not paged.
		if (preserveCurrentPage && currentPage >= 0 && getPageSize() > 0) {
			setCurrentPage(currentPage);
		}
	}

	/**
	 * Searches the table using the given criteria
	 * 
	 * @param searchCriteria
	 *          the search criteria
	 */
	public void search(TableSearchCriteria searchCriteria) {
		_table.setSearchCriteria(searchCriteria);
	}

	/**
	 * Searches the table using the given text
	 * 
	 * @param text
	 *          the search text
	 */
	public void search(String text) {
		_table.setSearchText(text);
	}

	/**
	 * Returns the current search criteria
	 * 
	 * @return the search criteria
	 */
	public TableSearchCriteria getSearchCriteria() {
		return _table.getSearchCriteria();
	}

	/**
	 * Returns the current search text
	 * 
	 * @return the search text
	 */
	public String getSearchText() {
		return _table.getSearchText();
	}

	@Override
	public void setId(String id) {
		getCompositeRoot(true).setId(id);
		// In unit test mode give each column an id derived from the internal table's id
		if (Component.s_unitTestMode) {
			int start = 0;
			for (TableColumn c : getColumns()) {
				c.setId(_table.getId() + "/" + ComponentType.NVC.name() + start);
				start++;
			}
		}
	}

	protected Form getForm() {
		for (Component parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof Form) {
				return (Form) parent;
			}
		}

		return null;
	}

	/**
	 * Sets a preferred width for the table window
	 * 
	 * @param preferredWidth
	 *          the width in pixels
	 */
	public void setPreferredWidth(int preferredWidth) {
		_preferredWidth = preferredWidth;
	}

	/**
	 * Returns the preferred width of the table window
	 * 
	 * @return the width in pixels
	 */
	public int getPreferredWidth() {
		return _preferredWidth;
	}

	/**
	 * Sets a preferred height for the table window
	 * 
	 * @param preferredHeight
	 *          the height in pixels
	 */
	public void setPreferredHeight(int preferredHeight) {
		_preferredHeight = preferredHeight;
	}

	/**
	 * Returns the preferred height for the table window
	 * 
	 * @return the height in pixels
	 */
	public int getPreferredHeight() {
		return _preferredHeight;
	}

	/**
	 * Sets to maximize the table window by default
	 * 
	 * @param prefersMaximized
	 *          the flag to maximize/minimize the window
	 */
	public void setPrefersMaximized(boolean prefersMaximized) {
		_prefersMaximized = prefersMaximized;
	}

	/**
	 * Returns the table window maximization value
	 * 
	 * @return the table maximization flag
	 */
	public boolean prefersMaximized() {
		return _prefersMaximized;
	}

	/**
	 * Sets the table mode
	 * 
	 * @param mode
	 *          the mode
	 */
	public void setMode(TableMode mode) {
		_mode = mode;

		// CONFIGURATION and NORMAL make the toolbar valid. SELECT makes it invalid. TRANSIENT
		// stops delete prompts and turns on row caching.
		switch (_mode) {
			case CONFIGURATION:
			case NORMAL:
				_toolbar.setValid(true, true);
				break;
			case TRANSIENT:
				setPromptOnDelete(false);
				setCacheRows(true);
				break;
			case SELECT:
				_toolbar.setValid(false, true);
				// Primary hyperlinks are converted to normal columns only when there is no custom
				// data panel. With a renderer, the columns keep their type.
				if (_table.getDataPanel() == null) {
					for (TableColumn column : getColumns()) {
						column.setType(TableColumn.Type.NORMAL);
					}
				}
				break;
			default:
				throw new BaseRuntimeException();
		}
	}

	/**
	 * Returns the current table mode
	 * 
	 * @return the current mode
	 */
	public TableMode getMode() {
		return _mode;
	}

	/**
	 * Resets the internal table
	 */
	public void reset() {
		_table.reset();
	}

	/**
	 * Sets the table selectable.
	 * <p>
	 * Disabling selection remembers the current selection mode, which is restored when selection is
	 * enabled again.
	 * 
	 * @param selectable
	 *          the flag
	 */
	public void setSelectable(boolean selectable) {
		// Nothing happens when the state is unchanged. This prevents a second disable from
		// overwriting the remembered mode with DISABLED.
		if (selectable != isSelectable()) {
			if (selectable) {
				// The mode saved at the last disable is restored, or the mode captured at
				// construction.
				setSelectionMode(_lastSelectionMode);
			} else {
				_lastSelectionMode = getSelectionMode();

				setSelectionMode(SelectionMode.DISABLED);
			}
		}
	}

	/**
	 * Returns True if the table is selectable.
	 * 
	 * @see #setSelectable(boolean)
	 * @return the selectable state
	 */
	public boolean isSelectable() {
		return getSelectionMode() != SelectionMode.DISABLED;
	}

	/**
	 * Sets the selection mode of a table
	 * 
	 * @param selectionMode
	 *          the mode
	 */
	public void setSelectionMode(SelectionMode selectionMode) {
		_table.setSelectionMode(selectionMode);
	}

	/**
	 * Returns the selection mode
	 * 
	 * @return the selection mode
	 */
	public SelectionMode getSelectionMode() {
		return _table.getSelectionMode();
	}

	/**
	 * Sets fetch and cache.
	 * 
	 * @param fetchAndCache
	 *          the flag
	 */
	protected void setFetchAndCache(boolean fetchAndCache) {
		_table.setFetchAndCache(fetchAndCache);
	}

	/**
	 * Sets the action components visibility in the table.
	 * 
	 * @param visible
	 *          the flag
	 */
	public void setActionsVisible(boolean visible) {
		_toolbar.setLeftVisible(visible);
	}

	/**
	 * Makes the table read-only, which hides its actions.
	 * 
	 * @param readOnly
	 *          the flag
	 */
	public void setReadOnly(boolean readOnly) {
		setActionsVisible(!readOnly);
	}

	/**
	 * Sets the quick filter visible
	 * 
	 * @param visible
	 *          the flag
	 */
	public void setQuickFilterVisible(boolean visible) {
		_toolbar.setQuickFilterVisible(visible);
	}

	/** @return true if the quick filter is visible */
	public boolean isQuickFilterVisible() {
		return _toolbar.isQuickFilterVisible();
	}

	/**
	 * Gets the quick filter text box
	 * 
	 * @return the TextBox used for quick filtering
	 */
	public TextBox getQuickFilter() {
		return _toolbar.getQuickFilter();
	}

	/**
	 * Gets the panel containing the quick filter
	 * 
	 * @return the quick filter panel
	 */
	public Component getQuickFilterPanel() {
		return _toolbar.getQuickFilterPanel();
	}

	/**
	 * Sets the quick filter value changed mode
	 * 
	 * @param valueChangedMode
	 *          the mode
	 */
	public void setQuickFilterValueChangedMode(ValueChangedMode valueChangedMode) {
		_toolbar.setQuickFilterValueChangedMode(valueChangedMode);
	}

	/**
	 * Sets value changed delay of the quick filter
	 * <p>
	 * This value is used when quick filter is set for delayed value changing
	 * 
	 * @param valueChangedDelay
	 *          the delay value in milliseconds
	 */
	public void setQuickFilterValueChangedDelay(int valueChangedDelay) {
		_toolbar.setQuickFilterValueChangedDelay(valueChangedDelay);
	}

	/**
	 * Sets the search button visibility to the right of the quick filter
	 * 
	 * @param visible
	 *          the flag
	 */
	public void setQuickFilterSearchButtonVisible(boolean visible) {
		_toolbar.setQuickFilterSearchButtonVisible(visible);
	}

	/**
	 * Sets a column's custom header
	 * 
	 * @param columnName
	 *          the column name
	 * @param header
	 *          the header to show
	 */
	public void setCustomHeader(String columnName, Component header) {
		_table.getColumn(columnName).setCustomHeader(header);
	}

	/**
	 * Removes a column's custom header
	 * 
	 * @param columnName
	 *          the column name
	 */
	public void removeCustomHeader(String columnName) {
		_table.getColumn(columnName).setCustomHeader(null);
	}

	/**
	 * Returns the table's cell presentation value
	 * 
	 * @param row
	 *          the row
	 * @param column
	 *          the column
	 * @return the cell value
	 */
	public Object getValue(TableRow row, TableColumn column) {
		// A column renderer takes precedence over the table default. The default can be replaced
		// with setDefaultTableCellRenderer.
		TableCellRenderer renderer = column.getRenderer();
		if (renderer == null) {
			renderer = _defaultTableCellRenderer;
		}
		return renderer.render(row, column);
	}

	/**
	 * Returns the style of a row in the table
	 * 
	 * @param row
	 *          the row
	 * @return the row style
	 */
	public String getStyle(TableRow row) {
		return _table.getRowStyle(row.getKey());
	}

	/**
	 * Adds a style to a table row
	 * 
	 * @param row
	 *          the row to set a style on
	 * @param style
	 *          the style to add
	 */
	public void addStyle(TableRow row, Style style) {
		addStyle(row.getKey(), style);
	}

	/**
	 * Adds a style to a table row
	 * 
	 * @param key
	 *          the key identifying the row
	 * @param style
	 *          the style to add
	 */
	public void addStyle(String key, Style style) {
		addStyle(key, style.name());
	}

	/**
	 * Adds a style to a table row
	 * 
	 * @param key
	 *          the key identifying the row
	 * @param style
	 *          the style to add
	 */
	public void addStyle(String key, String style) {
		_table.addRowStyle(key, style);
	}

	/**
	 * Removes a style from a table row
	 * 
	 * @param row
	 *          the row to remove the style from
	 * @param style
	 *          the style to remove
	 */
	public void removeStyle(TableRow row, Style style) {
		removeStyle(row.getKey(), style);
	}

	/**
	 * Removes a style from a table row
	 * 
	 * @param key
	 *          the key identifying the row
	 * @param style
	 *          the style to remove
	 */
	public void removeStyle(String key, Style style) {
		removeStyle(key, style.name());
	}

	/**
	 * Removes a style from a table row
	 * 
	 * @param key
	 *          the key identifying the row
	 * @param style
	 *          the style to remove
	 */
	public void removeStyle(String key, String style) {
		_table.removeRowStyle(key, style);
	}

	/**
	 * Sets the expandable state
	 * 
	 * @param expandable
	 *          the expandable state of the table
	 */
	public void setExpandable(boolean expandable) {
		_table.setExpandable(expandable);
	}

	/**
	 * Returns the expandable state of the table
	 * 
	 * @return the expandable state of the table
	 */
	public boolean isExpandable() {
		return _table.isExpandable();
	}

	/**
	 * Shows a fatal error in the table content area
	 * 
	 * @param errorMessageOrThrowable
	 *          the error to show
	 */
	public void showFatalError(Object errorMessageOrThrowable) {
		Panel panel = (Panel) getCompositeRoot();
		// The entire content, including toolbar and paging, is replaced by the error message.
		panel.removeAll();
		panel.add(new ErrorMessage(errorMessageOrThrowable));
	}

	/** Override this method when the table is not static */
	public TableData fetch(TableDataRequest request) throws BaseException {
		throw new UnsupportedOperationException();
	}

	/** Override this method when the table is not static */
	public TableData fetch(List<String> keys) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the row corresponding to the existing key.
	 * 
	 * @param key
	 *          a unique row identifier
	 * @return the row corresponding to the key
	 */
	public TableRow getRow(String key) {
		// A TRANSIENT table keeps its rows only in the cache, so it must never refetch. All other
		// modes refetch.
		boolean refetch = getMode() != TableMode.TRANSIENT;

		return getRow(key, refetch);
	}

	public TableRow getRow(String key, boolean refetch) {
		List<String> keys = new ArrayList<String>(1);
		keys.add(key);
		List<? extends TableRow> rows = getRows(keys, refetch);
		// If no row is found for the key, this returns null rather than throwing. This only
		// happens on the static path, because the other paths throw when a row is missing.
		if (rows.isEmpty()) {
			return null;
		}
		return rows.get(0);
	}

	/**
	 * Returns the rows corresponding to the existing keys. Rows missing from the cache are fetched.
	 * 
	 * @param keys
	 *          a list of unique row identifiers
	 * @return the rows corresponding to the keys
	 */
	@SuppressWarnings("unchecked")
	public <R extends TableRow> List<R> getRows(List<String> keys) {
		boolean refetch = getMode() != TableMode.TRANSIENT;

		return (List<R>) getRows(keys, refetch);
	}

	/**
	 * Returns the rows corresponding to the existing keys. Rows missing from the cache are fetched.
	 * 
	 * @param keys
	 *          a list of unique row identifiers
	 * @param refetch
	 *          true whether to refresh the cache
	 * @return the rows corresponding to the keys
	 */
	public List<? extends TableRow> getRows(List<String> keys, boolean refetch) {
		List<TableRow> rows = null;

		// a fetch-and-cache table finds its rows in memory, like a static one
		if (isStatic() || _table.isFetchAndCache()) {
			// A static table never fetches. Keys without a cached row are silently left out, so
			// the result can be shorter than keys.
			rows = new ArrayList<TableRow>(keys.size());
			for (String key : keys) {
				TableRow row = getRowFromCache(key, refetch);
				if (row != null) {
					rows.add(row);
				}
			}
		} else if (shouldCacheRows()) {
			// Cached rows are reused, and only the keys missing from the cache are fetched, in a
			// single fetch(List) call. The result keeps the caller's key order. Duplicate keys
			// yield the same row more than once.
			rows = new ArrayList<TableRow>(keys.size());
			Map<String, TableRow> rowsByKey = new HashMap<String, TableRow>();

			// Collect the keys of rows missing from the cache and fetch them.
			List<String> keysToFetch = new ArrayList<String>();
			for (String key : keys) {
				TableRow row = getRowFromCache(key, refetch);
				if (row == null) {
					keysToFetch.add(key);
				} else {
					rowsByKey.put(key, row);
				}
			}

			if (!keysToFetch.isEmpty()) {
				List<? extends TableRow> fetchedRows = fetch(keysToFetch).getRows();
				for (TableRow row : fetchedRows) {
					rowsByKey.put(row.getKey(), row);
				}
			}

			// Build final list preserving the order of keys provided
			for (String key : keys) {
				TableRow row = rowsByKey.get(key);
				// In the caching path, every key must resolve to a row, either cached or fetched,
				// or the whole call fails.
				if (row == null) {
					throw new BaseRuntimeException("Failed to fetch row: " + key);
				}
				rows.add(row);
			}
		} else {
			// Without caching, every call goes to fetch(List). An empty result is an error, but a
			// partial result is returned as is.
			rows = (List<TableRow>) fetch(keys).getRows();
			if (rows.isEmpty()) {
				throw new BaseRuntimeException("Unable to fetch row with keys: " + keys);
			}
		}

		return rows;
	}

	/** Returns row key on specified index */
	protected String getKey(int index) {
		return _table.getKey(index);
	}

	/**
	 * Returns row from cache corresponding to existing key, otherwise null if it does not exist
	 */
	protected TableRow getRowFromCache(String key) {
		boolean refetch = (getMode() != TableMode.TRANSIENT);

		return getRowFromCache(key, refetch);
	}

	protected TableRow getRowFromCache(String key, boolean refetch) {
		return _table.getRow(key, refetch);
	}

	/**
	 * Returns the Component for a row. If the row does not exist it returns null.
	 * <p>
	 * Note: this method only applies to <tt>ComponentTableRow</tt> subclasses.
	 * 
	 * @param key
	 *          the unique row identifier
	 * @return the component corresponding to the key
	 */
	public Component getRowComponent(String key) {
		TableRow row = getRow(key);
		if (row == null) {
			return null;
		}

		if (!(row instanceof ComponentTableRow)) {
			throw new BaseRuntimeException("Cannot call this method for a non-component row: "
					+ row.getClass());
		}

		return ((ComponentTableRow) row).getComponent();
	}

	/**
	 * Set the table rows.
	 * 
	 * @param rows
	 *          the new table rows to set
	 */
	public void setRows(Collection<? extends TableRow> rows) {
		_table.setRows(rows, true);
	}

	/**
	 * Returns the rows currently available in the table.
	 * 
	 * @return the rows of the table.
	 */
	@SuppressWarnings("unchecked")
	public <R extends TableRow> List<R> getRows() {
		boolean refetch = getMode() != TableMode.TRANSIENT;

		return (List<R>) getRows(refetch);
	}

	/**
	 * Shows or hides the rows of the table
	 * 
	 * @param visible
	 *          the flag
	 */
	public void setRowsVisible(boolean visible) {
		if (visible) {
			removeStyle(Style.ROWS_HIDDEN);
		} else {
			addStyle(Style.ROWS_HIDDEN);
		}
	}

	/**
	 * Returns the rows visibility
	 * 
	 * @return the rows visibility
	 */
	public boolean areRowsVisible() {
		// Row visibility is read from the internal table's styles, because addStyle routes
		// ROWS_HIDDEN there.
		return !_table.getStyleBuffer().contains(Style.ROWS_HIDDEN);
	}

	/**
	 * Returns the rows currently available in the table.
	 * 
	 * @param refetch
	 *          whether to force a re-fetch of the data
	 * @return current table rows
	 */
	public List<? extends TableRow> getRows(boolean refetch) {
		return _table.getCurrentRows(refetch);
	}

	/**
	 * Adds a row to the table.
	 * 
	 * @param row
	 *          the row to add
	 */
	public void addRow(TableRow row) {
		// After adding a row, the no-records label and the bars are updated, so the first row
		// hides the empty message.
		_table.addRow(row);

		updateNoRecordsFound();
	}

	/**
	 * Adds a child row for specified parent key at specified index
	 * 
	 * @param parentKey
	 *          the key identifying parent row
	 * @param row
	 *          the row to add
	 * @param index
	 *          the index to insert child at
	 */
	public void addChildRow(String parentKey, TableRow row, int index) {
		_table.addChildRow(parentKey, row, index);
	}

	/**
	 * Sets the expanded state of a tree table row
	 * 
	 * @param row
	 *          the row to set as expanded
	 * @param expanded
	 *          the expanded state
	 */
	public void setExpanded(TableRow row, boolean expanded) {
		setExpanded(row.getKey(), expanded, false);
	}

	/**
	 * Sets the expanded state of a tree table row
	 * 
	 * @param key
	 *          the key identifying the row to set as expanded
	 * @param expanded
	 *          the expanded state
	 */
	public void setExpanded(String key, boolean expanded) {
		setExpanded(key, expanded, false);
	}

	/**
	 * Sets the expanded state of a tree table row
	 * 
	 * @param row
	 *          the row to set as expanded
	 * @param expanded
	 *          the expanded state
	 * @param recursive
	 *          recursively expand all collapsible nodes in the row tree
	 */
	public void setExpanded(TableRow row, boolean expanded, boolean recursive) {
		setExpanded(row.getKey(), expanded, recursive);
	}

	/**
	 * Sets the expanded state of a tree table row
	 * 
	 * @param key
	 *          the key identifying the row to set as expanded
	 * @param expanded
	 *          the expanded state
	 * @param recursive
	 *          recursively expand all collapsible nodes in the row tree
	 */
	public void setExpanded(String key, boolean expanded, boolean recursive) {
		_table.setExpanded(key, expanded, recursive);
	}

	/**
	 * Indicates if the row corresponding the key is expanded or not
	 * 
	 * @param key
	 *          the key of the row to get the expanded state of
	 * 
	 * @return the expanded state of the row
	 */
	public boolean isExpanded(String key) {
		return _table.isExpanded(key);
	}

	/**
	 * Removes a row from the table.
	 * 
	 * @param row
	 *          the row to remove
	 */
	public void removeRow(TableRow row) {
		removeRow(row.getKey());
	}

	/**
	 * Removes a row from the table by the key of the particular row.
	 * 
	 * @param key
	 *          the row corresponding to specified key will be removed from the table
	 */
	public void removeRow(String key) {
		_table.removeRow(key);

		// After removing a row, the display is updated, so removing the last row can show the
		// no-records message.
		updateNoRecordsFound();
	}

	/**
	 * Updates a row in the table
	 * 
	 * @param row
	 *          the updated row
	 */
	public void updateRow(TableRow row) {
		_table.updateRow(row);
	}

	/**
	 * Notifies the table that a row should be repainted.
	 * 
	 * @param key
	 *          the row key
	 */
	public void notifyRowUpdated(String key) {
		_table.notifyRowUpdated(key);
	}

	@Override
	public void setHeight(Extent height) {
		// A null height removes the fixed height and turns scrolling off.
		if (height == null) {
			_table.setScrollable(false);
			_table.setHeight(null);

			VerticalPanel vp = (VerticalPanel) getCompositeRoot();
			vp.removeStyle(Style.SCROLLABLE);

			return;
		} else if (height.getValue() == 100 && height.getType() == ExtentType.PERCENT) {
			return;
		}

		if (height.getType() == ExtentType.PERCENT) {
			throw new IllegalArgumentException("Table does not support percent-based height!");
		}

		// A fixed height makes the table scrollable, so a table hidden by the no-records logic is
		// shown again.
		if (!_table.isVisible()) {
			setInternalTableVisible(true);
		}

		_table.setHeight(height);
		_table.setScrollable(true);
		VerticalPanel vp = (VerticalPanel) getCompositeRoot();
		vp.addStyle(Style.SCROLLABLE);
	}

	/**
	 * Sets the scrollable.
	 * 
	 * @param scrollable
	 *          the scrollable flag
	 */
	public void setScrollable(boolean scrollable) {
		_table.setScrollable(scrollable);

		VerticalPanel vp = (VerticalPanel) getCompositeRoot();
		if (scrollable) {
			vp.addStyle(Style.SCROLLABLE);

			// A scrollable table needs its data area visible, even if there are no rows.
			if (!_table.isVisible()) {
				setInternalTableVisible(true);
			}
		} else {
			vp = (VerticalPanel) getCompositeRoot();
			vp.removeStyle(Style.SCROLLABLE);
		}
	}

	/**
	 * Indicates if the table is scrollable.
	 * 
	 * @return the scrollable flag
	 */
	public boolean isScrollable() {
		return _table.isScrollable();
	}

	/**
	 * Sets the autoSizeColumns. With this enabled the table columns are resized automatically based on
	 * the contents of the other cells in that column/row.
	 * 
	 * @param autoSizeColumns
	 *          the autoSizeColumns flag
	 */
	public void setAutoSizeColumns(boolean autoSizeColumns) {
		_table.setAutoSizeColumns(autoSizeColumns);
	}

	/**
	 * Indicates if the columns should be automatically widened.
	 * 
	 * @return the autoSize flag
	 */
	public boolean shouldAutoSizeColumns() {
		return _table.shouldAutoSizeColumns();
	}

	/**
	 * Sets the page size field enabled on the given paging bar
	 * 
	 * @param pagingBar
	 *          the paging bar it's dealing with
	 * @param visible
	 *          whether the page size field is enabled on the given paging bar.
	 */
	public void setPageSizeFieldEnabled(TablePagingBar pagingBar, boolean visible) {
		pagingBar.setPageSizeFieldEnabled(visible);
	}

	/**
	 * Sets the page size fields enabled to the table's paging bars
	 * 
	 * @param visible
	 *          whether the page size field is enabled in top & bottom paging bars.
	 */
	public void setPageSizeFieldsEnabled(boolean visible) {
		_topPagingBar.setPageSizeFieldEnabled(visible);
		_bottomPagingBar.setPageSizeFieldEnabled(visible);
	}

	/**
	 * Sets page size choices
	 * 
	 * @param values
	 *          page size choices
	 */
	public void setPageSizeChoices(int... values) {
		_topPagingBar.setPageSizeChoices(values);
		_bottomPagingBar.setPageSizeChoices(values);
	}

	/**
	 * Sets whether the page size fields are always visible on the top and bottom paging bars.
	 * 
	 * @param visible
	 *          whether to always show page size fields on top/bottom paging bars.
	 */
	public void setPageSizeFieldsAlwaysVisible(boolean visible) {
		_topPagingBar.setPageSizeFieldsAlwaysVisible(visible);
		_bottomPagingBar.setPageSizeFieldsAlwaysVisible(visible);
	}

	/**
	 * Sets the action to perform after a create completes
	 * 
	 * @param postCreateAction
	 *          the action as {@link PostCreateAction}
	 */
	public void setPostCreateAction(PostCreateAction postCreateAction) {
		_postCreateAction = postCreateAction;

		// The value is kept locally and also passed to the internal table, so the getter reports
		// the last value set.
		_table.setPostCreateAction(postCreateAction);
	}

	/**
	 * Get the action to perform after a create completes
	 * 
	 * @return action to perform after create completes
	 */
	public PostCreateAction getPostCreateAction() {
		return _postCreateAction;
	}

	/**
	 * Sets the style for table selection
	 * 
	 * @param style
	 *          the selection style
	 */
	public void setSelectionStyle(SelectionStyle style) {
		_table.setSelectionStyle(style);
	}

	/**
	 * Returns the selection style
	 * 
	 * @return the selection style
	 */
	public SelectionStyle getSelectionStyle() {
		return _table.getSelectionStyle();
	}

	@Override
	public void focus() {
		_table.focus();
	}

	/**
	 * Shows/hides the table filter panel.
	 * 
	 * @param visible
	 *          whether the filter panel should be visible
	 */
	public void setFilterPanelVisible(boolean visible) {
		_filterPanel.setVisible(visible);
		_toolbar.updateFiltersLink();
	}

	/**
	 * Sets filter bar visible/hidden
	 * 
	 * @param visible
	 *          whether the filter bar should be visible
	 */
	public void setFilterBarVisible(boolean visible) {
		_filterPanel.getFilterBar().setVisible(visible);
		// The flag records an explicit hide, so that code consulting it can leave the filter bar
		// hidden.
		_filterBarExplicitlyHidden = !visible;
	}

	protected boolean isFilterBarExplicitlyHidden() {
		return _filterBarExplicitlyHidden;
	}

	/**
	 * Returns table filter panel.
	 * 
	 * @return filter panel
	 */
	public TableFilterPanel getFilterPanel() {
		return _filterPanel;
	}

	/**
	 * Returns table filter bar.
	 * 
	 * @return filter bar
	 */
	public TableFilterBar getFilterBar() {
		return _filterPanel.getFilterBar();
	}

	/**
	 * Sets the table filter panel fixed always displaying it. This implicitly turns on the filter
	 * panel if not already on.
	 * 
	 * @param fixed
	 *          whether filter panel should be fixed and always visible
	 */
	public void setFilterPanelFixed(boolean fixed) {
		// A fixed panel is forced open and its toggle link is hidden. Unfixing only restores the
		// link and leaves the panel visible.
		if (fixed) {
			setFilterPanelVisible(true);
			_toolbar.setFiltersLinkVisible(false);
		} else {
			_toolbar.setFiltersLinkVisible(true);
		}
	}

	/**
	 * Returns whether filter panel is visible.
	 * 
	 * @return whether filter panel is visible
	 */
	public boolean isFilterPanelVisible() {
		return _filterPanel.isVisible();
	}

	/**
	 * Adds an unnamed group to the filter panel.
	 * 
	 * @return the new filter group form.
	 */
	public Form addFilterGroup() {
		return addFilterGroup(null);
	}

	/**
	 * Adds a group to the filter panel.
	 * 
	 * @param text
	 *          then text to display in the group header.
	 * 
	 * @return the new filter group form.
	 */
	public Form addFilterGroup(Object text) {
		return _filterPanel.addGroup(text);
	}

	/**
	 * Adds a Component for filtering.
	 */
	public void addFilter(Component component) {
		_toolbar.addFilter(component);
	}

	/**
	 * Adds a filter.
	 * 
	 * @param filter
	 *          the filter to add
	 */
	public void addFilter(TableFilter filter) {
		_toolbar.addFilter(filter);
	}

	/**
	 * Sets fetchOnDisplay mode, whether the data should be refreshed when the table displays even if
	 * it was previously refreshed.
	 * 
	 * @param fetchOnDisplay
	 *          whether to fetch on display
	 */
	public void setFetchOnDisplay(boolean fetchOnDisplay) {
		_table.setFetchOnDisplay(fetchOnDisplay);
		// When fetch on display is turned off, any pending fetch state is dropped, so
		// fireTableChanged stops updating the no-records display.
		if (!fetchOnDisplay) {
			_fetchInProgress = false;
		}
	}

	/**
	 * Sets the error message to display in the filter panel.
	 * <p>
	 * Calling this method also turns on the filter panel if not already on.
	 * 
	 * @param errorMsg
	 *          the error message
	 */
	public void setFilterError(Object errorMsg) {
		getFilterPanel().setErrorMessage(errorMsg);
		// Setting an error always opens the filter panel, so the message is visible.
		setFilterPanelVisible(true);
	}

	/**
	 * Clears the filter panel error message.
	 */
	public void clearFilterError() {
		getFilterPanel().clearErrorMessage();
	}

	/**
	 * Determines if the row and column cell are in edit mode
	 * 
	 * @param row
	 *          the row containing the cell
	 * @param col
	 *          the column containing the cell
	 * @return true if the row and column cell are in edit mode, false otherwise
	 */
	public boolean isEditMode(TableRow row, TableColumn col) {
		return _table.isEditMode(row, col);
	}

	/**
	 * Adds a table cell listener to the table.
	 * 
	 * @param l
	 *          the cell listener to add
	 */
	public void addTableCellListener(TableCellListener l) {
		_table.addTableCellListener(l);
	}

	/**
	 * Removes a table cell listener from the table
	 * 
	 * @param l
	 *          the listener
	 */
	public void removeTableCellListener(TableCellListener l) {
		_table.removeTableCellListener(l);
	}

	/**
	 * Indicates if the table is fetching data
	 * 
	 * @return whether the table is fetching data
	 */
	public boolean isFetchInProgress() {
		return _fetchInProgress;
	}

	protected void setFetchInProgress(boolean fetchInProgress) {
		_fetchInProgress = fetchInProgress;
	}

	/**
	 * PRIVATE: This is an implementation detail.
	 */
	public Object getInternalTable() {
		return _table;
	}

	/**
	 * Sets the style of a cell when its value has been updated.
	 * 
	 * @param style
	 *          the style
	 */
	public void setUpdatedStyle(Style style) {
		if (style == null) {
			setUpdatedStyle((String) null);
		} else {
			setUpdatedStyle(style.name());
		}
	}

	/**
	 * Sets the style of a cell when its value has been updated.
	 * 
	 * @param style
	 *          the style
	 */
	public void setUpdatedStyle(String style) {
		_table.setUpdatedStyle(style);
	}

	/**
	 * Set an editor on a specified table row and column.
	 * 
	 * @param row
	 *          the row to contain the cell
	 * @param col
	 *          the column containing the cell
	 * @param editor
	 *          the editor to set
	 */
	public void setEditor(TableRow row, TableColumn col, HasValue<?> editor) {
		_table.setEditor(row.getKey(), col, editor);
	}

	/**
	 * Gets the editor for a specified table row and column.
	 * 
	 * @param row
	 *          the row to contain the cell
	 * @param col
	 *          the column containing the cell
	 * @return the editor
	 */
	public HasValue<?> getEditor(TableRow row, TableColumn col) {
		return _table.getEditor(row.getKey(), col);
	}

	/**
	 * Sets the value on the editor for a specified row and column.
	 * 
	 * @param row
	 *          the row to contain the cell
	 * @param col
	 *          the column containing the cell
	 * @param value
	 *          the value to set
	 */
	public void setValue(TableRow row, TableColumn col, Object value) {
		_table.setValue(row.getKey(), col, value);
	}

	/**
	 * Sets editable the cell at the specified row and column.
	 * 
	 * @param row
	 *          the row to contain the cell
	 * @param col
	 *          the column containing the cell
	 * @param editable
	 *          whether the cell should be editable
	 */
	public void setEditable(TableRow row, TableColumn col, boolean editable) {
		_table.setEditable(row.getKey(), col, editable);
	}

	/**
	 * Sets editing mode for a cell at the specified row and column.
	 * 
	 * @param row
	 *          the row to contain the cell
	 * @param col
	 *          the column to containing the cell
	 * @param editMode
	 *          whether the cell should be in edit mode
	 */
	public void setEditMode(TableRow row, TableColumn col, boolean editMode) {
		_table.setEditMode(row.getKey(), col, editMode);
	}

	/**
	 * Sets null text on a cell at the specified row and column. This text will be displayed when the
	 * cell value is null.
	 * 
	 * @param row
	 *          the row to contain the cell
	 * @param col
	 *          the column containing the cell
	 * @param nullText
	 *          the null text
	 */
	public void setNullText(TableRow row, TableColumn col, Object nullText) {
		_table.setNullText(row.getKey(), col, nullText);
	}

	/**
	 * Sets the default delete prompt text
	 * 
	 * @param text
	 *          the text
	 */
	public void setDeletePromptText(Object text) {
		_deletePromptText = StringUtil.toString(text, true, false, false);
	}

	/**
	 * Sets the default table delete prompt title
	 * 
	 * @param title
	 *          the title
	 */
	public void setDeletePromptTitle(Object title) {
		_deletePromptTitle = StringUtil.toString(title, true, false, false);
	}

	/**
	 * Sets the visibility of the table header
	 * 
	 * @param visible
	 *          the visibility state
	 */
	public void setHeaderVisible(boolean visible) {
		_table.setHeaderVisible(visible);
	}

	/**
	 * Sets supports total rows state of the table
	 * 
	 * @param supportsTotalRows
	 *          the state
	 */
	public void setSupportsTotalRows(boolean supportsTotalRows) {
		_table.setSupportsTotalRows(supportsTotalRows);
	}

	/**
	 * Returns supports total rows state of the table
	 * 
	 * @return the state
	 */
	public boolean supportsTotalRows() {
		return _table.supportsTotalRows();
	}

	/**
	 * Sets a flag indicating if this table has more rows.
	 * 
	 * @param hasMoreRows
	 *          whether there are more rows
	 */
	public void setHasMoreRows(boolean hasMoreRows) {
		_table.setHasMoreRows(hasMoreRows);
	}

	/**
	 * Returns a flag indicating if this table has more rows.
	 * 
	 * @return more rows flag
	 */
	public boolean hasMoreRows() {
		return _table.hasMoreRows();
	}

	/**
	 * Returns the number of rows currently fetched. Use this method when the table has no total rows.
	 * 
	 * @return the number of rows currently fetched
	 */
	public int getCurrentRowCount() {
		return _table.getCurrentRowCount();
	}

	/**
	 * Update table according to clicked column
	 * 
	 * @param columnClicked
	 *          the clicked column
	 */
	public void onColumnClicked(TableColumn columnClicked) {
		List<OrderBy> orderBy = new ArrayList<OrderBy>();
		// Clicking toggles the sort. An unsorted column becomes ascending, ascending becomes
		// descending, and descending becomes ascending. Any other sort columns are dropped.
		Boolean direction = isAscending(columnClicked);
		if (direction == null) {
			direction = true;
		} else {
			direction = !direction;
		}
		orderBy.add(new OrderBy(columnClicked.getName(), direction));
		setOrderBy(orderBy);
		// The table refreshes after every click. refresh() without arguments does not preserve the
		// current page.
		refresh();
	}

	/**
	 * Returns the ascending status of a TableColumn.
	 * 
	 * @param column
	 *          the column
	 * @return {@link Boolean} True if the order is ascending, False if descending, null if the column
	 *         is not ordered
	 */
	protected Boolean isAscending(TableColumn column) {
		List<OrderBy> orderBy = getOrderBy();
		// Only the first OrderBy entry with the same name is used.
		if (orderBy != null) {
			String columnName = column.getName();
			for (OrderBy ob : orderBy) {
				if (ob.getName().equals(columnName)) {
					return ob.isAscending();
				}
			}
		}
		return null;
	}

	@Override
	public void setDragText(Object text) {
		_table.set(Property.DRAG_TEXT, StringUtil.toString(text));
	}

	/**
	 * This method will return all the rows of this table regardless of page size.
	 * 
	 * @return a list containing all of this table's rows
	 */
	@SuppressWarnings("unchecked")
	public <R extends TableRow> List<R> getAllRows() throws BaseException {
		return (List<R>) _table.getAllRows();
	}

	// =================================================
	// ============ Start of protected section

	/**
	 * Override this method to exclude particular columns from being used during table quick filtering.
	 * 
	 * @param columnName
	 *          column's name to be checked
	 * @return true if the cell data of this column should be included in the filtering.
	 */
	protected boolean isColumnSearchable(String columnName) {
		return true;
	}

	/**
	 * Override this method to determine if a row matches the specified search phrase. Default
	 * implementation matches only columns which have been set to be searchable by overriding
	 * {@link #isColumnSearchable(String)} and calling
	 * {@link #shouldFormatColumnValueForSearching(String)} in case if cell value needs to be formatted
	 * (ie Renderer, Format was set to this column).
	 * 
	 * @param row
	 *          the row to apply search criteria to
	 * @param columnNames
	 *          the names of the row columns
	 * @param searchPhrase
	 *          the search phrase to match
	 * @return true if the row matches
	 */
	protected boolean matchesFilter(TableRow row, List<String> columnNames, String searchPhrase) {
		// If search criteria match the one of the column values, return true.
		for (String columnName : columnNames) {
			// Check if column is searchable
			if (isColumnSearchable(columnName)) {
				Object rowValue = row.getValue(columnName);
				if (rowValue != null) {
					String stringValue = null;

					// Formatting is applied only when the column has a Format or Renderer, so
					// matching follows what the user sees.
					boolean formatValue = shouldFormatColumnValueForSearching(columnName);

					// Coerce the value to a string.
					if (rowValue instanceof String) {
						stringValue = StringUtil.toString(rowValue, /* captialize= */false, /* H&L= */true,
								/* errorMsg= */false, formatValue);
					} else if (rowValue instanceof HasText) {
						stringValue = StringUtil.toString(((HasText) rowValue).getText(),
								/* captialize= */false, /* H&L= */true, /* errorMsg= */false, formatValue);
					} else if (rowValue instanceof HasValue) {
						try {
							stringValue = StringUtil.toString(((HasValue) rowValue).getValue(),
									/* captialize= */false, /* H&L= */true, /* errorMsg= */false, formatValue);
						} catch (ValidationException e) {
							// A failing editor value cannot be matched, so it aborts the search as
							// a runtime exception.
							throw new BaseRuntimeException(e);
						}
					} else {
						stringValue = StringUtil.toString(rowValue, /* captialize= */false, /* H&L= */true,
								/* errorMsg= */false, formatValue);
					}

					// We are ready to match cell content with specified search phrase
					if (stringValue != null && stringValue.toLowerCase().indexOf(searchPhrase) != -1) {
						return true;
					}
				}
			}
		}

		// A tree row also matches when any descendant matches, searched depth first.
		if (row instanceof TreeTableRow) {
			TreeTableRow ttr = (TreeTableRow) row;
			List<TableRow> children = ttr.getChildren();
			if (children != null) {
				for (TableRow child : children) {
					if (matchesFilter(child, columnNames, searchPhrase)) {
						// We expand the tree automatically when some one of the children
						// of rows matches search criteria
						_table.setExpanded(row.getKey(), true, /* recursive= */false, /* fireEvent= */false);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Indicates whether a column's value should be formatted before searching.
	 * 
	 * @param columnName
	 *          the column's name. Formatting is applied only if a Renderer or Format was set on the
	 *          column
	 * @return true if cell value should be formatted
	 */
	protected boolean shouldFormatColumnValueForSearching(String columnName) {
		boolean format = false;
		TableColumn column = getColumn(columnName);
		if (column.getFormat() != null) {
			// Format means that format must be applied
			format = true;
		} else if (column.getRenderer() != null) {
			// Similar case as Format
			format = true;
		}
		return format;
	}

	/**
	 * Override this method to determine if a row matches the specified search criteria.
	 * 
	 * @param row
	 *          the row to apply search criteria to
	 * @param searchCriteria
	 *          the search criteria of the row
	 * @return true if the row matches
	 */
	@SuppressWarnings("static-method")
	protected boolean matchesSearchCriteria(TableRow row, TableSearchCriteria searchCriteria) {
		// Without an override, this delegates entirely to the criteria object.
		return searchCriteria.matches(row);
	}

	// ============ End of protected section
	// =================================================

	/**
	 * Sets the selection sensitivity of the table
	 * 
	 * @param sensitivity
	 *          the sensitivity
	 */
	public void setSelectionSensitivity(SelectionSensitivity sensitivity) {
		_table.setSelectionSensitivity(sensitivity);
	}

	/**
	 * Returns the selection sensitivity of the table, CELL if none is set
	 * 
	 * @return the selection sensitivity
	 */
	public SelectionSensitivity getSelectionSensitivity() {
		// If no value is stored, CELL is returned. A stored name must equal an enum constant, or
		// valueOf throws.
		String sensitivity = getMiscString("selectionSensitivity");
		if (sensitivity == null) {
			return SelectionSensitivity.CELL;
		}

		return SelectionSensitivity.valueOf(sensitivity);
	}

	public static Boolean getDefaultColumnsDraggable() {
		return s_defaultColumnsDraggable;
	}

	/** Overrides the default column draggable value for all tables. */
	public static void setDefaultColumnsDraggable(boolean defaultColumnsDraggable) {
		Table.s_defaultColumnsDraggable = defaultColumnsDraggable;
	}

	public static Boolean getDefaultColumnsResizable() {
		return s_defaultColumnsResizable;
	}

	/** Overrides the default column resizable value for all tables. */
	public static void setDefaultColumnsResizable(boolean defaultColumnsResizable) {
		Table.s_defaultColumnsResizable = defaultColumnsResizable;
	}

	public static void setDefaultPageSize(int defaultPageSize) {
		Table.s_defaultPageSize = defaultPageSize;
	}

	public static int getDefaultPageSize() {
		return Table.s_defaultPageSize;
	}

	public static void setDefaultNoRecordsFoundMessage(Message defaultNoRecordsFoundMessage) {
		Table.s_defaultNoRecordsFoundMessage = defaultNoRecordsFoundMessage;
	}

	/** Sets no records found message. This overrides the existing message. */
	public void setNoRecordsFoundMessage(Object noRecordsFoundMessage) {
		_noRecordsFoundLabel.setText(noRecordsFoundMessage);
	}

	public static void setDefaultNoRecordsFoundMode(NoRecordsFoundMode defaultNoRecordsFoundMode) {
		Table.s_defaultNoRecordsFoundMode = defaultNoRecordsFoundMode;
	}

	/** Sets no records found mode. This overrides existing (or default) mode for this table. */
	public void setNoRecordsFoundMode(NoRecordsFoundMode noRecordsFoundMode) {
		_noRecordsFoundMode = noRecordsFoundMode;
		// The new mode is applied at once to the current rows.
		updateNoRecordsFound();
	}

	/**
	 * Returns a newly created object that can be converted to a row. Subclasses must override this
	 * method.
	 */
	public Object create() {
		throw new UnsupportedOperationException("Subclasses must override create()!");
	}

	/**
	 * Returns the delete prompt
	 * 
	 * @return a new delete prompt
	 */
	private WarningDialog getDeletePrompt() {
		// Custom text and title from the setters take precedence over the built-in Delete and Are
		// you sure messages.
		Object deleteTitle = _deletePromptTitle != null ? _deletePromptTitle : UIMessages.DELETE;
		Object deleteText = _deletePromptText != null ? _deletePromptText : UIMessages.ARE_YOU_SURE;

		return new WarningDialog(deleteTitle, deleteText, Buttons.OK_CANCEL);
	}

	/**
	 * Deletes the selected rows, prompting the user first if the table is set to prompt on delete.
	 */
	public void deletePrompt() {
		if (shouldPromptOnDelete()) {
			WarningDialog dialog = getDeletePrompt();
			dialog.addListener(new WindowListener() {
				public void windowClosed(WindowEvent e) {
					// Rows are deleted only when the dialog closes without being cancelled. A
					// failure is shown in an error dialog instead of being thrown.
					if (!e.isCancelled()) {
						try {
							delete();
						} catch (BaseException be) {
							new ErrorDialog(be).setVisible(true);
						}
					}
				}
			});
			dialog.setVisible(true);
		} else {
			try {
				// Without a prompt, rows are deleted at once, and failures are reported the same
				// way as after the dialog.
				delete();
			} catch (BaseException be) {
				new ErrorDialog(be).setVisible(true);
			}
		}
	}

	public void delete() throws BaseException {
		// By default, the selected rows are removed from the table only. Each removal also updates
		// the no-records display.
		for (String key : getSelectedKeys()) {
			removeRow(key);
		}
	}

	public void onActionPerformed(TableActionEvent e) {
		TableColumn column = e.getColumn();
		// Primary hyperlink clicks depend on the mode. Ordinary hyperlink clicks always go to
		// hyperlinkClicked.
		if (column.isPrimaryHyperlink()) {
			// A TRANSIENT table reads the clicked row from its cache, because refetching would
			// lose it.
			boolean refetch = (getMode() != TableMode.TRANSIENT);
			TableRow row = getRow(e.getKey(), refetch);

			switch (_mode) {
				case CONFIGURATION:
					break;
				case NORMAL:
				case TRANSIENT:
					primaryHyperlinkClicked(row, column);
					break;
				case SELECT:
					switch (getSelectionMode()) {
						case MULTIPLE:
							List<String> selectedKeys = getSelectedKeys();
							// In MULTIPLE selection, a click adds the row to the selection and
							// never removes it. A row that is already selected changes nothing and
							// fires no event.
							if (!selectedKeys.contains(row.getKey())) {
								// The list is copied before adding, so the list returned by
								// getSelectedKeys is not modified.
								selectedKeys = new ArrayList<String>(selectedKeys);
								selectedKeys.add(row.getKey());
								setSelectedKeys(selectedKeys);
							}
							break;
						case SINGLE:
							// In SINGLE selection, a click replaces the whole selection with the
							// clicked row.
							setSelectedKey(row.getKey());
							break;
						case DISABLED:
						default:
							break;
					}

					break;
				default:
					throw new BaseRuntimeException();
			}
		} else if (column.isHyperlink()) {
			TableRow row = getRow(e.getKey());
			hyperlinkClicked(row, column);
		}
	}

	protected void hyperlinkClicked(TableRow row, TableColumn column) {}

	/**
	 * Called when the primary hyperlink has been clicked
	 * 
	 * @param row
	 *          the table row
	 * @param column
	 *          the column
	 */
	public void primaryHyperlinkClicked(TableRow row, TableColumn column) {}

	/**
	 * Returns a new component instance of cell content for given <tt>row</tt>.
	 * 
	 * @param row
	 *          the row to render cell for.
	 * @return the cell component
	 */
	public Component createTableCell(TableRow row) {
		boolean hyperlink = false;
		for (TableColumn column : getColumns()) {
			// The cell is rendered as a hyperlink if any column is a primary hyperlink.
			if (column.isPrimaryHyperlink()) {
				hyperlink = true;
			}
		}

		return new TableCell(this, row, getPrimaryText(row), getSecondaryText(row), hyperlink);
	}

	/**
	 * Deprecated in favor of createTableCell.
	 * 
	 * @param row
	 *          the row to render cell for.
	 * @return the cell component
	 */
	@Deprecated
	public Component createMobileRow(TableRow row) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the main text of table cell. By default, text will be constructed by converting the
	 * primary hyperlink column values to string and appending those together separated by a comma.
	 * If there is no primary hyperlink column, the value of the first column is used.
	 * 
	 * @param row
	 *          the row
	 * @return the text to display
	 */
	protected String getPrimaryText(TableRow row) {
		StringBuffer primaryText = new StringBuffer();

		for (TableColumn column : getColumns()) {
			if (column.isPrimaryHyperlink()) {
				if (primaryText.length() > 0) {
					primaryText.append(", ");
				}

				Object value = getValue(row, column);
				// If the renderer produced a component, the raw row value is used instead, because
				// a component has no plain text form.
				if (value instanceof Component) {
					value = row.getValue(column.getName());
				}

				primaryText.append(StringUtil.toString(value, /* captialize= */true,
						/* H&L= */false, /* errorMsg= */true));
			}
		}

		if (primaryText.length() == 0) {
			// Without a primary hyperlink, the first column's raw value is used. A table with no
			// columns throws an IndexOutOfBoundsException here.
			primaryText.append(row.getValue(getColumns().get(0).getName()));
		}

		return primaryText.toString();
	}

	/**
	 * Gets additional information to display under the main text.
	 * <p>
	 * By default all values are concatenated into one String, each value being separated by a comma,
	 * except for any value corresponding to a column with a primary hyperlink.
	 * <p>
	 * Override to display more information under the main text.
	 * 
	 * @param row
	 *          the row
	 * @return the additional information as a String
	 */
	protected String getSecondaryText(TableRow row) {
		StringBuffer secondaryText = new StringBuffer();

		for (TableColumn column : getColumns()) {
			if (!column.isPrimaryHyperlink()) {
				Object value = getValue(row, column);
				if (value instanceof Component) {
					value = row.getValue(column.getName());
				}
				String stringValue = StringUtil.toString(value);

				// Null values are skipped, so no empty entry is placed between commas. For
				// example, "a", null and "b" give "a, b".
				if (stringValue != null) {
					if (secondaryText.length() > 0) {
						secondaryText.append(", ");
					}

					secondaryText.append(stringValue);
				}
			}
		}

		return secondaryText.toString();
	}

	@Override
	public void enableEvent(EventType eventType) {
		if (eventType == EventType.FOCUS_CHANGED) {
			// A single focus bridge is created on first enable. Enabling again does not add a
			// second one.
			if (_focusListener == null) {
				_focusListener = new FocusListener() {
					@Override
					public void onFocusGained(FocusEvent e) {
						fireFocusGained();
					}

					@Override
					public void onFocusLost(FocusEvent e) {
						fireFocusLost();
					}
				};

				_table.addFocusListener(_focusListener);
			}
		} else {
			super.enableEvent(eventType);
		}
	}

	@Override
	public void disableEvent(EventType eventType) {
		if (eventType == EventType.FOCUS_CHANGED) {
			if (_focusListener != null) {
				// The bridge is detached and cleared, so a later enable installs a new one.
				_table.removeFocusListener(_focusListener);
				_focusListener = null;
			}
		} else {
			super.disableEvent(eventType);
		}
	}

	/**
	 * Indicates if the table has any editable columns.
	 * 
	 * @return true if there are editable columns
	 */
	public boolean hasEditableColumns() {
		return _table.hasEditableColumns();
	}

	/**
	 * Sets whether to prompt user on delete.
	 * 
	 * @param promptOnDelete
	 *          whether to prompt user on delete
	 */
	public void setPromptOnDelete(boolean promptOnDelete) {
		_promptOnDelete = promptOnDelete;
	}

	/**
	 * Returns whether to prompt user on delete.
	 * 
	 * @return whether to prompt user on delete
	 */
	public boolean shouldPromptOnDelete() {
		return _promptOnDelete;
	}

	/**
	 * Updates the paging bars and no records found message visibility.
	 */
	private void updateNoRecordsFound() {
		boolean hasRows = hasRows();

		switch (_noRecordsFoundMode) {
			// In this mode, an empty table shows only the label. The data area and both paging
			// bars are hidden. With rows, the bars return to their requested visibility.
			case DISPLAY_ONLY_NO_RECORDS_FOUND:
				if (hasRows) {
					_topPagingBar.setVisible(_topPagingBarVisible);
					setInternalTableVisible(true);
					_noRecordsFoundLabel.setVisible(false);
					_bottomPagingBar.setVisible(_bottomPagingBarVisible);
				} else {
					_topPagingBar.setVisible(false);
					setInternalTableVisible(false);
					_noRecordsFoundLabel.setVisible(true);
					_bottomPagingBar.setVisible(false);
				}
				break;
			case DISPLAY_NO_RECORDS_FOUND:
				_topPagingBar.setVisible(_topPagingBarVisible);
				setInternalTableVisible(true);
				// The table and bars stay as requested, and the label is added below them when the
				// table is empty.
				_noRecordsFoundLabel.setVisible(!hasRows);
				_bottomPagingBar.setVisible(_bottomPagingBarVisible);
				break;
			case DONT_DISPLAY_NO_RECORDS_FOUND:
				_topPagingBar.setVisible(_topPagingBarVisible);
				setInternalTableVisible(true);
				_noRecordsFoundLabel.setVisible(false);
				_bottomPagingBar.setVisible(_bottomPagingBarVisible);
				break;
			default:
				break;
		}
	}

	/**
	 * Determines whether the table contains rows
	 * 
	 * @return whether the table has rows
	 */
	private boolean hasRows() {
		// For non-paged tables, we need to check the total rows in the table
		if (getPageSize() <= 0) {
			// For an unpaged table, either a total or rows fetched so far count as having rows.
			return getTotalRows() > 0 || getCurrentRowCount() > 0;
		}

		// We have paged data, so we need to check the total rows (or current page)
		if (supportsTotalRows()) {
			// With totals available, only the total decides. A zero total counts as empty, even if
			// rows are shown.
			return getTotalRows() > 0;
		} else {
			// Without totals, the check falls back to the current page number or the count of
			// fetched rows.
			return getCurrentPage() > 0 || getCurrentRowCount() > 0;
		}
	}

	/**
	 * Sets whether the total rows are updated on every fetch.
	 * 
	 * @param updateTotalRowsOnEveryFetch
	 *          whether to update the total rows on every fetch
	 */
	public void setUpdateTotalRowsOnEveryFetch(boolean updateTotalRowsOnEveryFetch) {
		_table.setUpdateTotalRowsOnEveryFetch(updateTotalRowsOnEveryFetch);
	}

	/**
	 * Sets the paging mode of the table
	 * 
	 * @param pagingMode
	 *          the mode
	 */
	public void setPagingMode(PagingMode pagingMode) {
		_table.setPagingMode(pagingMode);
	}

	/**
	 * Returns the paging mode of the table
	 * 
	 * @return the paging mode
	 */
	public PagingMode getPagingMode() {
		return _table.getPagingMode();
	}

	/**
	 * Returns the first row fetched or the start row from the current page of the table
	 * 
	 * @return the first row fetched or the start row from the current page of the table
	 */
	public TableRow getFirstRowFetched() {
		return _table.getFirstRowFetched();
	}

	/**
	 * Returns the last row fetched or end row from the current page of the table
	 * 
	 * @return the last row fetched or end row from the current page of the table
	 */
	public TableRow getLastRowFetched() {
		return _table.getLastRowFetched();
	}

	@Override
	public void remove(Component c) {
		// Ignore request
	}

	/**
	 * Sets the style on the internal table once it exists, otherwise on the composite.
	 */
	@Override
	public void setStyle(String style) {

		// The superclass constructor runs before _table is assigned, so any style set during that
		// phase goes to the composite root. From then on, styles go to the internal table.
		if (_table == null) {
			super.setStyle(style);

		} else {
			_table.setStyle(style);
		}
	}

	/**
	 * Adds the style to the internal table once it exists, otherwise to the composite.
	 */
	@Override
	public void addStyle(String style) {

		// As in setStyle, a null _table means the superclass constructor is still running, so the
		// style is applied to the composite root instead.
		if (_table == null) {
			super.addStyle(style);

		} else {
			_table.addStyle(style);
		}
	}

	@Override
	public void removeStyle(String style) {

		// As in setStyle, a null _table means the superclass constructor is still running, so the
		// style is removed from the composite root instead.
		if (_table == null) {
			super.removeStyle(style);

		} else {
			_table.removeStyle(style);
		}
	}

	@Override
	public void setDraggable(boolean draggable) {
		_table.setDraggable(draggable);
	}

	@Override
	public boolean isDraggable() {
		return _table.isDraggable();
	}

	@Override
	public void addDragListener(DragListener l) {
		// The bridge to the internal table is installed once. The table's own client event is then
		// disabled, because drag events come from the internal table.
		if (!_listeningForDragEvents) {
			_table.addDragListener(new DragListener() {
				@Override
				public void onDragStarted(DragEvent e) {
					fireDragStarted(Table.this, e.isShiftKeyHeldDown(), e.isControlKeyHeldDown());
				};

				@Override
				public void onDragStopped(DragEvent e) {
					fireDragStopped(Table.this);
				}
			});

			_listeningForDragEvents = true;
		}

		super.addDragListener(l);
		disableEvent(EventType.DRAG_STARTED);
		disableEvent(EventType.DRAG_STOPPED);
	}

	@Override
	public void addDragOverListener(DragOverListener l) {
		// The bridge is installed once. The composite's own DRAG_OVER event is then disabled, so
		// events come only through the internal table.
		if (!_listeningForDragOverEvents) {
			_table.addDragOverListener(new DragOverListener() {
				@Override
				public void onDragOver(DragOverEvent e) {
					fireDragOver(e.getDragged(), e.isShiftKeyHeldDown(), e.isControlKeyHeldDown());
				}
			});

			_listeningForDragOverEvents = true;
		}

		super.addDragOverListener(l);
		disableEvent(EventType.DRAG_OVER);
	}

	@Override
	public void addDropListener(DropListener l) {
		// The bridge is installed once. The composite's own COMPONENT_DROPPED event is then
		// disabled, so drops come only through the internal table.
		if (!_listeningForDropEvents) {
			_table.addDropListener(new DropListener() {
				@Override
				public void onComponentDropped(DropEvent e) {
					fireComponentDropped(e.getDragged(), e.isShiftKeyHeldDown(), e.isControlKeyHeldDown(),
							e.getDroppedLeft(), e.getDroppedTop());
				}
			});

			_listeningForDropEvents = true;
		}

		super.addDropListener(l);
		disableEvent(EventType.COMPONENT_DROPPED);
	}

	@Override
	public void addFocusListener(FocusListener l) {
		// Focus listeners are registered under FOCUS_CHANGED. Enabling that event attaches the
		// focus bridge through enableEvent.
		addListener(EventType.FOCUS_CHANGED, l);
	}

	@Override
	public void removeFocusListener(FocusListener l) {
		removeListener(EventType.FOCUS_CHANGED, l);
	}

	/**
	 * Get the table configuration.
	 * 
	 * @return the configuration of the table
	 */
	public TableConfiguration getTableConfiguration() {
		// The configuration records paging, sort, selection, search text and each column's order,
		// width and visibility. setTableConfiguration can then restore it.
		TableConfiguration tableUserConfiguration = new TableConfiguration();
		tableUserConfiguration.setCurrentPage(getCurrentPage());
		tableUserConfiguration.setOrderBy(getOrderBy());
		tableUserConfiguration.setPageSize(getPageSize());
		tableUserConfiguration.setSelectedKeys(getSelectedKeys());
		tableUserConfiguration.setSearchText(getSearchText());
		for (TableColumn tableColumn : getColumns()) {
			tableUserConfiguration.addColumnConfiguration(tableColumn.getName(),
					tableColumn.getRenderedOrder(), tableColumn.getRenderedWidth(), tableColumn.isVisible());
		}
		return tableUserConfiguration;
	}

	/**
	 * Set the table configuration.
	 * 
	 * @param tableConfiguration
	 *          a user saved configuration for this table
	 */
	public void setTableConfiguration(TableConfiguration tableConfiguration) {
		// The page size is applied before the current page, so the saved page number is
		// interpreted with the saved page size.
		if (getPageSize() != tableConfiguration.getPageSize()) {
			setPageSize(tableConfiguration.getPageSize());
		}
		if (getSearchText() != tableConfiguration.getSearchText()) {
			search(tableConfiguration.getSearchText());
			getQuickFilter().setValue(tableConfiguration.getSearchText());
		}
		// The keys are compared as sets, so the same keys in a different order do not trigger a
		// new selection or a selection event.
		if (!new LinkedHashSet<String>(getSelectedKeys()).equals(new LinkedHashSet<String>(
				tableConfiguration.getSelectedKeys()))) {
			setSelectedKeys(tableConfiguration.getSelectedKeys());
		}
		if (!getOrderBy().equals(tableConfiguration.getOrderBy())) {
			setOrderBy(tableConfiguration.getOrderBy());
		}

		for (TableColumnConfiguration tableColumnConfiguration : tableConfiguration
				.getColumnConfigurations()) {
			TableColumn currentColumn = getColumn(tableColumnConfiguration.getName());
			// Saved columns that no longer exist are skipped without an error.
			if (currentColumn != null) {
				currentColumn.setRenderedOrder(tableColumnConfiguration.getRenderedOrder());
				currentColumn.setRenderedWidth(tableColumnConfiguration.getRenderedWidth());
				currentColumn.setVisible(tableColumnConfiguration.isVisible());
			}
		}
		// The current page is set after sort and search, which may change paging. The
		// refresh(true) below then preserves this page.
		if (getCurrentPage() != tableConfiguration.getCurrentPage()) {
			setCurrentPage(tableConfiguration.getCurrentPage());
		}

		// Update with current setting
		_table.setHonorTableConfig(true);

		// We force a refresh when using Configuration so we know we are in sync with the configuration
		refresh(true);
	}

	/**
	 * Returns a list of row keys for which their values have been updated by user.
	 * 
	 * @return the list of row keys for which their values have been updated by user
	 */
	public List<String> getUpdatedKeys() {
		return _table.getUpdatedKeys();
	}

	/**
	 * Indicates if a cell value has been updated by the user
	 * 
	 * @param row
	 *          the row
	 * @param col
	 *          the column
	 * @return the changed state
	 */
	public boolean isUpdated(TableRow row, TableColumn col) {
		return isUpdated(row.getKey(), col);
	}

	/**
	 * Indicates if a cell value has been updated by the user. This method will return true for the
	 * whole row when at least one cell in that row has been updated.
	 * 
	 * @param row
	 *          the row
	 * @return the changed state
	 */
	public boolean isUpdated(TableRow row) {
		return isUpdated(row.getKey());
	}

	/**
	 * @param key
	 *          the key
	 * @return the changed state
	 */
	public boolean isUpdated(String key) {
		return getUpdatedKeys().contains(key);
	}

	/**
	 * Indicates if a cell value has been updated by the user
	 * 
	 * @param col
	 *          the column
	 * @param key
	 *          the key
	 * @return the changed state
	 */
	public boolean isUpdated(String key, TableColumn col) {
		return _table.isUpdated(key, col);

	}

	/**
	 * Obtains the updated value of cell
	 * 
	 * @param row
	 *          the row
	 * @param col
	 *          the column
	 * @return the value of the cell
	 */
	public Object getUpdatedValue(TableRow row, TableColumn col) {
		return getUpdatedValue(row.getKey(), col);
	}

	/**
	 * Obtains the updated value of cell
	 * 
	 * @param col
	 *          the column
	 * @param key
	 *          the row key
	 * @return the value of the cell
	 */
	public Object getUpdatedValue(String key, TableColumn col) {
		return _table.getUpdatedValue(key, col);
	}

	/**
	 * Clears all updated values.
	 */
	public void clearUpdatedValues() {
		_table.clearUpdatedValues();
	}

	/**
	 * Clears all updated values for specified row
	 * 
	 * @param row
	 *          the row
	 */
	public void clearUpdatedValues(TableRow row) {
		clearUpdatedValues(row.getKey());
	}

	/**
	 * Clears all updated values for specified row
	 */
	public void clearUpdatedValues(String key) {
		_table.clearUpdatedValues(key);
	}

	/**
	 * Clears the updated cell value
	 * 
	 * @param row
	 *          the row
	 * @param col
	 *          the column
	 */
	public void clearUpdatedValue(TableRow row, TableColumn col) {
		clearUpdatedValue(row.getKey(), col);
	}

	/**
	 * Clears the updated cell value
	 * 
	 * @param col
	 *          the column
	 * @param key
	 *          the key
	 */
	public void clearUpdatedValue(String key, TableColumn col) {
		_table.clearUpdatedValue(key, col);
	}

	/**
	 * Sets the default table cell renderer
	 * 
	 * @param renderer
	 *          the default renderer
	 */
	public void setDefaultTableCellRenderer(TableCellRenderer renderer) {
		_defaultTableCellRenderer = renderer;
	}

	/**
	 * Gets the default table cell renderer
	 * 
	 * @return the default renderer
	 */
	public TableCellRenderer getDefaultTableCellRenderer() {
		return _defaultTableCellRenderer;
	}

	/**
	 * Sets the banner container
	 * 
	 * @param bannerContainer
	 *          {@link BannerContainer} banner container
	 */
	public void setBannerContainer(BannerContainer bannerContainer) {
		// The container must be a Component, because it is added to, or replaces a child in, the
		// vertical panel.
		if (!(bannerContainer instanceof Component)) {
			throw new BaseRuntimeException(
					"Banner messages must extend from Component to be added to the UI correctly.");
		}

		BannerContainer oldBannerContainer = _bannerContainer;
		_bannerContainer = bannerContainer;

		((Component) _bannerContainer).addPropertyListener(new PropertyListener() {
			@Override
			public void onPropertyChanged(PropertyEvent e) {
				// A resize is needed only when the banner's visibility changes on a scrollable
				// table without a fixed height, because the banner then changes the space left for
				// rows.
				if (e.getProperty() == Property.VISIBLE && isScrollable() && getHeight() == null) {
					// Resize when the banner's visibility changes on a scrollable table
					fireResize();
				}
			}
		});

		VerticalPanel vp = (VerticalPanel) getCompositeRoot();
		// The first container is appended. A later one takes the old container's position, so the
		// order of the parts stays the same.
		if (oldBannerContainer == null) {
			vp.add((Component) _bannerContainer);
		} else {
			vp.replace((Component) oldBannerContainer, (Component) _bannerContainer);
		}
	}

	/**
	 * Retrieves the banner container
	 * 
	 * @return {@link BannerContainer} banner container
	 */
	public BannerContainer getBannerContainer() {
		return _bannerContainer;
	}
}
