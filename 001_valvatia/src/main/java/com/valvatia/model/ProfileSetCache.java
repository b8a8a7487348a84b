package com.valvatia.model;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.cache.CacheExpireEntry;
import com.valvatia.util.cache.ICacheCallBack;
import com.valvatia.util.cache.TimeBasedCache;

/**
 * Cache for the profile sets
 */
public class ProfileSetCache implements ICacheCallBack 
{

    private ProfileSetStorageManager profileStorage = null;
    private TimeBasedCache profileCache = null;
    private static volatile ProfileSetCache profileSetCache = null;
    
    private static final String CACHE_WAIT_TIME_PROPERTY = "valvatia.profiles.cache.waitTime"; //$NON-NLS-1$
    
    /**
     * Always true here, so the hit and miss counters are always registered.
     */
    private static boolean doStats = true; 
    private static final String CACHE_HITS = "ProfileSet cache hits"; //$NON-NLS-1$
    private static final String CACHE_MISSES = "ProfileSet cache misses"; //$NON-NLS-1$

    /**
     * Event ids returned by ServerStats when the counters are registered, then passed to logEvent.
     */
    private static int cacheHits;
    private static int cacheMisses;
    
    /**
     * Default constructor
     */
    private ProfileSetCache() {
        profileStorage = new ProfileSetStorageManager();
        profileCache = new TimeBasedCache(this, CACHE_WAIT_TIME_PROPERTY);
        if (doStats) {
            cacheHits = ServerStats.addServerStatsEvent(CACHE_HITS);
            cacheMisses = ServerStats.addServerStatsEvent(CACHE_MISSES);
        }
    }
    
    
    /**
     * Get the static instance of the cache manager for this JVM
     * @return ProfileSetCache static instance
     */
    public static ProfileSetCache getProfileSetCache() {
        // Checked without a lock first. createProfileSetCache checks again under the class lock so
        // only one instance is built.
        if (profileSetCache == null) {
            ProfileSetCache.createProfileSetCache();
        }
        return profileSetCache;
        
    }

    /**
     * Loads the profile set from storage and calculates its profile values
     * @param strName Name of the profile set
     * @return the profile set, or null if it could not be loaded
     */
    public Object getData(String strName) {
        ProfileSet profileSet = null;
        try {
            profileSet = profileStorage.getProfileSet(strName);
            if (profileSet != null) {
                // Values are calculated once when the set is loaded, not on each lookup.
                profileSet.calculateProfileValues();
            }
        }
        catch (ProfileException ps) {  LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ps);
                }
        return profileSet;
    }
    

    /**
     * This method should check to see that the profileset is valid for the given
     * cache entry. If the check fails, the cached entry is kept as valid.
     */
    public boolean isDataValid(String strName, CacheExpireEntry cacheEntry) {
        try {
            long timeName = profileStorage.lastModified(strName);
            ProfileSet ps = (ProfileSet)cacheEntry.getData();
            // The entry stays valid while the stored set is not newer than the cached one.
            if (timeName <= ps.getLastTimeModified()) {
                return true;
            }
        }
        catch (ProfileException ps) {     
            LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ps );
            // If the timestamp cannot be read, the cached entry is kept rather than dropped.
            return true;
        }
        return false; 
        
    }   
    
    /**
     * Used to update the server cache statistics
     */
    public void incrementCacheHit() {
        if (doStats) {
            ServerStats.logEvent(cacheHits);
        }
    }

    /**
     * Used to update the server cache statistics
     */
    public void incrementCacheMiss() {
        if (doStats) {
            ServerStats.logEvent(cacheMisses);
        }
    }    
    
    ///////////////////////// Cache Management ///////////////

    /**
     * Check to see if the profileset has changed or not
     * @param strProfileSetName Profile Set name
     * @param lastCheckedTime The last time the caller checked for this profile
     * @return True if profile has changed since the last time it checked
     */
    public boolean hasProfileSetChanged(String strProfileSetName, long lastCheckedTime) {
        return profileCache.hasDataChanged(strProfileSetName, lastCheckedTime);
    }

    /**
     * Remove a profile set from the cache
     * @param strProfileSetName Profile set name
     */
    public void removeCachedProfileSet(String strProfileSetName) {
        profileCache.removeCachedObject(strProfileSetName);
    }

    /**
     * Clear all profile sets from the cache
     */
    public void clearCachedProfileSets() {
        // Guards against a cache that was never created.
        if (profileCache != null) {
            profileCache.clearCache();
        }
    }
    
    /**
     * Get the profile object
     */
    public Profile getProfile(String strProfileSetName, String strProfileName) {
        Profile profile = null;
        ProfileSet profileSet = (ProfileSet) profileCache.getData(strProfileSetName);
        if(profileSet != null) {
            profile = profileSet.getProfile(strProfileName);
        }
        return profile;
    }

    /**
     * Get the profile set object
     */
    public ProfileSet getProfileSet(String strProfileSetName) {
        return (ProfileSet) profileCache.getData(strProfileSetName);
    }
    
    /**
     * Create the profile set cache object
     */
    private synchronized static void createProfileSetCache() {
        if (profileSetCache == null) {
            profileSetCache = new ProfileSetCache();
        }
    }
	

}
