/*
 * Storage contract for profile sets: reading descriptions, whole sets, chosen profiles or one
 * profile by name, querying modification times, child profiles and segments in use, and writing,
 * renaming and deleting. Every method except doesProfileSetExist and setUserName declares
 * ProfileException, and the three write methods also declare ProfileSetChangedException.
 */
package com.valvatia.profiles;

import java.util.Iterator;
import java.util.List;

public interface IProfileSetStorage {
	
	public List readProfileSetDescriptions() throws ProfileException;
	public ProfileSetDescription readProfileSetDescription(String nameProfileSet) throws ProfileException;
	/**
	 * Overload that narrows the descriptions by a modification time.
	 */
	public List readProfileSetDescriptions(long timeLastModified) throws ProfileException;
	public ProfileSet readProfileSet(String profileSetName) throws ProfileException;
	/**
	 * Overload that reads only the profiles supplied by the raw Iterator, not the whole set.
	 */
	public ProfileSet readProfileSet(String nameProfileSet, Iterator listProfilesToRead) throws ProfileException;
	public Iterator getChildProfiles(String profileSetName, String profileName, boolean recursively) throws ProfileException;
	public long getLastModified(String nameProfileSet, String nameProfile) throws ProfileException;
	public List getSegmentsInUse(String profileSetName) throws ProfileException;
	public Profile readProfile(String nameProfileSet, String nameProfile) throws ProfileException;
	public Iterator getProfilesBySegment(String nameProfileSet, Iterator listRoleAssignments) throws ProfileException;
	public void renameProfile(String nameProfileSet, String oldName, String newName) throws ProfileException;

	public boolean doesProfileSetExist(String nameProfileSet);
	/**
	 * The boolean tells the storage whether the set is new.
	 */
	public void writeProfileSet(ProfileSet profileSet, boolean bNewProfileSet) throws ProfileException, ProfileSetChangedException;
	public void writeProfileData(ProfileSet metaProfileSet, ProfileSet profileSet, boolean bSaveValues) throws ProfileException, ProfileSetChangedException;
	/**
	 * Overload that also takes the previous state of the set.
	 */
	public void writeProfileSet(ProfileSet profileSet, ProfileSet oldProfileSet, boolean bSaveValues) throws ProfileException, ProfileSetChangedException;
	
	public boolean deleteProfileSet(String profileSetName) throws ProfileException;
	public long getLastModified(String profileSetName) throws ProfileException;
	
	public void setUserName(String userName);
}
