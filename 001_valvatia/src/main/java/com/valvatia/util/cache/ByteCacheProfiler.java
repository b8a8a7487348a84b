/*
 * Serves the bytes of each requested token from an ObjectCache with a one-hour expiry, filling it
 * on a miss, and counts the characters requested. When that count reaches a configured threshold,
 * profileCache ranks cached entries by characters served (length times hits) and writes a report
 * and a token file. initCache then rereads the settings and zeroes the count. Hit and miss totals
 * in the report come from static counters shared by every ObjectCache.
 */
package com.valvatia.util.cache;

import com.valvatia.BSConfig;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;

// Profiles tokens being accessed in cache.  Writes out current profile
// when size reaches pre-defined maximum - default is 250K characters.

public class ByteCacheProfiler implements IByteCache{

  public static final String bcProfile = "../logs/bcprofile.txt";
  private ObjectCache oc = new ObjectCache(new DefaultCachePolicy());
  private long totChars = 0;
  private int maxProfSize;
  /**
   * Character count that triggers a profile, configured in units of 1024 characters.
   */
  private long profBytes;

  public ByteCacheProfiler() {
    initCache();
  }

  public byte[] get(String token) {
    totChars += token.length();
    // The check runs before the lookup, so the report covers the count up to and including this
    // token, which is then served after the reset.
    if (totChars >= profBytes) {
      profileCache();
      initCache();
    }
    byte[] retVal = (byte[])oc.get(token);
    if (retVal == null) {
      // On a miss the bytes come from the platform default charset and are stored, which
      // CacheEntry.setData counts as a miss.
      retVal = token.getBytes();
      oc.put(token, retVal, 3600000L);
    }
    return retVal;
  }

  public void put(String token) {
    oc.put(token, token.getBytes(), 3600000L);
  }

  public int getCacheSize() {
    return oc.getCacheSize();
  }

  public void resetCache() {
    if (oc != null) {
      oc.clear();
      initCache();
    }
  }

  private void initCache() {
    Integer profSize = com.valvatia.BSConfig.getPropertyInt("XmlWriterProfileSize");
    if (profSize == null) {
      maxProfSize = 250;
    } else {
      maxProfSize = profSize.intValue();
    }
    Integer profFreq = com.valvatia.BSConfig.getPropertyInt("XmlWriterProfileFreq");
    if (profFreq == null) {
      // Default threshold is 1024 * 250 = 256000 characters; a setting of 100 gives 102400.
      profBytes = (1024 * 250);
    } else {
      profBytes = (1024 * profFreq.longValue());
    }
    totChars = 0;
  }

  private void profileCache() {
    // Print out the current state of the cache
    long totHits = ObjectCache.getTotalHits(false);
    boolean listEmpty = true;

    // Build a list of the top N hits
    Iterator iterator = oc.getCacheKeySet().iterator();
    // Kept in descending order of length times hits, with at most maxProfSize entries.
    LinkedList topHits = new LinkedList();  // Use addFirst(), add(i, el) & removeLast()
    while (iterator.hasNext()) {
      String strKey = (String)iterator.next();
      CacheEntry cachedOutput = oc.getCacheEntry(strKey);
      // Seeds the list with the first key; the loop below then finds no larger score, and the
      // getLast check stops that entry being appended twice.
      if (listEmpty) {
        topHits.addFirst(cachedOutput);
        listEmpty = false;
      }
      // Compute the highest total char throughput
      boolean added = false;
      // The entry goes before the first entry with a strictly smaller score: with scores [20, 9],
      // "a" with 15 hits scores 15 and lands at index 1, giving [20, 15, 9].
      for (int i=0; i<topHits.size(); i++) {
        CacheEntry ceTop = (CacheEntry) topHits.get(i);
        String strObjTop = new String((byte[])ceTop.getDataNoHit()); 
        long totLenTop = (strObjTop.length() * ceTop.getHits(false));
        String strObjCur = new String((byte[])cachedOutput.getDataNoHit()); 
        long totLenCur = (strObjCur.length() * cachedOutput.getHits(false));
        if (totLenCur > totLenTop) {
          topHits.add(i, cachedOutput);
          if (topHits.size() > maxProfSize) {
            topHits.removeLast();
          }
          added = true;
          break;
        }
      }
      // Entries that beat nothing, including ties, are appended only while there is room.
      if (!added && topHits.size() < maxProfSize && topHits.getLast() != cachedOutput) {
        topHits.addLast(cachedOutput);
      }
    }

    // write out the profile file
    PrintWriter writerProf = null;
    PrintWriter writerTok = null;
    long cumHits = 0;
    long cumChars = 0;
    long cumCharsMissed = 0;
    try {
      writerProf = new PrintWriter(new BufferedWriter(new FileWriter(bcProfile)));
      writerTok = new PrintWriter(new BufferedWriter(new FileWriter(bcProfTokenFile)));
      writerProf.println("ByteCache Totals - Size:" + getCacheSize() + " Hits:" + totHits +
        " Misses:" + ObjectCache.getTotalMisses(false) + " Chars written:" + totChars);
      for (int i=0; i<topHits.size(); i++) {
        CacheEntry ce = (CacheEntry) topHits.get(i);
        String strObj = new String((byte[])ce.getDataNoHit());
        long hits = ce.getHits(false);
        long ioLen = strObj.length() * hits;
        long pcent = (hits*100)/totHits;
        cumHits += hits;
        long cumPcent = (cumHits*100)/totHits;
        long ioPcent = (ioLen*100)/totChars;
        cumChars += ioLen;
        // Each listed entry counts once as written directly, for the miss that first stored it.
        cumCharsMissed += strObj.length();
        long cumIOPcent = (cumChars*100)/totChars;
        writerProf.println((i+1) + " Object:'" + strObj + "'");
        writerProf.println("Hits:" + hits +
          " %:" + pcent + " Cum%:" + cumPcent +
          " Len:" + ioLen + " IO%:" + ioPcent + " CumIO%:" + cumIOPcent);
        // Tokens containing a newline get a length header and a close marker, the format
        // StaticByteCache.loadTokenFile reads back.
        if (strObj.indexOf('\n') != -1) {
          writerTok.println(bcMLTagOpen + strObj.length());
          writerTok.print(strObj);
          writerTok.println(bcMLTagClose);
        } else {
          writerTok.println(strObj);
        }
      }
      // Print out the total chars written by this profile
      long profChars = cumChars + cumCharsMissed;
      // Share of listed characters served from cache: "ab" with 10 hits gives cumChars 20 and
      // direct 2, so 2000 / 22 = 90.
      long effPcent = (cumChars*100)/profChars;
      writerProf.println("ByteCache Profile Summary - Depth:" + topHits.size() +
        " Total Chars Written:" + profChars + " Chars Written from Cache:" + cumChars +
        " Chars Written Directly:" + cumCharsMissed + " Effectiveness:" + effPcent);
      writerProf.close();
      writerTok.close();
    } catch (Exception e) {
      // A failure is printed and not rethrown, so get continues and the counter is still reset.
      System.out.println("ByteCacheProfiler caught:" + e);
    } finally {
      if (writerProf != null) {
        writerProf.close();
      }
      if (writerTok != null) {
        writerTok.close();
      }
    }
  }
}
