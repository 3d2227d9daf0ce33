package com.ibm.tenx.core.xml;

import com.ibm.tenx.core.exception.BaseException;

/**
 * Exception indicating a problem reading XML into the application. Unlike the client library's
 * InvalidXMLException, this one is a BaseException, so it carries translatable messages and is
 * caught with the other platform exceptions.
 */
public class InvalidXMLException extends BaseException {
    /**
     * @param reason the reason for the failure (a Message or text)
     */
    public InvalidXMLException(Object reason) {
        // The reason is handed to BaseException unchanged, as a Message or as plain text.
        super(reason);
    }

    /**
     * @param cause the cause of the failure
     */
    public InvalidXMLException(Throwable cause) {
        // Only the cause is given, so the message comes from BaseException.
        super(cause);
    }

    /**
     * @param reason the reason for the failure
     * @param cause the cause of the failure
     */
    public InvalidXMLException(Object reason, Throwable cause) {
        super(reason, cause);
    }
}
