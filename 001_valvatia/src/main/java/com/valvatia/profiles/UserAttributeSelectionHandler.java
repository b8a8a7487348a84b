/*
 * Picks a profile by treating the value of one configured user attribute as the user's only
 * segment. init must run first: it stores the attribute name from the "userAttribute" property and
 * throws WebAppRuntimeException when that is missing or empty. selectProfile returns the explicit
 * profile when validateExplicitProfile accepts it for that segment. Otherwise it asks
 * getProfileBySegment for the profile matching the segment in the named profile set.
 */
package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UserAttributeSelectionHandler extends SelectionHandlerBase {

    private static final String userAttributeKey = "userAttribute";
	
	private String userAttribute = null;

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.ProfileSelection#init(java.util.Map)
	 */
	public void init(Map properties) {
		super.init(properties);
		userAttribute = (String)properties.get(userAttributeKey);
		if (userAttribute == null || userAttribute.length() == 0) {
			String msg = ProfileRes.getString( "UserAttributeSelectionHandler.0" );
			throw new WebAppRuntimeException(msg);
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.profiles.ProfileSelection#selectProfile(javax.servlet.http.HttpServletRequest, com.valvatia.profiles.ProfileSet, java.lang.String, java.lang.String, com.valvatia.webapp.ModelInstanceCreator)
	 */
	public String selectProfile(
		HttpServletRequest request,
		ProfileSet profileSet,
		String modelName,
		String explicitProfileName,
        ModelInstanceCreator modelInstanceCreator) {
		
		// getProfileForUser builds its own iterator, so this one serves only the explicit-profile
		// check.
		Iterator segments = getUserAttributeValue(request);
		if (validateExplicitProfile(request, explicitProfileName, profileSet, segments))
			return explicitProfileName;
			
		return getProfileForUser(profileSet.getName(), request);
	}
	
	/**
	 * Get the profile that matches the user's segments.
	 * @param profileSetId
	 * @param request
	 * @return Profile to use, Default if there is no request.
	 */
	protected String getProfileForUser(String profileSetId, HttpServletRequest request) {
		// With a null request the segment lookup is skipped and "Default" is returned.
		String profile = "Default";
		if (request != null) {
			Iterator segments = getUserAttributeValue(request);
			profile = getProfileBySegment(profileSetId, segments);
		}
		return profile;
	}	
	
	protected Iterator getUserAttributeValue(HttpServletRequest request) {
		ArrayList segments = new ArrayList(1);
		UserInfo user = UserInfoHandlerFactory.getUserInfo(request);
		
		// If no user info or user attribute to check just return empty list.
		if (user == null || userAttribute == null) {
			return segments.iterator();
		}
		
		String val = (String) user.getAttribute(userAttribute);	
		
		// Null or empty attribute values yield an empty iterator; a user without the attribute
		// gives no segments at all.
		if (val != null && val.length()>0) {
			segments.add(val);
		}
		return segments.iterator();
	}


}
