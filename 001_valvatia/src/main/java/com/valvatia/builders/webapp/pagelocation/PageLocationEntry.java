/*
 * Pairs a page with one element of its contents. Two entries are equal when both refer to the same
 * page and element objects.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class PageLocationEntry {
	protected Page page;
	protected IXml location;

	public Page getPage() {
		return page;
	}

	public IXml getLocation() {
		return location;
	}

	public PageLocationEntry(Page page, IXml location) {
		this.page = page;
		// A null location stands for the whole page contents.
		if (location == null) {
			location = page.getContents();
		}
		this.location = location;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		PageLocationEntry entry = (PageLocationEntry) obj;
		return (page == entry.getPage()) && (location == entry.getLocation());
	}
 
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The sum of both hashes, which agrees with equals because identical objects hash alike.
		return page.hashCode() + location.hashCode();
	}

}
