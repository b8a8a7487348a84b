package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

import java.util.HashSet;

// A page and location tied to it fully specified from start.
public class TargetedPageLocation extends AbstractPageLocation
{
	/**
	 * Both sets are filled once here, which is why evaluateLocations is empty.
	 */
	public TargetedPageLocation(Page page, IXml location)
	{
		pages = new HashSet();
		pages.add(page);
		// A null location targets the whole page contents.
		if (location == null)
			location = page.getContents();
		locations = new HashSet();
		locations.add(new PageLocationEntry(page, location));
	}


	// No recalculation necessary
	protected void evaluateLocations() {}
}
