package com.ibm.tenx.ui.gwt.shared.property;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class represents a property that can be set on a component.
 */
public class Property implements Serializable {

  /**
   * Registry of every constructed property, keyed by its raw name rather than its camel case form.
   * Each Property constructor adds itself here, so all the static constants below register
   * themselves during class initialization. This map must be declared before those constants,
   * because static initializers run in textual order and an earlier constant would otherwise call
   * put on a null map. A later property created with the same name silently replaces the earlier
   * entry, so getProperty and deserialization then return the newer instance. The map is a plain
   * HashMap with no synchronization, so properties are expected to be created only during class
   * setup.
   */
  private static HashMap<String, Property> s_propertiesByName = new HashMap<String, Property>();

  /**
   * Add shark fin to slider
   */
  public static final Property ADD_SHARK_FIN = new BooleanProperty("addSharkFin");

  /**
   * Algorithm property.
   */
  public static final Property ALGORITHM = new StringProperty("algorithm");

  /**
   * The alternate icon for a component.
   */
  public static final Property ALTERNATE_ICON = new IconProperty("alternateIcon");

  /**
   * The second alternate icon for a component.
   */
  public static final Property ALTERNATE_ICON2 = new IconProperty("alternateIcon2");

  /**
   * The alternative text for an image.
   */
  public static final Property ALTERNATIVE_TEXT = new StringProperty("alt");

  /**
   * Column sorted order.
   */
  public static final Property ASCENDING = new BooleanProperty("ascending");

  /**
   * The name of an attribute.
   */
  public static final Property ATTRIBUTE = new StringProperty("attribute");

  /**
   * HTML attributes.
   */
  public static final Property ATTRIBUTES = new AttributesProperty();

  /**
   * The windows is closed automatically.
   */
  public static final Property AUTO_CLOSE = new BooleanProperty("autoClose");

  /**
   * The background color of a component.
   */
  public static final Property BACKGROUND_COLOR = new ColorInlineStyleProperty("background-color");

  /**
   * The border of a component.
   */
  public static final Property BORDER = new BorderInlineStyleProperty("border");

  /**
   * The bottom border of a component.
   */
  public static final Property BORDER_BOTTOM = new BorderInlineStyleProperty("border-bottom");

  /**
   * The border around the content of a table.
   */
  public static final Property BORDER_COLLAPSE = new BorderCollapseInlineStyleProperty();

  /**
   * The left border of a component.
   */
  public static final Property BORDER_LEFT = new BorderInlineStyleProperty("border-left");

  /**
   * The right border of a component.
   */
  public static final Property BORDER_RIGHT = new BorderInlineStyleProperty("border-right");

  /**
   * The border spacing of a component.
   */
  public static final Property BORDER_SPACING = new BorderSpacingInlineStyleProperty();

  /**
   * The top border of a component.
   */
  public static final Property BORDER_TOP = new BorderInlineStyleProperty("border-top");

  /**
   * Calendar bottom.
   */
  public static final Property BOTTOM = new IntegerProperty("bottom");

  /**
   * Indicates whether base64 is enabled or not.
   */
  public static final Property BASE64_ENCODING = new BooleanProperty("base64Encoding");

  /**
   * Calendar maximum day.
   */
  public static final Property BOUNDS_MAX_DAY = new IntegerProperty("boundsMaxDay");

  /**
   * Calendar maximum hour.
   */
  public static final Property BOUNDS_MAX_HOUR = new IntegerProperty("boundsMaxHour");

  /**
   * Calendar maximum minute.
   */
  public static final Property BOUNDS_MAX_MIN = new IntegerProperty("boundsMaxMin");

  /**
   * Calendar maximum month.
   */
  public static final Property BOUNDS_MAX_MONTH = new IntegerProperty("boundsMaxMonth");

  /**
   * Calendar maximum year.
   */
  public static final Property BOUNDS_MAX_YEAR = new IntegerProperty("boundsMaxYear");

  /**
   * Calendar minimum day.
   */
  public static final Property BOUNDS_MIN_DAY = new IntegerProperty("boundsMinDay");

  /**
   * Calendar minimum hour.
   */
  public static final Property BOUNDS_MIN_HOUR = new IntegerProperty("boundsMinHour");

  /**
   * Calendar minimum minute.
   */
  public static final Property BOUNDS_MIN_MIN = new IntegerProperty("boundsMinMin");

  /**
   * Calendar minimum month.
   */
  public static final Property BOUNDS_MIN_MONTH = new IntegerProperty("boundsMinMonth");

  /**
   * Calendar minimum year.
   */
  public static final Property BOUNDS_MIN_YEAR = new IntegerProperty("boundsMinYear");

  /**
   * Category axis maximum value.
   */
  public static final Property CATEGORY_AXIS_MAX_VALUE = new DoubleProperty("categoryAxisMaxValue");

  /**
   * Category axis minimum value.
   */
  public static final Property CATEGORY_AXIS_MIN_VALUE = new DoubleProperty("categoryAxisMinValue");

  /**
   * Category axis title.
   */
  public static final Property CATEGORY_AXIS_TITLE = new StringProperty("categoryAxisTitle");

  /**
   * The height of each cell of a table.
   */
  public static final Property CELL_HEIGHT = new ExtentProperty("cellHeight");

  /**
   * The vertical padding between cells of a table.
   */
  public static final Property CELL_PADDING = new IntegerProperty("cellPadding");

  /**
   * The horizontal padding between cells of a table.
   */
  public static final Property CELL_SPACING = new IntegerProperty("cellSpacing");

  /**
   * The width of each cell of a table.
   */
  public static final Property CELL_WIDTH = new ExtentProperty("cellWidth");

  /**
   * Flag to indicate whether to check for unsaved changes.
   */
  public static final Property CHECK_FOR_UNSAVED_CHANGES = new BooleanProperty("checkForUnsavedChanges");

  /**
   * The messages sent to and received by the client.
   */
  public static final Property CLIENT_MESSAGES = new ClientMessagesProperty();

  /**
   * Flag to indicate if a dialog is closable or not.
   */
  public static final Property CLOSABLE = new BooleanProperty("closable");

  /**
   * The foreground color of a component.
   */
  public static final Property COLOR = new ColorInlineStyleProperty("color");

  /**
   * The column number.
   */
  public static final Property COLUMN = new IntegerProperty("column");

  /**
   * The amount of columns this component should span.
   */
  public static final Property COLUMN_SPAN = new IntegerProperty("columnSpan");

  /**
   * The styles applied to table columns.
   */
  public static final Property COLUMN_STYLES = new ColumnStylesProperty();

  /**
   * The widths of the columns.
   */
  public static final Property COLUMN_WIDTHS = new ColumnWidthsProperty();

  /**
   * The columns in a grid.
   */
  public static final Property COLUMNS = new IntegerProperty("columns");

  /**
   * The commands subscribed to be notified of.
   */
  public static final Property COMMANDS = new CommandsProperty();

  /**
   * A component.
   */
  public static final Property COMPONENT = new ComponentProperty("component");

  /**
   * A component id.
   */
  public static final Property COMPONENT_ID = new StringProperty("cid");

  /**
   * The component being removed.
   */
  public static final Property COMPONENT_ID_TO_REMOVE = new StringProperty("cidToRemove");

  /**
   * The components in a container.
   */
  public static final Property COMPONENTS = new ComponentsProperty();

  /**
   * Indicator for whether the contents should be interpreted as HTML.
   */
  public static final Property CONTAINS_HTML = new BooleanProperty("containsHtml");

  /**
   * The ContextMenu component associated with the component. The Component must exist for the
   * property to be used.
   */
  public static final Property CONTEXT_MENU = new ComponentProperty("contextMenu");

  /**
   * The cursor to use when the mouse hovers over the component.
   */
  public static final Property CURSOR = new CursorInlineStyleProperty();

  /**
   * Date pattern.
   */
  public static final Property DATE_PATTERN = new StringProperty("datePattern");

  /**
   * Date range slider scale labels.
   */
  public static final Property DATE_RANGE_SLIDER_SCALE_LABELS = new ArrayListProperty("dateRangeSliderScaleLabels");

  /**
   * A value for date-value property.
   */
  public static final Property DATE_VALUE = new DateProperty("date-value");

  /**
   * Debug.
   */
  public static final Property DEBUG = new BooleanProperty("debug");

  /**
   * DebugPerformance.
   */
  public static final Property DEBUG_PERFORMANCE = new BooleanProperty("debugPerformance");

  /**
   * Default flag.
   */
  public static final Property DEFAULT = new BooleanProperty("default");

  /**
   * The delay (in milliseconds) for waiting for the mouse to move.
   */
  public static final Property DELAY = new IntegerProperty("delay");

  /**
   * The direction (forward or backward) for a scroll.
   */
  public static final Property DIRECTION = new DirectionProperty();

  /**
   * List of disabled items.
   */
  public static final Property DISABLED_ITEMS = new ArrayListProperty("disabledItems");

  /**
   * The display of the component.
   */
  public static final Property DISPLAY = new DisplayInlineStyleProperty();

  /**
   * Indicates whether a drag handler should be rendered.
   */
  public static final Property DRAG_HANDLE = new BooleanProperty("dragHandle");

  /**
   * Id of the component to use as the drag handle.
   */
  public static final Property DRAG_HANDLE_ID = new StringProperty("dragHandleId");

  /**
   * The text to use when the drag cursor hovers over the component.
   */
  public static final Property DRAG_TEXT = new StringProperty("dragText");

  /**
   * Indicates whether the component can be drag or not.
   */
  public static final Property DRAGGABLE = new BooleanProperty("draggable");

  /**
   * A component to be used as drop target feedback.
   */
  public static final Property DROP_TARGET_FEEDBACK = new ComponentProperty("dropTargetFeedback");

  /**
   * Indicates whether the component is editable or no.
   */
  public static final Property EDITABLE = new BooleanProperty("editable");

  /**
   * Indicates whether the component is enabled or not.
   */
  public static final Property ENABLED = new BooleanProperty("enabled");

  /**
   * The events to enable on an element.
   */
  public static final Property ENABLED_EVENTS = new EnabledEventsProperty();

  /**
   * The key codes to enable on an element.
   */
  public static final Property ENABLED_KEY_CODES = new EnabledKeyCodesProperty();

  /**
   * The error for a field.
   */
  public static final Property ERROR = new StringProperty("error");

  /**
   * Indicates whether a component is expandable or not.
   */
  public static final Property EXPANDABLE = new BooleanProperty("expandable");

  /**
   * Indicates whether the component is expanded or not.
   */
  public static final Property EXPANDED = new BooleanProperty("expanded");

  /**
   * The exported methods.
   */
  public static final Property EXPORTED_METHODS = new ExportedMethodsProperty();

  /**
   * The favicon of the page.
   */
  public static final Property FAVICON = new Property("favicon");

  /**
   * Fetch suggestion property.
   */
  public static final Property FETCH_SUGGESTIONS_ON_DEMAND = new BooleanProperty("fetchSuggestionsOnDemand");

  /**
   * Fire focus lost if empty.
   */
  public static final Property FIRE_FOCUS_LOST_IF_EMPTY = new BooleanProperty("fireFocusLostIfEmpty");

  /**
   * Indicates whether the component fires resize event or not.
   */
  public static final Property FIRE_RESIZE = new BooleanProperty("fireResize");

  /**
   * First day of week.
   */
  public static final Property FIRST_DAY_OF_WEEK = new IntegerProperty("firstDayOfWeek");

  /**
   * The focused cell in a table.
   */
  public static final Property FOCUSED_CELL = new StringProperty("focusedCell");

  /**
   * The font-related properties.
   */
  public static final Property FONT = new FontInlineStyleProperty();

  /**
   * An id.
   */
  public static final Property FOR = new StringProperty("for");

  /**
   * Format property.
   */
  public static final Property FORMAT = new FormatProperty("format");

  /**
   * A fragment.
   */
  public static final Property FRAGMENT = new StringProperty("fragment");

  /**
   * Function property.
   */
  public static final Property FUNCTION = new StringProperty("function");

  /**
   * Gauge green range, start value.
   */
  public static final Property GAUGE_GREEN_FROM = new IntegerProperty("greenFrom");

  /**
   * Gauge green range, end value.
   */
  public static final Property GAUGE_GREEN_TO = new IntegerProperty("greenTo");

  /**
   * Gauge range, end value.
   */
  public static final Property GAUGE_MAX = new IntegerProperty("max");

  /**
   * Gauge range, start value.
   */
  public static final Property GAUGE_MIN = new IntegerProperty("min");

  /**
   * Gauge red range, start value.
   */
  public static final Property GAUGE_RED_FROM = new IntegerProperty("redFrom");

  /**
   * Gauge red range, end value.
   */
  public static final Property GAUGE_RED_TO = new IntegerProperty("redTo");

  /**
   * Gauge yellow range, start value.
   */
  public static final Property GAUGE_YELLOW_FROM = new IntegerProperty("yellowFrom");

  /**
   * Gauge yellow range, end value.
   */
  public static final Property GAUGE_YELLOW_TO = new IntegerProperty("yellowTo");

  /**
   * GroupName property.
   */
  public static final Property GROUP_NAME = new StringProperty("groupName");

  /**
   * Whether the header visible.
   */
  public static final Property HEADER_VISIBLE = new BooleanProperty("headerVisible");

  /**
   * The height of the component.
   */
  public static final Property HEIGHT = new ExtentProperty("height");

  /**
   * The height of the component in terms of number of items.
   */
  public static final Property HEIGHT_IN_TERMS_OF_ITEMS = new IntegerProperty("heightInTermsOfItems");

  /**
   * The horizontal alignment of the component.
   */
  public static final Property HORIZONTAL_ALIGNMENT = new HorizontalAlignmentProperty();

  /**
   * Indicates that the navigation of the component would navigate to the url.
   */
  public static final Property HYPERLINK = new BooleanProperty("hyperlink");

  /**
   * The icon for a component.
   */
  public static final Property ICON = new IconProperty("icon");

  /**
   * The icon reference for a component.
   */
  public static final Property ICON_REFERENCE = new StringProperty("iconReference");

  /**
   * An implementation.
   */
  public static final Property IMPL = new StringProperty("impl");

  /**
   * The inline style of a component.
   */
  public static final Property INLINE_STYLE = new Property("inlineStyle");

  /**
   * Text box input type property.
   */
  public static final Property INPUT_TYPE = new InputTypeProperty();

  /**
   * Flag for interpreting newlines as html break tags.
   */
  public static final Property INTERPRET_NEWLINES = new BooleanProperty("interpretNewlines");

  /**
   * Styles for the items in a composite.
   */
  public static final Property ITEM_STYLES = new ItemStylesProperty();

  /**
   * The items in a composite.
   */
  public static final Property ITEMS = new ItemsProperty();

  /**
   * The id of a row of data, used by the client to identify a row.
   */
  public static final Property KEY = new StringProperty("_key");

  /**
   * A piece of text.
   */
  public static final Property LABEL = new StringProperty("label");

  /**
   * Language property.
   */
  public static final Property LANGUAGE = new StringProperty("language");

  /**
   * A layout data for a component.
   */
  public static final Property LAYOUT_DATA = new ComponentProperty("layoutData");

  /**
   * Whether the item is leaf node or not.
   */
  public static final Property LEAF = new BooleanProperty("leaf");

  /**
   * Calendar left.
   */
  public static final Property LEFT = new IntegerProperty("left");

  /**
   * Line chart legend width.
   */
  public static final Property LEGEND_WIDTH = new IntegerProperty("legendWidth");

  /**
   * Calendar length.
   */
  public static final Property LENGTH = new IntegerProperty("length");

  /**
   * Line height.
   */
  public static final Property LINE_HEIGHT = new ExtentInlineStyleProperty("line-height");

  /**
   * Line width.
   */
  public static final Property LINE_WIDTH = new DoubleProperty("lineWidth");

  /**
   * Locale property.
   */
  public static final Property LOCALE = new StringProperty("locale");

  /**
   * The margin between components.
   */
  public static final Property MARGIN_BETWEEN_COMPONENTS = new IntegerProperty("margingBetweenComponents");

  /**
   * The bottom margin of a component.
   */
  public static final Property MARGIN_BOTTOM = new ExtentInlineStyleProperty("margin-bottom");

  /**
   * The left margin of a component.
   */
  public static final Property MARGIN_LEFT = new ExtentInlineStyleProperty("margin-left");

  /**
   * The right margin of a component.
   */
  public static final Property MARGIN_RIGHT = new ExtentInlineStyleProperty("margin-right");

  /**
   * The top margin of a component.
   */
  public static final Property MARGIN_TOP = new ExtentInlineStyleProperty("margin-top");

  /**
   * Marquee mode selection.
   */
  public static final Property MARQUEE_SELECTION_ENABLED = new BooleanProperty("marqueeSelectionEnabled");

  /**
   * Calendar maximum days.
   */
  public static final Property MAX_DAYS = new IntegerProperty("maxDays");

  /**
   * The maximum height of a component.
   */
  public static final Property MAX_HEIGHT = new ExtentInlineStyleProperty("max-height");

  /**
   * Calendar maximum hours.
   */
  public static final Property MAX_HOURS = new IntegerProperty("maxHours");

  /**
   * Maximum number of suggestion to show.
   */
  public static final Property MAX_SUGGESTIONS = new IntegerProperty("maxSuggestions");

  /**
   * The maximum text width.
   */
  public static final Property MAX_TEXT_WIDTH = new IntegerProperty("maxTextWidth");

  /**
   * The maximum value.
   */
  public static final Property MAX_VALUE = new ValueProperty("max-value");

  /**
   * The maximum width of a component.
   */
  public static final Property MAX_WIDTH = new ExtentInlineStyleProperty("max-width");

  /**
   * Flag to indicate if a dialog is maximizable or not.
   */
  public static final Property MAXIMIZABLE = new BooleanProperty("maximizable");

  /**
   * The meta-data on the page.
   */
  public static final Property META = new ArrayListProperty("meta");

  /**
   * The service method name.
   */
  public static final Property METHOD = new StringProperty("method");

  /**
   * Minimum column width.
   */
  public static final Property MIN_COLUMN_WIDTH = new IntegerProperty("minColumnWidth");

  /**
   * Calendar minimum days.
   */
  public static final Property MIN_DAYS = new IntegerProperty("minDays");

  /**
   * The minimum height of a component.
   */
  public static final Property MIN_HEIGHT = new ExtentInlineStyleProperty("min-height");

  /**
   * Calendar minimum hours.
   */
  public static final Property MIN_HOURS = new IntegerProperty("minHours");

  /**
   * The minimum value.
   */
  public static final Property MIN_VALUE = new ValueProperty("min-value");

  /**
   * The minimum width of a component.
   */
  public static final Property MIN_WIDTH = new ExtentInlineStyleProperty("min-width");

  /**
   * Flag to indicate if a dialog is minimizable or not.
   */
  public static final Property MINIMIZABLE = new BooleanProperty("minimizable");

  /**
   * The miscellaneous properties.
   */
  public static final Property MISC = new MiscellaneousProperty();

  /**
   * A modal component.
   */
  public static final Property MODAL = new BooleanProperty("modal");

  /**
   * The mode.
   */
  public static final Property MODE = new Property("mode");

  /**
   * The scroll wheel enable property
   */
  public static final Property MOUSE_WHEEL_ENABLED = new BooleanProperty("mouseWheelEnabled");

  /**
   * The panel to use for mouseover panels.
   */
  public static final Property MOUSEOVER_PANEL = new ComponentProperty("mouseoverPanel");

  /**
   * A multiple select
   */
  public static final Property MULTIPLE_SELECT = new BooleanProperty("multipleSelect");

  /**
   * A name property.
   */
  public static final Property NAME = new StringProperty("name");

  /**
   * The namespace.
   */
  public static final Property NAMESPACE = new StringProperty("namespace");

  /**
   * The text that signifies a null value.
   */
  public static final Property NULL_TEXT = new StringProperty("nullText");

  /**
   * The options in a select.
   */
  public static final Property OPTIONS = new OptionsProperty();

  /**
   * Order by.
   */
  public static final Property ORDER_BY = new ArrayListProperty("orderBy");

  /**
   * The orientation of the components in a container.
   */
  public static final Property ORIENTATION = new OrientationProperty();

  /**
   * Overflow.
   */
  public static final Property OVERFLOW = new OverflowInlineStyleProperty(OverflowInlineStyleProperty.OverflowType.OVERFLOW);

  /**
   * Overflow in horizontal direction.
   */
  public static final Property OVERFLOW_X = new OverflowInlineStyleProperty(OverflowInlineStyleProperty.OverflowType.OVERFLOW_X);

  /**
   * Overflow in vertical direction.
   */
  public static final Property OVERFLOW_Y = new OverflowInlineStyleProperty(OverflowInlineStyleProperty.OverflowType.OVERFLOW_Y);

  /**
   * The bottom padding of a component.
   */
  public static final Property PADDING_BOTTOM = new ExtentInlineStyleProperty("padding-bottom");

  /**
   * The left padding of a component.
   */
  public static final Property PADDING_LEFT = new ExtentInlineStyleProperty("padding-left");

  /**
   * The right padding of a component.
   */
  public static final Property PADDING_RIGHT = new ExtentInlineStyleProperty("padding-right");

  /**
   * The top padding of a component.
   */
  public static final Property PADDING_TOP = new ExtentInlineStyleProperty("padding-top");

  /**
   * The page state.
   */
  public static final Property PAGE_STATE = new StringProperty("pageState");

  /**
   * Parameters of the current page.
   */
  public static final Property PARAMETERS = new ParametersProperty();

  /**
   * Place holder property.
   */
  public static final Property PLACEHOLDER = new StringProperty("placeholder");

  /**
   * Polling enabled property.
   */
  public static final Property POLLING_ENABLED = new BooleanProperty("pollingEnabled");

  /**
   * Polling interval property.
   */
  public static final Property POLLING_INTERVAL = new LongProperty("pollingInterval");

  /**
   * The layout position of a component.
   */
  public static final Property POSITION = new PositionInlineStyleProperty();

  /**
   * A set of properties.
   */
  public static final Property PROPERTIES = new PropertiesProperty();

  /**
   * The protocol.
   */
  public static final Property PROTOCOL = new ProtocolProperty();

  /**
   * Read only property.
   */
  public static final Property READ_ONLY = new BooleanProperty("readOnly");

  /**
   * The region.
   */
  public static final Property REGION = new RegionProperty();

  /**
   * The id of the component to which other work is relative.
   */
  public static final Property RELATIVE_TO = new StringProperty("relativeTo");

  /**
   * The rendered order.
   */
  public static final Property RENDERED_ORDER = new IntegerProperty("renderedOrder");

  /**
   * The rendered width of a component.
   */
  public static final Property RENDERED_WIDTH = new IntegerProperty("renderedWidth");

  /**
   * Indicates whether a splitter is repositionable or not.
   */
  public static final Property REPOSITIONABLE = new BooleanProperty("repositionable");

  /**
   * Required property.
   */
  public static final Property REQUIRED = new BooleanProperty("required");

  /**
   * Requires root layout panel property.
   */
  public static final Property REQUIRES_ROOT_LAYOUT_PANEL = new BooleanProperty("requiresRootLayoutPanel");

  /**
   * Flag to indicate if a dialog is resizable or not.
   */
  public static final Property RESIZABLE = new BooleanProperty("resizable");

  /**
   * Calendar right.
   */
  public static final Property RIGHT = new IntegerProperty("right");

  /**
   * The row number.
   */
  public static final Property ROW = new IntegerProperty("row");

  /**
   * The amount of rows this component should span.
   */
  public static final Property ROW_SPAN = new IntegerProperty("rowSpan");

  /**
   * The styles applied to table rows.
   */
  public static final Property ROW_STYLES = new RowStylesProperty();

  /**
   * Values for the grid.
   */
  public static final Property ROW_VALUES = new HashMapProperty("rowValues");

  /**
   * The visibilities applied to table rows.
   */
  public static final Property ROW_VISIBILITY = new RowVisibilityProperty();

  /**
   * The rows in a grid.
   */
  public static final Property ROWS = new IntegerProperty("rows");

  /**
   * Scale Interval days.
   */
  public static final Property SCALE_INTERVAL_DAYS = new IntegerProperty("scaleIntervalDays");

  /**
   * Scale Interval hours.
   */
  public static final Property SCALE_INTERVAL_HOURS = new IntegerProperty("scaleIntervalHours");

  /**
   * Scale Interval minutes.
   */
  public static final Property SCALE_INTERVAL_MINUTES = new IntegerProperty("scaleIntervalMinutes");

  /**
   * Scale Interval months.
   */
  public static final Property SCALE_INTERVAL_MONTHS = new IntegerProperty("scaleIntervalMonths");

  /**
   * a collection of script source, i.e. either a string oriented URL, or a structured object for
   * the remote script.
   */
  public static final Property SCRIPTS = new ArrayListProperty("scripts");

  /**
   * The scroll height of the component.
   */
  public static final Property SCROLL_HEIGHT = new IntegerProperty("scrollHeight");

  /**
   * The scroll left position of the component.
   */
  public static final Property SCROLL_LEFT = new IntegerProperty("scrollLeft");

  /**
   * The scroll top position of the component.
   */
  public static final Property SCROLL_TOP = new IntegerProperty("scrollTop");

  /**
   * The scroll width of the component.
   */
  public static final Property SCROLL_WIDTH = new IntegerProperty("scrollWidth");

  /**
   * Indicates whether a component is scrollable or not.
   */
  public static final Property SCROLLABLE = new BooleanProperty("scrollable");

  /**
   * Indicates whether the component is selectable or no.
   */
  public static final Property SELECTABLE = new BooleanProperty("selectable");

  /**
   * Selected indices.
   */
  public static final Property SELECTED_INDICES = new SelectedIndicesProperty();

  /**
   * Selected keys.
   */
  public static final Property SELECTED_KEYS = new SelectedKeysProperty();

  /**
   * Selected Values.
   */
  public static final Property SELECTED_VALUES = new SelectedValuesProperty();

  /**
   * Selection style property.
   */
  public static final Property SELECTION_STYLE = new Property("selectionStyle");

  /**
   * the serialNumber for retrieval of chunked static content.
   */
  public static final Property SERIAL_NUMBER = new LongProperty("serialNumber");

  /**
   * Server activity indicator delay property.
   */
  public static final Property SERVER_ACTIVITY_INDICATOR_DELAY = new IntegerProperty("serverActivityDelay");

  /**
   * Session timeout property.
   */
  public static final Property SESSION_TIMEOUT = new IntegerProperty("sessionTimeout");

  /**
   * Show suggestion when clicked.
   */
  public static final Property SHOW_SUGGESTIONS_ON_CLICK = new BooleanProperty("showSuggestionsOnClick");

  /**
   * Simple property.
   */
  public static final Property SIMPLE = new BooleanProperty("simple");

  /**
   * Size property.
   */
  public static final Property SIZE = new IntegerProperty("size");

  /**
   * Snap to grid property.
   */
  public static final Property SNAP_TO_GRID = new BooleanProperty("snapToGrid");

  /**
   * The sortable property of a component.
   */
  public static final Property SORTABLE = new BooleanProperty("sortable");

  /**
   * The split orientation of the components in a container.
   */
  public static final Property SPLIT_ORIENTATION = new SplitOrientationProperty();

  /**
   * The position of a splitter in a panel.
   */
  public static final Property SPLITTER_POSITION = new IntegerProperty("splitterPosition");

  /**
   * The size of a splitter in a layout.
   */
  public static final Property SPLITTER_SIZE = new IntegerProperty("splitterSize");

  /**
   * Stacked property.
   */
  public static final Property STACKED = new BooleanProperty("stacked");

  /**
   * A flag indicating whether the component is strongly typed, i.e. highlighted with bold text.
   */
  public static final Property STRONG = new BooleanProperty("strong");

  /**
   * The style class property of a component.
   */
  public static final Property STYLE = new StyleProperty();

  /**
   * Style sheets property.
   */
  public static final Property STYLE_SHEETS = new ArrayListProperty("styleSheets");

  /**
   * A subtitle
   */
  public static final Property SUBTITLE = new StringProperty("subtitle");

  /**
   * The user defined tab index.
   */
  public static final Property TABINDEX = new IntegerProperty("tabindex");

  /**
   * TableColumns property.
   */
  public static final Property TABLE_COLUMNS = new ArrayListProperty("tableColumns");

  /**
   * An table layout property.
   */
  public static final Property TABLE_LAYOUT = new TableLayoutProperty();

  /**
   * Link target property.
   */
  public static final Property TARGET = new StringProperty("target");

  /**
   * The test driver to use.
   */
  public static final Property TEST_DRIVER = new ComponentProperty("testDriver");

  /**
   * The text of a component.
   */
  public static final Property TEXT = new StringProperty("text");

  /**
   * The text alignment of a component.
   */
  public static final Property TEXT_ALIGNMENT = new StringProperty("textAlignment");

  /**
   * The direction of text.
   */
  public static final Property TEXT_DIRECTION = new TextDirectionProperty();

  /**
   * The location of the text.
   */
  public static final Property TEXT_LOCATION = new TextLocationProperty();

  /**
   * The strings used in a text.
   */
  public static final Property TEXT_STRINGS = new TextStringsProperty();

  /**
   * Indicates if information should be rendered as if our 3d effects are applied.
   */
  public static final Property THREE_D = new BooleanProperty("3d");

  /**
   * Title property.
   */
  public static final Property TITLE = new StringProperty("title");

  /**
   * Today button enabled property.
   */
  public static final Property TODAY_BUTTON_ENABLED = new BooleanProperty("todayButtonEnabled");

  /**
   * A tooltip for a component.
   */
  public static final Property TOOLTIP = new StringProperty("tooltip");

  /**
   * Calendar top.
   */
  public static final Property TOP = new IntegerProperty("top");

  /**
   * Trim spaces property.
   */
  public static final Property TRIM_SPACES = new BooleanProperty("trimSpaces");

  /**
   * The type of the component, used for handling multiple different components registered to same
   * viewClass.
   */
  public static final Property TYPE = new StringProperty("type");

  /**
   * Unsaved changes mode property (auto save or prompt).
   */
  public static final Property UNSAVED_CHANGES_MODE = new StringProperty("unsavedChangesMode");

  /**
   * A URL.
   */
  public static final Property URL = new StringProperty("url");

  /**
   * The value of the component to be entered or selected.
   */
  public static final Property VALUE = new ValueProperty("value");

  /**
   * Width of the value axis.
   */
  public static final Property VALUE_AXIS_WIDTH = new IntegerProperty("valueAxisWidth");

  /**
   * The ValueChangedEvent delay time.
   */
  public static final Property VALUE_CHANGED_DELAY = new IntegerProperty("valueChangedDelay");

  /**
   * The ValueChangedEvent mode.
   */
  public static final Property VALUE_CHANGED_MODE = new ValueChangedModeProperty();

  /**
   * Time validator maximum day.
   */
  public static final Property VALUE_MAX_DAY = new IntegerProperty("valueMaxDay");

  /**
   * Time validator maximum hour.
   */
  public static final Property VALUE_MAX_HOUR = new IntegerProperty("valueMaxHour");

  /**
   * Time validator maximum minute.
   */
  public static final Property VALUE_MAX_MIN = new IntegerProperty("valueMaxMin");

  /**
   * Time validator maximum month.
   */
  public static final Property VALUE_MAX_MONTH = new IntegerProperty("valueMaxMonth");

  /**
   * Time validator maximum year.
   */
  public static final Property VALUE_MAX_YEAR = new IntegerProperty("valueMaxYear");

  /**
   * Time validator minimum day.
   */
  public static final Property VALUE_MIN_DAY = new IntegerProperty("valueMinDay");

  /**
   * Time validator minimum hour.
   */
  public static final Property VALUE_MIN_HOUR = new IntegerProperty("valueMinHour");

  /**
   * Time validator minimum minute.
   */
  public static final Property VALUE_MIN_MIN = new IntegerProperty("valueMinMin");

  /**
   * Time validator minimum month.
   */
  public static final Property VALUE_MIN_MONTH = new IntegerProperty("valueMinMonth");

  /**
   * Time validator minimum year.
   */
  public static final Property VALUE_MIN_YEAR = new IntegerProperty("valueMinYear");

  /**
   * The vertical alignment of the component in a layout.
   */
  public static final Property VERTICAL_ALIGNMENT = new VerticalAlignmentProperty();

  /**
   * Vertical axis max value of stock chart.
   */
  public static final Property VERTICAL_AXIS_MAX_VALUE = new DoubleProperty("verticalAxisMaxValue");

  /**
   * Vertical axis min value of stock chart.
   */
  public static final Property VERTICAL_AXIS_MIN_VALUE = new DoubleProperty("verticalAxisMinValue");

  /**
   * Visible.
   */
  public static final Property VISIBLE = new BooleanProperty("visible");

  /**
   * Visible lines.
   */
  public static final Property VISIBLE_LINES = new IntegerProperty("visibleLines");

  /**
   * Waiting until mouse moves.
   */
  public static final Property WAIT_UNTIL_MOUSE_MOVES = new BooleanProperty("waitUntilMouseMoves");

  /**
   * The white space.
   */
  public static final Property WHITE_SPACE = new WhiteSpaceInlineStyleProperty();

  /**
   * The width of the component.
   */
  public static final Property WIDTH = new ExtentProperty("width");

  /**
   * Window border thickness.
   */
  public static final Property WINDOW_BORDER_THICKNESS = new IntegerProperty("borderThickness");

  /**
   * Window header height.
   */
  public static final Property WINDOW_HEADER_HEIGHT = new IntegerProperty("headerHeight");

  /**
   * Window state property.
   */
  public static final Property WINDOW_STATE = new WindowStateProperty();

  /**
   * Calendar year yearMonthDay.
   */
  public static final Property YEAR_MONTH_DAY = new StringProperty("yearMonthDay");

  /**
   * The position on the z-axis.
   */
  public static final Property Z_INDEX = new IntegerInlineStyleProperty("z-index");

  /**
   * Returns the property with the specified name, or null if such an property does not exist.
   */
  public static Property getProperty(String name) {
    // Returns null for a name that was never registered, and also for a camel case alias such as
    // "backgroundColor" when the property was registered as "background-color". Because subclasses
    // register through the Property constructor, a lookup only finds a property once this class
    // has been initialized.
    return s_propertiesByName.get(name);
  }

  /**
   * Converts a hyphenated string to camel case, e.g. inline-style becomes inlineStyle.
   */
  public static String toCamelCase(String s) {
    // A name without hyphens is returned unchanged, which covers most names here, such as
    // "addSharkFin" or "3d".
    if (s.indexOf("-") == -1) {
      return s;
    }

    // Each hyphen is dropped and the character after it is upper-cased. For example, "max-value"
    // becomes "maxValue" and "background-color" becomes "backgroundColor". Consecutive hyphens
    // collapse, so "a--b" becomes "aB". A trailing hyphen is dropped without a trace, so "a-"
    // becomes "a".
    StringBuffer camelCase = new StringBuffer();
    boolean nextIsCapital = false;
    for (char c : s.toCharArray()) {
      if (c == '-') {
        nextIsCapital = true;
      } else if (nextIsCapital) {
        camelCase.append(Character.toUpperCase(c));
        nextIsCapital = false;
      } else {
        camelCase.append(c);
      }
    }
    return camelCase.toString();
  }

  /**
   * The camel case form is computed once at construction. The raw name stays the registry key and
   * the value returned by toString.
   */
  private String _camelCase;
  private String _name;

  /**
   * Constructing a property registers it by name as a side effect. Subclasses must pass a name,
   * and a name that is already registered replaces the earlier entry in the registry. A null name
   * fails inside toCamelCase before anything is registered.
   */
  protected Property(String name) {
    _name = name;
    _camelCase = toCamelCase(name);
    // Registration happens last, after both fields are set, so the registry never holds a property
    // with an unset name.
    s_propertiesByName.put(name, this);
  }

  /**
   * The base implementation always throws. Any property that can be decoded from JSON must
   * override this method.
   */
  public Value fromJSON(Object jsonValue) {
    throw new BaseRuntimeException("Should never reach this fromJSON method.");
  }

  /**
   * Returns the camel case name of the property.
   */
  public String getCamelCase() {
    return _camelCase;
  }

  /**
   * Returns the name of the property.
   */
  public String getName() {
    return _name;
  }

  @Override
  public String toString() {
    return getName();
  }

  /**
   * The base implementation always throws and reports the offending value and the property name.
   * Subclasses that support conversion override it.
   */
  public Value toValue(Object jsonValue) {
    throw new UnsupportedOperationException("Don't know how to convert " + jsonValue + " into " + getName() + "!");
  }

  /**
   * Serialization writes only the name. On read, the stream therefore yields the registered
   * singleton rather than a copy, so identity comparisons such as property == Property.VALUE keep
   * working after a round trip.
   */
  protected Object writeReplace() {
    return new PropertyProxy(_name);
  }

  /**
   * Serialized form of a property; resolves back to the registered instance by name.
   */
  static final class PropertyProxy implements Serializable {

    private String _name;

    private PropertyProxy(String name) {
      _name = name;
    }

    /**
     * Returns null when the receiving side has no property registered under this name.
     */
    private Object readResolve() {
      return getProperty(_name);
    }
  }

}
