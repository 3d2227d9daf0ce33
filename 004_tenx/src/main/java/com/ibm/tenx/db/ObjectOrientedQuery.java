package com.ibm.tenx.db;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for select, update and delete queries. It holds the entity definition, the where clause,
 * paging, ordering, flags and hints, and is cloned by the fluent builder methods.
 */
public abstract class ObjectOrientedQuery<E extends Entity> implements Cloneable, Comparable<ObjectOrientedQuery<E>>, Serializable {

	private EntityDefinition _from;

	private Expression _where;

	private List<OrderBy> _orderBy;

	/**
	 * A value of -1 in either field means the range is not set.
	 */
	private int _firstResult = -1;

	private int _maxResults = -1;

	private String _name;

	private String _title;

	private boolean _showLogicallyDeleted;

	private boolean _distinct;

	private boolean _applyMultitenancy;

	private boolean _applyDefaultExpression = true;

	private boolean _applyRowLevelSecurity = true;

	private boolean _escapePercentSigns = true;

	/**
	 * JPQL string for queries that start out built with JPQL.
	 */
	private String _jpql;

	/**
	 * SQL string for queries that start out built with SQL.
	 */
	private String _sql;

	private LockMode _lockMode;

	private Map<String, Object> _hints = new HashMap<String, Object>();

	public ObjectOrientedQuery(EntityDefinition from) {
		_from = from;

		// Queries over tenants themselves are not restricted to the current tenant
		_applyMultitenancy = !Tenant.class.isAssignableFrom(from.getJavaClass());
	}

	public EntityDefinition getFrom() {
		return _from;
	}

	public Expression getWhere() {
		return _where;
	}

	public void setWhere(Expression where) {
		_where = where;
	}

	public String getName() {
		return _name;
	}

	public void setName(Object name) {
		_name = StringUtil.toString(name);
	}

	public void setTitle(Object title) {
		_title = StringUtil.toString(title);
	}

	public String getTitle() {
		return _title;
	}

	public int getFirstResult() {
		return _firstResult;
	}

	public void setFirstResult(int firstResult) {
		_firstResult = firstResult;
	}

	public int getMaxResults() {
		return _maxResults;
	}

	public void setMaxResults(int maxResults) {
		_maxResults = maxResults;
	}

	public void setRange(RequestedRange range) {
		_firstResult = range.getFirstResult();
		_maxResults = range.getMaxResults();
	}

	public List<OrderBy> getOrderBy() {
		return _orderBy;
	}

	public void setOrderBy(Attribute attribute) {
		setOrderBy(attribute, OrderBy.Direction.ASCENDING);
	}

	public void setOrderBy(Attribute attribute, OrderBy.Direction direction) {
		List<OrderBy> orderBy = new ArrayList<OrderBy>();
		orderBy.add(new OrderBy(attribute, direction));
		setOrderBy(orderBy);
	}

	public void setOrderBy(List<OrderBy> orderBy) {
		_orderBy = orderBy;
	}

	public void setShowLogicallyDeleted(boolean showLogicallyDeleted) {
		_showLogicallyDeleted = showLogicallyDeleted;
	}

	public boolean shouldShowLogicallyDeleted() {
		return _showLogicallyDeleted;
	}

	public boolean isDistinct() {
		return _distinct;
	}

	public void setDistinct(boolean distinct) {
		_distinct = distinct;
	}

	/**
	 * Performs a deep clone by cloning the where clause and order by list as
	 * well.
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		try {
			// The shallow super.clone would share the hints map and the JPQL and SQL strings with
			// the original. Only the where clause and the order-by list are copied, so changing
			// hints on a clone also changes the original.
			ObjectOrientedQuery<E> clone = (ObjectOrientedQuery<E>) super.clone();

			if (_where != null) {
				clone._where = (Expression) _where.clone();
			}
			if (_orderBy != null) {
				clone._orderBy = new ArrayList<OrderBy>(_orderBy);
			}

			return clone;
		} catch (CloneNotSupportedException e) {
			throw new BaseRuntimeException(e);
		}
	}

	@Override
	public int compareTo(ObjectOrientedQuery<E> that) {
		if (that == null) {
			// A null argument compares as equal rather than throwing.
			return 0;
		}

		return SortUtil.compare(this.getName(), that.getName());
	}

	/**
	 * Sets whether or not to apply multitenancy constraints (i.e. restriction to
	 * the current tenant) when performing this query. Does not necessarily tell
	 * whether or not multitenancy is even supported for this query. Defaults to
	 * <code>false</code> for queries over a {@link Tenant} type and to
	 * <code>true</code> otherwise.
	 * 
	 * @param applyMultitenancy
	 *          The new value.
	 */
	public void setApplyMultitenancy(boolean applyMultitenancy) {
		_applyMultitenancy = applyMultitenancy;
	}

	/**
	 * Returns whether or not to apply multitenancy constraints (i.e. restriction
	 * to the current tenant) when performing this query. Does not necessarily
	 * tell whether or not multitenancy is even supported for this query.
	 * Defaults to <code>false</code> for queries over a {@link Tenant} type and
	 * to <code>true</code> otherwise.
	 * 
	 * @return Whether or not to apply multitenancy constraints when executing
	 *         this query.
	 */
	public boolean shouldApplyMultitenancy() {
		return _applyMultitenancy;
	}

	/**
	 * @param applyDefaultExpression
	 *          The _applyDefaultExpression to set.
	 */
	public void setApplyDefaultExpression(boolean applyDefaultExpression) {
		_applyDefaultExpression = applyDefaultExpression;
	}

	/**
	 * @return Returns the _applyDefaultExpression.
	 */
	public boolean shouldApplyDefaultExpression() {
		return _applyDefaultExpression;
	}

	/**
	 * Sets whether or not row-level security should be applied to this query; if
	 * no row-level security has been defined, this setting will have no effect.
	 * 
	 * @param applyRowLevelSecurity
	 *          The new value.
	 */
	public void setApplyRowLevelSecurity(boolean applyRowLevelSecurity) {
		_applyRowLevelSecurity = applyRowLevelSecurity;
	}

	/**
	 * Returns whether or not row-level security should be applied to this query;
	 * if no row-level security has been defined, this setting will have no
	 * effect.
	 * 
	 * @return Whether or not to enforce row-level security for this query.
	 */
	public boolean shouldApplyRowLevelSecurity() {
		return _applyRowLevelSecurity;
	}

	public void setJPQL(String jpql) {
		_jpql = jpql;
	}

	public String getJPQL() {
		return _jpql;
	}

	public void setSQL(String sql) {
		_sql = sql;
	}

	public String getSQL() {
		return _sql;
	}

	public void setLockMode(LockMode lockMode) {
		_lockMode = lockMode;
	}

	public LockMode getLockMode() {
		return _lockMode;
	}

	/**
	 * Returns the number of results that match the query criteria. If first/max
	 * results are specified, they are ignored.
	 * 
	 * @return the number of objects that match the given query
	 */
	public int executeCount() {
		// The long count is cast to int, so a count above Integer.MAX_VALUE wraps around.
		return (int) PersistenceSession.currentSession().getCount(this);
	}

	/**
	 * Sets whether percent signs a LIKE pattern should be escaped in the query
	 * when executed. This is only applicable to object queries with a List of
	 * Attributes specified (i.e. selections) and containing a LIKE expression
	 * where the attribute in question is a String type (i.e. CLOB or VARCHAR).
	 * 
	 * @param escapePercentSigns
	 *          Whether or not escape percent signs.
	 */
	public void setEscapePercentSigns(boolean escapePercentSigns) {
		_escapePercentSigns = escapePercentSigns;
	}

	/**
	 * Returns whether percent signs a LIKE pattern should be escaped in the query
	 * when executed. This is only applicable to object queries with a List of
	 * Attributes specified (i.e. selections) and containing a LIKE expression
	 * where the attribute in question is a String type (i.e. CLOB or VARCHAR).
	 * 
	 * @return Whether or not escape percent signs.
	 */
	public boolean shouldEscapePercentSigns() {
		return _escapePercentSigns;
	}

	/**
	 * Sets an implementation specific performance hint. Note if the value is null
	 * we will remove the hint.
	 * 
	 * @param name
	 * @param value
	 */
	public void setHint(String name, Object value) {
		if (value == null) {
			_hints.remove(name);
		} else {
			_hints.put(name, value);
		}
	}

	public Set<String> getHints() {
		// This is the live key set of the hints map, so removing from it also removes hints.
		return _hints.keySet();
	}

	public Object getHint(String name) {
		return _hints.get(name);
	}

	/**
	 * Builds the where clause that is actually executed. The user's clause is ANDed with row-level
	 * security, the entity's default expression and the tenant restriction, each only when its
	 * flag is set. Expression.and is given possibly-null operands, and the result is null when
	 * nothing applies.
	 */
	public Expression getNormalizedWhere() {
		Expression where = getWhere();
		if (shouldApplyRowLevelSecurity()) {
			where = Expression.and(where, getFrom().getRowLevelSecurity());
		}
		if (shouldApplyDefaultExpression()) {
			where = Expression.and(where, getFrom().getDefaultExpression());
		}
		if (shouldApplyMultitenancy()) {
			where = Expression.and(where, getMultitenantExpression(getFrom()));
		}
		// Replace derived stuff with its real values
		if (where != null) {
			where = where.replaceDerivedAttributes();
		}
		return where;
	}

	private static Expression getMultitenantExpression(EntityDefinition from) {
		Expression expr = null;

		// Restrict to the current tenant if the entity has a tenant attribute
		// and the current tenant is an entity.
		Attribute tenantAttribute = from.getTenantAttribute();
		if (tenantAttribute != null) {
			Tenant currentTenant = Context.currentContext().getTenant();
			// No tenant restriction is added when the current tenant is not an entity, so the
			// query is left unrestricted.
			if (currentTenant instanceof Entity) {
				expr = Expression.and(expr, tenantAttribute.isEqualTo(currentTenant));
			}
		}

		return expr;
	}

}
