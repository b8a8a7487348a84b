/*
 * Declares keyed reading and writing of values through a WebAppAccess, plus a settable context
 * object.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

public interface VariableDataStore  {

	Object getValue(WebAppAccess webAppAccess, String key);

	void setValue(WebAppAccess webAppAccess, String key, Object value);
	
	void setContext(WebAppAccess webAppAccess, Object context);

}
