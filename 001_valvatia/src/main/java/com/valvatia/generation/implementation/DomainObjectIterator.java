/*
 * Wraps an iterator over GenElement objects and yields each element's domain object instead;
 * hasNext and remove pass straight through, and a null element yields null.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.GenElement;

import java.util.Iterator;

public class DomainObjectIterator implements Iterator
{
	private Iterator gcIter;
	
	public DomainObjectIterator(Iterator gcIter)
	{
		this.gcIter = gcIter;
	}
	
	public boolean hasNext()
	{
		return gcIter.hasNext();
	}

	public Object next()
	{
		GenElement gc = (GenElement) gcIter.next();

		if (gc == null)
		{
			return null;
		}

		return gc.getDomainObject();
	}

	public void remove()
	{
		gcIter.remove();
	}
}
