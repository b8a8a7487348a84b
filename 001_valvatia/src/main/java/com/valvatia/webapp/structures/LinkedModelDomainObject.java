/*
 * Wraps a LinkedModel as a domain object of a web app.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebApp;

/**
 * Object representing a Linked Model domain object.
 */
public class LinkedModelDomainObject extends WebAppDomainObject
{
	public LinkedModelDomainObject(WebApp webApp, LinkedModel linkedModel)
	{
		super(webApp, linkedModel);
	}
	
	public LinkedModel getLinkedModel()
	{
		// Casts the object stored by the base back to LinkedModel.
		return (LinkedModel)getWebAppObject();
	}
}
