package com.valvatia.util.mapping;

import java.util.Map;

/**
 * instances of this class extend a selector to contain a pointer to the 
 *	mapping to apply in the case that the selector applies. 
 */
public class MappingRule implements Selector, Mapping, ParameterClient
{
	protected Selector selector;
	protected Mapping mapping;
	protected int weight;

	/**
	 * The weight comes from the file, not the selector. It only breaks ties between rules of equal
	 * priority.
	 */
	public MappingRule(Selector s, Mapping m, int w)
	{
		selector = s;
		mapping = m;
		weight = w;
	}
	
	// Map an object ID to another object ID using the rule's mapping.
	public String performMapping(String objectID)
	{
		return mapping.performMapping(objectID);
	}
	
	public boolean appliesTo(String objectID)
	{
		return selector.appliesTo(objectID);
	}
	
	public int getPriority()
	{
		return selector.getPriority();
	}

	public int getWeight()
	{
		return weight;
	}

	public void setParameters(Map p)
	{
		// Selectors that take no parameters are left alone, so the map is simply dropped.
		if (selector instanceof ParameterClient)
		{
			ParameterClient pc = (ParameterClient) selector;
			pc.setParameters(p);
		}
	}
	
	public int hashCode()
	{
		return selector.hashCode() + mapping.hashCode();
	}

	public String toString()
	{
		return new StringBuffer().append("{ ").append(selector).append(", ").append(mapping).append(" }").toString(); 
	}
}
