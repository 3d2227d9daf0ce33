/*
 * Runs JDBCUtil's update and query helpers against an in-memory Derby database, checking dialect
 * detection, parameter binding including a null, and row access by index and by column name.
 */
package com.ibm.tenx.core.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class JDBCUtilTest {

    @Test
    public void runsStatementsWithParametersAgainstDerby() throws Exception {
        // Derby's log goes to the temp folder, not into the working directory
        System.setProperty("derby.stream.error.file", new File(System.getProperty("java.io.tmpdir"), "jdbcutiltest-derby.log").getPath());
        // create=true makes the in-memory database on first use, so it lives only inside this JVM.
        Connection con = DriverManager.getConnection("jdbc:derby:memory:jdbcutiltest;create=true");
        try {
            // Autocommit is off, so the rollback in finally undoes both the table and its rows.
            con.setAutoCommit(false);
            assertEquals(DatabaseDialect.DERBY, JDBCUtil.guessDialect(con));
            JDBCUtil.executePreparedStatementUpdate(con, "CREATE TABLE T (ID INT, NAME VARCHAR(20))", true);
            JDBCUtil.executePreparedStatementUpdate(con, "INSERT INTO T VALUES (?, ?)", true, new Object[] { 1, "one" });
            JDBCUtil.executePreparedStatementUpdate(con, "INSERT INTO T VALUES (?, ?)", true, new Object[] { 2, null });

            ResultSet rs = JDBCUtil.executePreparedStatementQuery(con, "SELECT ID, NAME FROM T WHERE ID >= ? ORDER BY ID", new Object[] { 1 });
            assertEquals(2, rs.getRowCount());
            // Column indexes start at 0 here, and names match regardless of case, since "name"
            // reads the NAME column.
            assertEquals(1, rs.getRow(0).getInt(0));
            assertEquals("one", rs.getRow(0).getString("name"));
            assertEquals(2L, rs.getRow(1).getLong("ID"));
            assertNull(rs.getRow(1).getString(1));
        } finally {
            con.rollback();
            con.close();
        }
    }
}
