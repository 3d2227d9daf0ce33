package com.ibm.si.healthcheck.filter;

/**
 * The IFilter interface dictates how a Object filter works in
 * the scheme of a <code>HealthCheck</code> object.
 * 
 * When implementing, the <T> will most likely be a {@link com.ibm.si.healthcheck.Health}
 * object or something similar.
 * 
 *
 */
public  interface IFilter<T> extends Comparable<IFilter<T>> {

	/**
	 * This method is what is called by a filter manager in order
	 * to determine if the item that it passed in will be used as
	 * output
	 *
	 */
	public boolean keep(T t);
	
}
