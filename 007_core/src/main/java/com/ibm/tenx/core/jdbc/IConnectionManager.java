package com.ibm.tenx.core.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Supplies database connections and data sources, the default one or one by name.
 */
public interface IConnectionManager {

    /**
     * @return a connection from the default data source
     */
    public Connection getConnection() throws SQLException;

    /**
     * @param name the name of the data source
     * @return a connection from the named data source
     */
    public Connection getConnection(String name) throws SQLException;

    /**
     * @return the default data source
     */
    public DataSource getDataSource();

    /**
     * @param name the name of the data source
     * @return the named data source
     */
    public DataSource getDataSource(String name);
}
