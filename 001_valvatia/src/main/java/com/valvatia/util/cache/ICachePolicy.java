package com.valvatia.util.cache;

/**
 * Implementations must return true for a null entry; ObjectCache.get calls getData on the entry
 * otherwise.
 */
public interface ICachePolicy {

  /**
   * Determine if the entry is now expired.
   *
   * @param cacheEntry CacheEntry - the cache entry to check for expiration
   * @return boolean - true if the entry is expired, false if the cache entry should
   * still be used.
   */
  public boolean isExpired(CacheEntry cacheEntry);  
  
}
