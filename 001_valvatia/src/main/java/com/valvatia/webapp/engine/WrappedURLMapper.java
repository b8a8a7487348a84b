package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMappingUtils;
import com.valvatia.webapp.util.WebAppModelURL;

import javax.servlet.http.HttpServletRequest;

/**
 * The WrappedURLMapper is used to "wrap" another URLMapper instance.
 * It maintains an internal variable that identifies the current model
 * name, so that it can automatically set the model name on URLs to that value 
 * when no model name is specified in a URL (or the model name specified
 * matches the model name in the wrapped URLMapper).
 * 
 * It also records the model/action names that are used in URLs.
 */
public class WrappedURLMapper implements URLMapper {

	/** the WebAppAccess instance we are working for */
	private WebAppAccess	webAppAccess;
	
	/** the ModelLinkData corresponding to the current model/action (may be null) */
	private ModelLinkData	modelLinkData;
	
	/** the name of the current model */
	private String			modelName;
		
	/**
	 * Create a new WrappedURLMapper for the specified WebAppAccess and model.
	 * 
	 * @param webAppAccess
	 * @param modelLinkData
	 * @param modelName
	 */
	public WrappedURLMapper(WebAppAccess webAppAccess, ModelLinkData modelLinkData, String modelName) {
		// modelLinkData may be null, in which case getURL falls back to modelName.
		this.webAppAccess = webAppAccess;
		this.modelLinkData = modelLinkData;
		this.modelName = modelName;
	}

	/**
	 * Get the compiled URL for the specified model/action. May also
	 * include a profile name and the HTTP method choice.
	 *  
	 * @param modelName
	 * @param actionName
	 * @param profileName
	 * @param httpChoice
	 * @return the compiled URL
	 */
	public String getURL(String modelName, String actionName, String profileName, String httpChoice) {
		// A null model name, or one equal to this mapper's model, means the current model. With
		// link data, both the model name and the action path come from it; without link data, only
		// the stored model name is substituted. Names are then recorded by model name when a
		// profile is given or the model differs from the running WebApp; otherwise they are
		// recorded against the WebApp itself.
		if ( modelName == null || modelName.equals(this.modelName) ) {
			if (modelLinkData != null) {
				modelName = modelLinkData.getModelName();
				actionName = modelLinkData.createActionPath(actionName);
			} else {
				modelName = this.modelName;
			}
		}
		// Keep track of all model/action names that get compiled into URLs
		if (profileName != null || 
				 webAppAccess.getWebApp().getModelName().equals(modelName) == false) 
			ModelActionAccess.addModelAction(modelName, actionName);
		else
			ModelActionAccess.addModelAction(webAppAccess.getWebApp(), actionName);
			
		// Delegates with the rewritten names, so the recorded model/action and the produced URL
		// agree.
		return getURLMapper().getURL(modelName, actionName, profileName, httpChoice);
	}
	
  /**
   * Not supported for this class.
   * @throws UnsupportedOperationException always
   * @see URLMapper
   */
  public URLMapper newInstance() {
  	// Instances are tied to one WebAppAccess, so no generic copy is made.
  	throw new UnsupportedOperationException("WrappedURLMapper.newInstance()"); //$NON-NLS-1$
	}

	/**
	 * Get the compiled URL for the specified model/action, without a profile
	 * name or HTTP method choice.
	 * 
	 * @return the compiled URL for the specified model/action
	 */
	public String getURL(String modelName, String actionName) {
		// Same as the four-argument form, with a null profile and HTTP choice.
		return getURL(modelName, actionName, null, null);
	}

	/**
	 * This function parses an HTTP request and returns a WebAppModelURL object that
	 * contains information about the request, as well as the original HttpServletRequest.
	 * <p>
	 * The request may be for a web application, a web service, or a profile.
	 * @param request
	 * @return the WebAppModelURL object corresponding to the request
	 * @see WebAppModelURL
	 */
	public WebAppModelURL parseURLRequest(HttpServletRequest request) {
		return getURLMapper().parseURLRequest(request);
	}

	/**
	 * Set the HttpServletRequest on the underlying URLMapper.
	 * 
	 * @see com.valvatia.webapp.util.URLMapper#setRequest(HttpServletRequest request)
	 */
	public void setRequest(HttpServletRequest request) {
		getURLMapper().setRequest(request);
	}

	/**
	 * Get the URL for a static content file.
	 *
	 * @param contentPath the path to the static content file
	 * @param httpChoice "get" or "post" (may be null if not producing links for a form)
	 * @return the URL to the static content file
	 */
	public String getStaticContentURL(String contentPath, String httpChoice) {
		return getURLMapper().getStaticContentURL(contentPath, httpChoice);
	}
	
	/**
	 * Obtain the URLMapper for the current request.
	 */
	public URLMapper getURLMapper() {
		// Every delegating method looks the mapper up again from the current request. Nothing is
		// cached here, so a mapper attached to the request later is picked up.
		return URLMappingUtils.getURLMapper(webAppAccess.getHttpServletRequest()); 
	}
	
	/**
	 * Add a query parameter to an existing URL. 
	 * Note that this may return a new instance of a URL to 
	 * which the query parameter has been added.
	 *
	 * @param url the URL
	 * @param name the query parameter name
	 * @param value the query parameter value
	 * @return the URL with the modified query containing the new parameter
	 */
	public String addQueryParameter(String url, String name, String value) {
		return getURLMapper().addQueryParameter(url, name, value);
	}
}
