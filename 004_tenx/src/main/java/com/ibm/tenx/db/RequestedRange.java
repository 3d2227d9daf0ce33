package com.ibm.tenx.db;

import java.io.Serializable;

/**
 * Used for finding the desired range of search results for query.
 */
public class RequestedRange implements Serializable {

	private int _firstResult;
	private int _maxResults;

	/**
	 * Creates a new RequestedRange.
	 *
	 * @param firstResult the first row of the result set to return
	 * @param maxResults the max number of results to return
	 */
	public RequestedRange(int firstResult, int maxResults) {
		// Only firstResult is checked; maxResults is kept as given, including zero or negative
		// values.
		if (firstResult < 0) {
			throw new IllegalArgumentException("firstResult cannot be less than zero!");
		}

		_firstResult = firstResult;
		_maxResults = maxResults;
	}

	/**
	 * Returns the first row of the result set to return.
	 * This should be non-negative value.
	 *
	 * @return the first result
	 */
	public int getFirstResult() {
		return _firstResult;
	}

	/**
	 * Gets the max number of results to return. This should
	 * be a non-negative value.
	 *
	 * @return the max number of rows to return
	 */
	public int getMaxResults() {
		return _maxResults;
	}

	@Override
	public String toString() {
		// Shows an inclusive row range, for example first 20 and max 10 gives "20-29"; a max of
		// zero shows an end one below the start.
		return _firstResult + "-" + (_firstResult + _maxResults - 1);
	}
}
