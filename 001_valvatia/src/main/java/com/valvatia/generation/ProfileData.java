/*
 * Declares lookups keyed by an entry name (a mapped name, a string value, a Profile), an IXml
 * lookup by name, and identifying strings.
 */
package com.valvatia.generation;

import com.valvatia.profiles.Profile;
import com.valvatia.util.IXml;

public interface ProfileData {
	/**
	 * Returns name of the ProfileData.
	 */
	public String getName();
	public String getUniqueKey();
	public String getMappedEntryName(String entryname);
	public String getString(String entryname);
	public String getExplicitProfiles();
	public Profile getProfile(String entryname);
	public IXml getXml(String name);
	

}
