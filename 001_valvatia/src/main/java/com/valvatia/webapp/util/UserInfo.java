package com.valvatia.webapp.util;

import java.util.Iterator;

/**
 * This class stores information about the current user, and can be specialized by applications
 * wishing to use this data. Instances of this class can be stored in the request or session, for
 * use by arbitrary portions of the application.
 * 
 * More fore user information can be stored in other request or session properties, if desired.
 */

public interface UserInfo {

	/** Attribute name for the user ID. */
	public static final String USER_ID = "userid";

	/** Return the user ID */
	public String getUserID();

	/**
	 * Return an iterator that lists all the attributes that are known to be present in this user
	 * info set. More attributes might be available depending on what's in the various request and
	 * session object it relatesm but this lets one present a list of known things.
	 * 
	 * @return iterator across attribute names.
	 */
	public Iterator getKnownAttributeNames();

	/**
	 * Return a known attribute value.
	 * 
	 * @param name
	 *            Name of the attribute to look up.
	 * @return A value associated the named attribute, or null if not known.
	 */
	public Object getAttribute(String name);
}
