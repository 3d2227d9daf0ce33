package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.UIMessages;

/**
 * Thrown by a persistence implementation when there is an optimistic locking
 * violation; similar to <code>StaleObjectStateException</code> in Hibernate.
 * The entity to update was most likely altered by another transaction in the
 * first place before we were ready to commit this one.
 */
public class OptimisticLockException extends PersistenceException {

	public OptimisticLockException(EntityDefinition entityDefn) {
		// The message names the entity definition so the user can see which kind of object went
		// stale.
		super(UIMessages.OPTIMISTIC_CONCURRENCY_EXPLANATION.args(new Object[] { entityDefn.getName() }), ErrorType.OPTIMISTIC_LOCK);
	}

	public OptimisticLockException(Throwable cause) {
		super(cause, ErrorType.OPTIMISTIC_LOCK);
	}

}
