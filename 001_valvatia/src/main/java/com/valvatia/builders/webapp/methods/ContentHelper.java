package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.services.HTMLParsingService;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class makes content links portable between the design-time environment and
 * the run-time environment.
 */
public class ContentHelper
{
	/**
	 * Returns the URL for the given content.  Absolute http/https URLs are returned
	 * as-is; anything else is mapped to a static content URL.  The parameter types
	 * are deliberately loose, so that data can be passed into this method from JSP
	 * code.
	 */
	public static String getContentURL(WebAppAccess webAppAccess, Object urlObj)
	{
		// Null yields an empty URL rather than a mapped one.
		if (null == urlObj)
		{
			return "";
		}

		String url;

		if (urlObj instanceof String)
		{
			url = (String)urlObj;
		}
		else if (urlObj instanceof IXml)
		{
			url = ((IXml)urlObj).getText();
		}
		else
		{
			url = urlObj.toString();
		}

		if (url.startsWith("http://") || url.startsWith("https://"))
		{
			return url;
		}
		else
		{
			return webAppAccess.getURLMapper().getStaticContentURL(url, null);
		}
	}

	/**
	 * This method is called at design-time, to generate an expression appropriate for
	 * use in a hypertext link to static content. 
	 *
	 * For a properly formed URL (like "http://host.example/mygif.gif") nothing is changed,
	 * and the URL is returned as-is.
	 *
	 * For a relative URL (like "images/mygif.gif"), the URL is quoted and wrapped in a
	 * runtime call to getContentURL.
	 *
	 * For a JSP expression (starting with "<%="), the expression is converted into
	 * Java code by calling getJavaFromJSP and wrapped in a runtime call to getContentURL.
	 */
	public static String generateContentURL(String url)
	{
		if ((url == null) || (url.length() == 0))
			return "";

		boolean isCode = url.startsWith("<%=");
		if (!isCode)
		{
			try
			{
				// Any string the URL class accepts, including other schemes, is left untouched.
				new URL(url);
				// The URL was properly formatted, so leave it alone.
				return url;
			}
			catch (MalformedURLException mue)
			{
				// The URL was not properly formatted, so let's wrap it in quotes.
				url = StringUtil.strcat("\"", url, "\"");
			}
		}
		else
		{
			// JSP expressions are already code, so they are not quoted.
			url = BaseWebAppControlBuilder.getJavaFromJSP(url);
		}

		final String cls = "com.valvatia.builders.webapp.methods.ContentHelper";

		// The retrieval method and the URL are now both "code", so glue them together into 
		// a larger code expression.
		url = StringUtil.strcat("<%= ", cls, ".getContentURL(webAppAccess, ", url, ") %>");

		return url;
	}

	/**
	 * This method returns true if the given content exists.
	 */
	public static boolean contentExists(String content)
	{
		// Both prefix tests run before the slash is prepended, which would otherwise hide them.
		// content must be non-null.
		boolean code = content.startsWith("<%=");
		boolean absolute = content.startsWith("http://") || content.startsWith("https://");
		if (!content.startsWith("/"))
			content = "/".concat(content);
		String root = BSConfig.getHtmlRootDir();
		// For example, "images/a.gif" is checked as htmlRoot + "/images/a.gif".
		content = root + content;
		File file = new File(content);
		return (code || absolute || file.exists());
	}


	/**
	 * This method converts relative URLs in the document to absolute URLs, using
	 * the given server URL.  If appContext is given, it is used as the application
	 * context path.
	 */
	public static void convertToAbsoluteURLs(IXml content, String url, String appContext)
	{
		ContentHelper.Parser p = new ContentHelper.Parser(url, appContext);
		p.doURLConversion(content);
	}

	static class Parser extends HTMLParsingService
	{
		private String serverURL = null;
		private String appContext = null;

		public Parser(String serverURL, String appContext)
		{
			this.serverURL = serverURL;
			this.appContext = appContext;
		}

		public void doURLConversion(IXml pageData)
		{
			// The content must be a TaggedData, or this cast throws.
			TaggedData tdIn = (TaggedData)pageData;
			// Without an explicit context, the context path is stripped from converted URLs.
			boolean removeContext = (appContext == null);
			convertRelativeURLs(tdIn, serverURL, removeContext);
		}

		protected String getApplicationContextPath()
		{
			if (appContext != null)
				return appContext;
			else
				return super.getApplicationContextPath();
		}

		protected String getServerURL()
		{
			if (serverURL == null) 
				return "";
			else
				return serverURL;
		}
	}
	
}
