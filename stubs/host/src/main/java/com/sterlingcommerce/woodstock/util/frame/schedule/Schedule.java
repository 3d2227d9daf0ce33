/*
 * Stand-in for the integration server's schedule (host API): a row of SCHEDULE in the host
 * database, found by the name of the service it runs.
 */
package com.sterlingcommerce.woodstock.util.frame.schedule;

import com.sterlingcommerce.woodstock.util.frame.jdbc.HostDB;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

public class Schedule {

	private final String timingXML;

	private Schedule(String timingXML) {
		this.timingXML = timingXML;
	}

	/** The schedule of the service, or null when it has none. */
	public static Schedule getScheduleByServiceName(String s) {
		try {
			List<Hashtable<String, Object>> rows = HostDB.query("SELECT TIMINGXML FROM SCHEDULE WHERE SERVICENAME = ?", s);
			return rows.isEmpty() ? null : new Schedule((String) rows.get(0).get("TIMINGXML"));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getTimingXML() {
		return timingXML;
	}
}
