/*
 * Implements the EntityManager contract as stubs and keeps no state. The transaction and cache
 * calls (close, commit, flush, rollback, evict, evictAll), plus saveOrUpdate, lock and
 * setDataSource, do nothing. The query, lookup, bulk update and delete calls throw
 * UnsupportedOperationException. merge hands back the entity it was given. Code that reaches this
 * manager can run through a commit cycle, but it cannot read or remove data.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

public class DefaultEntityManager implements EntityManager {
    
    public void close() {
        //do nothing
    }

    public void commit() throws PersistenceException {
        //do nothing
    }

    /**
     * Unlike saveOrUpdate, which quietly accepts the entity, deleting a single entity fails at
     * once.
     */
    public void delete(Entity entity) throws PersistenceException {
        throw new UnsupportedOperationException();
    }

    public void evict(Entity entity) {
        //do nothing
    }

    public void evictAll() {
        //do nothing
    }

    /**
     * Key lookups always throw, so nothing written through this manager can be read back.
     */
    public <E extends Entity> E findByKey(Class<? extends E> entityClass,
            Object key) throws NoSuchObjectException {
        throw new UnsupportedOperationException();
    }

    public void flush() {
        //do nothing
    }

    /**
     * Every aggregate and query method from here to getValues throws the same way; none of them
     * returns an empty or zero result.
     */
    public BigDecimal getAvg(ObjectOrientedQuery<?> query, Attribute attribute) {
        throw new UnsupportedOperationException();
    }

    public long getCount(ObjectOrientedQuery<?> query) {
        throw new UnsupportedOperationException();
    }

    public List<GroupByResult> getGroupByResults(GroupByQuery<?> query,
            Aggregation... aggregations) {
        throw new UnsupportedOperationException();
    }

    public BigDecimal getMax(ObjectOrientedQuery<?> query, Attribute attribute) {
        throw new UnsupportedOperationException();
    }

    public Date getOldest(ObjectOrientedQuery<?> query, Attribute attribute) {
        throw new UnsupportedOperationException();
    }

    public Date getNewest(ObjectOrientedQuery<?> query, Attribute attribute) {
        throw new UnsupportedOperationException();
    }

    public BigDecimal getMin(ObjectOrientedQuery<?> query, Attribute attribute) {
        throw new UnsupportedOperationException();
    }

    public <E extends Entity> List<E> getObjects(ObjectQuery<E> query) {
        throw new UnsupportedOperationException();
    }

    public BigDecimal getSum(ObjectOrientedQuery<?> query, Attribute attribute) {
        throw new UnsupportedOperationException();
    }

    public List<?> getValues(ObjectOrientedQuery<? extends Entity> query,
            Attribute attribute) {
        throw new UnsupportedOperationException();
    }

    public <E extends Entity> E refetch(E entity, boolean refresh)
            throws NoSuchObjectException {
        throw new UnsupportedOperationException();
    }

    public void rollback() {
        //do nothing
    }

    /**
     * The entity is accepted and dropped: nothing is written, and commit has nothing pending.
     */
    public void saveOrUpdate(Entity entity) {
        //do nothing
    }
    
    /**
     * The same instance comes back unchanged, so callers that swap in the merge result keep
     * working.
     */
    public <E extends Entity> E merge(E entity) throws PersistenceException {
        return entity;
    }

    public <E extends Entity> long update(ObjectUpdate<E> u) throws PersistenceException {
        throw new UnsupportedOperationException();
    }
    
    public <E extends Entity> long delete(ObjectDelete<E> d) throws PersistenceException {
        throw new UnsupportedOperationException();
    }

    /**
     * The lock request is ignored, and getLockMode below throws instead of reporting it.
     */
    public void lock(Entity entity, LockMode lockMode){
        //do nothing
    }
    
    public LockMode getLockMode(Entity entity){
        throw new UnsupportedOperationException();
    }

    public void setDataSource(DataSource ds) {
        //do nothing
    }
}
