/*
 * Holds a URL action and its optional window target; the constructor and setters store values
 * unchecked, so either may be null.
 */
package com.valvatia.builders.webapp.foundation;

public class URLClientAction extends ClientAction
{
	private String url;
	private String target;

	public URLClientAction(String url, String target)
	{
		this.url = url;
		this.target = target;
	}

	public void setURL(String u)
	{
		this.url = u;
	}

	public String getURL()
	{
		return url;
	}

	public void setTarget(String t)
	{
		this.target = t;
	}

	public String getTarget()
	{
		return target;
	}
}
