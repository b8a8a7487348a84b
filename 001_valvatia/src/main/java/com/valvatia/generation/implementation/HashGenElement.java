/*
 * Builds a tree node for generation that holds a type, a name, a builder id and a domain object,
 * plus its child nodes. Every child sits in a set of all children and also in a map from type to a
 * map from name to element. The add and remove methods keep both collections in step. Equality,
 * hashing and ordering use only type and name, so two elements with the same type and name count
 * as one child. Both collections are created on first use, and dump walks the tree recursively,
 * type by type.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.GenElement;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class HashGenElement implements GenElement, Comparable
{
	private String type;
	private String objectName;
	private String builderId;
	private Object domainObject;
	/**
	 * Maps each type to a HashMap from name to child element; it stays null until getGroups first
	 * runs.
	 */
	protected HashMap groups = null;
	/**
	 * Holds all children, with duplicates decided by type and name through equals and hashCode.
	 */
	protected HashSet allChildren = null;
	protected boolean hidden = false;
	protected static final List emptyList = Collections.EMPTY_LIST;

	public HashGenElement(String type, String objectName, String builderId, Object obj)
	{
		this.type = type;
		this.objectName = objectName;
		this.builderId = builderId;
		domainObject = obj;
	}

	/**
	 * @see com.valvatia.generation.GenElement#getName()
	 */
	public String getName()
	{
		return objectName;
	}

	/** 
	 * @see com.valvatia.generation.GenElement#getType()
	 */
	public String getType()
	{
		return type;
	}

	/** 
	 * @see com.valvatia.generation.GenElement#getBuilderId()
	 */
	public String getBuilderId()
	{
		return builderId;
	}

	/**
	 * @see com.valvatia.generation.GenElement#getDomainObject()
	 */
	public Object getDomainObject()
	{
		return domainObject;
	}

	/** 
	 * @see com.valvatia.generation.GenElement#addChildDomainObject(String type, String objectName, String builderId, Object obj)
	 */
	public GenElement addChildDomainObject(String type, String objectName, String builderId, Object obj)
	{
		GenElement genElement = new HashGenElement(type, objectName, builderId, obj);
		return addChildElement(genElement, type, objectName);
	}

	/** 
	 * @see com.valvatia.generation.GenElement#addChildElement(GenElement)
	 */
	public GenElement addChildElement(GenElement genElement)
	{
		return addChildElement(genElement, genElement.getType(), genElement.getName());
	}

	/**
	 * Adds the element to the children and to the group of the given type;
	 * returns the already present equal element if there is one.
	 */
	protected GenElement addChildElement(GenElement genElement, String type, String objectName)
	{
		// HashSet.add returns false when an equal element is already present and keeps the old
		// one, so that original is looked up and returned instead of the new element.
		if (!getChildren().add(genElement))
		{
			// this is a duplicate, so find the original and return that
			for (Iterator iter = getChildren().iterator(); iter.hasNext();)
			{
				final GenElement item = (GenElement) iter.next();
				// Comparing hash codes first skips the equals call for elements that cannot match.
				if (item.hashCode() == genElement.hashCode())
				{
					if (item.equals(genElement))
					{
						genElement = item;
						break;
					}
				}
			}
			// don't need to add it to groups
			return genElement;
		}

		// look in child groups for the type
		HashMap group = getGroup(type);

		if (group == null)
		{
			// this is a new group, so add a group
			group = new HashMap();
			getGroups().put(type, group);
		}

		// Both public adders pass the element's own type and name, which keeps the group key
		// consistent with the set's notion of equality.
		group.put(objectName, genElement);

		return genElement;
	}

	/** 
	 * @see com.valvatia.generation.GenElement#getChildDomainObject(String, String)
	 */
	public Object getChildDomainObject(String type, String objectName)
	{
		GenElement genElement = getChildElement(type, objectName);

		if (genElement == null)
		{
			return null;
		}

		return genElement.getDomainObject();
	}

	/** 
	 * @see com.valvatia.generation.GenElement#getChildElement(String, String)
	 */
	public GenElement getChildElement(String type, String objectName)
	{
		// look in child groups for the type
		HashMap group = getGroup(type);
		if (group == null)
		{
			return null;
		}

		return (GenElement) group.get(objectName);
	}

	/** 
	 * @see com.valvatia.generation.GenElement#getChildDomainObjects(String)
	 */
	public Iterator getChildDomainObjects(String type)
	{
		// look in child groups for the asked type
		HashMap group = getGroup(type);

		if (group == null)
		{
			// An unknown type gives an empty iterator rather than null.
			return emptyList.iterator();
		}

		return new DomainObjectIterator(group.values().iterator());
	}

	/** 
	 * @see com.valvatia.generation.GenElement#getChildElements(String)
	 */
	public Collection getChildElements(String type)
	{
		// An unknown type returns null, unlike getChildDomainObjects. "*" returns the live set
		// itself, so changing that collection changes this element's children.
		Collection result = null;
		if (type != null && type.equals("*"))
		{
			result = getChildren();
		}
		else
		{
			// look in child groups for the asked type
			HashMap group = getGroup(type);

			if (group != null)
			{
				// The copy is sorted by compareTo, by type and then by name.
				result = new TreeSet(group.values());
			}
		}
		return result;
	}

	/** 
	 * @see com.valvatia.generation.GenElement#removeChildElement(GenElement)
	 */
	public void removeChildElement(GenElement genElement)
	{
		// The group entry is removed only when the set held an equal element.
		if (getChildren().remove(genElement))
		{
			HashMap group = getGroup(genElement.getType());
			if (group != null)
			{
				group.remove(genElement.getName());
			}
		}
	}

	/** 
	 * @see com.valvatia.generation.GenElement#removeChildElement(String, String)
	 */
	public void removeChildElement(String type, String objectName)
	{
		HashMap group = getGroup(type);
		if (group != null)
		{
			// Removal is by name within the type, and the removed element is then dropped from the
			// set by equality.
			Object genElement = group.remove(objectName);
			if (genElement != null)
			{
				getChildren().remove(genElement);
			}
		}
	}

	/** 
	 * @see com.valvatia.generation.GenElement#getChildTypes()
	 */
	public Collection getChildTypes()
	{
		// Returns the live key set; a type whose group has been emptied by removals still appears,
		// with an empty group.
		return getGroups().keySet();
	}

	/** 
	 * @see com.valvatia.generation.GenElement#dump(PrintStream)
	 */
	public void dump(PrintStream out)
	{
		out.println("+++++++++++++++++++++++++++++++++++++++++");

		nestedDump("  ", out);
	}

	protected void nestedDump(String indent, PrintStream out)
	{
		out.println(indent + getName());

		indent = indent + "  ";

		// for each Type
		for (Iterator iter = getChildTypes().iterator(); iter.hasNext();)
		{
			String type = (String) iter.next();

			out.println(indent + type);

			// for each Element of that Type
			for (Iterator iter2 = getChildElements(type).iterator(); iter2.hasNext();)
			{
				// Every child must be a HashGenElement; a child of another GenElement type makes
				// dump throw ClassCastException.
				HashGenElement child = (HashGenElement) iter2.next();

				// dump the Element's children
				child.nestedDump(indent + "  ", out);
			}

		}
	}

	protected HashMap getGroups()
	{
		if (groups == null)
		{
			groups = new HashMap();
		}
		return groups;
	}

	protected HashMap getGroup(String type)
	{
		return (HashMap) getGroups().get(type);
	}

	protected HashSet getChildren()
	{
		if (allChildren == null)
		{
			allChildren = new HashSet();
		}
		return allChildren;
	}

	public boolean getIsHidden()
	{
		return hidden;
	}

	public void setIsHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	/**
	 * Sums the hash codes of type and name, counting null as 0; this matches equals, which also
	 * compares only these two fields.
	 */
	public int hashCode()
	{
		int result = 0;
		if (type != null)
		{
			result += type.hashCode();
		}
		if (objectName != null)
		{
			result += objectName.hashCode();
		}
		return result;
	}

	public boolean equals(Object other)
	{
		boolean result = true;

		// Any GenElement implementation can equal this one, not only a HashGenElement.
		if (other instanceof GenElement)
		{
			GenElement genElement = (GenElement) other;

			if (type == null)
			{
				result = genElement.getType() == null;
			}
			else
			{
				result = type.equals(genElement.getType());
			}

			if (result)
			{
				if (objectName == null)
				{
					result = genElement.getName() == null;
				}
				else
				{
					result = objectName.equals(genElement.getName());
				}
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	public int compareTo(Object other)
	{
		// A null type or name sorts after any non-null value, so type "a" compared with a null
		// type gives -1. An argument that is not a GenElement also gives -1.
		int result = -1;

		if (other instanceof GenElement)
		{
			GenElement genElement = (GenElement) other;

			String otherType = genElement.getType();
			if (type == null)
			{
				if (otherType == null)
					result = 0;
				else
					result = 1;
			}
			else if (otherType == null)
				result = -1;
			else
				result = type.compareTo(otherType);

			if (result == 0)
			{
				String otherName = genElement.getName();
				if (objectName == null)
				{
					if (otherName == null)
						result = 0;
					else
						result = 1;
				}
				else if (otherName == null)
					result = -1;
				else
					result = objectName.compareTo(otherName);
			}
		}

		return result;
	}	
}
