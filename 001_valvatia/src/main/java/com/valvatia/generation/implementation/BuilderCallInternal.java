/*
 * Extends BuilderCall with the operations the generation code uses on calls from the source model:
 * profiling and enabled state, building a generation or design-time version for given profile
 * data, XML access, save preparation, and cloning.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.IXml;

import java.util.List;

public interface BuilderCallInternal extends BuilderCall {
	public boolean isProfiled();
	public boolean isEnabled();

		/**
		 * performGenerationPhase drops a call when either of these returns null; ChildBuilderCall
		 * returns itself from both.
		 */
		public BuilderCallInternal constructGenerationVersion(ProfileData profileData);
		public BuilderCallInternal updateBuilderInputs(ProfileData profileData);
		public void prepareForSave();

		public IXml getXml();
		public String getProfileEntry();
		public void setProfileEntry(String profileEntry);
		public void setBuilderCallID(java.lang.String builderCallID);
	
	public Object clone();
	
	public void clearClassInstance();
	
	public String getBuilderDefID();
	
	public List getMessages(int index);
}
