package com.ibm.tenx.db;

import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * An ObjectQuery is a generic query that can be executed on a store such as an
 * RDBMS via its query engine or executed on the application server in memory.
 * 
 */
public class ObjectQuery<E extends Entity> extends ObjectOrientedQuery<E> {

	/**
	 * A query that can be run for whole entities, for the values of one attribute or for
	 * aggregates. Each builder method returns a modified clone.
	 */
	public ObjectQuery(EntityDefinition from) {
		super(from);
	}

	/**
	 * 
	 * Helper method to make the code a little more readable.
	 * 
	 * @param expr
	 */
	public ObjectQuery<E> and(Expression expr) {
		return where(expr);
	}

	/**
	 * 
	 * Helper method to make the code a little more readable.
	 * 
	 * @param where
	 */
	public ObjectQuery<E> where(Expression where) {
		ObjectQuery<E> clone = (ObjectQuery<E>) GenericsUtil.createParameterizedType(clone());
		clone.setWhere(Expression.and(getWhere(), where));
		return clone;
	}

	/**
	 * Sets the attribute to order by in ascending order. Equivalent to calling
	 * {@link #orderBy(Attribute, com.ibm.tenx.db.OrderBy.Direction)} with
	 * {@link OrderBy.Direction#ASCENDING} as the second parameter.
	 * 
	 * @param attribute
	 */
	public ObjectQuery<E> orderBy(Attribute attribute) {
		return orderBy(attribute, OrderBy.Direction.ASCENDING);
	}

	/**
	 * Sets both the attribute to order by as well as the direction to order by.
	 * 
	 * @param attribute
	 * @param direction
	 */
	public ObjectQuery<E> orderBy(Attribute attribute, OrderBy.Direction direction) {
		List<OrderBy> orderBy = new ArrayList<OrderBy>();
		orderBy.add(new OrderBy(attribute, direction));
		return orderBy(orderBy);
	}

	/**
	 * 
	 * Helper method to make the code a little more readable.
	 * 
	 * @param orderBy
	 */
	public ObjectQuery<E> orderBy(List<OrderBy> orderBy) {
		// The clone replaces the whole ordering rather than appending to it, and keeps the
		// caller's list as given.
		ObjectQuery<E> clone = (ObjectQuery<E>) GenericsUtil.createParameterizedType(clone());
		clone.setOrderBy(orderBy);
		return clone;
	}

	/**
	 * Execute the query to get a list of objects.
	 * 
	 * @return Return a list of objects.
	 */
	public List<E> execute() {
		return PersistenceSession.currentSession().getObjects(this);
	}

	/**
	 * Execute the query to get the values of the given attribute.
	 * 
	 * @return Return a list of values.
	 */
	public List<?> execute(Attribute attribute) {
		return PersistenceSession.currentSession().getValues(this, attribute);
	}

	/**
	 * Gets the minimum value for the given attribute over all objects returned by
	 * this query.
	 * 
	 * @param attribute
	 *          The attribute to find the minimum value of.
	 * @return the minimum value of the given attribute for all entities returned
	 *         by this query.
	 */
	public BigDecimal executeMin(Attribute attribute) {
		return PersistenceSession.currentSession().getMin(this, attribute);
	}

	/**
	 * Gets the maximum value for the given attribute over all objects returned by
	 * this query.
	 * 
	 * @param attribute
	 *          The attribute to find the maximum value of.
	 * @return the maximum value of the given attribute for all entities returned
	 *         by this query.
	 */
	public BigDecimal executeMax(Attribute attribute) {
		return PersistenceSession.currentSession().getMax(this, attribute);
	}

	/**
	 * Gets the average value for the given attribute over all objects returned by
	 * this query.
	 * 
	 * @param attribute
	 *          The attribute to find the average value of.
	 * @return the average value of the given attribute for all entities returned
	 *         by this query.
	 */
	public BigDecimal executeAvg(Attribute attribute) {
		return PersistenceSession.currentSession().getAvg(this, attribute);
	}

	/**
	 * Gets the sum value for the given attribute over all objects returned by
	 * this query.
	 * 
	 * @param attribute
	 *          The attribute to find the sum value of.
	 * @return the sum value of the given attribute for all entities returned by
	 *         this query.
	 */
	public BigDecimal executeSum(Attribute attribute) {
		return PersistenceSession.currentSession().getSum(this, attribute);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		// Describes the paging in words. With first result 10 and max results 5 this gives "order
		// 10 - 14". A first result of zero or less is shown as "the first N".
		if (getMaxResults() > 0) {
			if (getFirstResult() <= 0) {
				sb.append("the first ");
				sb.append(getMaxResults());
				sb.append(" ");
				sb.append(getFrom().getSimpleClassName().toLowerCase());
			} else {
				sb.append(getFrom().getSimpleClassName().toLowerCase());
				sb.append(" ");
				sb.append(getFirstResult());
				sb.append(" - ");
				sb.append(getFirstResult() + getMaxResults() - 1);
			}
		} else {
			sb.append("all ");
			sb.append(getFrom().getSimpleClassName().toLowerCase());
		}

		if (getWhere() != null) {
			sb.append(" where ");
			sb.append(getWhere());
		}

		if (getOrderBy() != null && !getOrderBy().isEmpty()) {
			sb.append(" order by ");
			sb.append(getOrderBy());
		}

		return sb.toString();
	}

}
