/*
 * Caches a location's entries and their pages, computing each lazily on first request. Subclasses
 * fill the shared locations field in evaluateLocations, and the page set is derived from those
 * entries.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.webapp.Page;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

abstract class AbstractPageLocation implements PageLocation {

	protected Collection pages = null;
	protected Collection locations = null;

	public AbstractPageLocation() {
		super();
	}
	
	protected abstract void evaluateLocations ();
	
	protected void evaluatePages () {
		pages = new HashSet();
		// Pages are gathered in a HashSet, so a page with several entries appears once.
		Iterator iter = getLocations().iterator();
		while (iter.hasNext()) {
			PageLocationEntry entry = (PageLocationEntry) iter.next();
			Page page = entry.getPage();
			pages.add (page);
		}
	}
	
	public Collection getLocations() {
	 	if (locations == null) {
	 		evaluateLocations();
	    	// A subclass that leaves locations null still yields an empty set, so evaluation runs
	    	// only once.
	    	if (locations == null) {
	    		locations = Collections.EMPTY_SET; 			
	    	}
	 	}
		return locations;
	}

	public Collection getPages() {
		if (pages == null) {
			// evaluating locations may also evaluate pages
			getLocations();
			// Only if evaluateLocations left pages unset are they derived from the entries here.
			if (pages == null) {
				evaluatePages();
				if (pages == null) {
					pages = Collections.EMPTY_SET;
				}
			}
		}
		return pages;
	}

}
