package com.ibm.tenx.ui;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.i18n.GenderSensitiveMessage;
import com.ibm.tenx.core.i18n.Message;

/**
 * The message catalog
 */
public class UIMessages extends CoreMessages
  {
  /** A system error has occurred. */
  public final static Message A_SYSTEM_ERROR_HAS_OCCURRED = new Message();

  /** About X */
  public static final Message ABOUT_X = new Message();

  /** Access denied */
  public static final Message ACCESS_DENIED = new Message();

  /** Access has not been granted */
  public static final Message ACCESS_HAS_NOT_BEEN_GRANTED = new Message();

  /** Acquired */
  public static final Message ACQUIRED = new Message();

  /** Acquired by */
  public static final Message ACQUIRED_BY = new Message();

  /** Add */
  public static final Message ADD = new Message();

  /** Add filter */
  public static final Message ADD_FILTER = new Message();

  /** Add Filter */
  public static final Message ADD_FILTER_BUTTON_TEXT = new Message();

  /** Add value */
  public static final Message ADD_VALUE = new Message();

  /** All */
  public static final Message ALL = new Message();

  /** all objects */
  public static final Message ALL_OBJECTS = new GenderSensitiveMessage();

  /** All programs */
  public static final Message ALL_PROGRAMS = new Message();

  /** All Rows */
  public static final Message ALL_ROWS = new Message();

  /** AM/PM */
  public static final Message AM_PM = new Message();

  /** Another {0} with the same values already exists */
  public static final Message ANOTHER_OBJECT_WITH_SAME_VALUES_FOUND = new GenderSensitiveMessage();

  /** Applied Filters */
  public static final Message APPLIED_FILTERS = new Message();

  /** Apply */
  public static final Message APPLY = new Message();

  /** Are you sure? */
  public static final Message ARE_YOU_SURE = new Message();

  /** ascending */
  public static final Message ASCENDING = new Message();

  /** Attachments */
  public static final Message ATTACHMENTS = new Message();

  /** Back */
  public static final Message BACK = new Message();

  /** Browse */
  public static final Message BROWSE = new Message();

  /** Browser */
  public static final Message BROWSER = new Message();

  /** Cancel */
  public static final Message CANCEL = new Message();

  /** Change */
  public static final Message CHANGE = new Message();

  /** Change History */
  public static final Message CHANGE_HISTORY = new Message();

  /** Changes Saved */
  public static final Message CHANGES_SAVED = new Message();

  /** The childNodes variable has not been initialized. */
  public static final Message CHILD_NODES_IS_NULL = new Message();

  /** Class: "{0}" not found. */
  public static final Message CLASS_NOT_FOUND = new Message();

  /** Clear */
  public static final Message CLEAR = new Message();

  /** Click hover help for more information */
  public static final Message CLICK_HOVER_HELP_FOR_MORE_INFORMATION = new Message();

  /** Close */
  public static final Message CLOSE = new Message();

  /** Collapse */
  public static final Message COLLAPSE = new Message();

  /** Collapse all */
  public static final Message COLLAPSE_ALL = new Message();

  /** Collapsed */
  public static final Message COLLAPSED = new Message();

  /** Configure Columns */
  public static final Message CONFIGURE_COLUMNS = new Message();

  /** Connection */
  public static final Message CONNECTION = new Message();

  /** Connection was successful */
  public static final Message CONNECTION_WAS_SUCCESSFUL = new Message();

  /** Connections Available */
  public static final Message CONNECTIONS_AVAILABLE = new Message();

  /** Connections in use */
  public static final Message CONNECTIONS_IN_USE = new Message();

  /** Control Panel */
  public static final Message CONTROL_PANEL = new Message();

  /** Copy */
  public static final Message COPY = new Message();

  /** Copyright */
  public static final Message COPYRIGHT = new Message();

  /** Copyright text */
  public static final Message COPYRIGHT_TEXT = new Message();

  /** Create */
  public static final Message CREATE = new Message();

  /** create a new {0} */
  public static final Message CREATE_A_NEW_X = new GenderSensitiveMessage();

  /** Create "{0}" */
  public static final Message CREATE_OBJECT = new Message();

  /** Currency */
  public static final Message CURRENCY = new Message();

  /** The currency object has not been initialized. */
  public final static Message CURRENCY_IS_NULL = new Message();

  /** Date */
  public static final Message DATE = new Message();

  /** Date box icon tooltip */
  public static final Message DATE_BOX_ICON_TOOLTIP = new Message();

  /** Date box placeholder */
  public static final Message DATE_BOX_PLACEHOLDER = new Message();

  /** Date Created */
  public static final Message DATE_CREATED = new Message();

  /** The date object has not been initialized. */
  public final static Message DATE_IS_NULL = new Message();

  /** From */
  public static final Message DATE_RANGE_FROM_PLACEHOLDER = new Message();

  /** To */
  public static final Message DATE_RANGE_TO_PLACEHOLDER = new Message();

  /** Day */
  public static final Message DAY = new Message();

  /** Default */
  public static final Message DEFAULT = new Message();

  /** Default text direction */
  public static final Message DEFAULT_TEXT_DIRECTION = new Message();

  /** Defaults */
  public static final Message DEFAULTS = new Message();

  /** Delete */
  public static final Message DELETE = new Message();

  /** Delete "{0}" */
  public static final Message DELETE_OBJECT = new Message();

  /** Delete state transition */
  public static final Message DELETE_STATE_TRANSITION = new Message();

  /** Delete this state transition */
  public static final Message DELETE_THIS_STATE_TRANSITION = new Message();

  /** Delete "{0}" */
  public static final Message DELETE_X = new Message();

  /** Demo */
  public static final Message DEMO = new Message();

  /** descending */
  public static final Message DESCENDING = new Message();

  /** Dismiss */
  public static final Message DISMISS = new Message();

  /** Display as a query folder */
  public static final Message DISPLAY_AS_A_QUERY_FOLDER = new Message();

  /** The document object has not been initialized. */
  public final static Message DOC_IS_NULL = new Message();

  /** Drag and drop files here */
  public static final Message DRAG_AND_DROP_FILES_HERE = new Message();

  /** Edit */
  public static final Message EDIT = new Message();

  /** Edit in progress */
  public static final Message EDIT_IN_PROGRESS = new Message();

  /** The {0} is currently being edited and will be locked for another editor's changes until {1}. */
  public static final Message EDIT_IN_PROGRESS_WARNING = new GenderSensitiveMessage();

  /** Edit "{0}" */
  public static final Message EDIT_OBJECT = new Message();

  /** Empty */
  public static final Message EMPTY = new Message();

  /** Enabled */
  public static final Message ENABLED = new Message();

  /** Enhance Entities */
  public static final Message ENHANCE_ENTITIES = new Message();

  /** ERROR */
  public static final Message ERROR = new Message();

  /** (estimate) */
  public static final Message ESTIMATE = new Message();

  /** Expand */
  public static final Message EXPAND = new Message();

  /** Expand all */
  public static final Message EXPAND_ALL = new Message();

  /** Expanded */
  public static final Message EXPANDED = new Message();

  /** Externally updatable */
  public static final Message EXTERNALLY_UPDATABLE = new Message();

  /** Field */
  public static final Message FIELD = new Message();

  /** One or more of the selected files is over the maximum allowable size of {0} and was not uploaded */
  public static final Message FILE_TOO_BIG = new Message();

  /** A file was not uploaded because it might be larger than the maximum allowable upload size */
  public static final Message FILE_TOO_BIG_MAYBE = new Message();

  /** File upload tooltip */
  public static final Message FILE_UPLOAD_TOOLTIP = new Message();

  /** A file was not uploaded because of its name */
  public static final Message FILE_WRONG_NAME = new Message();

  /** A file was not uploaded because of its type */
  public static final Message FILE_WRONG_TYPE = new Message();

  /** Filter */
  public static final Message FILTER = new Message();

  /** Filter Results */
  public static final Message FILTER_RESULTS = new Message();

  /** Finish */
  public static final Message FINISH = new Message();

  /** First */
  public static final Message FIRST = new Message();

  /** Found more than one root node for this document. */
  public final static Message FOUND_MORE_THAN_ONE_ROOT_NODE_FOR_THIS_DOCUMENT = new Message();

  /** Garbage collect now */
  public static final Message GARBAGE_COLLECT_NOW = new Message();

  /** Garbage collected */
  public static final Message GARBAGE_COLLECTED = new Message();

  /** Help */
  public static final Message HELP = new Message();

  /** Hide Details */
  public static final Message HIDE_DETAILS = new Message();

  /** Hide filters */
  public static final Message HIDE_FILTERS = new Message();

  /** Home */
  public static final Message HOME = new Message();

  /** Hours */
  public static final Message HOURS = new Message();

  /** HTML */
  public static final Message HTML = new Message();

  /** ID */
  public static final Message ID = new Message();

  /** Insufficient exchange rate data to perform this conversion */
  public static final Message INSUFFICIENT_EXCHANGE_RATE_DATA_TO_PERFORM_THIS_CONVERSION = new Message();

  /** Interactive Console */
  public static final Message INTERACTIVE_CONSOLE = new Message();

  /** Invalid date format */
  public static final Message INVALID_DATE_FORMAT = new Message();

  /** Invalid date range */
  public static final Message INVALID_DATE_RANGE = new Message();

  /** {0} is not a valid hour. */
  public static final Message INVALID_HOUR_VALUE_X = new Message();

  /** {0} is not a valid minute. */
  public static final Message INVALID_MINUTE_VALUE_X = new Message();

  /** {0} is not a valid second. */
  public static final Message INVALID_SECOND_VALUE_X = new Message();

  /** Invalid login attempt */
  public static final Message INVALID_LOGIN_ATTEMPT_MESSAGE = new Message();

  /** Invalid login attempt */
  public static final Message INVALID_LOGIN_ATTEMPT_TITLE = new Message();

  /** Invalid number */
  public static final Message INVALID_NUMBER = new Message();

  /** Please enter a valid user name / password combination */
  public static final Message INVALID_USERNAME_PASSWORD = new Message();

  /** An invalid value was specified. */
  public static final Message INVALID_VALUE_SPECIFIED = new Message();

  /** Invalid value: {0} */
  public static final Message INVALID_VALUE_X = new Message();

  /** Invalid {0} value */
  public static final Message INVALID_X_VALUE = new Message();

  /** is not {0} */
  public final static Message IS_NOT_X = new Message();

  /** Is unspecified */
  public static final Message IS_UNSPECIFIED = new Message();

  /** Is {0} */
  public final static Message IS_X = new Message();

  /** Keep Me Signed In */
  public static final Message KEEP_ME_SIGNED_IN = new Message();

  /** {0}: */
  public final static Message LABEL_WITH_COLON = new Message();

  /** Last */
  public static final Message LAST = new Message();

  /** Last Accessed */
  public static final Message LAST_ACCESSED = new Message();

  /** Left to right */
  public static final Message LEFT_TO_RIGHT = new Message();

  /** Less */
  public static final Message LESS = new Message();

  /** Less than 1 KB */
  public static final Message LESS_THAN_ONE_KB = new Message();

  /** Licensed material message */
  public static final Message LICENSED_MATERIAL_MESSAGE = new Message();

  /** Loading */
  public final static Message LOADING = new Message();

  /** Locale */
  public static final Message LOCALE = new Message();

  /** Log In */
  public static final Message LOG_IN = new Message();

  /** Login logo */
  public static final Message LOGIN_IBM_LOGO = new Message();

  /** Language Icon */
  public static final Message LOGIN_LANGUAGE_ICON = new Message();

  /** Language Selection */
  public static final Message LOGIN_LANGUAGE_SELECTION = new Message();

  /** Login page title */
  public static final Message LOGIN_PAGE_TITLE = new Message();

  /** Login product title */
  public static final Message LOGIN_PRODUCT_TITLE = new Message();

  /** Keep me signed in on this computer */
  public static final Message LOGIN_REMEMBER = new Message();

  /** Login welcome */
  public static final Message LOGIN_WELCOME = new Message();

  /** Logout */
  public static final Message LOGOUT = new Message();

  /** Maximize */
  public static final Message MAXIMIZE = new Message();

  /** Maximum number of open windows exceeded. Please close one and try again. */
  public static final Message MAXIMUM_NUMBER_OF_OPEN_WINDOWS_EXCEEDED = new Message();

  /** Maximum precision is {0} digits. */
  public final static Message MAXIMUM_PRECISION_IS_X_DIGITS = new Message();

  /** Maximum scale is {0} digits. */
  public final static Message MAXIMUM_SCALE_IS_X_DIGITS = new Message();

  /** Memory */
  public static final Message MEMORY = new Message();

  /** Memory Usage */
  public static final Message MEMORY_USAGE = new Message();

  /** Minimize */
  public static final Message MINIMIZE = new Message();

  /** minutes */
  public static final Message MINUTES = new Message();

  /** Module */
  public static final Message MODULE = new Message();

  /** Modules */
  public static final Message MODULES = new Message();

  /** Month */
  public static final Message MONTH = new Message();

  /** Month/Date/Year */
  public static final Message MONTH_DATE_YEAR = new Message();

  /** More */
  public static final Message MORE = new Message();

  /** More actions */
  public static final Message MORE_ACTIONS = new Message();

  /** More Results */
  public static final Message MORE_RESULTS = new Message();

  /** Move Down */
  public static final Message MOVE_DOWN = new Message();

  /** Move Up */
  public static final Message MOVE_UP = new Message();

  /** N/A */
  public static final Message N_A = new Message();

  /** Network error */
  public static final Message NETWORK_ERROR = new Message();

  /** Never */
  public static final Message NEVER = new Message();

  /** New */
  public static final Message NEW = new Message();

  /** Next */
  public static final Message NEXT = new Message();

  /** Next page */
  public static final Message NEXT_PAGE = new Message();

  /** No additional rows found */
  public static final Message NO_ADDITONAL_ROWS_FOUND = new Message();

  /** No pages found */
  public static final Message NO_PAGES_FOUND = new Message();

  /** No records found */
  public static final Message NO_RECORDS_FOUND = new Message();

  /**
   * It is possible that it has been deleted by another user. Someone may have changed elements of the underlying data
   * such as the user name, which could affect your access. The system might also be under heavy load right now.
   */
  public static final Message NO_SUCH_OBJECT_EXPLANATION = new GenderSensitiveMessage();

  /** No Thanks */
  public static final Message NO_THANKS = new Message();

  /** Not a valid currency specification. */
  public static final Message NOT_A_VALID_CURRENCY = new Message();

  /** Not a valid number. */
  public static final Message NOT_A_VALID_NUMBER = new Message();

  /** Not configured */
  public static final Message NOT_CONFIGURED = new Message();

  /** Num sessions */
  public static final Message NUM_SESSIONS = new Message();

  /** OK */
  public static final Message OK = new Message();

  /** 1 selection */
  public static final Message ONE_SELECTION = new Message();

  /**
   * Someone else may be making changes to the underlying data such as the user name or the system might be under heavy
   * load right now.
   */
  public static final Message OPTIMISTIC_CONCURRENCY_EXPLANATION = new GenderSensitiveMessage();

  /** Optional */
  public static final Message OPTIONAL = new Message();

  /** Options */
  public static final Message OPTIONS = new Message();

  /** or */
  public static final Message OR = new Message();

  /** Origination */
  public static final Message ORIGINATION = new Message();

  /** Page */
  public static final Message PAGE = new Message();

  /** Page name not specified */
  public static final Message PAGE_NAME_NOT_SPECIFIED = new Message();

  /** Page Size */
  public static final Message PAGE_SIZE = new Message();

  /** Page text direction */
  public static final Message PAGE_TEXT_DIRECTION = new Message();

  /** Page {0} */
  public static final Message PAGE_X = new Message();

  /** Page {0} of {1} */
  public static final Message PAGE_X_OF_Y = new Message();

  /** page {0} of {1}, rows {2} to {3} */
  public static final Message PAGE_X_Y_Z = new Message();

  /** Page {0} of {1}, {2} selected */
  public static final Message PAGE_X_Y_Z_NUM_SELECTED = new Message();

  /** pages */
  public static final Message PAGES = new Message();

  /** Password */
  public static final Message PASSWORD = new Message();

  /** enter your password */
  public static final Message PASSWORD_PLACEHOLDER = new Message();

  /** Please enter your information */
  public static final Message PLEASE_ENTER_YOUR_INFORMATION = new Message();

  /** Please respond */
  public static final Message PLEASE_RESPOND = new Message();

  /** Please select a filter */
  public static final Message PLEASE_SELECT_A_FILTER = new Message();

  /** PLEASE WAIT... */
  public static final Message PLEASE_WAIT = new Message();

  /** Please wait another {0} seconds before trying to log in again */
  public static final Message PLEASE_WAIT_ANOTHER_X_SECONDS_BEFORE_TRYING_TO_LOGIN_AGAIN = new Message();

  /** Presentation */
  public static final Message PRESENTATION = new Message();

  /** Prev */
  public static final Message PREV = new Message();

  /** Properties */
  public static final Message PROPERTIES = new Message();

  /** Property */
  public static final Message PROPERTY = new Message();

  /** The property named "{0}" was not found in component of type "{1}". */
  public static final Message PROPERTY_NAME_NOT_DEFINED_FOR_COMPONENTTYPE = new Message();

  /** Query */
  public static final Message QUERY = new Message();

  /** Read object */
  public static final Message READ_OBJECT = new Message();

  /** Recent Items */
  public static final Message RECENT_ITEMS = new Message();

  /** Refresh */
  public static final Message REFRESH = new Message();

  /** Relation */
  public static final Message RELATION = new Message();

  /** Released */
  public static final Message RELEASED = new Message();

  /** Remove */
  public static final Message REMOVE = new Message();

  /** Required value is missing */
  public static final Message REQUIRED_VALUE_IS_MISSING = new Message();

  /** Restore */
  public static final Message RESTORE = new Message();

  /** Resume Editing */
  public static final Message RESUME_EDITING = new Message();

  /** Rich Text */
  public static final Message RICH_TEXT = new Message();

  /** Right to left */
  public static final Message RIGHT_TO_LEFT = new Message();

  /** Rows/Objects */
  public static final Message ROWS_OBJECTS = new Message();

  /** Save */
  public static final Message SAVE = new Message();

  /** Save As */
  public static final Message SAVE_AS = new Message();

  /** Save Changes */
  public static final Message SAVE_CHANGES = new Message();

  /** Save "{0}" */
  public static final Message SAVE_X = new Message();

  /** Search */
  public static final Message SEARCH = new Message();

  /** Seconds */
  public static final Message SECONDS = new Message();

  /** Select */
  public static final Message SELECT = new Message();

  /** Select all */
  public static final Message SELECT_ALL = new Message();

  /** Select operator */
  public static final Message SELECT_OPERATOR = new Message();

  /** Select "{0}" */
  public static final Message SELECT_X = new Message();

  /** Selected "{0}" */
  public static final Message SELECTED_X = new Message();

  /** Sequence generator value */
  public static final Message SEQUENCE_GENERATOR_VALUE = new Message();

  /** Your session has expired */
  public static final Message SESSION_HAS_EXPIRED = new Message();

  /** Description shown when the session has expired */
  public static final Message SESSION_HAS_EXPIRED_DESCRIPTION = new Message();

  /** Session ID not found */
  public static final Message SESSION_ID_NOT_FOUND = new Message();

  /** Session timeout */
  public static final Message SESSION_TIMEOUT = new Message();

  /** Sessions */
  public static final Message SESSIONS = new Message();

  /** Settings */
  public static final Message SETTINGS = new Message();

  /** Show Details */
  public static final Message SHOW_DETAILS = new Message();

  /** Show/Hide rows */
  public static final Message SHOW_HIDE_ROWS = new Message();

  /** Sign In */
  public static final Message SIGN_IN = new Message();

  /** Sign Out */
  public static final Message SIGN_OUT = new Message();

  /** Since data was found with multiple currencies internal currency conversion was done to base currency. */
  public static final Message SINCE_DATA_WAS_FOUND_WITH_MULTIPLE_CURRENCIES_INTERNAL_CURRENCY_CONVERSION_WAS_DONE_TO_BASE_CURRENCY = new Message();

  /** Skip */
  public static final Message SKIP = new Message();

  /** Sorry */
  public static final Message SORRY = new Message();

  /** Sort */
  public static final Message SORT = new Message();

  /** Sort by */
  public static final Message SORT_BY = new Message();

  /** SQL */
  public static final Message SQL = new Message();

  /** Submit */
  public static final Message SUBMIT = new Message();

  /** Success */
  public static final Message SUCCESS = new Message();

  /** System */
  public static final Message SYSTEM = new Message();

  /** System Error */
  public static final Message SYSTEM_ERROR = new Message();

  /** System Home */
  public static final Message SYSTEM_HOME = new Message();

  /** System inactivity message */
  public static final Message SYSTEM_INACTIVITY_MESSAGE = new Message();

  /** System Properties */
  public static final Message SYSTEM_PROPERTIES = new Message();

  /** System Status */
  public static final Message SYSTEM_STATUS = new Message();

  /** System Time */
  public static final Message SYSTEM_TIME = new Message();

  /** System Time Zone */
  public static final Message SYSTEM_TIME_ZONE = new Message();

  /** Test Connection */
  public static final Message TEST_CONNECTION = new Message();

  /** Text direction */
  public static final Message TEXT_DIRECTION = new Message();

  /** The following fields are required or invalid */
  public static final Message THE_FOLLOWING_FIELDS_ARE_REQUIRED_OR_INVALID = new Message();

  /** The maximum number of authentication attempts has been exceeded */
  public static final Message THE_MAXIMUM_NUMBER_OF_AUTHENTICATION_ATTEMPTS_HAS_BEEN_EXCEEDED = new Message();

  /**
   * The specified {0} has been deleted or you do not have permission to see it. Someone may have changed elements of
   * the underlying data such as the user name, which could affect your access. The system might also be under heavy
   * load right now.
   */
  public static final Message THE_SPECIFIED_HAS_BEEN_DELETED_OR_YOU_DO_NOT_HAVE_PERMISSION_TO_SEE_IT = new Message();

  /** This row cannot be deleted */
  public static final Message THIS_ROW_CANNOT_BE_DELETED = new Message();

  /** Time zone */
  public static final Message TIME_ZONE = new Message();

  /** to */
  public static final Message TO = new Message();

  /** Today */
  public static final Message TODAY = new Message();

  /** Too Many Tabs */
  public static final Message TOO_MANY_TABS = new Message();

  /** Close other tabs first, before trying to open more. */
  public static final Message TOO_MANY_TABS_DESCRIPTION = new Message();

  /** Top Level */
  public static final Message TOP_LEVEL = new Message();

  /** Tree */
  public static final Message TREE = new Message();

  /** Synchronization issues occurred with the browser */
  public static final Message UI_MANIPULATION_DETECTED = new Message();

  /** Unable to find a field group with ID: {0}. */
  public static final Message UNABLE_TO_FIND_FIELD_GROUP_CONTAINER = new Message();

  /** Unable to find the root node of this document. */
  public static final Message UNABLE_TO_FIND_THE_ROOT_NODE_OF_THIS_DOCUMENT = new Message();

  /**
   * The requested action is being denied by the system. You may not have the required authorization to proceed.
   * Someone may have changed elements of the underlying data such as the user name, which could affect your access.
   * The system might also be under heavy load right now.
   */
  public static final Message UNAUTHORIZED = new Message();

  /** undefined */
  public static final Message UNDEFINED = new Message();

  /** Unknown */
  public static final Message UNKNOWN = new Message();

  /** "{0}" is not the name of a recognized configurable component type */
  public static final Message UNRECOGNIZED_CONFIGURABLE_COMPONENT_TYPE_NAME = new Message();

  /** The {1} component associated with field {0} did not send this message */
  public static final Message UNRECOGNIZED_X_Y = new Message();

  /** You may lose any changes */
  public static final Message UNSAVED_CHANGES_WARNING = new Message();

  /** Unspecified */
  public static final Message UNSPECIFIED = new Message();

  /** untitled */
  public static final Message UNTITLED = new Message();

  /** Untitled table */
  public static final Message UNTITLED_TABLE = new Message();

  /** Update "{0}" */
  public static final Message UPDATE_OBJECT = new Message();

  /** Upload cancelled */
  public static final Message UPLOAD_CANCELLED = new Message();

  /** User interface is out of sync */
  public static final Message USER_INTERFACE_IS_OUT_OF_SYNC = new Message();

  /** User Name */
  public static final Message USER_NAME = new Message();

  /** User name placeholder */
  public static final Message USER_NAME_PLACEHOLDER = new Message();

  /** Value */
  public static final Message VALUE = new Message();

  /** value may not be greater than {0} */
  public static final Message VALUE_MAY_NOT_BE_GREATER_THAN_X = new Message();

  /** value may not be less than {0} */
  public static final Message VALUE_MAY_NOT_BE_LESS_THAN_X = new Message();

  /** Values */
  public static final Message VALUES = new Message();

  /** View */
  public static final Message VIEW = new Message();

  /** View all */
  public static final Message VIEW_ALL = new Message();

  /** {0} is not a valid data type for a primary key column */
  public final static Message X_IS_NOT_A_VALID_DATATYPE_FOR_A_PRIMARY_KEY_COLUMN = new Message();

  /** {0} KB */
  public static final Message X_KB = new Message();

  /** {0} more */
  public static final Message X_MORE = new Message();

  /** {0} must be greater than {1} */
  public static final Message X_MUST_BE_GREATER_THAN_Y = new Message();

  /** {0} must be less than {1} */
  public static final Message X_MUST_BE_LESS_THAN_Y = new Message();

  /** {0} rows */
  public static final Message X_ROWS = new Message();

  /** {0} selections */
  public static final Message X_SELECTIONS = new Message();

  /** {0} to {1} of {2} */
  public static final Message X_TO_Y_OF_Z = new Message();

  /** {0} to {1} of {2}, {3} selected */
  public static final Message X_TO_Y_OF_Z_NUM_SELECTED = new Message();

  /** Year */
  public static final Message YEAR = new Message();

  /** You have unsaved changes */
  public static final Message YOU_HAVE_UNSAVED_CHANGES = new Message();

  /** You must supply a different value for {0} */
  public static final Message YOU_MUST_SUPPLY_A_DIFFERENT_VALUE_FOR_X = new Message();

  /** Your time zone */
  public static final Message YOUR_TIME_ZONE = new Message();

  /** 0 KB */
  public static final Message ZERO_KB = new Message();

  /**
   * Java runs static initializers in the order they appear, so this block must stay below every
   * message field; otherwise it would run while some constants are still null.
   */
  static
    {
    // The class literal is passed so that the declared Message fields of this class are handled,
    // and not those of the superclass.
    Message.initKeys(UIMessages.class);
    }

  /**
   * The constructor is protected, so other packages cannot create an instance directly, but the
   * catalog can still be subclassed.
   */
  protected UIMessages()
    {
    }
  }
