package com.ibm.tenx.db;

import com.ibm.tenx.app.TenxRuntime;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.ui.action.Action;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.sql.DataSource;

/**
 * A PersistenceSession loosely corresponds to
 * <ul>
 * <li>a Tenx HTTP Request</li>
 * <li>a Tenx job</li>
 * <li>a logical Database transaction, i.e, a Connection or set of Connections.
 * </ul>
 * <b>All database operations are performed via a PersistenceSession.</b> The
 * PersistenceSession is performs this function by delegating operations to the
 * appropriate {@link com.ibm.tenx.db.EntityManager}.
 * <p/>
 * In general, a PersistenceSession instance exists while its corresponding
 * Request, Job, or Database Transaction is active. A given PersistenceSession
 * will have a "current" DataSource associated with it, which can be changed by
 * calling {@link #setDataSource(DataSource)} or {@link #clearDataSource()}.
 * <p/>
 * PersistenceSessions keep track of objects which have been
 * created/updated/deleted and also track the persistent state of its OR objects.
 * <p/>
 * Once the corresponding Request, Job, or transaction has completed
 * successfully, then {@link #commit()} must be called to perform the logical
 * Database commit.
 * <p/>
 * PersistenceSessions can also be closed, or rolled back, via
 * {@link #close()} and {@link #rollback()}, respectively
 */
public final class PersistenceSession {
	private static final Logger s_log = Logger.getLogger(PersistenceSession.class);

	/**
	 * Each thread keeps its own stack of sessions; the top of the stack is the current session,
	 * and nested newInstance calls push above it.
	 */
	private static final ThreadLocal<Stack<PersistenceSession>> s_instances = new ThreadLocal<Stack<PersistenceSession>>();

	/**
	 * Applies only to sessions created implicitly by currentSession; sessions from the public
	 * newInstance methods never notify unless changed later.
	 */
	private static boolean s_notifyPersistenceListenersByDefault = true;

	/**
	 * One EntityManager per manager class; commit, rollback, close, flush and evictAll iterate
	 * this map, so each manager is visited once even when it serves several definitions.
	 */
	private Map<Class<? extends EntityManager>, EntityManager> _entityManagersByClass = new HashMap<Class<? extends EntityManager>, EntityManager>();
	/**
	 * Cache from definition to its manager so later lookups skip resolving the class; many
	 * definitions may map to the same instance.
	 */
	private Map<EntityDefinition, EntityManager> _entityManagersByDefinition = new HashMap<EntityDefinition, EntityManager>();

	/**
	 * Stays null until the first persist, update or remove callback, and is reset after commit or
	 * rollback.
	 */
	private Set<Entity> _created;
	private Set<Entity> _dirtyEntities;

	private boolean _notifyPersistenceListeners;
	/**
	 * A null DataSource leaves new EntityManagers with their own default, because setDataSource is
	 * skipped for them in getEntityManager.
	 */
	private DataSource _ds;

	/**
	 * Create a not-bound instance.
	 *
	 * @param ds the DataSource to use
	 * @param notifyPersistenceListeners if the session should notify
	 */
	private PersistenceSession(DataSource ds, boolean notifyPersistenceListeners) {
		_ds = ds;
		_notifyPersistenceListeners = notifyPersistenceListeners;
	}

	/**
	 * Creates a new PersistenceSession using the default data source which
	 * does not notify persistence listeners. A new PersistenceSession created
	 * will be bound to the current Thread.
	 *
	 * @return a new 'bound' PersistenceSession instance associated with this
	 *         thread
	 */
	public static PersistenceSession newInstance() {
		// A null DataSource means the EntityManagers' default source is used.
		return newInstance(null, false);
	}

	/**
	 * Creates a new PersistenceSession using the indicated datasource which
	 * does not notify persistence listeners. A new PersistenceSession created
	 * will be 'bound' to the current Thread.
	 *
	 * @param ds the DataSource to use
	 * @return a new 'bound' PersistenceSession instance associated with this
	 *         thread
	 */
	public static PersistenceSession newInstance(DataSource ds) {
		return newInstance(ds, false);
	}

	/**
	 * Sets the DataSource to be used by the PersistenceSession.
	 *
	 * @param ds the DataSource to use
	 */
	public void setDataSource(DataSource ds) {
		// A reference comparison, so passing the same DataSource again does not reset every
		// manager.
		if (_ds != ds) {
			_ds = ds;
			// Only managers already created are changed here; managers created later pick up _ds
			// in getEntityManager.
			for (EntityManager entityMgr : _entityManagersByClass.values()) {
				entityMgr.setDataSource(ds);
			}
		}
	}

	/**
	 * Clears the DataSource being used by the PersistenceSession.
	 */
	public void clearDataSource() {
		setDataSource(null);
	}

	/**
	 * Internal use
	 *
	 * @param ds DataSource used
	 * @param notifyPersistenceListeners if the session should notify listeners
	 * @return a PersistenceSession
	 */
	private static PersistenceSession newInstance(DataSource ds, boolean notifyPersistenceListeners) {
		//Check the environment is properly setup
		if (TenxRuntime.isInitialized() && !TenxRuntime.isSetup()) {
			throw new BaseRuntimeException("Attempt to obtain a PersistenceSession outside of setUp/tearDown!");
		}

		// The stack is created lazily for each thread and removed again in clearLast or clearAll
		// once it empties.
		Stack<PersistenceSession> stack = s_instances.get();
		if (stack == null) {
			stack = new Stack<PersistenceSession>();
			s_instances.set(stack);
		}

		PersistenceSession ps = new PersistenceSession(ds, notifyPersistenceListeners);
		// The new session becomes current for this thread until clearLast pops it.
		stack.push(ps);

		return ps;
	}

	/**
	 * Allows callers to access the PersistenceSession that is currently bound
	 * to the current thread. If there is none, a new one is created and bound.
	 *
	 * @return the current PersistenceSession (will not return null)
	 * @throws BaseRuntimeException if a new PersistenceSession has to be
	 *             created outside of setUp/tearDown
	 */
	public static PersistenceSession currentSession() {
		Stack<PersistenceSession> stack = s_instances.get();
		if (stack != null && !stack.isEmpty()) {
			// Returns the top without removing it, so repeated calls in one thread share a
			// session.
			return stack.peek();
		}

		//First time this session has been requested; create a new session which
		//will be associated with this thread until the last request is cleared.
		return newInstance(null, s_notifyPersistenceListenersByDefault);
	}

	/**
	 * Closes and clears the most-recently activated PersistenceSession for the
	 * current thread. <strong>This should be done only when the owner of the
	 * the corresponding transactional boundary is complete.</strong> For
	 * example, at the end of a Job or HTTP Requests.
	 * <p>
	 * Closing a PersistenceSession will release all transient resources that
	 * the PersistenceSession is holding on to. Closing a PersistenceSession is
	 * strictly optional, but highly recommended.
	 */
	public static void clearLast() {
		// Calling this on a thread with no sessions does nothing.
		Stack<PersistenceSession> stack = s_instances.get();
		if (stack != null) {
			if (!stack.isEmpty()) {
				PersistenceSession ps = stack.pop();
				// Closes only; it neither commits nor rolls back, so uncommitted work must be
				// finished before this call.
				ps.close();
			}

			if (stack.isEmpty()) {
				// Removes the thread-local value once the stack is empty so pooled threads don't
				// hold a leftover stack.
				s_instances.set(null);
			}
		}
	}

	/**
	 * Clears <strong>all</strong> PersistenceSessions for the current thread.
	 * <strong>This should be done only when the thread is finished executing
	 * and will be returned to a thread pool.</strong> For example, at the end
	 * of a Job or HTTP Requests.
	 * <p>
	 * Clearing all PersistenceSessions will release <em>all</em> transient
	 * resources that PersistenceSessions are holding on to. Clearing all
	 * PersistenceSessions is strictly optional, but highly recommended.
	 */
	public static void clearAll() {
		Stack<PersistenceSession> stack = s_instances.get();
		if (stack != null) {
			while (!stack.isEmpty()) {
				PersistenceSession ps = stack.pop();
				// Each close is guarded so a failure still lets the remaining sessions close and
				// the thread-local be cleared.
				try {
					ps.close();
				}
				catch (Throwable t) {
					//Close each PS; don't allow exceptions to stop the process.
					s_log.error(t);
				}
			}
		}
		// Runs even when no stack existed, leaving the thread with no bound session in every case.
		s_instances.set(null);
	}

	/**
	 * Sets whether or not the session should notify its persistence listeners.
	 *
	 * @param notifyPersistenceListeners true to notify listeners; false to not
	 */
	public void setNotifyPersistenceListeners(boolean notifyPersistenceListeners) {
		_notifyPersistenceListeners = notifyPersistenceListeners;
	}

	/**
	 * Sets whether or not by default sessions should notify its persistence
	 * listeners if they're not explicitly set.
	 *
	 * @param notifyPersistenceListenersByDefault true to notify listeners; false
	 *            to not
	 */
	public static void setNotifyPersistenceListenersByDefault(
			boolean notifyPersistenceListenersByDefault) {
		s_notifyPersistenceListenersByDefault = notifyPersistenceListenersByDefault;
	}

	/**
	 * Checks if this session will notify its persistence listeners.
	 *
	 * @return true if listeners will be notified; false otherwise
	 */
	public boolean willNotifyPersistenceListeners() {
		return _notifyPersistenceListeners;
	}

	/**
	 * Entity's callback before it is persisted; generates its identity if
	 * it has none.
	 *
	 * @param entity the entity that is being persisted
	 */
	public void prePersist(Entity entity) {
		// Only entities with no identity get one, so an identity set before persisting is
		// preserved.
		if (entity.getIdentity() == null) {
			entity.generateIdentity();
		}
	}

	/**
	 * Entity's callback.
	 *
	 * @param entity the entity that was persisted
	 */
	public void postPersist(Entity entity) {
		// Recorded as created so commit reports it through entityCreated rather than
		// entityUpdated.
		addDirtyEntity(entity, true);
	}

	/**
	 * Entity's callback after it is loaded.
	 *
	 * @param entity the entity that was loaded
	 */
	protected void postLoad(Entity entity) {
		// Loaded entities are marked SAVED directly, without being tracked as dirty, so loading
		// never triggers listeners.
		entity.setPersistentState(PersistentState.SAVED);
	}

	/**
	 * Entity's callback before it is updated.
	 *
	 * @param entity the entity that is being updated
	 */
	void preUpdate(Entity entity) {
	}

	/**
	 * Entity's callback.
	 *
	 * @param entity the entity that was updated
	 */
	void postUpdate(Entity entity) {
		entity.setPersistentState(PersistentState.SAVED);
		// When the entity was already recorded as created this transaction, the set keeps it once
		// and commit still reports it as created.
		addDirtyEntity(entity, false);
	}

	/**
	 * Entity's callback before it is deleted.
	 *
	 * @param entity the entity that is being deleted
	 */
	void preRemove(Entity entity) {
		// TO_BE_DELETED is not handled in commit's notification switch, so an entity left in that
		// state produces no event.
		entity.setPersistentState(PersistentState.TO_BE_DELETED);
	}

	/**
	 * Entity's callback after it is deleted.
	 *
	 * @param entity the entity that was deleted
	 */
	void postRemove(Entity entity) {
		entity.setPersistentState(PersistentState.DELETED);
		// Entities removed this transaction are reported as deleted because commit checks DELETED
		// before the created set.
		addDirtyEntity(entity, false);
	}

	private void addDirtyEntity(Entity entity, boolean created) {
		// Both sets are created together, so _created is non-null whenever _dirtyEntities is;
		// commit depends on this when calling _created.contains.
		if (_dirtyEntities == null) {
			//Use LinkedHashSets so they remain in the order entities were added
			_dirtyEntities = new LinkedHashSet<Entity>();
			_created = new LinkedHashSet<Entity>();
		}

		// Sets ignore duplicates, so an entity touched several times gives one notification, at
		// the position of its first change.
		_dirtyEntities.add(entity);
		if (created) {
			_created.add(entity);
		}
	}

	/**
	 * Commits any pending database changes of all EntityManagers and then
	 * notifies persistence listeners, if enabled.
	 *
	 * @throws PersistenceException if an error occurs committing data
	 */
	public void commit() throws PersistenceException {
		//This is a bit of a hack, but if an EntityManager's commit causes
		//another EntityManager to be created, then that EntityManager's commit
		//will also be called. The purpose of this is to commit any EM's which
		//are created (and hence need to know about any changes which have been
		//made thus far) as a result of calling commit. This skirts the issue of
		//the map being concurrently modified in this instance.

		List<EntityManager> entityManagers = new ArrayList<EntityManager>();

		boolean commitCalled;
		// Keeps looping while a pass committed any new manager, which covers managers created
		// during another manager's commit; it ends once a pass finds nothing new.
		do {
			commitCalled = false;
			// Iterates over a copy because a commit may add managers to the map, which would break
			// a live iterator.
			for (EntityManager entityMgr : new ArrayList<EntityManager>(_entityManagersByClass.values())) {
				// The list lookup uses equals on managers and stops any manager from being
				// committed twice in one call.
				if (!entityManagers.contains(entityMgr)) {
					entityMgr.commit();
					entityManagers.add(entityMgr);
					commitCalled = true;
				}
			}
		}
		while (commitCalled);

		//Update persistent state of entities which were created... This is so
		//that the application can continue to use these objects in the same JVM
		//session
		if (_created != null) {
			for (Entity entity : _created) {
				// States change only after every manager has committed; when a commit throws,
				// created entities keep their earlier state.
				if (entity.getPersistentState() != PersistentState.DELETED) {
					entity.setPersistentState(PersistentState.SAVED);
				}
			}
		}

		//Notify listeners
		if (_notifyPersistenceListeners && _dirtyEntities != null) {
			for (Entity entity : _dirtyEntities) {
				// States other than DELETED and SAVED (TRANSIENT, TO_BE_DELETED) produce no
				// notification.
				switch (entity.getPersistentState()) {
					case DELETED:
						PersistenceListenerUtil.notifyDeleted(entity);
						break;
					case SAVED:
						// A created entity that was also updated is still SAVED and reported once
						// as created.
						if (_created.contains(entity)) {
							PersistenceListenerUtil.notifyCreated(entity);
						}
						else {
							PersistenceListenerUtil.notifyUpdated(entity);
						}
						break;
				}
			}
		}

		// Tracking is reset even when notification is off, so the next transaction starts empty.
		_dirtyEntities = null;
		_created = null;
	}

	/**
	 * Rolls back any pending database changes and cleans up the EntityManagers.
	 */
	public void rollback() {
		// Entity states are not restored here; entities marked SAVED or DELETED during the
		// transaction keep those values.
		for (EntityManager entityMgr : _entityManagersByClass.values()) {
			entityMgr.rollback();
		}

		_dirtyEntities = null;
		_created = null;
	}

	/**
	 * Closes all EntityManagers of this session. This should be done at the
	 * end of a transactional boundary; for example at the end of an HTTP
	 * request.
	 */
	public void close() {
		// The managers stay in the maps after close, so later calls on this session reach closed
		// managers.
		for (EntityManager entityMgr : _entityManagersByClass.values()) {
			entityMgr.close();
		}
	}

	/**
	 * Returns the EntityManager for a given entity type. Note that the returned
	 * EntityManager may be associated with multiple entity types. In those
	 * cases, this PersistenceSession will locate the single instance which is
	 * used for all entities of those types.
	 *
	 * @param entity the entity to get an EntityManager for
	 * @return an EntityManager for the given entity type
	 */
	public EntityManager getEntityManager(Entity entity) {
		return getEntityManager(entity.getDefinition());
	}

	/**
	 * Returns the EntityManager for a given class of entities. Note that the
	 * returned EntityManager may be associated with multiple entity types. In
	 * those cases, this PersistenceSession will locate the single instance
	 * which is used for all entities of those types.
	 *
	 * @param c the class of entities to get an EntityManager for
	 * @return an EntityManager for the given class of entities
	 */
	public EntityManager getEntityManager(Class<?> c) {
		return getEntityManager(MetadataManager.getInstance().getEntityDefinition(c.getName()));
	}

	/**
	 * Returns the EntityManager for a given EntityDefinition. Note that the
	 * returned EntityManager may be associated with multiple entity types. In
	 * those cases, this PersistenceSession will locate the single instance
	 * which is used for all entities of those types.
	 *
	 * @param entityDefn the EntityDefinition to get an EntityManager for
	 * @return an EntityManager for the given EntityDefinition
	 */
	public EntityManager getEntityManager(EntityDefinition entityDefn) {
		// Caching by definition means getEntityManagerClass is consulted only once per definition
		// for each session.
		EntityManager entityMgr = _entityManagersByDefinition.get(entityDefn);
		//Only need for the first invocation of this PS for an EntityDefinition.
		if (entityMgr == null) {
			Class<? extends EntityManager> c = entityDefn.getEntityManagerClass();
			entityMgr = _entityManagersByClass.get(c);
			// Definitions naming the same manager class share one instance, which is why commit
			// deduplicates by class.
			if (entityMgr == null) {
				try {
					entityMgr = (EntityManager) ClassUtil.newInstance(c);
					// Without a session DataSource, the new manager keeps whatever source it picks
					// for itself.
					if (_ds != null) {
						entityMgr.setDataSource(_ds);
					}
				}
				catch (BaseException e) {
					// Creation failures come out unchecked, so callers of every delegating method
					// may see a BaseRuntimeException.
					throw new BaseRuntimeException(e);
				}
				// Stored only after successful creation, so a failed instantiation leaves no entry
				// and a later call tries again.
				_entityManagersByClass.put(c, entityMgr);
			}
			_entityManagersByDefinition.put(entityDefn, entityMgr);
		}
		return entityMgr;
	}

	/**
	 * Deletes an entity
	 *
	 * @param entity the entity to delete
	 *
	 * @throws PersistenceException if an error occurs deleting the entity
	 */
	public void delete(Entity entity) throws PersistenceException {
		getEntityManager(entity).delete(entity);
	}

	/**
	 * Evicts an entity, preventing it from being committed to the database.
	 *
	 * @param entity the entity to evict
	 */
	public void evict(Entity entity) {
		getEntityManager(entity).evict(entity);
	}

	/**
	 * Evicts all entities, preventing them from being committed to the
	 * database.
	 */
	public void evictAll() {
		for (EntityManager entityMgr : _entityManagersByClass.values()) {
			entityMgr.evictAll();
		}
	}

	/**
	 * Finds an Entity based on its identity attribute. Should only be used for
	 * a class's identity attribute. For finding entities based on other
	 * attributes, use {@link #getObjects(ObjectQuery)}.
	 *
	 * @param <E> type of Entity
	 * @param c the class of Entity to find
	 * @param identityAttrValue the value for the Entity's identity attribute to
	 *            find
	 * @return the Entity with the given identity
	 *
	 * @throws NoSuchObjectException if no matching object is found in the
	 *             database
	 */
	public <E extends Entity> E findByKey(Class<? extends E> c,
			Object identityAttrValue) throws NoSuchObjectException {
		return getEntityManager(c).findByKey(c, identityAttrValue);
	}

	/**
	 * Performs any pending database updates (and does not commit them).
	 */
	public void flush() {
		for (EntityManager entityMgr : _entityManagersByClass.values()) {
			entityMgr.flush();
		}
	}

	/**
	 * Gets a list of <code>Entity</code>s that match the query.
	 *
	 * @param <E> type of Entity
	 * @param query the query for the entities to get
	 * @return list of all entities in the database that meet the query's
	 *         criteria
	 */
	public <E extends Entity> List<E> getObjects(final ObjectQuery<E> query) {
		return getEntityManager(query.getFrom()).getObjects(query);
	}

	/**
	 * Returns a list of unique values for the given attribute of all
	 * <code>Entity</code>s that match the query.
	 *
	 * @param query the query for the entities to get the values of
	 * @param attribute the attribute for which to get the values
	 * @return unique values
	 */
	public List<?> getValues(final ObjectOrientedQuery<? extends Entity> query,
			Attribute attribute) {
		return getEntityManager(query.getFrom()).getValues(query, attribute);
	}

	/**
	 * Returns the count of <code>Entity</code>s that match the query.
	 *
	 * @param query the query for the entities to get
	 * @return number of all entities in the database that meet the query's
	 *         criteria
	 */
	public long getCount(final ObjectOrientedQuery<?> query) {
		return getEntityManager(query.getFrom()).getCount(query);
	}

	/**
	 * Returns the minimum value for the given attribute of all entities that
	 * match the query.
	 *
	 * @param query the query for which to get the minimum value
	 * @param attribute the attribute to return a minimum value of
	 * @return the minimum value
	 */
	public BigDecimal getMin(ObjectOrientedQuery<?> query, Attribute attribute) {
		return getEntityManager(query.getFrom()).getMin(query, attribute);
	}

	/**
	 * Returns the maximum value for the given attribute of all entities that
	 * match the query.
	 *
	 * @param query the query for which to get the maximum value
	 * @param attribute the attribute to return a maximum value of
	 * @return the maximum value
	 */
	public BigDecimal getMax(ObjectOrientedQuery<?> query, Attribute attribute) {
		return getEntityManager(query.getFrom()).getMax(query, attribute);
	}

	/**
	 * Returns the oldest value for the given date attribute of all entities that
	 * match the query.
	 *
	 * @param query the query for which to get the oldest value
	 * @param attribute the date attribute to return an oldest value of
	 * @return the oldest value
	 */
	public Date getOldest(ObjectOrientedQuery<?> query, Attribute attribute) {
		return getEntityManager(query.getFrom()).getOldest(query, attribute);
	}

	/**
	 * Returns the newest value for the given date attribute of all entities that
	 * match the query.
	 *
	 * @param query the query for which to get the newest value
	 * @param attribute the date attribute to return a newest value of
	 * @return the newest value
	 */
	public Date getNewest(ObjectOrientedQuery<?> query, Attribute attribute) {
		return getEntityManager(query.getFrom()).getNewest(query, attribute);
	}

	/**
	 * Returns the sum for the given attribute of all entities that
	 * match the query.
	 *
	 * @param query the query for which to get the sum
	 * @param attribute the attribute to return a sum of
	 * @return the sum
	 */
	public BigDecimal getSum(ObjectOrientedQuery<?> query, Attribute attribute) {
		return getEntityManager(query.getFrom()).getSum(query, attribute);
	}

	/**
	 * Returns the average for the given attribute of all entities that
	 * match the query.
	 *
	 * @param query the query for which to get the average
	 * @param attribute the attribute to return a average of
	 * @return the average
	 */
	public BigDecimal getAvg(ObjectOrientedQuery<?> query, Attribute attribute) {
		return getEntityManager(query.getFrom()).getAvg(query, attribute);
	}

	/**
	 * Groups many rows into result groups. For example, given a list of books
	 * in a bookstore, group them based on their author.
	 *
	 * @param query the query to do the group by on
	 * @param aggregations the aggregations to complete on attributes in the
	 *            groups of entities
	 * @return a list of groups based on attribute values of the given
	 *         aggregations
	 */
	public List<GroupByResult> getGroupByResults(GroupByQuery<?> query, Aggregation... aggregations) {
		return getEntityManager(query.getFrom()).getGroupByResults(query, aggregations);
	}

	/**
	 * Performs a multiple-entity update based on the provided update criteria.
	 *
	 * @param update the update criteria
	 * @return the number of updated entities
	 */
	public <E extends Entity> long update(ObjectUpdate<E> update) {
		return getEntityManager(update.getFrom()).update(update);
	}

	/**
	 * Performs a multiple-entity delete based on the provided delete criteria.
	 *
	 * @param delete the delete criteria
	 * @return the number of deleted entities
	 */
	public <E extends Entity> long delete(ObjectDelete<E> delete) {
		return getEntityManager(delete.getFrom()).delete(delete);
	}

	/**
	 * Refetches an Entity from the database and optionally refreshes its values
	 * in-memory.
	 *
	 * @param <E> type of Entity
	 * @param entity the entity to refetch
	 * @param refresh if true, the entity's in-memory values will be updated
	 * @return a non-transient entity that may or may not have new values based
	 *         on the refresh flag
	 */
	public <E extends Entity> E refetch(E entity, boolean refresh)
			throws NoSuchObjectException {
		return getEntityManager(entity).refetch(entity, refresh);
	}

	/**
	 * Explicitly causes an Entity to be persisted to the database if it is not
	 * already, or performs an update to the database for an existing entity. If
	 * an entity is transient (i.e. doesn't yet have a know identity), it is
	 * persisted. If an entity has been previously persisted, then its state is
	 * updated with its current values.
	 *
	 * @param entity the entity to save or update
	 */
	public void saveOrUpdate(Entity entity) {
		getEntityManager(entity).saveOrUpdate(entity);
	}

	/**
	 * Gets Actions used to generate Entities (*.java files) and the initial
	 * database design (DDL files).
	 *
	 * @param srcDir directory to store generated Java code
	 * @param metaInfDir directory to store generated mapping (META-INF) file
	 * @param entityDefn Entity to generate
	 * @return a set of actions to perform the code generation
	 */
	public List<Action> getCodeGenerationActions(File srcDir, File metaInfDir,
			EntityDefinition entityDefn) {
		EntityManager entityMgr = getEntityManager(entityDefn);
		if (entityMgr instanceof HasCodeGenerationActions) {
			return ((HasCodeGenerationActions) entityMgr).getCodeGenerationActions(srcDir, metaInfDir, entityDefn);
		}
		else {
			// A manager without code generation support yields an empty, modifiable list rather
			// than null.
			return new ArrayList<Action>();
		}
	}

	/**
	 * Gets Actions used to generate Entities (*.java files) and the initial
	 * database design (DDL files).
	 *
	 * @param srcDir directory to store generated Java code
	 * @param metaInfDir directory to store generated mapping (META-INF) file
	 * @param entityDefinitions Entities to generate
	 * @return a set of actions to perform the code generation
	 */
	public List<Action> getCodeGenerationActions(File srcDir, File metaInfDir,
			List<EntityDefinition> entityDefinitions) {
		List<Action> actions = new ArrayList<Action>();

		// Definitions are grouped by manager so each generator gets all its definitions in one
		// call; HashMap iteration means the group order is unspecified.
		Map<EntityManager, List<EntityDefinition>> entityDefinitionsByManager = new HashMap<EntityManager, List<EntityDefinition>>();
		for (EntityDefinition entityDefn : entityDefinitions) {
			EntityManager entityMgr = getEntityManager(entityDefn);

			List<EntityDefinition> list = entityDefinitionsByManager.get(entityMgr);
			if (list == null) {
				list = new ArrayList<EntityDefinition>();
				entityDefinitionsByManager.put(entityMgr, list);
			}
			list.add(entityDefn);
		}
		for (EntityManager entityMgr : entityDefinitionsByManager.keySet()) {
			if (entityMgr instanceof HasCodeGenerationActions) {
				actions.addAll(((HasCodeGenerationActions) entityMgr).getCodeGenerationActions(
						srcDir, metaInfDir, entityDefinitionsByManager.get(entityMgr)));
			}
		}

		return actions;
	}

	/**
	 * Gets the database connection being used by the session. This is meant for
	 * convenience and is <b>not</b> recommended for general use.
	 *
	 * @return the database connection being used by the thread
	 **/
	public Connection getConnection() {
		// Managers already created are tried first so an existing connection is reused before
		// others are created.
		for (EntityManager entityMgr : _entityManagersByClass.values()) {
			if (entityMgr instanceof HasConnection) {
				Connection con = ((HasConnection) entityMgr).getConnection();
				if (con != null) {
					return con;
				}
			}
		}

		//This is a bit of a hack; we hope to be able to find a connection in
		//any of the EM's associated with an EntityDefinition.
		for (EntityDefinition entityDefn : EntityDefinition.getEntityDefinitions()) {
			EntityManager entityMgr = getEntityManager(entityDefn);
			if (entityMgr instanceof HasConnection) {
				Connection con = ((HasConnection) entityMgr).getConnection();
				if (con != null) {
					return con;
				}
			}
		}

		// Null when no manager supplies a connection.
		return null;
	}

	/**
	 * Get the database Connection associated with a specific Entity.
	 *
	 * @param entity the type of Entity
	 * @return the database connection
	 */
	public Connection getConnection(EntityDefinition entity) {
		EntityManager entityMgr = getEntityManager(entity);
		if (entityMgr instanceof HasConnection) {
			return ((HasConnection) entityMgr).getConnection();
		}
		return null;
	}

	/**
	 * Merges the values of the entity with persistent data from the database.
	 *
	 * @param entity the entity instance
	 * 
	 * @return the managed instance that the state was merged to
	 */
	public <E extends Entity> E merge(E entity) throws PersistenceException {
		return getEntityManager(entity).merge(entity);
	}

	/**
	 * Explicitly locks the entity with the given lock mode.
	 *
	 * @param entity the entity instance
	 * @param lockMode the lockMode type
	 */
	public void lock(Entity entity, LockMode lockMode) {
		getEntityManager(entity).lock(entity, lockMode);
	}

	/**
	 * Explicitly unlocks the entity.
	 * 
	 * @param entity the entity instance
	 * 
	 */
	public void unlock(Entity entity) {
		// A null lock mode is how unlocking is expressed to the EntityManager.
		getEntityManager(entity).lock(entity, null);
	}

	/**
	 * Gets the current lock mode for the entity.
	 *
	 * @param entity the entity instance
	 * @return lock mode
	 */
	public LockMode getLockMode(Entity entity) {
		return getEntityManager(entity).getLockMode(entity);
	}
}
