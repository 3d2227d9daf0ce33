/*
 * Keeps named entries in a HashMap, and each map-touching method holds the instance lock so that
 * concurrent callers do not interleave their reads and writes. dispose only asks the owning
 * LocalCacheManager to drop this name; the entries stay until cleared.
 */
package com.ibm.tenx.core.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LocalCache implements Cache
{
	private LocalCacheManager _mgr;
	private String _name;
	private Map<String, Object> _cache = new HashMap<String, Object>();
	
	public LocalCache(LocalCacheManager mgr, String name)
	{
		_mgr = mgr;
		_name = name;
	}
	
	public synchronized void put(String key, Object value)
	{
		_cache.put(key, value);
	}
	
	public synchronized Object get(String key)
	{
		return _cache.get(key);
	}
	
	public synchronized void dispose()
	{
		_mgr.dispose(getName());
	}
	
	public synchronized void clear()
	{
		_cache.clear();
	}

	public String getName() 
	{
		return _name;
	}

	public synchronized Set<String> keySet()
	{
		// Read-only, but still a live view of the map, so it reflects later puts and removes.
		return Collections.unmodifiableSet(_cache.keySet());
	}

	public String toString()
	{
		return getName();
	}

	public synchronized boolean containsKey(String key)
	{
		return _cache.containsKey(key);
	}
	
	public synchronized boolean isEmpty()
	{
		return _cache.isEmpty();
	}
	
	public synchronized void remove(String key) 
	{
		_cache.remove(key);
	}
	
	public synchronized int size()
	{
		return _cache.size();
	}
}
