package com.valvatia.util.cache;

/**
 * Expiry is judged from the absolute time stored in the entry.
 */
public class DefaultCachePolicy implements ICachePolicy {

  /**
   * Determine if the entry is now expired.
   *
   * @param cacheEntry CacheEntry - the cache entry to check for expiration
   * @return boolean - true if the entry is expired, false if the cache entry should
   * still be used.
   */
  public boolean isExpired(CacheEntry cacheEntry) {
    // any cache entry that does not exist is expired.
    if (cacheEntry == null) {
      return true;
    }
    long entryExpireTime = cacheEntry.getExpiresTime();
    // The sentinels -1 (never) and 0 (always) are checked before the clock; ObjectCache.put stores
    // now plus a length, so they arise only through setExpiresTime.
    if (entryExpireTime == -1) {
      // -1 means it never expires
      return false;
    } else if (entryExpireTime == 0) {
      // 0 means it is expired, so forced an expireTime of 0 to test
      // force the items in the cache to be always expired without removing them
      return true;
    } else if (System.currentTimeMillis() > entryExpireTime) {
      // if the entry has expired return expired.
      return true;
    } else {
      // in all other cases cache is not expired
      return false;
    }
  }
  
}
