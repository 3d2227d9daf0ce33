package com.ibm.tenx.core.jdbc;

import com.ibm.tenx.core.exception.BaseRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Helpers for running SQL through JDBC. SQL errors are thrown as BaseRuntimeExceptions.
 */
public class JDBCUtil {

    private JDBCUtil() {
    }

    /**
     * Determines the dialect of the database behind the connection from the product name its
     * driver reports.
     *
     * @throws BaseRuntimeException if the database is not one of the known dialects
     */
    public static DatabaseDialect guessDialect(Connection con) {
        String productName;
        try {
            productName = con.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            throw new BaseRuntimeException(e);
        }
        String name = productName == null ? "" : productName.toLowerCase();
        if (name.contains("derby")) {
            return DatabaseDialect.DERBY;
        } else if (name.contains("db2")) {
            return DatabaseDialect.DB2;
        } else if (name.contains("mysql")) {
            return DatabaseDialect.MYSQL;
        } else if (name.contains("oracle")) {
            return DatabaseDialect.ORACLE;
        } else if (name.contains("sql server")) {
            return DatabaseDialect.SQLSERVER;
        }
        throw new BaseRuntimeException("Unrecognized database: " + productName);
    }

    /**
     * Runs a query without parameters.
     *
     * @return all rows of the result
     */
    public static ResultSet executePreparedStatementQuery(Connection con, String sql) {
        return executePreparedStatementQuery(con, sql, null);
    }

    /**
     * Runs a query, binding the given values to its ? parameters in order.
     *
     * @return all rows of the result
     */
    public static ResultSet executePreparedStatementQuery(Connection con, String sql, Object[] params) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement(sql);
            setParameters(ps, params);
            return new ResultSet(ps.executeQuery());
        } catch (SQLException e) {
            throw new BaseRuntimeException("Error executing \"" + sql + "\": " + e.getMessage(), e);
        } finally {
            close(ps);
        }
    }

    /**
     * Runs an update or DDL statement without parameters.
     *
     * @param commit true to commit afterwards (when the connection is not in auto-commit mode)
     * @return the number of rows changed
     */
    public static int executePreparedStatementUpdate(Connection con, String sql, boolean commit) {
        return executePreparedStatementUpdate(con, sql, commit, null);
    }

    /**
     * Runs an update or DDL statement, binding the given values to its ? parameters in order.
     *
     * @param commit true to commit afterwards (when the connection is not in auto-commit mode)
     * @return the number of rows changed
     */
    public static int executePreparedStatementUpdate(Connection con, String sql, boolean commit, Object[] params) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement(sql);
            setParameters(ps, params);
            int count = ps.executeUpdate();
            if (commit && !con.getAutoCommit()) {
                con.commit();
            }
            return count;
        } catch (SQLException e) {
            throw new BaseRuntimeException("Error executing \"" + sql + "\": " + e.getMessage(), e);
        } finally {
            close(ps);
        }
    }

    private static void setParameters(PreparedStatement ps, Object[] params) throws SQLException {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null) {
                    // Some drivers need the SQL type of a null parameter
                    int type = Types.VARCHAR;
                    try {
                        type = ps.getParameterMetaData().getParameterType(i + 1);
                    } catch (SQLException e) {
                        // Not supported by the driver, keep VARCHAR
                    }
                    ps.setNull(i + 1, type);
                } else {
                    ps.setObject(i + 1, params[i]);
                }
            }
        }
    }

    private static void close(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                // Ignored, so it cannot hide the result or the original exception
            }
        }
    }
}
