package com.ibm.tenx.db;

/**
 * Forwards each lifecycle callback to the current persistence session, but only for Entity
 * instances; any other object passed in is silently ignored.
 */
public class DefaultEntityListener {

    /**
     * Creates a listener. Entities do not require listeners. This is just a
     * class that provides a default implementation of the methods below.
     * Applications may choose to create their own listeners that are derived
     * from this one.
     */
    public DefaultEntityListener() {
    }

    /**
     * Called when the owning object (this entity) is about to be persisted.
     * 
     * @param entity the entity that is being persisted
     */
    public void prePersist(Object entity) {
        // The instanceof check makes a null or non-Entity argument a no-op rather than a
        // ClassCastException.
        if (entity instanceof Entity) {
            PersistenceSession.currentSession().prePersist((Entity)entity);
        }
    }

    /**
     * Called when the owning object (this entity) has been persisted.
     * 
     * @param entity the entity that has been persisted
     */
    public void postPersist(Object entity) {
        if (entity instanceof Entity) {
            PersistenceSession.currentSession().postPersist((Entity)entity);
        }
    }

    /**
     * Called when the owning object (this entity), has been loaded.
     * 
     * @param entity the entity that has been loaded
     */
    protected void postLoad(Object entity) {
        // The load, update and remove callbacks are protected, so only subclasses and classes in
        // this package can invoke them, unlike the public persist callbacks.
        if (entity instanceof Entity) {
            PersistenceSession.currentSession().postLoad((Entity)entity);
        }
    }

    /**
     * Called when the owning object Is about to be updated.
     * 
     * @param entity the entity that is being updated
     */
    protected void preUpdate(Object entity) {
        if (entity instanceof Entity) {
            PersistenceSession.currentSession().preUpdate((Entity)entity);
        }
    }

    /**
     * Called when the owning object has been updated.
     * 
     * @param entity the entity that has been updated
     */
    protected void postUpdate(Object entity) {
        if (entity instanceof Entity) {
            PersistenceSession.currentSession().postUpdate((Entity)entity);
        }
    }

    /**
     * Called when the owning object is about to be deleted.
     * 
     * @param entity the entity that is about to be deleted
     */
    protected void preRemove(Object entity) {
        if (entity instanceof Entity) {
            PersistenceSession.currentSession().preRemove((Entity)entity);
        }
    }

    /**
     * Called when the owning object (this entity) has been deleted.
     * 
     * @param entity the entity that has been deleted
     */
    protected void postRemove(Object entity) {
        if (entity instanceof Entity) {
            PersistenceSession.currentSession().postRemove((Entity)entity);
        }
    }

}
