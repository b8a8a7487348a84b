/*
 * Pairs a web-app object with its WebApp for viewing. isHidden uses the explicit override from the
 * three-argument constructor when one was given; otherwise it uses the object's own hidden flag,
 * and a missing object counts as visible.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.ViewableDomainObject;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

public class WebAppDomainObject
implements ViewableDomainObject {

	protected WebApp webApp;
	protected WebAppObject webAppObject;
	/**
	 * Null means no override; only the three-argument constructor sets it.
	 */
	protected Boolean overrideHidden = null;
	
	public WebAppDomainObject(WebApp webApp, WebAppObject webAppObject){
		this.webApp = webApp;
		this.webAppObject = webAppObject;
	}

	public WebAppDomainObject(WebApp webApp, WebAppObject webAppObject, boolean overrideHiddenStatus){
		this.webApp = webApp;
		this.webAppObject = webAppObject;
		overrideHidden = new Boolean(overrideHiddenStatus);
	}
	
	public WebApp getWebApp(){
		return this.webApp;
	}
	
	public WebAppObject getWebAppObject(){
		return this.webAppObject;
	}

	public boolean isHidden() {
		if(overrideHidden != null)
			return overrideHidden.booleanValue();
		if(webAppObject == null)
			return false;
		return webAppObject.isHidden();
	}
}
