package com.valvatia.util.cache;

import com.valvatia.common.TemplateCache;
import com.valvatia.generation.GenContainer;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.Iterator;
import java.util.List;

/**
 * Manager for Runmodel output caching.
 */
public class CacheManager {

	/**
	 * Created lazily on first request.
	 */
	private static CacheManager cacheManager = null; // our singleton instance

	/** private; use getCacheManager() */
	private CacheManager() {
	}

	/**
	 * The unlocked check skips the lock once the instance exists; createCacheManager checks again
	 * under the lock so only one instance is made.
	 */
	public static CacheManager getCacheManager() {
		if (cacheManager == null)
			createCacheManager();
		return cacheManager;
	}

	private static synchronized void createCacheManager() {
		if (cacheManager == null) {
			cacheManager = new CacheManager();
		}
	}
	
	
	/**
	 * Turn on/off the output caching
	 * @param enable <code>true</code> to enable or <code>false</code> to disable.
	 */
	public void enable(boolean enable) {
		// Applies to every model through WebAppImpl, not to one model.
		WebAppImpl.enableOutputCaching(enable);
	}

	/**
	 * Clear all output caches.
	 * 
	 */
	public void clear() {
		TemplateCache templateCache = TemplateCache.getTemplateCache();
		// A null model name selects all models; true selects the full clear.
		templateCache.clearCaches(null, true);
	}

	/**
	 * Clear the output cache for the given name
	 * 
	 * @param modelName
	 *            The name of the runmodel to clear the output caches for.
	 *  
	 */
	public void clear(String modelName) {
		TemplateCache templateCache = TemplateCache.getTemplateCache();
		templateCache.clearCaches(modelName, true);
	}

	/**
	 * clearWebAppCache.  Clears the caches of all models without the full clear.
	 * 
	 */
	public void clearWebAppCache() {
		TemplateCache templateCache = TemplateCache.getTemplateCache();
		// false selects the clear that stops short of the full clear.
		templateCache.clearCaches(null, false);
	}

	/**
	 * clearWebAppCache.  Clears the caches of the given model without the full clear.
	 * 
	 */
	public void clearWebAppCache(String modelName) {
		TemplateCache templateCache = TemplateCache.getTemplateCache();
		templateCache.clearCaches(modelName, false);
	}
	
	
	/**
	 * clearRunModelCache.  Same as clearWebAppCache.
	 * 
	 */
	public void clearRunModelCache() {
		clearWebAppCache();
	}

	/**
	 * clearRunModelCache.  Same as clearWebAppCache.
	 * 
	 */
	public void clearRunModelCache(String modelName) {
		clearWebAppCache(modelName);
	}
	
	
    public com.valvatia.util.IXml getCacheStatistics(boolean resetCounters) {
       TaggedData tdStats = new TaggedData("CacheStats");
    
	   TemplateCache templateCache = TemplateCache.getTemplateCache();
       List list = templateCache.getCacheRunmodelList();
       for (Iterator iterator = list.iterator(); iterator.hasNext();)
       {
          // Only GenContainer entries are reported; other objects, and models without an output
          // cache, are left out.
          Object genObject = iterator.next();
          ObjectCache objectCache = null;
          String name = null;
          if (genObject instanceof GenContainer) {
          	WebAppImpl webApp = WebAppUtils.getWebAppFromGenContainer((GenContainer) genObject);
          	objectCache = webApp.getOutputCache();
          	name = webApp.getModelName();
          }
          if (objectCache != null) {
             TaggedData tdModel = tdStats.addElement("CachedModel");
             tdModel.addElementWithText("Name", name);
             // With resetCounters true this also zeroes the process-wide totals.
             objectCache.getCacheStatistics(tdModel, resetCounters);
          }
       }
      	return tdStats;
    }

    
	
    /**
     * These totals are static in CacheEntry, so they cover every ObjectCache in the process,
     * ByteCacheProfiler's included.
     */
    public long getTotalMisses(boolean resetCounters) {
        return ObjectCache.getTotalMisses(resetCounters);
    }

    public long getTotalHits(boolean resetCounters) {
        return ObjectCache.getTotalHits(resetCounters);
    }

}
