/*
 * Stand-in for the integration server's JDBC service (host API). Pools are described in the
 * jdbcService property group:
 *   pools=<name>[,<name>...]     <name>.url, <name>.user, <name>.password, <name>.initScript
 *   dbType=<the host database type>   dbPool=<the pool the host's own tables live in>
 * Connections come from DriverManager (embedded Derby for the sample host). A pool whose
 * database has no tables yet is filled from its initScript (SQL statements separated by ';').
 * Named SQL is read from the healthCheckDatabase group: "<name>.<dialect>" for the connection's
 * database (derby, oracle, db2, mssql), else "<name>". Derby's own log goes next to its database.
 */
package com.sterlingcommerce.woodstock.util.frame.jdbc;

import com.sterlingcommerce.woodstock.util.frame.Manager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JDBCService {

	private static final String GROUP = "jdbcService";
	private static final String SQL_GROUP = "healthCheckDatabase";
	private static final Set<String> initialized = new HashSet<String>();
	private static final Map<Connection, String> borrowed = Collections.synchronizedMap(new HashMap<Connection, String>());

	public static Connection getConnection(String pool) throws SQLException {
		String url = pool == null ? null : Manager.getProperty(GROUP, pool + ".url");
		if (url == null) {
			throw new SQLException("No JDBC pool named " + pool);
		}
		if (url.startsWith("jdbc:derby:") && System.getProperty("derby.stream.error.file") == null) {
			// Derby's own log goes next to the database rather than into the working folder
			File db = new File(url.substring("jdbc:derby:".length()).split(";")[0]);
			System.setProperty("derby.stream.error.file", new File(db.getAbsoluteFile().getParentFile(), "derby.log").getPath());
		}
		Connection c = DriverManager.getConnection(url, Manager.getProperty(GROUP, pool + ".user"),
				Manager.getProperty(GROUP, pool + ".password"));
		initialize(pool, c);
		borrowed.put(c, pool);
		return c;
	}

	private static synchronized void initialize(String pool, Connection c) throws SQLException {
		if (!initialized.add(pool)) {
			return;
		}
		String script = Manager.getProperty(GROUP, pool + ".initScript");
		if (script == null) {
			return;
		}
		ResultSet tables = c.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
		boolean empty = !tables.next();
		tables.close();
		if (!empty) {
			return;
		}
		String text;
		try {
			text = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException("Cannot read " + script, e);
		}
		Statement st = c.createStatement();
		try {
			for (String sql : text.replaceAll("(?m)^--.*$", "").split(";")) {
				if (sql.trim().length() > 0) {
					st.execute(sql.trim());
				}
			}
		} finally {
			st.close();
		}
	}

	public static void freeConnection(String pool, Connection c) throws SQLException {
		if (c != null) {
			borrowed.remove(c);
			c.close();
		}
	}

	public static String getDBType() {
		return Manager.getProperty(GROUP, "dbType");
	}

	public static String getNamedSQL(Connection c, String name) throws SQLException {
		String product = c.getMetaData().getDatabaseProductName().toLowerCase();
		String dialect = product.contains("derby") ? "derby" : product.contains("oracle") ? "oracle"
				: product.contains("db2") ? "db2" : product.contains("sql server") ? "mssql" : product;
		String sql = Manager.getProperty(SQL_GROUP, name + "." + dialect);
		if (sql == null) {
			sql = Manager.getProperty(SQL_GROUP, name);
		}
		if (sql == null) {
			throw new SQLException("No named SQL " + name + " for " + c.getMetaData().getDatabaseProductName());
		}
		return sql;
	}

	public static ResultSet executeQuery(Connection c, PreparedStatement ps) throws SQLException {
		return ps.executeQuery();
	}

	public static Enumeration<String> getPoolNames() {
		String pools = Manager.getStringProperty(GROUP, "pools", "");
		Set<String> names = new HashSet<String>();
		for (String p : pools.split(",")) {
			if (p.trim().length() > 0) {
				names.add(p.trim());
			}
		}
		return Collections.enumeration(names);
	}

	public static JDBCProps getProps(String pool) {
		return new JDBCProps(Manager.getProperty(GROUP, pool + ".url"), Manager.getProperty(GROUP, pool + ".user"));
	}

	public static JDBCProps getProps(Connection c) {
		String pool = borrowed.get(c);
		return pool == null ? null : getProps(pool);
	}

	/**
	 * Space of the pool's database: {used percent, used MB, total MB}, total being used plus the
	 * free space of its disk. Only an embedded database (a folder on this machine) can be
	 * measured; otherwise every entry is -1.
	 */
	public static int[] getDBUsage(String pool) throws SQLException {
		String url = Manager.getProperty(GROUP, pool + ".url");
		if (url == null || !url.startsWith("jdbc:derby:")) {
			return new int[] { -1, -1, -1 };
		}
		File dir = new File(url.substring("jdbc:derby:".length()).split(";")[0]);
		long used = size(dir);
		long total = used + dir.getUsableSpace();
		int usedMB = (int) (used >> 20);
		int totalMB = (int) Math.min(Integer.MAX_VALUE, total >> 20);
		return new int[] { totalMB == 0 ? 0 : (int) (100L * usedMB / totalMB), usedMB, totalMB };
	}

	private static long size(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long n = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				n += size(c);
			}
		}
		return n;
	}
}
