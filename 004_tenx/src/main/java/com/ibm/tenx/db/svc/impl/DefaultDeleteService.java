/*
 * Deletes an entity after checks run in a fixed order: enabled, authorized, precondition, then
 * current version. A caller who is not authorized fails before any version comparison.
 */
package com.ibm.tenx.db.svc.impl;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.OptimisticLockException;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.svc.DeleteService;

public class DefaultDeleteService<E extends Entity> extends DeleteService<E> {

	public DefaultDeleteService(ServiceDefinition svcDefn) {
		super(svcDefn);
	}

	@Override
	public void delete(E entity, Object version, boolean commit) throws BaseException, OptimisticLockException {
		validateEnabled();
		validateAuthorized();
		validatePrecondition(entity);
		validateCurrentVersion(entity, version);
		// A transient service skips the session delete, but it still commits when commit is true.
		if (!isTransient()) {
			PersistenceSession.currentSession().delete(entity);
		}
		if (commit) {
			commit();
		}
	}

}
