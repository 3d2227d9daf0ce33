/*
 * Minimal DataSource that opens a new DriverManager connection on each request, using a stored URL
 * and credentials. The constructor prepares Derby's home directory when the embedded driver is
 * used, loads the driver class and then opens and closes one connection, so bad settings fail at
 * construction. Login timeout and unwrapping are not supported.
 */
package com.ibm.tenx.db.test;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.DataSource;

public class TestDataSource implements DataSource {

    private String _url;
    private String _username;
    private String _password;
    private PrintWriter _logWriter;

    public TestDataSource(String driver, String url, String username, String password) throws SQLException {
        // This applies only to the embedded Derby driver. If derby.system.home is unset, it is set
        // to a "derby" directory under user.home, creating that directory if needed; an existing
        // value is left as it is. This runs before the driver class is loaded and before the first
        // connection is opened.
        if (driver.equals("org.apache.derby.jdbc.EmbeddedDriver")) {
            // Default the Derby system home to a "derby" directory under the user's home if not set
            String derbySystemHomePropName = "derby.system.home";
            System.out.println("Derby system home: " + System.getProperty(derbySystemHomePropName));
            if (System.getProperty(derbySystemHomePropName) == null) {
                File userHome = new File(System.getProperty("user.home"));
                File derbyDir = new File(userHome, "derby");
                System.out.println("Setting the Derby system directory to " + derbyDir.getAbsolutePath());
                if (!derbyDir.exists()) {
                    derbyDir.mkdirs();
                }
                System.setProperty(derbySystemHomePropName, derbyDir.getAbsolutePath());
            }
        }

        try {
            // Loading the class lets the JDBC driver register itself with DriverManager. A missing
            // class surfaces as an SQLException.
            Class.forName(driver);
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }

        _url = url;
        _username = username;
        _password = password;

        // An immediate open and close makes a bad URL or bad credentials fail here rather than at
        // first use.
        Connection con = getConnection();
        con.close();
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return _logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        _logWriter = out;
    }

    /**
     * The requested timeout is discarded, so getLoginTimeout always reports 0.
     */
    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return 0;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return getConnection(_username, _password);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // The caller's credentials replace the stored ones, but the URL is always the one given to
        // the constructor.
        return DriverManager.getConnection(_url, username, password);
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

}
