package com.ibm.tenx.core.cache;

/**
 * Class for managing caches
 */
public class CacheManager
{
	private static final CacheManager s_instance = new CacheManager();
	
	private ICacheManager _mgr;

	public static CacheManager getInstance()
	{
		return s_instance;
	}
	
	/**
	 * Retrieve a cache with the specified name.
	 * 
	 * @param name The name of the cache
	 * @return The cache object
	 */
	public Cache getCache(String name)
	{
		return getManager().getCache(name);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one LocalCacheManager, and every
	 * getCache call goes through that single manager.
	 */
	private synchronized ICacheManager getManager()
	{
		if (_mgr == null)
		{
			_mgr = new LocalCacheManager();
		}
		
		return _mgr;
	}
}
