package com.ibm.tenx.core.util;

/**
 * An object with a life cycle from creation through saving to deletion.
 */
public interface HasState {

    /**
     * The states of the life cycle.
     */
    public static enum State {
        /**
         * Created but not yet saved.
         */
        TRANSIENT,
        /**
         * Saved.
         */
        SAVED,
        /**
         * Scheduled for deletion within a transaction.
         */
        TO_BE_DELETED,
        /**
         * Deleted.
         */
        DELETED
    }

    /**
     * Returns the object's current place in its life cycle, one of the State constants.
     */
    public State getState();
}
