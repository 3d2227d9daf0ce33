package com.ibm.tenx.ui.misc;

import com.ibm.tenx.core.exception.ValidationException;

import java.io.Serializable;

/**
 * Converts free text typed by the user into a value of type E, and rejects input that cannot be
 * converted.
 */
public interface NewValueHandler<E> extends Serializable {
	/**
	 * Handles a newly entered value and returns the corresponding object.
	 * 
	 * @param value
	 *            The entered value
	 * @return The object for the value
	 * @throws ValidationException
	 *             If the value is not valid
	 */
	public E onNewValue(String value) throws ValidationException;

}
