/*
 * Combines several selectors into one that matches an object ID only when every contained selector
 * matches, passing its own parameter map to each parameter-aware member just before asking it.
 */
package com.valvatia.util.mapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Efficiently represent the conjunction of multiple 
 *	selectors in a single selector
 */
public class AggregateSelector implements Selector, ParameterClient
{
	protected List selectors;
	protected Map parameters;
	
	public AggregateSelector()
	{
		selectors = new ArrayList();
	}
	
	/**
	 * Copies the given list, so later changes to the caller's list, such as the parser's selector
	 * stack, leave this aggregate unchanged.
	 */
	public AggregateSelector(List s)
	{
		selectors = new ArrayList();
		selectors.addAll(s);
	}
	
	public void addSelector(Selector s)
	{
		selectors.add(s);
	}
	
	/**
	 * Stops at the first selector that rejects the ID, so selectors after it receive no parameters
	 * on that call.
	 */
	public boolean appliesTo(String objectID)
	{
		for (Iterator i = selectors.iterator(); i.hasNext();)
		{
			Selector s = (Selector) i.next();
			if (s instanceof ParameterClient)
			{
				ParameterClient pc = (ParameterClient) s;
				pc.setParameters(parameters);
			}
			if (! s.appliesTo(objectID))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Only the first selector sets the priority; an empty aggregate returns Integer.MIN_VALUE.
	 */
	public int getPriority()
	{
		if (selectors.isEmpty())
		{
			return Integer.MIN_VALUE;
		}
		else
		{
			Selector s = (Selector) selectors.get(0);
			return s.getPriority();
		}
	}


	public void setParameters(Map p)
	{
		parameters = p;
	}
}
