/*
 * Unites several page locations into one: its entries are the union of every contained location's
 * entries. It prints as a parenthesized, comma-separated list.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class PageLocationList extends AbstractPageLocation {

	Collection containedList = new ArrayList ();
	
	public PageLocationList() {
		super();
	}
	
	public void addPageLocation (PageLocation pl) {
		containedList.add (pl);
	}

	/**
	 * @see com.valvatia.builders.webapp.pagelocation.AbstractPageLocation#evaluateLocations()
	 */
	protected void evaluateLocations() {
		// Entries are merged into a HashSet, so one reached through two contained locations
		// appears once. Locations added after the first evaluation are not reflected, because the
		// base class caches the result.
		locations = new HashSet();
		Iterator iter = containedList.iterator();
		while (iter.hasNext()) {
			PageLocation pl = (PageLocation) iter.next();
			locations.addAll(pl.getLocations());
		}
	}

	public String toString () {
	    String result;
	    
	    Iterator iter = containedList.iterator();
	    // An empty list prints as "()".
	    if (!iter.hasNext()) {
	        return "()";
	    }
	    PageLocation pl = (PageLocation) iter.next();
	    
	    result = StringUtil.strcat ("(", pl.toString());
	    
	    while (iter.hasNext()) {
	        pl = (PageLocation) iter.next();
	        result = StringUtil.strcat (result, ", ", pl.toString());
	    }
	    
	    result = StringUtil.strcat (result, ")");
	    
	    return result;
	}
}
