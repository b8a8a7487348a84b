/*
 * Holds one cached value with its timestamps and counters. getData counts a hit and setData counts
 * a miss, both per entry and in static totals shared by all instances, while getDataNoHit reads
 * the value without counting.
 */
package com.valvatia.util.cache;

public class CacheEntry {

  private Object data;
  private long createdTime;
  private long expiresTime;
  private long lastUsedTime = 0;
  private long hits = 0;
  private long misses = 0;

  private static long totalHits = 0;
  private static long totalMisses = 0;

  /**
   * Returns the count read before any reset, so a reporting call can read and zero it in one step.
   */
  public long getHits(boolean resetCounters) {
    long value = hits;
    if (resetCounters) {
      hits = 0;
    }
    return value;
  }

  public long getMisses(boolean resetCounters) {
    long value = misses;
    if (resetCounters) {
      misses = 0;
    }
    return value;
  }

  public static long getTotalHits(boolean resetCounters) {
    long total = totalHits;
    if (resetCounters) {
      totalHits = 0;
    }
    return total;
  }

  public static long getTotalMisses(boolean resetCounters) {
    long total = totalMisses;
    if (resetCounters) {
      totalMisses = 0;
    }
    return total;
  }

  public void setCreatedTime(long time) {
    createdTime = time;
  }


  public long getCreatedTime() {
    return createdTime;
  }

  public void setExpiresTime(long time) {
    expiresTime = time;
  }

  public long getExpiresTime() {
    return expiresTime;
  }

  public long getLastUsedTime() {
    return lastUsedTime;
  }

  public void setLastUsedTime(long time) {
    lastUsedTime = time;
  }

  public Object getData() {
    totalHits++;
    hits++;
    return data;
  }

  /**
   * Used by reports so that inspecting an entry leaves the counts unchanged.
   */
  public Object getDataNoHit() {
    return data;
  }

  public void setData(Object data) {
    totalMisses++;
    misses++;
    this.data = data;
  }

}
