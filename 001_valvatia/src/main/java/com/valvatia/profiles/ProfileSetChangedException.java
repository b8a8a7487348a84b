package com.valvatia.profiles;

import java.util.List;

/**
 * The ProfileSetChangedException is thrown when
 * objects are being saved to a data source that was modified.
 * The list of changedProfiles could be null if there is no profile
 * that is specific.
 * @see Profile
 */
public class ProfileSetChangedException extends Exception
{
	private long    lastModifiedRead; 
	private long    lastModified; 
	private String  strModifiedBy;
	private List    changedProfiles;
	
	// this should be set to true, if some thing other than profile(s) have changed.
	private boolean structureChanged;
	
	public ProfileSetChangedException(String message, long lastModifiedRead, long lastModified, String strModifiedBy, List changedProfiles, boolean structureChanged)
	{
		super(message);

		// Read and current modification times, in the same long form as
		// ProfileSetDescription.getLastTimeModified.
		this.lastModifiedRead = lastModifiedRead;
		this.lastModified = lastModified;
		this.strModifiedBy = strModifiedBy;
		// The list is stored as given and may be null.
		this.changedProfiles = changedProfiles;
		this.structureChanged = structureChanged;
	}

	public ProfileSetChangedException(String message, long lastModifiedRead, long lastModified, String strModifiedBy, List changedProfiles)
	{
		// Without the flag, only profiles are reported as changed, not the set's structure.
		this(message, lastModifiedRead, lastModified, strModifiedBy, changedProfiles, false);
	}

	public long getlastModifiedRead() { return lastModifiedRead; }
	public long getlastModified()     { return lastModified; }
	public String getModifiedBy()     { return strModifiedBy; }
	public List getChangedProfiles()  { return changedProfiles; }
	public boolean isStructureChanged() { return structureChanged; }
	public void setStructureChanged(boolean b) { structureChanged = b; }
}
