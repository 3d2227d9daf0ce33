package com.ibm.tenx.core.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * A CacheManager implementation that doesn't share caches across nodes in a
 * cluster.
 */
public class LocalCacheManager implements ICacheManager {
	private Map<String, Cache> _cachesByName = new HashMap<String, Cache>();

	/**
	 * The same name returns the same instance until dispose(name) is called; after that a new,
	 * empty cache is created.
	 */
	public synchronized Cache getCache(String name) {
		Cache cache = _cachesByName.get(name);

		if (cache == null) {
			cache = new LocalCache(this, name);
			_cachesByName.put(name, cache);
		}

		return cache;
	}

	public synchronized void dispose(String name) {
		_cachesByName.remove(name);
	}
}
