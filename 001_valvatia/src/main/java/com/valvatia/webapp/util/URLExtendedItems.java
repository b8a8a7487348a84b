package com.valvatia.webapp.util;

import java.util.Map;

/**
 * URLExtendedItems defines an optional extension to any URLMapper implementation. It allows
 * additional name/value pairs to be provided when performing URL parsing and generation.
 * 
 */
public interface URLExtendedItems {

	/**
	 * Replace the current item map to the given set of values before the URL is generated. Items
	 * set using this call will be appended to the URL when it is generated.
	 * 
	 * @param items user-defined name/value pairs.
	 */
	public void setItems(Map items);

	/**
	 * Get the current item map. This may be queried between setting the item map and generating an
	 * URL.
	 * 
	 * @return The most recently set item map.
	 */
	public Map getItems();

}
