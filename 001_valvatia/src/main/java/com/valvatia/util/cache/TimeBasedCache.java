package com.valvatia.util.cache;

import com.valvatia.BSConfig;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Read-through cache keyed by string. On a miss the value is loaded through the callback. Once
 * waitTime has passed, the callback is asked whether the entry is still valid, and the value is
 * reloaded only if it is not.
 */
public class TimeBasedCache {
    private ICacheCallBack cacheCallBack = null;

    private Hashtable objectCache = new Hashtable();
    private long waitTime = 60000; // in milliseconds
    private int maxSize;
    private long maxAge;

    /**
     * With the default of 60 seconds the wait time is 60000 ms. Both the size and age limits stay
     * off.
     */
    public TimeBasedCache(ICacheCallBack cacheCallBack, String strWaitTimeProperty) {
        // waitTimeProperty is retrieved from the properties file and is 
        // in seconds. It must be multipled by 1000 to convert it into milliseconds.
        this(cacheCallBack,BSConfig.getPropertyInt(strWaitTimeProperty,60) * 1000);
    }

    public TimeBasedCache(ICacheCallBack cacheCallBack,long waitTime) {
        this(cacheCallBack,waitTime,-1,-1);
    }

    /**
     * A maxSize of -1 turns trimming off. maxAge is in minutes, so 5 becomes 300000 ms. A maxAge
     * of -1 becomes -60000, which stays negative and so still means unset.
     */
    public TimeBasedCache(ICacheCallBack cacheCallBack,long waitTime,int maxSize,int maxAge) {
        this.cacheCallBack = cacheCallBack;
        this.waitTime = waitTime;
        this.maxSize = maxSize;
        // convert to milliseconds
        this.maxAge = maxAge*60*1000;
    }

    /**
     * Remove the object with the cacheKey from the cache.
     */
    public synchronized void removeCachedObject(String strCacheKey) {
        objectCache.remove(strCacheKey);
    }

    /**
     * Clears the entire object cache.
     */
    public synchronized void clearCache() {
        if (objectCache != null) {
            objectCache.clear();
        }
    }

    /**
     * Returns an iterator of the cache keys for the object cache.
     */
    public Iterator getCacheKeys() {
        return objectCache.keySet().iterator();
    }

    /**
     * Get (and cache if necessary) the data associated with the cache key.
     */
    public Object getData(String strCacheKey) {
        Object data = null;
        CacheExpireEntry cacheEntry = (CacheExpireEntry)objectCache.get(strCacheKey);
        if (cacheEntry == null) {
            // not in the cache.
            cacheCallBack.incrementCacheMiss();
            // The load runs outside any lock, so two threads missing the same key may both call
            // the callback. addToCache keeps only the first entry, and the other thread returns
            // its own loaded value.
            data = cacheCallBack.getData(strCacheKey);
            // add the data to the cache
            addToCache(strCacheKey,data);
        }
        else {
            long currentTime = System.currentTimeMillis();
            // Locking the entry makes the expiry check and reload for one key run one thread at a
            // time, while other keys proceed. updateCache then also takes the cache lock, so the
            // order is always entry first, then cache.
            synchronized (cacheEntry) {
                // in the cache - check the wait timer.
                if (hasEntryExpired(strCacheKey,cacheEntry,currentTime)) {
                    // retrieve the data again
                    cacheCallBack.incrementCacheMiss();
                    data = cacheCallBack.getData(strCacheKey);
                    updateCache(strCacheKey,cacheEntry,data,currentTime);
                }
                else
                {
                    data = cacheEntry.getData();
                    // removeOldEntries measures idle age from this last-used time.
                    cacheEntry.setLastUsedTimeStamp(currentTime);
                    cacheEntry.incrementUseCount();
                    cacheCallBack.incrementCacheHit();
                }
            }
        }

        return data;
    }

    /**
     * Returns true if the data for cacheKey has been updated or purged since the
     * "lastChecked" time.
     */
    public boolean hasDataChanged(String strCacheKey, long lastCheckedTime) {
        CacheExpireEntry cacheEntry = (CacheExpireEntry)objectCache.get(strCacheKey);
        if (cacheEntry == null) {
            // something happened to the underlying source, purge occurred, etc.
            return true;
        }
        // This may call isDataValid and push the expire time forward as a side effect.
        boolean isExpired = hasEntryExpired(strCacheKey,cacheEntry,System.currentTimeMillis());
        if (isExpired)
            return true;
        // Data reloaded after the caller last looked counts as changed.
        if (cacheEntry.getLastCachedTime() > lastCheckedTime)
            return true;
        return false;
    }

    /**
     * Return true if object is a reference to the object in the cache (using
     * the cacheKey to find the object). This is implemented using "==" and can
     * therefore tell if the object specified using this method is actually the same
     * object in the cache, really useful for interdependencies.
     */
    public boolean isObjectInCache(String cacheKey, Object object) {
        CacheExpireEntry cacheEntry = (CacheExpireEntry)objectCache.get(cacheKey);
        if (cacheEntry != null) {
            Object cachedObject = cacheEntry.getData();
            // Identity comparison, not equals(), so an equal but separate object gives false.
            return (object == cachedObject);
        }
        return false;
    }

    /**
     * Get the object stored by the key (cacheKey) - ignoring expire time and staleness issues.
     * However, returns null if the object does not currently exist in the cache.
     */
    public Object getRawData(String cacheKey) {
        // No expiry check, no hit or miss count and no last-used update.
        CacheExpireEntry cacheEntry = (CacheExpireEntry)objectCache.get(cacheKey);
        if (cacheEntry != null)
            return cacheEntry.getData();
        else
            return null;
    }

    /**
     * Internal Helper Function for determine if the cache has expired based on expire times.
     */
    private boolean hasEntryExpired(String strCacheKey,CacheExpireEntry cacheEntry, long currentTime) {
        // time to check the timer - has the data expired?
        if (currentTime > cacheEntry.getExpireTime()) {
            // the wait time has expired - check the data
            if (!cacheCallBack.isDataValid(strCacheKey,cacheEntry)) {
                // data has changed.
                return true;
            }
            else {
                // update the cache timer
                cacheEntry.setExpireTime(currentTime + waitTime);
            }
        }
        return false;
    }

    /**
     * Helper function to add the data to the cache if needed
     */
    private synchronized void addToCache(String strCacheKey,Object data) {
        // Synchronized on the cache, so when two inserts race the first one wins and the later
        // value is dropped.
        CacheExpireEntry cacheEntry = (CacheExpireEntry)objectCache.get(strCacheKey);
        // if the cacheEntry is not null, assume the thread already created
        // it and a race condition has occured.
        if (cacheEntry != null)
            return;

        // Null data is never cached, so every getData for that key goes back to the callback.
        if (data != null) {
            objectCache.put(strCacheKey,new CacheExpireEntry(data,waitTime));
            // Trimming needs both limits. removeOldEntries returns at once when maxAge is unset,
            // so with maxAge unset maxSize has no effect.
            if (maxSize != -1 && objectCache.size() > maxSize) {
                removeOldEntries();
            }
        }
    }

    /**
     * Helper function to manage the size of the cache if the maxSize is set
     */
    private void removeOldEntries() {
        if (maxAge < 0)
            return; // max age not set
        // Halve the idle threshold until some entry goes. With a maxAge of 10 minutes the
        // thresholds are 600000, 300000, 150000 ms and so on down to 0, where any entry idle for
        // more than a millisecond is removed. Every entry over the threshold goes, so the size can
        // drop well below maxSize.
        long maxAgeTemp = maxAge;
        boolean removed = removeOldEntries(maxAge);
        while (removed == false && maxAgeTemp > 0) {
            maxAgeTemp = (maxAgeTemp >> 1); // divide by 2
            removed = removeOldEntries(maxAgeTemp);
        }
    }

    /**
     * Internal helper function removes entries that are older than maxAge
     * @param maxAge - maxAge that the cache Entry can be idle before it is removed.
     */
    private boolean removeOldEntries(long maxAge) {
        boolean removed = false;
        long currentTime = System.currentTimeMillis();
        // Removal goes through the iterator, because removing through the map while iterating
        // would make the Hashtable iterator fail.
        Iterator entries = objectCache.entrySet().iterator();
        while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            CacheExpireEntry cacheEntry = (CacheExpireEntry)entry.getValue();
            cacheEntry.getLastUsedTimeStamp();
            long age = currentTime - cacheEntry.getLastUsedTimeStamp();
            if (age > maxAge) {
                entries.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Update the cached data object. cacheEntry already exists, just needs to be updated with
     * new data.
     * @param cacheEntry - holds the cache data, expire time, etc
     * @param data - new data from the cacheCallBack
     */
    private synchronized void updateCache(String strCacheKey, CacheExpireEntry cacheEntry, Object data, long currentTime) {
        // Expiry is checked again before the new data is applied. If the entry no longer counts as
        // expired, the loaded data is discarded.
        if (!hasEntryExpired(strCacheKey,cacheEntry,currentTime)) {
            // update from another thread.
            return;
        }
        // On null the entry keeps its old data and expire time, so the next call tries the reload
        // again.
        if (data != null) {
            cacheEntry.setData(data);
            cacheEntry.setLastCachedTime(currentTime);
            // For example, with waitTime 60000 and now at 1000, the next check falls due after
            // 61000.
            cacheEntry.setExpireTime(currentTime + waitTime);
            cacheEntry.setLastUsedTimeStamp(currentTime);
            cacheEntry.incrementUseCount();
        }
    }
}
