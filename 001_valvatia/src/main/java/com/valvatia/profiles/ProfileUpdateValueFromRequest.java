package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Update the profile values with values from the request.
 * The name of the request parameter is based on the name
 * of the profile value. Override getValueName to calculate the
 * profile value name in a different way.
 */
public class ProfileUpdateValueFromRequest implements ProfileUpdateValue {

	/**
	 * Overwrites every named value in the profile from the request parameter of the same name.
	 */
	public ProfileUpdateValueFromRequest() {
		super();
	}

	public void updateProfileValues(HttpServletRequest req, 
									Profile profile, 
									String modelName, 
									String explicitProfile,
                                    ModelInstanceCreator modelInstanceCreator) {
		// A value whose name is null or empty is skipped. For any other value, a parameter absent
		// from the request makes getParameter return null, and that null is stored as the value's
		// data.
		Iterator values = profile.getValues();
		while (values.hasNext()) {
			ProfileValue profVal = (ProfileValue)values.next();
			// Override point: subclasses can map a value to a different parameter name. Returning
			// null or "" leaves that value unchanged.
			String name = getValueName(profVal);
			if (name != null && name.length() != 0) {
			    String value = getParameterValue(req, name);
			    setProfileValue( profVal, value);
			}
		}
	}
	
	/**
	 * Getting profile value name. ProfileValue can
	 * be derived from.
	 * @param profileValue
	 * @return name of parameter
	 */
	protected String getValueName(ProfileValue profileValue){
		return profileValue.getName();
	}
	
	/**
	 * Get the parameter value to update profile value
	 * @param req the request
	 * @param name the parameter name
	 * @return the parameter value
	 */
	protected String getParameterValue(HttpServletRequest req, String name){
		return req.getParameter(name);
	}
	
	/**
	 * Set the value in the profile.
	 * @param profileValue the value to set
	 * @param value the string to set.
	 */
	protected void setProfileValue(ProfileValue profileValue, String value){
		profileValue.setData(value);
	}

}
