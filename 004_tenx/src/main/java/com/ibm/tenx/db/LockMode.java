package com.ibm.tenx.db;

/**
 * Lock modes a query can ask for. The optimistic modes check the version at commit, while the
 * pessimistic ones lock rows when they are read.
 */
public enum LockMode {

	/**
	 * Optimistically lock the object, meaning we'll check the version at commit
	 * time, and bump the version number if no one else has touched this object in
	 * between reading it and committing.
	 */
	OPTIMISTIC,
	/**
	 * Optimistically lock the object, meaning we'll check the version at commit
	 * time, but we'll bump the version number even if it hasn't been touched by
	 * another user. This is useful when we'd like the version field to be the
	 * timestamp of the last modification, even if the data itself was not
	 * modified.
	 */
	OPTIMISTIC_FORCE_INCREMENT,
	/**
	 * Lock for writing and bump the version even if the object is not modified.
	 */
	PESSIMISTIC_FORCE_INCREMENT,
	/**
	 * Lock for reading without blocking other reads.
	 */
	PESSIMISTIC_READ,
	/**
	 * Lock for writing and block other reads.
	 */
	PESSIMISTIC_WRITE,
	/**
	 * Don't let anyone write this entity for the duration of the transaction,
	 * bumping the version if we write it.
	 */
	READ,
	/**
	 * Prevent anyone from reading or writing the entity for the duration of the
	 * transaction, bumping the version if we write it.
	 */
	WRITE

}
