/*
 * Applies caller-supplied values to an existing entity. It checks that the service is enabled,
 * that the caller may update, and that the input fits the entity and version. It then copies each
 * declared attribute that is not system managed, validates the entity and its postcondition, saves
 * it, and commits only if asked. Names the entity does not declare are ignored.
 */
package com.ibm.tenx.db.svc.impl;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.svc.UpdateService;

import java.util.Map;

public class DefaultUpdateService<E extends Entity> extends UpdateService<E> {

	public DefaultUpdateService(ServiceDefinition svcDefn) {
		super(svcDefn);
	}

	@Override
	public E update(E entity, Object version, Map<?, Object> values, boolean commit) throws BaseException {
		// Converts the map to named values and delegates to the overload below, so both entry
		// points run the same checks.
		return update(entity, version, createNamedValues(values), commit);
	}

	@Override
	public E update(E entity, Object version, HasNamedValues values, boolean commit) throws BaseException {
		values = repackageValues(values);

		validateEnabled();
		validateAuthorized();
		validateInput(entity, version, values);

		EntityDefinition entityDefn = getEntityDefinition();

		// set all declared values on the entity
		for (String name : values.nameSet()) {
			// only set the values the caller can set and are not handled
			// by the system
			if (entityDefn.declaresAttribute(name)) {
				Attribute attribute = getEntityDefinition().getAttribute(name);
				if (!isSystemManaged(attribute)) {
					Object value = values.getValue(name);
					// Sets the value through the Attribute object looked up above, rather than
					// through the name.
					entity.setValue(attribute, value);
				}
			}
		}

		// Validation runs only after every value is set, so the entity is checked as a whole
		// before it is saved.
		entity.validate();
		validatePostcondition(entity);
		saveOrUpdate(entity);

		if (commit) {
			commit();
		}

		return entity;
	}

}
