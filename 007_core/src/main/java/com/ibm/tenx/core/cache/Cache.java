package com.ibm.tenx.core.cache;

import java.util.Set;

/**
 * The interface for interacting with a cache
 */
public interface Cache
{
	/**
	 * @return The name of this cache
	 */
	public String getName();
	
	/**
	 * Add an object to the cache
	 * 
	 * @param key The cache key to use to identify the object
	 * @param value The object to put into the cache
	 */
	public void put(String key, Object value);
	
	/**
	 * Retrieve an object from the cache
	 * 
	 * @param key The cache key that identifies the object
	 * @return The object, null if it is not there
	 */
	public Object get(String key);
	
	/**
	 * Removes an object from the cache associated with the specified key
	 * 
	 * @param key The cache key that identifies the object
	 */
	public void remove(String key);
	
	/**
	 * Disposes of this cache, removing it from its manager
	 */
	public void dispose();
	
	/**
	 * Removes all objects from the cache
	 */
	public void clear();
	
	/**
	 * Return the set of keys in this cache
	 * 
	 * @return The keyset
	 */
	public Set<String> keySet();
	
	/**
	 * Return the size of the cache
	 * 
	 * @return The size
	 */
	public int size();
	
	/**
	 * Returns true if this cache contains the specified key.
	 * 
	 * @param key The key to check
	 * @return True if it contains the key, false otherwise
	 */
	public boolean containsKey(String key);
	
	/**
	 * Returns if the cache is empty.
	 * 
	 * @return True if the cache is empty, false otherwise
	 */
	public boolean isEmpty();
}
