package com.ibm.tenx.db;

/**
 * The persistent state of an entity.
 */
public enum PersistentState {

    /**
     * An entity with this state exists in memory but is
     * not yet part of a transaction. This is the default state for any
     * newly allocated entity that has not been used with a PersistenceSession.
     */
    TRANSIENT,
    
    /**
     * An entity with this state exists in memory and has been committed
     * to the database. This applies to entities that are newly created
     * within a transaction,
     */
    SAVED,
    
    /**
     * An entity with this state has been deleted with
     * {@link PersistenceSession#delete(Entity)} but no other action has been taken yet. 
     */
    TO_BE_DELETED,
    
    /**
     * An entity with this state has been deleted with
     * {@link PersistenceSession#delete(Entity)} and the deletion has been committed to the database,
     * 
     */
    DELETED;
    
}
