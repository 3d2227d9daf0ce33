/*
 * Helper of the host stand-in: runs a query on the host's own pool (jdbcService dbPool) with
 * its values bound as parameters, and returns the rows as column-name maps.
 */
package com.sterlingcommerce.woodstock.util.frame.jdbc;

import com.sterlingcommerce.woodstock.util.frame.Manager;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class HostDB {
	private HostDB() {
	}

	public static List<Hashtable<String, Object>> query(String sql, Object... values) throws SQLException {
		String pool = (String) Manager.getProperties().get("dbPool");
		Connection c = JDBCService.getConnection(pool);
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			List<Hashtable<String, Object>> rows = new ArrayList<Hashtable<String, Object>>();
			while (rs.next()) {
				Hashtable<String, Object> row = new Hashtable<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object v = rs.getObject(i);
					if (v instanceof Clob) {
						v = ((Clob) v).getSubString(1, (int) ((Clob) v).length());
					}
					if (v != null) {
						row.put(md.getColumnLabel(i).toUpperCase(), v);
					}
				}
				rows.add(row);
			}
			rs.close();
			ps.close();
			return rows;
		} finally {
			JDBCService.freeConnection(pool, c);
		}
	}
}
