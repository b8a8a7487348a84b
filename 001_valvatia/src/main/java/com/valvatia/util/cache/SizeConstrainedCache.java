package com.valvatia.util.cache;

import com.valvatia.BSConfig;

import java.util.HashMap;
import java.util.Iterator;

public class SizeConstrainedCache
{
	
	/**
	 * Limits of 1 or below are ignored and the default of 50 is kept.
	 */
	private static final long MIN_MAX_ENTRIES = 1L;
	// DEFAULT_MAX_ENTRIES should be at least 1 + MIN_MAX_ENTRIES.. 
	// assuming there are sufficient resources to handle this many entries
	private static final long DEFAULT_MAX_ENTRIES = 50L;
	long _maxEntries = DEFAULT_MAX_ENTRIES; 
	HashMap _cache = null;
	
	public SizeConstrainedCache(String propertyName)
	{
		long maxEntries = BSConfig.getPropertyLong(propertyName, DEFAULT_MAX_ENTRIES);
		if (maxEntries > MIN_MAX_ENTRIES)
		{
			_maxEntries = maxEntries;
		}
		_cache = new HashMap();
	}


	public SizeConstrainedCache(long maxEntries)
	{
		if (maxEntries > MIN_MAX_ENTRIES)
		{
			_maxEntries = maxEntries;
		}
		_cache = new HashMap();
	}
	
	public int getSize()
	{
		return _cache.size();
	}
	
	public synchronized void put(Object key, Object data)
	{
		CacheEntry c = (CacheEntry)_cache.get(key);
		long now = System.currentTimeMillis();
		if (c == null)
		{
			c = new CacheEntry();
			c.setCreatedTime(now);
		}
		c.setData(data);
		c.setLastUsedTime(now);
				
		// The eviction runs before the insert only when the key is new, so replacing a
		// key in a full cache removes no entry.
		if (!_cache.containsKey(key) && _cache.size() >= _maxEntries)
		{
			removeAnEntry();
		}
		addToCache(key, c);
	}

	/**
	 * Picks the entry with the oldest nonzero last-used time, the first one seen on ties. If none
	 * is older than now, it falls back to the first key in iteration order.
	 */
	private synchronized void removeAnEntry()
	{
		Object lruKey = null;
		Object firstKey = null;
		long LRU = System.currentTimeMillis();
		Iterator iter = _cache.keySet().iterator();
		while (iter.hasNext())
		{
			Object key = iter.next();
			if (firstKey == null)
			{
				// if firstKey gets set, then at least one entry remains in the HashMap
				// so it MAY become the new lruKey
				firstKey = key;
			}
			CacheEntry c = (CacheEntry)_cache.get(key);
			long lastUsed = c.getLastUsedTime();
			if (lastUsed != 0 && (lastUsed < LRU))
			{
				LRU = lastUsed;
				lruKey = key;
			}
		}
		if (lruKey == null)
		{
			lruKey = firstKey;
			// doesn't make sense for firstKey to be null
		}
		CacheEntry c = (CacheEntry) _cache.get(lruKey);
		// setData counts a miss on the evicted entry.
		c.setData(null);
		_cache.remove(lruKey);
	}

	/**
	 * Only nulls the data; the entry stays in the map, counts toward the size, and get then
	 * returns null.
	 */
	public synchronized void remove(Object key)
	{
		CacheEntry c = (CacheEntry)_cache.get(key);
		if (c != null)
		{
			c.setData(null);
		}
	}

	private synchronized void addToCache(Object key, Object entry)
	{
		_cache.put(key, entry);
	}

	public synchronized Object get(Object key)
	{
		CacheEntry c = (CacheEntry)_cache.get(key);
		if (c != null)
		{
			// Reading refreshes the entry's recency for eviction.
			c.setLastUsedTime(System.currentTimeMillis());
			return c.getData(); // counts as a CacheEntry 'hit'
		}
		return null;
	}

}
