/*
 * Declares the workbench's message constants as public static final Message fields, each built
 * with the no-argument constructor, on top of the set inherited from AppMessages. Other code uses
 * a message by referring to its field rather than by creating a Message. On first initialization
 * the JVM initializes AppMessages, then assigns these fields in declaration order, and last runs
 * the static block. That block registers the META-INF/WorkbenchResourceBundle base name with
 * PlatformResourceBundle and then passes this class to Message.initKeys.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.i18n.PlatformResourceBundle;
import com.ibm.tenx.app.AppMessages;

/**
 * Because this class extends AppMessages, any static members AppMessages declares can also be
 * reached through the WorkbenchMessages name. The JVM always initializes AppMessages before it
 * runs this class's field assignments and static block, so whatever AppMessages sets up is in
 * place before that code runs.
 */
public class WorkbenchMessages
  extends AppMessages
{
  /**
   * The constructor is protected and empty, so code outside this package can only create an
   * instance through a subclass. That lets another catalog extend this one the same way this one
   * extends AppMessages. No member depends on an instance, since every field and the initializer
   * are static.
   */
  protected WorkbenchMessages()
  {}
  
  /**
   * Each field gets its own new Message, so no two fields share an instance, even where their
   * names are close. The final modifier fixes only the reference held by the field; it says
   * nothing about any state inside the Message object.
   */
  public static final Message MODIFIED_FROM_X = new Message();
  public static final Message THIS_INPUT_IS_LINKED_TO = new Message();
  public static final Message UNLINK_IT = new Message();
  /**
   * A title-style message and its prompt are two separate fields, as with this pair and the
   * _TITLE/_PROMPT pair further down. Code that shows both must reference each field on its own.
   */
  public static final Message ADD_ATTRIBUTE_TO_SERVICES = new Message();
  public static final Message ADD_ATTRIBUTE_TO_SERVICES_PROMPT = new Message();
  /**
   * The LINK/COPY pair here, ADD_INPUT_FROM_ATTRIBUTES_COPY/LINK, and
   * USER_DEFINED_INPUT_TOOLTIP_COPIED/LINKED are independent fields. Editing or removing one pair
   * leaves the others untouched, so keep them consistent by hand.
   */
  public static final Message ADD_FROM_ATTRIBUTE_LINK = new Message();
  public static final Message ADD_FROM_ATTRIBUTE_COPY = new Message();
  public static final Message LINK = new Message();
  public static final Message COPY_THIS_CRITERIA = new Message();
  public static final Message DEFAULT_SERVICES_INSTRUCTIONS = new Message();
  public static final Message ADD_FIELD = new Message();
  public static final Message ADD_GROUP = new Message();
  public static final Message ADD_COLUMN = new Message();
  public static final Message DELETE_FIELD = new Message();
  public static final Message REORDER = new Message();
  public static final Message WEB_SERVICE_OPTIONS = new Message();
  public static final Message TRANSLATIONS = new Message();
  public static final Message ARTIFACTS_TO_GENERATE = new Message();
  public static final Message OVERWRITE = new Message();
  public static final Message PRESERVE_EXISTING = new Message();
  public static final Message FORM_DESIGNER = new Message();
  public static final Message CREATE_A_NEW_DIAGRAM = new Message();
  public static final Message SELECT_ENTITIES_TO_ADD_TO_DIAGRAM = new Message();
  public static final Message REFRESH = new Message();
  public static final Message VALIDATORS_ONLY_SUPPORT_FOR_PRIMITIVES = new Message();
  public static final Message TABLE_DESIGNER = new Message();
  /**
   * The title and the prompt are distinct Message objects, so a dialog that needs both must
   * reference both fields.
   */
  public static final Message JOIN_TABLE_NOT_CURRENTLY_SET_TITLE = new Message();
  public static final Message JOIN_TABLE_NOT_CURRENTLY_SET_PROMPT = new Message();
  public static final Message SELECT_JOIN_TABLE = new Message();
  public static final Message MISSING_SEQUENCES = new Message();
  public static final Message UPDATE_DATABASE = new Message();
  public static final Message RELOAD_METADATA = new Message();
  public static final Message CHANGE_IMPLEMENTATION = new Message();
  public static final Message OVERWRITE_IMPLEMENTATION = new Message();
  public static final Message X_PROPERTIES = new Message();
  public static final Message WORKBENCH_PROPERTIES = new Message();
  public static final Message NEW_PROPERTIES_LOADED = new Message();
  public static final Message NEW_PROPERTIES_LOADED_DESCRIPTION = new Message();
  public static final Message JPA_CONSOLE = new Message();
  public static final Message EDIT_TABLE = new Message();
  public static final Message SELECT_EXISTING_TABLE = new Message();
  public static final Message CONSTRAINTS_ARE_ONLY_DEFINED_ON_PRIMITIVE_ATTRIBUTES = new Message();
  public static final Message READ_OPTIONS = new Message();
  public static final Message READ_SOMETHING = new Message();
  public static final Message HIDE_RELATIONSHIP = new Message();
  public static final Message CREATE_ONE_FOR_ME = new Message();
  public static final Message CREATE_ONE_FROM_SCRATCH = new Message();
  public static final Message COLLECTION_ATTRIBUTES_WITHOUT_AN_ELEMENT_TYPE = new Message();
  public static final Message ATTRIBUTES_WITHOUT_A_TYPE = new Message();
  public static final Message EDIT_KEY = new Message();
  public static final Message ENTER_PHRASE = new Message();
  public static final Message EDIT_SECURITY_FOR_ENTITY = new Message();
  public static final Message GRANTED_PERMISSIONS_FOR_X = new Message();
  public static final Message VIEW_SOURCE = new Message();
  public static final Message REVERSE_ENGINEERING_COMPLETE = new Message();
  public static final Message CLICK_HERE = new Message();
  public static final Message ERROR_OCCURRED_TRYING_TO_VIEW_SOURCE = new Message();
  public static final Message SYNCHRONIZE = new Message();
  public static final Message REVERSE_ENGINEER = new Message();
  public static final Message SYNCHRONIZE_OBJECT_MODEL = new Message();
  public static final Message SYNCHRONIZE_WITH_DB = new Message();
  public static final Message COLUMNS_WITH_DIFFERENCES = new Message();
  public static final Message DIFFERENCES_FOUND = new Message();
  public static final Message NO_DIFFERENCES_FOUND = new Message();
  public static final Message SYNCHRONIZE_SCHEMA = new Message();
  public static final Message UPDATE_SOMETHING = new Message();
  public static final Message CHANGE_IMPLEMENTATION_INSTRUCTIONS = new Message();
  public static final Message CHANGE_IMPLEMENTATION_HELP_TEXT = new Message();
  public static final Message CHANGE_IMPLEMENTATION_SUCCESS = new Message();
  public static final Message CHANGE_IMPLEMENTATION_SUCCESS_REMINDER = new Message();
  public static final Message OVERWRITE_IMPLEMENTATION_EXPLANATION = new Message();
  public static final Message GRANTED_SERVICES_FOR_X = new Message();
  /**
   * There are four fields, one per operation, declared in create, read, delete, update order. The
   * web-service set below keeps that order, but the DEFAULT_..._DESCRIPTION sets use create, read,
   * update, delete. Choose a field by its name, not by its position in a group.
   */
  public static final Message NO_CREATE_SERVICES_HAVE_BEEN_DEFINED = new Message();
  public static final Message NO_READ_SERVICES_HAVE_BEEN_DEFINED = new Message();
  public static final Message NO_DELETE_SERVICES_HAVE_BEEN_DEFINED = new Message();
  public static final Message NO_UPDATE_SERVICES_HAVE_BEEN_DEFINED = new Message();
  /**
   * These three fields are independent objects. Two of them share the USER_DEFINED_INPUT_TOOLTIP_
   * prefix, but nothing in this class ties them together beyond that prefix.
   */
  public static final Message SYSTEM_DEFINED_INPUT_TOOLTIP = new Message();
  public static final Message USER_DEFINED_INPUT_TOOLTIP_COPIED = new Message();
  public static final Message USER_DEFINED_INPUT_TOOLTIP_LINKED = new Message();
  /**
   * This group mirrors the four service messages above, one field per operation and in the same
   * order. Each field is separate, so adding a fifth operation means adding a field to both
   * groups.
   */
  public static final Message NO_CREATE_WEB_SERVICES_HAVE_BEEN_DEFINED = new Message();
  public static final Message NO_READ_WEB_SERVICES_HAVE_BEEN_DEFINED = new Message();
  public static final Message NO_DELETE_WEB_SERVICES_HAVE_BEEN_DEFINED = new Message();
  public static final Message NO_UPDATE_WEB_SERVICES_HAVE_BEEN_DEFINED = new Message();
  /**
   * There are eight description fields: four for services, then four for web services, each in
   * create, read, update, delete order. The services group and the web-service group are not
   * linked in code, so a change to one set does not affect the other.
   */
  public static final Message DEFAULT_CREATE_SERVICE_DESCRIPTION = new Message();
  public static final Message DEFAULT_READ_SERVICE_DESCRIPTION = new Message();
  public static final Message DEFAULT_UPDATE_SERVICE_DESCRIPTION = new Message();
  public static final Message DEFAULT_DELETE_SERVICE_DESCRIPTION = new Message();
  public static final Message DEFAULT_CREATE_WEB_SERVICE_DESCRIPTION = new Message();
  public static final Message DEFAULT_READ_WEB_SERVICE_DESCRIPTION = new Message();
  public static final Message DEFAULT_UPDATE_WEB_SERVICE_DESCRIPTION = new Message();
  public static final Message DEFAULT_DELETE_WEB_SERVICE_DESCRIPTION = new Message();
  public static final Message INTERFACE_DESCRIPTION = new Message();
  public static final Message DELETE_SERVICES_DO_NOT_ACCEPT_INPUTS = new Message();
  public static final Message THIS_IS_A_DEFAULT_OTHER_SERVICE_WHICH_ACCEPTS_ANY_REACHABLE_INPUT = new Message();
  public static final Message WHICH_CAN_BE_CREATED = new Message();
  public static final Message WHICH_CAN_BE_DELETED = new Message();
  public static final Message WHICH_CAN_BE_EDITED = new Message();
  public static final Message WHICH_CAN_BE_VIEWED = new Message();
  public static final Message X_IS_A_SYSTEM_DEFINED_VALIDATOR_AND_CANNOT_BE_DELETED = new Message();
  public static final Message MEMBERS_OF_ROLE_X_MAY_EXECUTE_Y_ANY_Z = new Message();
  public static final Message MEMBERS_OF_ROLE_X_MAY_Y_ANY_Z = new Message();
  public static final Message THIS_ROLE_IS_INHERITED_MESSAGE = new Message();
  public static final Message THIS_ROLE_IS_INHERITED_DETAIL_MESSAGE = new Message();
  public static final Message REVERSE_ENGINEERING_UTILITY = new Message();
  public static final Message A_MODULE_CANNOT_BE_A_CHILD_OF_ITSELF = new Message();
  public static final Message CANT_DEFINE_MORE_THAN_ONE_ACTION_WITH_SAME_NAME = new Message();
  public static final Message CANT_DEFINE_MORE_THAN_ONE_SERVICE_WITH_SAME_NAME = new Message();
  public static final Message CREATE_INVERSE_ATTRIBUTE_X_IN_Y = new Message();
  public static final Message INTERFACE_NAME_SHOULD_END_WITH_SERVICE = new Message();
  public static final Message INTERFACE_NAME_SHOULD_END_WITH_ACTION = new Message();
  public static final Message REFRESH_METADATA = new Message();
  public static final Message SAVE_METADATA = new Message();
  public static final Message NO_ENTITIES_FOUND = new Message();
  public static final Message MISSING_ACTION = new Message();
  public static final Message MISSING_FROM_DATABASE = new Message();
  public static final Message MISSING_FROM_METADATA = new Message();
  public static final Message THE_SIMPLE_CLASS_NAME_OF_INHERITED_ENTITIES_MUST_REMAIN_THE_SAME = new Message();
  public static final Message SUPERCLASS_OF_INHERITED_ENTITIES_CANNOT_BE_CHANGED = new Message();
  public static final Message ENTITY_MUST_INHERIT_FROM = new Message();
  public static final Message OVERRIDDEN_VALUE_DESCRIPTION = new Message();
  public static final Message REQUIRE_VERSION_DESCRIPTION = new Message();
  public static final Message INCLUDE_VERSION_DESCRIPTION = new Message();
  /**
   * The two trailer messages are separate fields. Code that needs both parts has to reference each
   * one explicitly.
   */
  public static final Message INCLUDE_VERSION_TRAILER_MSG1 = new Message();
  public static final Message INCLUDE_VERSION_TRAILER_MSG2 = new Message();
  public static final Message ONE_OR_MORE_CONSTRAINED_VALUES_IS_MISSING_A_CODE_OR_DISPLAY_VALUE = new Message();
  public static final Message NO_CONSTRAINED_ATTRIBUTES_FOUND = new Message();
  public static final Message SET_YOUR_SOURCE_DIRECTORY = new Message();
  public static final Message SET_YOUR_CLIENT_SOURCE_DIRECTORY = new Message();
  public static final Message SET_YOUR_META_INF_DIRECTORY = new Message();
  public static final Message SET_YOUR_SWAGGER_SOURCE_Directory = new Message();
  public static final Message SOURCE_DIRECTORY = new Message();
  public static final Message SOURCE_DIRECTORY_DESCRIPTION = new Message();
  public static final Message CLIENT_SOURCE_DIRECTORY = new Message();
  public static final Message CLIENT_SOURCE_DIRECTORY_DESCRIPTION = new Message();
  public static final Message META_INF_DIRECTORY = new Message();
  public static final Message META_INF_DIRECTOR_DESCRIPTION = new Message();
  public static final Message EDIT_STATE_TRANSITION = new Message();
  public static final Message DEFINE_A_STATE_TRANSITION = new Message();
  public static final Message INTEGRITY = new Message();
  public static final Message YOU_CANT_DELETE_A_DEFAULT_SERVICE = new Message();
  public static final Message TO_EDIT_IT_OR_YOU_CAN = new Message();
  public static final Message CREATE_A_NEW_ONE = new Message();
  public static final Message BOOLEAN_VALUE = new Message();
  public static final Message DATABASE_VALUE = new Message();
  public static final Message NO_ADDITIONAL_CRITERIA = new Message();
  public static final Message YOU_MAY_SPECIFY_ADDITIONAL_CRITERIA_MESSAGE = new Message();
  public static final Message VIEW_SOURCE_COMMAND_NOT_SET = new Message();
  public static final Message DEFINE_A_NEW_STATE = new Message();
  public static final Message DELETE_STATE_WARNING = new Message();
  public static final Message EDIT_INPUT = new Message();
  public static final Message CREATE_SOMETHING = new Message();
  public static final Message ADD_INPUT = new Message();
  public static final Message DELETE_SOMETHING = new Message();
  public static final Message DELETE_TRANSITION_WARNING = new Message();
  public static final Message EDIT_FIELD = new Message();
  public static final Message CURRENT_TENANT = new Message();
  public static final Message CURRENT_USER = new Message();
  public static final Message TODAYS_DATE = new Message();
  public static final Message DEFAULT_EXPRESSION = new Message();
  public static final Message AUTOCOMMIT = new Message();
  public static final Message DEFINE_NEW_STATE_INSTRUCTIONS = new Message();
  public static final Message DEFINE_A_STATE_TRANSITION_INSTRUCTIONS = new Message();
  public static final Message NO_STATE_TRANSITIONS_HAVE_BEEN_DEFINED = new Message();
  public static final Message SUBCLASS_REQUIRED = new Message();
  public static final Message ADD_ROW = new Message();
  public static final Message ADD_INPUT_FROM_SCRATCH_ERROR_MESSAGE = new Message();
  public static final Message ADD_INPUT_FROM_ATTRIBUTES_COPY = new Message();
  public static final Message ADD_INPUT_FROM_ATTRIBUTES_LINK = new Message();
  public static final Message ADD_INPUT_HELP_TEXT = new Message();
  public static final Message SORRY_ONLY_FORMS_THAT_INHERIT_FROM_ENTITY_FORM_CAN_BE_CONFIGURED = new Message();
  public static final Message SORRY_ONLY_TABLES_THAT_INHERIT_FROM_ENTITY_TABLE_CAN_BE_CONFIGURED = new Message();
  public static final Message DEFAULT_FORMS = new Message();
  public static final Message DEFAULT_SEARCH_FORMS = new Message();
  public static final Message DEFAULT_TABLES = new Message();
  public static final Message SWAGGER_SOURCE_DIRECTORY = new Message();
  public static final Message SWAGGER_SOURCE_DIRECTORY_DESCRIPTION = new Message();
  public static final Message DEFINE_A_STATE_TRANSITION_DIAGRAM_FOR_X = new Message();
  public static final Message DELETE_THIS_TRANSITION = new Message();
  public static final Message STATE_TOOL_TOOLTIP = new Message();
  public static final Message STATE_TRANSITION_TOOL_TOOLTIP = new Message();
  public static final Message CREATE_A_NEW_STATE_TRANSITION_DIAGRAM_BASED_ON = new Message();
  public static final Message STATE_TRANSITION_DIAGRAM_DESCRIPTION = new Message();
  public static final Message UNRESOLVED_ATTRIBUTES = new Message();
  public static final Message SHOW_INHERITANCE_RULES = new Message();
  public static final Message HIDE_INHERITANCE_RULES = new Message();
  public static final Message VALUE_GIVEN_IN_NAME_FIELD = new Message();
  public static final Message IN_ORDER_TO_ADD_ATTRIBUTES_TO_AN_INHERITED_ENTITY = new Message();
  public static final Message CLICK_EDIT_TO_RESTRICT_ATTRIBUTES = new Message();
  public static final Message ANY_REQUESTED_ATTRIBUTE = new Message();
  public static final Message CLICK_EDIT_TO_CONFIGURE_SPECIFIC_SEARCH_CRITERIA = new Message();
  public static final Message OVERRIDE = new Message();
  public static final Message THIS_FIELD_IS_INHERITED_FROM_X_AND_CANNOT_BE_EDITED = new Message();
  public static final Message PRECONDITION_DISCLAIMER = new Message();
  public static final Message ADDITIONAL_VALIDATORS = new Message();
  public static final Message SYSTEM_VALIDATORS = new Message();
  public static final Message ROLE_SERVICES_DISCLAIMER = new Message();
  public static final Message ADDITIONAL_WEB_SERVICES = new Message();
  public static final Message DEFAULT_SERVICES = new Message();
  public static final Message THE_FOLLOWING_ENTITIES_HAVE_NO_DEFAULT_FORM_DEFINED = new Message();
  public static final Message THE_FOLLOWING_ENTITIES_HAVE_NO_DEFAULT_SEARCH_FORM_DEFINED = new Message();
  public static final Message THE_FOLLOWING_ENTITIES_HAVE_NO_DEFAULT_TABLE_DEFINED = new Message();
  public static final Message SELECT_CONNECTION_PROFILE = new Message();
  public static final Message NO_SERVICE_SPECIFIED = new Message();
  public static final Message REPOSITORY = new Message();
  public static final Message SELECT_METADATA_REPOSITORY = new Message();
  public static final Message UNCATEGORIZED = new Message();
  public static final Message ERRORS = new Message();
  public static final Message ARTIFACTS_WILL_BE_WRITTEN_TO = new Message();
  public static final Message GENERATE = new Message();
  public static final Message GENERATE_RESOURCE_BUNDLES = new Message();
  public static final Message GENERATE_CODE = new Message();
  public static final Message GENERATE_IDENTIFIERS = new Message();
  public static final Message GENERATE_ATTRIBUTES = new Message();
  public static final Message GENERATE_DDL = new Message();
  public static final Message SELECT_COLUMN_OR_TYPE_A_NEW_ONE = new Message();
  /**
   * These two validator messages have similar names with different word order, but they are
   * distinct fields. Use each name exactly as declared.
   */
  public static final Message NO_SYSTEM_VALIDATORS_HAVE_BEEN_DEFINED_FOR_X = new Message();
  public static final Message NO_DEFAULT_VALIDATORS_FOR_X_HAVE_BEEN_DEFINED = new Message();
  public static final Message THIS_IS_A_DEFAULT_READ_SERVICE_WHICH_ACCEPTS_ANY_REACHABLE_INPUT = new Message();
  public static final Message WORKBENCH_IS_IN_READ_ONLY_MODE = new Message();
  public static final Message CLEAN_RESOURCE_BUNDLES = new Message();
  public static final Message CANNOT_CHANGE_INHERITED_CRUD_PERMISSION = new Message();
  public static final Message NOTHING_TO_EXECUTE_HAVE_YOU_CREATED_ANY_TABLES = new Message();
  public static final Message NO_UNRESOLVED_ATTRIBUTES_DETECTED = new Message();
  public static final Message AND = new Message();
  public static final Message OR = new Message();
  public static final Message USER_PREFERENCES = new Message();
  public static final Message NAME_OF_ATTRIBUTE = new Message();
  public static final Message TYPE_SAVED = new Message();
  public static final Message EXTENDS_INTERFACES = new Message();
  public static final Message NAME_CANNOT_CONTAIN_A_COMMA = new Message();
  public static final Message NAME_CANNOT_BE_A_JAVA_KEYWORD = new Message();
  public static final Message REVERT = new Message();
  public static final Message UNMAPPED_COLUMNS = new Message();
  public static final Message UNRESOLVED_MAPPINGS = new Message();
  public static final Message UNMAPPED_TABLES = new Message();
  public static final Message UNMAPPED_ENTITIES = new Message();
  public static final Message IMPORT = new Message();
  public static final Message SYNCHRONIZE_SCHEMA_WITH_DATABASE = new Message();
  public static final Message WORKBENCH_SETUP = new Message();
  public static final Message NO_TABLES_FOUND = new Message();
  public static final Message SELECT_DIALECT = new Message();
  public static final Message TOOLS = new Message();
  public static final Message DO_SOMETHING = new Message();
  public static final Message DEVELOPER_WORKBENCH = new Message();
  public static final Message OBJECT_MODEL = new Message();
  public static final Message DATA_MODEL = new Message();
  public static final Message SYSTEM_MODULES_CANNOT_BE_DELETED = new Message();
  public static final Message ADMINISTRATOR_ROLE_CANNOT_BE_DELETED = new Message();
  public static final Message A_ROLE_CANNOT_INHERIT_FROM_ITSELF = new Message();
  public static final Message DEFAULT_ENTITY_PACKAGE_HAS_NOT_BEEN_CONFIGURED = new Message();
  public static final Message TENX_DEVELOPER_WORKBENCH = new Message();
  public static final Message REMOVE_FROM_DIAGRAM = new Message();
  public static final Message SHOW_HIDDEN_RELATIONSHIPS = new Message();
  public static final Message ACTIVE_NOT_LOGICALLY_DELETED = new Message();
  public static final Message SWAGGER_EXTERNAL_DOCUMENTATION = new Message();
  public static final Message STATE_TRANSITION_DIAGRAM_INSTRUCTIONS = new Message();
  public static final Message INHERITANCE_STRATEGY = new Message();
  public static final Message REMOVE = new Message();
  public static final Message ADD_PHRASE = new Message();
  public static final Message EDIT_PHRASE = new Message();
  public static final Message STRAIGHTEN_CONNECTION = new Message();
  public static final Message SCRIPT_TYPE = new Message();
  public static final Message CLICK_EDIT_TO_RESTRICT_ATTRIBUTES_EXPOSED = new Message();
  public static final Message CREATE_A_NEW_MESSAGE_CLASS = new Message();
  public static final Message DATABASE = new Message();
  public static final Message DEFAULT_WEB_SERVICES = new Message();
  public static final Message DOCUMENTATION = new Message();
  public static final Message EDIT_FORM = new Message();
  public static final Message META_INF_DIRECTORY_NAME_SHOULD_BE_META_INF = new Message();
  public static final Message NO_ENTITIES_SELECTED = new Message();
  public static final Message SERVICES_CANNOT_BE_DEFINED_ON_AN_INTERFACE = new Message();
  public static final Message SETTINGS = new Message();
  public static final Message STATE_TRANSITION_DESCRIPTION = new Message();
  public static final Message THIS_ACTION_DOES_NOT_DECLARE_ANY_INPUTS = new Message();
  public static final Message THIS_ATTRIBUTE_IS_CONSTRAINED_BY_X = new Message();
  public static final Message THIS_ENTITY_IS_GOVERNED_BY_A_STATE_TRANSITION_DIAGRAM_DEFINED_BY_X = new Message();
  public static final Message THIS_SERVICE_DOES_NOT_DECLARE_ANY_INPUTS = new Message();
  public static final Message UNDECLARED_INPUTS_INSTRUCTIONS = new Message();
  public static final Message UPDATE_METADATA = new Message();
  public static final Message USER_AGENT = new Message();
  /**
   * Add new messages above the static block. A field declared after it would still be null when
   * initKeys runs, because Java executes static field initializers and static blocks in textual
   * order.
   */
  public static final Message VIEW_SOURCE_X = new Message();
  
  // Placed after the field declarations so initKeys sees them initialized
  static 
  {
    // This block runs at most once per class loader, when the class is first initialized. That
    // happens on the first read of any field here, because these Message fields are not
    // compile-time constants and so are not inlined. The base name is registered before initKeys
    // is called.
    PlatformResourceBundle.addPlatformBundleBaseName("META-INF/WorkbenchResourceBundle");
    // The call passes WorkbenchMessages.class, not AppMessages.class. By this point every field
    // declared above already holds its own Message, and AppMessages has already finished its own
    // static initialization.
    Message.initKeys(WorkbenchMessages.class);
  }

}
