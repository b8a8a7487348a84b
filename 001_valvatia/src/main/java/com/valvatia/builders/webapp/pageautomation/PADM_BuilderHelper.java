package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps an ordered name list and a name-to-value map in step. Groups are bracketed by "*** name"
 * and "**** END name" tags.
 */
public class PADM_BuilderHelper
{
	static public interface Inputs
		extends PageAutomationDisplayManagerBuilder.Inputs
	{
	}
	
	/*
	 * Instance variables.
	 */
	protected Map elementMap = new HashMap();
	protected List elementNames = new ArrayList();
	protected boolean expandRepeatedContainers = false;

	/*
	 * Helper methods.
	 */
	/**
	 * Inserts a set of names and values into our name list
	 * and map.  If this is a group of names, we also set up
	 * start/end tags.
	 * @param nameStr - the actual names; if null, this method
	 * is a no-op
	 * @param areGroups - true if these are the names of groups,
	 * false if not
	 */
	void addNewNames(
		String nameStr,
		boolean areGroups)
	{
		String names[] = new String[0];
		if (nameStr != null)
		{
			names = StringUtil.tokenize(
				nameStr,
				"\n\r ,\t",
				false);
		}
		// Names are added in reverse. For example, groups "a,b" give "*** b", "**** END b", "***
		// a", "**** END a".
		for (int i = names.length - 1; i >= 0; --i)
		{
			String displayName = names[i];
			String finishName = null;
			if (areGroups)
			{
				displayName = new StringBuffer(
					"*** ").append(
					names[i]).toString();
				finishName = new StringBuffer(
					"**** END ").append(
					names[i]).toString();
			}
			// A group start tag maps to the raw group name and its end tag maps to "". Plain names
			// map to themselves.
			elementMap.put(
				displayName,
				names[i]);
			elementNames.add(displayName);
			if (finishName != null)
			{
				elementMap.put(
					finishName,
					""); //$NON-NLS-1$
				elementNames.add(finishName);
			}
		}
	}

	/**
	 * Gathers and adds in the names of all elements in a
	 * container to the map and list.
	 * @param container
	 */
	void gatherElements(Container container)
	{
		for (Iterator iter = container.getChildren().iterator();
			iter.hasNext(); )
		{
			Element element = (Element)iter.next();
			String name = element.getName();
			if (element instanceof Container)
			{
				Container child = (Container)element;
				// A repeated container appears as one entry unless expansion is on. When expanded,
				// both of its tags are listed before its children.
				if (expandRepeatedContainers ||
					(!child.isRepeated()))
				{
					putStartAndEndTags(
						name,
						element);
					gatherElements(child);
				}
				else
				{
					String combinedName = new StringBuffer().append(
						name).append(
						" ** Repeated Element **").toString();
					elementMap.put(
						combinedName,
						element);
					elementNames.add(
						combinedName);
				}
			}
			else
			{
				elementMap.put(
					name,
					element);
				elementNames.add(name);
			}
		}
	}

	/**
	 * Adds in start and end tags for the given object using
	 * the given name.
	 * @param nameBase - the base name; it's turned into a start
	 * tag beginning with "*** " and an end tag beginning with
	 * "**** END "
	 * @param value - the object to be associated with this
	 * name
	 */
	void putStartAndEndTags(
		String nameBase,
		Object value)
	{
		// With a null value this matches addNewNames: the start tag maps to nameBase and the end
		// tag to "". Otherwise both tags map to the same object.
		Object endValue = value;
		if (value == null)
		{
			value = nameBase;
			endValue = ""; //$NON-NLS-1$
		}
		String startTag = getStartTag(nameBase);
		elementMap.put(
			startTag,
			value);
		elementNames.add(startTag);
		String endTag = getEndTag(nameBase);
		elementMap.put(
			endTag,
			endValue);
		elementNames.add(endTag);
	}
	
	/**
	 * Turns a base string into a start tag.
	 * @param base - the base string
	 * @return - the start tag
	 */
	static String getStartTag(String base)
	{
		String result = base;
		// An end tag is unwrapped, so "x" and "**** END x" both give "*** x". An existing start
		// prefix is not stripped, so "*** x" gives "*** *** x".
		if (base.startsWith("**** END ")) //$NON-NLS-1$
		{
			result = base.substring("**** END ".length()); //$NON-NLS-1$
		}
		result = new StringBuffer(
			"*** ").append(result).toString(); //$NON-NLS-1$
		return(result);
	}

	/**
	 * Turn a base string into an end tag.
	 * @param base - the base string
	 * @return - the end tag
	 */
	static String getEndTag(String base)
	{
		String result = base;
		// A start tag is unwrapped, but an existing end prefix is not: "**** END x" gives "****
		// END **** END x".
		if (base.startsWith("*** ")) //$NON-NLS-1$
		{
			result = base.substring("*** ".length()); //$NON-NLS-1$
		}
		result = new StringBuffer(
			"**** END ").append(result).toString(); //$NON-NLS-1$
		return(result);
	}

	/**
	 * If the String starts with a start or end tag,
	 * return the string without the tag.
	 * @param source - the source string; might be
	 * tagged or might not
	 * @return - the raw field name
	 */
	static String removeTag(String source)
	{
		// At most one prefix is removed.
		if (source.startsWith("*** ")) //$NON-NLS-1$
		{
			source = source.substring("*** ".length()); //$NON-NLS-1$
		}
		else if (source.startsWith("**** END ")) //$NON-NLS-1$
		{
			source = source.substring("**** END ".length()); //$NON-NLS-1$
		}
		return(source);
	}
	
	/**
	 * @return Returns the elementMap.
	 */
	public Map getElementMap()
	{
		// This is the live map, so callers see and make changes in place.
		return elementMap;
	}
	/**
	 * @param elementMap The elementMap to set.
	 */
	public void setElementMap(Map elementMap)
	{
		this.elementMap = elementMap;
	}
	/**
	 * @return Returns the elementNames.
	 */
	public List getElementNames()
	{
		return elementNames;
	}
	/**
	 * @param elementNames The elementNames to set.
	 */
	public void setElementNames(List elementNames)
	{
		this.elementNames = elementNames;
	}
	/**
	 * @return Returns the expandRepeatedContainers.
	 */
	public boolean isExpandRepeatedContainers()
	{
		return expandRepeatedContainers;
	}
	/**
	 * @param expandRepeatedContainers The expandRepeatedContainers to set.
	 */
	public void setExpandRepeatedContainers(boolean expandRepeatedContainers)
	{
		this.expandRepeatedContainers = expandRepeatedContainers;
	}
}
