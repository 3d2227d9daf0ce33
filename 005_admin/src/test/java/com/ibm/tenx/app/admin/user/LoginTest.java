/*
 * Checks start-up and login: once AdminTestSupport.start has run, the database must hold the USERS
 * and CHANGE_HISTORY tables, and a GET of /app/ on the test port must return an HTML page. Login
 * tests call DefaultUserManagementApplication.authenticate and expect refusals as
 * AuthenticationException. Password expiry is tested by back-dating the user's PasswordHistory
 * entry. High contrast is tested through the style sheets of a Page. Each test logs in through
 * AdminTestSupport first, and tearDown logs out after every test.
 */
package com.ibm.tenx.app.admin.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tenx.app.admin.user.model.PasswordHistory;
import com.ibm.tenx.app.admin.user.model.Tenant;
import com.ibm.tenx.app.admin.user.model.User;
import com.ibm.tenx.app.admin.user.model.generated.User.AccountStatus;
import com.ibm.tenx.app.admin.user.ui.RoleIdentifier;
import com.ibm.tenx.app.security.PasswordManager;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.jdbc.ConnectionManager;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Scanner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet start and the login rules of the user management application.
 */
public class LoginTest {

	/**
	 * Runs once for the class, before any test.
	 */
	@BeforeClass
	public static void start() throws Exception {
		AdminTestSupport.start();
	}

	/**
	 * Runs after every test, so no test relies on a login left over from another.
	 */
	@After
	public void tearDown() {
		AdminTestSupport.logout();
	}

	@Test
	public void servletInitCreatesTheSchemaAndServesThePageShell() throws Exception {
		Connection con = ConnectionManager.getInstance().getConnection();
		try {
			// getTables(...).next() is true only if at least one table of that name exists; the
			// names are given in upper case.
			assertTrue(con.getMetaData().getTables(null, null, "USERS", null).next());
			assertTrue(con.getMetaData().getTables(null, null, "CHANGE_HISTORY", null).next());
		} finally {
			con.close();
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + AdminTestSupport.s_port + "/app/").openConnection();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		// The delimiter \A matches only at the start of input, so next() returns the whole body as
		// one token; an empty body would throw NoSuchElementException.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The HTML is the assertion message, so a failure shows what came back.
		assertTrue(html, html.toLowerCase().contains("<html"));
	}

	@Test
	public void firstLoginCreatesTheDefaultTenantAndTheSystemAdministrator() throws Exception {
		AdminTestSupport.login(null);
		User admin = (User) new DefaultUserManagementApplication().authenticate("admin", "admin", false);
		assertEquals("admin", admin.getUsername());
		assertEquals("Default", admin.getTenant().getName());
		assertTrue(admin.getRoleIds().contains(RoleIdentifier.SYSTEM_ADMINISTRATOR));
		// Counts the rows named admin; exactly one must exist after the login and the authenticate
		// call.
		assertEquals(1, User.select().where(User.USERNAME.isEqualTo("admin")).execute().size());
	}

	@Test
	public void wrongPasswordAndSuspendedAccountAreRefused() throws Exception {
		AdminTestSupport.login(null);
		DefaultUserManagementApplication app = new DefaultUserManagementApplication();
		// A wrong password for a known user and an unknown username must both be refused.
		assertRefused(app, "admin", "wrong");
		assertRefused(app, "nobody", "admin");

		User user = newUser("sam", "Sam", "Smith");
		// The user stores only the hash from PasswordManager, and authenticate must accept the
		// plain text "Secret#1" against it.
		user.setHashedPassword(PasswordManager.getInstance().getHashedPassword("Secret#1"));
		user.setAccountStatus(AccountStatus.ACTIVE);
		user.commit();
		assertEquals("sam", ((User) app.authenticate("sam", "Secret#1", false)).getUsername());

		// The password that just worked is refused once the committed status is SUSPENDED.
		user.setAccountStatus(AccountStatus.SUSPENDED);
		user.commit();
		assertRefused(app, "sam", "Secret#1");
	}

	@Test
	public void passwordIsExpiredNinetyDaysAfterItsLastChange() throws Exception {
		AdminTestSupport.login(null);
		AdminTestSupport.login(User.getSystemAdministrator());
		User user = newUser("old", "Olive", "Old");
		// activateAccount sets the password and leaves a PasswordHistory entry, which the steps
		// below rely on.
		UserManager.activateAccount(user, "Start#123");
		assertFalse(user.isPasswordExpired());

		// iterator().next() throws NoSuchElementException if activation left no history entry.
		PasswordHistory last = user.getPreviousPasswords().iterator().next();
		Calendar cal = Calendar.getInstance();
		// 91 days back is one day past the 90-day limit, so the committed entry makes the password
		// count as expired.
		cal.add(Calendar.DATE, -91);
		last.setCreationDate(cal.getTime());
		last.commit();
		assertTrue(user.isPasswordExpired());
	}

	@Test
	public void highContrastSavedInTheProfileIsAppliedAtLogin() throws Exception {
		AdminTestSupport.login(null);
		User admin = User.getSystemAdministrator();
		// The flag is set on the object and not committed; setUser must pick it up from the object
		// itself.
		admin.setHighContrast(true);
		// init does nothing, so the only style sheets tested are those added through setUser.
		Page page = new Page("test") {
			public void init() {
			}
		};
		page.setUser(admin);
		assertTrue(page.getStyleSheets().contains(StyleSheet.highContrast()));
	}

	/**
	 * Builds an uncommitted user in the default tenant, with display name "first last", e.g. "Sam
	 * Smith"; callers commit it or activate it.
	 */
	static User newUser(String username, String first, String last) {
		User user = (User) User.DEFINITION.newInstance();
		user.setUsername(username);
		user.setFirstName(first);
		user.setLastName(last);
		user.setDisplayName(first + " " + last);
		user.setTenant(Tenant.getDefault());
		return user;
	}

	/**
	 * Passes only when AuthenticationException is thrown; a successful login fails the test, and
	 * any other exception propagates and errors it.
	 */
	private static void assertRefused(DefaultUserManagementApplication app, String username, String password) {
		try {
			app.authenticate(username, password, false);
			fail(username + "/" + password + " was let in");
		} catch (AuthenticationException e) {
			// refused
		}
	}
}
