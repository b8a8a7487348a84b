package com.valvatia.util.mapping;

import java.util.Map;

/**
 * Indicates that an object uses a parameters map to identify 
 * objects to map. 
 */
public interface ParameterProvider
{
	// Returns the parameters map.
	public Map getParameters();
	
}
