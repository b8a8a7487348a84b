package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Utilities for dealing with URL Mappers and URLs. **/

public class URLMappingUtils {

	/**
	 * Inventory token pointing the current URL mapper
	 */
	public static final String URLMAPPER_TOKEN = "valvatia.URLMapper";

	/**
	 * Default URL mapper to use if none has been defined for the current request.
	 */
	public static String DEFAULT_URL_MAPPER = "com.valvatia.webapp.util.WebAppURLMapper";
	
	/**
	 * Map from classname to exemplar objects used to create encoder and parser objects.
	 */
	private static HashMap exemplars = new HashMap();

	/**
	 * Return an URL which when invoked will cause the named model to execute the given action.
	 * 
	 * @param app
	 *            Web application generating the URL (if the source of input to the app is changing,
	 *            it could also be the web app receiving the URL).
	 * @param modelName
	 *            The name of the model contained by the given web app. Tf null, use the model
	 *            pointed to by app.getModelName()
	 * @param actionName
	 *            The action name to associate with the given model and item set
	 * @param profileName
	 *            Name of the profile that defines alternate model properties, or null.
	 * @param httpChoice
	 *            Either "http", "https", or null to indicate a relative URL
	 */
	public static String getURL(WebAppAccess app, String modelName, String actionName,
			String profileName, String httpChoice)
	{
		// A null modelName means the app's current model.
		URLMapper mapper = getMapperForAppRequest(app);
		if (modelName == null)
			modelName = app.getModelName();

		return mapper.getURL(modelName, actionName, profileName, httpChoice);
	}

	/**
	 * Return an URL which when invoked will cause the current model to execute the given action.
	 * 
	 * @param app
	 *            Web application generating the URL (if the source of input to the app is changing,
	 *            it could also be the web app receiving the URL).
	 * @param actionName
	 *            The action name to associate with the current model
	 * @param profileName
	 *            Name of the profile that defines alternate model properties, or null.
	 * @param httpChoice
	 *            Either "http", "https", or null to indicate a relative URL
	 */

	public static String getURL(WebAppAccess app, String actionName, String profileName,
			String httpChoice)
	{
		return getURL(app, null, actionName, profileName, httpChoice);
	}

	/**
	 * Creates a mapper for the given request (given classname) and setup the request to point to
	 * it.
	 * 
	 * @param req
	 *            HTTP request to be handled by the current app
	 * @param classname
	 *            name of class to use to create URI
	 * @return new mapper for generating and parsing URLs
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static URLMapper setURLMapper(HttpServletRequest req, String classname)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// Each call returns a fresh mapper built from the exemplar. Storing it on the request
		// makes later getURLMapper calls for the same request reuse it.
		URLMapper mapper = getURLMapperFromClassName(classname);
		mapper.setRequest(req);
		req.setAttribute(URLMAPPER_TOKEN, mapper);
		return mapper;
	}

	/**
	 * Creates a mapper for the given request and setup the request to point to it. Also stores the
	 * mapper in the current session.
	 * 
	 * @param req
	 *            HTTP request to be handled by the current app
	 * @param classname
	 *            name of class to use to create URI
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static void setURLMapperForSession(HttpServletRequest req, String classname)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		URLMapper mapper = getURLMapperFromClassName(classname);
		mapper.setRequest(req);

		// Associate the mapper with the current session
		HttpSession session = req.getSession(true);
		// Creates a session if the request does not have one yet.
		session.setAttribute(URLMAPPER_TOKEN, mapper);

		// Connect it to the current request as well.
		req.setAttribute(URLMAPPER_TOKEN, mapper);
	}

	/**
	 * Return a new URL Mapper created from the exemplar for the given class name, creating and
	 * saving the exemplar first if none exists yet.
	 * 
	 * @param classname
	 *            Name of the URL mapper class.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @returns new URLMapper object
	 */

	private static URLMapper getURLMapperFromClassName(String classname)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		Class c = null;

		// Get the exemplar for this URLMapper
		URLMapper exemplar = (URLMapper) exemplars.get(classname);
		// Read without locking. saveExemplar never changes a map once it has been stored in
		// exemplars; it swaps in an updated copy.
		if (exemplar == null) {
			// No exemplar yet; create and save one
			c = Class.forName(classname);
			// The class needs an accessible no-argument constructor; failures propagate as the
			// declared checked exceptions.
			exemplar = (URLMapper) c.newInstance();
			saveExemplar(classname, exemplar);
		}
		// Callers always get a new instance, never the shared exemplar itself.
		return exemplar.newInstance();
	}

	/**
	 * Gets the current URL mapper from the given request, and if none has yet been defined,
	 * create a default mapper. All URLMappers are created from exemplars.
	 * 
	 * @param req
	 *            HTTP request to be handled by the current app
	 * @returns URLMapper object for this request
	 */
	public static URLMapper getURLMapper(HttpServletRequest req)
	{
		URLMapper mapper = (URLMapper) req.getAttribute(URLMAPPER_TOKEN);
		if (mapper == null) {
			try {
				// The first lookup on a request with no mapper installs DEFAULT_URL_MAPPER.
				// Checked failures become a RuntimeException carrying only the original
				// exception's text.
				mapper = setURLMapper(req, DEFAULT_URL_MAPPER);
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
		return mapper;
	}

	/**
	 * Install a URLMapper exemplar in our class-wide store of such objects.
	 * 
	 * @param classname
	 *            name of the URLMapper subclass this exemplar will represent
	 * @param exemplar
	 *            Object that serves as a model for this class, and which can create new
	 *            instances of itself
	 */
	private synchronized static void saveExemplar(String classname, URLMapper exemplar)
	{
		// Copy-on-write: a class that already has an exemplar keeps it, and the map is replaced
		// rather than modified.
		if (!exemplars.containsKey(classname)) {
			HashMap newExemplars = (HashMap) exemplars.clone();
			newExemplars.put(classname, exemplar);
			exemplars = newExemplars;
		}
	}

	/**
	 * Return the current URLMapper in the request for this web app, creating a default URLMapper
	 * if necessary.
	 */
	private static URLMapper getMapperForAppRequest(WebAppAccess app)
	{
		// The mapper belongs to the app's current servlet request, not to the app.
		HttpServletRequest req = app.getHttpServletRequest();
		return getURLMapper(req);
	}
}
