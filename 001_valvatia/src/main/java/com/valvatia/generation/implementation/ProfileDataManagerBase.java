package com.valvatia.generation.implementation;

import com.valvatia.model.ModelRegenException;
import com.valvatia.model.ProfileSetCache;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.util.GenericClassFactory;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>ProfileDataManagerBase</code> is intended purely as an internal base class.
 * For public API please see <code>ProfileDataManager</code>
 * 
*/
public class ProfileDataManagerBase
{
	private ProfileSetCache profileSetCache = null;
	public static final String PROFILES_IN_USE = "valvatia.profilesInUse";
	/**
	 * StringTokenizer treats every character as a delimiter, so '!' and ':' each split a pair. The
	 * same string joins in-use keys.
	 */
	protected String profileSeparator = "!:";

	/**
	 * Shared by all instances, so it must never be added to.
	 */
	protected static final List emptyList = new ArrayList();

	public ProfileDataManagerBase()
	{
		profileSetCache = ProfileSetCache.getProfileSetCache();
	}

	public void removeCachedProfileSet(String strProfileSetName)
	{
		profileSetCache.removeCachedProfileSet(strProfileSetName);
	}

	public Profile getProfile(String strProfileSetName, String strProfileName)
	{
		return profileSetCache.getProfile(strProfileSetName, strProfileName);
	}

	public ProfileSet getProfileSet(String strProfileSetName)
	{
		return profileSetCache.getProfileSet(strProfileSetName);
	}

	public boolean hasProfileSetChanged(String strProfileSetName, long lastCheckedTime)
	{
		return profileSetCache.hasProfileSetChanged(strProfileSetName, lastCheckedTime);
	}

	protected Map getExplicitProfiles(String explicitProfiles)
	{
		return getExplicitProfiles(emptyList, explicitProfiles);
	}

	/**
	 * Parses pairs separated by ',' or '$', each split on '!' or ':'. For example, "A!x$B:y" gives
	 * {A=x, B=y}. Empty tokens are skipped, and a third part of a pair is ignored.
	 */
	protected Map getExplicitProfiles(List profileSets, String strExplicitProfiles)
	{
		if (strExplicitProfiles == null || strExplicitProfiles.length() == 0)
		{
			return null;
		}

		Map explicitProfileMap = new HashMap();
		StringTokenizer explicitProfiles = new StringTokenizer(strExplicitProfiles, ",$");

		while (explicitProfiles.hasMoreTokens())
		{
			String strProfileSet = null;
			String strProfile = null;
			String strProfileSetPair = explicitProfiles.nextToken();
			StringTokenizer profile = new StringTokenizer(strProfileSetPair, profileSeparator);

			if (profile.hasMoreTokens())
			{
				strProfileSet = profile.nextToken();
			}

			if (profile.hasMoreTokens())
			{
				strProfile = profile.nextToken();
			}
      
			// if we have only profile without the profile set and there is only one call in
			// the given directive then assume this profile is for that profile set   
			if (strProfileSet != null && strProfile == null && profileSets.size()== 1 &&
					explicitProfileMap.size() == 0)
			{
				// Only the first token may omit the set name, and only when exactly one set is
				// listed. Any later bare token throws below.
				explicitProfileMap.put(profileSets.get(0), strProfileSet);
			}
			else if (strProfileSet == null || strProfile == null)
			{
				String msg = StringUtil.printf(Messages.getString("ProfileDataManagerBase.0"), strExplicitProfiles); //$NON-NLS-1$
				throw new ModelRegenException(msg);
			}
			else
			{
				explicitProfileMap.put(strProfileSet, strProfile);
			}

		}

		return explicitProfileMap;
	}


	/**
	* Instantiates and returns the dynamically loaded class for the 
	* supplied class name.
	* @param className The class name to use.
	* @return The instantiated object.
	*/
	protected Object loadDynamicClass(String className) 
	{
		Object newInstance = null;

		// An empty or null name means no class is configured, and the caller gets null.
		if (className == null || className.length() == 0)
		{
			return null;
		}
		else
		{
			newInstance = GenericClassFactory.loadDynamicClass(className);
		}
		return newInstance;
	}

	/**
	* Returns the <code>ProfileSelection</code> class for the 
	* supplied profileSet.
	* @return The <code>ProfileSelection</code>
	*/
	protected Object getProfileSelectionClass(ProfileSet profileSet)
	{
		Object profileSelection = null; 
		String strSelectionClass = profileSet.getProfileSelectionClass();

		profileSelection = loadDynamicClass(strSelectionClass);

		return profileSelection;
	}

	/**
	* Returns the <code>ProfileUpdateValue</code> class for the 
	* supplied profile set.
	* @return The <code>ProfileUpdateValue</code>
	*/
	protected Object getProfileUpdateValueClass(ProfileSet profileSet)
	{
		Object profileUpdateValue = null;
		String strClassName = profileSet.getValueClass();

		profileUpdateValue = loadDynamicClass(strClassName);

		return profileUpdateValue;
	}

	/**
	* Get the session map tracking profiles used for each profiled element in the model 
	*/
	protected Map getProfilesInUse(HttpServletRequest request)
	{
		Map profilesInUse = null;
		if (request != null)
		{
			// getSession() creates a session if none exists.
			profilesInUse = (Map) request.getSession().getAttribute(PROFILES_IN_USE);

			if (profilesInUse == null)
			{
				profilesInUse = new HashMap();
				request.getSession().setAttribute(PROFILES_IN_USE, profilesInUse);
			}
		}
		return profilesInUse;
	}

	/** 
	 * Protected method that handles using the profile in use for the session. 
	 */
	protected Profile getProfileInUse(Map profilesInUse, String profileSetName, Profile profile) 
	{
		if (profilesInUse != null)
		{
			// E.g. set "A" and profile "x" give the key "A!:x".
			String profilesInUseKey = StringUtil.strcat(profileSetName, profileSeparator, profile.getName());
			Profile profileFromSession = (Profile) profilesInUse.get(profilesInUseKey); 
			// The first instance stored for a key is returned to every later caller.
			if (profileFromSession != null)
			{
				profile = profileFromSession;
			}
			else
			{
				profilesInUse.put(profilesInUseKey, profile);
			}
		}
		return profile;
	}



}
