package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebAppHandle;

import java.io.Serializable;

/**
 * Serializable handle to one instance's data. The no-arg constructor leaves the data null.
 */
public class WebAppHandleImpl implements WebAppHandle, Serializable
{
	private WebAppInstanceData webAppInstanceData;

	public WebAppHandleImpl() {}

	public WebAppHandleImpl(WebAppInstanceData webAppInstanceData)
	{
		this.webAppInstanceData = webAppInstanceData;
	}
    
	/**
	 * Return web app instance data, for use by the engine, not users.
	 */
	public WebAppInstanceData getInstanceData()
	{
		return webAppInstanceData;
	}

}
