package com.valvatia.util.cache;

/**
 * Hold a cached object together with the time it was cached, the time it expires
 * and usage information for that entry.
 */
public class CacheExpireEntry {

    private Object cachedData;          // The cached data
    private long lastCachedTime;        // last time this data was actually cached
    /**
     * Absolute time in milliseconds, not a duration.
     */
    private long expireTime;            // The FULL expire Time.
    private long lastUsedTimeStamp;
    private int  useCount;

    /**
     * waitTime is in milliseconds from now, e.g. cached at 1000 with waitTime 500 expires at 1500.
     * The last-used stamp starts at the cache time, and the use count starts at 1 for the first
     * use.
     */
    CacheExpireEntry(Object cachedData, long waitTime)  {
        this.cachedData = cachedData;
        this.lastCachedTime = System.currentTimeMillis();
        this.expireTime = lastCachedTime + waitTime;
        this.lastUsedTimeStamp = lastCachedTime;
        this.useCount = 1;
    }
    




    /**
     * @return long - expire time
     */
    public final long getExpireTime() {
        return expireTime;
    }



    public final void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }



    public final long getLastCachedTime() {
        return lastCachedTime;
    }


    public final void setLastCachedTime(long lastCachedTime) {
        this.lastCachedTime = lastCachedTime;
    }



    public final Object getData() {
        return cachedData;
    }


    public final void setData(Object cachedData) {
        this.cachedData = cachedData;
    }



    /**
     * Time marker of the last use of this entry.
     */
    public long getLastUsedTimeStamp() {
        return lastUsedTimeStamp;
    }


    public void setLastUsedTimeStamp(long lastUsedTimeStamp) {
        this.lastUsedTimeStamp = lastUsedTimeStamp;
    }

    
    /**
     * Get the number of times the cached data was used from the cache.
     * @return int - use count
     */
    public int getUseCount() {
        return this.useCount;
    }
    

    /**
     * Increment the number of times that the data has been used from the cache.
     */
    public void incrementUseCount() {
        // Not synchronized.
        this.useCount++;
    }



}
