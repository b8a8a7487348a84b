/*
 * Turns one page name into the page location entries it stands for. evaluateLocations looks the
 * page up in the WebApp. It then records one entry covering the page's whole contents, or, when
 * the page carries a PageLocationRedirect property, uses the locations of the PageLocation that
 * the redirect holds or parses to.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;

// A single named page of a WebApp, following any page location redirect.
public class SinglePage extends AbstractPageLocation
{
	String pageName;
	WebApp webApp;


	public SinglePage(WebApp webApp, String pageName)
	{
		this.pageName = pageName;
		this.webApp = webApp;
	}

	protected void evaluateLocations()
	{
		locations = new ArrayList();
		// A missing WebApp, a null or empty name, or a page the WebApp does not have all leave an
		// empty list rather than failing.
		if ((webApp == null) || (pageName == null) || (pageName.length() == 0)) return;
		Page page = webApp.getPage(pageName);
		if (page != null)
		{
			Object redirect = page.getProperty("PageLocationRedirect");
			if (redirect != null)
				locations = evaluateRedirect(page, redirect, webApp);
			else
			{
				PageLocationEntry entry = new PageLocationEntry(page, page.getContents());
				locations.add(entry);
			}
		}
	}


	static Collection evaluateRedirect(Page page, Object redirect, WebApp webApp)
	{
		// A string redirect is parsed again on every evaluation; a parse failure is rethrown
		// wrapped in a message that names the page.
		if (redirect instanceof String)
		{
			try
			{
				redirect = PageLocationParser.parse(redirect.toString(), webApp);
			} catch (PageLocationParseException e)
			{
				String msg = StringUtil.printf(Messages.getString("SinglePage.0"), page.getName());
				throw new WrappedException(e, msg);
			}
		}
		PageLocation other = (PageLocation) redirect;
		return other.getLocations();
	}


	public String toString()
	{
		return StringUtil.strcat("Page ", pageName);
	}
}
