package com.valvatia.webapp.structures;

import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

/**
 * This class is used to hold methods defined on the ClassInfo tab
 * 
 * 
 */
public class MethodDomainObject extends WebAppDomainObject {
	/**
	 * Constructor for MethodDomainObject.
	 * 
	 * @param object
	 */
	public MethodDomainObject(WebApp webApp, WebAppObject object) {
		// Wraps a Method from the ClassInfo tab for its WebApp.
		super(webApp, object);
	}

}
