package com.ibm.tenx.core.jdbc;

import com.ibm.tenx.core.exception.BaseRuntimeException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The platform's source of database connections. If an {@link IConnectionManager} was set (e.g.
 * by a test or a runtime that creates its own data source), every request goes to it; otherwise the
 * data sources are looked up by name in JNDI, the default one under the name set with
 * {@link #setDataSourceName(String)} (e.g. "jdbc/tenx", looked up as
 * "java:comp/env/jdbc/tenx" and then as "jdbc/tenx").
 */
public class ConnectionManager implements IConnectionManager {

    private static final ConnectionManager s_instance = new ConnectionManager();

    private static String s_dataSourceName;

    private IConnectionManager _connectionManager;

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return s_instance;
    }

    /**
     * @param dataSourceName the JNDI name of the default data source
     */
    public static void setDataSourceName(String dataSourceName) {
        s_dataSourceName = dataSourceName;
    }

    public static String getDataSourceName() {
        return s_dataSourceName;
    }

    /**
     * @param connectionManager the manager all requests go to from now on (null to use JNDI again)
     */
    public void setConnectionManager(IConnectionManager connectionManager) {
        _connectionManager = connectionManager;
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (_connectionManager != null) {
            return _connectionManager.getConnection();
        }
        return getDataSource().getConnection();
    }

    @Override
    public Connection getConnection(String name) throws SQLException {
        if (_connectionManager != null) {
            return _connectionManager.getConnection(name);
        }
        return getDataSource(name).getConnection();
    }

    @Override
    public DataSource getDataSource() {
        if (_connectionManager != null) {
            return _connectionManager.getDataSource();
        }
        return getDataSource(s_dataSourceName);
    }

    /**
     * @throws BaseRuntimeException if no data source is known under the name
     */
    @Override
    public DataSource getDataSource(String name) {
        if (_connectionManager != null) {
            return _connectionManager.getDataSource(name);
        }
        if (name == null) {
            throw new BaseRuntimeException("No data source name has been set!");
        }
        try {
            InitialContext ctx = new InitialContext();
            try {
                return (DataSource)ctx.lookup("java:comp/env/" + name);
            } catch (NamingException e) {
                return (DataSource)ctx.lookup(name);
            }
        } catch (NamingException e) {
            throw new BaseRuntimeException("Data source \"" + name + "\" not found!", e);
        }
    }
}
