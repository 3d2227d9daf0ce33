package com.ibm.tenx.db;

import com.ibm.tenx.core.exception.BaseRuntimeException;

/**
 * Thrown when we attempt to pull an object out of the db and we can't find it.
 */
public class NoSuchObjectException extends BaseRuntimeException {

	public NoSuchObjectException(Class<?> clazz, Object key) {
		// The message names the class and the key, such as "com.x.Order(42)".
		super(clazz.getName() + "(" + key + ")");
	}

}
