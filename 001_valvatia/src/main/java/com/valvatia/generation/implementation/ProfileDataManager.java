package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.generation.ProfileData;
import com.valvatia.model.ProfileDataSet;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileCache;
import com.valvatia.profiles.ProfileMapper;
import com.valvatia.profiles.ProfileSelection;
import com.valvatia.profiles.ProfileSelectionHandlerManager;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileUpdateValue;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>ProfileDataManager</code> is used to
 * select and store profiles used by profileable elements in the model.
 * 
*/
public class ProfileDataManager extends ProfileDataManagerBase
{

	/**
	 * Read once at class load. This names the selection handler used when a profile set names
	 * none, and always at design time. It falls back to "Explicit Handler".
	 */
	public static final String DEFAULT_SELECTION_PROPERTY_NAME = "valvatia.profiles.default.selection.handler";

	public static final String RUNTIME_PROFILES = "valvatia.runtimeProfiles";

	private HttpServletRequest request = null;
	private ModelInstanceCreator modelInstanceCreator = null;
	/**
	 * Set to true in getSelectedProfile once a preview map is found. No shown code sets it back to
	 * false for this instance.
	 */
	private boolean previewMode = false; 

	/*
	 * The default profile selection handler
	 */
	private static String defaultProfileSelectionHandler = BSConfig.getProperty(DEFAULT_SELECTION_PROPERTY_NAME,
	"Explicit Handler");

	// an object to help find the right selection handler
	private ProfileSelectionHandlerManager profileSelectionHandlerManager = new ProfileSelectionHandlerManager();

	private ProfileCache profileCache = ProfileCache.getProfileCache();
	/**
	 * Replaced on every buildProfileDataSet call. getProfileData returns the latest one, or null
	 * before the first call.
	 */
	private ProfileDataSet profileDataSet = null;
	private ProfileMapper profileMapper = null;

	public ProfileDataManager()
	{
		// With a null request, the in-use map, the preview map and session custom values are all
		// skipped.
		this(null, null);
	}

	public ProfileDataManager(HttpServletRequest request, ModelInstanceCreator _modelInstanceCreator)
	{
		this(request, _modelInstanceCreator, null);
	}

	public ProfileDataManager(HttpServletRequest request, ModelInstanceCreator _modelInstanceCreator, ProfileMapper _profileMapper)
	{
		this.request = request;
		this.modelInstanceCreator = _modelInstanceCreator;
		this.profileMapper = _profileMapper;
	}

	public ProfileData buildProfileDataSet(List profileSets, String strExplicitProfiles, String modelID)
	{
		// No profile set is treated as a runtime set.
		return buildProfileDataSet(profileSets, emptyList, strExplicitProfiles, modelID);
	}

	public ProfileData buildProfileDataSet(List profileSets, List runtimeProfileSetNames, String strExplicitProfiles, String modelID)
	{
		// The profile sets are passed so that a bare profile name can be bound to the only set. A
		// null or empty string gives a null map, and a malformed pair throws ModelRegenException.
		Map explicitProfiles = getExplicitProfiles(profileSets, strExplicitProfiles);
		return buildProfileDataSet(profileSets, runtimeProfileSetNames, strExplicitProfiles, explicitProfiles, modelID, false);
	}

	public ProfileData buildProfileDataSet(List profileSets, Map explicitProfiles, String modelID)
	{
		return buildProfileDataSet(profileSets, emptyList, explicitProfiles, modelID, false);
	}

	public ProfileData buildProfileDataSet(List profileSets, List runtimeProfileSetNames, Map explicitProfiles, String modelID, boolean isDesignTime)
	{
		String strExplicitProfiles = null;
		if (explicitProfiles != null && !explicitProfiles.isEmpty())
		{
			// Rebuilds the "set!profile" list, e.g. {A=x, B=y} gives "A!x,B!y" in map iteration
			// order. 35 per entry is only the initial buffer capacity.
			StringBuffer buff = new StringBuffer(35 * explicitProfiles.size());
			boolean addComma = false;
			Iterator iter = explicitProfiles.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				if (addComma)
				{
					buff.append(',');
				}
				else
				{
					addComma = true;
				}
				buff.append(entry.getKey());
				buff.append("!");
				buff.append(entry.getValue());
			}
			strExplicitProfiles = buff.toString();
		}
		return buildProfileDataSet(profileSets, runtimeProfileSetNames, strExplicitProfiles, explicitProfiles, modelID, isDesignTime);
	}
    
	/**
	 * Picks one profile per listed set, in list order, into a new ProfileDataSet. At runtime a
	 * selection or update failure propagates; at design time it is swallowed and that set is
	 * skipped.
	 */
	private ProfileData buildProfileDataSet(List profileSets, List runtimeProfileSetNames, String strExplicitProfiles, Map explicitProfiles, String modelName, boolean isDesignTime)
	{
		profileDataSet = new ProfileDataSet(profileMapper);
		profileDataSet.setExplicitProfiles(strExplicitProfiles);
		Map profilesInUse = getProfilesInUse(request);

		Iterator iterator = profileSets.iterator();
		while (iterator.hasNext())
		{
			String profileSetName = (String) iterator.next();
			if (profileMapper != null)
			{
				// The mapped name is used from here on: for selection, for the in-use key and for
				// the runtime check.
				profileSetName = profileMapper.getProfileSetName(profileSetName);
			}
			Profile profile = null;
			try
			{
				profile = getSelectedProfile(profileSetName, modelName, explicitProfiles, isDesignTime);
			}
			catch (WebAppRuntimeException e)
			{
				if (!isDesignTime)
					throw e;
			}

			if (profile != null)
			{
				// check if the profile needs to be updated
				Profile modifiedProfile = null;
				try
				{
					modifiedProfile = getUpdatedProfileValues(profileSetName, profile, modelName, explicitProfiles);
				}
				catch (WebAppRuntimeException e)
				{
					if (!isDesignTime)
						throw e;
					continue;
				}
				// This is an identity test. getUpdatedProfileValues returns the same instance
				// unless it found session custom values or changed values.
				boolean customValues = profile != modifiedProfile;
				if (customValues)
				{
					profile = modifiedProfile;
				}

				// Custom-valued profiles, and every profile once in preview, bypass the in-use
				// map, so an earlier stored instance cannot replace them.
				if (!previewMode && !customValues)
				{
					// Ensure a single profile is used per session
					profile = getProfileInUse(profilesInUse, profileSetName, profile);
				}

				// Membership is checked with the mapped name, so runtimeProfileSetNames must hold
				// mapped names.
				boolean isRuntime = runtimeProfileSetNames.contains(profileSetName);
				profileDataSet.addProfile(profileSetName, profile, customValues, isRuntime);
			}
		}
		return profileDataSet;
	}

	public HttpServletRequest getHttpServletRequest()
	{
		return request;
	}

	public ModelInstanceCreator getModelInstanceCreator()
	{
		return modelInstanceCreator;
	}

	/**
	* Get the map, kept in the request's <code>WebAppData</code>, tracking profiles used for each profiled element in the model 
	*/
	protected Map getProfilesInUse(HttpServletRequest request)
	{
		// Overrides the session-based base version: the map lives in the request's WebAppData. It
		// is created lazily and stored back so later calls share it. Returns null without a
		// request or WebAppData, which turns off instance reuse.
		Map profilesInUse = null;
		if (request != null)
		{
			WebAppData webAppData = (WebAppData)request.getAttribute("valvatia.WebAppData");
			if (webAppData != null)
			{
				profilesInUse = (Map)webAppData.get(PROFILES_IN_USE);
				if (profilesInUse == null)
				{
					profilesInUse = new HashMap();
					webAppData.put(PROFILES_IN_USE, profilesInUse);
				}
			}
		}
		return profilesInUse;
	}

	/**
	* Get the preview map of changed profile contents being previewed or saved to the server. 
	*/
	protected Map getPreviewProfileSets()
	{
		// Non-null only when preview data was put in WebAppData. Its presence is what turns
		// previewMode on.
		Map previewProfileSets = null;
		if (request != null)
		{
			WebAppData webAppData = (WebAppData)request.getAttribute("valvatia.WebAppData");
			if (webAppData != null)
			{
				previewProfileSets = (Map) webAppData.get("valvatia.profiles.preview.map");
			}
		}
		return previewProfileSets;
	}

	/**
	* Returns the <code>ProfileSelection</code> class for the 
	* supplied profile set.
	* @param profileSet <code>ProfileSet</code>
	* @param isDesignTime if in design time
	* @return The <code>ProfileSelection</code> object
	*/
	protected ProfileSelection getProfileSelectionInstance(ProfileSet profileSet, boolean isDesignTime)
	{
		ProfileSelection profileSelection = null;
		String handlerOrClass = profileSet.getProfileSelectionClass();

		// At design time the set's own handler or class is ignored.
		if (isDesignTime || handlerOrClass == null || handlerOrClass.length () == 0)
		{
			handlerOrClass = defaultProfileSelectionHandler;
		}

		// Any dot means a class name, so a handler name containing a dot would be loaded as a
		// class.
		if (handlerOrClass.indexOf('.') != -1)
		{
			// this is a class name
			profileSelection = (ProfileSelection) loadDynamicClass(handlerOrClass);
		}
		else
		{
			// this is a handler name
			profileSelection = profileSelectionHandlerManager.loadSelectionHandler(handlerOrClass);
		}

		return profileSelection;
	}

	/**
	* Returns the <code>Profile</code> for the supplied profile 
	* set name.
	* @param profileSetName The profile set name
	* @param modelName the name of the model
	* @param explicitProfiles The explicit profiles
	* @param isDesignTime if in design time
	* @return The given <code>Profile</code>.
	*/
	private Profile getSelectedProfile(String profileSetName, String modelName, Map explicitProfiles, boolean isDesignTime)
	{
		// Precedence: a name already chosen by the mapper wins unless an explicit profile is given
		// for this set. Otherwise the handler chooses a name, which is looked up in the preview
		// set first and then the cache. Throws if the set is unknown, no name results, or the name
		// is not found.
		Map previewProfileSets = null;
		String explicitProfileName = null;
		String profileName = null;
		Profile profile = null;		

		if (profileMapper != null)
		{
			profileName = profileMapper.getSelectedProfile(profileSetName);
		}		

		if (explicitProfiles != null && !explicitProfiles.isEmpty())
		{
			// explicit profiles specified so check for preview map
			previewProfileSets = getPreviewProfileSets();  
			// The preview map is only looked at when explicit profiles are given.
			if (previewProfileSets != null)
			{
				// the profile preview map should not be null only if we are in preview
				previewMode = true;
			}

			explicitProfileName = (String) explicitProfiles.get(profileSetName);
		}

		if (profileName != null && explicitProfileName == null)
		{
			// profile has been selected previously and needs to be used
			profile = ProfileCache.getProfileCache().getProfile(profileSetName, profileName);
			// This path skips the checks below, so a null from the cache is returned as is.
			return profile; // return the previous profile
		}

		ProfileSet profileSet = profileCache.getProfileSet(profileSetName);
		if ((profileSet == null))
		{
			String message = StringUtil.printf(Messages.getString("ProfileDataManager.0"), profileSetName); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, message);
			throw new WebAppRuntimeException(message);
		}

		ProfileSelection profileSelection = getProfileSelectionInstance(profileSet, isDesignTime);
		if (profileSelection != null)
		{
			// The handler gets the explicit name and its result replaces any name from the mapper.
			profileName = profileSelection.selectProfile(request, profileSet, modelName, explicitProfileName, modelInstanceCreator);
		}

		if (profileName == null)
		{
			String message = StringUtil.printf(Messages.getString("ProfileDataManager.1"), profileSetName); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, message);
			throw new WebAppRuntimeException(message);
		}
		else
		{
			if (previewMode && previewProfileSets != null)
			{
				// Previewed contents take precedence over the cached set.
				profileSet = (ProfileSet) previewProfileSets.get(profileSetName);
				if (profileSet != null)
				{
					profile = profileSet.getProfile(profileName);
				}
			}

			if (profile == null)
			{
				profile = ProfileCache.getProfileCache().getProfile(profileSetName, profileName);
			}
			
			if (profile == null)
			{
				String message = StringUtil.printf(Messages.getString("ProfileDataManager.2"), profileName, profileSetName); //$NON-NLS-1$
				LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, message);
				throw new WebAppRuntimeException(message);
			}
		}

		return profile;
	}

	/**
	* Returns the supplied <code>Profile</code> with updated values, or its custom values if present.
	 * @param profile The <code>Profile</code> to update.
	 */
	private Profile getUpdatedProfileValues(String profileSetName, Profile profile, String modelName, Map explicitProfiles)
	{
		// Session custom values win. Otherwise the set's value class may change a clone. When
		// nothing changed, the same instance comes back, which the caller relies on.
		ProfileSet profileSet = profileCache.getProfileSet(profileSetName);
		if ((profileSet == null))
		{
			String message = StringUtil.printf(Messages.getString("ProfileDataManager.3"), profileSetName); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, message);
			throw new WebAppRuntimeException(message);
		}

		if (request == null)
		{
			// Custom values need the session, so without a request the profile is unchanged.
			return profile; // need to have request to get custom values
		}

		// first need to check if the custom values of the profile are already present in the session wide custom profile values map 
		Map profileData = (Map) request.getSession().getAttribute("valvatia.profiles.custome.value.map");
		if (profileData != null)
		{
			// get the profile set from the map
			ProfileSet customProfileSet = (ProfileSet) profileData.get(profileSetName);
			if (customProfileSet != null)
			{
				// get the profile from the map
				Profile customProfile = customProfileSet.getProfile(profile.getName());
				if (customProfile != null)
				{
					// if custom profile exists use it
					return customProfile;
				}
			}
		}
		
		// at this point there is no custom profile found so need to check if the profile needs to be updated
		// Instantiate an object implementing ProfileUpdateValue and ask it for the correct profile
		ProfileUpdateValue	profileValueClass = (ProfileUpdateValue) getProfileUpdateValueClass(profileSet);
		if (profileValueClass != null)
		{
			String explicitProfileName = (explicitProfiles == null) ? null : (String) explicitProfiles.get(profileSet.getName());
			if (request != null)
			{
				// Tells the value class which set is being updated.
				request.setAttribute("valvatia.profiles.currentCustomValueProfileSet", profileSet.getName());
			}

			// make a copy of the profile so that we don't taint the later comparison below
			Profile profileCopy = (Profile) profile.clone();
			profileValueClass.updateProfileValues(request, profileCopy, modelName, explicitProfileName, modelInstanceCreator);
			
			// check if the values have changed
			if (!profile.equals(profileCopy))
			{
				// if changed use the updated profile
				profile = profileCopy;
			}
		}
		return profile;
	}

	public ProfileData getProfileData()
	{
		return profileDataSet;
	}

	public ProfileMapper getProfileMapper()
	{
		return profileMapper;
	}
}
