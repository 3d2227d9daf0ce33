/*
 * Declares a fixed set of shared Message objects that other code refers to by constant rather than
 * building its own. Each constant is created with no arguments. The static initializer then passes
 * the whole class to Message.initKeys once every field has been assigned. Five of the constants
 * are GenderSensitiveMessage instances held under the Message type. The JVM runs all of this once,
 * when the class is first initialized, so outside code that reads any constant sees it only after
 * initKeys has returned.
 */
package com.ibm.tenx.core;

import com.ibm.tenx.core.i18n.GenderSensitiveMessage;
import com.ibm.tenx.core.i18n.Message;

/**
 * The class has only static members and nothing in it depends on an instance, so callers reach the
 * constants as CoreMessages.NAME and similar without creating an object.
 */
public class CoreMessages {

    /**
     * Protected rather than private, so code in other packages cannot call new CoreMessages()
     * directly, but a subclass can still be declared and call this constructor. Creating an
     * instance does not create new Message objects, because every constant here is static.
     */
    protected CoreMessages() {
    }

    /**
     * Each constant is public static final, so its reference can never be reassigned and every
     * caller shares the same object for the life of the loaded class. The no-argument constructor
     * is given no key or text here, so any setup that needs the field itself can only happen
     * afterwards, in the static block.
     */
    public static final Message AFTER_X = new Message();
    public static final Message AND = new Message();
    public static final Message ANY = new Message();
    public static final Message ANY_ARE_EQUAL_TO = new Message();
    public static final Message ANY_ARE_GREATER_THAN = new Message();
    public static final Message ANY_ARE_IN = new Message();
    public static final Message ANY_ARE_LESS_THAN = new Message();
    public static final Message BEFORE_X = new Message();
    public static final Message BETWEEN_X_AND_Y = new Message();
    public static final Message BODY = new Message();
    /**
     * Constants whose names read like error conditions are built exactly like those for labels.
     * The type does not tell them apart, so whether one ends up in an exception or on screen is
     * decided by the code that uses it.
     */
    public static final Message CHILD_NODES_IS_NULL = new Message();
    public static final Message CLASS_NAME = new Message();
    public static final Message CLASS_NOT_FOUND = new Message();
    public static final Message COLUMN_NAME = new Message();
    public static final Message CONTAINS = new Message();
    public static final Message CONTAINS_IGNORE_CASE = new Message();
    public static final Message CREATE_PERMISSION_NOT_GRANTED_FOR_X = new Message();
    public static final Message CREATE_PERMISSION_NOT_GRANTED_FOR_X_WITH_ROLES_BEING_CONSIDERED_Y = new Message();
    public static final Message DATABASE_IDENTIFIERS_SHOULD_BE_LIMITED_TO_30_CHARACTERS_OR_LESS = new Message();
    public static final Message DAY_OUT_OF_RANGE = new Message();
    public static final Message DEFAULT = new Message();
    public static final Message DELETE_FORBIDDEN_SPECIFIED_X_DOES_NOT_PASS_ROLE_BASED_SECURITY_Y = new Message();
    /**
     * The field's declared type is Message while the object is a GenderSensitiveMessage, so code
     * reading the constant sees only Message's methods unless it checks with instanceof and casts.
     * GenderSensitiveMessage has to be a subtype of Message for this to compile.
     */
    public static final Message DELETE_FORBIDDEN_SPECIFIED_X_DOES_NOT_PASS_ROLE_BASED_SECURITY_Y_WITH_ROLES_Z_CONSIDERED = new GenderSensitiveMessage();
    public static final Message DELETE_PERMISSION_NOT_GRANTED_FOR_X = new Message();
    public static final Message DELETE_PERMISSION_NOT_GRANTED_FOR_X_WITH_ROLES_BEING_CONSIDERED_Y = new Message();
    public static final Message DESCRIPTION = new Message();
    public static final Message DOC_IS_NULL = new Message();
    public static final Message DOES_NOT_CONTAIN = new Message();
    public static final Message DOES_NOT_CONTAIN_IGNORE_CASE = new Message();
    public static final Message DONE = new Message();
    public static final Message EDITABLE = new Message();
    public static final Message ENDS_WITH = new Message();
    public static final Message ENDS_WITH_IGNORE_CASE = new Message();
    public static final Message EQUAL_TO = new Message();
    public static final Message EQUAL_TO_IGNORE_CASE = new Message();
    public static final Message ENTER_SEARCH_CRITERIA = new Message();
    public static final Message ENTITIES = new Message();
    public static final Message ENTITY = new Message();
    /**
     * Changing one of these between new GenderSensitiveMessage() and new Message() leaves the
     * field's type alone but changes the runtime class that callers may test with instanceof.
     */
    public static final Message ENTITY_X_NOT_VALID_STATE_FOR_EXECUTING_Y_UNDER_STATE_Z = new GenderSensitiveMessage();
    public static final Message ENTITY_CREATED_DOES_NOT_PASS_ROW_LEVEL_SECURITY = new Message();
    public static final Message ENTITY_UPDATED_DOES_NOT_PASS_ROW_LEVEL_SECURITY = new Message();
    public static final Message EXECUTION_FORBIDDEN_SPECIFIED_X_DOES_NOT_PASS_ROLE_BASED_SECURITY_Y_WITH_ROLES_Z_CONSIDERED = new GenderSensitiveMessage();
    public static final Message EXPECTING_OBJECT_TO_BE_A_DIRECTORY = new Message();
    public static final Message FALSE = new Message();
    public static final Message FILE_BASED_MAILBOX_DESCRIPTION = new Message();
    public static final Message FORM = new Message();
    public static final Message FOUND_MORE_THAN_ONE_FILE_IN_OBJECTS = new Message();
    public static final Message FOUND_MORE_THAN_ONE_ROOT_NODE_FOR_THIS_DOCUMENT = new Message();
    public static final Message GENERAL = new Message();
    public static final Message GREATER_THAN = new Message();
    public static final Message GREATER_THAN_OR_EQUAL_TO = new Message();
    public static final Message IN = new Message();
    public static final Message IN_MEMORY_MAILBOX_DESCRIPTION = new Message();
    public static final Message INTERFACE_NAME = new Message();
    public static final Message INVALID_DATATYPE_SPECIFIED_FOR_X_OF_TYPE_A_WITH_VALUE_Y_OF_TYPE_B = new Message();
    public static final Message INVALID_CHARACTER_FOR_THIS_FIELD = new Message();
    public static final Message INVALID_FILE_NAME = new Message();
    public static final Message INVALID_VALUE_SPECIFIED_FOR_X_WITH_VALUE_Y = new Message();
    public static final Message LAST_ATTEMPT_TO_SEND_EMAIL_FAILED = new Message();
    public static final Message LENGTH_TOO_LONG_FOR_X_MAX_LENGTH_IS_Y = new Message();
    public static final Message LESS_THAN = new Message();
    public static final Message LESS_THAN_OR_EQUAL_TO = new Message();
    public static final Message LOG_FACTORY = new Message();
    public static final Message MAILBOX_HAS_NOT_YET_BEEN_INITIALIZED = new Message();
    public static final Message MAILBOX_IS_FULL = new Message();
    public static final Message MESSAGE_MANAGER = new Message();
    public static final Message MONTH_OUT_OF_RANGE_X = new Message();
    public static final Message MORE_THAN_ONE_FILE_APPEARS_IN_OBJECTS = new Message();
    public static final Message N_A = new Message();
    public static final Message NAME = new Message();
    public static final Message NEW_OBJECT = new GenderSensitiveMessage();
    public static final Message NO = new Message();
    public static final Message NO_ATTEMPTS_TO_SEND_EMAIL_YET = new Message();
    public static final Message NONE = new Message();
    public static final Message NOT = new Message();
    public static final Message NOT_EQUAL_TO = new Message();
    public static final Message NOT_EQUAL_TO_IGNORE_CASE = new Message();
    public static final Message NOT_IN = new Message();
    public static final Message NOT_NULL = new Message();
    public static final Message NOT_SUPPORTED = new Message();
    public static final Message NUMBER = new Message();
    public static final Message NULL = new Message();
    public static final Message OK = new Message();
    public static final Message ONE_DAY_AGO = new Message();
    public static final Message ONE_DAY_ONE_HOUR_AGO = new Message();
    public static final Message ONE_DAY_X_HOURS_AGO = new Message();
    public static final Message ONE_HOUR_AGO = new Message();
    public static final Message ONE_HOUR_ONE_MINUTE_AGO = new Message();
    public static final Message ONE_HOUR_X_MINUTES_AGO = new Message();
    public static final Message ONE_MINUTE_AGO = new Message();
    public static final Message ONE_OR_MORE_REQUIRED_VALUES_ARE_MISSING = new Message();
    public static final Message OR = new Message();
    public static final Message PACKAGE_NAME = new Message();
    /**
     * Q1 to Q4 are four separate constants rather than an array or list, so code that needs one by
     * quarter number has to map the number to the field itself.
     */
    public static final Message Q1 = new Message();
    public static final Message Q2 = new Message();
    public static final Message Q3 = new Message();
    public static final Message Q4 = new Message();
    public static final Message QUARTER = new Message();
    public static final Message READ_PERMISSION_NOT_GRANTED_FOR_X = new Message();
    public static final Message READ_PERMISSION_NOT_GRANTED_FOR_X_WITH_ROLES_BEING_CONSIDERED_Y = new Message();
    public static final Message REQUIRED_VALUE_MISSING_FOR_X = new Message();
    public static final Message SEARCH_BY = new Message();
    public static final Message SEQUENCE_NAME = new Message();
    public static final Message STARTS_WITH = new Message();
    public static final Message STARTS_WITH_IGNORE_CASE = new Message();
    public static final Message SYSTEM = new Message();
    public static final Message TABLE_NAME = new Message();
    /**
     * This is the last of the five GenderSensitiveMessage constants; every constant after it uses
     * plain Message.
     */
    public static final Message THIS_X_CANNOT_BE_DELETED = new GenderSensitiveMessage();
    public static final Message TRUE = new Message();
    public static final Message UNABLE_TO_CREATE_JAVA_IDENTIFIER = new Message();
    public static final Message UNABLE_TO_DETERMINE_PATH_FOR_OBJECTS = new Message();
    public static final Message UNABLE_TO_FIND_THE_ROOT_NODE_OF_THIS_DOCUMENT = new Message();
    public static final Message UNABLE_TO_PARSE_DATE = new Message();
    public static final Message UPDATE_PERMISSION_NOT_GRANTED_FOR_X = new Message();
    public static final Message UPDATE_PERMISSION_NOT_GRANTED_FOR_X_WITH_ROLES_BEING_CONSIDERED_Y = new Message();
    public static final Message URI = new Message();
    public static final Message URL = new Message();
    /**
     * The X_ constants from here on are only roughly alphabetical, for example X_BEFORE_Y comes
     * ahead of X_AFTER_Y. Nothing in this class looks fields up by position.
     */
    public static final Message X_BEFORE_Y = new Message();
    public static final Message X_BETWEEN_Y_AND_Z = new Message();
    public static final Message X_AFTER_Y = new Message();
    public static final Message X_ALREADY_EXISTS = new Message();
    public static final Message X_AND_Y = new Message();
    public static final Message X_ANY_ARE_EQUAL_TO_Y = new Message();
    public static final Message X_ANY_ARE_GREATER_THAN_Y = new Message();
    public static final Message X_ANY_ARE_IN_Y = new Message();
    public static final Message X_ANY_ARE_LESS_THAN_Y = new Message();
    public static final Message X_ARE_POSSIBLY_RESERVED_WORDS = new Message();
    /**
     * X_CONTAINS_Y and CONTAINS are distinct objects made by separate new expressions, so
     * switching a caller from one to the other changes the Message instance it receives even
     * though the names are related. The same holds for other pairs such as EQUAL_TO and
     * X_EQUAL_TO_Y.
     */
    public static final Message X_CONTAINS_Y = new Message();
    public static final Message X_CONTAINS_IGNORE_CASE_Y = new Message();
    public static final Message X_DAYS_AGO = new Message();
    public static final Message X_DOES_NOT_CONTAIN_Y = new Message();
    public static final Message X_DOES_NOT_CONTAIN_IGNORE_CASE_Y = new Message();
    public static final Message X_DOES_NOT_EXIST = new Message();
    public static final Message X_DOES_NOT_IMPLEMENT_THE_Y_INTERFACE = new Message();
    public static final Message X_ELLIPSIS = new Message();
    public static final Message X_ENDS_WITH_Y = new Message();
    public static final Message X_ENDS_WITH_IGNORE_CASE_Y = new Message();
    public static final Message X_EQUAL_TO_Y = new Message();
    public static final Message X_EQUAL_TO_IGNORE_CASE_Y = new Message();
    public static final Message X_GREATER_THAN_Y = new Message();
    public static final Message X_GREATER_THAN_OR_EQUAL_TO_Y = new Message();
    public static final Message X_HOURS_AGO = new Message();
    public static final Message X_IN_Y = new Message();
    public static final Message X_IS_A_DIRECTORY = new Message();
    public static final Message X_IS_NOT_A_DIRECTORY = new Message();
    public static final Message X_IS_NOT_A_VALID_Y = new Message();
    public static final Message X_IS_POSSIBLY_A_RESERVED_WORD = new Message();
    public static final Message X_MINUTES_AGO = new Message();
    public static final Message X_LESS_THAN_Y = new Message();
    public static final Message X_LESS_THAN_OR_EQUAL_TO_Y = new Message();
    public static final Message X_NOT_Y = new Message();
    public static final Message X_NOT_EQUAL_TO_Y = new Message();
    public static final Message X_NOT_EQUAL_TO_IGNORE_CASE_Y = new Message();
    public static final Message X_NOT_IN_Y = new Message();
    public static final Message X_NOT_NULL = new Message();
    public static final Message X_NULL = new Message();
    public static final Message X_OR_Y = new Message();
    public static final Message X_STARTS_WITH_Y = new Message();
    public static final Message X_STARTS_WITH_IGNORE_CASE_Y = new Message();
    public static final Message YES = new Message();
    public static final Message YOU_MUST_SUPPLY_A_VALUE_FOR_THE_FOLLOWING = new Message();
    /**
     * Declare a new constant above the static block, as this last one is. Java runs static field
     * initializers and static blocks in the order they appear, so a field added below the block
     * would still be null when initKeys receives the class.
     */
    public static final Message YOU_MUST_SUPPLY_A_VALUE_FOR_X = new Message();

    static {
        // Runs once, after every field above has been assigned. If initKeys throws, class
        // initialization fails: the first access raises ExceptionInInitializerError and each later
        // access to CoreMessages raises NoClassDefFoundError, so none of the constants becomes
        // readable.
        Message.initKeys(CoreMessages.class);
    }

}
