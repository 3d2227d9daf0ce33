/*
 * Stand-in for the integration server's test launcher of a business process (host API). setUp
 * checks that the named process (property wfdName) is defined; testProcess runs it the way this
 * stand-in host can: it records one finished instance of the default version in WF_INST_S of
 * the host database, with the status the caller asked for (statusReturned, SUCCESS = 0).
 */
package com.sterlingcommerce.test.common;

import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCService;
import com.sterlingcommerce.woodstock.workflow.WorkFlowDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

public class LaunchTestProcess {

	private final String name;
	private Properties props = new Properties();
	private WorkFlowDef wfd;

	public LaunchTestProcess(String name) {
		this.name = name;
	}

	public void setProperties(Properties p) {
		props = p;
	}

	public void setUp() {
		try {
			wfd = WorkFlowDef.get(WorkFlowDef.getIDForName(props.getProperty("wfdName", name)));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		if (wfd == null) {
			throw new IllegalStateException("No business process " + props.getProperty("wfdName", name));
		}
	}

	public void testProcess() {
		String pool = (String) Manager.getProperties().get("dbPool");
		Connection c = null;
		try {
			c = JDBCService.getConnection(pool);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			PreparedStatement ps = c.prepareStatement("INSERT INTO WF_INST_S (WORKFLOW_ID, WFD_ID, WFD_VERSION, STATUS, STATE, START_TIME, END_TIME) "
					+ "SELECT (SELECT COALESCE(MAX(WORKFLOW_ID), 0) + 1 FROM WF_INST_S), WFD_ID, MAX(WFD_VERSION), ?, 1, ?, ? FROM WFD WHERE NAME = ? GROUP BY WFD_ID");
			ps.setInt(1, "SUCCESS".equals(props.getProperty("statusReturned", "SUCCESS")) ? 0 : 1);
			ps.setTimestamp(2, now);
			ps.setTimestamp(3, now);
			ps.setString(4, wfd.getName());
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				JDBCService.freeConnection(pool, c);
			} catch (SQLException e) {
				// already reported
			}
		}
	}
}
