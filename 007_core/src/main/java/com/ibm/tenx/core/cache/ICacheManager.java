package com.ibm.tenx.core.cache;

/**
 * An interface to be shared between different cache managers.
 */
public interface ICacheManager {
	/**
	 * Retrieve a cache with the specified name.
	 * 
	 * @param name The name of the cache
	 * @return The cache object
	 */
	Cache getCache(String name);
}
