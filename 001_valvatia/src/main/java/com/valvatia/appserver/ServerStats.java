package com.valvatia.appserver;

import com.valvatia.appserver.logmanager.LogManager;
import com.valvatia.appserver.logmanager.ServerStatsLog;
import com.valvatia.appserver.logmanager.ServerStatsThread;
import com.valvatia.common.TemplateCache;
import com.valvatia.util.cache.CacheManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Process-wide counters indexed by the STAT_ constants. Each entry holds a count, a total elapsed
 * time in milliseconds and optional sub-entries per name.
 */
public class ServerStats
{
// Public constants
public static final int STAT_Sessions						= 0;
public static final int STAT_RestoredSessions				= 1;
public static final int STAT_ModelCacheEntries				= 2;
public static final int STAT_ModelCacheRegenEntries			= 3;
public static final int STAT_EngineRequests					= 4;
public static final int STAT_ModelsInstantiated				= 5;
public static final int STAT_Regens							= 6;
public static final int STAT_RegensFromCache				= 7;
public static final int STAT_OutputCacheHits				= 8;
public static final int STAT_OutputCacheMisses				= 9;
public static final int STAT_MemTotal						= 10;
public static final int STAT_MemFree						= 11;
public static final int STAT_MemInUse						= 12;
public static final int STAT_MethodCacheEntries				= 13;
public static final int STAT_ModelsInSessions				= 14;
public static final int STAT_ErrorsLogged					= 15;
public static final int STAT_SevereErrorsLogged				= 16;
public static final int STAT_WarningsLogged					= 17;
public static final int STAT_PeakSessions					= 18;
public static final int STAT_ActiveSessions					= 19;
public static final int STAT_ParallelModelRequests			= 20;
public static final int STAT_WebAppsInSessions				= 21;
public static final int STAT_WebAppRequests					= 22;
public static final int STAT_WebAppSOAPRequests				= 23;
public static final int STAT_WebAppMethodClassWritten		= 24;
public static final int STAT_WebAppJSPSourceWritten			= 25;
public static final int STAT_WebAppsInstantiated 			= 26;

/**
 * Not final: addServerStatsEvent raises it, so indexes from 27 up are handed out at run time after
 * the built-in stats.
 */
public static volatile int statCount                        = 27;

// Private variables
  // Stat types which are recorded only as runmodel items and left out of the current stats map
  private static HashSet obsolete = new HashSet();
  static {
    // Stats in this set are left out of getCurrentStats but still live in entries and are passed
    // to ServerStatsLog.
    obsolete.add(new Integer(STAT_ModelCacheEntries));
    obsolete.add(new Integer(STAT_EngineRequests));
    obsolete.add(new Integer(STAT_ModelsInstantiated));
    obsolete.add(new Integer(STAT_MethodCacheEntries));
    obsolete.add(new Integer(STAT_ModelsInSessions));
    obsolete.add(new Integer(STAT_WebAppsInSessions));
    obsolete.add(new Integer(STAT_ActiveSessions));
  }

  /**
   * Position i must hold the name of STAT_ constant i; the static block and getKeyIntValue both
   * rely on that order.
   */
  private static String[] names = new String[]
  {
    // entries MUST be in the same order as the static constant definitions above
    "Sessions",
    "RestoredSessions",
    "ModelCacheEntries",
    "ModelCacheRegenEntries",
    "EngineRequests",
    "ModelsInstantiated",
    "Regens",
    "RegensFromCache",
    "OutputCacheHits",
    "OutputCacheMisses",
    "MemTotal",
    "MemFree",
    "MemInUse",
    "MethodCacheEntries",
    "ModelsInSessions",
    "ErrorsLogged",
    "SevereErrorsLogged",
    "WarningsLogged",
    "PeakSessions",
    "ActiveSessions",
    "ParallelModelRequests",
    "WebAppsInSessions",
    "WebAppRequests",
    "WebAppSOAPRequests",
    "WebAppMethodClassWritten",
    "WebAppJSPSourceWritten",
    "WebAppsInstantiated"
  };

  private static SimpleDateFormat dateFormat = new SimpleDateFormat();

  // Array of entries for server stats
  private static ServerStatsEntry[]	entries = new ServerStatsEntry[statCount];
  private static long lastSnapshotTime = 0;

  static {
    // Initialize the stat entry array
    for (int i=0; i < statCount; i++) {
      entries[i] = new ServerStatsEntry(names[i]);
    }
  }

/**
 * Get a static (integer) value corresponding to a key, given one of the
 * class's named constants.  The comparison is case-insensitive.
 * @param keyValue - the key to compare
 */
public static int getKeyIntValue(String keyValue)
{
	// Returns -1 when no name matches; a null keyValue throws NullPointerException.
	for (int i=0; i < names.length; i++) {
	  if (keyValue.equalsIgnoreCase(names[i])) {
	    return i;
	  }
	}
	return -1;
}

public static String getName(int it)
{
    return names[it] ;
}

/**
 * Log an event specified by one of the ServerStats constant STAT_ entries.
 *
 * @param eventType entry in ServerStats
 */
public static void logEvent(int eventType)
{
  // No bounds check: an index outside 0 to statCount-1 throws ArrayIndexOutOfBoundsException.
  entries[eventType].count++;
}

/**
 * Log a timed event specified by one of the ServerStats constant STAT_ entries.
 *
 * @param eventType entry in ServerStats
 * @param elapsedTime time in milliseconds that event took.
 */
public static void logTimedEvent(int eventType, long elapsedTime)
{
  entries[eventType].count++;
  entries[eventType].totalElapsed += elapsedTime;
}

/**
 * Log a timed event specified by one of the ServerStats constant STAT_ entries.
 *
 * @param eventType entry in ServerStats
 * @param elapsedTime time in milliseconds that event took.
 * @param modelUri URI of model causing event.
 * @param webMethod name of web method causing event.
 */
public static void logTimedEvent(int eventType, long elapsedTime, String modelUri, String webMethod)
{
  // The elapsed time is added at the top level, again for the model and, when a method is given,
  // for the method, so each level has its own count and latency.
  ServerStatsEntry entry = entries[eventType];
  entry.count++;
  entry.totalElapsed += elapsedTime;

  // Log model sub-stats
  ServerStatsEntry modelSubEntry = logSubEntry(entry, elapsedTime, modelUri);

  if (webMethod != null) {
    // Log model/method sub-sub-stats
    logSubEntry(modelSubEntry, elapsedTime, webMethod);
  }
}

public static boolean isRunModelOnly(int eventType)
{
	 if (obsolete.contains(new Integer(eventType))) {
		 return true;
	 }
	return false;
}

/**
 * Set value of an entry specified by one of the ServerStats constant STAT_ entries.
 *
 * @param eventType entry in ServerStats
 * @param statValue statValue to place in the entry.
 */
public static void setEntry(int eventType, long statValue)
{
  // Overwrites the count instead of adding to it, for values that are levels rather than event
  // totals.
  entries[eventType].count = statValue;
}

public static synchronized int addServerStatsEvent(String name)
{
	    // A name already registered returns its existing index, so registering it again adds
	    // nothing.
	    for (int i = 0; i < statCount; i++) {
			if (entries[i].name.equals(name)) {
			    return i;
			}
	    }

	    // The arrays are grown by one by copying, not resized in place.
	    ServerStatsEntry[] newEntries = new ServerStatsEntry[statCount + 1];
		System.arraycopy(entries, 0, newEntries, 0, statCount);
		newEntries[statCount] = new ServerStatsEntry(name);
		newEntries[statCount].name = name;

	    String[] newNames = new String[statCount + 1];
		System.arraycopy(names, 0, newNames, 0, statCount);
		newNames[statCount] = name;
		names = newNames;
		entries = newEntries;
	    statCount++;
		
		//if logthread is running update the stats vector
		ServerStatsThread t = LogManager.getHandle().getServerStatsThread();
		// Called only after statCount and entries are updated, so initMatrix sees the new stat.
		if (t != null) {
			t.initMatrix();
		}

	    // The new stat takes the last slot; the first one added gets 27.
	    return statCount-1;
}

public static Map getCurrentStats(boolean reset)
{
  // Refreshes sessions, cache and memory values first; reset is passed on to the output cache
  // counters.
  getSnapshotValues(reset);

  TreeMap stats = new TreeMap();
  // Formatted with the default pattern and locale of SimpleDateFormat.
  synchronized (dateFormat) {
    stats.put("SnapshotTime", dateFormat.format(new Date()));
  }
  for (int i=0; i < statCount; i++) {
    if (!isRunModelOnly(i)) {
      addEntryToMap(entries[i], stats, null);
    }
  }
  return stats;
}

private static void addEntryToMap(ServerStatsEntry entry, Map stats, String prefix)
{
  String name = entry.name;
  if (prefix != null) {
    name = prefix + name;
  }
  String value = Long.toString(entry.count);
  stats.put(name, value);

  // Latency is the integer mean in milliseconds, e.g. totalElapsed 1050 over count 4 gives 262.
  if (entry.count > 0 && entry.totalElapsed != 0) { // only add a latency when there is timing information
	  String name_latency = name + "_Latency";
	  long latency = entry.totalElapsed/entry.count;
	  String value_latency = Long.toString(latency);
	  stats.put(name_latency, value_latency);
  } 
  
  // Recursively process any next-level entries
  if (entry.namedEntries != null) {
    // Sub-entries are keyed with the parent name and "_", e.g. "Regens_" plus the model, then "_"
    // plus the method, each with its own "_Latency".
    Object[] entries = entry.namedEntries.values().toArray();
    if (entries != null) {
      for (int i = 0; i < entries.length; i++) {
	addEntryToMap((ServerStatsEntry) entries [i], stats, name + '_');
      }
    }
  }
}

public static ServerStatsLog getServerStatsLog(boolean reset)
{
  getSnapshotValues(reset);

  // The log is built before the counts below are cleared.
  ServerStatsLog stats = new ServerStatsLog(entries);
  if (reset) {
    // Reset all counts and elapsed times
    for (int i = 0; i < statCount; i++) {
      ServerStatsEntry entry = entries[i];
      // Clears every stat, PeakSessions included, and drops all model and method sub-entries.
      entry.count = 0L;
      entry.totalElapsed = 0L;
      if (entry.namedEntries != null) {
	entry.namedEntries.clear();
      }
    }
  }

  return stats;
}

/**
 * Log a model-specific subentry corresponding to either a model or a model method
 *
 * @param entry entry in ServerStats
 * @param elapsedTime duration in milliseconds of the entry
 * @param name name of model entry
 * @return entry created for named model
 */
private static ServerStatsEntry logSubEntry(ServerStatsEntry entry, long elapsedTime, String name)
{
  // Looks up without the lock; creation goes through the synchronized createNamedEntryMap, which
  // checks again.
  if (entry.namedEntries == null) {
    createNamedEntryMap(entry, name);
  }

  ServerStatsEntry subEntry = (ServerStatsEntry) entry.namedEntries.get(name);
  if (subEntry == null) {
    createNamedEntryMap(entry, name);
    subEntry = (ServerStatsEntry) entry.namedEntries.get(name);
  }
  subEntry.count++;
  subEntry.totalElapsed += elapsedTime;
  return subEntry;
}

private static synchronized void createNamedEntryMap(ServerStatsEntry entry, String name)
{
  if ((entry.namedEntries != null) && (entry.namedEntries.get(name) != null)) {
    // Entry has been created by another thread
    return;
  }

  HashMap newEntries;
  if (entry.namedEntries != null) {
    // The map is cloned, extended and then swapped in, so a reader holding the old map never sees
    // it change.
    newEntries = (HashMap)entry.namedEntries.clone();
  } else {
    newEntries = new HashMap(23); // initial default set of model entries
  }

  ServerStatsEntry newEntry = new ServerStatsEntry(name);
  newEntries.put(name, newEntry);
  entry.namedEntries = newEntries;
}

private static void getSnapshotValues(boolean resetCounters)
{
  getHostedSessionSnapshotValues(resetCounters);

  TemplateCache	cache = TemplateCache.getTemplateCache();
  // Overwritten on each snapshot, so these are current levels, not accumulated counts.
  entries[STAT_ModelCacheEntries].count = cache.getCacheEntryCount();
  entries[STAT_ModelCacheRegenEntries].count = cache.getCacheRunmodelCount();

  CacheManager cm = CacheManager.getCacheManager();
  entries[STAT_OutputCacheHits].count	 = cm.getTotalHits(resetCounters);
  entries[STAT_OutputCacheMisses].count	 = cm.getTotalMisses(resetCounters);

  // the method cache count is always reported as zero
  entries[STAT_MethodCacheEntries].count = 0;

  // Set the memory information.
  Runtime	rt  = Runtime.getRuntime();
  long	total = rt.totalMemory();
  long	free  = rt.freeMemory();
  entries[STAT_MemTotal].count = total;
  entries[STAT_MemFree].count = free;
  // Heap in use in bytes, e.g. 512 MB total minus 128 MB free gives 384 MB.
  entries[STAT_MemInUse].count = total - free;
}

private static void getHostedSessionSnapshotValues(boolean resetCounters) {
  BowHttpSessionBindingListener listener = BowHttpSessionBindingListener.getInstance();
  if (listener != null) {
    // Set the current number of sessions
    int sessionCount   = listener.getNumSessions();
    entries[STAT_Sessions].count = sessionCount;
    // PeakSessions is a high-water mark raised only here, on a snapshot, so peaks between
    // snapshots are not seen.
    if (entries[STAT_Sessions].count > entries[STAT_PeakSessions].count)
      entries[STAT_PeakSessions].count = entries[STAT_Sessions].count;
    if (resetCounters) {
      lastSnapshotTime = System.currentTimeMillis();
    }
  }
}

public static String [] getStatsAttributes()
{
    // Returns the live array, not a copy.
    return names;
}
}
