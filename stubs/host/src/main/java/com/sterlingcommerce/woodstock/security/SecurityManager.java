/*
 * Stand-in for the integration server's security manager (host API). Users come from the host's
 * users file, the "users" property group (users.properties in the host config folder):
 *   <id>.password=<SHA-256 hex of the password>  <id>.fullName=...  <id>.superUser=true|false
 */
package com.sterlingcommerce.woodstock.security;

import com.sterlingcommerce.woodstock.util.frame.Manager;

public class SecurityManager {

	private static final SecurityManager instance = new SecurityManager();

	public static SecurityManager getInstance() {
		return instance;
	}

	public boolean isAuthenticated(String u, String p) {
		if (u == null || p == null) {
			return false;
		}
		String hash = Manager.getProperty("users", u + ".password");
		return hash != null && hash.equalsIgnoreCase(Digest.sha256(p));
	}

	/** The user, or null when the users file has no such id. */
	public User getUser(String u) {
		if (u == null || Manager.getProperty("users", u + ".password") == null) {
			return null;
		}
		return new User(Manager.getStringProperty("users", u + ".fullName", u),
				Boolean.parseBoolean(Manager.getStringProperty("users", u + ".superUser", "false")));
	}
}
