package com.valvatia.model;

import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.profiles.Profile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Profile holder which is persisted only if the contained profile has custom values
 */
public class ProfilePersistor implements Externalizable {

    private String strProfileSetName;
    private String strProfileName;
    private Profile profile;
    private boolean customValues = false;
    private boolean isRuntime = false;
    
    // Used to instantiate the object before readExternal
    public ProfilePersistor() {
        
    }
    
    /**
     * Constructor
     * @param strProfileSetName The Keyed name of the profile in a profile set
     * @param profile Reference to the profile
     * @param customValues True if the profile has custom database values defined for it
     * @param isRuntime true if the profile is a runtime one
     */
    public ProfilePersistor(String strProfileSetName, Profile profile, boolean customValues, boolean isRuntime) {
        this.strProfileSetName = strProfileSetName;
        // The profile must be non-null here, and its name is kept so it can be reloaded later.
        this.strProfileName = profile.getName();
        this.profile = profile;
        this.customValues = customValues;
        this.isRuntime = isRuntime;
    }
    
    /**
     * Constructor
     * @param strProfileSetName The Keyed name of the profile in a profile set
     * @param profile Reference to the profile
     * @param customValues True if the profile has custom database values defined for it
     */
    public ProfilePersistor(String strProfileSetName, Profile profile, boolean customValues) {
        this(strProfileSetName, profile, customValues, false);
    }

    /**
     * Get the reference to the profile. If it is not held, it is loaded
     * through the profile data manager by profile set and profile name.
     * @return Reference to the profile object
     */
    public Profile getProfile() {
        // After deserialization without custom values, the profile is null until this first call
        // loads it by set name and profile name.
        if (profile == null) {
            ProfileDataManager pd = new ProfileDataManager();
            profile = pd.getProfile(strProfileSetName, strProfileName);
        }
        return profile;
    }
    
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof ProfilePersistor) {
            ProfilePersistor comparePP = (ProfilePersistor)obj;
            // Loads both profiles before comparing. Only the profiles are compared, not the
            // names or flags.
            if (profile == null)
                getProfile();
            
            result = profile.equals(comparePP.getProfile());
            
        }
        return result;
    }
    
    /**
     * Read self from the stream
     * @param objIn Reference to the object input
     */
    public void readExternal (ObjectInput objIn)
        throws IOException, ClassNotFoundException {
        // The read order must match writeExternal exactly: two strings, two booleans, then the
        // profile only when customValues is true.
        strProfileSetName = objIn.readUTF();
        strProfileName = objIn.readUTF();
        customValues = objIn.readBoolean();
        isRuntime = objIn.readBoolean();
        if (customValues) {
            profile = (Profile)objIn.readObject();
        }
        else {
            profile = null;
        }
    }

    /**
     * Save self to the stream, including the profile if it has custom data
     * @param objOut Reference to the object output
     */
    public void writeExternal (ObjectOutput objOut)
        throws IOException {
        objOut.writeUTF(strProfileSetName);
        objOut.writeUTF(strProfileName);
        objOut.writeBoolean(customValues);
        objOut.writeBoolean(isRuntime);
        // Without custom values, no profile is written and readExternal leaves it null.
        if (customValues) {
            objOut.writeObject(profile);
        }
    }
    
    public String toString() {
        return getProfile().toString();
    }
    
    /**
     * true if the profile has custom database values defined for it
     * @return boolean true if there are custom data values
     */
    public boolean hasCustomValues() {
        return customValues;
    }
    
    /**
     * Is the underlying profile a runtime one
     */
    public boolean isRuntime() {
        return this.isRuntime;
    }
/**
 * @param profile The profile to set.
 */
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
