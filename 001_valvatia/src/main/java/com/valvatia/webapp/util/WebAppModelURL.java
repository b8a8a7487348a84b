/*
 * Collects the parts of a link to a model (model name, action, profile, SSL choice and query
 * parameters) and turns them into a URL string in toString. The URLMapper builds the base URL, and
 * this class then appends the parameters with their values URL-encoded.
 */
package com.valvatia.webapp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebAppModelURL
{

	String modelName = null;

	String actionName = null;

	String explicitProfile = null;

	boolean sslExplicitlySet = false;

	boolean sslActive = false;

	/**
	 * Created on the first addParameter call; adding a name again replaces its earlier value.
	 */
	HashMap parameters = null;

	Map items = new HashMap();

	URLMapper mapper = null;

	public WebAppModelURL(String modelName, URLMapper mapper)
	{
		this.modelName = modelName;
		this.mapper = mapper;
	}

	public WebAppModelURL(String modelName)
	{
		this.modelName = modelName;
	}

	public String getModelName()
	{
		return modelName;
	}

	public void setSSL(boolean active)
	{
		sslExplicitlySet = true;
		sslActive = active;
	}

	public void setAction(String actionName)
	{
		this.actionName = actionName;
	}

	public String getAction()
	{
		return actionName;
	}

	public void setProfile(String explicitProfile)
	{
		this.explicitProfile = explicitProfile;
	}

	public String getProfile()
	{
		return explicitProfile;
	}

	public void addParameter(String name, String value)
	{
		if (parameters == null)
		{
			parameters = new HashMap();
		}

		parameters.put(name, value);
	}

	public String toString()
	{
		String httpChoice = null;

		// httpChoice stays null unless setSSL was called, and it is passed to the mapper as it is.
		if (sslExplicitlySet)
		{
			httpChoice = sslActive ? "https:" : "http:";
		}

		String urlString = mapper.getURL(modelName, actionName, explicitProfile, httpChoice);

		if (parameters != null)
		{
			Iterator parmIter = parameters.keySet().iterator();

			String sep;
			// Parameters join an existing query with '&'; for example, base "/m?x=1" with a="b c"
			// becomes "/m?x=1&a=b+c".
			if (urlString.indexOf("?") == -1)
				sep = "?";
			else
				sep = "&";

			// Parameter order follows HashMap iteration. Values are URL-encoded as UTF-8.
			while (parmIter.hasNext())
			{
				String key = (String) parmIter.next();
				String val = (String) parameters.get(key);
				urlString += sep + key + "=" + encodeValue(val);
				sep = "&";
			}
		}

		// Replaces any spaces left in the mapper's URL or in parameter names; URLEncoder has
		// already turned spaces in values into '+'.
		urlString = urlString.replace(' ', '+');

		return urlString;
	}

	private static String encodeValue(String val)
	{
		if (val == null)
		{
			return null;
		}
		try
		{
			return URLEncoder.encode(val, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void setItems(Map items)
	{
		this.items = items;
	}

	public Map getItems()
	{
		return items;
	}
}
