package com.ibm.tenx.db;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Mark an object that has a java.sql.Connection
 */
public interface HasConnection extends Serializable {

	/**
	 * Returns the connection this object holds.
	 */
	public Connection getConnection();

}
