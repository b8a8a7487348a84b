package com.valvatia.common;

import com.valvatia.BSConfig;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenerationSource;
import com.valvatia.model.IProfileData;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed-size cache of generated results, matched by template identity and profile, with
 * least-recently-used eviction and periodic expiry.
 */
public class TemplateCache {
	private long lastTimeOutCheck = 0;
	private long timeOutMS;
	private int cacheSize;
	private CacheEntry[] cacheTable;

	private static volatile TemplateCache templateCache;

	private static final int DEFAULT_CACHE_SIZE = 7;
	private static final int DEFAULT_TIMEOUT =
		10; // This value is in minutes.

	private static final String CACHE_SIZE_PROPERTY =
		"valvatia.cache.model.size";
	private static final String TIMEOUT_PROPERTY =
		"valvatia.cache.model.timeOutMinutes";

	private TemplateCache(int cacheSize, int timeOutMinutes) {
		super();

		this.cacheSize = cacheSize;
		// Minutes are multiplied in int arithmetic before being stored as a long; the default 10
		// gives 10 * 60 * 1000 = 600000 ms.
		this.timeOutMS = timeOutMinutes * 60 * 1000;
		cacheTable = new CacheEntry[cacheSize];
	}
	/**
	 * Returns the shared cache, creating it on first use.
	 */
	public static TemplateCache getTemplateCache() {
		// Unlocked fast path; the synchronized creator checks again, so only one instance is ever
		// assigned.
		if (templateCache == null) {
			createTemplateCache();
		}
		return templateCache;
	}
	/**
	 * Creates the shared cache from the configured size and timeout.
	 */
	private static synchronized void createTemplateCache() {
		// Recheck to see if the cache has been created already.  This is
		// necessary since it may have been created before we got the lock.

		// TODO:  Note that there is a chance in this code that some threads will
		// block waiting for the lock when it isn't really necessary.
		// This won't cause program errors, it will just block for a short time.

		if (templateCache != null)
			return;

		int size =
			BSConfig.getPropertyInt(CACHE_SIZE_PROPERTY, DEFAULT_CACHE_SIZE);
		int timeout =
			BSConfig.getPropertyInt(TIMEOUT_PROPERTY, DEFAULT_TIMEOUT);

		templateCache = new TemplateCache(size, timeout);
	}
	/**
	 * Drops entries that have not been used within the timeout.
	 */
	private synchronized void checkStaleEntries(long currentTime) {
		long timeSinceLastCheck = currentTime - lastTimeOutCheck;

		// Scans at most once per quarter of the timeout, every 150000 ms with the default;
		// lastTimeOutCheck starts at 0, so the first call scans.
		if (timeSinceLastCheck > timeOutMS / 4) {
			lastTimeOutCheck = currentTime; // Only do this check every so often.

			for (int i = 0; i < cacheSize; i++) {
				CacheEntry entry = cacheTable[i];
				// Entries with no template are never expired by this scan.
				if (entry != null && entry.template != null) {
					long age = currentTime - entry.lastUsedTimeStamp;
					if (age > timeOutMS) { // The timeout has passed.
						cacheTable[i] = null;
					}
				}
			}
		}
	}

	/**
	 * Returns the cached result for the given source and profile, or null.
	 */

	public Object getGeneratedObjectFromCache(
			GenerationSource template, IProfileData profileData ) {
		// Results for models without an ID are never cached, and a size of zero turns the cache
		// off.
		if ( template.getModelID() == null || cacheSize == 0 ) {
			return null;
		}

		for ( int i = 0; i < cacheSize; i++ ) {
			CacheEntry entry = null;
			entry = cacheTable[i];
			// Templates must be the same instance; profiles must both be null or both non-null and
			// equal over the template's profile set entries, so equals is never called on a null
			// profile.
			if (	entry != null &&
					template == entry.template &&
					entry.regenResult != null &&
					(profileData == null) == ( entry.profileData == null) &&
					(	( profileData == null && entry.profileData == null ) ||
								profileData.equals( entry.profileData, template.getProfileSetEntries() ) ) ) {
				// Touching the timestamp moves this entry to the back of the eviction order;
				// expiry also runs on hits.
				entry.lastUsedTimeStamp = System.currentTimeMillis();
				entry.useCount++;
				checkStaleEntries(entry.lastUsedTimeStamp);
				return entry.regenResult;
			}
		}
		return null;
	}
	/**
	 * Stores a result in the cache, evicting the oldest entry if full.
	 */
	public synchronized void cacheRegenResult(	GenerationSource template, 
												Object regenResult, 
												IProfileData profileData ) {
		if (template.getModelID() == null || cacheSize == 0) {
			return;
		}

		// Always takes a fresh slot; an existing entry for the same template and profile is left
		// in place rather than replaced.
		int newIndex = findCacheSlot();
		CacheEntry cacheEntry = new CacheEntry(	template, 
												regenResult, 
												profileData);
		cacheTable[newIndex] = cacheEntry;
		checkStaleEntries(cacheEntry.lastUsedTimeStamp);
	}
	/**
	 * Returns number of entries.
	 */
	public int getCacheEntryCount() {
		int nEntries = 0;
		for (int i = 0; i < cacheSize; i++) {
			if (cacheTable[i] != null)
				nEntries++;
		}
		return nEntries;
	}
	/**
	 * Returns the cache size.
	 */
	public int getCacheSize() {
		return cacheSize;
	}
	/**
	 * Returns number of runmodel entries.
	 */
	public int getCacheRunmodelCount() {
		int nEntries = 0;
		for (int i = 0; i < cacheSize; i++) {
			// Entries whose result was cleared by clearCaches still hold a slot but are not
			// counted here.
			if (cacheTable[i] != null && cacheTable[i].regenResult != null)
				nEntries++;
		}
		return nEntries;
	}
	/**
	 * Returns list of run models in cache
	 */
	public List getCacheRunmodelList() {
		List list = new ArrayList();
		for (int i = 0; i < cacheSize; i++) {
			if (cacheTable[i] != null) {
				Object model = null;
				model = cacheTable[i].regenResult;
				if (model != null)
					list.add(model);
			}
		}
		return list;
	}
	/**
	* TODO:  This function needs to be synchronized.
	*/
	public void clearCaches(String modelName, boolean clearOutputCaches) {
		// A null modelName matches every entry. With clearOutputCaches only the web app output
		// cache is cleared and the entry stays usable; otherwise the result is nulled, so lookups
		// skip the entry until it expires or is evicted.
		for (int i = 0; i < cacheSize; i++) {
			CacheEntry entry = cacheTable[i];
			if (entry != null) {
				Object regenResult = null;
				GenerationSource gSource = entry.template;
				if (entry.regenResult != null) {
					regenResult = entry.regenResult;
					String strTemplateName = gSource.getModelID();
					if (modelName == null
						|| modelName.equals(strTemplateName)) {

						if (clearOutputCaches
							&& regenResult != null) {
							if (regenResult instanceof GenContainer) {
								WebAppImpl webApp = 
										WebAppUtils.getWebAppFromGenContainer(
													(GenContainer)regenResult);
								webApp.clearOutputCache();
							}
						}
						else
						{
							entry.regenResult = null;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns a free slot index, evicting the least recently used entry if none is free.
	 */
	private int findCacheSlot() {
		// First look for null
		for (int i = 0; i < cacheSize; i++) {
			// An empty slot is always preferred over evicting.
			if (cacheTable[i] == null)
				return i;
		}

		// We have to find the oldest one and toss that one.

		int oldestIndex = 0;

		// Reached only when every slot is filled, so no null check is needed; on equal timestamps
		// the lower index is evicted.
		for (int i = 1; i < cacheSize; i++) {
			long t = cacheTable[i].lastUsedTimeStamp;
			if (t < cacheTable[oldestIndex].lastUsedTimeStamp)
				oldestIndex = i;
		}

		cacheTable[oldestIndex] = null;

		return oldestIndex;
	}
}
