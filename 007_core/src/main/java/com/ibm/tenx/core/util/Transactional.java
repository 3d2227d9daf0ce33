package com.ibm.tenx.core.util;

/**
 * An object read in one transaction that can be fetched again for use in another.
 * 
 * @param <T> the type of the object
 */
public interface Transactional<T> {

    /**
     * Returns this object as it is in the current transaction.
     * 
     * @param refresh if true the object is read again from its store even if the current
     *          transaction already holds it
     */
    public T refetch(boolean refresh);
}
