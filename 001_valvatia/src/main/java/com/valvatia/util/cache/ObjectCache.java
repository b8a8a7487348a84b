/*
 * Maps string keys to CacheEntry objects in a Hashtable and leaves expiry decisions to the
 * ICachePolicy given at construction. get returns null for a missing or expired key without
 * removing it. put either refreshes an existing entry or creates one, and the hit and miss counts
 * behind the static totals come from CacheEntry.
 */
package com.valvatia.util.cache;

import com.valvatia.appserver.logmanager.LogUtils;
import com.valvatia.services.base.TaggedData;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Store an object in the cache with an expiration date and time.
 */
public class ObjectCache {

	private Map dataCache = new Hashtable();
	private ICachePolicy cachePolicy = null;

	/**
	 * Constructor for ObjectCache.
	 */
	public ObjectCache(ICachePolicy cachePolicy) {
		super();
		this.cachePolicy = cachePolicy;
	}

	public Object get(String strKey) {
		CacheEntry cachedOutput = getCacheEntry(strKey);
		// A null entry is passed to the policy too; DefaultCachePolicy reports it as expired.
		if (cachePolicy.isExpired(cachedOutput)) {
			return null;
		} else {
			return cachedOutput.getData();
		}
	}

	/**
	 * Expiry is now plus cacheExpirationLength, so 3600000 ms gives one hour; replacing the data
	 * of an existing key still counts a miss through setData.
	 */
	public void put(String strKey, Object data, long cacheExpirationLength) {
		CacheEntry entry = getCacheEntry(strKey);
		long time = System.currentTimeMillis();
		if (entry != null) {
			entry.setExpiresTime(time + cacheExpirationLength);
			entry.setCreatedTime(time);
			entry.setData(data);
		} else {
			entry = new CacheEntry();
			entry.setExpiresTime(time + cacheExpirationLength);
			entry.setCreatedTime(time);
			entry.setData(data);
			dataCache.put(strKey, entry);
		}
	}

	public boolean isExpired(String strKey) {
		CacheEntry cachedOutput = getCacheEntry(strKey);
		return cachePolicy.isExpired(cachedOutput);
	}

	public void clear() {
		dataCache.clear();
	}

	public static long getTotalMisses(boolean resetCounters) {
	    return CacheEntry.getTotalMisses(resetCounters);
	}

    public static long getTotalHits(boolean resetCounters) {
        return CacheEntry.getTotalHits(resetCounters);
    }
	
	
    public void getCacheStatistics(TaggedData tdStats, boolean resetCounters) {
        TaggedData tdActions = tdStats.addElement("ObjectCache");
        // Holding the Hashtable's lock keeps other threads from changing it while its key set is
        // iterated.
        synchronized (dataCache) {
        for (Iterator iterator = dataCache.keySet().iterator();
             iterator.hasNext();) {
          TaggedData tdAction = tdActions.addElement("Entry");
          String strKey = (String) iterator.next();
          tdAction.addElementWithText("Name", strKey);
		  CacheEntry cachedOutput = getCacheEntry(strKey);
		  tdAction.addElementWithText("Hits", String.valueOf(cachedOutput.getHits(resetCounters)));
		  tdAction.addElementWithText("Misses", String.valueOf(cachedOutput.getMisses(resetCounters)));
		  tdAction.addElementWithText("Created", LogUtils.toDateString(new java.util.Date(cachedOutput.getCreatedTime())));
		  tdAction.addElementWithText("Expires", LogUtils.toDateString(new java.util.Date(cachedOutput.getExpiresTime())));
		  // With resetCounters true these zero the process-wide totals; the returned values are
		  // discarded.
		  CacheEntry.getTotalHits(resetCounters);
		  CacheEntry.getTotalMisses(resetCounters);
        }
        }
    }
	
	/**
	 * Returns the cacheEntry.
	 */
	public CacheEntry getCacheEntry(String strKey) {
		return (CacheEntry) dataCache.get(strKey);
	}

	/**
	 * The returned set is a live view of the map, not a copy.
	 */
	public Set getCacheKeySet() {
		return dataCache.keySet();
	}

	public int getCacheSize() {
		return dataCache.size();
	}

}
