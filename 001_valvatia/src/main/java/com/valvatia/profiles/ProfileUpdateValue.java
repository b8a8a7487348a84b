/*
 * Declares one callback through which an implementation rewrites a Profile's values from the
 * servlet request and model context.
 */
package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import javax.servlet.http.HttpServletRequest;

public interface ProfileUpdateValue {
	
	public void updateProfileValues(HttpServletRequest req, 
						Profile profile, 
						String modelName, 
						String explicitProfile,
			            ModelInstanceCreator modelInstanceCreator);

}
