package com.valvatia.model;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileMapper;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.services.base.TaggedData;
import com.valvatia.services.base.TreeWalker;
import com.valvatia.util.FastHashtable;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

/**
 * Holds one ProfilePersistor per profile set name. Entry names take the form
 * profileSetName:valueName.
 */
public class ProfileDataSet implements IProfileData,  Serializable{

    
    private FastHashtable profiles = new FastHashtable();
    
	/*This is used to specify a set of profile sets for this data set.
	 * Typically this will be used for those profiles that are not specified in the snapshot. 
	 * this list is specified in the snapshot as:
	 *  <ProfileSetDynamic>PST:profileName,PST:profileName,PST:profileName...</ProfileSetDynamic>
	 */
	private String explicitProfiles = null;
	
	//Used to do some mapping between profiles
	private ProfileMapper profileMapper = null;
	
    
    /**
     * Constructor
     */
    public ProfileDataSet() {
        
    }
    
    /**
     * Constructor with profile mapper used to map entries based on the user
     */
    public ProfileDataSet(ProfileMapper profileMapper) {
    	// A null mapper makes getMappedEntryName return names unchanged.
    	this.profileMapper = profileMapper;
    }
    
    /**
     * Add a profile to the set
     * @param strProfileSetName Name of the entry in the profile set
     * @param profile Reference to the profile within the profile set
     * @param customValues true if profile is customized
     * @param isRuntime true if the profile is a runtime one
     */
    public void addProfile(String strProfileSetName, Profile profile, boolean customValues, boolean isRuntime) {
        ProfilePersistor profilePersistor = new ProfilePersistor(strProfileSetName, profile, customValues, isRuntime);
        // A second profile added under the same set name replaces the first.
        profiles.put(strProfileSetName, profilePersistor);
    }
    
    /**
     * Add a profile to the set
     * @param strProfileSetName Name of the entry in the profile set
     * @param profile Reference to the profile within the profile set
     * @param customValues true if profile is customized 
     */
    public void addProfile(String strProfileSetName, Profile profile, boolean customValues) {
        addProfile(strProfileSetName, profile, customValues, false);
    }
    
    public boolean hasCustomValues(String profileSetName){
        boolean hasCustomValues = false;
        ProfilePersistor profilePersistor = (ProfilePersistor)this.profiles.get(profileSetName);
        if(profilePersistor!=null){
            hasCustomValues = profilePersistor.hasCustomValues();
        }
        return hasCustomValues;
    }
    
    /**
     * Given an entry name, check to see if this object has a profile entry mapper and used 
     * it to find the real entry to use.
     * @param profileSetEntryName
     * @return real name of the entry that this one maps to
     */
    public String getMappedEntryName(String profileSetEntryName){
    	
    	if(profileMapper != null){
    		profileSetEntryName = profileMapper.getEntryName(profileSetEntryName);
    	}
    	
    	return profileSetEntryName;
    }
    
    public String getProfileValue(String strName) throws ProfileException {
        String result = null;
        // The name is tried as given first, then through the mapper. If neither finds a value, a
        // RuntimeException is thrown rather than a ProfileException.
        ProfileValue profileValue = this.getProfileValueObject(strName);
        if(profileValue == null){
        	//check for remapping
        	String mappedName = this.getMappedEntryName(strName);
        	profileValue = this.getProfileValueObject(mappedName);
            if(profileValue == null){
            	String extStrPattern = Messages.getString("ProfileDataSet.1"); //$NON-NLS-1$
	            String extStrMessage = StringUtil.printf(extStrPattern, strName );
	            throw new RuntimeException( extStrMessage );
            }
        }
        if(profileValue.isRuntime()){
            
            // Runtime entries return a reference built from the requested name, not the mapped
            // one. For example, "Users:Color" gives "${Profile/Users/Color}".
            result = getRuntimeValueCode(strName);
        }
        else{
            result = profileValue.getData();
        }
        return result;
    }

    public boolean equals(Object oCompare) {
        boolean result = false;
        if (oCompare instanceof ProfileDataSet) {
            ProfileDataSet compare = (ProfileDataSet) oCompare;
            result = profiles.equals(compare.profiles);
        }
        return result;
    }
    
    public boolean equals(Object oCompare, MapOfLists objKeys) {
        // Only the set and entry names listed in objKeys are compared, so an empty key map yields
        // true. A missing set or entry on either side yields false.
        boolean result = true;
        if (oCompare instanceof ProfileDataSet) {
            ProfileDataSet compare = (ProfileDataSet) oCompare;
            
            Iterator profileSetNames = objKeys.getKeys();
            while ((result) && (profileSetNames.hasNext())) {
                String profileSetName = (String)profileSetNames.next();
                ProfilePersistor comparePP = (ProfilePersistor)compare.profiles.get(profileSetName);
                ProfilePersistor thisPP = (ProfilePersistor)this.profiles.get(profileSetName);
                
                //if either of these are null return false
                if(comparePP == null || thisPP == null) return false;
                
                //check each profile entry
                Iterator profileNames = objKeys.get(profileSetName);
                while ((result) && (profileNames.hasNext())) {
                    String profileName = (String)profileNames.next();
                    // getProfile may load the profile through ProfileDataManager if it is not
                    // held.
                    Profile prof1 = thisPP.getProfile();
                    Profile prof2 = comparePP.getProfile();
                    ProfileValue pv1 = prof1.getValue(profileName);
                    ProfileValue pv2 = prof2.getValue(profileName);
                    
                    //if either of these is null, return false
                    if(pv1 == null || pv2 == null) return false;
                    
                    // Runtime entries have no stored data to compare and always count as matching.
                    if(!pv1.isRuntime()) {
	                    String s1 = pv1.getData();
	                    String s2 = pv2.getData();
	                    // Exactly one null is a mismatch. Both null is a match.
	                    if (s1 == null ^ s2 == null) {
	                        result = false;
	                    }
	                    else if (s1 != null) {
	                        result = s1.equals(s2);
	                    }
                    }
                }
            }
        }
        else {
            result = false;
        }
        return result;
    }
    
    public String toString() {
        
        return profiles.toString();
    }
    
    /**
     * Return the name of the profile set. A profile set does not
     * have a name in itself, so this returns the comma separated
     * profileSetName:profileName pairs of the non-runtime profiles.
     */
    public String getName() {
        StringBuffer name = new StringBuffer();
        // Entries follow the table's enumeration order, and runtime profiles are left out.
        Enumeration names = profiles.keys();
        while (names.hasMoreElements()) {
            String key = (String)names.nextElement();
            ProfilePersistor profilePersistor = (ProfilePersistor)profiles.get(key);
            if (!profilePersistor.isRuntime()) {
                if (name.length() != 0) {
                    name.append(',');
                }
                name.append(key);
                name.append(":");  //$NON-NLS-1$
                name.append(profilePersistor.getProfile().getName());
            }
        }
        
        return name.toString();
        
    }
    
    /**
     * Runtime profiles are left out. Profiles with custom values add a checksum of their data, and
     * the others add their profile name, joined with '_'.
     */
    public String getUniqueKey() {
        StringBuffer name = new StringBuffer();
        Enumeration names = profiles.keys();
        while (names.hasMoreElements()) {
            String key = (String)names.nextElement();
            ProfilePersistor profilePersistor = (ProfilePersistor)profiles.get(key);
            if (!profilePersistor.isRuntime()) {
                if (name.length() != 0) {
                    name.append('_');
                }
                
                if (profilePersistor.hasCustomValues()) {
                    Profile profile = profilePersistor.getProfile();
                    name.append(getCustomValueKey(profile));
                }
                else {
                    name.append(profilePersistor.getProfile().getName());                    
                }
            }
        }
        
        String strName = name.toString();
        // long keys are replaced by a checksum, bumped until it does not collide with another key
        if (strName.length() > getMaxKeyLength()) {
            // Keys longer than getMaxKeyLength (default 70) become an Adler32 checksum. The static
            // keys map is shared by all instances. If checksum 12345 already stands for a
            // different key, 12346 is tried next, and so on until a free or matching slot is
            // found.
            long checksum = getChecksum(strName);
            String checksum_str = Long.toString(checksum);
            synchronized (keys) {
            String existing = (String) keys.get(checksum_str);
            while ((existing != null) && (!existing.equals(strName))) {
                checksum++;
                checksum_str = Long.toString(checksum);
                existing = (String) keys.get(checksum_str);
            }
            if (!keys.containsKey(checksum_str)) {
                keys.put(checksum_str, strName);
            }
            }
            strName = checksum_str;
        }
        
        return strName;
        
    }
    
    // build a unique key from all the data values of this profile.
    private String getCustomValueKey(Profile profile) {
        // Values are concatenated with no separator and null data is skipped, so only the joined
        // text affects the checksum.
        StringBuffer allData = new StringBuffer(""); //$NON-NLS-1$
        
        Iterator values = profile.getValues();
        while (values.hasNext()) {
            ProfileValue value = (ProfileValue)values.next();
            String data = value.getData();
            if (data != null) {
                allData.append(data);
            }
        }
        
        long checksum = getChecksum(allData.toString());
        return Long.toString(checksum);
    }
    
    private long getChecksum(String value) {
        // getBytes uses the platform default charset, so the checksum of non-ASCII text can differ
        // between JVMs.
        byte data[] = value.getBytes();
        Checksum cksum = new Adler32();
        cksum.update(data, 0, data.length);
        return cksum.getValue();        
    }

    /**
     * This method is for profiled instance data. It replaces all the tokens of
     * the feature that are profiled with the appropriate data.
     *
     * @param tdFeature the feature to be updated
     * @return a clone of the given feature with all the profiled tokens
     *	replaced by their real values. If the feature is not profiled,
     *	the parameter feature is returned by itself.
     */
     public TaggedData updateFeature(TaggedData tdFeature) {

         // Trap null (just in case)
         if (tdFeature != null) {
            TaggedData profiledFeature = null;
            TaggedData objNode = null;
            String strProfileToken = null;
            
            // The same instance is returned unless FeatureInputs carries profiled="true", compared
            // case-sensitively.
            TaggedData featureInputs = tdFeature.getChild("FeatureInputs");

            if (featureInputs == null) return tdFeature;
            String strProfiled = featureInputs.getAttribute("profiled");   //$NON-NLS-1$
            if (strProfiled == null || !strProfiled.equals("true"))  return tdFeature;  //$NON-NLS-1$
            
         // Duplicate in memory and get instance data
            profiledFeature = tdFeature.clone(true);
            TreeWalker treeWalker = new TreeWalker(profiledFeature);
            objNode = treeWalker.getNext();
            
            try {
	            while(objNode != null) {
		            strProfileToken = objNode.getAttribute("profile");   //$NON-NLS-1$
		            // Every node with a non-empty profile attribute has its text replaced by that
		            // entry's value.
		            if (strProfileToken != null && strProfileToken.length() > 0) {
			            String strProfileValue = getProfileValue(strProfileToken);
			            objNode.setText(strProfileValue);
		            }
		            objNode = treeWalker.getNext();
	            }
            }catch (ProfileException e) {
            	LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, e.getMessage());
            }
            return profiledFeature;
         }
         return tdFeature;
     }
     
     /**
     * Determines whether this feature is enabled as a general option with 
     * Presentation models. Does not test whether the feature has been disabled
     * for this snapshot.
     */
    public boolean isFeatureEnabled(TaggedData featureElement){
        boolean featureEnabled = true;
        //	first check for the Enabled xpath. If that does not exist check the attribute
        String enabled = featureElement.getExactElementText("FeatureInputs/Enabled"); 
        if (enabled == null) {
            String strEnabled = featureElement.getAttribute("enabled");
            featureEnabled = null == strEnabled || !"false".equals(strEnabled);
        }
        else {
            featureEnabled = !enabled.equalsIgnoreCase("false");
        }
        return featureEnabled;
    }
    
    public String getString(String entryName) {
        
        String result = null;
        // Every failure, including an unknown entry, is logged and turns into a null result.
        try {
            result = this.getProfileValue(entryName);
        } catch (Exception e) {
        	LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, e.getMessage());
        }
        return result;
    }

    public IXml getXml(String entryName){
        IXml result = null;
        String strValue = this.getString(entryName);
        // Null or empty values give null. Only values containing '<' are parsed as XML, and a
        // parse failure is logged and gives null.
        if(strValue != null && strValue.length() != 0){
	        if(strValue.indexOf('<') != -1){
	            try {
					result = XmlUtil.parseXml(strValue);
	            } catch (Exception e) {
	                String extStrPattern = Messages.getString("ProfileDataSet.2"); //$NON-NLS-1$
		            String extStrMessage = StringUtil.printf(extStrPattern, entryName );
	                LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.MODEL, extStrMessage, e);
	                result = null;
	            }
	        }
	        else{
	            result = XmlUtil.create(strValue);
	            result.setText(strValue);
	        }
        }
        return result;
    }
    
	public String getExplicitProfiles() {
		return explicitProfiles;
	}

	public void setExplicitProfiles(String explicitProfiles) {
		this.explicitProfiles = explicitProfiles;
	}


	/*
	 * Internally this method should be used to change a profile value. This
	 * should be used when switching profile values (either custom profile or set/case).
	 * NOTE: it only replaces a profile inside a set. The method does not aggregate to the
	 * profileSet level, in the sense that a null profileValue is passed in, the profileSet
	 * is still there, and not deleted.
	 * 
	 * No reference to model is used in this method
	 */
	public void updateProfile(String profileSetName, Profile profile){
		// An unknown set name is ignored. No new entry is added.
		ProfilePersistor profilePersistor = (ProfilePersistor) this.profiles.get(profileSetName);
		if(profilePersistor != null){
			profilePersistor.setProfile(profile);
		}
	}
		
	/*
	* System internal use to return the actual profile objects back
	*/

	public Profile getProfile(String strProfileSetName)
	{
		ProfilePersistor profilePersistor = (ProfilePersistor) this.profiles.get(strProfileSetName);
		if (profilePersistor == null) {
			return null;
		}
		return profilePersistor.getProfile();

	}
     
	/**
	 * Get a profile value object from the profile set
	 * @param strName Entry name in the form profileSetName:valueName
	 * @return Profile value object
	 */
	private ProfileValue getProfileValueObject(String strName) throws ProfileException {
		// The split is at the first colon, so "Users:a:b" looks up value "a:b" in set "Users".
		int iColon = strName.indexOf(':');
		if (iColon == -1)
		{
			String extStrPattern = Messages.getString("ProfileDataSet.0"); //$NON-NLS-1$
            String extStrMessage = StringUtil.printf(extStrPattern, strName);
            throw new ProfileException (extStrMessage);
		}

		// The set name is looked up as the first iColon characters of strName.
		ProfilePersistor profilePersistor = (ProfilePersistor) this.profiles.get(strName, 0, iColon);
		if (profilePersistor == null) {
			return null;
		}
		Profile profile = profilePersistor.getProfile();
		if (profile == null) {
			return null;
		}

		String ValueName = strName.substring(iColon + 1);
		return profile.getValue(ValueName);
	}
	
	//Runtime profile values are written as a ${Profile/set/entry} reference
	
    private static String getRuntimeValueCode(String name) {
        String result = null;
        // A name with no colon yields null.
        int iColon = name.indexOf(':');
        if(iColon != -1){
            String pst = name.substring(0, iColon);
            String pp = name.substring(iColon+1);
            result = getRuntimeValueCode(pst, pp);
        }
        return result;
    }
    private static String getRuntimeValueCode(String pst, String pp) {
        return new StringBuffer().append("${Profile/").append(pst).append("/") //$NON-NLS-2$ //$NON-NLS-3$
                .append(pp).append("}").toString(); //$NON-NLS-1$
    }


    //Max key length to use
    private static int maxKeyLength = -1;
    
    static public final String MAX_KEY_LENGHT_PROPERTY_NAME = "valvatia.profiles.maxKeyLength"; //$NON-NLS-1$
    static private Map keys = new Hashtable();
    
    public int getMaxKeyLength() {
        // Read once from BSConfig, with a second check under the class lock so concurrent first
        // calls load it only once.
        if(maxKeyLength < 0) {
            synchronized(this.getClass()) {
                if(maxKeyLength < 0) {
                    maxKeyLength = BSConfig.getPropertyInt(MAX_KEY_LENGHT_PROPERTY_NAME, 70);
                }
            }
        }
        return maxKeyLength;
    }
}
