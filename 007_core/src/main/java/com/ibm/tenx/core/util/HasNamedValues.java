package com.ibm.tenx.core.util;

import java.util.Set;

/**
 * An object holding values by name, such as an entity, a form's data or a JSON object.
 */
public interface HasNamedValues {

    /**
     * Returns the value with the given name, or null if there is none.
     */
    public Object getValue(String name);

    /**
     * Returns the names of the values held.
     */
    public Set<String> nameSet();
}
