package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

// Finds the entry to modify by searching for the given XPath expression.
// If found, the entry is returned in a collection.
// If not found, an alternate modifier is called.  (This could be used to
// dynamically determine ideal placement, where, for example, some pages
// have the required "search criteria" entry but others do not, so an
// alternate location should be used for the pages that do not contain it.)
public class XPathModifier extends AbstractSearchModifier
{
	private String xpath;

	public XPathModifier(String xpath, PageLocationModifier elseModifier)
	{
		super(elseModifier);
		this.xpath = xpath;
	}


	/**
	 * Returns null, not an empty collection, when nothing matches. At most one element is
	 * returned, even if the expression matches several.
	 */
	public Collection simpleFindElements(IXml root)
	{
		IXml location = root.findElement(xpath);
		if (location == null)
			return null;
		Collection list = new ArrayList();
		list.add(location);
		return list;
	}


	public String toString()
	{
		// elseClauseString adds the alternate modifier's text.
		return StringUtil.strcat("XPath ", xpath, elseClauseString());
	}
}
