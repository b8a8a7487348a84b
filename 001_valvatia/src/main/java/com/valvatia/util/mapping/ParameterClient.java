package com.valvatia.util.mapping;

import java.util.Map;

/**
 * Indicates that a Selector uses parameters to identify 
 *	objects to map. 
 */
public interface ParameterClient
{
	// Notify implementers of the parameters map. This method will be called
	// before appliesTo() method.  
	// When appropriate, use the entries in the parameter map as
	// parameters to the selector.
	public void setParameters(Map parameters);
}
