/*
 * Presents a list of DynamicBuilderInputDefinition objects through the BuilderInputs interface and
 * finds each name by a linear scan of the list. Getters return the given default when no
 * definition has that name, and setters do nothing in that case, so they never add entries. The
 * list is held by reference, so removeValue changes the caller's list, and changes made outside
 * show up here.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InputDefsListAsBuilderInputs implements BuilderInputs
{
	private List inputDefs;

	public InputDefsListAsBuilderInputs(List inputDefs)
	{
		this.inputDefs = inputDefs;
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#getBoolean(String, boolean)
	 */
	public boolean getBoolean(String name, boolean defaultValue)
	{
		DynamicBuilderInputDefinition def = getDef(name);
		if (def == null)
		{
			return defaultValue;
		}
		else
		{
			// An existing definition's value is returned even when it is null or empty; the
			// default applies only to a missing name.
			return def.getBoolean();
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#setBoolean(String, boolean)
	 */
	public void setBoolean(String name, boolean value)
	{
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null)
		{
			def.setBoolean(value);
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#getString(String, String)
	 */
	public String getString(String name, String defaultValue)
	{
		DynamicBuilderInputDefinition def = getDef(name);
		if (def == null)
		{
			return defaultValue;
		}
		else
		{
			return def.getString();
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#setString(String, String)
	 */
	public void setString(String name, String value)
	{
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null)
		{
			def.setString(value);
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#getXml(String, IXml)
	 */
	public IXml getXml(String name, IXml defaultValue)
	{
		DynamicBuilderInputDefinition def = getDef(name);
		if (def == null)
		{
			return defaultValue;
		}
		else
		{
			return def.getXml();
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#setXml(String, IXml)
	 */
	public void setXml(String name, IXml value)
	{
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null)
		{
			def.setXml(value);
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#getObject(String, Object)
	 */
	public Object getObject(String name, Object defaultValue)
	{
		DynamicBuilderInputDefinition def = getDef(name);
		if (def == null)
		{
			return defaultValue;
		}
		else
		{
			return def.getObject();
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#setObject(String, Object)
	 */
	public void setObject(String name, Object value)
	{
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null)
		{
			def.setObject(value);
		}
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#getIterator()
	 */
	public Iterator getIterator()
	{
		LinkedList names = new LinkedList();

		for (Iterator i = inputDefs.iterator(); i.hasNext();)
		{
			names.add(((DynamicBuilderInputDefinition) i.next()).getName());
		}

		// The names are copied into a new list in list order, duplicates kept, so the iterator
		// does not see later changes and its remove does not touch the definitions.
		return names.iterator();
	}

	/**
	 * @see com.valvatia.generation.BuilderInputs#removeValue(String)
	 */
	public void removeValue(String name)
	{
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null)
		{
			// Only the first definition with this name is removed; a later one with the same name
			// then becomes visible to getDef.
			inputDefs.remove(def);
		}
	}

	private DynamicBuilderInputDefinition getDef(String name)
	{
		for (Iterator i = inputDefs.iterator(); i.hasNext();)
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
			// The first match wins. A null name argument never matches and yields null, while a
			// definition whose name is null throws NullPointerException here.
			if (def.getName().equals(name))
			{
				return def;
			}
		}
		return null;
	}

}
