/*
 * Declares a callback through which an object receives a WebAppAccess.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

public interface WebAppAccessConsumer {
	public void setWebAppAccess(WebAppAccess waa);
}
