package com.valvatia.appserver;

import java.util.HashMap;

/**
 * One counter: count, total elapsed milliseconds and sub-entries by name; namedEntries stays null
 * until the first sub-entry.
 */
public class ServerStatsEntry {
  public String name;
  public long count;
  public long totalElapsed;
  public HashMap namedEntries;

  /**
   * Count and totalElapsed start at zero and namedEntries at null.
   */
  ServerStatsEntry(String name) {
    this.name = name;
  }
   
  /**
   * Creates an entry with the given name, count, elapsed time and sub-entries.
   */
  public ServerStatsEntry(String name, long count, long elapsed, HashMap namedEntries ) {
    this.name = name ;
    this.count = count ;
    this.totalElapsed = elapsed ;
    this.namedEntries = namedEntries ;
  }
}
