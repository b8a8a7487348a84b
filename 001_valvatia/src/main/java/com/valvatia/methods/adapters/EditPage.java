package com.valvatia.methods.adapters;

import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/** 
 *
 * Supports the editpage custom data mechanism.
 *
 */
public class EditPage {
	
	/* The name for the attribute that will indicate the model name on the request. */
	public static String MODEL_NAME_PARM = "valvatia.model.name";

	/* The parameter/session var name where we store model data */
        public static String CUSTOM_DATA_PARM = "valvatia.custom.edit.data";
	
	
	/* This is the entry name key we use in the internal map for entries.
	 * We put an entry for each entry in each of the profile sets that is 
	 * explicitly referenced by the model.  */
	public static String EXPLICIT_PROFILE_SETS_ENTRY_NAME = "_explicit_profile";

	public static final String PORTLET_INFO_PARM = "valvatia.portletInfo";

	/**
	 * Only the presence of this request attribute matters; any value, even "false", means
	 * configure mode.
	 */
	public static final String PORTLET_CONFIGURE_MODE_PARM = "valvatia.portletConfigureMode";
	
	/* The name for the PortletInfo variable that we use on a web app interaction. */
	public static final String PORTLET_INFO_VAR_NAME = "_gen_portlet_info";

	
	/** Shared profile set storage manager for getting profile info. */
	protected static ProfileSetStorageManager profileStorage = new ProfileSetStorageManager();
	
	
	/** Map of Lists; contains profile set names as keys and list of profile entry names (strings) */
	protected MapOfLists mapOfEntries = null;
	
	
	/** A collection of profile sets that we don't iterate through explicitly, but for which 
	 * we need to create UI for the fixed profiles.  
	 * Either portlet instance -> explicit profiles  OR  model -> explicit profiles 
	 */
	protected Collection explicitProfileSets = new ArrayList();
	
	/** A collection of profile sets that we iterate through explicitly for 
	 * each entry in the profile def. 
	 * Either portlet instance -> [explicit] controlled profiles  OR  model -> profiles 
	 */
	protected Collection valueProfileSets = new ArrayList();

	protected String modelName=null;
	

	public EditPage() {

	}

	
	/**
	 * This method examines the model data and builds a list of entries.  Each entry contains
	 * the label to use in the UI, the default value and the input widget type and the number 
	 * of characters on a text entry.
	 * 
	 * The entries are then used in conjunction with an editor definition file 
	 * to produce the html around the text inputs.
	 * 
	 * @param webAppAccess
	 * @return an XML object with entries.
	 */
	public IXml getEntries(WebAppAccess webAppAccess) {
		
		// clear the current state.
		explicitProfileSets = new ArrayList();
		valueProfileSets = new ArrayList(); 
		// processInputs reads this map, so getEntries must run first on the same instance; until
		// then the field is null.
		mapOfEntries = new MapOfLists();
		
		// Throws if the request has no model name, before any entries are built.
		setModelName(webAppAccess);
		
		PortletInfo portletInfo = getPortletInfo(webAppAccess);
		boolean isConfigureMode = isConfigureMode(webAppAccess);
		if (portletInfo != null) {
			if (! isConfigureMode) {
				valueProfileSets = portletInfo.getRemappedProfileSets();
				explicitProfileSets = portletInfo.getExplicitProfileSets();
			} else {
				valueProfileSets = portletInfo.getRemappedConfigureProfileSets();
				explicitProfileSets = portletInfo.getExplicitConfigureProfileSets();
			}
		}

		IXml entries = XmlUtil.create("entries");

		// The model is read only without portlet info and outside configure mode. On this path the
		// value sets stay empty, so only Select entries are produced. In configure mode without
		// portlet info, both collections stay empty and no entries are returned.
		if (portletInfo == null && ! isConfigureMode) {
			// get the model from the model store
			SourceModelManager modelManager = SourceModelManager.getManager();
			SourceModel sourceModel = modelManager.load(modelName);

			// get the explicit profile sets.  These are the ones referenced 
			// explicitly in the model.
			explicitProfileSets = new ArrayList();
			for(Iterator i=sourceModel.getProfileSetNames().iterator(); i.hasNext();) {
				String profileSetName = (String) i.next();
				ProfileSet ps = profileStorage.getProfileSet(profileSetName);
				explicitProfileSets.add(ps);
			}
			
		}

		WebAppData webAppData = webAppAccess.getWebAppData();

		// Add entries for the explicit profile rows.
		Map profileData = (Map) webAppData.get(CUSTOM_DATA_PARM);
		// profileData is null until processInputs has stored something; the defaults are used
		// then.
		addExplicitProfileSetEntries(profileData, entries, explicitProfileSets);
		
		// for the value profile sets.
		addValueProfileSetEntries(profileData, entries, valueProfileSets);

		return entries;
	}
	
	protected void setModelName(WebAppAccess webAppAccess) {
		modelName = (String) webAppAccess.getHttpServletRequest().getAttribute(EditPage.MODEL_NAME_PARM);
		if(modelName == null) {
			throw new RuntimeException(Messages.getString("EditPage.0")); //$NON-NLS-1$
		}
		// clean up the model name
		modelName = SourceModelManager.cleanUpModelID(modelName);
	}

	/**
	 * @param webAppAccess
	 * @return the PortletInfo on the request, or null if there is none.
	 */
	protected PortletInfo getPortletInfo(WebAppAccess webAppAccess) {
		return (PortletInfo) webAppAccess.getHttpServletRequest().getAttribute(PORTLET_INFO_PARM);
	}
	

	/**
	 * @param webAppAccess
	 * @return true if the configure mode attribute is set on the request.
	 */
	protected boolean isConfigureMode(WebAppAccess webAppAccess) {
		return webAppAccess.getHttpServletRequest().getAttribute(PORTLET_CONFIGURE_MODE_PARM) != null;
	}

	/**
	 * A list of the entries that represent the profile sets explicitly referenced in the model,
	 * and thus not portlet profile sets.  
	 * For each, we have an entry with a select drop down that allows the user to select or default
	 * the profile.
	 * 
	 * @param profileData current profile data
	 * @param entries XML entries to set into the tpl
	 * @param explicitProfileSets the "explicit" profile sets obtained from the model
	 */
	protected void addExplicitProfileSetEntries(Map profileData, IXml entries, Collection explicitProfileSets) {
		// Only the names from the collection are used; each profile set is fetched again from
		// storage.
		for(Iterator i=explicitProfileSets.iterator(); i.hasNext();) {
			// the (explicit) profile set (referenced in the model) name.
			ProfileSet ps = (ProfileSet) i.next();
			String profileSetName = ps.getName();

			// get the profile set for this name (from storage).
			ps = profileStorage.getProfileSet(profileSetName);

			// get the value 
			String inputValue = null;
			
			// Put the entry in the map of entries.
			if (! mapOfEntries.contains(EXPLICIT_PROFILE_SETS_ENTRY_NAME, profileSetName)) {
				// The guard keeps one list entry per name even if the collection repeats a profile
				// set.
				mapOfEntries.put(EXPLICIT_PROFILE_SETS_ENTRY_NAME, profileSetName);
			}
			
			// if we have session/request values, get them.
			if (profileData != null) {
				// Keys are "set:entry", matching processInputs. For a profile set Region the key
				// is "_explicit_profile:Region" and the input name is "_explicit_profile_Region".
				inputValue = (String) profileData.get(
						EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName);
			}

			// set to default if not yet set.
			if (inputValue == null) {
				// With no stored choice, the Default profile is preselected.
				inputValue= "Default";
			}
			

			// create an entry to use when publishing the UI. 
			IXml entry = entries.addChildElement("entry");
			entry.addChildWithText("name", getInputName(EXPLICIT_PROFILE_SETS_ENTRY_NAME, profileSetName));
			entry.addChildWithText("prompt", ps.getName()+ " profile");
			entry.addChildWithText("value", inputValue);
			entry.addChildWithText("uitype", "Select");
			StringBuffer extra = new StringBuffer();
			// Comma-separated profile names with no trailing comma, e.g. "Default,Gold,Silver".
			for (Iterator iProfiles = ps.getProfiles(); iProfiles.hasNext();) {
				Profile profile = (Profile) iProfiles.next();
				extra.append(profile.getName());
				
				if (iProfiles.hasNext()) { 
					extra.append(",");
				}
				
			}
			entry.addChildWithText("extradata", extra.toString());
		}
	}

	/**
	 * @param profileData
	 * @param entries
	 * @param valueProfileSets
	 */
	protected void addValueProfileSetEntries(Map profileData, IXml entries, Collection valueProfileSets) {
		// For each profile set, we will see if we already have data for the profile.
		for (Iterator i=valueProfileSets.iterator(); i.hasNext(); ) {
			// the profile set name
			ProfileSet ps = (ProfileSet) i.next();
			String profileSetName = ps.getName();			
			addValueProfileEntries(profileData, profileSetName, entries);		
		}
	}

	/**
	 * This appends entries for the profile entry definitions in the profile with the given profile set name.  
	 * 
	 * @param profileData
	 * @param profileSetName
	 * @param entries
	 */
	protected void addValueProfileEntries(Map profileData, String profileSetName, IXml entries) {
		// <- get the profile set def. 
		ProfileSet profileSet = profileStorage.getProfileSet(profileSetName, "Default");
		ProfileDef profileDef = profileSet.getProfileDef();

		// -> look thru the profile entry definitions.
		for(Iterator i=profileDef.getEntries(); i.hasNext();) {
			ProfileDefEntry profileDefEntry = (ProfileDefEntry) i.next();

			String profileEntryName = profileDefEntry.getName();
			if( ! mapOfEntries.contains(profileSetName, profileEntryName))
				mapOfEntries.put(profileSetName, profileEntryName );
			
			String prompt = profileDefEntry.getUIPrompt();
			// The literal placeholder "Prompt" is replaced by the entry name.
			if (prompt.equals("Prompt"))
				prompt = profileEntryName;

			String inputName = getInputName(profileSetName, profileEntryName);
			String inputValue = null;
			// Precedence: the stored input, then the default profile's value, then an empty
			// string.
			if (profileData != null)
				inputValue = (String) profileData.get(profileSetName + ":" + profileEntryName);
			if (inputValue == null) {
				// get the value for the entry from the default profile.
				Profile profile = profileSet.getDefaultProfile();
				ProfileValue profileValue = profile.getValue(profileEntryName);
				if(profileValue != null) {
					inputValue = profileValue.getData();
				} else {
					inputValue = ""; //$NON-NLS-1$
				}
			}

			String uiType = profileDefEntry.getUIType();
				String extraData = profileDefEntry.getUIExtraData();

				if ("TextInput".equals(uiType)) { //$NON-NLS-1$
					// add default text size of 50
					if (extraData == null || extraData.length() == 0)
						extraData="50"; //$NON-NLS-1$
				}

				// <- create an entry to use when publishing the UI. 
			IXml entry = entries.addChildElement("entry"); //$NON-NLS-1$
			entry.addChildWithText("name", inputName); //$NON-NLS-1$
			entry.addChildWithText("prompt", prompt); //$NON-NLS-1$
			entry.addChildWithText("value", inputValue); //$NON-NLS-1$
			entry.addChildWithText("uitype", uiType); //$NON-NLS-1$
			entry.addChildWithText("extradata", extraData); //$NON-NLS-1$
		}
	}

	/**
	 * Examines the request inputs and collects the profile data.
	 *  
	 * The results are stored in the web app data under CUSTOM_DATA_PARM.  
	 * 
	 * @param webAppAccess
	 */
	public void processInputs(WebAppAccess webAppAccess) {
		RequestInputs requestInputs = webAppAccess.getRequestInputs();

		// collect the custom editor data as a map.
		Map profileData = new Hashtable();
		
		// Loop through the entries, get the value from the input, then put it in 
		// the map of profile data using the profileset:profile key.
		for(Iterator i=mapOfEntries.getKeys(); i.hasNext();) {
			String profileSetName = (String) i.next();
			for (Iterator j=mapOfEntries.get(profileSetName); j.hasNext();) {
				String profileEntryName = (String) j.next();
			
				// For the given profileSetName and profileEntryName, 
				// lookup the value of the request parameter to use for the profile value. 
				String inputName = getInputName(profileSetName, profileEntryName);

				// get the value
				String value = requestInputs.getInputValue(inputName);
				
				// A missing input is stored as "", and "" is not null. The next getEntries
				// therefore shows an empty value instead of the default profile value or
				// "Default".
				if (value != null) {
					// create an entry in the map we store.
					profileData.put(profileSetName + ":" + profileEntryName, value);
				} else {
					// handle the case where we don't get a value.
					profileData.put(profileSetName + ":" + profileEntryName, "");
				}
				
			}
		}
		WebAppData webAppData = webAppAccess.getWebAppData();
		// When no entries exist, nothing is stored and any earlier data stays in place.
		if (profileData.size() > 0 ) {
			webAppData.put(CUSTOM_DATA_PARM, profileData);
		}
	}

	
	
	/**
	 * Dots in the set name become underscores and the two names are joined with "_", e.g.
	 * ("app.user.Prefs", "color") gives "app_user_Prefs_color". An empty set name gives the entry
	 * name alone; a null or empty entry name gives the set name alone.
	 */
	protected String getInputName(String profileSetName, String profileEntryName) {
		String name = null;
		if (profileSetName.length() > 0) {
			name = profileSetName.replace('.', '_');
			if (profileEntryName != null && profileEntryName.length() > 0) {
				name = name + "_" + profileEntryName; //$NON-NLS-1$
			}
		} else {
			name = profileEntryName;
		}
		return name;
	}
	
}
