package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebAppData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The default store of model instances and other values passed from one request to the next:
 * the values are the attributes of the HTTP session of the request.
 */
public class SessionDataStorage implements WebAppData {

	private HttpSession session = null;

	public Object newInstance()
	{
		return new SessionDataStorage();
	}

	public void init(HttpServletRequest req)
	{
		session = req.getSession(true);
	}

	public Object get(String name)
	{
		return session.getAttribute(name);
	}

	public void put(String name, Object value)
	{
		session.setAttribute(name, value);
	}

	public void remove(String name)
	{
		session.removeAttribute(name);
	}

	/** Iterates over a copy of the attribute names, so callers may change the session meanwhile. */
	public Iterator keys()
	{
		List names = new ArrayList();
		Enumeration e = session.getAttributeNames();
		while (e.hasMoreElements())
		{
			names.add(e.nextElement());
		}
		return names.iterator();
	}
}
