/*
 * Stand-in for the integration server's user (host API): full name and super-user flag from the
 * host's users file.
 */
package com.sterlingcommerce.woodstock.security;

public class User {
	private final String fullName;
	private final boolean superUser;

	User(String fullName, boolean superUser) {
		this.fullName = fullName;
		this.superUser = superUser;
	}

	public String getFullName() {
		return fullName;
	}

	public boolean getSuperUser() {
		return superUser;
	}
}
