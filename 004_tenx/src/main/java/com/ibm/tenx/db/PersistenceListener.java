package com.ibm.tenx.db;

import java.io.Serializable;

/**
 * Callback interface used to automatically refresh components when entities have been
 * created, updated or deleted.
 * <p/>
 * A PersistenceListener's callback methods will fire when the appropriate persistence
 * operations have been committed.  It will <b>not</b> fire when the underlying persistence
 * operations take place, or if they are rolled back.
 * <p/>
 * Also, in order for a PersistenceListener's callback methods to be automatically triggered,
 * the component implementing the interface <b>must</b> either be the current page or
 * one of its components.
 */
public interface PersistenceListener extends Serializable {
	
	/**
	 * Called after the given entity is created (persisted).
	 * 
	 * @param entity the persisted entity
	 */
	public void entityCreated(Entity entity);
	
	/**
	 * Called after the given entity is updated.
	 * 
	 * @param entity the updated entity
	 */
	public void entityUpdated(Entity entity);
	
	/**
	 * Called after the given entity is deleted (removed).
	 * 
	 * @param entity the deleted entity
	 */
	public void entityDeleted(Entity entity);
}
