/*
 * Connection manager that wraps a single TestDataSource. Every lookup, whether by name or by
 * default, resolves to that one data source, so each connection request opens a new driver
 * connection. The constructor throws SQLException when the data source's initial connection check
 * fails.
 */
package com.ibm.tenx.db.test;

import com.ibm.tenx.core.jdbc.IConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class TestConnectionManager implements IConnectionManager {

    private DataSource _dataSource;

    public TestConnectionManager(String driver, String url, String username, String password) throws SQLException {
        _dataSource = new TestDataSource(driver, url, username, password);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return getDataSource().getConnection();
    }

    @Override
    public Connection getConnection(String name) throws SQLException {
        return getDataSource(name).getConnection();
    }

    @Override
    public DataSource getDataSource() {
        return getDataSource(null);
    }

    @Override
    public DataSource getDataSource(String name) {
        // The name is ignored; the default lookup passes null and still gets this same data
        // source.
        return _dataSource;
    }

}
