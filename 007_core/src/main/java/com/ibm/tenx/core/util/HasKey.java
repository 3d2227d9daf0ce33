package com.ibm.tenx.core.util;

/**
 * An object with a string key that identifies it, for example in a table row or a URL.
 */
public interface HasKey {

    /**
     * Returns the string key that identifies this object.
     */
    public String getKey();
}
