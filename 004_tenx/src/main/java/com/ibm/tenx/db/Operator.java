package com.ibm.tenx.db;

/**
 * Aggregation operators.
 * 
 */
public enum Operator {

	/**
	 * Return the average of the given attribute.
	 */
	AVG,
	/**
	 * Return the count of all objects in a group by statement.
	 */
	COUNT,
	/**
	 * Return the maximum value of the given attribute.
	 */
	MAX,
	/**
	 * Return the minimum value of the given attribute.
	 */
	MIN,
	/**
	 * Return the sum of the given attribute.
	 */
	SUM;

}
