/*
 * Builds an equality query for the service's entity: each supplied named value becomes an
 * attribute-equals condition, and the conditions are combined with AND. The where clause,
 * ordering, first result and maximum results are set on the query, which is then passed to the
 * inherited read(query, true). The protected read(query) override loads the matching entities from
 * the current persistence session and wraps them in a DefaultReadResponse.
 */
package com.ibm.tenx.db.svc.impl;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.OrderBy;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.svc.ReadResponse;
import com.ibm.tenx.db.svc.ReadService;

import java.util.List;

public class DefaultReadService<E extends Entity> extends ReadService<E> {

	public DefaultReadService(ServiceDefinition svcDefn) {
		super(svcDefn);
	}

	@Override
	public ReadResponse<E> read(HasNamedValues values, List<OrderBy> orderBy, int firstResult, int maxResults) throws BaseException {
		validateDeclaredInputs(values);

		EntityDefinition entityDefn = getEntityDefinition();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ObjectQuery<E> query = (ObjectQuery<E>) (ObjectQuery) entityDefn.select();

		Expression where = null;

		// When values is null no condition is built and where stays null, so the query is not
		// filtered by any attribute.
		if (values != null) {
			for (String name : values.nameSet()) {
				Attribute attribute = entityDefn.getAttribute(name);

				where = Expression.and(where, attribute.isEqualTo(values.getValue(name)));
			}
		}

		query.setWhere(where);
		query.setOrderBy(orderBy);
		query.setFirstResult(firstResult);
		query.setMaxResults(maxResults);

		return read(query, true);
	}

	@Override
	protected ReadResponse<E> read(ObjectQuery<E> query) throws BaseException {
		List<E> entities = PersistenceSession.currentSession().getObjects(query);
		// The response keeps the query so that count() can count every match rather than just this
		// page.
		return new DefaultReadResponse<E>(entities, query);
	}

}
