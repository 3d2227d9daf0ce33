/*
 * Client-side data grid built from two layers: an outer wrapper panel that owns an invisible
 * one-pixel focus panel, and an InternalTable grid to which the wrapper forwards property,
 * command, value and focus calls. InternalTable builds header rows from the column definitions (a
 * second header row when columns are grouped, plus leading drag-handle and selection-checkbox
 * columns), requests row data asynchronously and writes each response into cells. It keeps a key
 * list whose index plus the header row count gives each data row's grid row. Mouse-downs reach the
 * grid through onBrowserEvent and drive focus and selection; key-downs arrive through the focus
 * panel and the grid's own sunk events, and the focus panel is moved over the target cell on every
 * browser event. Selection and the focused cell are reported through getUpdatedProperties, and a
 * change of column visibility after construction makes the next successful fetch replace the grid
 * with a new InternalTable copied from the old one.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.TableLayout;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.dom.client.TableCellElement;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.i18n.shared.DirectionEstimator;
import com.google.gwt.i18n.shared.WordCountDirectionEstimator;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandException;
import com.ibm.tenx.ui.gwt.shared.command.CommandHandler;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.command.FetchCommand;
import com.ibm.tenx.ui.gwt.shared.command.RowCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.service.Data;
import com.ibm.tenx.ui.gwt.shared.service.DataRequest;
import com.ibm.tenx.ui.gwt.shared.service.DataRequestType;
import com.ibm.tenx.ui.gwt.shared.service.ServiceFactory;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper component for one grid. It holds the hidden focus panel and the current InternalTable,
 * and satisfies the IComponent, Updatable and Focusable contracts mostly by forwarding to one or
 * the other, so callers never address the inner grid directly.
 */
class Table extends FlowPanel implements
	IComponent, Updatable, Focusable, CommandHandler,
	FocusHandler, BlurHandler, KeyDownHandler, HasDragText
{
	/**
	 * Current inner grid. setGrid replaces it when columns are rebuilt, so code that needs the
	 * grid must read this field each time instead of keeping its own reference.
	 */
	private InternalTable _grid;
	
	/**
	 * The element that actually takes keyboard focus. Its focus, blur and key-down handlers are
	 * the entry points for keyboard navigation, and its position is moved over the clicked or
	 * focused cell.
	 */
	private FocusPanel _focusPanel;
	
	Table(ComponentValues values)
	{	
		super(values);
		// The wrapper's own class is set through super because this class's setStyleName override
		// sends style names to the inner grid instead.
		super.setStyleName("TABLE_WRAPPER");
		WidgetUtil.setRole(this, values, "grid");
		_focusPanel = new FocusPanel();
		// The focus panel is styled to be absolutely positioned, one pixel square, behind the
		// content, clipped and fully transparent, so it can hold focus without being seen while
		// still being placed over a cell.
		Style style = _focusPanel.getElement().getStyle();
		style.setPosition(Position.ABSOLUTE);
		style.setHeight(1, Unit.PX);
		style.setWidth(1, Unit.PX);
		style.setZIndex(-1);
		style.setOverflow(Overflow.HIDDEN);
		style.setOpacity(0);
		// Focus, blur and key-down on the focus panel are handled by this wrapper and forwarded to
		// the grid's onFocus, onBlur and onKeyDown.
		_focusPanel.addFocusHandler(this);
		_focusPanel.addBlurHandler(this);
		_focusPanel.addKeyDownHandler(this);
		add(_focusPanel);
		// _grid must be assigned before init runs: init calls setMultipleSelect, which calls back
		// into updateMultiSelectable, and that reads _grid.
		_grid = new InternalTable(this);
		// init reads all configuration from values, builds the header rows and applies the initial
		// selection; the grid has no rows until the first fetch response arrives.
		_grid.init(values);
		add(_grid);
		// Both ARIA updates read state built by init (visible columns and the multi-select flag),
		// so they must follow it.
		updateReadOnly();
		updateMultiSelectable();
	}

	/**
	 * Swaps in a rebuilt grid after column visibility changed. The old grid is taken off the panel
	 * first so the wrapper never holds two grids; the new one is appended after the focus panel.
	 */
	private void setGrid(InternalTable grid)
	{
		if(_grid != null)
		{
			remove(_grid);
		}
		_grid = grid;
		add(_grid);
	}
	
	/**
	 * aria-readonly is false as soon as any visible column is editable. Also called when a
	 * column's EDITABLE property changes.
	 */
	private void updateReadOnly()
	{
		if(_grid.isEditable())
		{
			WidgetUtil.setAttribute(this, "aria-readonly", "false");
		}
		else
		{
			WidgetUtil.setAttribute(this, "aria-readonly", "true");
		}
	}
	
	/**
	 * Keeps aria-multiselectable in step with the grid's multi-select flag; called from
	 * setMultipleSelect.
	 */
	private void updateMultiSelectable()
	{
		if(_grid.isMultipleSelect())
		{
			WidgetUtil.setAttribute(this, "aria-multiselectable", "true");
		}
		else
		{
			WidgetUtil.setAttribute(this, "aria-multiselectable", "false");
		}
	}

	@Override
	public void setStyleName(String style)
	{
		// Style names go to the inner grid; the wrapper keeps the class set in the constructor.
		_grid.setStyleName(style);
	}
	
	@Override
	public void setWidth(String width)
	{
		//
		// A percentage width makes the inner table fill the wrapper;
		// otherwise the inner table gets the same width.
		//
		super.setWidth(width);
		// For example "50%" gives the wrapper 50% and the grid 100%, while "300px" gives both
		// 300px. The width must not be null because endsWith is called on it.
		if(width.endsWith("%"))
		{
			_grid.setWidth("100%");
		}
		else
		{
			_grid.setWidth(width);
		}
	}
	
	/**
	 * Forwarded window resize; the grid only acts on it when it is scrollable.
	 */
	void onResize(ResizeEvent e)
	{
		_grid.onResize(e);
	}
	
	//
	// Delegation methods to the internal table
	//
	
	@Override
	public void set(Property property, Value value)
	{
		_grid.set(property, value);
	}

	@Override
	public List<IComponent> getComponents()
	{
		return _grid.getComponents();
	}
	
	@Override
	public List<IComponent> getComponents(boolean recursive)
	{
		return _grid.getComponents(recursive);
	}

	@Override
	public void add(IComponent component, int index)
	{
		// Children cannot be added or removed by component; rows and cells come only from fetched
		// data.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void remove(String id)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void add(Property property, int index, Value value)
	{
		// Indexed list properties (ORDER_BY, SELECTED_KEYS and others) are handled by the grid.
		_grid.add(property, index, value);
	}
	
	@Override
	public void remove(Property property, int index)
	{
		_grid.remove(property, index);
	}
	
	@Override
	public void remove(Property property, String key)
	{
		_grid.remove(property, key);
	}

	@Override
	public void update(Property property, int index, Value value)
	{
		_grid.update(property, index, value);
	}

	@Override
	public void put(Property property, String key, Value value)
	{
		// Keyed properties such as ROW_STYLES, ATTRIBUTES and MISC options are handled by the
		// grid.
		_grid.put(property, key, value);
	}
	
	@Override
	public void setEventEnabled(EventType eventType, boolean enabled)
	{
		_grid.setEventEnabled(eventType, enabled);
	}
	
	@Override
	public boolean isEnabled(EventType eventType)
	{
		return _grid.isEnabled(eventType);
	}

	@Override
	public void execute(ComponentCommand cmd) throws CommandException
	{
		// Fetch and row commands start asynchronous requests in the grid; other commands throw
		// there.
		_grid.execute(cmd);
	}
	
	@Override
	public boolean hasFocus()
	{
		// Focus state is that of the hidden focus panel, not of any cell widget.
		return _focusPanel.hasFocus();
	}
	
	@Override
	public void setFocus()
	{
		_focusPanel.setFocus();
	}

	@Override
	public void removeFocus()
	{
		_focusPanel.removeFocus();
	}
	
	@Override
	public boolean canReceiveFocusRightNow()
	{
		return _focusPanel.canReceiveFocusRightNow();
	}
	
	@Override
	public void setFocusEnabled(boolean focusable)
	{
	}
	
	@Override
	public Element getFocusableElement()
	{
		// The focus panel's element is the one exposed as focusable for this component.
		return (Element)_focusPanel.getFocusableElement();
	}
	
	@Override
	public Object getCurrentValue()
	{
		// Returns the grid's selection list itself, not a copy. add and remove of SELECTED_KEYS
		// change it in place, while setSelectedKeys replaces it with a new list.
		return _grid.getSelectedKeys();
	}
	
	@Override
	public void restoreValue(Object value)
	{
		// The argument is not read; the grid re-applies its own current selection through
		// set(SELECTED_KEYS).
		_grid.restoreSelectedKeys();
	}
	
	@Override
	public Object getOriginalValue(Property property)
	{
		// No original values are kept for the table, so this is always null.
		return null;
	}
	
	@Override
	public void setOriginalValue(Property property, Value value)
	{
	}
	
	@Override
	public Map<Property, Value> getUpdatedProperties()
	{
		// Null when nothing changed since the last call; otherwise selected keys and the focused
		// cell, after which the grid's change flag is cleared.
		return _grid.getUpdatedProperties();
	}
	
	@Override
	public boolean fireValueChangedOnFocusLost()
	{
		// Selection changes are fired explicitly by the grid, so no value-changed event is
		// requested when focus leaves.
		return false;
	}

	@Override
	public boolean fireValueChangedOnFocusLostIfNull()
	{
		return false;
	}

	@Override
	public void onFocus(FocusEvent e)
	{
		// The grid marks itself focused and draws the FOCUS style on its remembered cell.
		_grid.onFocus();
	}
	
	@Override
	public void onBlur(BlurEvent e)
	{
		_grid.onBlur();
	}
	
	Widget getFocusedWidget()
	{
		return _grid.getFocusedWidget();
	}

	@Override
	public void onKeyDown(KeyDownEvent e)
	{
		// Key handling is done on the native event so the same code also serves key-downs that the
		// grid receives through its own sunk events.
		_grid.onKeyDown(e.getNativeEvent());
	}

	int getRow(String key)
	{
		// Grid row index including header rows, or -1 for an unknown key.
		return _grid.getRow(key);
	}
	
	int getColumnOffset()
	{
		// Number of leading drag-handle and checkbox columns (0, 1 or 2).
		return _grid.getColumnOffset();
	}

	Widget getFirstColumnWidgetFor(String key)
	{
		return _grid.getFirstColumnWidgetFor(key);
	}
	
	void updateRowStyles()
	{
		_grid.updateRowStyles();
	}
	
	private void updateActiveDescendant(String newId)
	{
		// Set by the grid's setFocus with the focused cell's id, so assistive technology follows
		// the logical cell while real focus stays on the hidden panel.
		getElement().setAttribute("aria-activedescendant", newId);
	}
	
	void fetchChildren(String key)
	{
		// Requests the child rows of a tree row and inserts them below it when the response
		// arrives.
		_grid.fetchChildren(key);
	}
	
	boolean isScrollable()
	{
		return _grid.isScrollable();
	}
	
	String getOuterWrapperStyleName()
	{
		return _grid.getOuterWrapperStyleName();
	}
	
	HTMLTable.RowFormatter getRowFormatter()
	{
		return _grid.getRowFormatter();
	}

	/**
	 * The actual HTML grid. It owns column definitions, the row key list, selection, focus
	 * position and fetch handling, and answers as the async callback for its own data requests.
	 */
	static final class InternalTable extends Grid implements
		ResizeHandler, AsyncCallback<Data>, HasDragText
	{
		/**
		 * These five names are extra entries written into each row's ComponentValues by expandRows
		 * and getExpandedRows, carrying tree data (child keys, fetched flag, indent, parent key,
		 * initial visibility) to updateRow and the key-based insert logic.
		 */
		private static final String CHILD_KEYS = "childKeys";
		private static final String CHILDREN_FETCHED = "childrenFetched";
		private static final String INDENT = "indent";
		private static final String PARENT_KEY = "parentKey";
		private static final String SHOULD_BE_SHOWING = "shouldBeShowing";

		private Table _parent;
		/**
		 * Every column definition, hidden ones included; _visibleColumns is the subset that has
		 * header and data cells, in order.
		 */
		private List<TableColumnComponent> _allColumns;
		private List<TableColumnComponent> _visibleColumns;
		/**
		 * How a response is merged into existing rows: REPLACE rewrites all data rows and clears
		 * keys, APPEND adds rows after the existing ones, INSERT places new child rows under a
		 * parent, ADD_OR_UPDATE rewrites rows with known keys and adds unknown ones.
		 */
		private enum FetchMode { ADD_OR_UPDATE, APPEND, INSERT, REPLACE };
		/**
		 * Set by fetch and read when the response arrives in tryProcessResponse, which may change
		 * it for children responses.
		 */
		private FetchMode _fetchMode = FetchMode.REPLACE;
		/**
		 * Row key per data row. The key at index i is drawn in grid row i + getRowOffset(); every
		 * insertRow and removeRow is paired with an insert or remove here so that mapping stays
		 * true.
		 */
		private List<String> _keys = new ArrayList<String>();
		/**
		 * User row style per key, re-applied at the end of updateRowStyles after the base row
		 * classes are rewritten.
		 */
		private Map<String, String> _stylesByKey = new HashMap<String, String>();
		/**
		 * True when at least one column is visible; decides whether header rows exist and so
		 * affects getRowOffset.
		 */
		private boolean _displayHeader = false;
		/**
		 * Requested header visibility, applied as row display. setHeaderVisibility separately
		 * toggles CSS visibility while a scrollable table is being filled.
		 */
		private boolean _headerVisible = true;
		/**
		 * Change flag set by clicks, focus moves and selection changes; getUpdatedProperties
		 * reports and clears it.
		 */
		private boolean _updated;
		/**
		 * Selected row keys; may be null until a selection is first set.
		 */
		private List<String> _selectedKeys;
		private boolean _selectable;
		private boolean _multipleSelect;
		/**
		 * Data-row index (not grid row) of the last row clicked, used as the anchor for
		 * shift-click ranges; reset to -1 whenever rows are added or removed.
		 */
		private int _lastRowClicked = -1;
		/**
		 * List of ComponentValues entries with NAME and ASCENDING, used to mark sorted header
		 * cells.
		 */
		private ArrayListValue _orderBy;
		private boolean _sortable;
		private LoadingPanelTimer _loadingPanelTimer;
		/**
		 * Enables tree rows: the first visible column holds an ExpandableTableCell per row, and
		 * child rows are shown or hidden under their parent.
		 */
		private boolean _hasExpandableRows;
		private boolean _hasFocus;
		/**
		 * Focus row and column are absolute grid coordinates, including header rows and leading
		 * drag-handle or checkbox columns.
		 */
		private int _focusRow;
		private int _focusCol;
		/**
		 * Cell widget entered for editing with Enter or F2, and its value at that moment; Escape
		 * restores that value while the widget still has focus.
		 */
		private Updatable _focusedUpdatable;
		private Object _focusedUpdatableOriginalValue;
		/**
		 * Enabled event types for the table; shared with a rebuilt grid by the copy constructor.
		 */
		private EventSupport _eventSupport = new EventSupport();
		private boolean _draggable;
		private boolean _selectByCheckboxEnabled;
		private boolean _selectByClickingRowsEnabled = true;		
		/**
		 * Used for columns configured to estimate text direction from each cell's text.
		 */
		private DirectionEstimator _textDirectionEstimator = WordCountDirectionEstimator.get();
		/**
		 * Turned on by the MISC "selectionSensitivity" value "text". Hyperlink cells then hold
		 * MyLabel widgets so a click on the text can be told apart from a click elsewhere in the
		 * cell.
		 */
		private boolean _createLabelsForHyperlinks;
		/**
		 * True when any visible column has a group name; adds a second header row holding the
		 * group captions.
		 */
		private boolean _columnsGrouped;

		//
		// Used for the support of the scrollable table
		//
		private boolean _scrollable;
		/**
		 * Header row elements, kept so their CSS visibility can be toggled; the second one exists
		 * only when columns are grouped.
		 */
		private Element _headerRow1;
		private Element _headerRow2;
		/**
		 * Window resize registration, held only while a scrollable grid is attached.
		 */
		private HandlerRegistration _resizeRegistration;
		/**
		 * Group caption cell to the columns under it, filled while building grouped headers and
		 * used to size and position the captions.
		 */
		private Map<Element, List<TableColumnComponent>> _columnsByGroupElement =
			new HashMap<Element, List<TableColumnComponent>>();
		/**
		 * Style name of the wrapper's parent as it was before LOADING was added to it.
		 */
		private String _outerWrapperStyleName;
		
		// Dynamically determined, not set by user
		private int _checkBoxColumn = -1;
		/**
		 * Set from mouse-down or space on a selection checkbox; updateCheckBoxColumn leaves that
		 * row's checkbox alone, and onClick treats a value other than -1 as "the checkbox itself
		 * was used".
		 */
		private int _userClickingCheckboxRow = -1; // -1 is not checking a checkbox, otherwise row number of being checked
		
		// Select all checkbox in the header
		private SelectionCheckBox _selectAll;
		// Set once construction is complete
		private boolean _initialized;
		// Set when column visibility changed and the grid must be rebuilt on the next fetch
		private boolean _reinitColumnsNeeded;
		// String for dragging multiple items
		private String _dragText;
		
		/**
		 * Time of the last processed mouse-down, compared against the next one for the IE checkbox
		 * guard.
		 */
		private long _lastMouseDown = 0; // Used to detect double (or consecutive) mouse events
		
		/**
		 * Only stores the wrapper; init must run before the grid is used.
		 */
		private InternalTable(Table parent)
		{
			_parent = parent;
		}
		
		/**
		 * Builds a replacement grid after column visibility changed. Collections such as _keys,
		 * _stylesByKey, _selectedKeys, _allColumns and _eventSupport are shared by reference with
		 * the old grid, not copied. Header elements, group map and select-all checkbox are
		 * rebuilt, and _reinitColumnsNeeded starts false again.
		 */
		private InternalTable(Table parent, InternalTable copyFrom, Data data)
		{
			//
			// Constructor used to recreate the Table.InternalTable after
			// columns have been shown/hidden post creation.
			//
			_parent = parent;

			_allColumns = copyFrom._allColumns;
			_checkBoxColumn = copyFrom._checkBoxColumn;
			_columnsGrouped = copyFrom._columnsGrouped;
			_createLabelsForHyperlinks = copyFrom._createLabelsForHyperlinks;
			_fetchMode = copyFrom._fetchMode;
			_displayHeader = copyFrom._displayHeader;
			_draggable = copyFrom._draggable;
			_eventSupport = copyFrom._eventSupport;
			_focusedUpdatable = copyFrom._focusedUpdatable;
			_focusedUpdatableOriginalValue = copyFrom._focusedUpdatableOriginalValue;
			_focusCol = copyFrom._focusCol;
			_focusRow = copyFrom._focusRow;
			_hasExpandableRows = copyFrom._hasExpandableRows;
			_hasFocus = copyFrom._hasFocus;
			_keys = copyFrom._keys;
			_lastRowClicked = copyFrom._lastRowClicked;
			_multipleSelect = copyFrom._multipleSelect;
			_orderBy = copyFrom._orderBy;
			_outerWrapperStyleName = copyFrom._outerWrapperStyleName;
			_selectedKeys = copyFrom._selectedKeys;
			_selectable = copyFrom._selectable;
			_stylesByKey = copyFrom._stylesByKey;
			_sortable = copyFrom._sortable;
			_updated = copyFrom._updated;
			_scrollable = copyFrom._scrollable;
			_selectByCheckboxEnabled = copyFrom._selectByCheckboxEnabled;
			_selectByClickingRowsEnabled = copyFrom._selectByClickingRowsEnabled;
			_textDirectionEstimator = copyFrom._textDirectionEstimator;
			
			//
			// Copy HTML attributes from original Table.InternalTable element to this one
			//
			copyAttributes(copyFrom.getElement(), getElement());
			
			//
			// Reinit and process
			//
			initColumns(_allColumns);
			if(_scrollable)
			{
				//
				// We need to make sure the header is hidden at this point because
				// when tryProcessResponse() finishes it will call updateHeaderWidths() and
				// at that point we will set the header visibility back to visible
				//
				setHeaderVisibility(false);
			}
			// Mouse-down and key-down are sunk so onBrowserEvent receives them.
			sinkEvents(Event.ONMOUSEDOWN | Event.ONKEYDOWN);
			// Re-applies the selectable flag, which also redraws row styles.
			setSelectable(copyFrom._selectable);
			// _headerVisible keeps its default of true in the new grid; only a hidden header needs
			// to be re-applied here.
			if(!copyFrom._headerVisible)
			{
				setHeaderVisible(false);
			}
			
			// Set before the response is processed so column property changes from then on redraw
			// or schedule a rebuild.
			_initialized = true;

			//
			// This will cause the fetched data to be put into this new
			// grid properly.
			//
			tryProcessResponse(data);
		}
		
		/**
		 * Copies every attribute name and value from one element to another through the DOM
		 * attributes list.
		 */
		private static native void copyAttributes(Element source, Element target)
		/*-{
			var i = 0;
			for(; i < source.attributes.length; i++)
			{
			    var att = source.attributes[i];
			    target.setAttribute(att.nodeName, att.nodeValue);
			}
		}-*/;
		
		/**
		 * Reads configuration from values in an order the later steps depend on: draggable and
		 * selection style come first because the checkbox column index and column offset are
		 * needed to lay out the header, and multi-select must be known before updateColumnStyles
		 * decides whether to add a select-all checkbox.
		 */
		private void init(ComponentValues values)
		{
			debug("Constructing a new Table");
			setCellPadding(0);
			WidgetUtil.setRole(this, values, "presentation");
			_draggable = values.getBoolean(Property.DRAGGABLE);
			values.remove(Property.DRAGGABLE);

			// Sorting on header clicks defaults to on when the property is absent.
			_sortable = values.getBoolean(Property.SORTABLE, true);
			_orderBy = (ArrayListValue)values.getValue(Property.ORDER_BY);
			_hasExpandableRows = values.getBoolean(Property.EXPANDABLE);
			_scrollable = values.getBoolean(Property.SCROLLABLE);
			
			// add selection by checkbox
			String selectionStyle = values.getString(Property.SELECTION_STYLE);
			// A null or unrecognised selection style leaves the defaults: selection by clicking
			// rows, no checkbox column.
			if(selectionStyle != null)
			{
				if(selectionStyle.equalsIgnoreCase("ROW"))
				{
					_selectByClickingRowsEnabled = true;
					_selectByCheckboxEnabled = false;
				}
				else if(selectionStyle.equalsIgnoreCase("CHECKBOX"))
				{
					_selectByClickingRowsEnabled = false;
					_selectByCheckboxEnabled = true;
				}
				else if(selectionStyle.equalsIgnoreCase("BOTH"))
				{
					_selectByClickingRowsEnabled = true;
					_selectByCheckboxEnabled = true;
				}
			}
			// Trace: draggable with checkboxes puts the drag handle in column 0 and the checkbox
			// in column 1; checkboxes alone put the checkbox in column 0; no checkboxes gives -1.
			if(_selectByCheckboxEnabled && _draggable)
			{
				// we need a column for drag handles as well
				_checkBoxColumn = 1;
			}
			else if(_selectByCheckboxEnabled)
			{
				// no need for a column for drag handles so column 0 gets checkboxes
				_checkBoxColumn = 0;
			}
			else
			{
				// no checkbox column
				_checkBoxColumn = -1;
			}
			
			// Multi-select defaults to true; this also updates aria-multiselectable on the
			// wrapper.
			setMultipleSelect(values.getBoolean(Property.MULTIPLE_SELECT, true)); // default to true

			// Builds the header rows from the column definitions; no data rows exist yet.
			initColumns(values);
			// Scrollable headers stay hidden until the first response has sized them in
			// updateHeaderWidths.
			if(_scrollable)
			{
				//
				// We need to make sure the header is hidden at this point because
				// when tryProcessResponse() finishes it will call updateHeaderWidths() and
				// at that point we will set the header visibility back to visible
				//
				setHeaderVisibility(false);
			}
			// Initial selection from values: no selection event, no row redraw (setSelectable
			// redraws next) and no change flag, so it is not reported back as a user change.
			setSelectedKeys(values.getList(Property.SELECTED_KEYS), false, false, false);
			sinkEvents(Event.ONMOUSEDOWN | Event.ONKEYDOWN);
			// Selectable defaults to true; this also draws row styles, including the initial
			// selection.
			setSelectable(values.getBoolean(Property.SELECTABLE, true)); // default to true
			set(Property.TABLE_LAYOUT, values.getValue(Property.TABLE_LAYOUT));
			// A false HEADER_VISIBLE hides the header rows through the row formatter.
			if(!values.getBoolean(Property.HEADER_VISIBLE))
			{
				setHeaderVisible(false);
			}
			
			// Marks the wrapper's first child element as presentational.
			_parent.getElement().getFirstChildElement().setAttribute("role", "presentation");
			
			// Column setters for HYPERLINK and STYLE only redraw, and VISIBLE only schedules a
			// rebuild, once this is set.
			_initialized = true;
			debug("Table construction complete");
		}
		
		/**
		 * Creates a column object for each TABLE_COLUMNS entry that is a ComponentValues; other
		 * entries are skipped, and a missing or empty list gives no columns.
		 */
		private void initColumns(ComponentValues values)
		{
			List<TableColumnComponent> allColumns = new ArrayList<TableColumnComponent>();
			
			//
			// Create the TableColumnComponents.
			//
			ArrayList<Value> columns = values.getList(Property.TABLE_COLUMNS);
			if(columns != null && !columns.isEmpty())
			{					
				for(Value column : columns)
				{
					if(column instanceof ComponentValues)
					{
						TableColumnComponent col = new
							TableColumnComponent(this, (ComponentValues)column);
						allColumns.add(col);
					}
				}
			}
			initColumns(allColumns);
		}
		
		/**
		 * Builds header rows for the visible columns. Every cell is turned into a TH, each
		 * column's caption or widget is placed in it, and grouped columns share a spanning caption
		 * in the top row while ungrouped ones span both rows. Ends by applying column styles and
		 * widths.
		 */
		private void initColumns(List<TableColumnComponent> allColumns)
		{
			_allColumns = allColumns;
			_visibleColumns = new ArrayList<TableColumnComponent>();
			
			_columnsGrouped = false;
			
			for(TableColumnComponent column : _allColumns)
			{
				// Columns are re-pointed at this grid because the copy constructor reuses column
				// objects from the old grid.
				column._table = this;
				if(column.isVisible())
				{
					_visibleColumns.add(column);
					if(column.getGroup() != null)
					{
						_columnsGrouped = true;
					}
				}
			}
			// No visible columns means no header rows, so getRowOffset becomes 0.
			_displayHeader = !_visibleColumns.isEmpty();
			
			
			if(_displayHeader)
			{
				int numColumns = _visibleColumns.size();
				// One extra grid column each for the drag handle and the selection checkbox.
				if(_draggable)
				{
					numColumns++;
				}	
				if(_selectByCheckboxEnabled)
				{
					numColumns++;
				}	
				int numRows = 1;
				if(_columnsGrouped)
				{
					numRows++;
				}	
				// Sizes the grid to the header rows only; data rows are added when data arrives.
				resize(numRows, numColumns);
				// Kept for setHeaderVisibility; row 1 exists only when grouped.
				_headerRow1 = getRowFormatter().getElement(0);
				if(_columnsGrouped)
				{
					_headerRow2 = getRowFormatter().getElement(1);
				}
				for(int row = 0; row < numRows; row++)
				{
					// Header rows get the TABLE_COLUMNS class and the ARIA row role.
					getRowFormatter().setStyleName(row, "TABLE_COLUMNS");
					WidgetUtil.setRole(getRowFormatter().getElement(row), "row");
				}
				HTMLTable.CellFormatter cellFormatter = getCellFormatter();
				//
				// We've added 1 or 2 columns and maybe a first row if columns are grouped
				// We need to mod all row 0 cells (+ row 1 if grouped) to be TH's instead
				// of TD's.
				//
				int colOffset = getColumnOffset();
				// Cells created by resize may be TDs; each header cell is swapped for a TH with
				// scope and role so the header is announced as column headers.
				for(int row = 0; row < numRows; row++)
				{
					for(int col = 0; col < numColumns; col++)
					{
						Element th = cellFormatter.getElement(row, col);
						if(th.getNodeName().equalsIgnoreCase("td"))
						{
							Element oldChild = (Element)th;
							th = DOM.createTH();
							oldChild.getParentElement().replaceChild(th, oldChild);
						}
						th.setAttribute("scope", "col");
						WidgetUtil.setRole(th, "columnheader");
					}
				}
				// Cell elements are captured in arrays before any are removed, because
				// removeFromParent shifts DOM cell indexes. Later steps address cells by element
				// and use getColumn(row, element) to find a cell's current index.
				Element row1[] = new Element[numColumns];
				Element row2[] = null;
				for(int col = 0; col < numColumns; col++)
				{
					row1[col] = cellFormatter.getElement(0, col);
				}
				if(_columnsGrouped)
				{
					row2 = new Element[numColumns];
					for(int col = 0; col < numColumns; col++)
					{
						row2[col] = cellFormatter.getElement(1, col);
					}
					
					//
					// Style the rows as Top and Bottom
					//
					getRowFormatter().getElement(0).addClassName("TOP");
					getRowFormatter().getElement(1).addClassName("BOTTOM");
				}
				
				// Trace for columns A (no group), B and C (group "g"), no leading columns: A's top
				// cell spans two rows and its bottom cell is removed; B's top cell becomes the "g"
				// caption with colspan 1 and B's text goes below; C raises the caption's colspan
				// to 2, its text goes below and its own top cell is removed.
				String lastGroup = null;
				Element lastGroupElement = null;
				int lastGroupColSpan = 0;
				for(int col = 0; col < numColumns; col++)
				{
					// The drag-handle column, or a checkbox column at index 0, gets an empty
					// caption; when grouped it spans both header rows.
					if(col == 0 && (_draggable || _checkBoxColumn == 0))
					{
						// Handling of drag handle or checkbox column
						setText(0, col, "");
						if(_columnsGrouped)
						{
							row1[col].setAttribute("rowspan", "2");
							row1[col].getStyle().setTop(0, Unit.PX);
							row2[col].removeFromParent();
						}
					}
					else if(col == 1 && _checkBoxColumn == 1)
					{
						// Handling of checkbox column
						if(_columnsGrouped)
						{
							// A checkbox column at index 1 spans both header rows when grouped;
							// its caption is filled later by updateColumnStyles.
							row1[col].setAttribute("rowspan", "2");
							row1[col].getStyle().setTop(0, Unit.PX);
							row2[col].removeFromParent();
						}
					}
					else
					{
						// Grid column minus the leading columns gives the visible column index.
						TableColumnComponent colComp = _visibleColumns.get(col - colOffset);
						String group = colComp.getGroup();
						// A column with a custom header widget gets that widget in its cell
						// instead of caption text; the widget is detached from any previous parent
						// first.
						if(colComp.isWidget())
						{
							Widget w = (Widget)colComp.getWidget();
							w.removeFromParent();
							if(_columnsGrouped)
							{
								if(group == null)
								{
									setWidget(0, getColumn(0, row1[col]), w);
									row1[col].setAttribute("rowspan", "2");
									row1[col].getStyle().setTop(0, Unit.PX);
									row2[col].removeFromParent();
									colComp.setElement(row1[col]);
								}
								else
								{
									// Only consecutive columns with the same group merge under one
									// caption; a repeated group name after a different one starts
									// a new caption.
									if(lastGroup != null && lastGroup.equals(group))
									{
										lastGroupColSpan++;
										lastGroupElement.setAttribute("colspan", "" + lastGroupColSpan);
										setWidget(1, getColumn(1, row2[col]), w);
										colComp.setGroupElement(lastGroupElement);
										row1[col].removeFromParent();
									}
									else
									{
										// New group with component - create label
										lastGroupElement = row1[col];
										lastGroupColSpan = 1;
										DOM.setInnerText(lastGroupElement, group);
										UIObject.setStyleName(lastGroupElement, "TABLE_COLUMN_GROUP");
										setWidget(1, getColumn(1, row2[col]), w);
										colComp.setGroupElement(lastGroupElement);
									}
									// Grouped columns are addressed by their bottom-row cell,
									// which later receives width, position and sort classes.
									colComp.setElement(row2[col]);
								}
							}
							else
							{
								setWidget(0, getColumn(0, row1[col]), w);
								colComp.setElement(row1[col]);
							}
						}
						else
						{
							if(_columnsGrouped)
							{
								if(group == null)
								{
									DOM.setInnerText(row1[col], colComp.getText());
									row1[col].setAttribute("rowspan", "2");
									row1[col].getStyle().setTop(0, Unit.PX);
									row2[col].removeFromParent();
									colComp.setElement(row1[col]);
								}
								else
								{
									if(lastGroup != null && lastGroup.equals(group))
									{
										lastGroupColSpan++;
										lastGroupElement.setAttribute("colspan", "" + lastGroupColSpan);
										DOM.setInnerText(row2[col], colComp.getText());
										colComp.setGroupElement(lastGroupElement);
										row1[col].removeFromParent();
									}
									else
									{
										// New group - create label
										lastGroupElement = row1[col];
										lastGroupColSpan = 1;
										DOM.setInnerText(lastGroupElement, group);
										UIObject.setStyleName(lastGroupElement, "TABLE_COLUMN_GROUP");
										
										DOM.setInnerText(row2[col], colComp.getText());
										colComp.setGroupElement(lastGroupElement);
									}
									colComp.setElement(row2[col]);
								}
							}
							else
							{
								DOM.setInnerText(row1[col], colComp.getText());
								colComp.setElement(row1[col]);
							}
						}
						// Ungrouped columns set lastGroup to null, which also ends any running
						// merge.
						lastGroup = group;
					}
				}
				// Records, for each group caption cell, its columns in visible order;
				// updateHeaderWidths uses the first and last to size the caption.
				if(_columnsGrouped)
				{
					for(TableColumnComponent col : _visibleColumns)
					{
						Element groupElement = col.getGroupElement();
						if(groupElement != null)
						{
							List<TableColumnComponent> groupColumns = _columnsByGroupElement.get(groupElement);
							if(groupColumns == null)
							{
								groupColumns = new ArrayList<TableColumnComponent>();
								_columnsByGroupElement.put(groupElement, groupColumns);
							}
							groupColumns.add(col);
						}
					}
				}
				
				// Applies column classes, the select-all checkbox and sort markers to the new
				// header cells.
				updateColumnStyles();
			}
			else
			{
				//
				// We have to have at least one column to account for the widget
				// columns.
				//
				resize(0, 1);
			}
			
			// Width settings are applied to the table's col elements after the header exists.
			updateColumnWidths();
		}
		
		private boolean isEditable()
		{
			// True as soon as one visible column is editable; hidden columns do not count.
			for(TableColumnComponent tcc : _visibleColumns)
			{
				if(tcc.isEditable())
				{
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Every sunk event first moves the hidden focus panel over the target cell, so focusing it
		 * keeps the browser scrolled near that cell; then mouse-down and key-down are handled.
		 */
		@Override
		public void onBrowserEvent(Event e)
		{			
			Style focusStyle = _parent._focusPanel.getElement().getStyle();
			// Move focus panel to the target cell
			Element el = getEventTargetCell(e);
			if(el != null)
			{
				// The panel is positioned relative to the grid's own absolute position. For
				// example a cell at page x 250 in a grid at x 200 gives left 50px.
				int containerLeft = getAbsoluteLeft();
				int containerTop = getAbsoluteTop();
				int left = DOM.getAbsoluteLeft(el) - containerLeft;
				int top = DOM.getAbsoluteTop(el) - containerTop;
				focusStyle.setLeft(left, Unit.PX);
				focusStyle.setTop(top, Unit.PX);
			}
			switch(e.getTypeInt())
			{
			case Event.ONMOUSEDOWN:
				// The table takes ownership of focus for this click, so the event does not travel
				// to enclosing widgets.
				e.stopPropagation(); // TABLE takes ownership of focus
				// Check double mouse event on IE and only process click on a Checkbox once for IE
				boolean processMouseDown = true;  
				// On IE, a second mouse-down on the checkbox column within 500 ms is ignored. For
				// example a mouse-down 300 ms after the last processed one is skipped and resets
				// the timestamp to 0, so the next mouse-down is processed again.
				if (Browser.getType() == Browser.IE &&
					getCellClicked(e)._col == _checkBoxColumn && 
					_selectByCheckboxEnabled && 
					System.currentTimeMillis() - _lastMouseDown < 500)
				{
					processMouseDown = false; // Ignore click
				}
				if (processMouseDown)
				{
					onMouseDown(e);
					_lastMouseDown = System.currentTimeMillis();
				}
				else
				{
					_lastMouseDown = 0;
				}
				break;
			case Event.ONKEYDOWN:
				// Key-downs use the same handler as those forwarded from the focus panel.
				onKeyDown(e);
				return;
			}
		}
		
		private boolean isScrollable()
		{
			return _scrollable;
		}
		
		@Override
		public void setVisible(boolean visible)
		{
			super.setVisible(visible);
		}
		
		@Override
		protected void onLoad()
		{
			debug("onLoad()");
			super.onLoad();
			// Window resize is only needed to recompute header widths for scrollable grids.
			if(_scrollable)
			{
			    _resizeRegistration = Window.addResizeHandler(this);
			}
		}
		
		@Override
		protected void onUnload()
		{
			debug("onUnLoad()");
			// Removing the handler on detach keeps a detached grid from reacting to window
			// resizes; it is registered again on the next attach.
			if(_resizeRegistration != null)
			{
			    _resizeRegistration.removeHandler();
			    _resizeRegistration = null;
			}
			super.onUnload();
		}
		
		public void onResize(ResizeEvent event)
		{
			if(_scrollable)
			{
				updateHeaderWidths();
			}
		}

		/**
		 * Finds the current DOM index of a cell element within a row by linear search; throws if
		 * the element is not in that row.
		 */
		private int getColumn(int row, Element e)
		{
			int numCols = getColumnCount();
			HTMLTable.CellFormatter formatter = getCellFormatter();
			for(int col = 0; col < numCols; col++)
			{
				if(formatter.getElement(row, col) == e)
				{
					return col;
				}
			}
			throw new RuntimeException();
		}
		
		@Override
		protected void insertCell(int row, int column)
		{
			// Header rows, including the second one when grouped, get TH cells instead of the TDs
			// that the base grid inserts.
			if(_displayHeader && (row == 0 || (row == 1 && _columnsGrouped)))
			{
				//
				// GWT doesn't support TH, so we don't want to call the Grid's insertCell()
				// implementation, which creates a TD. Instead, we create a TH.
				//
				Element tr = getRowFormatter().getElement(row);
				Element th = DOM.createTH();
				DOM.insertChild(tr, th, column);
			}
			else
			{
				super.insertCell(row, column);
			}
		}
		
		private void onKeyDown(NativeEvent e)
		{
			// _hasFocus true means the grid is in cell-navigation mode; false means focus is
			// elsewhere, such as inside a widget being edited.
			if(_hasFocus)
			{
				onKeyDownWhileFocused(e);
			}
			else
			{
				onKeyDownWhileNotFocused(e);
			}
		}

		private void onKeyDownWhileFocused(NativeEvent e)
		{
			// Arrows move the focused cell, Home/End with Ctrl jump to a corner, Enter and F2
			// enter or edit a cell, and space activates or selects.
			switch(e.getKeyCode())
			{
			case KeyCodes.KEY_UP:
				onKeyUpArrowWhileFocused(e);
				break;
			case KeyCodes.KEY_DOWN:
				onKeyDownArrowWhileFocused(e);
				break;
			case KeyCodes.KEY_RIGHT:
				onKeyRightArrowWhileFocused(e);
				break;
			case KeyCodes.KEY_LEFT:
				onKeyLeftArrowWhileFocused(e);
				break;
			case KeyCodes.KEY_HOME:
				onKeyHomeWhileFocused(e);
				break;
			case KeyCodes.KEY_END:
				onKeyEndWhileFocused(e);
				break;
			case KeyCodes.KEY_ENTER:
			case KeyCodes.KEY_F2:
				onKeyEnterWhileFocused(e);
				break;
			case KeyCodes.KEY_SPACE:
				onKeySpaceWhileFocused(e);
				break;
			}
		}
		
		private void onFocus()
		{
			// Repeated focus events are ignored so the FOCUS style and focus notifications are
			// applied once per focus gain.
			if(_hasFocus)
			{
				//
				// Ignore.
				//
				return;
			}

			_hasFocus = true;
			WidgetUtil.onFocus(_parent, null, true, false);
			// With the header hidden, focus cannot rest on a header row. For example with two
			// header rows, _focusRow 0 and five grid rows, focus moves to row 2.
			if(!_headerVisible && _focusRow < getRowOffset() && getRowCount() > getRowOffset())
			{
				_focusRow = getRowOffset();
			}
			setFocus(_focusRow, _focusCol, true, false);
		}
		
		private void onBlur()
		{
			if(!_hasFocus)
			{
				return;
			}
			_hasFocus = false;
			WidgetUtil.onBlur(_parent);
			// Removes the FOCUS class only if the remembered cell is still within range after rows
			// or columns changed.
			if(_focusRow < getRowCount() && _focusCol < _visibleColumns.size())
			{
				getCellFormatter().removeStyleName(_focusRow, _focusCol, "FOCUS");
			}
		}
		
		private MyCell getCellClicked(Event e)
		{			
			Element td = getEventTargetCell(e);
			if(td != null)
			{
				// Uses the row index within its section and the cell's DOM index; in grouped
				// header rows that index can differ from the logical column because some cells
				// were removed.
				int row = TableRowElement.as(td.getParentElement()).getSectionRowIndex();
				int col = TableCellElement.as(td).getCellIndex();
				return new MyCell(row, col);
			}
			return null;
		}
		
		private void onKeySpaceWhileFocused(NativeEvent e)
		{
			// Keeps the browser from scrolling the page on space.
			e.preventDefault();
			Widget w = null;
			try
			{
			    w = getWidget(_focusRow, _focusCol);
			}
			catch(Throwable ex)
			{
				//
				// Column might not have a Widget.
				//
			}
			
			SelectionCheckBox selectCheckBox = null;
			// The first button or checkbox found in the focused cell is activated instead of
			// changing row selection.
			for(IComponent c : WidgetUtil.getComponents(w))
			{
				if(c instanceof Button)
				{
					((Button)c).fireActionPerformed();
					return;
				}
				else if(c instanceof CheckBox)
				{
					boolean value = ((CheckBox)c).getValue();
					((CheckBox)c).setValue(!value, true); 
					return;
				}
			}
			
			// Hack to keep us firing valueChanged properly
			if(w instanceof SelectionCheckBox && 
		       _selectByCheckboxEnabled && 
		       _focusCol == _checkBoxColumn)
			{
				// Marks the row whose selection checkbox is being toggled before the click runs,
				// so updateCheckBoxColumn leaves it alone; the checkbox is then flipped by hand
				// after onClick.
				_userClickingCheckboxRow = _focusRow;
				selectCheckBox = (SelectionCheckBox)w;
			}
			// Treated as a click on the focused cell, with the shift and ctrl state of the key
			// event.
			onClick(_focusRow, _focusCol, e.getShiftKey(), e.getCtrlKey(), true); // mimic clicking here
			if(selectCheckBox != null)
			{
				boolean value = ((SelectionCheckBox)w).getValue();
				((SelectionCheckBox)w).setValue(!value, true);
			}
		}

		private void onKeyUpArrowWhileFocused(NativeEvent e)
		{
			int newFocusRow = _focusRow - 1;
			int newFocusCol = _focusCol;
			HTMLTable.RowFormatter formatter = getRowFormatter();
			
			//
			// If the previous row is not visible, skip to the row before it.
			//
			while(newFocusRow >= 0 && !formatter.isVisible(newFocusRow))
			{
				// Rows hidden under collapsed tree nodes are skipped.
				--newFocusRow;
			}

			if(newFocusRow >= 0)
			{				
				// Rows can have fewer cells than the current column, as in a grouped header row
				// after cells were removed, so the column moves left until a cell exists.
				while(newFocusCol >= 0 && !exists(newFocusRow, newFocusCol))
				{
					--newFocusCol;
				}
				if(newFocusCol >= 0)
				{
					setFocus(newFocusRow, newFocusCol, true, true);
					e.preventDefault();
				}
			}
		}
		
		/**
		 * Tries to get the element of the cell. If it is null or cannot be
		 * found, the cell doesn't exist.
		 */
		private boolean exists(int row, int col)
		{
			try
			{
		    	Element td = getCellFormatter().getElement(row, col);
		    	return td != null;
			}
			catch(Throwable t)
			{
				return false;
			}
		}

		private void onKeyRightArrowWhileFocused(NativeEvent e)
		{
			Widget w = getWidget(_focusRow, _focusCol);
			// On a collapsed non-leaf tree cell, right arrow expands it instead of moving.
			if(w instanceof ExpandableTableCell)
			{
				ExpandableTableCell etc = (ExpandableTableCell)w;
				if(!etc.isLeaf() && !etc.isExpanded())
				{
					etc.expandOrCollapse(true);
					return;
				}
			}
			
			int newFocusRow = _focusRow;
			int newFocusCol = _focusCol + 1;
			if(exists(newFocusRow, newFocusCol))
			{
				setFocus(newFocusRow, newFocusCol, true, true);
				e.preventDefault();
			}
		}

		private void onKeyLeftArrowWhileFocused(NativeEvent e)
		{
			Widget w = getWidget(_focusRow, _focusCol);
			if(w instanceof ExpandableTableCell)
			{
				ExpandableTableCell etc = (ExpandableTableCell)w;
				// On an expanded tree cell, left arrow collapses it instead of moving.
				if(etc.isExpanded())
				{
					etc.expandOrCollapse(true);
					return;
				}
			}
			
			if(_focusCol > 0)
			{
				setFocus(_focusRow, _focusCol - 1, true, true);
				e.preventDefault();
			}
		}
		
		private void onKeyHomeWhileFocused(NativeEvent e)
		{
			// Ctrl+Home moves to cell (0,0), which is a header cell when a header exists.
			if(e.getCtrlKey())
			{
			    setFocus(0, 0, true, true);
			}
		}
		
		private void onKeyEndWhileFocused(NativeEvent e)
		{
			if(e.getCtrlKey())
			{
			    // Ctrl+End moves to the last row and last column.
			    setFocus(getRowCount() - 1, getColumnCount() - 1, true, true);
			}
		}
		
		private void onKeyDownArrowWhileFocused(NativeEvent e)
		{
			HTMLTable.RowFormatter formatter = getRowFormatter();
			int newFocusRow = _focusRow + 1;
			int newFocusCol = _focusCol;
			int numRows = getRowCount();
			
			//
			// If the next row is not visible, that is because it is a child
			// row that is not displayed. In that case, skip to the next row.
			//
			while(newFocusRow < numRows && !formatter.isVisible(newFocusRow))
			{
				// Hidden child rows are skipped going down as well.
				++newFocusRow;
			}
			
			if(newFocusRow < numRows)
			{
				// Moves left until the target row has a cell at that column.
				while(!exists(newFocusRow, newFocusCol))
				{
					--newFocusCol;
				}
			    setFocus(newFocusRow, newFocusCol, true, true);
			    e.preventDefault();
			}
		}
		
		private boolean isFocusedCellEditable()
		{
			if(_focusRow >= getRowOffset())
			{
				// Header rows and the leading columns never count as editable; a negative column
				// index returns false.
				int colIndex = _focusCol - getColumnOffset();
				return (colIndex >= 0 && _visibleColumns.get(colIndex).isEditable());
			}
			return false;
		}
		
		/**
		 * If there is an editable cell, then pressing enter just
		 * fires the event. Otherwise, it enters the cell through the
		 * first focusable component.
		 */
		private void onKeyEnterWhileFocused(NativeEvent e)
		{
			if(isFocusedCellEditable())
			{
			    WidgetUtil.fireKeyPressed(
			    		_parent, e.getKeyCode(), e.getShiftKey(), e.getCtrlKey());
			}
			else
			{
				Widget w = getWidget(_focusRow, _focusCol);
				if(w != null && w instanceof IComponent && !(w instanceof ExpandableTableCell))
				{
					// On a header cell, Enter fires a synthetic click on each descendant whose
					// style contains "popup_indicator" but not "popup_indicator_wrapper", compared
					// in lower case.
					if(_displayHeader && (_focusRow == 0 || (_focusRow == 1 && _columnsGrouped)))
					{
						//
						// Simulate a click on the popup indicator in the header
						//
						List<IComponent> children = ((IComponent)w).getComponents(true);
						if(children != null)
						{
							for(IComponent child : children)
							{
								String style = ((UIObject)child).getStyleName();
								if(style == null)
								{
									continue;
								}
								if(style.toLowerCase().indexOf("popup_indicator_wrapper") != -1)
								{
									continue;
								}
								if(style.toLowerCase().indexOf("popup_indicator") != -1)
								{
									NativeEvent clickEvent =
										Document.get().createClickEvent(
												0,
					                            e.getScreenX(), e.getScreenY(),
					                            e.getClientX(), e.getClientY(),
					                            e.getCtrlKey(), e.getAltKey(), e.getShiftKey(), e.getMetaKey());
									DomEvent.fireNativeEvent(clickEvent, (HasHandlers)child);
								}
							}
						}
					}
					else
					{
					    // Off the header, Enter moves focus into the first focusable component of
					    // the cell that has a non-empty tabindex.
					    Focusable focusable = getFirstFocusable(w);
					    if(focusable != null)
					    {
					    	if(focusable instanceof Updatable)
					    	{
					    		// Remembered, with its current value, so Escape can restore it and
					    		// so the focus-changed notification below is skipped.
					    		_focusedUpdatable = (Updatable)focusable;
					    		_focusedUpdatableOriginalValue = _focusedUpdatable.getCurrentValue();
					    		focusable.setFocus();
					    	}
					    	else
					    	{
					    	    // For non-updatable components the key event is consumed here.
					    	    focusable.setFocus();
						    	e.preventDefault();
						    	e.stopPropagation();
					    	}
					    }
					}
				}
			    // When no updatable widget was entered and FOCUS_CHANGED is enabled, the change
			    // flag is set and a focus change is fired, so the next getUpdatedProperties
			    // carries the focused cell.
			    if(_focusedUpdatable == null && isEnabled(EventType.FOCUS_CHANGED))
			    {
			    	_updated = true;
			    	WidgetUtil.fireFocusChanged();
			    }
			}
		}

		private static Focusable getFirstFocusable(Widget w)
		{
			for(IComponent c : WidgetUtil.getComponents(w))
			{
				if(isFocusableForUs(c))
				{
					return (Focusable)c;
				}
			}
			return null;
		}

		/**
		 * Criteria: is focusable and has a tab index on the inner element.
		 */
		private static boolean isFocusableForUs(IComponent c)
		{
			if(c instanceof Focusable && ((Focusable)c).canReceiveFocusRightNow())
			{
				// An empty or whitespace-only tabindex does not count.
				String tabIndex = ((Widget)c).getElement().getAttribute("tabindex");
				if(tabIndex != null && tabIndex.trim().length() > 0)
				{
					return true;
				}
			}
			return false;
		}
		
		private void onKeyDownWhileNotFocused(NativeEvent e)
		{
			// While a widget inside an editable focused cell has focus, Tab, Enter, Escape and F2
			// are handled here and nothing else is.
			if(isFocusedCellEditable())
			{
				switch(e.getKeyCode())
				{
			case KeyCodes.KEY_TAB:
				// Tab first cycles through the cell's own focusables. For a cell with three
				// focusables and focus on the second, Tab focuses the third; with focus on the
				// third, the key is consumed and reported as a key press on the table.
				FocusableCell currentFocusableCell = createFocusableCell(_focusRow, _focusCol);
				if(currentFocusableCell != null)
				{
					//
					// Move between the focusables inside the cell before
					// leaving it.
					//
					if(currentFocusableCell.hasMoreThanOneFocusable())
					{
						e.preventDefault();
						e.stopPropagation();
						if(e.getShiftKey())
						{
							if(!currentFocusableCell.doesFirstFocusableHaveFocus())
							{
								currentFocusableCell.focusPrevious();
								break;
							}
						}
						else
						{
							if(!currentFocusableCell.doesLastFocusableHaveFocus())
							{
								currentFocusableCell.focusNext();
								break;
							}
						}
					}
					
					e.preventDefault();
					e.stopPropagation();
				
					//
					// This key press should unfocus the table cell and then focus the next
					// component on the Page.
					//
					WidgetUtil.fireKeyPressed(
						_parent, e.getKeyCode(), e.getShiftKey(), e.getCtrlKey());
				}
				break;
			case KeyCodes.KEY_ENTER:
			case KeyCodes.KEY_ESCAPE:
			case KeyCodes.KEY_F2:
				// Enter, Escape and F2 inside an editable cell are reported as key presses on the
				// table.
				WidgetUtil.fireKeyPressed(
						_parent, e.getKeyCode(), e.getShiftKey(), e.getCtrlKey());
				break;
				}
				return;
			}
			
			switch(e.getKeyCode())
			{
			// When the focused cell is not editable, these keys end editing of a widget entered
			// with Enter and return focus to cell navigation.
			case KeyCodes.KEY_ENTER:
			case KeyCodes.KEY_ESCAPE:
			case KeyCodes.KEY_F2:
				//
				// This handles stopping the editing of a table cell. The
				// table will get focus back after this key event.
				//
				boolean restoreFocus = _focusedUpdatable != null || e.getKeyCode() == KeyCodes.KEY_ESCAPE;
				
				//
				// We need to restore the value of the modified component to what it was
				// before we edited it.
				//
				if(_focusedUpdatable != null && 
					e.getKeyCode() == KeyCodes.KEY_ESCAPE &&
					((Focusable)_focusedUpdatable).hasFocus())
				{ 
					// The value is restored only on Escape and only while the edited widget still
					// has focus.
					_focusedUpdatable.restoreValue(_focusedUpdatableOriginalValue);
				}
				_focusedUpdatable = null;
				_focusedUpdatableOriginalValue = null;

				if(restoreFocus)
				{
					// Returns to cell-navigation mode and redraws the FOCUS style; a no-op if the
					// grid already has focus.
					onFocus();
				}
				break;
			}
		}
		
		private FocusableCell createFocusableCell(int row, int col)
		{
			// Null for negative coordinates, a cell without a component, or a component with no
			// focusables.
			if(row >= 0 && col >= 0)
			{
				Widget currentCell = getWidget(row, col);
				if(currentCell != null && currentCell instanceof IComponent)
				{
					List<Focusable> focusables = WidgetUtil.getFocusableComponents(
						(IComponent)currentCell,
						true); 
					if(focusables.size() > 0)
					{
						return new FocusableCell(row, col, focusables);
					}
				}
			}
			return null;
		}
		
		private FocusableCell getLastFocusableCell()
		{
			int numRows = getRowCount();
			int numCols = getColumnCount();
			// Starts the backward search from the bottom-right cell.
			return getPreviousFocusableCell(numRows - 1, numCols - 1);
		}
		
		private FocusableCell getPreviousFocusableCell()
		{
			return getPreviousFocusableCell(_focusRow, _focusCol - 1);
		}
		
		/**
		 * Returns null rather than throwing for out-of-range or changed cells; many callers depend
		 * on that null.
		 */
		@Override
		public Widget getWidget(int row, int column)
		{
			try
			{
			    return super.getWidget(row, column);
			}
			catch(Throwable t)
			{
				// Screen modification - either instance was not found or it was changed
				return null;
			}
		}
		
		private FocusableCell getPreviousFocusableCell(int startRow, int startCol)
		{
			int numCols = getColumnCount();
			HTMLTable.RowFormatter formatter = getRowFormatter();
			// With FOCUS_CHANGED enabled, a cell qualifies when its column has FOCUS_CHANGED
			// enabled; otherwise it needs a focusable component that is not a tree cell. The first
			// qualifying cell is returned, even if createFocusableCell gives null for it.
			boolean focusChangedEnabled = isEnabled(EventType.FOCUS_CHANGED);
			int columnOffset = getColumnOffset();
			
			for(int row = startRow; row >= 0; row--)
			{
				if(formatter.isVisible(row))
				{
					if(row != startRow)
					{
						// Rows after the start row are scanned from their last column.
						startCol = numCols - 1;
					}
					for(int col = startCol; col >= 0; col--)
					{
						Widget w = getWidget(row, col);
						if(focusChangedEnabled)
						{
							if(row > 0 || !_displayHeader)
							{
								if(_visibleColumns.get(col - columnOffset).isEnabled(EventType.FOCUS_CHANGED))
								{
								    return createFocusableCell(row, col);
								}
							}
						}
						else if(w != null && w instanceof IComponent && !(w instanceof ExpandableTableCell))
						{
							Focusable focusable = getFirstFocusable(w);
							if(focusable != null)
							{
								return createFocusableCell(row, col);
							}
						}
					}
				}
			}
			return null;
		}
		
		private FocusableCell getFirstFocusableCell()
		{
			return getNextFocusableCell(0, 0);
		}
		
		private FocusableCell getNextFocusableCell()
		{			
			// Starts just right of the focused cell.
			return getNextFocusableCell(_focusRow, _focusCol + 1);
		}
		
		private FocusableCell getNextFocusableCell(int startRow, int startCol)
		{
			int numRows = getRowCount();
			int numCols = getColumnCount();
			HTMLTable.RowFormatter formatter = getRowFormatter();
			boolean focusChangedEnabled = isEnabled(EventType.FOCUS_CHANGED);
			int columnOffset = getColumnOffset();
			
			for(int row = startRow; row < numRows; row++)
			{
				if(formatter.isVisible(row))
				{
					if(row != startRow)
					{
						// Rows after the start row are scanned from column 0.
						startCol = 0;
					}
					for(int col = startCol; col < numCols; col++)
					{
						Widget w = getWidget(row, col);
						if(focusChangedEnabled)
						{
							// Header rows are skipped in this mode.
							if(row >= getRowOffset())
							{
								if(_visibleColumns.get(col - columnOffset).isEnabled(EventType.FOCUS_CHANGED))
								{
								    return createFocusableCell(row, col);
								}
							}
						}
						else if(w != null && w instanceof IComponent && !(w instanceof ExpandableTableCell))
						{
							Focusable focusable = getFirstFocusable(w);
							if(focusable != null)
							{
								return createFocusableCell(row, col);
							}
						}
					}
				}
			}
			return null;
		}
		
		private void setFocus(int row, int col, boolean addStyle, boolean scrollIntoView)
		{
			HTMLTable.CellFormatter formatter = getCellFormatter();
			Element td = formatter.getElement(row, col);
			// Gives the cell an id so it can be named in aria-activedescendant.
			ensureCellIdSet(row, col, td);
			// Moving to another cell removes FOCUS from the old one and marks a change;
			// re-focusing the same cell does not set the change flag.
			if(row != _focusRow || col != _focusCol)
			{
				formatter.removeStyleName(_focusRow, _focusCol, "FOCUS");
				_updated = true;
			}
	    	_focusRow = row;
	    	_focusCol = col;
	    	if(addStyle)
	    	{
	    	    formatter.addStyleName(_focusRow, _focusCol, "FOCUS");
	    	}
	    	if(scrollIntoView)
	    	{
	    		scrollFocusCellIntoView();
	    	}

	    	// Points the wrapper's aria-activedescendant at the newly focused cell.
	    	_parent.updateActiveDescendant(td.getId());
		}
		
		private void scrollFocusCellIntoView()
		{
			try
			{
				// Failure here is caught and printed because the remembered cell may no longer
				// exist.
				getCellFormatter().getElement(_focusRow, _focusCol).scrollIntoView();
			}
			catch(Throwable t)
			{
				//
				// The focus cell may not exist on the client.
				//
				t.printStackTrace();
			}
		}
		
		private void ensureCellIdSet(int row, int col, Element td)
		{
			if(td.getId() == null || td.getId().equals(""))
			{
				// For example a wrapper id "t1" with row 2 and column 3 gives "t1_2_3".
				td.setId(_parent.getID() + "_" + row + "_" + col);
			}
		}

		private void fetch(FetchMode fetchMode, DataRequest request)
		{
			// The mode is a field, read when this request's response arrives in
			// tryProcessResponse.
			_fetchMode = fetchMode;
			showLoadingPanel();
	        // The FETCH start is paired with an end dispatched in onSuccess or onFailure.
	        WidgetUtil.dispatchEventStart(this, EventType.FETCH);
			ServiceFactory.getInstance().createService().getData(request, this);
		}
		
		private void fetchChildren(String key)
		{
			Page page = Page.getInstance();
			// Child rows are fetched with the INSERT mode so they are placed right after their
			// parent and its existing descendants.
			fetch(
				FetchMode.INSERT, DataRequest.createChildrenRequest(
					page.getID(),
					page.getSerialNumber(),
					_parent.getID(),
					key,
					page.getState()));
		}
		
		private void showLoadingPanel()
		{
			if(getParent() != null && getParent().getParent() != null)
			{
				// The style is saved before LOADING is added so getOuterWrapperStyleName returns
				// it without LOADING.
				_outerWrapperStyleName = getParent().getParent().getStyleName();
				getParent().getParent().addStyleName("LOADING");
			}
			if(_loadingPanelTimer == null)
			{
				_loadingPanelTimer = new LoadingPanelTimer(_parent);
			}
			// The loading panel appears only if the response takes longer than 500 ms;
			// hideLoadingPanel cancels the timer.
			_loadingPanelTimer.schedule(500);
		}
		
		private void hideLoadingPanel()
		{
			if(getParent() != null && getParent().getParent() != null)
			{
			    getParent().getParent().removeStyleName("LOADING");
			}
			if(_loadingPanelTimer != null)
			{
			    _loadingPanelTimer.hide();
			}
		}
		
		private String getOuterWrapperStyleName()
		{
			// Lazily reads the wrapper's parent style when no fetch has stored it yet.
			if(_outerWrapperStyleName == null)
			{
				_outerWrapperStyleName = getParent().getParent().getStyleName();
			}
			return _outerWrapperStyleName;
		}
		
		@Override
		public void onSuccess(Data data)
		{
			debug("onSuccess!");
			// A response makes any remembered checkbox-click row stale.
			_userClickingCheckboxRow = -1;
			
			try
			{
				// A column visibility change since the last fetch means the header must be
				// rebuilt, so a new grid is built from this one and the response.
				if(_reinitColumnsNeeded)
				{
					// Hidden here while this grid is still attached: after setGrid removes it,
					// getParent() is null and the finally block can no longer clear LOADING.
					hideLoadingPanel();
					_parent.setGrid(new InternalTable(_parent, this, data));
				}
				else
				{
					tryProcessResponse(data);
				}					
			}
			catch(Throwable t)
			{
				// Any failure while merging the response is handed to the shared exception
				// handler, and the finally block still hides the loading panel and ends the FETCH
				// event.
				ExceptionUtil.handleException(t);
				return;
			}
			finally
			{
				hideLoadingPanel();
				WidgetUtil.dispatchEventEnd(this, EventType.FETCH);
			}
		}
		
		/**
		 * Merges one data response into the grid according to _fetchMode. It flattens tree rows,
		 * sizes the grid, maps each row key to a grid row, writes cells, then refreshes focus,
		 * alignment, visibility, row styles, select-all and header sizes.
		 */
		private void tryProcessResponse(Data data)
		{			
			int numColumns = _visibleColumns.size();
			// Without visible columns there are no cells to write, so the response is dropped.
			if(numColumns == 0)
			{
				//
				// This should not be allowed.
				//
				WidgetUtil.debug("Table received data but no columns have been defined!");
				return;
			}
						
			// A children response is always merged by insertion, whatever mode the fetch was
			// started with.
			if(data.getRequestType() == DataRequestType.CHILDREN)
			{
				_fetchMode = FetchMode.INSERT;
			}
			
			List<ComponentValues> rows = data.getRows();
			int numExistingChildren = 0;
			// For children, the parent's current descendant count decides where new rows go, their
			// indent is one more than the parent's, and their keys are registered on the parent
			// cell.
			if(_hasExpandableRows)
			{
				Integer indent = null;
				if(data.getRequestType() == DataRequestType.CHILDREN)
				{
					//
					// Find out how many children it currently has. We want to
					// insert the new elements after.
					//
					Widget parentCell = getFirstColumnWidgetFor(data.getParentKey());
					if(parentCell != null && parentCell instanceof ExpandableTableCell)
					{
						//
						// We need to count the number of existing (recursive) children
						// that the row we are fetching children into already has.
						// We are using the list of keys to count them, so the
						// keys need to be already created at this point.
						//
						numExistingChildren = getChildKeys(data.getParentKey(), true).size();
						ExpandableTableCell etc = (ExpandableTableCell)parentCell;
						indent = etc.getIndent() + 1;
						for(ComponentValues row : rows)
						{
						    etc.addChild(row.getString(Property.KEY));
						}
					}
				}
				else if(_fetchMode == FetchMode.ADD_OR_UPDATE)
				{
					//
					// Remove the existing children of the received rows.
					//
					List<String> keysToRemove = new ArrayList<String>();
					// For ADD_OR_UPDATE, existing descendants of each received row are removed,
					// since the response carries that row's nested children again.
					for(ComponentValues row : rows)
					{
						String parentKey = row.getString(Property.KEY);
						for(String childKey : getChildKeys(parentKey, true))
						{
							if(!keysToRemove.contains(childKey))
							{
								keysToRemove.add(childKey);
							}
						}
					}
					removeRows(keysToRemove);
				}
				// Nested rows in each row's COMPONENTS list become consecutive flat rows carrying
				// indent, visibility and child keys.
				rows = expandRows(rows, indent);
			}
			_lastRowClicked = -1; // even if this was passed in, it's no longer valid
			
			ComponentFactory factory = ComponentFactory.getInstance();
			int numRows = rows.size(); // rows to be added (this could be 0)
			// Data rows start below the header rows and to the right of the leading columns.
			int rowOffset = getRowOffset();
			int colOffset = getColumnOffset();
			
			switch(_fetchMode)
			{
				case ADD_OR_UPDATE:
				case INSERT:
					break;
					
			    // Trace: one header row and 10 data rows give 11 grid rows; 5 new rows resize to
			    // 16, and the new keys take indexes 10 to 14, which map to grid rows 11 to 15.
			    case APPEND:			    
			    	// APPEND starts after every row already in the table, header rows included. Row
			    	// indexes come from _keys, so rowOffset stays the header row count.
				    resize(numRows + getRowCount(), numColumns + colOffset);
				    break;
				    
			    case REPLACE:
			    	// The grid is sized to exactly the new row count, so surplus old rows are
			    	// dropped.
			    	resize(numRows + rowOffset, numColumns + colOffset);
			    	if(_hasExpandableRows)
			    	{
			    		int numExistingRows = getRowCount();
			    		for(int row = rowOffset; row < numExistingRows; row++)
			    		{
			    			int numColumnsInRow = getCellCount(row);
			    			for(int col = 0; col < numColumnsInRow; col++)
			    			{
			    				Element td = getCellFormatter().getElement(row, col);
			    				// For tree tables every data cell is cleared, so tree cells are
			    				// created anew instead of updated in place.
			    				internalClearCell(td, true);
			    			}
			    		}	    			    			
			    	}
			    	// Keys and row styles are rebuilt from the response.
			    	_keys.clear();
			    	_stylesByKey.clear();
				    break;
				    
			    // Every mode is handled above; this is only reached for an unexpected enum value.
			    default:
			    	throw new RuntimeException();
			}
			
			//
			// If we are inserting rows, we will insert them after the last
			// row for the children. Basically we find the parent row and
			// insert after the last child.
			//
			int insertBefore = -1;
			if(data.getRequestType() == DataRequestType.CHILDREN)
			{
				// Trace: parent at key index 4 with 2 existing descendants gives an insertion
				// index of 4 + 1 + 2 = 7. A parent not shown in the table switches to
				// ADD_OR_UPDATE, which appends or updates by key.
				insertBefore = _keys.indexOf(data.getParentKey());
				if(insertBefore == -1)
				{
					_fetchMode = FetchMode.ADD_OR_UPDATE;
				}
				else
				{
					insertBefore++;
					insertBefore += numExistingChildren;
				}
			}
			
			// Checked once before the loop; only then is a row without a style removed from the
			// style map.
			boolean rowStylesExist = !_stylesByKey.isEmpty();
			// Child key lists carried in the rows are attached to tree cells only for REPLACE;
			// other modes register children through addChild.
			boolean addChildKeys = (_fetchMode == FetchMode.REPLACE);
			for(int row = 0; row < numRows; row++)
			{
				ComponentValues cv = rows.get(row);
				String key = cv.getString(Property.KEY);
				String style = cv.getString(Property.STYLE);
				
				if(style != null && style.trim().length() > 0)
				{
					// A non-blank row style is stored for updateRowStyles to apply.
					_stylesByKey.put(key, style);
				}
				else if(rowStylesExist)
				{
					//
					// The row no longer has a style of its own.
					//
					_stylesByKey.remove(key);
				}
				
				int rowToUpdate = -1;
				switch(_fetchMode)
				{
				    // Known keys are rewritten in place. An unknown child row whose parent is
				    // present goes after the parent's last descendant; any other unknown key is
				    // appended and the grid grows by one row.
				    case ADD_OR_UPDATE:
					    rowToUpdate = _keys.indexOf(key);
					    if(rowToUpdate == -1 && _hasExpandableRows && cv.getString(PARENT_KEY) != null)
					    {
					    	//
					    	// Handling insertion of child rows in an expandable configuration.
					    	// We need to find out where the row *should* be, even if it is
					    	// not currently visible.
					    	//
					    	String parentKey = cv.getString(PARENT_KEY);
					    	int parentIndex = _keys.indexOf(parentKey);
					    	if(parentIndex != -1)
					    	{
					    		int numRecursiveChildren = getChildKeys(parentKey, true).size();
					    		// For example a parent at index 3 with 2 descendants gives index
					    		// 6, drawn at grid row 6 + rowOffset.
					    		int insertKeyAt = parentIndex + 1 + numRecursiveChildren;
					    		_keys.add(insertKeyAt, key);
					    		insertRow(insertKeyAt + rowOffset);
					    		rowToUpdate = insertKeyAt;
					    		//
					    		// Register the new row as a child of its parent row.
					    		//
								Widget parentCell = getFirstColumnWidgetFor(parentKey);
								if(parentCell != null && parentCell instanceof ExpandableTableCell)
								{
									ExpandableTableCell etc = (ExpandableTableCell)parentCell;
								    etc.addChild(key);
								}
					    	}
					    }
					    if(rowToUpdate == -1)
					    {
					    	_keys.add(key);
						    resize(getRowCount() + 1, numColumns + colOffset);
						    rowToUpdate = _keys.size() - 1;
					    }
					    break;
					    
			    	// Keys already present are rewritten where they are; new keys go at the
			    	// insertion point, which then advances so children keep their received order.
			    	case INSERT:
			    		rowToUpdate = _keys.indexOf(key);
			    		if(rowToUpdate == -1)
			    		{
			    			_keys.add(insertBefore, key);
			    			insertRow(insertBefore + rowOffset);
			    			rowToUpdate = insertBefore;
			    			insertBefore++;
			    		}
			    		break;
			    		
			    	// REPLACE and APPEND add every key at the end; the grid was already sized for
			    	// them above.
			    	default:
			    		_keys.add(key);
			    		rowToUpdate = _keys.size() - 1;
			    		break;
				}				
				
				switch(cv.getType())
				{
					// Normal row: a set of column values written cell by cell.
					case NVC:
						//
						// This is the common case where we are receiving
						// a set of column values describing the
						// data that needs to go on this row.
						//
						updateRow(
							factory,
							rowToUpdate,
							rowOffset,
							colOffset,
							numColumns,
							cv,
							key,
							addChildKeys);
						break;
					
					default:
					    //
					    // This is an uncommon case where we just received a Widget
					    // (maybe for an image).
					    //
					    Widget cell = (Widget)factory.createIComponent(cv);
					    // The row is a single component, placed in the first data column.
					    setWidget(rowToUpdate + rowOffset, 0 + colOffset, cell);
					    break;
				}
			}
		
			// Keeps the remembered focus inside the grid after rows changed.
			updateFocusedCellAfterModification();
			
			updateAlignment();
			
			// Server updates included in the response are applied once the new rows exist.
			ArrayList<ComponentUpdate> updates = data.getServerUpdates();
			if(!updates.isEmpty())
			{
				Page page = Page.getInstance();
				FireEventHandler.processUpdates(page, updates);
			}
			
			if(_hasExpandableRows)
			{
				// Shows or hides each row according to its tree cell.
				updateRowVisibility();
			}
			
			updateRowStyles();
			updateSelectAll();			
			// Header widths come from the first data row, so this runs after rows are written;
			// setHeaderVisibility then reveals a header hidden during construction.
			updateHeaderWidths();
			setHeaderVisibility(true);			
		}
		
		private void updateSelectAll()
		{
			// Only applies in checkbox selection with multi-select and a created select-all
			// checkbox.
			if(_selectByCheckboxEnabled && _multipleSelect && _selectAll !=null) 
			{
				int numRows = getRowCount();
				// With no rows or no selection the box is cleared; it stays enabled whenever the
				// grid has rows.
				if(numRows == 0 || _selectedKeys.isEmpty())
				{
					_selectAll.setValue(false);
					_selectAll.setEnabled(numRows > 0);
				}
				else
				{
					int rowOffset = getRowOffset();
					HTMLTable.RowFormatter rowFormatter = getRowFormatter();
					boolean allSelected = true;
					// Checked only when every visible data row's key is selected; rows hidden
					// under collapsed parents are not considered. A key lookup that fails counts
					// as unselected.
					for(int row = rowOffset; row < numRows; row++)
					{
						if(rowFormatter.isVisible(row))
						{
							boolean selected = false;
							try
							{
								selected = _selectedKeys.contains(_keys.get(row - rowOffset));
							}
							catch(Throwable e)
							{
							}
							if(!selected)
							{
								allSelected = false;
								break;
							}
						}
					}
					_selectAll.setValue(allSelected);
					_selectAll.setEnabled(true);
				}
			}
		}
		
		private void updateHeaderWidths()
		{
			// Only scrollable tables with a header need header cells sized from data cells.
			if(_displayHeader && _scrollable)
			{
				debug("updateHeaderWidths()");
				int rowOffset = getRowOffset();
				int colIndex;
				HTMLTable.CellFormatter cellFormatter = getCellFormatter();
				
				// Widths are read from the first data row; header cells are only sized when at
				// least one data row exists.
				if(getRowCount() > rowOffset)
				{
					int firstRow = rowOffset;
					colIndex = 0;

					// Leading drag-handle and checkbox header cells copy the width of the first
					// data row's cells, and colIndex skips past them.
					if(_draggable && !_selectByCheckboxEnabled)
					{
						Element e = cellFormatter.getElement(firstRow, 0);
						int width = e.getOffsetWidth();
						if(width > 0)
						{
							StyleUtil.inject(cellFormatter.getElement(0, 0), "width", width + "px");
						}
						colIndex++;
					}
					else if(_selectByCheckboxEnabled && _draggable)
					{
						Element e = cellFormatter.getElement(firstRow, 0);
						Element checkBoxCell = cellFormatter.getElement(firstRow, 1);
						int width = e.getOffsetWidth();
						int checkBoxWidth = checkBoxCell.getOffsetWidth();
						if(width > 0  && checkBoxWidth > 0)
						{
						    StyleUtil.inject(cellFormatter.getElement(0, 0), "width", width + "px");
						    StyleUtil.inject(cellFormatter.getElement(0, 1), "width", checkBoxWidth + "px");
						}
						colIndex += 2;
					}
					else if(_selectByCheckboxEnabled)
					{
						Element e = cellFormatter.getElement(firstRow, 0);
						int width = e.getOffsetWidth();
						if(width > 0)
						{
						    StyleUtil.inject(cellFormatter.getElement(0, 0), "width", width + "px");
						}
						colIndex++;
					}
					
					for(TableColumnComponent col : _visibleColumns)
					{
						Element e = cellFormatter.getElement(firstRow, colIndex);
						int width = e.getOffsetWidth();
						debug(col.getText() + ") width of first row cell = " + width);
						// A width of 0 (not laid out yet) is not applied.
						if(width > 0)
						{
							debug("    setting the width of the associated th element to " + width);
							StyleUtil.inject(col.getElement(), "width", width + "px");
						}
						colIndex++;
					}				
				}
				
				// Grouped headers are positioned absolutely: each column header takes the left
				// offset of its first-row data cell.
				if(_columnsGrouped && getRowCount() > rowOffset)
				{
					int firstRow = rowOffset;
					colIndex = getColumnOffset();
					for(TableColumnComponent col : _visibleColumns)
					{
						// Get first data row cells
						Element e = cellFormatter.getElement(firstRow, colIndex);
												
						// Needed for scrolling header only
						int left = e.getOffsetLeft();
						StyleUtil.inject(col.getElement(), "left", left + "px");
						StyleUtil.inject(col.getElement(), "position", "absolute");
												
						colIndex++;
					}
					
					for(Element e : _columnsByGroupElement.keySet())
					{
						List<TableColumnComponent> groupColumns = _columnsByGroupElement.get(e);
						TableColumnComponent firstCol = groupColumns.get(0);
						TableColumnComponent lastCol = groupColumns.get(groupColumns.size() - 1);
						int left = firstCol.getElement().getOffsetLeft();
						// Caption width spans from its first column's left edge to its last
						// column's right edge; for example 100 to 340 gives 240px.
						int width = lastCol.getElement().getAbsoluteRight() - firstCol.getElement().getAbsoluteLeft();

						StyleUtil.inject(e, "left", left + "px");
						StyleUtil.inject(e, "width", width + "px");
						StyleUtil.inject(e, "position", "absolute");
					}
				}	
			}
		}

		private void updateFocusedCellAfterModification()
		{
			// An out-of-range focus row or column falls back to 0 independently.
			if(_focusRow >= getRowCount())
			{
				_focusRow = 0;
			}
			if(_focusCol >= getColumnCount())
			{
				_focusCol = 0;
			}
		}
		
		/**
		 * Child keys from the parent's tree cell. Recursive results are depth-first: if A has
		 * children B and C and B has child D, the result is B, D, C. A missing tree cell or no
		 * children gives a new empty list.
		 */
		private List<String> getChildKeys(String parentKey, boolean recursive)
		{
			Widget widget = getFirstColumnWidgetFor(parentKey);
			if(widget != null && widget instanceof ExpandableTableCell)
			{
				List<String> childKeys = ((ExpandableTableCell)widget).getChildKeys();
				if(childKeys != null && !childKeys.isEmpty())
				{
					if(!recursive)
					{
						return childKeys;
					}
					List<String> allChildKeys = new ArrayList<String>();
					for(String childKey : childKeys)
					{
						allChildKeys.add(childKey);
						allChildKeys.addAll(getChildKeys(childKey, true));
					}
					return allChildKeys;
				}
				return new ArrayList<String>(0);
			}
			return new ArrayList<String>(0);
		}
		
		private void updateRowVisibility()
		{
			int numRows = getRowCount();
			HTMLTable.RowFormatter rowFormatter = getRowFormatter();
			int colOffset = getColumnOffset();
			
			for(int row = getRowOffset(); row < numRows; row++)
			{
				Widget w = getWidget(row, 0 + colOffset);
				if(w != null && w instanceof ExpandableTableCell)
				{
					// Rows with a tree cell follow its shouldBeShowing flag; rows without one are
					// made visible.
					if(rowFormatter.isVisible(row) != ((ExpandableTableCell)w).shouldBeShowing())
					{
						rowFormatter.setVisible(row, ((ExpandableTableCell)w).shouldBeShowing());
					}
				}
				else if(!rowFormatter.isVisible(row))
				{
					rowFormatter.setVisible(row, true);
				}
			}
		}
		
		private List<ComponentValues> expandRows(List<ComponentValues> rows, Integer indent)
		{
			List<ComponentValues> expandedRows = new ArrayList<ComponentValues>();
			for(ComponentValues row : rows)
			{
				int rowIndent = 0;
				// Without a given indent, a row keeps the indent of the tree cell already drawn
				// for its key, or 0 if none is drawn.
				if(indent == null)
				{
					//
					// We need to find out what the indent of the parent was before
					// we changed out all the child keys.
					//
					Widget parentCell = getFirstColumnWidgetFor(row.getString(Property.KEY));
					if(parentCell != null && parentCell instanceof ExpandableTableCell)
					{
						ExpandableTableCell etc = (ExpandableTableCell)parentCell;
						rowIndent = etc.getIndent();
					}
				}
				else
				{
					rowIndent = indent;
				}
				// A row carrying a COMPONENTS list is flattened with its children; others are
				// marked showing at the chosen indent.
				if(row.getList(Property.COMPONENTS) != null)
				{
					row.set(CHILDREN_FETCHED, new BooleanValue(true));
					expandedRows.addAll(getExpandedRows(row, true, rowIndent));
				}
				else
				{
					row.set(SHOULD_BE_SHOWING, new BooleanValue(true));
					row.set(INDENT, new IntegerValue(rowIndent));
				    expandedRows.add(row);
				}
			}
			return expandedRows;
		}
				
		/**
		 * Returns the row followed by all its descendants. A collapsed row hides every row below
		 * it: for A (not expanded) with children B and C, A shows and B and C are hidden at indent
		 * + 1. A non-empty child list also sets LEAF false and records CHILD_KEYS.
		 */
		private static List<ComponentValues> getExpandedRows(
			ComponentValues row, boolean shouldBeShowing, int indent)
		{
			List<ComponentValues> rows = new ArrayList<ComponentValues>();
			row.set(SHOULD_BE_SHOWING, new BooleanValue(shouldBeShowing));
			row.set(INDENT, new IntegerValue(indent));
			rows.add(row);
			List<Value> childRows = row.getList(Property.COMPONENTS);
			if(childRows != null)
			{
				row.set(CHILDREN_FETCHED, new BooleanValue(true));
				ArrayList<Value> childKeys = new ArrayList<Value>();
				if(!childRows.isEmpty())
				{
					row.set(Property.LEAF, false);
					if(shouldBeShowing)
					{
						// Children show only when this row shows and is marked expanded; once
						// false, every deeper level inherits false.
						shouldBeShowing = row.getBoolean(Property.EXPANDED, false);
					}
					Value parentKey = row.getValue(Property.KEY);
					for(Value childRow : childRows)
					{
						ComponentValues childValues = (ComponentValues)childRow;
						// Each child records its parent's key, used by ADD_OR_UPDATE to place
						// unknown child rows.
						childValues.set(PARENT_KEY, parentKey);
						childKeys.add(new StringValue(childValues.getString(Property.KEY)));
						rows.addAll(getExpandedRows(childValues, shouldBeShowing, indent + 1));
					}
				}
				row.set(CHILD_KEYS, new ArrayListValue(childKeys));
			}
			return rows;
		}
		
		private void updateRow(ComponentFactory factory,
			int row,
			int rowOffset,
			int colOffset,
			int numColumns,
			ComponentValues cv,
			String key,
			boolean addChildKeys)
		{
			// Leading cells are written first so data columns line up after them.
			if(_draggable)
			{
				addDragHandleIfNecessary(row, rowOffset, key);
			}
			
			if(_selectByCheckboxEnabled)
			{
				addCheckbox(row, rowOffset);
			}

			for(int col = 0; col < numColumns; col++)
			{				
				TableColumnComponent tcc = _visibleColumns.get(col);
				String columnName = tcc.getName();
				Value value = cv.getValue(columnName);

				// In tree tables the first visible column holds a tree cell carrying indent, leaf
				// and expansion state instead of a plain value.
				if(_hasExpandableRows && col == 0)
				{
					//
					// Use the first column cell to house the +/- button
					//
					Value indentValue = cv.getValue(INDENT);
					int indent = 0;
					if(indentValue != null)
					{
						indent = ((IntegerValue)indentValue).get();
					}
					// Defaults when absent: leaf, collapsed, showing, children not fetched.
					boolean leaf = cv.getBoolean(Property.LEAF, true);
					boolean expanded = cv.getBoolean(Property.EXPANDED, false);
					boolean shouldBeShowing = cv.getBoolean(SHOULD_BE_SHOWING, true);
					boolean childrenFetched = cv.getBoolean(CHILDREN_FETCHED, false);
					List<String> childKeys = null;
					if(addChildKeys)
					{
						ArrayListValue childKeysValue = (ArrayListValue)cv.getValue(CHILD_KEYS);
						if(childKeysValue != null)
						{
							childKeys = new ArrayList<String>();
							for(Value childKeyValue : childKeysValue.get())
							{
								childKeys.add(ValueUtil.getString(childKeyValue));
							}									
						}
					}
					updateExpandableTableCell(
						factory, row, rowOffset, colOffset, key, value, leaf,
						expanded, shouldBeShowing, childrenFetched, indent, childKeys, addChildKeys);
				}
				else
				{
					updateCell(factory, row, rowOffset, colOffset, col, tcc, value);
				}
			}
		}
		
		/**
		 * Writes a tree cell into the first data column. An existing tree cell with the same key
		 * is reused; a null leaf or expanded flag leaves the existing state alone and means false
		 * for a new cell.
		 */
		private void updateExpandableTableCell(ComponentFactory factory,
			int row,
			int rowOffset,
			int colOffset,
			String key,
			Value value,
			Boolean leaf,
			Boolean expanded,
			boolean shouldBeShowing,
			boolean childrenFetched,
			int indent,
			List<String> childKeys,
			boolean addChildKeys)
		{
			if(_draggable)
			{
				addDragHandleIfNecessary(row, rowOffset, key);
			}
			
			if(_selectByCheckboxEnabled)
			{
				addCheckbox(row, rowOffset);
			}
			
			Widget existing = getWidget(row + rowOffset, 0 + colOffset);
			ExpandableTableCell etc = null;
			// The existing cell is reused only when it belongs to the same key; otherwise a new
			// one replaces it.
			if(existing != null && existing instanceof ExpandableTableCell &&
			   ((ExpandableTableCell)existing).getKey().equals(key))
			{
				//
				// We can overwrite the existing cell
				//
				etc = (ExpandableTableCell)existing;
			}
			if(value != null && value instanceof ComponentValues)
			{
				Widget cell = (Widget)factory.createIComponent(
					(ComponentValues)value);
				// Focusability of the embedded widget is switched off, as updateCell does for cell
				// widgets.
				if(cell instanceof Focusable)
				{
					WidgetUtil.setFocusEnabled(cell, false);
				}
				if(etc == null)
				{
					if(leaf == null)
					{
						leaf = false;
					}
					if(expanded == null)
					{
						expanded = false;
					}
					etc = new ExpandableTableCell(
						_parent, key, cell, leaf, expanded, shouldBeShowing, childrenFetched, indent);
				    if(addChildKeys && childKeys != null)
				    {
				    	for(String childKey : childKeys)
				    	{
				    		etc.addChild(childKey);
				    	}
				    }
			        setWidget(row + rowOffset, 0 + colOffset, etc);
				}
				else
				{
					if(leaf != null)
					{
						etc.setLeaf(leaf);
					}
					if(expanded != null)
					{
						etc.setExpanded(expanded);
					}
					etc.setValue(cell);
				}
			}
			else
			{
				String text = null;
				if(value == null)
				{
					// A null value shows the first visible column's null text.
					text = _visibleColumns.get(0).getNullText();
				}
				else
				{
					text = value.toString();
				}
				if(etc == null)
				{
					if(leaf == null)
					{
						leaf = false;
					}
					if(expanded == null)
					{
						expanded = false;
					}
					etc = new ExpandableTableCell(
						_parent, key, text, leaf, expanded, shouldBeShowing, childrenFetched, indent);
				    if(addChildKeys && childKeys != null)
				    {
				    	for(String childKey : childKeys)
				    	{
				    		etc.addChild(childKey);
				    	}
				    }
			        setWidget(row + rowOffset, 0 + colOffset, etc);
				}
				else
				{
					if(leaf != null)
					{
						etc.setLeaf(leaf);
					}
					if(expanded != null)
					{
						etc.setExpanded(expanded);
					}
					etc.setValue(text);
				}
		        
			}
		}
		
		private void addDragHandleIfNecessary(int row, int rowOffset, String key)
		{
			Widget w = getWidget(row + rowOffset, 0);
			// An existing handle is reused and re-keyed to the row now drawn there.
			if(w instanceof RowDragHandle)
			{
				//
				// Row drag handles only need to be created once. If this row already
				// has one, we can reuse it.
				//
			    ((RowDragHandle)w)._key = key;
			}
			else
			{
				setWidget(row + rowOffset, 0, new RowDragHandle(this, key));
			}
		}

		private SelectionCheckBox addCheckbox(int row, int rowOffset)
		{
			// A new checkbox replaces whatever the cell held; the row number given only shapes its
			// aria label.
			SelectionCheckBox checkbox = new SelectionCheckBox(row);
			setWidget(row + rowOffset, _checkBoxColumn, checkbox);
			return checkbox;
		}

		private boolean getSelectionCheckBoxValue(int row)
		{
			// The row argument is a grid row, not a data-row index.
			return ((com.google.gwt.user.client.ui.CheckBox)getWidget(row, _checkBoxColumn)).getValue();
		}
		
		private void updateCell(ComponentFactory factory,
			int row, int rowOffset, int colOffset, int col, TableColumnComponent tcc, Value value)
		{
			// Component values become a widget with focus disabled; anything else is shown as
			// text.
			if(value != null && value instanceof ComponentValues)
			{
				Widget cell = (Widget)factory.createIComponent(
						(ComponentValues)value);
				WidgetUtil.setFocusEnabled(cell, false);
				setWidget(row + rowOffset, col + colOffset, cell);
			}
			else
			{
				String text = null;
				if(value == null)
				{
					text = tcc.getNullText();
				}
				else
				{
					text = value.toString();
				}
			    
			    // In text-selection mode hyperlink cells hold a MyLabel, updated in place when one
			    // is already there.
			    if(_createLabelsForHyperlinks && _visibleColumns.get(col).isHyperlink())
				{
				    Widget existing = getWidget(row + rowOffset, col + colOffset);
			    	if(existing instanceof MyLabel)
			    	{
			    		((MyLabel)existing).setText(text);
			    	}
			    	else
			    	{
				        setWidget(row + rowOffset, col + colOffset, new MyLabel(text));
				    	
			    	}
				}
			    else
			    {
			        setText(row + rowOffset, col + colOffset, text);
			        // An empty cell is labelled "blank" for screen readers.
			        if(text != null && text.length() == 0)
			         {
			        	 // Label empty cells for screen readers
					 	 getCellFormatter().getElement(row + rowOffset, col + colOffset).
					 	 	setAttribute("aria-label", "blank");
					 }
			    }
			    // The cell's dir attribute comes either from estimating the text or from the
			    // column's fixed direction; a neutral result removes it.
			    if(tcc.shouldEstimateTextDirection())
			    {
			    	switch(_textDirectionEstimator.estimateDirection(text))
			    	{
			    	case LTR:
					    getCellFormatter().getElement(row + rowOffset, col + colOffset).setAttribute("dir", "ltr");
			    		break;
			    	case RTL:
					    getCellFormatter().getElement(row + rowOffset, col + colOffset).setAttribute("dir", "rtl");
			    		break;
			    	default:
					    getCellFormatter().getElement(row + rowOffset, col + colOffset).removeAttribute("dir");
			    		break;
			    	}
			    }
			    else
			    {
			    	switch(tcc.getTextDirection())
			    	{
			    	case LTR:
					    getCellFormatter().getElement(row + rowOffset, col + colOffset).setAttribute("dir", "ltr");
			    		break;
			    	case RTL:
					    getCellFormatter().getElement(row + rowOffset, col + colOffset).setAttribute("dir", "rtl");
			    		break;
			    	default:
					    getCellFormatter().getElement(row + rowOffset, col + colOffset).removeAttribute("dir");
			    		break;
			    	}
			    }
			}
		}
		
		private boolean hasFocusCellEditable()
		{
			// Same test as isFocusedCellEditable.
			if(_focusRow >= getRowOffset())
			{
				int colIndex = _focusCol - getColumnOffset();
				return (colIndex >= 0 && _visibleColumns.get(colIndex).isEditable());
			}
			return false;
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			// Failed fetches still hide the loading indicator and end the FETCH event.
			hideLoadingPanel();
			ExceptionUtil.handleException(caught);
			WidgetUtil.dispatchEventEnd(this, EventType.FETCH);
		}
		
		@Override
		public String getID()
		{
			// The id copied by the copy constructor, so it stays stable across grid rebuilds.
			return getElement().getId();
		}
		
		@Override
		public void set(Property property, Value value)
		{
			if(property == Property.ALTERNATIVE_TEXT)
			{
				// Text shown while dragging, returned by getDragText.
				_dragText = ValueUtil.getString(value);
			}
			else if(property == Property.DRAGGABLE)
			{
				//
				// Update of dragging not supported at runtime. We have to ignore this here,
				// otherwise we will run the code below in the else statement.
				//
			}
			else if(property == Property.FOCUSED_CELL)
			{
				// FOCUSED_CELL is "key::column", split at the last "::". For example "k1::name"
				// with k1 at key index 2, one header row and a checkbox column gives row 3 and
				// column 1 plus name's visible index. Any part not found gives (0,0).
				String focusedCell = ValueUtil.getString(value);
				int row = 0;
				int col = 0;
				if(focusedCell != null)
				{
					int index = focusedCell.lastIndexOf("::");
					if(index != -1)
					{
						String key = focusedCell.substring(0, index);
						String columnName = focusedCell.substring(index + 2);
						int keyRow = getRow(key);
						// The index among the visible columns is shifted by the drag-handle and
						// checkbox columns to give the absolute cell column.
						if(keyRow != -1)
						{
							row = keyRow;
							col = getColumn(columnName, true) + getColumnOffset();
						}
					}
				}
				// The style is not added here; it is redrawn when the grid has focus.
				setFocus(row, col, false, false);
			}
			else if(property == Property.HEADER_VISIBLE)
			{
				setHeaderVisible(ValueUtil.getBoolean(value));
			}
			else if(property == Property.MULTIPLE_SELECT)
			{
				setMultipleSelect(ValueUtil.getBoolean(value));
			}
			else if(property == Property.ORDER_BY)
			{
				_orderBy = (ArrayListValue)value;
				updateColumnStyles();
			}
			else if(property == Property.SELECTABLE)
			{
				setSelectable(ValueUtil.getBoolean(value));
			}
			else if(property == Property.SELECTED_KEYS)
			{
				ArrayList<Value> selectedKeys = null;
				if(value != null)
				{
					selectedKeys = ((ArrayListValue)value).get();
				}
				// A selection set from outside redraws rows but fires no selection event and sets
				// no change flag.
				setSelectedKeys(selectedKeys, false, true, false);
			}
			else if(property == Property.SORTABLE)
			{
				_sortable = ValueUtil.getBoolean(value);
			}
			else if(property == Property.TABLE_LAYOUT)
			{
				// Only "FIXED" gives a fixed layout; any other value, null included, gives auto.
				if(WidgetUtil.equals(ValueUtil.getString(value), "FIXED"))
				{
					getElement().getStyle().setTableLayout(TableLayout.FIXED);
				}
				else
				{
					getElement().getStyle().setTableLayout(TableLayout.AUTO);
				}
			}
			else
			{
				//
				// This updates the HTML attributes, etc.
				//
				WidgetUtil.set(this, property, value);
			}
		}
		
		@Override
		public void add(Property property, int index, Value value)
		{
			if(property == Property.ORDER_BY)
			{
				// ORDER_BY entries change the sort markers on headers.
				getOrderBy().add(index, value);
				updateColumnStyles();
			}
			else if(property == Property.SELECTED_KEYS)
			{
				//
				// Add the key to the selection (if not already there) and
				// update the row styles.
				//
				if(_selectedKeys == null)
				{
					_selectedKeys = new ArrayList<String>();
				}
				// Keys already selected are not added again; an index of -1 appends.
				if(!_selectedKeys.contains(ValueUtil.getString(value)))
				{
					if(index == -1)
					{
						_selectedKeys.add(ValueUtil.getString(value));
					}
					else
					{
					    _selectedKeys.add(index, ValueUtil.getString(value));
					}
				}
				updateRowStyles();
			}
			else
			{
				//
				// Update the HTML attributes, etc.
				//
				super.add(property, index, value);
			}
		}
		
		@Override
		public void remove(Property property, int index)
		{
			if(property == Property.ORDER_BY)
			{
				getOrderBy().remove(index);
				updateColumnStyles();
			}
			else if(property == Property.SELECTED_KEYS)
			{
				//
				// Remove the key from the selection and update the row styles.
				//
				if(_selectedKeys != null)
				{
				    // Removal is by position in the selection list.
				    _selectedKeys.remove(index);
				    updateRowStyles();
				}
			}
			else
			{
				//
				// Update the HTML attributes, etc.
				//
				super.remove(property, index);
			}
		}
		
		@Override
		public void update(Property property, int index, Value value)
		{
			if(property == Property.ORDER_BY)
			{
				getOrderBy().update(index, value);
				updateColumnStyles();
			}
			else
			{
				//
				// Update the HTML attributes, etc.
				//
				super.update(property, index, value);
			}
		}
		
		private ArrayListValue getOrderBy()
		{
			// Created empty on first use so add, remove and update have a list to work on.
			if(_orderBy == null)
			{
				_orderBy = new ArrayListValue(new ArrayList<Value>());
			}
			return _orderBy;
		}
		
		/**
		 * Rewrites header cell classes. Because setStyleName replaces a cell's classes, earlier
		 * ASCENDING and DESCENDING markers are dropped before the current order is applied. In
		 * multi-select checkbox mode each call also places a new select-all checkbox in the
		 * header.
		 */
		private void updateColumnStyles()
		{
			debug("updateColumnStyles()");
			if(_displayHeader)
			{
				HTMLTable.CellFormatter cellFormatter = getCellFormatter();
				int numColumns = 0;
				if(_draggable)
				{
					cellFormatter.setStyleName(0, 0, "TABLE_COLUMN");
					cellFormatter.addStyleName(0, 0, "DRAG_HANDLE");
				}
				if(_selectByCheckboxEnabled)
				{
					cellFormatter.setStyleName(0, _checkBoxColumn, "TABLE_COLUMN");
					// The checkbox header cell is given a fixed 31px width.
					cellFormatter.setWidth(0, _checkBoxColumn, "31px");
					if(_selectByCheckboxEnabled && _multipleSelect)
					{
					    // The select-all checkbox goes in the checkbox column of header row 0.
					    _selectAll = addCheckbox(0, 0);	
					    _selectAll.addStyleName("SELECT_ALL_CHECKBOX");
					    _selectAll.getElement().
					    	setAttribute("aria-label", ClientMessage.SELECT_ALL.translate());
					    _selectAll.getElement().getFirstChildElement()
					    	.setAttribute("aria-label", ClientMessage.SELECT_ALL.translate());
					}
				}

				numColumns = _visibleColumns.size();
				for(int col = 0; col < numColumns; col++)
				{
					TableColumnComponent colComp = _visibleColumns.get(col);
					// Each header cell gets the column's style plus CUSTOM, GROUPED or SORTABLE as
					// applicable.
					UIObject.setStyleName(colComp.getElement(), colComp.getStyleName());
					if(colComp.isWidget())
					{
						UIObject.setStyleName(colComp.getElement(), "CUSTOM", true);
					}
					if(colComp.getGroup() != null)
					{
						UIObject.setStyleName(colComp.getElement(), "GROUPED", true);
					}
					if(colComp.isSortable())
					{
						UIObject.setStyleName(colComp.getElement(), "SORTABLE", true);
					}
				}
				for(Element e : _columnsByGroupElement.keySet())
				{
					boolean visible = false;
					for(TableColumnComponent tcc : _columnsByGroupElement.get(e))
					{
						if(UIObject.isVisible(tcc.getElement()))
						{
							visible = true;
						}
					}
				}
				// FOCUS is re-added when focus is on header row 0, since the class was just
				// overwritten.
				if(_hasFocus && _focusRow == 0 && _focusCol < _visibleColumns.size())
				{
					cellFormatter.addStyleName(_focusRow, _focusCol, "FOCUS");
				}
				if(_orderBy != null)
				{
				    for(Value v : _orderBy.get())
				    {
				    	if(v instanceof ComponentValues)
				    	{
				    		ComponentValues orderBy = (ComponentValues)v;
				    		String name = orderBy.getString(Property.NAME);
				    		MyCell cell = getCell(name);
				    		// Columns named in the order but not visible are skipped.
				    		if(cell != null)
				    		{
				    			if(orderBy.getBoolean(Property.ASCENDING))
				    			{
				    				cellFormatter.addStyleName(cell._row, cell._col, "ASCENDING");
				    			}
				    			else
				    			{
				    				cellFormatter.addStyleName(cell._row, cell._col, "DESCENDING");
				    			}
				    		}
				    	}
				    }
				}
			}
		}
		
		private void updateColumnWidths()
		{
			debug("updateColumnWidths()");
			// Col elements keyed by visible column, from getColumnMap.
			Map<TableColumnComponent, Element> columnMap = getColumnMap();
			
			int widthToBeRedistributed = 0;
			boolean widthIsPct = false; // If not widthIsPct, it's in px
			int columnsWithExplicitWidth = 0;
			
			// How much width is there to redistribute to each column?
			for(TableColumnComponent col : columnMap.keySet())
			{
				String width = col.getWidth();
				// Counts visible columns with an explicit width and sums widths of hidden ones,
				// separately for percent and pixels.
				if(width != null && width.trim().length() > 0)
				{
					width = width.trim();
					if(col.isVisible())
					{
						columnsWithExplicitWidth++;
					}
					else if(width.endsWith("%"))
					{
						widthToBeRedistributed += WidgetUtil.getPercent(width);
						widthIsPct = true;
					}
					else
					{
						widthToBeRedistributed += WidgetUtil.getPixels(width);
					}
				}
			}
			int addlWidth = 0;
			if(widthToBeRedistributed > 0 && columnsWithExplicitWidth > 0)
			{
				// Integer division; for example 25 spread over 2 columns adds 12 to each.
				addlWidth = widthToBeRedistributed / columnsWithExplicitWidth;
			}
			
			//
			// Update the HTML
			//
			for(TableColumnComponent col : columnMap.keySet())
			{
				Element e = columnMap.get(col);
				
				String explicitWidth = null;
				if(col.isVisible())
				{
					explicitWidth = col.getWidth();
					debug(col.getText() + ") explicit width configured = " + explicitWidth);
					if(explicitWidth != null)
					{						
						if(addlWidth > 0)
						{
							// The extra width is added only when the column's unit matches the
							// summed unit.
							if(explicitWidth.endsWith("%") && widthIsPct)
							{
								explicitWidth = WidgetUtil.getPercent(explicitWidth) + addlWidth + "%";
							}
							else if(explicitWidth.endsWith("px") && !widthIsPct)
							{
								explicitWidth = WidgetUtil.getPixels(explicitWidth) + addlWidth + "px";
							}
						}
						debug("    setting explicit width for column to " + explicitWidth);
					    StyleUtil.inject(e, "width", explicitWidth);
					}
					else
					{
						// A visible column without an explicit width has its width cleared.
						e.getStyle().clearWidth();
					}
				}
				else
				{
					// Hidden columns are given zero width.
					StyleUtil.inject(e, "width", "0");
				}
			}
		}
		
		private void setHeaderVisibility(boolean visible)
		{
			String value = null;
			// Uses CSS visibility, which keeps the header's layout space, unlike setHeaderVisible,
			// which changes row display; visible passes null.
			if(!visible)
			{
				value = "hidden";
			}
			
		    if(_headerRow1 != null)
			{
				StyleUtil.inject(_headerRow1 , "visibility", value);
			}
			if(_headerRow2 != null)
			{
				StyleUtil.inject(_headerRow2, "visibility", value);
			}
		}
		
		private void setHeaderVisible(boolean visible)
		{
			_headerVisible = visible;
			// Header rows are hidden through the row formatter, and only when they exist.
			if(_headerRow1 != null && getRowCount() > 0)
			{
				getRowFormatter().setVisible(0, visible);
			}
			if(_headerRow2 != null && getRowCount() > 1)
			{
				getRowFormatter().setVisible(1, visible);
			}
		}
		
		private Map<TableColumnComponent, Element> getColumnMap()
		{
			Map<TableColumnComponent, Element> map = new HashMap<TableColumnComponent, Element>();
			
			int numColumns = _visibleColumns.size();
			int colOffset = getColumnOffset();
			
			// Get all COL tags from the TABLE tag
			// Note: we're making the assumption that only one COLGROUP tag will be inside the table
			Element table = getElement();
			// Reads the first colgroup's col elements; without a colgroup the map stays empty.
			NodeList<com.google.gwt.dom.client.Element> colgroups = table.getElementsByTagName("colgroup");
			if(colgroups.getLength() > 0)
			{
				Element colgroup = (Element)colgroups.getItem(0);
		
				NodeList<com.google.gwt.dom.client.Element> cols = colgroup.getElementsByTagName("col");
				int numCols = cols.getLength();
				for(int i = 0; i < numCols; i++)
				{
					Element col = (Element)cols.getItem(i);
					// Col elements for leading columns are skipped; for example with one leading
					// column, col 1 maps to visible column 0.
					int colIndex = i - colOffset;
					if(colIndex >= 0)
					{
						if(colIndex < numColumns)
						{
							TableColumnComponent colComp = _visibleColumns.get(colIndex);
							map.put(colComp, col);
						}
						else
						{
							break;
						}
					}
				}
			}
			
			return map;
		}
		
		@Override
		public List<IComponent> getComponents()
		{
			return getComponents(false);
		}
		
		@Override
		public List<IComponent> getComponents(boolean recursive)
		{
			// Collects column objects and their header widgets, one new row component per key,
			// then components found in cells.
			List<IComponent> components = new ArrayList<IComponent>();

			//
			// Add the TABLE_COLUMN components and their header widgets.
			//
			for(TableColumnComponent col : _allColumns)
			{
				components.add(col);
				if(col.isWidget())
				{
					IComponent colWidget = col.getWidget();
					components.add(colWidget);
					if(recursive)
					{
						List<IComponent> colWidgetComponents = colWidget.getComponents(true);
						if(colWidgetComponents != null)
						{
							components.addAll(colWidgetComponents);
						}
					}
				}
			}
			
			//
			// Add the TABLE_ROW components (but never recursive, since table rows
			// don't have their own children).
			//
			int numKeys = _keys.size();
			for(int i = 0; i < numKeys; i++)
			{
				// Row components are created on each call with the key's data-row index and id
				// "wrapperId:key".
				components.add(new TableRowComponent(this, _keys.get(i), i));
			}	
			
			//
			// Add in the components embedded in the cells (these will
			// have their own child components).
			//
			int numRows = getRowCount();
			int numCols = getColumnCount();
			int colOffset = getColumnOffset();
			
			for(int row = 0; row < numRows; row++)
			{
				// Leading drag-handle and checkbox columns are skipped.
				for(int col = colOffset; col < numCols; col++)
				{
					Widget w = null;
					try
					{
						w = getWidget(row, col);
					}
					catch(Throwable e)
					{
						//
						// column might not have a Widget.
						//
					}
					if(w != null)
					{
						IComponent c = null;
						if(w instanceof ExpandableTableCell)
						{
							// A tree cell contributes its embedded value when that value is a
							// component.
							if(((ExpandableTableCell)w).getValue() instanceof IComponent)
							{
						        c = (IComponent)((ExpandableTableCell)w).getValue();
							}
						}
						else if(w instanceof IComponent)
						{
							c = (IComponent)w;
						}
						if(c != null)
						{
							if(components == null)
							{
								components = new ArrayList<IComponent>();
							}
							components.add(c);
							if(recursive)
							{
								List<IComponent> children = c.getComponents(true);
								if(children != null)
								{
								    components.addAll(children);
								}
							}
						}
					}
				}	
			}
			return components;
		}
		
		@Override
		public void add(IComponent component, int index)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void remove(String id)
		{
			throw new UnsupportedOperationException();
		}
		
		private void execute(ComponentCommand cmd) throws CommandException
		{
			if(cmd instanceof FetchCommand)
			{
				// A fetch command rewrites all rows, or appends them when it asks to append.
				FetchMode fetchMode = FetchMode.REPLACE;
				if(((FetchCommand)cmd).shouldAppend())
				{
					fetchMode = FetchMode.APPEND;
				}
				Page page = Page.getInstance();
				fetch(
					fetchMode,
					DataRequest.createDefaultRequest(page.getID(), page.getSerialNumber(), _parent.getID(), page.getState()));
			}
			else if(cmd instanceof RowCommand)
			{
				RowCommand rowCmd = (RowCommand)cmd;
				if(rowCmd.getKeysToRemove() != null)
				{
					// Row removals are applied at once, before any fetch for added or updated keys
					// starts.
					removeRows(rowCmd.getKeysToRemove());
				}
				ArrayList<String> keysToAddOrUpdate = new ArrayList<String>();
				if(rowCmd.getKeysToAdd() != null)
				{
					keysToAddOrUpdate.addAll(rowCmd.getKeysToAdd());
				}
				if(rowCmd.getKeysToUpdate() != null)
				{
					keysToAddOrUpdate.addAll(rowCmd.getKeysToUpdate());
				}
				// Added and updated keys are fetched together and merged by key with
				// ADD_OR_UPDATE.
				if(!keysToAddOrUpdate.isEmpty())
				{
					Page page = Page.getInstance();
					fetch(
						FetchMode.ADD_OR_UPDATE,
						DataRequest.createKeysRequest(page.getID(), page.getSerialNumber(), _parent.getID(), keysToAddOrUpdate, page.getState()));	
				}
			}
			else
			{
				// Any other command type is rejected.
				throw new RuntimeException("Unrecognized table command: " + cmd);
			}
		}
		
		private void removeRows(List<String> keys)
		{
			_lastRowClicked = -1; // even if this was passed in, it's no longer valid due to rows being removed
			int rowOffset = getRowOffset();
			// In tree tables every descendant of a removed row is removed too.
			if(_hasExpandableRows)
			{
				//
				// We need to make sure the children get removed as well
				//
				keys = expandKeys(keys);
			}
			for(String key : keys)
			{
				int index = _keys.indexOf(key);
				if(index != -1)
				{
				    // The key and grid row are removed together so key indexes and grid rows stay
				    // aligned.
				    _keys.remove(index);
				    removeRow(index + rowOffset);
				}
				// Removed keys are dropped from the selection even when they were not drawn.
				if(_selectedKeys != null)
				{
					_selectedKeys.remove(key);
				}
			}
			// Every remaining tree cell drops removed keys from its child list.
			if(_hasExpandableRows)
			{
				int numRows = getRowCount();
				int colOffset = getColumnOffset();
				for(int row = 0; row < numRows; row++)
				{
					Widget w = getWidget(row, 0 + colOffset);
					if(w != null && w instanceof ExpandableTableCell)
					{
						for(String key : keys)
						{
						    ((ExpandableTableCell)w).removeChild(key);
						}
					}
				}
			}
			updateFocusedCellAfterModification();
			updateRowStyles();
		}
		
		private List<String> expandKeys(List<String> keys)
		{
			// Keys and their descendants, without duplicates; for example removing A and its child
			// B gives A, B once.
			List<String> allKeys = new ArrayList<String>();
			for(String key : keys)
			{
				allKeys.add(key);
				for(String childKey : getChildKeys(key, true))
				{
					if(!allKeys.contains(childKey))
					{
					    allKeys.add(childKey);
					}
				}
			}
			return allKeys;
		}
		
		private int getRowOffset()
		{
			// 0 with no header, 1 with a header, 2 with a grouped header.
			int offset = 0;
			if(_displayHeader)
			{
				offset++;
			}
			if(_columnsGrouped)
			{
				offset++;
			}
			return offset;
		}
		
		private int getColumnOffset()
		{
			// 0, 1 or 2 for the drag-handle and checkbox columns.
			int offset = 0;
			if(_draggable)
			{
				offset++;
			}
			if(_selectByCheckboxEnabled)
			{
				offset++;
			}
			return offset;
		}
		
		private void onMouseDown(Event e)
		{	
			// A mouse-down outside any cell of this grid has its default action prevented and is
			// otherwise ignored.
			MyCell cellClicked = getCellClicked(e);
			if(cellClicked == null)
			{
				//
				// The click was not on a cell of this table.
				//
				e.preventDefault();
				return;
			}
			
			int rowClicked = cellClicked._row;
			int colClicked = cellClicked._col;
	    	
			// The default action is prevented when clicking a cell other than the focused one.
			if(rowClicked != _focusRow || colClicked != _focusCol)
			{
	    		//
	    		// Clicked a cell other than the focused one.
	    		//
	    		e.preventDefault();
			}

			// Reset on every click and set again below only for a real checkbox click.
			_userClickingCheckboxRow = -1; // to keep firing valueChanged for selection changes
			if(isCheckBoxSelectionCell(rowClicked, colClicked))
			{
				Element eventTarget = DOM.eventGetTarget(e);
				String tagName = DOM.getElementProperty(eventTarget, "tagName");
				// Only the checkbox input or the element carrying its aria label counts as a
				// checkbox click, not padding in the checkbox cell.
				if(tagName.equals("input") || eventTarget.hasAttribute("aria-label")) 
				{
					// Check to make sure that we're clicking the checkbox, not on the column for checkbox selection
					_userClickingCheckboxRow = rowClicked;
				}
			}
			
			// Drag-handle tables, checkbox cells and header clicks are always processed; other
			// clicks are skipped when they land on a focusable component inside the cell, which
			// then handles the click itself.
			if(_draggable || isCheckBoxSelectionCell(rowClicked, colClicked) || (_displayHeader && rowClicked <= 0) || !ignoreClick(e, rowClicked, colClicked))
			{
				boolean clickedText = true;
				// In text-selection mode a click counts as a text click only when its target is
				// the MyLabel element itself.
				if(_createLabelsForHyperlinks)
				{
					clickedText = false;
					Widget w = getWidget(rowClicked, colClicked);
					if(w instanceof MyLabel)
					{
						EventTarget target = e.getEventTarget();
						if(target != null && Element.is(target))
						{
							clickedText = w.getElement() == Element.as(e.getEventTarget()); 
						}
					}
				}
		        onClick(rowClicked, colClicked, e.getShiftKey(), e.getCtrlKey(), clickedText);
			}
		}
		
		private boolean isCheckBoxSelectionCell(int row, int col)
		{
			// In a grouped header, row 1 is excluded because the checkbox header cell spans rows 0
			// and 1 and row 1's own cell was removed.
			if(_selectByCheckboxEnabled)
			{
				if(_displayHeader && _columnsGrouped)
				{
					return col == _checkBoxColumn && (row == 0 || row > 1); 
				}
				else
				{
					return col == _checkBoxColumn;
				}
			}
			return false;
		}
		
		private boolean ignoreClick(Event ne, int row, int col)
		{
			//
			// If the cell contains a component with focus other than an expandable tree node
			// or a Label (another hack for hyperlinks), then we let the component handle
			// focusing.
			//
			Widget w = getWidget(row, col);
			// Empty cells, tree cells and hyperlink labels never cause a click to be skipped.
			if(w == null || w instanceof ExpandableTableCell || w instanceof MyLabel)
			{
				return false;
			}
			EventTarget target = ne.getEventTarget();
			if(target != null && Element.is(target))
			{
				Element elementTarget = (Element)Element.as(ne.getEventTarget());
				Map<String, IComponent> componentMap = WidgetUtil.getComponentMap((IComponent)w);
				IComponent clickedOnComponent = null;
				// Walks from the click target up to its td, looking the element id up in the
				// cell's component map; the first component that can take focus means the click
				// was on it.
				while(elementTarget != null &&
					  !elementTarget.getTagName().equalsIgnoreCase("td"))
				{
					IComponent c = componentMap.get(elementTarget.getId());
					if(c instanceof Focusable &&
					   ((Focusable)c).canReceiveFocusRightNow())
					{
						clickedOnComponent = c;
						break;
					}
					elementTarget = (Element)elementTarget.getParentElement();
				}
				if(clickedOnComponent != null)
				{
					return true;
				}
			}
			
			return false;
		}
		
		private void onClick(
			int rowClicked, int colClicked, boolean shift, boolean ctrl, boolean clickedText)
		{
			int colOffset = getColumnOffset();
			TableColumnComponent tableCol = null;
			
			// Header rows are row 0, and row 1 when grouped.
			boolean clickedColumnHeader =
				_displayHeader && (rowClicked == 0 || (_columnsGrouped && rowClicked == 1));
			boolean clickedDragHandle = colClicked == 0 && _draggable;
			boolean clickedCheckBoxToSelectRow = isCheckBoxSelectionCell(rowClicked, colClicked);

			if(!clickedDragHandle && !clickedCheckBoxToSelectRow)
			{
				// A header click is matched to the column owning that TH; a TH belonging to no
				// column, such as a group caption, ends processing.
				if(clickedColumnHeader)
				{
					Element thClicked = getCellFormatter().getElement(rowClicked, colClicked);
					for(TableColumnComponent tcc : _visibleColumns)
					{
						if(tcc.getElement() == thClicked)
						{
							tableCol = tcc;
							break;
						}
					}
					if(tableCol == null)
					{
						//
						// Clicked on a header cell that belongs to no column.
						//
						return;
					}
				}
				else
				{
				    // A data cell's column is its grid column minus the leading columns.
				    tableCol = _visibleColumns.get(colClicked - colOffset);
				}
			}
			
			//
			// Deal with focus. If we are clicking on an editable cell, we
			// hold off firing the focus event.
			//
			boolean columnClickedIsEditable = tableCol != null && tableCol.isEditable();
			// When the grid lacks focus, the clicked cell becomes the focus cell, but focus is
			// only taken for non-editable columns so an editable cell's own widget can take it.
			if(!_hasFocus)
			{
				_focusRow = rowClicked;
				_focusCol = colClicked;
				if(!columnClickedIsEditable)
				{
					onFocus();					
				}
			}
			else
			{
			    setFocus(rowClicked, colClicked, true, false);
			}

			// Any processed click marks a change for getUpdatedProperties.
			_updated = true;
			if(clickedColumnHeader)
			{
				// Select-all runs only when the header checkbox itself was clicked. The value is
				// read on mouse-down, before the checkbox toggles, so an unchecked box means the
				// user is checking it.
				if(clickedCheckBoxToSelectRow && _multipleSelect && _userClickingCheckboxRow != -1)
				{
					// Select or unselect all
					if(!getSelectionCheckBoxValue(rowClicked))
					{
						// Select all
						List<String> selectedKeys = new ArrayList<String>();
						if(_selectedKeys != null)
						{
							selectedKeys.addAll(_selectedKeys);
						}
						// Every key in _keys is added, including rows hidden under collapsed tree
						// nodes.
						selectedKeys.addAll(_keys);
						
						boolean fireSelectionChanged = _eventSupport.isEnabled(EventType.SELECTION_CHANGED);
						boolean updateRowStyles = _selectable;
						setSelectedKeys(selectedKeys, fireSelectionChanged, updateRowStyles, true);
					}
					else
					{
						// Unselect all
						List<String> selectedKeys = new ArrayList<String>();
						if(_selectedKeys != null)
						{
							selectedKeys.addAll(_selectedKeys);
						}
						// Unselect all keeps any selected keys that are no longer in the table.
						selectedKeys.removeAll(_keys);
						
						boolean fireSelectionChanged = _eventSupport.isEnabled(EventType.SELECTION_CHANGED);
						boolean updateRowStyles = _selectable;
						setSelectedKeys(selectedKeys, fireSelectionChanged, updateRowStyles, true);
					}
				}

				// Sortable header clicks send a COLUMN_CLICKED event with the column name.
				if(_sortable && tableCol != null && tableCol.isSortable() && WidgetUtil.areEventsEnabled())
				{
					String name = tableCol.getName();
					WidgetUtil.fireEvent(new ComponentEvent(
						_parent, EventType.COLUMN_CLICKED, new StringValue(name)));
				}
			}
			else
			{
				int rowOffset = getRowOffset();
				int rowIndex = rowClicked - rowOffset;
				
				boolean fireActionPerformed = false;
				if(!clickedCheckBoxToSelectRow && !clickedDragHandle)
				{
					//
					// For both hyperlinked tables and tables with an
					// editable column, we handle the click differently.
					//
					if(!shift && !ctrl)
					{
						// Without modifiers, clicking hyperlink text fires an action; so does any
						// data click when some visible column is editable.
						fireActionPerformed = clickedText && tableCol != null && tableCol.isHyperlink();
						if(!fireActionPerformed)
						{
							for(TableColumnComponent tcc : _visibleColumns)
							{
								if(tcc.isEditable())
								{
									fireActionPerformed = true;
									break;
								}
							}
						}
					}
				}
				
				if(fireActionPerformed)
				{
					WidgetUtil.fireActionPerformed(_parent, shift, ctrl, clickedText);
				}
				else if(!_selectable)
				{
					// Don't allow for further action on clicks
				}
				else
				{
				    // Data-row index of the clicked row, used for keys and as the shift anchor.
				    String key = _keys.get(rowIndex);
				    boolean wasSelected = _selectedKeys.contains(key);
				    // A press on the drag handle of an already selected row leaves the selection
				    // unchanged.
				    if(!clickedDragHandle || !wasSelected)
				    {
					    List<String> selectedKeys = new ArrayList<String>();
					    if(_multipleSelect)
					    {
						    // Ctrl, or checkbox selection, starts from the current selection so
						    // the click toggles one key; otherwise the selection is replaced.
						    if(ctrl || _selectByCheckboxEnabled)
						    {
						    	if(_selectedKeys != null) // might not be
						    	{
						            selectedKeys.addAll(_selectedKeys);
						    	}
						    }
						    // Shift adds every key from the anchor to the clicked row; for example
						    // anchor 2 and click 5 add keys 2 to 5.
						    if(shift && _lastRowClicked != -1)
						    {
							    int first = Math.min(rowIndex, _lastRowClicked);
						    	int last = Math.max(rowIndex, _lastRowClicked);
						        for(int i = first; i <= last; i++)
						        {
							        String aKey = _keys.get(i);
						        	if(!selectedKeys.contains(aKey))
						        	{
						                selectedKeys.add(aKey);
						        	}
						        }
						    }
						    else if(wasSelected)
						    {
						    	// Trace for a plain click with no ctrl and row selection: the list
						    	// starts empty, so clicking a selected row leaves nothing selected
						    	// and clicking an unselected row selects only it.
						    	if(isSelectingKey(rowClicked, colClicked))
						    	{
							    	// If checkbox option only allows for checking, don't allow for unchecking
							    	if(_selectByCheckboxEnabled && !_selectByClickingRowsEnabled)
							    	{
							    		// In checkbox-only mode a row is unchecked only when its
							    		// checkbox itself was clicked.
							    		if(_userClickingCheckboxRow != -1)
							    		{
							    			selectedKeys.remove(key);
							    		}
							    	}
									else
									{
								        selectedKeys.remove(key);
									}
								    // Unselecting any row clears the select-all box.
								    if(_selectAll != null)
								    {
								    	_selectAll.setValue(false);
								    }
						    	}
						    }
						    else
						    {
						    	if(isSelectingKey(rowClicked, colClicked))
						    	{
							    	if(_selectByCheckboxEnabled && !_selectByClickingRowsEnabled)
							    	{
							    		if(_userClickingCheckboxRow != -1)
							    		{
							    			selectedKeys.add(key);
							    		}
							    	}
									else
									{
								        selectedKeys.add(key);
									}
						    	}
						    }
					    }
					    else
					    {
					    	// Single-select: the selection becomes just the clicked key, or stays
					    	// empty when nothing qualifies.
					    	if(isSelectingKey(rowClicked, colClicked))
					    	{
						    	if(_selectByCheckboxEnabled)
						    	{
						    		if(_userClickingCheckboxRow != -1)
						    		{
						    			selectedKeys.add(key);
						    		}
						    	}
								else
								{
							        selectedKeys.add(key);
								}
					    	}
					    }
	
					    // Selection events fire only when enabled for the table and the table is
					    // selectable.
					    boolean fireSelectionChanged = _eventSupport.isEnabled(EventType.SELECTION_CHANGED);
					    boolean updateRowStyles = _selectable;

						// Ensure we have conditions for firing selection changed due to clicking on the checkbox versus the row
			   			if (_selectByCheckboxEnabled && !_selectByClickingRowsEnabled) 
			    		{
			   				// Checkbox only selection case
			   				if (colClicked == _checkBoxColumn)
			   				{
			   					// Clicking on the checkbox column
			   					setSelectedKeys(selectedKeys, fireSelectionChanged, updateRowStyles, true);
				    		}
			   			}
			   			else
			   			{
			   				// Row only or both row and checkbox selection cases
						    setSelectedKeys(selectedKeys, fireSelectionChanged, updateRowStyles, true);
			   			}

					    // Update select all
					    updateSelectAll();
				    }

				    // The anchor moves even when the click did not change the selection.
				    _lastRowClicked = rowIndex;
				}
			}
		}
		
		private void setSelectedKeys(
			ArrayList<Value> selectedKeys,
			boolean fireSelectionChanged,
			boolean updateRowStyles,
			boolean markUpdated)
		{
			// Converts each StringValue to its string; a null list gives an empty selection.
			List<String> selectedKeyStrings = new ArrayList<String>();
			if(selectedKeys != null)
			{
			    for(Value key : selectedKeys)
			    {
				    selectedKeyStrings.add(((StringValue)key).get());
			    }
			}
			setSelectedKeys(
				selectedKeyStrings, fireSelectionChanged, updateRowStyles, markUpdated);
		}
		
		private void setSelectedKeys(
			List<String> selectedKeys,
			boolean fireSelectionChanged,
			boolean updateRowStyles,
			boolean markUpdated)
		{
			//
			// Nothing to do if the selection has not changed.
			//
			if(selectedKeys == null && _selectedKeys == null)
			{
				// Both null means nothing to do.
				return;
			}
			if((selectedKeys != null && _selectedKeys == null) ||
				(selectedKeys == null && _selectedKeys != null))
			{
				//
				// Only one of the lists exists, so the selection has changed.
				//
			}
			else
			{
				// Lists of the same size are compared in order, so the same keys in a different
				// order count as a change.
				int size1 = selectedKeys.size();
				int size2 = _selectedKeys.size();
				if(size1 == size2)
				{
					boolean same = true;
					for(int i = 0; i < size1; i++)
					{
						if(!WidgetUtil.equals(selectedKeys.get(i), _selectedKeys.get(i)))
						{
							same = false;
							break;
						}
					}
					if(same)
					{
						//
						// The selected keys are exactly the same, so don't do anything
						//
						return;
					}
				}
			}
			
			//
			// Make sure we don't have duplicate keys in the selected keys.
			//
			Set<String> selectedSet = new HashSet<String>(selectedKeys);
			
			// Duplicates are removed through a HashSet, so the stored order is not the order
			// given.
			_selectedKeys = new ArrayList<String>(selectedSet);
			
			if(updateRowStyles)
			{
			    updateRowStyles();
			}
			if(markUpdated)
			{
			    _updated = true;
			}
			
			// Selection events fire only for selectable tables.
			if(fireSelectionChanged && _selectable)
			{
				WidgetUtil.fireSelectionChanged(_parent);
			}
		}
		
		/**
		 * Rewrites classes and ARIA attributes of every visible data row, then re-adds FOCUS and
		 * user row styles, which the rewrite cleared.
		 */
		void updateRowStyles()
		{
			HTMLTable.RowFormatter rowFormatter = getRowFormatter();
			HTMLTable.CellFormatter cellFormatter = getCellFormatter();
			int numRows = getRowCount();
			int numCols = _visibleColumns.size();
			int rowOffset = getRowOffset();
			int colOffset = getColumnOffset();
			int visibleRowCounter = 0;
			String baseStyle = "TABLE_ROW";
			// The base class list is rebuilt from scratch, so stale SELECTED and ALTERNATE classes
			// disappear.
			if(_selectable)
			{
				baseStyle += " SELECTABLE";
			}
			for(int row = rowOffset; row < numRows; row++)
			{
				// Hidden rows keep their classes untouched.
				if(rowFormatter.isVisible(row))
				{
					rowFormatter.setStyleName(row, baseStyle);
					Element tr = rowFormatter.getElement(row);
					WidgetUtil.setRole(tr, "row");
					
					boolean selected = false;
					try
					{
						selected = _selectedKeys.contains(_keys.get(row - rowOffset));
					}
					catch(Throwable t)
					{
						// during a remove the _key list and drawn table can be out of sync
					}
					if(selected)
					{
						rowFormatter.addStyleName(row, "SELECTED");
						tr.setAttribute("aria-selected", "true");
						// Checkbox state follows selection, except for the row whose checkbox is
						// being clicked.
						if(_selectByCheckboxEnabled)
						{
							updateCheckBoxColumn(row, true);
						}
					}
					else
					{
						tr.removeAttribute("aria-selected");
						if(_selectByCheckboxEnabled)
					    {
						    updateCheckBoxColumn(row, false);
					    }
					}
					// Alternation counts visible rows only. With one header row and grid rows 1 to
					// 5 where row 3 is hidden, ALTERNATE goes on rows 2 and 5.
					if(visibleRowCounter % 2 != 0)
					{
						rowFormatter.addStyleName(row, "ALTERNATE");
					}
					if(_draggable)
					{
						cellFormatter.setStyleName(row, 0, "TABLE_CELL ROW_DRAG_HANDLE");
						WidgetUtil.setRole(cellFormatter.getElement(row, 0), "gridcell");
					}
					if(_selectByCheckboxEnabled)
					{			
						cellFormatter.setStyleName(row, _checkBoxColumn, "TABLE_CELL CHECKBOX_SELECT");
					}
					for(int col = 0; col < numCols; col++)
					{
						TableColumnComponent tcc = _visibleColumns.get(col);
						cellFormatter.setStyleName(row, col + colOffset, "TABLE_CELL");
						// Hyperlink cells get HYPERLINK unless they show the column's null text.
						if(tcc.isHyperlink() && !tcc.getNullText().equals(getText(row, col + colOffset)))
						{
						    cellFormatter.addStyleName(row, col + colOffset, "HYPERLINK");
						}

						WidgetUtil.setRole(cellFormatter.getElement(row, col + colOffset), "gridcell");
						// A cell with a component is labelled by that component, or by the value
						// inside a tree cell.
						if(getWidget(row, col + colOffset) != null)
						{
							String labelledById = null;
							Widget w = getWidget(row, col + colOffset);
							if(w instanceof ExpandableTableCell)
							{
								labelledById = ((ExpandableTableCell)w).getValue().getElement().getId();
							}
							else if(w instanceof IComponent)
							{
								labelledById = ((IComponent)getWidget(row, col + colOffset)).getID();
						    }
							if(labelledById != null)
							{
								WidgetUtil.setAttribute(
									cellFormatter.getElement(row, col + colOffset),
									"aria-labelledby",
									labelledById);
							}
						}

					}
					visibleRowCounter++;
				}
			}
			
			// FOCUS was cleared by the cell class rewrites above.
			if(_hasFocus && _focusCol < _visibleColumns.size())
			{
				cellFormatter.addStyleName(_focusRow, _focusCol, "FOCUS");
			}
			// User row styles are added last, including on hidden rows.
			if(!_stylesByKey.isEmpty())
			{
				for(String key : _stylesByKey.keySet())
				{
					String style = _stylesByKey.get(key);
					if(style != null)
					{
						int row = _keys.indexOf(key);
						if(row != -1)
						{
							rowFormatter.addStyleName(row + rowOffset, style);
						}
					}
				}
			}
		}
		
		private void updateUserDefinedRowStyle(String key, String oldStyle, String newStyle)
		{
			// getRow gives the grid row including header offset; unknown keys change nothing.
			int row = getRow(key);
			if(row == -1)
			{
				return;
			}
			HTMLTable.RowFormatter rowFormatter = getRowFormatter();
			if(oldStyle != null)
			{
				// Old classes are removed one by one before the new ones are added.
				for(String oldStyleElement : WidgetUtil.parseStyles(oldStyle))
				{
				    rowFormatter.removeStyleName(row, oldStyleElement);
				}
			}
			if(newStyle != null)
			{
				for(String newStyleElement : WidgetUtil.parseStyles(newStyle))
				{
				    rowFormatter.addStyleName(row, newStyleElement);
				}
			}
		}
		
		private void updateAlignment()
		{
			HTMLTable.CellFormatter cellFormatter = getCellFormatter();
			int numRows = getRowCount();
			int rowOffset = getRowOffset();
			int colOffset = getColumnOffset();
			int col = 0;
			for(TableColumnComponent column : _visibleColumns)
			{
				HasHorizontalAlignment.HorizontalAlignmentConstant alignment = column.getAlignment();
				// Only data rows are aligned; header cells keep their own alignment.
				for(int row = rowOffset; row < numRows; row++)
				{
					cellFormatter.setHorizontalAlignment(row, col + colOffset, alignment);
				}
				col++;
			}
		}
		
		private Map<Property, Value> getUpdatedProperties()
		{
			if(_updated)
			{
			    // Reports the selection and the focused cell as "key::column".
			    HashMap<Property, Value> updatedProperties = new HashMap<Property, Value>();
			    updatedProperties.put(Property.SELECTED_KEYS, ValueUtil.toValue(_selectedKeys));
			    String focusRow = null;
			    String focusCol = null;
			    // Focus coordinates are turned back into data-row and visible-column indexes.
			    int keyIndex = _focusRow- getRowOffset();
			    int colIndex = _focusCol - getColumnOffset();
			    if(keyIndex >= 0 && keyIndex < _keys.size())
			    {
			    	focusRow = _keys.get(keyIndex);
			    }
			    if(colIndex >= 0 && colIndex < _visibleColumns.size())
			    {
			    	focusCol = _visibleColumns.get(colIndex).getName();
			    }
			    // A header row or leading column leaves its part null, which appears as the text
			    // "null", for example "null::name".
			    updatedProperties.put(Property.FOCUSED_CELL, ValueUtil.toValue(focusRow + "::" + focusCol));
			    // Cleared so the same change is reported only once.
			    _updated = false;
			    return updatedProperties;
			}
			return null;
		}
		
		private List<String> getSelectedKeys()
		{
			return _selectedKeys;
		}
		
		private void restoreSelectedKeys()
		{
			set(Property.SELECTED_KEYS, ValueUtil.toValue(_selectedKeys));
		}
		
		@Override
		public void setEventEnabled(EventType eventType, boolean enabled)
		{
			_eventSupport.setEventEnabled(eventType, enabled);
		}
		
		@Override
		public boolean isEnabled(EventType eventType)
		{
			return _eventSupport.isEnabled(eventType);
		}
		
		private void setSelectable(boolean selectable)
		{
			// Also redraws rows, since SELECTABLE is part of the base row class.
			_selectable = selectable;
			updateRowStyles();
		}
		
		private void setMultipleSelect(boolean multipleSelect)
		{
			_multipleSelect = multipleSelect;
			_parent.updateMultiSelectable();
		}

		private boolean isMultipleSelect()
		{
			return _multipleSelect;
		}
		
		/**
		 * Returns the table row for the given key, or -1 if the key is unknown.
		 */
		private int getRow(String key)
		{
			// Key index plus header rows gives the grid row.
			int row = _keys.indexOf(key);
			if(row == -1)
			{
				return -1;
			}
			else
			{
				return row + getRowOffset();
			}
		}
		
		/**
		 * The option "ignoreGrouping" tells this function whether we want the
		 * column associated with the header in <th> or just the column number.
		 */
		private int getColumn(String name, boolean ignoreGrouping)
		{
			int col = -1;
			// True gives the index among visible columns; false gives the DOM index of the
			// column's header cell, which can differ when headers are grouped. -1 when no column
			// has that name.
			if(ignoreGrouping)
			{
				for(TableColumnComponent column : _visibleColumns)
				{
					col++;
					if(column.getName().equals(name))
					{
						return col;
					}
				}
			}
			else
			{
				for(TableColumnComponent column : _visibleColumns)
				{
					if(column.getName().equals(name))
					{
						col = column.getCell()._col;
						break;
					}
				}
			}
			return col;
		}
		
		/**
		 * Get the cell by it's header name.
		 */
		private MyCell getCell(String name)
		{
			for(TableColumnComponent column : _visibleColumns)
			{
				if(column.getName().equals(name))
				{
					return column.getCell();
				}
			}
			return null;
		}

	    /**
	     * Get the widget in the first column for the row corresponding to the
	     * given key.
	     */
		private Widget getFirstColumnWidgetFor(String key)
		{
			int row = _keys.indexOf(key);
			if(row != -1)
			{
				// The first data column, after any drag-handle and checkbox columns.
				return getWidget(row + getRowOffset(), 0 + getColumnOffset());
			}
			return null;
		}
		
		@Override
		protected Element getEventTargetCell(Event event)
		{
			//
			// This method has been customized so we don't accidentally return the
			// inner table if we click on the outer table in the gutter.
			//
			Element bodyElement = getBodyElement();
			// Walks up from the event target and accepts the first td or th whose row sits
			// directly in this grid's body, so cells of nested tables are not returned.
			for(Element eventTarget = DOM.eventGetTarget(event); eventTarget != null;
				eventTarget = DOM.getParent(eventTarget))
			{
				String tagName = DOM.getElementProperty(eventTarget, "tagName");
				if (tagName.equalsIgnoreCase("td") || tagName.equalsIgnoreCase("th"))
				{
					Element tr = DOM.getParent(eventTarget);
					Element body = DOM.getParent(tr);
					if(body == bodyElement)
					{
						return eventTarget;
					}
				}
						  
				// Reaching the body without a cell means the event was outside any cell.
				if(eventTarget == bodyElement)
				{
					return null;
				}
			}

			return null;
		}

		private void setFocus()
		{
			// Focuses the hidden panel, then enters navigation mode directly if the focus handler
			// has not already done so.
			_parent.setFocus();
			if(!_hasFocus)
			{
				onFocus();
			}
		}

		private void updateCheckBoxColumn(int row, boolean value)
		{
			// Header rows are always updated; data rows are left alone only when their checkbox is
			// the one being clicked.
			boolean clickedColumnHeader = _displayHeader && (row == 0 || (_columnsGrouped && row == 1));
			//
			// The row whose checkbox the user is clicking is left alone, so the
			// checkbox itself is not changed while its own event is processed.
			//
		    if(!(_userClickingCheckboxRow == row && !clickedColumnHeader)) 
		    {
		    	((com.google.gwt.user.client.ui.CheckBox)getWidget(row, _checkBoxColumn)).setValue(value);
		    }
		}
		
		private boolean isSelectingKey(int row, int col)
		{
			boolean isKey;
			// Any row except 0 selects by row click when that is enabled; otherwise only the
			// checkbox column selects.
			if(_selectByClickingRowsEnabled && row != 0)
			{
				isKey = true;
			}
			else if(_selectByCheckboxEnabled && col == _checkBoxColumn)
			{
				isKey = true;
			}
			else
			{
				isKey = false;
			}
			return isKey;
		}

		private Widget getFocusedWidget()
		{
			try
			{
			    // Null when the focused cell has no widget.
			    return getWidget(_focusRow, _focusCol);
			}
			catch(Throwable t)
			{
			}
			return null;
		}

		@Override
		public void put(Property property, String key, Value value)
		{
			if(property == Property.MISC && key.equals("selectionSensitivity"))
			{
				String sensitivity = ValueUtil.getString(value);
				// The value "text", in any case, turns on hyperlink labels; any other value turns
				// them off.
				_createLabelsForHyperlinks = sensitivity != null && sensitivity.equalsIgnoreCase("text");
			}
			else if(property == Property.ROW_STYLES)
			{
				//
				// On the client, we just have the string representation
				// so we can update the style as someone tries to add a pseudo class or
				// change the style.
				//
				String oldStyle = _stylesByKey.get(key); // might be null
				// The previous style is needed so its classes can be removed from the row.
				String newStyle = ValueUtil.getString(value);
				_stylesByKey.put(key, newStyle);
				updateUserDefinedRowStyle(key, oldStyle, newStyle);
			}
			else if(property == Property.ATTRIBUTES)
			{
				// Apply changes to table element itself
				_parent.getElement().setAttribute(key, ValueUtil.getString(value));
				// Sync changes to inner grid as well
				getElement().setAttribute(key, ValueUtil.getString(value));
			}
			else
			{
				//
				// Let the base class handle it
				//
				super.put(property, key, value);
			}
		}
		
		@Override
		public void remove(Property property, String key)
		{
			// Removing a row style takes its classes off the row and forgets it.
			if(property == Property.ROW_STYLES)
			{
				String oldStyle = _stylesByKey.get(key); // might be null
				_stylesByKey.remove(key);
				updateUserDefinedRowStyle(key, oldStyle, null);
			}
			else
			{
				super.remove(property, key);
			}
		}
		
		/**
		 * The body is empty, so debug text built by callers is discarded.
		 */
		private static void debug(String debug)
		{
		}

		//
		// Component-like object for a table column header.
		//
		private static final class TableColumnComponent implements IComponent
		{
			private InternalTable _table;
			private boolean _hyperlink;
			private boolean _sortable;
			private String _id;
			private String _group;
			private String _text;
			private String _name;
			private String _nullText;
			private String _styleName;
			private String _width;
			private IComponent _widget;
			/**
			 * Left unless a horizontal alignment is configured.
			 */
			private HasHorizontalAlignment.HorizontalAlignmentConstant _alignment = HasHorizontalAlignment.ALIGN_LEFT;
			private HasDirection.Direction _textDirection;
			private boolean _estimateTextDirection;
			private boolean _editable;
			private MyCell _cell;
			private Element _th;
			private Element _groupElement;
			private boolean _visible = true;
			
			/**
			 * Reads column settings; missing null text becomes "", a header widget has focus
			 * disabled, and text direction and width go through set.
			 */
			private TableColumnComponent(InternalTable table, ComponentValues columnValues)
			{
				_table = table;
				_editable = columnValues.getBoolean(Property.EDITABLE);
				_hyperlink = columnValues.getBoolean(Property.HYPERLINK);
				_id = columnValues.getId();
				_group = columnValues.getString(Property.GROUP_NAME);
				_text = columnValues.getString(Property.TEXT);
				_name = columnValues.getString(Property.NAME);
				_nullText = columnValues.getString(Property.NULL_TEXT);
				_styleName = columnValues.getString(Property.STYLE);
				_sortable = columnValues.getBoolean(Property.SORTABLE);
				
				if(_nullText == null)
				{
					_nullText = "";
				}
				
				ComponentValues customHeaderWidget = 
					(ComponentValues)columnValues.getValue(Property.COMPONENT);
				if(customHeaderWidget != null)
				{
				    _widget = ComponentFactory.getInstance().createIComponent(
				    		customHeaderWidget);
				}
				
				if(_widget != null)
				{
				    WidgetUtil.setFocusEnabled(_widget, false);
				}
					
				String alignment = columnValues.getString(Property.HORIZONTAL_ALIGNMENT);
				if(alignment != null)
				{
					_alignment = WidgetUtil.parseHorizontalAlignment(alignment);
				}
				set(Property.TEXT_DIRECTION, columnValues.getValue(Property.TEXT_DIRECTION));
				set(Property.WIDTH, columnValues.getValue(Property.WIDTH));
				
				// Visibility is set only when it differs from the default true. The grid is not
				// initialized yet, so this does not schedule a rebuild.
				boolean visible = columnValues.getBoolean(Property.VISIBLE, true);
				if(visible != _visible)
				{
					set(Property.VISIBLE, new BooleanValue(visible));
				}
			}
			
			private void setGroupElement(Element groupElement)
			{
				_groupElement = groupElement;
			}
			
			private Element getGroupElement()
			{
				return _groupElement;
			}
			
			private Element getElement()
			{
				return _th;
			}
			
			private void setElement(Element th)
			{
				_th = th;
				// The cached cell position is dropped whenever the header element changes.
				_cell = null;
			}
			
			/**
			 * Finds this column's header cell in row 0, then row 1, and caches it; throws if the
			 * element is in neither.
			 */
			private MyCell getCell()
			{
				if(_cell == null)
				{
					int numColumns = _table.getColumnCount();
					HTMLTable.CellFormatter formatter = _table.getCellFormatter();
					for(int col = 0; col < numColumns; col ++)
					{
						if(formatter.getElement(0, col) == _th)
						{
							_cell = new MyCell(0, col);
							break;
						}
					}
					if(_cell == null && _table.getRowCount() > 1)
					{
						for(int col = 0; col < numColumns; col ++)
					    {
						    if(formatter.getElement(1, col) == _th)
						    {
							    _cell = new MyCell(1, col);
							    break;
						    }
					    }
					}
					if(_cell == null)
					{
						throw new RuntimeException();
					}
				}
				return _cell;
			}
			
			private boolean isEditable()
			{
				return _editable;
			}

			private HasDirection.Direction getTextDirection()
			{
				return _textDirection;
			}
			
			private boolean shouldEstimateTextDirection()
			{
				return _estimateTextDirection;
			}
			
			private HasHorizontalAlignment.HorizontalAlignmentConstant getAlignment()
			{
				return _alignment;
			}
			
			private boolean isWidget()
			{
				return _widget != null;
			}
			
			private IComponent getWidget()
			{
				return _widget;
			}
				
			@Override
			public String getID()
			{
				return _id;
			}

			private String getName()
			{
				return _name;
			}
			
			private String getGroup()
			{
				return _group;
			}
			
			private String getText()
			{
				return _text;
			}
			
			private boolean isHyperlink()
			{
				return _hyperlink;
			}
			
			private boolean isSortable()
			{
				return _sortable;
			}
			
			private boolean isVisible()
			{
				return _visible;
			}

			private String getStyleName()
			{
				return _styleName;
			}
			
			private String getNullText()
			{
				return _nullText;
			}
			
			private String getWidth()
			{
				return _width;
			}
						
			@Override
			public void set(Property property, Value value)
			{
				// Editability also updates the wrapper's aria-readonly.
				if(property == Property.EDITABLE)
				{
					_editable = ValueUtil.getBoolean(value);
					_table._parent.updateReadOnly();
				}
				else if(property == Property.ENABLED_EVENTS)
				{
					WidgetUtil.set(this, property, value);
				}
				else if(property == Property.HORIZONTAL_ALIGNMENT)
				{
					// Only "right", in any case, gives right alignment; any other value, null
					// included, gives left. All data rows are realigned.
					_alignment = HasHorizontalAlignment.ALIGN_LEFT;
					String align = ValueUtil.getString(value);
					if(align != null && align.equalsIgnoreCase("right"))
					{
					    _alignment = HasHorizontalAlignment.ALIGN_RIGHT;
					}
					_table.updateAlignment();
				}
				else if(property == Property.HYPERLINK)
				{
					_hyperlink = ValueUtil.getBoolean(value);
					// Row styles are redrawn only once the grid is initialized.
					if(_table._initialized)
					{
						_table.updateRowStyles();
					}
				}
				else if(property == Property.NULL_TEXT)
				{
					_nullText = ValueUtil.getString(value);
					if(_nullText == null)
					{
						_nullText = "";
					}
				}
				else if(property == Property.SORTABLE)
				{
					_sortable = ValueUtil.getBoolean(value);
				}
				else if(property == Property.STYLE)
				{
					// Column and row styles are redrawn only when the style actually changed and
					// the grid is initialized.
					if(!WidgetUtil.equals(_styleName, ValueUtil.getString(value)))
					{
						_styleName = ValueUtil.getString(value);
						if(_table._initialized)
						{
					        _table.updateColumnStyles();
					        _table.updateRowStyles();
						}
					}
				}
				else if(property == Property.TEXT)
				{
					_text = ValueUtil.getString(value);
					// The header caption is rewritten at once.
					DOM.setInnerText(_th, _text);
				}
				else if(property == Property.TEXT_DIRECTION)
				{
					_textDirection = WidgetUtil.parseTextDirection(value);
					_estimateTextDirection = WidgetUtil.parseEstimateTextDirection(value);
				}
				else if(property == Property.VISIBLE)
				{
					// A visibility change does not alter the header now; it marks the grid so the
					// next successful fetch rebuilds it.
					if(_visible != ValueUtil.getBoolean(value))
					{
						_visible = ValueUtil.getBoolean(value);
						if(_table.isInitialized())
						{
						    _table.setReinitColumnsNeeded(true);
						}
					}
				}
				else if(property == Property.WIDTH)
				{
					// Width is applied to the header cell only when one has been assigned.
					_width = WidgetUtil.scrubWidth(ValueUtil.getString(value));
					if(_th != null)
					{
					    StyleUtil.inject(_th, "width", _width);
					}
				}
			}

			@Override
			public List<IComponent> getComponents()
			{
				return null;
			}
			
			@Override
			public List<IComponent> getComponents(boolean recursive)
			{
				return null;
			}

			@Override
			public void add(IComponent component, int index)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void remove(String id)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void add(Property property, int index, Value value)
			{
				throw new UnsupportedOperationException(); 
			}
			
			@Override
			public void remove(Property property, int index)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void update(Property property, int index, Value value)
			{
				throw new UnsupportedOperationException();
			}
		
			@Override
			public void put(Property property, String key, Value value)
			{
				WidgetUtil.put(this, property, key, value);
			}
			
			@Override
			public void remove(Property property, String key)
			{
				WidgetUtil.remove(this, property, key);
			}
			
			@Override
			public void setEventEnabled(EventType eventType, boolean enabled)
			{
			}
			
			@Override
			public boolean isEnabled(EventType eventType)
			{
				return false;
			}
			
			@Override
			public String toString()
			{
				return getName();
			}
		}
		
		private static final class TableRowComponent implements IComponent
		{
			private String _id;
			private InternalTable _table;
			private String _key;
			private int _row;
			
			private TableRowComponent(InternalTable table, String key, int row)
			{
				_table = table;
				_key = key;
				_row = row;
				_id = table._parent.getID() + ":" + key;
			}

			@Override
			public String getID()
			{
				return _id;
			}
			
			@Override
			public void put(Property property, String key, Value value)
			{
				if(property == Property.ROW_VALUES)
				{
					int rowOffset = _table.getRowOffset();
					int colOffset = _table.getColumnOffset();
					// Column names that are not visible are ignored.
					int col = _table.getColumn(key, true);
					if(col != -1)
					{
						// The tree cell is updated without touching child keys; null leaf and
						// expanded keep the current state, and the remaining arguments only matter
						// if a new cell must be created.
						if(col == 0 && _table._hasExpandableRows)
						{
							//
							// Special processing here because of the +/- node with expandable rows.
							// We use boolean false to indicate that the child rows should not
							// be overwritten.
							//
							_table.updateExpandableTableCell(
								ComponentFactory.getInstance(), _row, rowOffset, colOffset, _key, value, null, null, true, true, 0, null, false);
						}
						else
					    {
					        TableColumnComponent tcc = _table._visibleColumns.get(col);
					        _table.updateCell(ComponentFactory.getInstance(), _row, rowOffset, colOffset, col, tcc, value);
					    }
					}
				}
				else
				{
					WidgetUtil.put(this, property, key, value);
				}
			}
			
			@Override
			public void remove(Property property, String key)
			{
				WidgetUtil.remove(this, property, key);
			}

			@Override
			public void set(Property property, Value value)
			{
				throw new UnsupportedOperationException();
			}

			@Override
			public List<IComponent> getComponents()
			{
				return null;
			}
			
			@Override
			public List<IComponent> getComponents(boolean recursive)
			{
				return null;
			}

			@Override
			public void add(IComponent component, int index)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void remove(String id)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void add(Property property, int index, Value value)
			{
				throw new UnsupportedOperationException(); 
			}
			
			@Override
			public void remove(Property property, int index)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void update(Property property, int index, Value value)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void setEventEnabled(EventType eventType, boolean enabled)
			{
			}
			
			@Override
			public boolean isEnabled(EventType eventType)
			{
				return false;
			}
		}
		
		/**
		 * Shows a loading panel after its delay, creating it once inside the nearest TableWrapper
		 * ancestor of the wrapper.
		 */
		private static final class LoadingPanelTimer extends Timer
		{
			private Table _table;
			private TableLoadingPanel _loadingPanel;
			
			private LoadingPanelTimer(Table table)
			{
				_table = table;
			}
			
			private void hide()
			{
				// Cancels a pending show and hides a panel already shown.
				cancel();
				if(_loadingPanel != null)
				{
					_loadingPanel.setVisible(false);
				}
			}
			
			@Override
			public void run()
			{
				if(_loadingPanel == null)
				{
					// No TableWrapper ancestor means no panel is shown.
					Widget parent = _table.getParent();
					while(parent != null)
					{
						if(parent instanceof TableWrapper)
						{
							_loadingPanel = new TableLoadingPanel();
							((TableWrapper)parent).add(_loadingPanel);
							break;
						}
						parent = parent.getParent();
					}
				}
				if(_loadingPanel != null)
				{
					_loadingPanel.setVisible(true);
				}
			}
		}

		private static final class TableLoadingPanel extends FlowPanel
		{
			private TableLoadingPanel()
			{
				setStyleName("LOADING_PANEL");
				addStyleName("TABLE_LOADING_PANEL");
				FlowPanel img = new FlowPanel();
				img.setStyleName("LOADING_PANEL_IMAGE");
				add(img);
				com.google.gwt.user.client.ui.Label loadingLabel =
					new com.google.gwt.user.client.ui.Label(ClientMessage.LOADING.translate());
				loadingLabel.setStyleName("LOADING_LABEL");
				add(loadingLabel);
			}
		}
		
		/**
		 * The focusable components of one cell, in order, used to move Tab between them before
		 * leaving the cell.
		 */
		private static final class FocusableCell
		{
			private int _row;
			private int _col;
			private List<Focusable> _focusables;
			
			private FocusableCell(int row, int col, List<Focusable> focusables)
			{
				_row = row;
				_col = col;
				_focusables = focusables;
			}
			
			private Focusable getCurrentFocusableWithFocus()
			{
				for(Focusable focusable : _focusables)
				{
					if(focusable.hasFocus())
					{
						return focusable;
					}
				}
				return null;
			}
			
			private boolean hasMoreThanOneFocusable()
			{
				return _focusables.size() > 1;
			}
			
			@SuppressWarnings("unused")
			private int getRow()
			{
				return _row;
			}
			
			@SuppressWarnings("unused")
			private int getColumn()
			{
				return _col;
			}
			
			private List<Focusable> getFocusables()
			{
				return _focusables;
			}
			
			private boolean doesFirstFocusableHaveFocus()
			{
				// An empty list counts as being at both ends.
				if(_focusables.isEmpty())
				{
					return true;
				}
				return _focusables.get(0).hasFocus();
			}
			
			private boolean doesLastFocusableHaveFocus()
			{
				if(_focusables.isEmpty())
				{
					return true;
				}
				return _focusables.get(_focusables.size() - 1).hasFocus();
			}
			
			private void focusPrevious()
			{
				// Trace: with three focusables and focus on index 1, focusPrevious focuses index
				// 0; with none focused, nothing moves.
				int focusIndexRemoved = removeAllFocused();
				if(focusIndexRemoved > 0)
				{
					_focusables.get(focusIndexRemoved - 1).setFocus();
				}
			}
			
			private void focusNext()
			{
				// With none focused the index is -1, so focusNext focuses index 0.
				int focusIndexRemoved = removeAllFocused();
				if((focusIndexRemoved + 1) < getFocusables().size())
				{
				    getFocusables().get(focusIndexRemoved + 1).setFocus();
				}
			}
			
			private int removeAllFocused()
			{
				int numFocusables = getFocusables().size();
				for(int i = 0; i < numFocusables; i++)
				{
					Focusable focusable = getFocusables().get(i);
					// Returns the index of the first focusable that is the current one, after
					// removing focus from it, or -1.
					if(WidgetUtil.getCurrentFocusable() == focusable)
					{
				        focusable.removeFocus();
					    return i;
					}
				}
				return -1;
			}
		}
		
		/**
		 * Row selection checkbox with an aria label naming the row, a -2 tabindex on its input,
		 * and its text label hidden.
		 */
		static final class SelectionCheckBox extends com.google.gwt.user.client.ui.CheckBox
		{
			private SelectionCheckBox(int row)
			{
				setStyleName("CHECKBOX_SELECT");
				Element spanElement = getElement();
				spanElement.setAttribute("height", "15px");
				String ariaLabel = "Selection checkbox for row " + row;
				WidgetUtil.setAttribute(spanElement.getFirstChildElement(), "tabindex", "-2");
				WidgetUtil.setAttribute(spanElement.getFirstChildElement(), "aria-label", ariaLabel);
				// The second child of the checkbox element is its label, linked to the input by
				// id.
				Element gwtLabel = (Element)spanElement.getChild(1);
				gwtLabel.setAttribute("for", spanElement.getFirstChildElement().getId());
				gwtLabel.setInnerHTML(ariaLabel);
				gwtLabel.getStyle().setDisplay(Display.NONE);		
			}
		}
		
		/**
		 * A row and column pair in DOM indexes.
		 */
		private static final class MyCell
		{
			private int _row;
			private int _col;
			
			private MyCell(int row, int col)
			{
				_row = row;
				_col = col;
			}
		}
		
		/**
		 * Marks hyperlink text labels so clicks on them can be recognised.
		 */
		private static final class MyLabel extends InlineLabel
		{
			private MyLabel(String text)
			{
				super(text);
			}
		}

		private void setReinitColumnsNeeded(boolean reinitColumnsNeeded)
		{
			_reinitColumnsNeeded = reinitColumnsNeeded;
		}
		
		private boolean isInitialized()
		{
			return _initialized;
		}

		@Override
		public String getDragText()
		{
			return _dragText;
		}
	}
	
	/**
	 * Draggable handle in the first column of each row. Its id "wrapperId:key" matches the row
	 * component's id, and its text counts the selected rows.
	 */
	static final class RowDragHandle extends com.google.gwt.user.client.ui.FocusPanel implements
		IComponent, HasText
	{
		private InternalTable _table;
		private String _key;
		
		private RowDragHandle(InternalTable table, String key)
		{
			_table = table;
			_key = key;
			setStyleName("ROW_DRAG_HANDLE");
			WidgetUtil.setDraggable(this, true);
		}
		
		String getTableID()
		{
			return _table._parent.getID();
		}

		@Override
		public String getText()
		{
			// The selection count, 0 when nothing was ever selected, fills the translated drag
			// text.
			int numSelectedKeys = 0;
			if(_table._selectedKeys != null)
			{
				numSelectedKeys = _table._selectedKeys.size();
			}
			String text = ClientMessage.X_ROWS.args("" + numSelectedKeys).translate();
			return text;
		}
		
		@Override
		public void setText(String text)
		{
		}
		
		@Override
		public String getID()
		{
			return _table._parent.getID() + ":" + _key;
		}
		
		@Override
		public void set(Property property, Value value)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public List<IComponent> getComponents()
		{
			return null;
		}
		
		@Override
		public List<IComponent> getComponents(boolean recursive)
		{
			return null;
		}
		
		@Override
		public void add(IComponent component, int index)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void remove(String id)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void add(Property property, int index, Value value)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void remove(Property property, int index)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void update(Property property, int index, Value value)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void put(Property property, String key, Value value)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void remove(Property property, String key)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setEventEnabled(EventType eventType, boolean enabled)
		{
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean isEnabled(EventType eventType)
		{
			// Event enablement follows the owning grid.
			return _table.isEnabled(eventType);
		}
	}

	@Override
	public String getDragText()
	{
		// Drag text comes from the grid's ALTERNATIVE_TEXT value.
		return _grid.getDragText();
	}
}
