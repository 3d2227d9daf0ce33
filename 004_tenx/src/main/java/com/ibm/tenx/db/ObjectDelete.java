package com.ibm.tenx.db;

import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;

import java.util.List;

/**
 * A delete built from an entity definition and a where clause. Paging, ordering and distinct are
 * rejected because a delete cannot use them.
 */
public class ObjectDelete<E extends Entity> extends ObjectOrientedQuery<E> {

	public ObjectDelete(EntityDefinition from) {
		super(from);
	}

	/**
	 * Execute the delete on the DB.
	 * 
	 * @return Return the number of entities deleted.
	 */
	public long execute() throws PersistenceException {
		return PersistenceSession.currentSession().delete(this);
	}

	/**
	 * 
	 * Helper method to make the code a little more readable.
	 * 
	 * @param expr
	 */
	public ObjectDelete<E> and(Expression expr) {
		return where(expr);
	}

	/**
	 * 
	 * Helper method to make the code a little more readable.
	 * 
	 * @param where
	 */
	public ObjectDelete<E> where(Expression where) {
		// Returns a new query with the added condition and leaves this one unchanged, so a base
		// query can be shared safely.
		ObjectDelete<E> clone = (ObjectDelete<E>) GenericsUtil.createParameterizedType(clone());
		clone.setWhere(Expression.and(getWhere(), where));
		return clone;
	}

	/**
	 * Delete statements don't allow a first result so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setFirstResult(int firstResult) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Delete statements don't allow a max results so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setMaxResults(int maxResults) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Delete statements don't allow an order by so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setOrderBy(Attribute attribute) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Delete statements don't allow an order by so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setOrderBy(Attribute attribute, OrderBy.Direction direction) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Delete statements don't allow an order by so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setOrderBy(List<OrderBy> orderBy) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Delete statements don't allow distinct so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setDistinct(boolean distinct) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("delete ");
		// Gives a readable form only, not executable SQL.
		sb.append(getFrom().getSimpleClassName().toLowerCase());
		if (getWhere() != null) {
			sb.append(" where ");
			sb.append(getWhere());
		}

		return sb.toString();
	}
}
