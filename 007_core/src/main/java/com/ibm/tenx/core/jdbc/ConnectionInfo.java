package com.ibm.tenx.core.jdbc;

import java.util.Date;

/**
 * The state of one pooled connection of a {@link SimpleDataSource}.
 */
public class ConnectionInfo {

    private String _name;
    private String _acquiredBy;
    private Date _acquired;
    private Date _released;

    ConnectionInfo(String name) {
        _name = name;
    }

    synchronized void acquire() {
        _acquiredBy = Thread.currentThread().getName();
        _acquired = new Date();
    }

    synchronized void release() {
        _acquiredBy = null;
        _released = new Date();
    }

    public String getName() {
        return _name;
    }

    /**
     * @return the name of the thread using the connection, or null if it is available
     */
    public synchronized String getAcquiredBy() {
        return _acquiredBy;
    }

    /**
     * @return when the connection was last handed out, or null if never
     */
    public synchronized Date getAcquired() {
        return _acquired;
    }

    /**
     * @return when the connection was last given back, or null if never
     */
    public synchronized Date getReleased() {
        return _released;
    }

    public synchronized boolean isInUse() {
        return _acquiredBy != null;
    }
}
