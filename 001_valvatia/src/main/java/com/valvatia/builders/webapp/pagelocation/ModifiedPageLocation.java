/*
 * Derives new page locations by applying a modifier to every entry of a base location. Each
 * element the modifier returns is paired with the page of the entry it came from.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ModifiedPageLocation extends AbstractPageLocation {

	private PageLocation base;
	private PageLocationModifier modifier;

	public ModifiedPageLocation(PageLocation base, PageLocationModifier modifier) {
		super();

		this.base = base;
		this.modifier = modifier;
	}

	/**
	 * @see com.valvatia.builders.webapp.pagelocation.AbstractPageLocation#evaluateLocations()
	 */
	protected void evaluateLocations() {
		Iterator locationIter;

		// A HashSet drops entries equal by page and element identity, so two base entries that
		// lead to the same element yield one entry.
		locations = new HashSet();

		// A null base gives an empty set.
		if (base != null) {
			Iterator iter = base.getLocations().iterator();
	
			while (iter.hasNext()) {
				PageLocationEntry entry = (PageLocationEntry) iter.next();
				Page page = entry.getPage();
				IXml location = entry.getLocation();
	
				// Entries lacking a page or an element are skipped.
				if ((page != null) && (location != null)) {
					Collection modifierResult = modifier.findElements(location);
	
					if (modifierResult != null) {
						locationIter = modifierResult.iterator();
						while (locationIter.hasNext()) {
							location = (IXml) locationIter.next();
							locations.add(new PageLocationEntry(page, location));
						}
					}
				}
			}
		}
	}

	public String toString() {
		String result;

		// String.valueOf prints a null base as "null".
		result = StringUtil.strcat (String.valueOf(base),
									" ",
									modifier.toString());
		return result;
	}
}
