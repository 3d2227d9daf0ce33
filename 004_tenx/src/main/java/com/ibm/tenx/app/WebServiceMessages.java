/*
 * Declares the static Message constants for this message group, on top of those inherited from
 * AppMessages. Each constant is a public static final field typed as Message, and some are created
 * as GenderSensitiveMessage instances. The static block at the end hands the class to
 * Message.initKeys. Java runs static initializers in textual order, so every constant declared
 * above that block already holds its instance when initKeys runs.
 */
package com.ibm.tenx.app;

import com.ibm.tenx.core.i18n.GenderSensitiveMessage;
import com.ibm.tenx.core.i18n.Message;

/**
 * All members are static constants, so instances carry no state of their own.
 */
public class WebServiceMessages extends AppMessages {

    /**
     * Protected, so the class can be subclassed but is not meant to be instantiated directly from
     * outside its package hierarchy.
     */
    protected WebServiceMessages() {
        super();
    }

    /**
     * Built as a GenderSensitiveMessage but declared as Message, so callers use it exactly like
     * the plain constants around it.
     */
    public static final Message ACTION_OUTPUT_DESCRIPTION = new GenderSensitiveMessage();

    /**
     * A plain Message; declaring another instance of the same kind beside it is enough to add a
     * new constant.
     */
    public static final Message API_REFERENCE = new Message();

    public static final Message ATTRIBUTES_TO_EXCLUDE = new Message();

    public static final Message ATTRIBUTES_TO_INCLUDE = new Message();

    public static final Message AVAILABLE_ACTIONS = new Message();

    public static final Message AVAILABLE_ACTIONS_DESCRIPTION = new Message();

    public static final Message CONFIGURE_ADDITIONAL_HEADERS = new Message();

    public static final Message CONFIGURE_HEADER = new Message();

    public static final Message CREATE_OUTPUT_DESCRIPTION = new GenderSensitiveMessage();

    public static final Message CURRENCY_VALUE_DESCRIPTION = new Message();

    public static final Message DATA_TYPE = new Message();

    public static final Message DATA_TYPE_BOOLEAN = new Message();

    public static final Message DATA_TYPE_COLLECTION = new Message();

    public static final Message DATA_TYPE_DATE = new Message();

    public static final Message DATA_TYPE_ENTITY = new Message();

    public static final Message DATA_TYPE_NUMBER = new Message();

    public static final Message DATA_TYPE_STRING = new Message();

    public static final Message DATE_FORMAT_DESCRIPTION = new Message();

    public static final Message DELETE_OUTPUT_DESCRIPTION = new GenderSensitiveMessage();

    public static final Message DESCRIPTION = new Message();

    public static final Message DOWNLOAD_THE_SDK = new Message();

    public static final Message EXAMPLES = new Message();

    public static final Message FIND_BY_KEY = new Message();

    public static final Message FIND_BY_KEY_DESCRIPTION = new Message();

    public static final Message HEADERS_ONLY_SETTING_CAN_BE_VERIFIED = new Message();

    public static final Message HELP_TITLE = new Message();

    public static final Message JAVA_EXAMPLE = new Message();

    public static final Message JSON_EXAMPLE = new Message();

    public static final Message LOCATION = new Message();

    public static final Message NO_AVAILABLE_ACTIONS_DESCRIPTION = new GenderSensitiveMessage();

    /**
     * Another GenderSensitiveMessage; changing a constant between the two classes changes the
     * instance created, not the field's declared type.
     */
    public static final Message NO_DESCRIPTION_OF_THIS_X_IS_AVAILABLE = new GenderSensitiveMessage();

    public static final Message NO_MATCHING_SERVICES_FOUND = new Message();

    public static final Message NO_UPDATE_OR_DELETE_SERVICES_ARE_AVAILABLE_FOR_THIS_X = new GenderSensitiveMessage();

    public static final Message OTHER_ACTIONS = new Message();

    public static final Message OTHER_ACTIONS_DESCRIPTION = new GenderSensitiveMessage();

    public static final Message PAGING = new Message();

    public static final Message PARAMETER = new Message();

    public static final Message QUERY_PARAMETERS = new Message();

    public static final Message READ_OUTPUT_DESCRIPTION = new GenderSensitiveMessage();

    public static final Message RELATION = new Message();

    public static final Message RELATION_SUPPORT = new Message();

    public static final Message REQUEST_AND_RESPONSE = new Message();

    public static final Message SORTING_AND_PAGING = new Message();

    public static final Message SOURCE_CODE_NOT_FOUND = new Message();

    public static final Message SWAGGER_DOC = new Message();

    public static final Message THE_FOLLOWING_ACTIONS_ARE_NOT_VALID_FOR_THIS_X = new GenderSensitiveMessage();

    public static final Message THE_FOLLOWING_CONDITIONS_MUST_BE_MET = new Message();

    public static final Message THE_FOLLOWING_SERVICES_ARE_AVAILABLE_FOR_THIS_X = new GenderSensitiveMessage();

    public static final Message THIS_SERVICE_DOES_NOT_ACCEPT_ANY_INPUT = new Message();

    public static final Message THIS_ACTION_DOES_NOT_REQUIRE_ANY_INPUT = new Message();

    public static final Message TRY_IT_OUT = new Message();

    public static final Message UNKNOWN_OPERATION = new Message();

    public static final Message UPDATE_OUTPUT_DESCRIPTION = new GenderSensitiveMessage();

    public static final Message VOID_ACTION_OUTPUT_DESCRIPTION = new Message();

    public static final Message WHERE = new Message();

    public static final Message XML_EXAMPLE = new Message();

    public static final Message X_SERVICES = new Message();

    /**
     * New constants belong above the static block; a field declared below it would still be null
     * while initKeys runs.
     */
    public static final Message YOU_MUST_BE_A_MEMBER_OF_ROLE = new Message();

    // Runs after the fields above are initialized
    static {
        // Passing WebServiceMessages.class directs initKeys at this class rather than at
        // AppMessages.
        Message.initKeys(WebServiceMessages.class);
    }

}
