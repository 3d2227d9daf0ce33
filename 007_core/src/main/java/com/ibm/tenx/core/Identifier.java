/*
 * Wraps a string as a value whose equality, hash code and text all come from that string; the
 * factories prefix "role." or "module." to a name.
 */
package com.ibm.tenx.core;

import java.io.Serializable;

public class Identifier implements Serializable {

	protected String _id;

	public Identifier(String id) {
		_id = id;
	}

	public String getId() {
		return _id;
	}

	public int hashCode() {
		// A null id makes this throw NullPointerException, and the constructor does not reject
		// null.
		return _id.hashCode();
	}

	public boolean equals(Object that) {
		return that instanceof Identifier && 
				((Identifier)that).getId().equals(_id);
	}

	public String toString() {
		return _id;
	}

	public static Identifier createRoleIdentifer(String roleName) {
		return new Identifier("role." + roleName);
	}

	public static Identifier createModuleIdentifier(String moduleName) {
		return new Identifier("module." + moduleName);
	}


}
