/*
 * Fixed set of roles an attribute reports through getRole, including NONE.
 */
package com.ibm.tenx.db.metadata;

public enum AttributeRole {

    CREATED_BY,
    CREATION_DATE,
    LOGICALLY_DELETED,
    MODIFIED_BY,
    MODIFICATION_DATE,
    VERSION_IDENTIFIER,
    NONE

}
