/*
 * Carries out the framework's persistence operations on a JPA entity manager. Most operations go
 * through getEntityManager, which opens the JPA manager lazily and begins a transaction, so reads
 * and writes run inside a transaction that a later commit or rollback ends. Queries that arrive
 * without JPQL or SQL text are assembled by the inner Jpql builder. It turns the normalized where
 * expression into JPQL and collects the values as numbered parameters that are bound when the
 * Query is created. Runtime exceptions from writes are translated into the framework's
 * PersistenceException types.
 */
package com.ibm.tenx.db.impl;

import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.db.Aggregation;
import com.ibm.tenx.db.AttributeQuery;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.EntityManager;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.GroupByQuery;
import com.ibm.tenx.db.GroupByResult;
import com.ibm.tenx.db.HasCodeGenerationActions;
import com.ibm.tenx.db.HasConnection;
import com.ibm.tenx.db.LockMode;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.ObjectDelete;
import com.ibm.tenx.db.ObjectOrientedQuery;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.ObjectUpdate;
import com.ibm.tenx.db.Operator;
import com.ibm.tenx.db.OptimisticLockException;
import com.ibm.tenx.db.OrderBy;
import com.ibm.tenx.db.PersistenceException;
import com.ibm.tenx.db.RuntimeParameter;
import com.ibm.tenx.db.impl.codegen.EnhanceEntitiesAction;
import com.ibm.tenx.db.impl.codegen.GenerateOrmXmlAction;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.ui.action.Action;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityTransaction;
import javax.persistence.LockModeType;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.openjpa.persistence.OpenJPAPersistence;

/**
 * The entity manager that stores entities through OpenJPA. Entities are mapped by the orm.xml that
 * GenerateOrmXmlAction writes (entity name = class name, field access, field name = attribute
 * field name), so queries built from the framework's expressions are turned into JPQL over those
 * names. One OpenJPA entity manager factory is built per data source and shared; the default data
 * source comes from ConnectionManager. Each instance holds one JPA entity manager whose transaction
 * is begun on first use and ended by commit or rollback.
 */
public class OpenJPAEntityManager implements EntityManager, HasConnection, HasCodeGenerationActions {

	private static final long serialVersionUID = 1L;

	/**
	 * The main entity's alias in every generated statement. Collection joins and subqueries use e,
	 * p and s names with a shared counter, so they never clash with it.
	 */
	private static final String ALIAS = "o";

	/**
	 * Shared by all instances and accessed only inside the synchronized getFactory. It holds one
	 * factory per data source for the life of the class.
	 */
	private static final Map<DataSource, DefaultEntityManagerFactory> s_factories = new HashMap<DataSource, DefaultEntityManagerFactory>();

	/**
	 * Transient, so a deserialized instance has no data source, and its next use falls back to the
	 * ConnectionManager default.
	 */
	private transient DataSource _ds;
	private transient javax.persistence.EntityManager _em;

	public OpenJPAEntityManager() {
	}

	/**
	 * Returns the factory for a data source, building it (and the persistence unit) on first use.
	 */
	static synchronized DefaultEntityManagerFactory getFactory(DataSource ds) {
		// init runs before the factory is stored, so if init throws, no entry is left and the next
		// call tries again.
		DefaultEntityManagerFactory factory = s_factories.get(ds);
		if (factory == null) {
			factory = new DefaultEntityManagerFactory();
			factory.init(ds);
			s_factories.put(ds, factory);
		}
		return factory;
	}

	@Override
	public void setDataSource(DataSource ds) {
		// Once a JPA manager exists it is bound to its data source, so setting the same data
		// source again is allowed and any other one throws.
		if (_em != null && ds != _ds) {
			throw new PersistenceException("The data source can only be set before the entity manager is used!");
		}
		_ds = ds;
	}

	/**
	 * @return the JPA entity manager, with its transaction begun
	 */
	public synchronized javax.persistence.EntityManager getEntityManager() {
		// A missing or closed JPA manager is replaced. When no data source was set, the
		// ConnectionManager default is chosen and remembered.
		if (_em == null || !_em.isOpen()) {
			if (_ds == null) {
				_ds = ConnectionManager.getInstance().getDataSource();
			}
			_em = getFactory(_ds).createEntityManager();
		}
		EntityTransaction tx = _em.getTransaction();
		// A transaction is begun whenever none is active, so the first use after a commit or
		// rollback starts a new one.
		if (!tx.isActive()) {
			tx.begin();
		}
		return _em;
	}

	@Override
	public synchronized void close() {
		// Uncommitted work is rolled back before closing, and the field is cleared so the next
		// getEntityManager opens a new manager.
		if (_em != null) {
			if (_em.isOpen()) {
				if (_em.getTransaction().isActive()) {
					_em.getTransaction().rollback();
				}
				_em.close();
			}
			_em = null;
		}
	}

	@Override
	public synchronized void commit() throws PersistenceException {
		// Returns without opening a manager when nothing has begun.
		if (_em == null || !_em.getTransaction().isActive()) {
			return;
		}
		try {
			// Flushing inside the try means errors from pending writes are caught and translated
			// in the same way as commit errors.
			_em.flush();
			_em.getTransaction().commit();
		} catch (RuntimeException e) {
			// A failed flush can leave the transaction active. It is rolled back so the next use
			// begins a fresh one.
			if (_em.getTransaction().isActive()) {
				_em.getTransaction().rollback();
			}
			throw toPersistenceException(e);
		}
	}

	@Override
	public synchronized void rollback() {
		if (_em != null && _em.getTransaction().isActive()) {
			_em.getTransaction().rollback();
		}
	}

	@Override
	public void flush() {
		try {
			getEntityManager().flush();
		} catch (RuntimeException e) {
			throw toPersistenceException(e);
		}
	}

	@Override
	public void delete(Entity entity) throws PersistenceException {
		javax.persistence.EntityManager em = getEntityManager();
		try {
			// remove needs a managed instance, so a detached entity is merged first and the merged
			// copy is removed.
			em.remove(em.contains(entity) ? entity : em.merge(entity));
		} catch (RuntimeException e) {
			throw toPersistenceException(e);
		}
	}

	@Override
	public void evict(Entity entity) {
		// Acts only on a manager that is already open and never opens one.
		if (_em != null && _em.contains(entity)) {
			_em.detach(entity);
		}
	}

	@Override
	public void evictAll() {
		if (_em != null) {
			_em.clear();
		}
	}

	@Override
	public <E extends Entity> E findByKey(Class<? extends E> entityClass, Object key) throws NoSuchObjectException {
		E entity = getEntityManager().find(entityClass, toKeyValue(entityClass, key));
		if (entity == null) {
			throw new NoSuchObjectException(entityClass, key);
		}
		return entity;
	}

	/**
	 * A key given as text (e.g. from a URL) is converted to the type of a single key attribute.
	 */
	private static Object toKeyValue(Class<?> entityClass, Object key) {
		// Only text keys are converted, and only when the entity has exactly one key attribute.
		// For example, "42" for a single numeric key becomes that key type's value, while
		// composite keys and unknown entities pass through unchanged.
		if (key instanceof String) {
			EntityDefinition entityDefn = MetadataManager.getInstance().getEntityDefinition(entityClass.getName());
			List<AttributeDefinition> keyAttributes = entityDefn == null ? null : entityDefn.getKeyAttributes();
			if (keyAttributes != null && keyAttributes.size() == 1) {
				return keyAttributes.get(0).getType().toValue(key);
			}
		}
		return key;
	}

	@Override
	public <E extends Entity> E refetch(E entity, boolean refresh) throws NoSuchObjectException {
		javax.persistence.EntityManager em = getEntityManager();
		@SuppressWarnings("unchecked")
		Class<E> c = (Class<E>) entity.getClass();
		// A managed entity is used as it is. Otherwise it is looked up by its identity, and a row
		// that no longer exists gives null and then NoSuchObjectException.
		E fetched = em.contains(entity) ? entity : em.find(c, entity.getIdentity());
		if (fetched == null) {
			throw new NoSuchObjectException(c, entity.getIdentity());
		}
		if (refresh) {
			// refresh reloads the entity's state from the database, replacing any changes to it
			// that have not been flushed.
			em.refresh(fetched);
		}
		return fetched;
	}

	@Override
	public void saveOrUpdate(Entity entity) {
		javax.persistence.EntityManager em = getEntityManager();
		try {
			// A managed entity is already tracked and written on flush, so there is nothing to do.
			// A transient one is persisted, and any other one is merged.
			if (em.contains(entity)) {
				return;
			}
			if (entity.isTransient()) {
				em.persist(entity);
			} else {
				em.merge(entity);
			}
		} catch (RuntimeException e) {
			throw toPersistenceException(e);
		}
	}

	@Override
	public <E extends Entity> E merge(E entity) throws PersistenceException {
		try {
			return getEntityManager().merge(entity);
		} catch (RuntimeException e) {
			throw toPersistenceException(e);
		}
	}

	@Override
	public void lock(Entity entity, LockMode lockMode) {
		// JPA has no explicit unlock; locks end with the transaction.
		if (lockMode != null) {
			getEntityManager().lock(entity, toLockModeType(lockMode));
		}
	}

	@Override
	public LockMode getLockMode(Entity entity) {
		LockModeType type = getEntityManager().getLockMode(entity);
		// NONE and null both map to null. Any other JPA mode maps by name, so each LockMode
		// constant must share its name with a LockModeType constant, or valueOf throws.
		if (type == null || type == LockModeType.NONE) {
			return null;
		}
		return LockMode.valueOf(type.name());
	}

	private static LockModeType toLockModeType(LockMode lockMode) {
		return LockModeType.valueOf(lockMode.name());
	}

	@Override
	public Connection getConnection() {
		// Goes through OpenJPA's extension of the manager that getEntityManager returns, so a
		// transaction has already begun.
		return (Connection) OpenJPAPersistence.cast(getEntityManager()).getConnection();
	}

	//
	// queries
	//

	@Override
	@SuppressWarnings("unchecked")
	public <E extends Entity> List<E> getObjects(ObjectQuery<E> query) {
		Query q;
		// Explicit JPQL comes first, then native SQL mapped to the from class, and only then a
		// generated statement. The range, lock mode and hints apply to all three.
		if (query.getJPQL() != null) {
			q = getEntityManager().createQuery(query.getJPQL());
		} else if (query.getSQL() != null) {
			q = getEntityManager().createNativeQuery(query.getSQL(), query.getFrom().getJavaClass());
		} else {
			Jpql jpql = new Jpql(query);
			// Selecting the alias makes each result row an entity.
			jpql.select(query.isDistinct() ? "DISTINCT " + ALIAS : ALIAS);
			jpql.orderBy(query.getOrderBy());
			q = jpql.create();
		}
		setRange(q, query);
		if (query.getLockMode() != null) {
			q.setLockMode(toLockModeType(query.getLockMode()));
		}
		for (String hint : query.getHints()) {
			q.setHint(hint, query.getHint(hint));
		}
		return q.getResultList();
	}

	@Override
	public List<?> getValues(ObjectOrientedQuery<? extends Entity> query, Attribute attribute) {
		Jpql jpql = new Jpql(query);
		jpql.select((query.isDistinct() ? "DISTINCT " : "") + jpql.path(ALIAS, attribute));
		jpql.orderBy(query.getOrderBy());
		Query q = jpql.create();
		setRange(q, query);
		return q.getResultList();
	}

	@Override
	public long getCount(ObjectOrientedQuery<?> query) {
		Jpql jpql = new Jpql(query);
		jpql.select(query.isDistinct() ? "COUNT(DISTINCT " + ALIAS + ")" : "COUNT(" + ALIAS + ")");
		Number count = (Number) jpql.create().getSingleResult();
		// A null result is counted as zero.
		return count == null ? 0 : count.longValue();
	}

	@Override
	public BigDecimal getAvg(ObjectOrientedQuery<?> query, Attribute attribute) {
		return toBigDecimal(aggregate(query, "AVG", attribute));
	}

	@Override
	public BigDecimal getMax(ObjectOrientedQuery<?> query, Attribute attribute) {
		return toBigDecimal(aggregate(query, "MAX", attribute));
	}

	@Override
	public BigDecimal getMin(ObjectOrientedQuery<?> query, Attribute attribute) {
		return toBigDecimal(aggregate(query, "MIN", attribute));
	}

	@Override
	public BigDecimal getSum(ObjectOrientedQuery<?> query, Attribute attribute) {
		return toBigDecimal(aggregate(query, "SUM", attribute));
	}

	@Override
	public Date getOldest(ObjectOrientedQuery<?> query, Attribute attribute) {
		// MIN and MAX over a date attribute return the date itself, hence the cast.
		return (Date) aggregate(query, "MIN", attribute);
	}

	@Override
	public Date getNewest(ObjectOrientedQuery<?> query, Attribute attribute) {
		return (Date) aggregate(query, "MAX", attribute);
	}

	private Object aggregate(ObjectOrientedQuery<?> query, String function, Attribute attribute) {
		Jpql jpql = new Jpql(query);
		jpql.select(function + "(" + jpql.path(ALIAS, attribute) + ")");
		return jpql.create().getSingleResult();
	}

	private static BigDecimal toBigDecimal(Object value) {
		if (value == null) {
			return null;
		}
		// Aggregates can arrive as other Number types. Converting through toString keeps the
		// decimal form, so a Double 2.5 becomes 2.5.
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	@Override
	public List<GroupByResult> getGroupByResults(GroupByQuery<?> query, Aggregation... aggregations) {
		Jpql jpql = new Jpql(query);
		StringBuffer select = new StringBuffer();
		StringBuffer groupBy = new StringBuffer();
		// The group paths are built once and used in both the select and GROUP BY, so the two
		// lists always match.
		for (Attribute attribute : query.getGroupByAttributes()) {
			if (groupBy.length() > 0) {
				groupBy.append(", ");
			}
			groupBy.append(jpql.path(ALIAS, attribute));
		}
		select.append(groupBy);
		for (Aggregation aggregation : aggregations) {
			select.append(", ");
			select.append(aggregation.getOperator().name());
			select.append("(");
			// An aggregation with no attribute applies to the entity alias, as in COUNT(o).
			select.append(aggregation.getAttribute() == null ? ALIAS : jpql.path(ALIAS, aggregation.getAttribute()));
			select.append(")");
		}
		jpql.select(select.toString());
		jpql.groupBy(groupBy.toString());
		jpql.orderBy(query.getOrderBy());
		Query q = jpql.create();
		setRange(q, query);

		List<GroupByResult> results = new ArrayList<GroupByResult>();
		Attribute[] groupByAttributes = query.getGroupByAttributes();
		for (Object row : q.getResultList()) {
			// With a single selected column JPA returns the value, not an array, so it is wrapped.
			// Values are read in select order, group attributes first: grouping by status with
			// SUM(amount) gives the row [status, sum].
			Object[] values = row instanceof Object[] ? (Object[]) row : new Object[] { row };
			GroupByResult result = new GroupByResult();
			int i = 0;
			for (Attribute attribute : groupByAttributes) {
				result.setValue(attribute, values[i++]);
			}
			for (Aggregation aggregation : aggregations) {
				result.setValue(aggregation, values[i++]);
			}
			results.add(result);
		}
		return results;
	}

	@Override
	public <E extends Entity> long update(ObjectUpdate<E> update) throws PersistenceException {
		Jpql jpql = new Jpql(update);
		StringBuffer set = new StringBuffer();
		for (Attribute attribute : update.getAttributesToUpdate()) {
			if (set.length() > 0) {
				set.append(", ");
			}
			set.append(jpql.path(ALIAS, attribute));
			set.append(" = ");
			// The where parameters were numbered in the constructor, so the new values continue
			// after them, even though SET comes before WHERE in the text.
			set.append(jpql.parameter(resolve(update.get(attribute))));
		}
		try {
			// A bulk statement runs directly against the database, so instances already loaded in
			// the manager are not changed by it.
			return jpql.createUpdate("UPDATE " + jpql.entityName() + " " + ALIAS + " SET " + set).executeUpdate();
		} catch (RuntimeException e) {
			throw toPersistenceException(e);
		}
	}

	@Override
	public <E extends Entity> long delete(ObjectDelete<E> delete) throws PersistenceException {
		Jpql jpql = new Jpql(delete);
		try {
			return jpql.createUpdate("DELETE FROM " + jpql.entityName() + " " + ALIAS).executeUpdate();
		} catch (RuntimeException e) {
			throw toPersistenceException(e);
		}
	}

	private static void setRange(Query q, ObjectOrientedQuery<?> query) {
		// Zero or negative values leave the Query's defaults, meaning no offset and no limit.
		if (query.getFirstResult() > 0) {
			q.setFirstResult(query.getFirstResult());
		}
		if (query.getMaxResults() > 0) {
			q.setMaxResults(query.getMaxResults());
		}
	}

	private static Object resolve(Object value) {
		if (value instanceof RuntimeParameter) {
			// A runtime parameter is resolved once, at the moment the statement is built.
			return ((RuntimeParameter<?>) value).resolve();
		}
		return value;
	}

	private static PersistenceException toPersistenceException(RuntimeException e) {
		// Framework exceptions pass through unchanged, each JPA type maps to its own error type,
		// and anything else is wrapped plainly.
		if (e instanceof PersistenceException) {
			return (PersistenceException) e;
		}
		if (e instanceof javax.persistence.OptimisticLockException) {
			return new OptimisticLockException(e);
		}
		if (e instanceof javax.persistence.EntityExistsException) {
			return new PersistenceException(e, PersistenceException.ErrorType.ENTITY_EXISTS);
		}
		if (e instanceof javax.persistence.EntityNotFoundException) {
			return new PersistenceException(e, PersistenceException.ErrorType.ENTITY_NOT_FOUND);
		}
		if (e instanceof javax.persistence.RollbackException) {
			return new PersistenceException(e, PersistenceException.ErrorType.ROLLBACK);
		}
		return new PersistenceException(e);
	}

	//
	// code generation
	//

	@Override
	public List<Action> getCodeGenerationActions(File baseDir, File outputDir, EntityDefinition entityDefn) {
		// orm.xml maps every entity, so it is written for all the entities of the repository
		return getCodeGenerationActions(baseDir, outputDir, entityDefn.getRepository().getEntities());
	}

	@Override
	public List<Action> getCodeGenerationActions(File baseDir, File outputDir, List<EntityDefinition> entityDefns) {
		List<Action> actions = new ArrayList<Action>();
		// The orm.xml action is listed before the enhancement action.
		actions.add(new GenerateOrmXmlAction(outputDir, entityDefns));
		actions.add(new EnhanceEntitiesAction());
		return actions;
	}

	/**
	 * One JPQL statement over the query's entity, aliased "o", with the query's normalized where
	 * clause. Values become positional parameters, so no value is ever written into the text.
	 */
	private final class Jpql {
		private final ObjectOrientedQuery<?> _query;
		/**
		 * The position of each value in this list is its ?n number.
		 */
		private final List<Object> _parameters = new ArrayList<Object>();
		private String _select;
		private String _groupBy;
		private String _orderBy;
		private String _where;
		/**
		 * Shared by every nested collection condition and subquery, so each alias it makes is
		 * unique within the statement.
		 */
		private int _aliasCount;

		Jpql(ObjectOrientedQuery<?> query) {
			_query = query;
			// The where clause is translated here, so its values take the first parameter numbers.
			Expression where = query.getNormalizedWhere();
			if (where != null) {
				_where = toJpql(where, ALIAS);
			}
		}

		String entityName() {
			return _query.getFrom().getClassName();
		}

		void select(String select) {
			_select = select;
		}

		void groupBy(String groupBy) {
			_groupBy = groupBy;
		}

		void orderBy(List<OrderBy> orderBy) {
			if (orderBy == null || orderBy.isEmpty()) {
				return;
			}
			StringBuffer sb = new StringBuffer();
			for (OrderBy anOrderBy : orderBy) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(path(ALIAS, anOrderBy.getAttribute()));
				sb.append(anOrderBy.getDirection() == OrderBy.Direction.DESCENDING ? " DESC" : " ASC");
			}
			_orderBy = sb.toString();
		}

		Query create() {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ").append(_select);
			sb.append(" FROM ").append(entityName()).append(" ").append(ALIAS);
			if (_where != null) {
				sb.append(" WHERE ").append(_where);
			}
			if (_groupBy != null) {
				sb.append(" GROUP BY ").append(_groupBy);
			}
			if (_orderBy != null) {
				sb.append(" ORDER BY ").append(_orderBy);
			}
			// Parameters are bound only once the full text exists, because translating the clauses
			// is what collects them.
			return bind(getEntityManager().createQuery(sb.toString()));
		}

		Query createUpdate(String statement) {
			if (_where != null) {
				statement += " WHERE " + _where;
			}
			return bind(getEntityManager().createQuery(statement));
		}

		private Query bind(Query q) {
			for (int i = 0; i < _parameters.size(); i++) {
				q.setParameter(i + 1, _parameters.get(i));
			}
			return q;
		}

		String parameter(Object value) {
			_parameters.add(value);
			// The first value gives ?1, the second ?2, and so on.
			return "?" + _parameters.size();
		}

		String path(String alias, Attribute attribute) {
			return alias + "." + attribute.getName(true);
		}

		private String toJpql(Expression expr, String alias) {
			// Constant conditions are written as comparisons that are always true or always false.
			if (expr == Expression.TRUE) {
				return "1 = 1";
			}
			if (expr == Expression.FALSE) {
				return "1 = 0";
			}
			Expression.Relation relation = expr.getRelation();
			switch (relation) {
				case AND:
				case OR:
					// Every pair is parenthesized, so nested logic keeps its grouping, as in (A
					// AND (B OR C)).
					return "(" + toJpql((Expression) expr.getLeft(), alias) + " " + relation.name() + " "
							+ toJpql((Expression) expr.getRight(), alias) + ")";
				case NOT:
					return "NOT (" + toJpql((Expression) expr.getLeft(), alias) + ")";
				default:
					break;
			}

			Attribute left = (Attribute) expr.getLeft();
			Object right = resolve(expr.getRight());

			// For example, items with price > 10 gives EXISTS (SELECT e1 FROM Order p1 JOIN
			// p1.items e1 WHERE p1 = o AND e1.price > ?1).
			if (right instanceof Expression) {
				// A condition on the elements of a collection: true if any element meets it.
				String element = "e" + (++_aliasCount);
				String owner = "p" + _aliasCount;
				String condition = toJpql((Expression) right, element);
				return "EXISTS (SELECT " + element + " FROM " + entityName() + " " + owner + " JOIN "
						+ path(owner, left) + " " + element + " WHERE " + owner + " = " + alias + " AND "
						+ condition + ")";
			}

			switch (relation) {
				case ANY_ARE_EQUAL_TO:
				case ANY_ARE_GREATER_THAN:
				case ANY_ARE_LESS_THAN:
				case ANY_ARE_IN: {
					String element = "e" + (++_aliasCount);
					String owner = "p" + _aliasCount;
					// These forms compare the element itself against the value, using the plain
					// relation, so ANY_ARE_EQUAL_TO 5 becomes e1 = ?1.
					String condition = compare(alias, element, relation.getEquivalentNonCollectionRelation(), right);
					return "EXISTS (SELECT " + element + " FROM " + entityName() + " " + owner + " JOIN "
							+ path(owner, left) + " " + element + " WHERE " + owner + " = " + alias + " AND "
							+ condition + ")";
				}
				default:
					return compare(alias, path(alias, left), relation, right);
			}
		}

		/**
		 * Compares a path with a value, another attribute, or a collection of values.
		 */
		private String compare(String alias, String path, Expression.Relation relation, Object right) {
			String value = null;
			// value holds text only for an attribute or a subquery. Otherwise right is bound as a
			// parameter.
			if (right instanceof Attribute) {
				value = path(alias, (Attribute) right);
			} else if (right instanceof ObjectOrientedQuery) {
				value = subquery((ObjectOrientedQuery<?>) right);
			}
			switch (relation) {
				case NULL:
					return path + " IS NULL";
				case NOT_NULL:
					return path + " IS NOT NULL";
				case EQUAL_TO:
					// A null value becomes IS NULL, since = NULL is never true in SQL.
					if (right == null) {
						return path + " IS NULL";
					}
					return path + " = " + (value != null ? value : parameter(right));
				case NOT_EQUAL_TO:
					if (right == null) {
						return path + " IS NOT NULL";
					}
					return path + " <> " + (value != null ? value : parameter(right));
				case EQUAL_TO_IGNORE_CASE:
					return "UPPER(" + path + ") = " + upper(value, right);
				case NOT_EQUAL_TO_IGNORE_CASE:
					return "UPPER(" + path + ") <> " + upper(value, right);
				case GREATER_THAN:
					return path + " > " + (value != null ? value : parameter(right));
				case GREATER_THAN_OR_EQUAL_TO:
					return path + " >= " + (value != null ? value : parameter(right));
				case LESS_THAN:
					return path + " < " + (value != null ? value : parameter(right));
				case LESS_THAN_OR_EQUAL_TO:
					return path + " <= " + (value != null ? value : parameter(right));
				case IN:
				case NOT_IN: {
					if (right instanceof ObjectOrientedQuery) {
						return path + (relation == Expression.Relation.IN ? " IN " : " NOT IN ") + value;
					}
					Collection<?> values = toCollection(right);
					// An empty list cannot be written inside IN, so IN becomes false and NOT IN
					// becomes true.
					if (values.isEmpty()) {
						// Nothing is in an empty list.
						return relation == Expression.Relation.IN ? "1 = 0" : "1 = 1";
					}
					// The whole list is bound as one collection-valued parameter.
					return path + (relation == Expression.Relation.IN ? " IN " : " NOT IN ") + "(" + parameter(values) + ")";
				}
				case CONTAINS:
					// right's text is placed between wildcards, so "ab" becomes "%ab%".
					return path + " LIKE " + parameter("%" + right + "%");
				case DOES_NOT_CONTAIN:
					return path + " NOT LIKE " + parameter("%" + right + "%");
				case CONTAINS_IGNORE_CASE:
					// Both sides are upper-cased, so the match ignores case.
					return "UPPER(" + path + ") LIKE " + parameter(("%" + right + "%").toUpperCase());
				case DOES_NOT_CONTAIN_IGNORE_CASE:
					return "UPPER(" + path + ") NOT LIKE " + parameter(("%" + right + "%").toUpperCase());
				case STARTS_WITH:
					return path + " LIKE " + parameter(right + "%");
				case STARTS_WITH_IGNORE_CASE:
					return "UPPER(" + path + ") LIKE " + parameter((right + "%").toUpperCase());
				case ENDS_WITH:
					return path + " LIKE " + parameter("%" + right);
				case ENDS_WITH_IGNORE_CASE:
					return "UPPER(" + path + ") LIKE " + parameter(("%" + right).toUpperCase());
				default:
					throw new PersistenceException("Unsupported relation in a query: " + relation);
			}
		}

		/**
		 * A query used as a value: an AttributeQuery selects its attribute (under its operator, if
		 * any), any other query its objects. Its where is translated with an alias of its own.
		 */
		private String subquery(ObjectOrientedQuery<?> query) {
			// The subquery gets its own alias, and its where clause is translated against that
			// alias.
			String alias = "s" + (++_aliasCount);
			String select = alias;
			if (query instanceof AttributeQuery) {
				AttributeQuery<?> attributeQuery = (AttributeQuery<?>) query;
				select = path(alias, attributeQuery.getAttribute());
				if (attributeQuery.getOperator() != null) {
					// An operator wraps the path, as in MAX(s1.amount).
					select = attributeQuery.getOperator().name() + "(" + select + ")";
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append("(SELECT ").append(select);
			sb.append(" FROM ").append(query.getFrom().getClassName()).append(" ").append(alias);
			Expression where = query.getNormalizedWhere();
			if (where != null) {
				sb.append(" WHERE ").append(toJpql(where, alias));
			}
			return sb.append(")").toString();
		}

		private String upper(String attributePath, Object right) {
			if (attributePath != null) {
				return "UPPER(" + attributePath + ")";
			}
			// A null stays a null parameter, and any other value is upper-cased through its text.
			return parameter(right == null ? null : right.toString().toUpperCase());
		}

		private Collection<?> toCollection(Object right) {
			if (right instanceof Collection) {
				// Each element is resolved, so runtime parameters inside a list are replaced as
				// well.
				List<Object> values = new ArrayList<Object>();
				for (Object value : (Collection<?>) right) {
					values.add(resolve(value));
				}
				return values;
			}
			if (right instanceof Object[]) {
				return toCollection(java.util.Arrays.asList((Object[]) right));
			}
			// A single value becomes a one-element list.
			return Collections.singletonList(right);
		}
	}
}
