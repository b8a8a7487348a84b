package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.util.GenericClassFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps one IProfileSetStorage handler, picked through a configuration property, and keeps
 * ProfileCache in step after writes, renames and deletes made through this class.
 */
public class ProfileSetStorageManager {
    public final static String STORAGE_HANDLER_PROPERTY_NAME = "valvatia.profiles.storage.handler";
    private final static String UNIQUEIDPREFIX = "valvatia.profiles.uniqueIDPrefix";
    private final static String PROFILESET = "profileset.";

    protected IProfileSetStorage storageHandler = null;

    public ProfileSetStorageManager() {
        this(null);
    }

    /**
     * Uses the handler class named by the valvatia.profiles.storage.handler property.
     */
    public ProfileSetStorageManager(String strUserName) {
        this(strUserName, STORAGE_HANDLER_PROPERTY_NAME);
    }

    /**
     * The handler is created by GenericClassFactory from the property named here. The user name
     * goes to the handler only when it is non-null, so a null name leaves the handler's own
     * default.
     */
    public ProfileSetStorageManager(String strUserName, String strStorageHandlerPropertyName) {
        GenericClassFactory factory = new GenericClassFactory(strStorageHandlerPropertyName);
        if (factory != null) {
            storageHandler = (IProfileSetStorage) factory.createHandler();
        }
        if (strUserName != null) {
            storageHandler.setUserName(strUserName);
        }
    }

    /**
     * Gets the List of all of the known ProfileSetDescriptions.
     * 
     * @return The ProfileSetDescription List.
     * @throws ProfileException
     */
    public List getProfileSetDescriptions() throws ProfileException {
        return storageHandler.readProfileSetDescriptions();
    }

    /**
     * Gets the ProfileSetDescription for the specified profile set.
     * 
     * @param strId
     *            The ProfileSet Name or ID.
     * @return The ProfileSetDescription.
     * @throws ProfileException
     */
    public ProfileSetDescription getProfileSetDescription(String strId) throws ProfileException {
        return storageHandler.readProfileSetDescription(strId);
    }

    /**
     * Gets the List of all of the ProfileSetDescriptions whose last modified date was after the specified
     * date/time
     * 
     * @param time
     *            The last modified date/time to use in the search.
     * @return The ProfileSetDescription List.
     * @throws ProfileException
     */
    public List getProfileSetDescriptions(long time) throws ProfileException {
        return storageHandler.readProfileSetDescriptions(time);
    }

    /**
     * Gets the specified profile set.
     * 
     * @param profileSetName
     *            The name of the profile set
     * @return The ProfileSet, or null if not found.
     * @throws ProfileException
     */
    public ProfileSet getProfileSet(String profileSetName) throws ProfileException {
        return storageHandler.readProfileSet(profileSetName);
    }

    /**
     * Gets an iterator over the child profiles (name strings) of the specified profile.
     * 
     * @param profileSetName
     *            The name of the profile set
     * @param parentProfile
     *            The name of the profile to get children from.
     * @param onlyContainers
     *            Flag to indicate if only investigate containers.
     * @return The list of child names.
     * @throws ProfileException
     */
    public Iterator getChildProfiles(String profileSetName, String parentProfile, boolean onlyContainers)
            throws ProfileException {
        return storageHandler.getChildProfiles(profileSetName, parentProfile, onlyContainers);
    }

    /**
     * Gets part of a profile set
     * 
     * @param profileSetName
     *            The name of the profile set
     * @param profileNames
     *            Iterator of profile names for profiles to load from the profile set.
     * @return The created ProfileSet.
     * @throws ProfileException
     */
    public ProfileSet getProfileSet(String profileSetName, Iterator profileNames) throws ProfileException {
        return storageHandler.readProfileSet(profileSetName, profileNames);
    }

    /**
     * Gets part of a profile set
     * 
     * @param profileSetName
     *            The name of the profile set
     * @param profileName
     *            Name of a profile to get from the profile set.
     * @return The created ProfileSet.
     * @throws ProfileException
     */
    public ProfileSet getProfileSet(String profileSetName, String profileName) throws ProfileException {
        // Wraps the one name in a one-element list so the iterator overload does the loading. A
        // null profileName is added as a list element.
        List profileNames = new ArrayList();
        profileNames.add(profileName);

        return getProfileSet(profileSetName, profileNames.iterator());
    }

    /**
     * Change the name of a profile within a profileset.
     * 
     * @param profileSetName
     *            ProfileSet Name
     * @param profileName
     *            Name of profile to change name of
     * @param newName
     *            New Name of profile
     * @throws ProfileException
     */
    public void renameProfile(String profileSetName, String profileName, String newName) throws ProfileException {
        // Storage is renamed first. If the rename throws, the cache is left as it was.
        storageHandler.renameProfile(profileSetName, profileName, newName);

        // Since we changed the name of a profile we need to clear the cache so
        // that it gets added back
        ProfileCache.getProfileCache().clearCachedProfiles();
    }

    /**
     * Gets the last modified date for a specific profile.
     * 
     * @param profileSetName
     *            Name of profile set
     * @param profileName
     *            Name of profile
     * @return Last Modified Date in milliseconds
     * @throws ProfileException
     */
    public long getLastModified(String profileSetName, String profileName) throws ProfileException {
        return storageHandler.getLastModified(profileSetName, profileName);
    }

    /**
     * Gets the specified Profile from the ProfileSet.
     * 
     * @param profileSetName
     *            ProfileSet Name
     * @param profileName
     *            Name of Profile
     * @return Created profile
     * @throws ProfileException
     */
    Profile getProfile(String profileSetName, String profileName) throws ProfileException {
        return storageHandler.readProfile(profileSetName, profileName);
    }

    /**
     * Gets all of profiles matching the specific segments
     * 
     * @param profileSetName
     *            Name of profile name
     * @param segments
     *            Iterator of segments to look for.
     * @return List of profile names
     * @throws ProfileException
     */
    public Iterator getProfilesBySegment(String profileSetName, Iterator segments) throws ProfileException {
        return storageHandler.getProfilesBySegment(profileSetName, segments);
    }

    /**
     * Gets a List of segments used within the specified profile set.
     * 
     * @param profileSetName
     *            The name of the profile set
     * @return The list of Strings (segments)
     * @throws ProfileException
     */
    public List getSegmentsInUse(String profileSetName) throws ProfileException {
        return storageHandler.getSegmentsInUse(profileSetName);
    }

    /**
     * Checks to see if the ProfileSet exists.
     * 
     * @param strName
     *            ProfileSet Name.
     * @return boolean indicating if ProfileSet exists or not.
     */
    public boolean doesProfileSetExist(String strName) {
        return storageHandler.doesProfileSetExist(strName);
    }

    /**
     * Save the data for an existing profile set.
     * 
     * @param profileSet
     *            The ProfileSet to save data from.
     * @param forceChangeOvewrite
     *            Force the ProfielSet to be saved, even if
     *            it is different than the changed one.
     * @throws ProfileException
     * @throws ProfileSetChangedException
     */
    public void saveProfileSet(ProfileSet profileSet, boolean forceChangeOvewrite)
            throws ProfileException, ProfileSetChangedException {
        // The cache entry is dropped only after the write returns. A ProfileException or
        // ProfileSetChangedException leaves the cached set in place.
        storageHandler.writeProfileSet(profileSet, forceChangeOvewrite);

        // update the cache to make sure it's current
        ProfileCache.getProfileCache().removeCachedProfileSet(profileSet);
    }

    /**
     * Write out the ProfileSet into the storage. Compares the writing
     * ProfileSet to the ProfileSet that is already stored, and if there
     * are differences found, an exception is thrown.
     * 
     * @param profileSet
     *            The ProfileSet to write.
     * @param originalProfileSet
     *            The ProfileSet to compare the new ProfileSet with.
     * @param forceChangeOvewrite
     *            Force the ProfielSet to be saved, even if
     *            it is different than the changed one.
     * @throws ProfileException
     * @throws ProfileSetChangedException
     */

    public void saveProfileData(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite)
            throws ProfileException, ProfileSetChangedException {
        // When originalProfileSet is null, the cache is not touched at all. Otherwise
        // profileSet.getProfileDef() must be non-null for the equals check. A changed definition
        // drops the whole cached set; an equal one drops only the modified profiles.
        storageHandler.writeProfileData(profileSet, originalProfileSet, forceChangeOvewrite);

        // update the cache to make sure it's current.
        // If the profile set we are writing has a different definition than the
        // original ProfileSet then all of the profiles in the profileset are
        // removed, otherwise only the modified profiles.
        if (originalProfileSet != null) {
            ProfileDef profileDef = profileSet.getProfileDef();
            ProfileDef originalProfileDef = originalProfileSet.getProfileDef();
            if (!profileDef.equals(originalProfileDef))
                ProfileCache.getProfileCache().removeCachedProfileSet(profileSet);
            else
                ProfileCache.getProfileCache().removeModifiedProfiles(profileSet);
        }
    }

    /**
     * Write out the ProfileSet into the storage. Compares the writing
     * ProfileSet to the ProfileSet that is already stored, and if there
     * are differences found, an exception is thrown.
     * 
     * @param profileSet
     *            The ProfileSet to write.
     * @param originalProfileSet
     *            The ProfileSet to compare the new ProfileSet with.
     * @param forceChangeOvewrite
     *            Force the ProfielSet to be saved, even if
     *            it is different than the changed one.
     * @throws ProfileException
     * @throws ProfileSetChangedException
     */

    public void saveProfileSet(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite)
            throws ProfileException, ProfileSetChangedException {
        // Same cache rule as saveProfileData. A null original leaves the cache untouched.
        storageHandler.writeProfileSet(profileSet, originalProfileSet, forceChangeOvewrite);

        // update the cache to make sure it's current.
        // If the profile set we are writing has a different definition than the
        // original ProfileSet then all of the profiles in the profileset are
        // removed, otherwise only the modified profiles.
        if (originalProfileSet != null) {
            ProfileDef profileDef = profileSet.getProfileDef();
            ProfileDef originalProfileDef = originalProfileSet.getProfileDef();
            if (!profileDef.equals(originalProfileDef))
                ProfileCache.getProfileCache().removeCachedProfileSet(profileSet);
            else
                ProfileCache.getProfileCache().removeModifiedProfiles(profileSet);
        }
    }

    /**
     * Clear out all values in the profile set that match the parent profile
     * name and value name
     * 
     * @param strProfileSetId
     *            ProfileSet Name
     * @param strParentProfile
     *            Parent Profile to match
     * @param strValueName
     *            Vaue name to match
     * @param forceChangeOvewrite
     *            Boolean indicating if the save
     *            should continue if the profile
     *            set has been changed.
     * @throws ProfileException
     * @throws ProfileSetChangedException
     */
    public void clearChildValues(String strProfileSetId, String strParentProfile, String strValueName,
            boolean forceChangeOvewrite) throws ProfileException, ProfileSetChangedException {
        // The set must exist, and every profile in it needs a non-null parent for the equals
        // check. The clone is taken before any removal, so it holds the stored state the handler
        // compares against. After the write returns, the cached set is dropped from ProfileCache.
        ProfileSet profileSet = getProfileSet(strProfileSetId);
        ProfileSet originalProfileSet = (ProfileSet) profileSet.clone();
        Iterator profiles = profileSet.getProfiles();
        while (profiles.hasNext()) {
            Profile profile = (Profile) profiles.next();
            if (profile.getParent().equals(strParentProfile)) {
                profile.removeValue(strValueName);
            }
        }

        storageHandler.writeProfileData(profileSet, originalProfileSet, forceChangeOvewrite);

        // update the cache to make sure it's current
        ProfileCache.getProfileCache().removeCachedProfileSet(profileSet);
    }

    /**
     * Remove the profile set from the storage
     * 
     * @param strName
     *            The name of the profile set to remove.
     * @return boolean indicating if the ProfileSet was deleted.
     * @throws ProfileException
     */
    public boolean removeProfileSet(String strName) throws ProfileException {
        // The set is loaded only to evict it from the cache before deleting. If it is not found,
        // only the storage delete runs.
        ProfileSet profileSet = getProfileSet(strName);
        if (profileSet != null)
            ProfileCache.getProfileCache().removeCachedProfileSet(profileSet);

        return storageHandler.deleteProfileSet(strName);
    }

    /**
     * Gets the last modified date for the specified ProfileSet.
     * 
     * @param strName
     *            The name of the profile set.
     * @return The last modified date of the profile set in milliseconds.
     * @throws ProfileException
     */
    public long lastModified(String strName) throws ProfileException {

        return storageHandler.getLastModified(strName);
    }

    /**
     * Generate a unique ID for a profile so that you can use this ID
     * in your application as the name of a profile set. Once added, the
     * name must be unique. It is actually changed to be lower case. If you
     * want to continue to use the same user friendly name in your application
     * you must do all string matching using lower case.
     * 
     * @param profileSetName
     *            Name for Profile Set
     * @return Unique Profile Set Name
     */
    public String makeProfileUniqueID(String profileSetName) {
        // first change to lower case
        profileSetName = profileSetName.trim().toLowerCase();

        // profileSetName must be non-null. After trim and lower case, only '.' and letters or
        // digits are kept. For example, "  My Set-1.v2 " becomes "myset1.v2". Different names can
        // collapse to the same ID: "a-b" and "ab" both give "ab".
        StringBuffer fileName = new StringBuffer();
        char ch;
        int length = profileSetName.length();
        for (int i = 0; i < length; i++) {
            ch = profileSetName.charAt(i);
            if (validChar(ch))
                fileName.append(ch);
        }
        // The prefix, followed by "profileset.", is prepended only when the property is set and
        // non-empty. For example, a prefix of "x." turns "myset1.v2" into
        // "x.profileset.myset1.v2".
        String strPrefix = BSConfig.getProperty(UNIQUEIDPREFIX);
        if (strPrefix != null && strPrefix.length() > 0)
            fileName.insert(0, strPrefix + PROFILESET);
        return fileName.toString();
    }

    /**
     * Character.isLetterOrDigit accepts any Unicode letter or digit. Spaces, hyphens and
     * underscores are rejected.
     */
    private boolean validChar(char ch) {
        if ((ch != '.') && (!Character.isLetterOrDigit(ch))) {
            return false;
        } else {
            return true;
        }
    }
}
