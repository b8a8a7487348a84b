package com.valvatia.webapp.util;

import javax.servlet.http.HttpServletRequest;

/**
 * An object of this class can compose and parse web app URLs.
 * 
 * URLMappers are created in web app servlet request handlers; they are accessed in the built web
 * app from model input data and in the script designer; and they consult the calling web app to get
 * (for example) the current session information. A URLMapper for a given web app must work whether
 * the web app is invoked from an servlet handler or in the script designer (on-the-fly); the same
 * web app might be invoked both ways over its lifetime.
 * 
 */
public interface URLMapper {

    /**
     * As interface constants, these are inherited by every mapper implementation and can be used
     * there without qualification. StandaloneURLMapper relies on that for
     * PROFILESET_PROFILE_SEPARATOR.
     */
    public static final String EXPLICIT_PROFILE_SEPARATOR = "$";
    /**
     * StandaloneURLMapper.getURL splits a linked model path at the first "!". The text before it
     * becomes the model name and the text after it is prepended to the action name. Example:
     * "outer!inner_" with action "go" becomes model "outer", action "inner_go". Changing this
     * character changes how every such path splits, so linked paths must use the same one.
     */
    public static final String PROFILESET_PROFILE_SEPARATOR = "!";

    /**
     * Replace the request with the given object before the URL is generated. This must be called
     * before generating an URL, or parsing an URL request.
     * 
     * @param req HTTP request being handled by this web app
     */
    public void setRequest(HttpServletRequest req);

    /**
     * Generate a URL (or its equivalent) which when invoked will cause the named model to execute
     * the given action.
     * 
     * @param modelName The name of the model contained by the given web app. Note this is /not/ the
     *            menuAction name.
     * @param actionName The action name to associate with the given model and item set
     * @param profileName Name of the profile that defines alternate model properties, or null.
     * @param httpChoice Either "http", "https", or null to indicate a relative URL
     */
    public String getURL(String modelName, String actionName, String profileName, String httpChoice);

    /**
     * Return an URL which sends the request to the named model, with the given action to be
     * performed.
     * 
     * @param modelName The name of the model contained by the given web app. Note this is /not/ the
     *            menuAction name.
     * @param actionName The action name to associate with the given model and item set
     */
    public String getURL(String modelName, String actionName);

    /**
     * Return an URL to an static (non-WebApp-processed) content, such as
     * an image, stylesheet, or CSS file.
     * 
     * @param contentPath Absolute path to static content requested.  The first character
     *        need not be a "/"; if one is not present it will be added.
     * @param httpChoice Either "http", "https", or null for a relative URL
     */
    public String getStaticContentURL(String contentPath, String httpChoice);

    /**
     * Called by a doRequest method of a servlet or an alternate driver, on behalf of a WebAppRunner,
     * to perform the interpretation of a request.
     * 
     * @param request the HTTP request received by WebAppRunner or a related object.
     * @return WebAppModelURL object reflecting the WebApp, model, action, and profile requested.
     */
    public WebAppModelURL parseURLRequest(HttpServletRequest request);

    /**
     * Add a new query parameter to an existing URL. It should be used instead of simple string
     * concatenation.
     *
     * The method will take care of where to add the new key/value pair name.
     *
     * @param url - the url to append the new query parameter to.
     * @param key - the key name for the new query parameter.
     * @param value - the value for the new query parameter.
     * @return url with new parmeter added to it.
     */
    public String addQueryParameter(String url, String key, String value);

    /**
     * Return a new instance. This is called on an exemplar object.
     * 
     * The new method should return a new object that shares any
     * global properties, but that has none, or at least distinct sets of, session-specific
     * properties.
     * 
     * @return new instance
     */
    public URLMapper newInstance();

}
