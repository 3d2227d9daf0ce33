/*
 * Stand-in for the integration server's workflow manager (host API), reading the host database:
 * SCHEDULE (system schedules and the business process each runs) and WF_INST_S (instances).
 */
package com.sterlingcommerce.woodstock.workflow;

import com.sterlingcommerce.woodstock.util.frame.jdbc.HostDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class WorkFlowManager {

	/** One row per active system schedule: NAME (the business process it runs), SERVICENAME, SCHEDULEID. */
	public static Vector<Hashtable> getActiveSystemSchedWFDs() {
		Vector<Hashtable> v = new Vector<Hashtable>();
		try {
			v.addAll(HostDB.query("SELECT WFD_NAME AS NAME, SERVICENAME, SCHEDULEID FROM SCHEDULE "
					+ "WHERE SYSTEMSCHEDULE = 1 AND STATUS = ?", "ACTIVE"));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return v;
	}

	/** Keys (WORKFLOW_ID) of the instances the filters select, newest first, at most max of them. */
	public Vector getWFKeys(Vector<WFMonitorFilter> f, int max, int a, boolean b, String user, boolean c)
			throws SQLException, MaxNonIndexedBPsException {
		StringBuilder sql = new StringBuilder("SELECT WORKFLOW_ID FROM WF_INST_S WHERE 1 = 1");
		List<Object> values = new ArrayList<Object>();
		for (WFMonitorFilter filter : f) {
			if (filter.type == WFMonitorFilter.STATE && filter.restricts()) {
				sql.append(" AND STATE IN (");
				for (int i = 0; i < filter.values.length; i++) {
					sql.append(i == 0 ? "?" : ", ?");
					values.add(Integer.valueOf(filter.values[i].trim()));
				}
				sql.append(")");
			}
		}
		sql.append(" ORDER BY WORKFLOW_ID DESC");
		Vector keys = new Vector();
		for (Hashtable<String, Object> row : HostDB.query(sql.toString(), values.toArray())) {
			if (keys.size() >= max) {
				break;
			}
			keys.add(row.get("WORKFLOW_ID").toString());
		}
		return keys;
	}
}
