/*
 * Tests call start before using entities and login before anything that checks permissions. start
 * is a synchronized static method behind the s_started flag, so later calls return at once. login
 * builds a TestUser whose role ids are "role." plus each name, initializes a
 * DefaultApplicationSecurityManager from it and makes a new Context holding both current. logout
 * hands the cleanup to TestUtil.tearDown.
 */
package com.ibm.tenx.db.impl;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.app.schema.SchemaManager;
import com.ibm.tenx.app.security.DefaultApplicationSecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.test.TestUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts the framework once per JVM the way an application does: an embedded in-memory Derby
 * database behind the ConnectionManager, the test metadata from META-INF/10x-*.xml, and the schema
 * synchronized with it. login installs a context for a user with the given roles.
 */
final class TestDatabase {

	/**
	 * Set only at the end of start, after the schema sync succeeded.
	 */
	private static boolean s_started;

	private TestDatabase() {
	}

	static synchronized void start() throws Exception {
		if (s_started) {
			return;
		}
		// Gives the embedded Derby engine target/derby as its home directory, set before any
		// connection is opened.
		System.setProperty("derby.system.home", new java.io.File("target/derby").getAbsolutePath());
		// The memory: URL with create=true makes the database on the first connection, so no files
		// or prior setup are needed.
		TestUtil.setConnectionParameters("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:memory:tenx;create=true", "tenx", "tenx");
		TestUtil.setUp(false);
		// The connection is closed in the finally block even when synchronizeSchema throws.
		Connection con = ConnectionManager.getInstance().getConnection();
		try {
			SchemaManager.getInstance().synchronizeSchema(MetadataManager.getInstance().getTables(), con);
		} finally {
			con.close();
		}
		// Reached only when the sync succeeded, so a failed start is tried again on the next call.
		s_started = true;
	}

	static void login(String... roleNames) {
		TestUser user = new TestUser();
		for (String roleName : roleNames) {
			// For example, login("admin", "user") gives the role ids role.admin and role.user;
			// with no names the user has no roles.
			user._roleIds.add(new Identifier("role." + roleName));
		}
		DefaultApplicationSecurityManager secMgr = new DefaultApplicationSecurityManager();
		// The security manager is initialized from the user before the context that carries both
		// is built.
		secMgr.init(user);
		Context.clear();
		Context ctx = new Context(null, user);
		ctx.setSecurityManager(secMgr);
		Context.setCurrentContext(ctx);
	}

	static void logout() {
		TestUtil.tearDown();
	}

	/**
	 * A user that is only its list of roles.
	 */
	private static final class TestUser implements User {
		private static final long serialVersionUID = 1L;
		/**
		 * Filled by login through direct field access; getRoleIds returns this same list, not a
		 * copy.
		 */
		private final List<Identifier> _roleIds = new ArrayList<Identifier>();

		public Locale getLocale() {
			return Locale.ENGLISH;
		}

		public Currency getCurrency() {
			return Currency.getInstance("USD");
		}

		public String getName() {
			return "tester";
		}

		public Object getId() {
			return "tester";
		}

		public Tenant getTenant() {
			return null;
		}

		public List<Identifier> getRoleIds() {
			return _roleIds;
		}

		public DayOfWeek getFirstDayOfWeek() {
			return DayOfWeek.SUNDAY;
		}

		public TimeZone getTimeZone() {
			return TimeZone.getDefault();
		}

		public User refetch(boolean force) {
			return this;
		}

		public boolean isSystemAdministrator() {
			return false;
		}
	}
}
