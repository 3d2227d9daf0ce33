package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

/**
 * The interface used with all persistent entities. EntityManager gives you
 * the ability to query, persist (or delete) data.
 *
 */
public interface EntityManager extends Serializable {
    /**
     * close the EntityManager.
     */
    public void close();

    /**
     * Commit any pending changes.
     */
    public void commit() throws PersistenceException;

    /**
     * Delete a persisted entity.
     *
     * @param entity the entity to be deleted
     */
    public void delete(Entity entity) throws PersistenceException;

    /**
     * Evicts an entity from the cache.
     *
     * @param entity the entity to evict from cache
     */
    public void evict(Entity entity);

    /**
     * Evicts all of the entities from the cache.
     */
    public void evictAll();

    /**
     * Finds an entity by its key.
     *
     * @param entityClass the class to use when looking for entity
     * @param key the key for the entity to find
     * @return the entity
     */
    public <E extends Entity> E findByKey(Class<? extends E> entityClass,
            Object key) throws NoSuchObjectException;

    /**
     * Flushes any pending changes.
     */
    public void flush();

    /**
     * Averages a named entity attribute for all entities that meet specified
     * criteria.
     *
     * @param query the query specifying selection criteria
     * @param attribute the name of the attribute to average
     * @return the average of the specified attribute
     */
    public BigDecimal getAvg(ObjectOrientedQuery<?> query, Attribute attribute);

    /**
     * Gets the number of entities that meet specified criteria.
     *
     * @param query the query specifying selection criteria
     * @return the count
     */
    public long getCount(ObjectOrientedQuery<?> query);

    /**
     * Groups the entities by the specified attribute and then aggregates
     * attributes.
     *
     * @param query the query specifying selection criteria
     * @param aggregations list of aggregations
     * @return the results
     */
    public List<GroupByResult> getGroupByResults(GroupByQuery<?> query,
            Aggregation... aggregations);

    /**
     * Gets the maximum value of a named entity attribute for all entities that
     * meet specified criteria.
     *
     * @param query the query specifying selection criteria
     * @param attribute the name of the attribute for which max value is needed
     * @return the max value of the specified attribute
     */
    public BigDecimal getMax(ObjectOrientedQuery<?> query, Attribute attribute);

    /**
     * Gets the oldest value of a specified date attribute for entities that
     * meet specified criteria.
     * 
     * @param query the query specifying selection criteria
     * @param attribute the date attribute for which the oldest value is needed
     * @return the oldest date
     */
    public Date getOldest(ObjectOrientedQuery<?> query, Attribute attribute);

    /**
     * Gets the newest value of a specified date attribute for entities that
     * meet specified criteria.
     * 
     * @param query the query specifying selection criteria
     * @param attribute the date attribute for which the newest value is needed
     * @return the newest date
     */
    public Date getNewest(ObjectOrientedQuery<?> query, Attribute attribute);
    
    /**
     * Gets the minimum value of a named entity attribute for all entities that
     * meet specified criteria.
     *
     * @param query the query specifying selection criteria
     * @param attribute the attribute for which min value is needed
     * @return the min value of the specified attribute
     */
    public BigDecimal getMin(ObjectOrientedQuery<?> query, Attribute attribute);

    /**
     * Gets the entities that meet the specified criteria.
     *
     * @param query the query specifying selection criteria
     * @return the resulting entities
     */
    public <E extends Entity> List<E> getObjects(ObjectQuery<E> query);

    /**
     * Sums a named entity attribute for all entities that meet specified
     * criteria.
     *
     * @param query the query specifying selection criteria
     * @param attribute the name of the attribute to sum
     * @return the sum of the specified attribute
     */
    public BigDecimal getSum(ObjectOrientedQuery<?> query, Attribute attribute);

    /**
     * Gets all the values for the specified attribute for all entities that meet
     * specified criteria.
     * 
     * @param query the query specifying selection criteria
     * @param attribute the attribute for which the values are needed.
     * @return the values of the specified attribute from all the selected
     *         entities
     */
    public List<?> getValues(ObjectOrientedQuery<? extends Entity> query,
            Attribute attribute);

    /**
     * Reloads an entity.
     *
     * @param entity the entity to be re-read
     * @param refresh whether to refresh the entity
     * @return the re-read entity
     */
    public <E extends Entity> E refetch(E entity,
            boolean refresh) throws NoSuchObjectException;

    /**
     * Roll back any pending changes.
     */
    public void rollback();

    /**
     * Persist an entity.
     *
     * @param entity the entity to be persisted
     */
    public void saveOrUpdate(Entity entity);

    /**
     * Merge entity state with DB.
     * @param entity the entity to merge
     * @return the updated entity
     * @throws PersistenceException if the merge fails
     */
    public <E extends Entity> E merge (E entity) throws PersistenceException;
    
    /**
     * Update a list of entities given a criteria (ObjectUpdate).
     * 
     * @param update the update to perform
     * @return the number of updated entities.
     * @throws PersistenceException if the update fails
     */
    public <E extends Entity> long update (ObjectUpdate<E> update) throws PersistenceException;
    
    /**
     * Delete a list of entities given a criteria (ObjectDelete).
     * 
     * @param delete the delete to perform
     * @return the number of deleted entities.
     * @throws PersistenceException if the delete fails
     */
    public <E extends Entity> long delete (ObjectDelete<E> delete) throws PersistenceException;
    
    /**
     * Lock an entity with the given lock mode.
     * 
     * @param entity the entity to lock
     * @param lockMode the lock mode to use
     */
    public void lock (Entity entity, LockMode lockMode);
    
    /**
     * Returns the lock mode of this entity. 
     * @param entity the entity
     * @return the lock mode of this entity.
     */
    public LockMode getLockMode (Entity entity);
    
    /**
     * Sets the data source to use for this entity manager. 
     * @param ds the data source
     */
    public void setDataSource(DataSource ds);
}
