/*
 * Picks and builds the implementation for an interface. The interface's simple name becomes a
 * hyphenated property name, which is looked up in SystemProperties. If the property is not set,
 * the default implementation's class name is used. That class is loaded through the current
 * thread's context class loader and instantiated reflectively, and any reflection failure is
 * rethrown wrapped in BaseRuntimeException.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.exception.BaseRuntimeException;

/**
 * Utility for db factories
 */
public class Factory {

	private Factory() {
	}

	/**
	 * Create a new instance of the implementation configured for the given
	 * class, falling back to the given default implementation.
	 */
	public static <E> E create(Class<? extends E> interfaceClass, Class<? extends E> defaultImplClass) {
		SystemProperties props = SystemProperties.getInstance();
		String propName = createPropertyName(interfaceClass);
		String implClassName = props.getString(propName, defaultImplClass.getName());

		try {
			// The loaded class needs an accessible no-argument constructor; otherwise the
			// exceptions below are raised and wrapped.
			return (E) Thread.currentThread().getContextClassLoader().loadClass(implClassName).newInstance();
		} catch (InstantiationException e) {
			throw new BaseRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new BaseRuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new BaseRuntimeException(e);
		}
	}

	/**
	 * Convert FooBarConnectionImpl to foo-bar-connection-impl
	 */
	public static String createPropertyName(Class<?> clazz) {
		StringBuffer sb = new StringBuffer();
		boolean lastWasUpper = false;
		for (char ch : clazz.getSimpleName().toCharArray()) {
			if (Character.isUpperCase(ch)) {
				// A hyphen goes in only where a capital follows a non-capital, so runs of capitals
				// stay together: "URLParser" becomes "urlparser".
				if (sb.length() > 0 && !lastWasUpper) {
					sb.append('-');
				}
				sb.append(Character.toLowerCase(ch));
			} else {
				sb.append(ch);
			}
			lastWasUpper = Character.isUpperCase(ch);
		}
		return sb.toString();
	}

}
