/*
 * Adds to builder inputs the ability to check for profiled values, get and set profile entries
 * (optionally per content type), and look up an input's XML node by name.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;

/**
 * Interface to encapsulate all the inputs to a BuilderCall.
 */

public interface BuilderInputsInternal extends BuilderInputs {
	public boolean hasProfiledValues();

	public String getProfileEntry();
	public String getProfileEntry(String contentType);
	public void setProfileEntry(String profileEntry);
	public void setProfileEntry(String contentType, String profileEntry);
	
	public boolean checkForProfiledValues();
	
	public IXml getBuilderInputNode(String name);
}
