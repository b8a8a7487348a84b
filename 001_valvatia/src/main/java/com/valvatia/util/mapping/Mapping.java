package com.valvatia.util.mapping;

/**
 * A mapping is a transformation function that transforms a reference to an object 
 * (given by its ID) into a reference to another object.
 */
public interface Mapping
{
	// Map an object ID to another object ID.
	public String performMapping(String objectID);
}
