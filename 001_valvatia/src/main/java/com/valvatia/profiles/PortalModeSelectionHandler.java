package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
* This class is for separating standalone behavior from portlet behavior by Profile. 
* Currently, there are only two possible selections: standalone and portal. The segment names
* for these roles are "Standalone" and "Portal".
* Note that this ProfileSelectionHandler does only profile selection. It does no other kinds
* of role selection. 
*/

public class PortalModeSelectionHandler
	extends SelectionHandlerBase
	implements SegmentList
{
	/**
	 * Profile names returned by selectProfile.
	 */
	public final String STANDALONE = "Standalone";
	public final String PORTAL = "Portal";

	/**
	 * Given the current ProfileSet definition, return the name
	 * of the profile that is to be used for this request.
	 *
	 * If the explicitProfileName is non-null, that name is returned.
	 * 
	 * Otherwise "Portal" is returned when there is no request or the request
	 * is a portlet request, and "Standalone" in all other cases.
	 */
	public String selectProfile(HttpServletRequest request, ProfileSet profileSet, String modelName, String explicitProfileName, ModelInstanceCreator modelInstanceCreator)
	{
		// Default is standalone.
		String profile = STANDALONE;
		// Unlike LocaleCustomValueClass, this returns an empty explicit name as is instead of
		// ignoring it.
		if (explicitProfileName != null)
			return explicitProfileName;
			
		// Result will be "Portal" if there is no request or we are currently in a portlet. Otherwise, it will be "Standalone".
		if (request == null || request.getAttribute("valvatia.portlet.portletRequest")!=null){
		    // A missing request counts as portal, as does any non-null value under the portlet
		    // attribute.
		    profile = PORTAL;
		}
		return profile;
	}


	/**
	 * This returns an empty list of segments. 
	 * Override this to change the value.
	 */
	public Iterator getSegments(ProfileSet profileSet)
	{
		// Returns a new empty iterator on each call. STANDALONE and PORTAL are not reported as
		// segments.
		return new ArrayList().iterator();
	}
}
