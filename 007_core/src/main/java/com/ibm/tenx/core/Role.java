package com.ibm.tenx.core;

import java.io.Serializable;

/**
 * A role.
 */
public interface Role extends Serializable {

    /**
     * Get the name of the Role.
     */
    String getName();

    /**
     * Set the name of the Role.
     */
    void setName(String name);

    /**
     * Get the Identifier of the Role.
     */
    Identifier getIdentifier();

    /**
     * Set the Identifier of the Role.
     */
    void setIdentifier(Identifier id);

}
