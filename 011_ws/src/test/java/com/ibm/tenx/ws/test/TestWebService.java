/*
 * Supplies the login check for the web service under test. authenticate accepts only one fixed
 * user name and password pair, returns an in-memory user for it and throws AuthenticationException
 * for any other pair. The returned user is a system administrator with no tenant and no roles, and
 * uses English, US dollars, Sunday as the first day of the week and the JVM's default time zone.
 */
package com.ibm.tenx.ws.test;

import com.ibm.icu.util.Currency;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.util.DayOfWeek;
import com.ibm.tenx.ws.WebService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The test application's web service class (default-web-service in META-INF/10x-properties.xml):
 * only "tester" with the password "secret" logs in, as a system administrator.
 */
public class TestWebService extends WebService {

	public static final String USERNAME = "tester";
	public static final String PASSWORD = "secret";

	@Override
	protected User authenticate(String username, String password, boolean assignLoginCookie) throws AuthenticationException {
		// Calling equals on the constants sends a null user name or password to the reject path
		// instead of throwing.
		if (USERNAME.equals(username) && PASSWORD.equals(password)) {
			// assignLoginCookie is ignored here, and each successful login gets a new TestUser.
			return new TestUser();
		}
		throw new AuthenticationException("Invalid username or password.");
	}

	private static final class TestUser implements User {
		private static final long serialVersionUID = 1L;

		public Locale getLocale() {
			return Locale.ENGLISH;
		}

		public Currency getCurrency() {
			return Currency.getInstance("USD");
		}

		public String getName() {
			return USERNAME;
		}

		public Object getId() {
			return USERNAME;
		}

		public Tenant getTenant() {
			return null;
		}

		public List<Identifier> getRoleIds() {
			return new ArrayList<Identifier>();
		}

		public DayOfWeek getFirstDayOfWeek() {
			return DayOfWeek.SUNDAY;
		}

		public TimeZone getTimeZone() {
			return TimeZone.getDefault();
		}

		/**
		 * Returns itself, since the user has no stored state to reload.
		 */
		public User refetch(boolean force) {
			return this;
		}

		public boolean isSystemAdministrator() {
			return true;
		}
	}
}
