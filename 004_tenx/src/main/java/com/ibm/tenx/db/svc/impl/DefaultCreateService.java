package com.ibm.tenx.db.svc.impl;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.svc.CreateService;

import java.util.Map;

/**
 * Generic create: builds a new entity from the request values, validates, saves and optionally
 * commits.
 */
public class DefaultCreateService<E extends Entity> extends CreateService<E> {

	public DefaultCreateService(ServiceDefinition svcDefn) {
		super(svcDefn);
	}

	@Override
	public E create(Map<?, Object> values, boolean commit) throws BaseException {
		return create(createNamedValues(values), commit);
	}

	@Override
	public E create(HasNamedValues values, boolean commit) throws BaseException {
		values = repackageValues(values);

		validateEnabled();
		validateAuthorized();
		validateInput(values);

		EntityDefinition entityDefn = getEntityDefinition();

		// create the new entity and set all declared values
		@SuppressWarnings("unchecked")
		E entity = (E) entityDefn.newInstance();

		// Names the entity does not declare are skipped here rather than rejected.
		for (String name : values.nameSet()) {
			// only set the values the caller can set and are not handled
			// by the system
			if (entityDefn.declaresAttribute(name)) {
				Attribute attribute = getEntityDefinition().getAttribute(name);
				// System-managed attributes are never taken from caller input.
				if (!isSystemManaged(attribute)) {
					Object value = values.getValue(name);
					entity.setValue(name, value);
				}
			}
		}

		// a create under a parent's collection adds the new entity to that collection
		if (getParent() != null) {
			getParent().addElement(getAttribute(), entity);
		}

		// Entity validation runs before the postcondition check and before save, so invalid
		// entities are never persisted.
		entity.validate();
		validatePostcondition(entity);
		saveOrUpdate(entity);

		if (commit) {
			commit();
		}

		return entity;
	}

}
