package com.valvatia.webapp.engine;

import com.valvatia.webapp.RequestData;

import javax.servlet.http.HttpServletRequest;

/**
 * Lazily derives browser and language details from the headers of one servlet request. Each getter
 * computes its values on first use instead of in the constructor.
 */
public class RequestDataImpl implements RequestData
{
	private HttpServletRequest servletRequest;
	private boolean initializedBrowserData = false;
	private boolean initializedLanguageData = false;

	// input from the user-agent
	private static final String UNKNOWN = "Unknown";
	/**
	 * The browser fields stay "Unknown" until initializeBrowserData assigns them. The language
	 * fields stay null unless an Accept-Language header is present.
	 */
	private String userAgentHeader = UNKNOWN;
	private String browserType = UNKNOWN;
	private String browserVersion = UNKNOWN;
	private String language = null;
	private String languagePrefix = null;

	// header strings
	private static final String USER_AGENT_HEADER = "User-Agent";
	private static final String ACCEPT_HEADER = "Accept";
	private static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";

	public RequestDataImpl(HttpServletRequest servletRequest)
	{
		this.servletRequest = servletRequest;
	}

	/**
	 * Get the type of browser this is (values of MSIE, Netscape, WAP-Browser, or Other)
	 * NOTE: We can only guess what type of browsers this is, since the user-agent field is user supplied data.
	 */
	public String getBrowserType()
	{
		if (!initializedBrowserData)
			initializeBrowserData();
		return browserType;
	}

	/**
	 * Get the specific version of the browser type that we currently have.
	 * NOTE: We can only guess as to the version, since the user-agent field is user supplied data.
	 */
	public String getBrowserVersion()
	{
		if (!initializedBrowserData)
			initializeBrowserData();
		return browserVersion;
	}

	public String getLanguage()
	{
		if (!initializedLanguageData)
			initializeLanguageData();
		return language;
	}

	public String getLanguagePrefix()
	{
		if (!initializedLanguageData)
			initializeLanguageData();
		return languagePrefix;
	}
	
	/**
	 * Get the URL of the servlet
	 */
	public String getServletURL()
	{
		// Comes from a request attribute, so this returns null when the attribute was never set on
		// the request.
		return (String) servletRequest.getAttribute("valvatia.ServletURL");
	}
	
	/**
	 * Get the context URL path of the application
	 */
	public String getContextURL()
	{
		return (String) servletRequest.getAttribute("valvatia.ContextURL");
	}
	
	/**
	 * Get the URL of the server
	 */
	public String getServerURL()
	{
		return (String) servletRequest.getAttribute("valvatia.ServerURL");
	}

	/**
	 * Initialize browser data such as version and browser type.
	 */
	synchronized
	private void initializeBrowserData()
	{
		if (initializedBrowserData)
			return;

		// parse the user agent header to find out what browser this is and what version
		int versionStart = 0;
		int versionEnd  = 0;
		userAgentHeader = servletRequest.getHeader(USER_AGENT_HEADER);
		// A missing User-Agent becomes "Other" so the indexOf calls below never see null. "Other"
		// contains none of the markers, so such a request goes to the WAP/Other check.
		if (userAgentHeader == null)
		{
			userAgentHeader = "Other";
		}

		int posMozilla = userAgentHeader.indexOf("Mozilla/");
		int posICE = userAgentHeader.indexOf("ICE Browser");
		int posIE6 = userAgentHeader.indexOf("MSIE 6.0");
		// None of the three markers was found. Only an Accept header that lists WML marks a WAP
		// browser; anything else is reported as "Other".
		if ((posMozilla <= -1) && (posICE <= -1) && (posIE6 <= -1))
		{
			// Not an MSIE or Netscape browser.  Check for WAP... which is only available if there's an Accept header with a WAP type.
			String acceptHeader = servletRequest.getHeader(ACCEPT_HEADER);
			int posWAP = -1;
			if(acceptHeader != null)
			{
				posWAP = acceptHeader.indexOf("text/vnd.wap.wml");
			}

			if(posWAP > -1)
			{
				// This is a WAP browser.  Determine the version and then return.
				browserType = "WAP-Browser";
				char[] userAgentHeaderChars = userAgentHeader.toCharArray();
				// The WAP version scan starts at the first space and takes the first digit found
				// from there.
				versionStart = Math.max(userAgentHeader.indexOf(" "), 0);
				for(int i = versionStart; i < userAgentHeaderChars.length; i++)
				{
					if(Character.isDigit(userAgentHeaderChars[i]))
					{
						versionStart = i;
						break;
					}
				}
				versionEnd = userAgentHeaderChars.length;
				for(int i = versionStart; i < userAgentHeaderChars.length; i++)
				{
					if(Character.isSpace(userAgentHeaderChars[i]))
					{
						versionEnd = i;
						break;
					}
				}
				String versionWAP = userAgentHeader.substring(versionStart, versionEnd);
				browserVersion = versionWAP;
				return;
			}
			browserType = "Other";
		}
		else if((posICE <= -1) &&
		        ((posIE6 <= 1)))
		{
			// Is this an IE or Netscape browser?
			int posMSIE = userAgentHeader.indexOf("MSIE");
			if (posMSIE > -1)
			{
				browserType = "MSIE";
				// The next string will start with the version in ascii format followed by a semi-colon.
				// Read the version by stripping off everything after the semi-colon.
				String versionMSIE = userAgentHeader.substring(posMSIE+4);
				versionEnd = versionMSIE.indexOf(";");
				if (versionEnd > -1)
					versionMSIE = versionMSIE.substring(0, versionEnd);
				versionMSIE = versionMSIE.trim();
				browserVersion = versionMSIE;
			}
			else
			{
				// The user agent header string starts with the version in ascii format followed by a period.
				// Extract the major version by stripping off everything after the Netscape browser version header string.
				browserType = "Netscape";
				// Only the major version is kept. For "Mozilla/4.7 [en]" the rest is "4.7 [en]",
				// "." is at 1, and the result is "4".
				String versionMozilla = userAgentHeader.substring(posMozilla+8);
				versionEnd = versionMozilla.indexOf(".");
				if (versionEnd > -1)
					versionMozilla = versionMozilla.substring(0, versionEnd);
				versionMozilla = versionMozilla.trim();
				browserVersion = versionMozilla;
			}
		}
		else
		{
			// ICE Browser or the MSIE 6.0 header is treated as MSIE 5.5
			browserType = "MSIE";
			browserVersion = "5.5";
		}
	}

	/**
	 * Initialize language data - parse the Accept-Language header to find out what language this is for
	 */
	synchronized
	private void initializeLanguageData()
	{
		if (initializedLanguageData)
			return;
		
		// The whole header is kept as the language, and the prefix is the part before the first
		// "-". "en-us" gives language "en-us" and prefix "en". Without a "-" the prefix is the
		// whole header, and with no header both stay null.
		String acceptLanguage = servletRequest.getHeader(ACCEPT_LANGUAGE_HEADER);
		if(acceptLanguage != null)
		{
			language = acceptLanguage;
			int pos = acceptLanguage.indexOf("-");
			if(pos >= 0)
			{
				acceptLanguage = acceptLanguage.substring(0, pos);
			}
			languagePrefix = acceptLanguage;
		}
	}
}
