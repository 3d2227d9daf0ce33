package com.ibm.tenx.db;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bulk update that sets attributes to values for every row matching the where clause. Paging,
 * ordering and distinct are rejected.
 */
public class ObjectUpdate<E extends Entity> extends ObjectOrientedQuery<E> {

	/**
	 * A null value is stored as an entry, so an attribute can be set to null, and get() uses
	 * containsKey to tell that apart from an attribute that was never set.
	 */
	private Map<Attribute, Object> _valuesToUpdateByAttribute = new HashMap<Attribute, Object>();

	public ObjectUpdate(EntityDefinition from) {
		// Builds an update with nothing to set yet; call set() before executing.
		this(from, null, null);
	}

	/**
	 * Creates an update that sets the given attribute to the given value, if an
	 * attribute is given.
	 */
	public ObjectUpdate(EntityDefinition from, Attribute attribute, Object value) {
		super(from);
		if (attribute != null) {
			set(attribute, value);
		}
	}

	/**
	 * Note this sets the value for the given attribute in the map; any value
	 * previously set for the attribute will be lost.
	 * 
	 * @param attribute
	 *          the attribute to update.
	 * @param value
	 *          the new value for the attribute.
	 */
	public void set(Attribute attribute, Object value) {
		_valuesToUpdateByAttribute.put(attribute, value);
	}

	/**
	 * Note the objects returned in the list are the same objects, but the list
	 * itself is a new instance, so adding and removing from it will have no
	 * affect on this Query object.
	 * 
	 * @return a list of all attributes to be updated.
	 */
	public Collection<Attribute> getAttributesToUpdate() {
		List<Attribute> attributes = new ArrayList<Attribute>(_valuesToUpdateByAttribute.keySet());
		// Sorting gives a stable order of attributes no matter how the hash map orders them; it
		// requires Attribute to be Comparable.
		Collections.sort(attributes);
		return attributes;
	}

	/**
	 * Gets the value for the given attribute.
	 * 
	 * @param attribute
	 *          the attribute whose value is to be fetched; must have been already
	 *          been set, otherwise an error will be thrown.
	 */
	public Object get(Attribute attribute) {
		if (!_valuesToUpdateByAttribute.containsKey(attribute)) {
			throw new BaseRuntimeException("The given attribute (" + attribute + ") has not been configured to be updated!");
		}

		return _valuesToUpdateByAttribute.get(attribute);
	}

	/**
	 * Execute the update operation on the DB.
	 * 
	 * @return Return the number of entities updated.
	 */
	public long execute() throws PersistenceException {
		return PersistenceSession.currentSession().update(this);
	}

	/**
	 * 
	 * Helper method to make the code a little more readable.
	 * 
	 * @param expr
	 */
	public ObjectUpdate<E> and(Expression expr) {
		return where(expr);
	}

	/**
	 * 
	 * Helper method to make the code a little more readable.
	 * 
	 * @param where
	 */
	public ObjectUpdate<E> where(Expression where) {
		// clone() does not copy the map of values, so the clone is given its own copy and set() on
		// either one does not affect the other.
		ObjectUpdate<E> clone = (ObjectUpdate<E>) GenericsUtil.createParameterizedType(clone());
		clone._valuesToUpdateByAttribute = new HashMap<Attribute, Object>(_valuesToUpdateByAttribute);
		clone.setWhere(Expression.and(getWhere(), where));
		return clone;
	}

	/**
	 * Update statements don't allow a first result so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setFirstResult(int firstResult) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Update statements don't allow a max results so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setMaxResults(int maxResults) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Update statements don't allow an order by so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setOrderBy(Attribute attribute) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Update statements don't allow an order by so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setOrderBy(Attribute attribute, OrderBy.Direction direction) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Update statements don't allow an order by so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setOrderBy(List<OrderBy> orderBy) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Update statements don't allow distinct so throw an unsupported op
	 * exception.
	 */
	@Override
	public void setDistinct(boolean distinct) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("update ");
		sb.append(getFrom().getSimpleClassName().toLowerCase());
		sb.append(" set ");
		List<Attribute> attributes = new ArrayList<Attribute>(_valuesToUpdateByAttribute.keySet());
		Collections.sort(attributes);
		int numAttributes = attributes.size();
		if (numAttributes == 0) {
			// A "?" marks an update that does not yet set anything.
			sb.append("?");
		} else {
			for (int i = 0; i < numAttributes; i++) {
				// First time through don't add a comma
				if (i > 0) {
					sb.append(", ");
				}
				Attribute attribute = attributes.get(i);
				Object value = _valuesToUpdateByAttribute.get(attribute);
				sb.append(attribute);
				sb.append(" = ");
				sb.append(value);
			}
		}

		if (getWhere() != null) {
			sb.append(" where ");
			sb.append(getWhere());
		}

		return sb.toString();
	}
}
