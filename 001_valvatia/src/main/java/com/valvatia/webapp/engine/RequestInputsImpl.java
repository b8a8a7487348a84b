package com.valvatia.webapp.engine;

import com.valvatia.webapp.RequestInputs;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Maps each input name to a List of String values. Hashtable rejects null keys and values, so a
 * null name or list passed to put throws.
 */
public class RequestInputsImpl implements RequestInputs
{
	private Hashtable inputs = new Hashtable();
	/**
	 * Shared iterator over an empty list, returned for unknown names. It never yields elements, so
	 * one instance can serve every caller.
	 */
	private static final Iterator emptyIterator = new ArrayList().iterator();

	/** 
	 * Get the first input value for the specified input name
	 */
	public String getInputValue(String name) 
	{
		List list = getInputValueList(name);
		// An unknown name or an empty list gives null rather than an exception.
		if (list == null || list.isEmpty())
			return null;
		return (String)list.get(0);
	}
	
	public Enumeration getInputNameEnumeration() 
	{
		return inputs.keys();
	}
	
	/** 
	 * Return an iterator over all input names. A String will be
	 * returned for each element.
	 */
	public Iterator getInputNames()
	{
		return inputs.keySet().iterator();
	}
	
	/** 
	 * Return an iterator containing all the values for the given
	 * input name. A String will be returned for each element.
	 */
	public Iterator getInputValues(String name)
	{
		List l = (List)inputs.get(name);
		if (l != null)
			return new ValueIterator(l);
		return emptyIterator;
	}
	
	/** Get the list of values of the input fields for a given name
	 */
	public List getInputValueList(String name)
	{
		return (List)inputs.get(name);
	}

	/** 
	 * Set a list of values for the named input field. Replaces any
	 * previous values.
	 */
	public void setNamedInputs(String name, List list)
	{
		// The list is stored as given, so later changes the caller makes to it show up here.
		inputs.put(name,list);
	}

	/**
	 * Add a value to the list of values for a named input field.
	 */
	public void addNamedInput(String name, String value)
	{
		List l = (List)inputs.get(name);
		if (l == null)
		{
			l = new Vector();
			inputs.put(name,l);
		}
		try 
		{
			l.add(value);
		}
		catch (UnsupportedOperationException e) // may be immutable, replace
		{
			List newList = new Vector(l);
			newList.add(value);
			inputs.put(name,newList);
		}
	}
	
	/** Convert the input info into a string for debugging
	 */
	public String toString()
	{
		return inputs.toString();
	}
	
	/**
	 * Iterates over a stored value list. remove() goes straight to the underlying iterator and so
	 * changes the stored list.
	 */
	static class ValueIterator implements Iterator 
	{
		private Iterator iterator;
		private List list;

		ValueIterator(List values)
		{
			list = values;
			if (values == null)
				iterator = emptyIterator;
			else
				iterator = values.iterator();
		}
	
	    public void remove()
	    {
			iterator.remove();
	    }

	    public boolean hasNext()
	    {
			return iterator.hasNext();
	    }

	    public Object next()
	    {
			return iterator.next();
	    }

		public String toString() 
		{
			// Shows only the first value, or "" when there is no list or the first value is null.
			if (list == null || list.isEmpty())
				return "";
			Object firstElement = list.get(0);
			if (firstElement == null)
				return "";
			return firstElement.toString();

		}
	}
}
