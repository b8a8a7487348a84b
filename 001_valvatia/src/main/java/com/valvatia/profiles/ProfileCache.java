package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.util.StringUtil;
import com.valvatia.util.cache.CacheExpireEntry;
import com.valvatia.util.cache.ICacheCallBack;
import com.valvatia.util.cache.TimeBasedCache;

import java.util.Iterator;

/**
 * Caches Profiles and ProfileSets loaded through the
 * ProfileSetStorageManager. Profiles are keyed by the ProfileSet name
 * and the Profile name separated by a colon.
 */
public class ProfileCache {
  private ProfileSetStorageManager profileStorage = null;
  private TimeBasedCache profileCache = null;
  private TimeBasedCache profileSetCache = null;
  /**
   * Built lazily by getProfileCache. createProfileCache checks again under the class lock so that
   * only one instance is created.
   */
  private static volatile ProfileCache profileCacheInstance = null;

  public static final String CACHE_WAIT_TIME_PROPERTY =
    "valvatia.profiles.cache.waitTime";
  public static final String CACHE_MAX_SIZE_PROPERTY =
    "valvatia.profiles.cache.maxSize";
  public static final String CACHE_MAX_AGE_PROPERTY =
    "valvatia.profiles.cache.maxAge";

  public static final int CACHE_DEFAULT_MAX_SIZE = 5000;
  public static final int CACHE_DEFAULT_MAX_AGE = 5;

  /**
   * Private constructor; use getProfileCache()
   */
  private ProfileCache() {
    profileStorage = new ProfileSetStorageManager();
    // The wait-time property is given in seconds and converted to milliseconds, so the default of
    // 60 becomes 60000. Both caches read the same three properties.
    profileCache = new TimeBasedCache(new ProfileCacheCallBack(),
      BSConfig.getPropertyInt(CACHE_WAIT_TIME_PROPERTY, 60) * 1000,
      BSConfig.getPropertyInt(CACHE_MAX_SIZE_PROPERTY,CACHE_DEFAULT_MAX_SIZE),
      BSConfig.getPropertyInt(CACHE_MAX_AGE_PROPERTY,CACHE_DEFAULT_MAX_AGE));
    profileSetCache = new TimeBasedCache(new ProfileSetCacheCallBack(),
      BSConfig.getPropertyInt(CACHE_WAIT_TIME_PROPERTY, 60) * 1000,
      BSConfig.getPropertyInt(CACHE_MAX_SIZE_PROPERTY,CACHE_DEFAULT_MAX_SIZE),
      BSConfig.getPropertyInt(CACHE_MAX_AGE_PROPERTY,CACHE_DEFAULT_MAX_AGE));
  }

  public static ProfileCache getProfileCache() {
    if ( profileCacheInstance == null )
      createProfileCache();
    return profileCacheInstance;
  }

  /**
   * Eliminates a Profile from the cache, only if the Profile name is the same
   * as the argument.
   * @param profileName the name of the Profile to remove
   */
  public void removeCachedProfile(String profileName) {
    // The argument must be the full cache key, the set name and the profile name joined by a
    // colon, or nothing is removed.
    profileCache.removeCachedObject(profileName);
  }

  /**
   * Removes a ProfileSet and all the Profiles associated with it
   * @param profileSet the profile set to remove from the cache
   */
  public synchronized void removeCachedProfileSet(ProfileSet profileSet) {
    if ( profileSet == null )
      return;
    // The colon is part of the prefix so that clearing set "Sales" does not also drop the
    // "SalesEast:..." entries.
    String prefix = profileSet.getName()+":";

		Iterator keys = profileCache.getCacheKeys();
		while(keys.hasNext())
		{
			String keyName = (String)keys.next();
			
			if(keyName.startsWith(prefix))
				keys.remove();
		}

    // The set entry is removed after its profile entries are gone.
    profileSetCache.removeCachedObject(profileSet.getName());
  }


  /**
   * Removes all of the changed Profiles of the given ProfileSet from the
   * cache so that they will be recalculated when they are next requested.
   * If a changed Profile is a container, the ProfileSet is removed as well.
   * @param profileSet the Profile Set whose Profiles are being checked
   */
  public void removeModifiedProfiles(ProfileSet profileSet) {
    Iterator profiles = profileSet.getProfiles();
    boolean modifiedContainer = false;
    while ( profiles.hasNext() ) {
      Profile profile = (Profile)profiles.next();
      if ( profile.hasChanged() ) {

        // Cache keys have the form "setName:profileName".
        profileCache.removeCachedObject(profileSet.getName()
          + ":" + profile.getName());
        if ( profile.isContainer() )
          modifiedContainer = true;
      }
    }
    // Only container profiles stay inside the cached set, because getData removes the others, so
    // only a changed container makes the cached set stale.
    if (modifiedContainer)
      profileSetCache.removeCachedObject(profileSet.getName());
  }

  /**
   * Tests if the given profile instance is the one held in cache
   */
  public boolean isProfileInCache(String profileSetName, Profile profile) {
    ProfileCachedObject profileCachedObject = (ProfileCachedObject)
      profileCache.getRawData(profileSetName + ":" + profile.getName());

    if ( profileCachedObject != null ) {
      // Checks for the very same instance, not for equal content.
      return ( profile == profileCachedObject.getProfile() );
    }
    return false;
  }

  /**
   * Clears the profile cache.
   */
  public void clearCachedProfiles() {
    // Both caches are created together in the constructor, so checking one of them covers both.
    if ( profileCache != null ) {
      profileCache.clearCache();
      profileSetCache.clearCache();
    }
  }

  /**
   * Method used to retrieve a Profile from the cache. If the profile
   * is not found, then null is returned.
   *
   * @param profileSetName the name of the ProfileSet that the Profile is in
   * @param profileName the name of the Profile to return
   *
   * @return the Profile if it is in the cache
   */
  public com.valvatia.profiles.Profile getProfile(String profileSetName,
    String profileName) {

    return getProfile(profileSetName + ":" + profileName);
  }

  /**
   * Method used to retrieve a Profile from the cache. If the profile
   * is not found, then null is returned.
   *
   * @param name the name of the ProfileSet that the Profile is in plus
   * the name of the Profile separated by a colon
   *
   * @return the Profile if it is in the cache
   */
  public com.valvatia.profiles.Profile getProfile(String name) {
    Profile profile = null;
    ProfileCachedObject profileCachedObject = (ProfileCachedObject)
      profileCache.getData(name);

    if ( profileCachedObject != null )
      profile = profileCachedObject.getProfile();

    return profile;
  }

  /**
   * Recursively called method that adds all parents'that
   * aren't in the ProfileSet to it.
   *
   * @param profileSet the ProfileSet to containing the Profile
   * @param parentName the name of the parent being examined.
   */
  private void addParentsToProfileSet(ProfileSet profileSet,
    String parentName) {
    // An empty parent name, as on "Default", ends the walk. The walk also stops at the first
    // parent that is already in the set.
    if ( (parentName != null) && (parentName.length() > 0) ) {
      Profile profile = profileSet.getProfile(parentName);

      if ( profile == null ) {
        // The parent isn't in the ProfileSet yet, retrieve it
        profile = getProfile(profileSet.getName(),parentName);

        // A parent that cannot be found ends the walk without an error.
        if ( profile != null ) {
          if ( !profileSet.containsProfile(profile) )
            profileSet.addProfile(profile);

          addParentsToProfileSet(profileSet,profile.getParent());
        }
      }
    }
  }

  /**
   * Retrieve a ProfileSet from cache.
   *
   * @param profileSetName the name of the ProfileSet to return
   * @return the ProfileSet in the cache
   */
  public com.valvatia.profiles.ProfileSet getProfileSet(String
    profileSetName) {
    ProfileSet profileSet = null;

    profileSet = (ProfileSet)profileSetCache.getData(profileSetName);
    return profileSet;
  }

  private static synchronized void createProfileCache() {
    if ( profileCacheInstance == null )
      profileCacheInstance = new ProfileCache();
  }

  /**
   * Simple inner class for managing the cache of Profiles
   */
  public class ProfileCacheCallBack implements ICacheCallBack {
    private boolean doStats = true;
    private final String CACHE_HITS = "Profile cache hits";
    private final String CACHE_MISSES = "Profile cache misses";
    private int cacheHits;
    private int cacheMisses;

    ProfileCacheCallBack() {

      if ( doStats ) {
        cacheHits = ServerStats.addServerStatsEvent(CACHE_HITS);
        cacheMisses = ServerStats.addServerStatsEvent(CACHE_MISSES);
      }
    }

    /**
     * Loads data from storage so that it can be put into cache
     *
     * @param name this will be the name of the profile with the
     * parent ProfileSet attached in front of it and separated by a colon
     * @return ProfileCachedObject the cache representation of our profile
     * @throws RuntimeException if the name contains no colon
     */
    public Object getData(String name) {
      ProfileSet profileSet = null;
      Profile profile = null;
      // Splits at the first colon, so "Sales:Gold:1" gives set "Sales" and profile "Gold:1". A set
      // name that contains a colon would be split in the wrong place.
      int index = name.indexOf(':');

      if ( index != -1 ) {
        String profileSetName = name.substring(0,index);
        String profileName = name.substring(index+1);

        // This goes through the set cache, so a set that is not cached is loaded from storage
        // here.
        profileSet = getProfileSet(profileSetName);

        if ( profileSet != null ) {
          profile = profileStorage.getProfile(profileSetName,profileName);
          if ( profile != null ) {
            // The cached set is shared by every profile entry built from it, so it is changed and
            // recalculated under its own lock. The set's isDataValid takes the same lock.
            synchronized (profileSet) {
              addParentsToProfileSet(profileSet,profile.getParent());
              profileSet.modifyProfile(profile);
              profileSet.calculateProfileValues();
              // Takes the calculated instance held by the set, which may differ from the one just
              // read from storage.
              profile = profileSet.getProfile(profileName);
              // Non-container profiles are dropped from the shared set once their values are
              // calculated, so the set keeps only the profiles that others inherit from.
              if (!profile.isContainer()) {
                profileSet.removeProfile(profileName);
              }
            }
          }
        } 
        //return the object we just created
        return ((profileSet != null) && (profile != null)) ?
          new ProfileCachedObject(profileSet,profile) : null;
      } else
        throw new RuntimeException(StringUtil.printf(
          ProfileRes.getString("ProfileCache.0"), name));
    }

    /**
     * Method to see if the object was valid or not.
     * This also checks that the <code>ProfileSet</code> holding the
     * <code>Profile</code>'s parents' is still the cached one.
     *
     * @param name the name of the profile with the profile set
     * that contains it tacked in front of it and separated by a colon
     *
     * @param cacheEntry the cache object that holds the Profile
     * @return true if the Profile is still valid in cache
     * @throws RuntimeException if the name contains no colon
     */
    public boolean isDataValid(String name, CacheExpireEntry cacheEntry) {
      int index = name.indexOf(':');

      if ( index != -1 ) {
        String profileSetName = name.substring(0,index);
        String profileName = name.substring(index+1);
        ProfileCachedObject profileCachedObject = (ProfileCachedObject)
          cacheEntry.getData();
        if (profileCachedObject == null) 
          return false;
        Profile profile = profileCachedObject.getProfile();
        ProfileSet profileSet = profileCachedObject.getProfileSet();
        // First make sure it's parent ProfileSet is still valid
        boolean parentsInCache = profileSetCache.isObjectInCache(profileSetName,profileSet);
        if ( !parentsInCache ) {
          return false;
        }
        long lastModified = profileStorage.getLastModified(profileSetName,profileName);

        // Stale when storage holds a newer version than the one that was calculated.
        if ( lastModified > profile.getLastModified() ) {
          return false;
        }
        return true;
      } else
        throw new RuntimeException(StringUtil.printf(
          ProfileRes.getString("ProfileCache.1"), name));
    }

    /**
     * Increments the number of cache hits seen by the cache
     */
    public void incrementCacheHit() {
      if ( doStats )
        ServerStats.logEvent(cacheHits);
    }

    /**
     * Increments the number of cache misses seen by the cache
     */
    public void incrementCacheMiss() {
      if ( doStats )
        ServerStats.logEvent(cacheMisses);
    }
  }

  /**
   * Simple inner class for managing the cache of ProfileSets
   */
  public class ProfileSetCacheCallBack implements ICacheCallBack {
    private boolean doStats = true;
    private final String CACHE_HITS = "Profile Set cache hits";
    private final String CACHE_MISSES = "Profile Set cache misses";
    private int cacheHits;
    private int cacheMisses;

    ProfileSetCacheCallBack() {

      if ( doStats ) {
        cacheHits = ServerStats.addServerStatsEvent(CACHE_HITS);
        cacheMisses = ServerStats.addServerStatsEvent(CACHE_MISSES);
      }
    }

    /**
     * Loads data from storage so that it can be put into cache
     * @param profileSetName the name of the <code>ProfileSet</code>
     * @return the loaded <code>ProfileSet</code>
     */
    public Object getData(String profileSetName) {

      return profileStorage.getProfileSet(profileSetName,
        IProfileDefines.emptyIterator);
    }

    /**
     * Method to see if the object was valid or not.
     *
     * @param profileSetName the name of the <code>ProfileSet</code>
     *
     * @param cacheEntry the cache object that holds the ProfileSet
     * @return true if none of the ProfileSet's Profiles were modified in storage
     */
    public boolean isDataValid(String profileSetName, CacheExpireEntry
      cacheEntry) {
      // The set is stale as soon as any profile it holds is newer in storage than the copy held in
      // the set.
      ProfileSet profileSet = (ProfileSet)cacheEntry.getData();
      synchronized (profileSet) {
        Iterator profiles = profileSet.getProfiles();
        while ( profiles.hasNext() ) {
          Profile profile = (Profile)profiles.next();
          long lastModified = profileStorage.getLastModified(profileSetName, 
            profile.getName());
          if ( lastModified > profile.getLastModified() ) {
            return false;
          }
        }
        return true;
      }
    }

    /**
     * Increments the number of cache hits seen by the cache
     */
    public void incrementCacheHit() {
      if ( doStats )
        ServerStats.logEvent(cacheHits);
    }

    /**
     * Increments the number of cache misses seen by the cache
     */
    public void incrementCacheMiss() {
      if ( doStats )
        ServerStats.logEvent(cacheMisses);
    }
  }

  /**
   * This is a package protected static
   * class. It allows the cache to get the <code>ProfileSet</code>
   * as well as the <code>Profile</code>.
   */
  static class ProfileCachedObject {
    private Profile profile;
    private ProfileSet profileSet;

    public ProfileCachedObject(ProfileSet profileSet, Profile profile) {
      this.profileSet = profileSet;
      this.profile = profile;
    }

    public Profile getProfile() {
      return this.profile;
    }

    public ProfileSet getProfileSet() {
      return profileSet;
    }
  }

}
