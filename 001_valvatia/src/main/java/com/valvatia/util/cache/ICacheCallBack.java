package com.valvatia.util.cache;

/**
 * Callback interface that expiring caches will use.
 * 
 */
public interface ICacheCallBack {

    /**
     * Called when the underlying cache wants to know determine if the data should be used from the cache,
     * or if it needs to be reeinitialized because the data has expired.
     *      
     * @param key
     * @param cacheEntry
     * @return -- true if the entry is still valid.
     */
    public boolean isDataValid(String key, CacheExpireEntry cacheEntry);
    
    /**
     * Return the object to cache
     * 
     * @param key
     * @return Object to place in the cache
     */
    public Object getData(String key);
    
    
    /**
     * Increment the cache hit count
     */
    public void incrementCacheHit();

    
    /**
     * Increment the cache miss count.
     */
    public void incrementCacheMiss();

}
