package com.ibm.si.healthcheck.filter.ignore;

/**
 * An interface specifying what a class needs to implement in order
 * to be an Ignore() Object. An <code>Ignore()</code> object is an 
 * object that is going to filter Objects based on a specified criteria
 * 
 *
 */
public interface IIgnore<T> extends Comparable<IIgnore<T>> {
	/**
	 * This method determines whether we should ignore the current T object
	 * based on the criteria of this <code>IIgnore<T></code> object
	 * 
	 * @param t The current object that is being analyzed
	 * 
	 * @return	Whether or not we should ignore the current T object (true)
	 */
	public boolean ignore(T t);
}
