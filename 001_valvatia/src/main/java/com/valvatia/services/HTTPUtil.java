/*
 * Sends HTTP requests through HttpURLConnection using TaggedData trees, then turns the response
 * headers and body back into TaggedData. getInternetPage drives the main path. It rewrites the
 * input parameters into PARAM/NAME/VALUE records and either appends them to the URL for GET or
 * writes them as the body for POST. It applies headers and cookies through setHeaders, then reads
 * the response with getHeaders and getOutput. Cookies from the response's Set-Cookie headers are
 * parsed into the caller's cookie element when that element arrives empty. Proxy-authorization
 * state is static: it is built lazily from system properties under a lock and shared by all
 * callers.
 */
package com.valvatia.services;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.MissingInputException;
import com.valvatia.services.base.OutputTaggedData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.StringUtil;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HTTPUtil
{
	public static final String POST="POST";
	public static final String GET="GET";

	public static final String CONTENT_TYPE="Content-Type";
	public static final String XML_CONTENT="text/xml";
	public static final String HTML_CONTENT="text/html";

	/**
	 * Element and value names read when walking the parameter, header and body-content records in
	 * the methods below.
	 */
	public static final String POSTPARAMS="POSTPARAMS";
	public static final String POSTPARAM="POSTPARAM";
    public static final String PARAM_ELEM = "PARAM";
    public static final String NAME = "NAME";
    public static final String VALUE = "VALUE";
	public static final String HEADER_ELEM="HEADER";
	public static final String HEADER_NAME="HeaderName";
	public static final String HEADER_VALUE="HeaderValue";
    public static final String XMLVALUE = "XMLVALUE";
	/**
	 * A parameter record whose NAME equals this value is sent as the raw POST body instead of
	 * being form-encoded; see getContentString.
	 */
	public static final String BODY_CONTENT="BODY_CONTENT";

	
	/**
	 * Writes the POST body. When getContentString finds a BODY_CONTENT record, that text is sent
	 * as UTF-8 with a text/xml content type; otherwise every record is form-encoded by
	 * sendPostParams. The content type has to be set before getOutputStream, because opening the
	 * stream connects and request properties can no longer change after that.
	 */
	public void sendPostContent(HttpURLConnection urlC, ITaggedData tdPostData)
		throws IOException
	{
        if (tdPostData != null)
        {
        	String strContent = getContentString(tdPostData);
        	if (strContent != null)
        	{
       			urlC.setRequestProperty(CONTENT_TYPE,XML_CONTENT);
        	}

        	if (strContent != null)
        	{
            // write out parameters
			    Writer writer = new BufferedWriter(new OutputStreamWriter(urlC.getOutputStream(), "UTF-8"));
			    writer.write(getContentString(tdPostData));
			    writer.flush();
			    writer.close();
        	}
        	else
        	{
	            // URLEncoder output is plain ASCII, so this writer's default charset does not
	            // alter the form-encoded text.
	            PrintWriter out = new PrintWriter( urlC.getOutputStream() );
	            sendPostParams(out, tdPostData);
	            out.flush();
	            out.close();
        	}
        }
        else
        {
			// With no parameters the output stream is still opened and closed, so the POST goes
			// out with an empty body.
			PrintWriter out = new PrintWriter( urlC.getOutputStream() );
            out.close();
        }
	}


	public void sendPostParams(PrintWriter out, ITaggedData postParams)
	{
    	String strPostParams = buildParamsString(postParams);
    	out.print(strPostParams);
	}

	/**
	 * Looks up the record selected by the BODY_CONTENT path query and returns the text of its
	 * VALUE child. If VALUE wraps an XMLVALUE element, or otherwise has an element child, that
	 * first element is serialized with an XML declaration in front and replaces the plain text.
	 * Returns null when no such record exists.
	 */
	public String getContentString(ITaggedData tdParams)
	{
		String strContent = null;

		TaggedData tdContent = tdParams.getExactElement("*/["+NAME+"="+BODY_CONTENT+"]/..");
 		if(tdContent != null)
 		{
			TaggedData tdVal = tdContent.getChild(VALUE);
			strContent = tdVal.getElementTextValue();
			TaggedData tdXMLVal = null;

			// See if there is an XMLVALUE element
			if ((tdXMLVal = tdVal.getChild(XMLVALUE)) != null)
			{
				// The document inside XMLVALUE is its first element child; if there is none, the
				// plain text value is kept.
				tdXMLVal = tdXMLVal.getFirstElementChild();
				if (tdXMLVal != null)
				{
					strContent = "<?xml version='1.0'?>" +
								 tdXMLVal.toString();
				}
			}
			else
			if (tdVal != null)
			{
				tdXMLVal = tdVal.getFirstElementChild();
				if (tdXMLVal != null)
				{
					strContent = "<?xml version='1.0'?>" +
								 tdXMLVal.toString();
				}
			}
		}
		return strContent;
	}

	/**
	 * Builds form-encoded text, key=value pairs joined by &. A record is skipped when it has no
	 * VALUE element or when both its NAME and VALUE texts are empty. Element content in VALUE,
	 * direct or inside XMLVALUE, is serialized as XML with a declaration before encoding. Example:
	 * NAME a with VALUE 1 and NAME b with VALUE x y give a=1&b=x+y.
	 */
	public String buildParamsString(ITaggedData tdParams)
	{
    	StringBuffer out = new StringBuffer();
        String key, val;
		TaggedData[] params = tdParams.getChildrenElementNodes();
		for(int i=0; i<params.length; i++)
		{
			key = params[i].getElementTextValue(NAME);
            val = params[i].getElementTextValue(VALUE);
			TaggedData tdVal = params[i].getExactElement(VALUE);
			TaggedData tdXmlVal = null;

 			if((key.length()>0 || val.length()>0) && tdVal!=null)
 			{
 				if( (tdXmlVal = tdVal.getExactElement(XMLVALUE)) != null)
 				{
 					tdVal = tdXmlVal.getFirstElementChild();
 					if( tdVal != null)
 						val = "<?xml version='1.0'?>" +
 							  tdVal.toString();
 				}
 				else if(tdVal.hasChildren())
 				{
 					tdVal = tdVal.getFirstElementChild();
  					if(tdVal != null)
 						val = "<?xml version='1.0'?>" +
 							  tdVal.toString();
 				}
        		out.append( URLEncoder.encode(key) + "=" + URLEncoder.encode(val) );

            	// separate input parameters with ampersand
	            if ( i < params.length-1 )
	                out.append("&");
			}
		}
		return out.toString();
	}

	/**
	 * Copies HEADER records onto the request. Names starting with Set-Cookie (case-sensitive) are
	 * not sent under that name. Instead, each such value is cut at its first ;, and the pieces are
	 * joined with "; " into one Cookie header set after the loop. Example: values a=1; Path=/ and
	 * b=2 give Cookie: a=1; b=2.
	 */
	public void setHeaders(HttpURLConnection urlC, TaggedData tdHeaders)
	{
		TaggedData[] tdHeaderParms = tdHeaders.getChildrenElementNodes();
        String cookies = "";

		for(int i=0; i<tdHeaderParms.length; i++)
		{
			String strKey = tdHeaderParms[i].getElementTextValue(HEADER_NAME);
			String strVal = tdHeaderParms[i].getElementTextValue(HEADER_VALUE);

            if(strKey.startsWith("Set-Cookie"))
            {
                if(cookies.length() > 0 && !cookies.endsWith(";"))
                {
                    cookies = cookies + "; ";
                }

                int n = strVal.indexOf(";");
                if(n < 0)
                {
                   cookies = cookies + strVal.trim();
                }
                else
                    cookies = cookies + strVal.substring(0,n).trim();
            }
            else
            {
                urlC.setRequestProperty(strKey, strVal);
            }
		}

        if(cookies.length() > 0)
        {
            urlC.setRequestProperty("Cookie", cookies);
        }
	}


    /**
     * Writes a login user pair, an &, then a password pair, all URL-encoded, from the LOGIN_*
     * elements. It returns without writing anything when the user key or user value is null.
     */
    public void doLogin(PrintWriter out, TaggedData tdLoginParms)
    {
        String strKey = tdLoginParms.getElementTextValue("LOGIN_USER_KEY");
        if(strKey == null)
            return;

        String strVal = tdLoginParms.getElementTextValue("LOGIN_USER_VALUE");
        if(strVal == null)
            return;

        // write out login user name
        out.print(URLEncoder.encode(strKey) +"="+ URLEncoder.encode(strVal) );

        // separate input parameters with ampersand
        out.print("&");

        strKey = tdLoginParms.getElementTextValue("LOGIN_PASSWORD_KEY");
        strVal = tdLoginParms.getElementTextValue("LOGIN_PASSWORD_VALUE");

        // write out login password
        out.print(URLEncoder.encode(strKey) +"="+ URLEncoder.encode(strVal) );
    }


	/**
	 * Builds two views of the response headers in tdOutputs. Headers holds only Set-Cookie entries
	 * as HEADER records, plus a final Response record with the status message. Headers2 holds one
	 * element per keyed header, named after the key. Reading header fields makes the connection
	 * send the request, so all request setup must be done before this call.
	 */
	public void getHeaders(HttpURLConnection urlC, OutputTaggedData tdOutputs)
	{
		TaggedData td = null;
		String sKey;
		String sVal;

		tdOutputs.addElement("Headers");
		tdOutputs.addElement("Headers2");

		// Headers are read until getHeaderField returns null for an index.
		// header keys may be null, so each key is tested before use.

		for(int i=0; urlC.getHeaderField(i) != null; i++)
		{
			sKey = urlC.getHeaderFieldKey(i);
			sVal = urlC.getHeaderField(i);

			// the value may be null, so put in blank instead.
			if (sVal == null) sVal = "";

			// The entry at index 0 is typically the status line, which has a null key; it is left
			// out of both views.
			if(sKey != null)
			{
				if(sKey.equalsIgnoreCase("Set-Cookie"))
				{
					td = tdOutputs.getElement("Headers");
					td = td.addElement(HEADER_ELEM);
					td.addElementWithText(HEADER_NAME, sKey);
					td.addElementWithText(HEADER_VALUE, sVal);
   				}

				if(sKey.equalsIgnoreCase("Location"))
				{
					URL oURL = urlC.getURL();

					// handle relative URL's for redirect locations
					if ( sVal.indexOf("://") == -1 )
					{
							// goto server root if the location is an absolute path
							if ( sVal.startsWith("/") )
							{
								sVal = oURL.getProtocol() + "://" +
									oURL.getHost() + (oURL.getPort() != -1 ? ":" + oURL.getPort() : "") +
									sVal;
							}
							else
							{
								// try to get directory path for relative "../location"
								String sFile = oURL.getFile();
								int m = sFile.lastIndexOf("/");
								if ( m == -1 )
									sFile = "/";
								else
									sFile = sFile.substring(0,m+1);

								sVal = oURL.getProtocol() + "://" +
										oURL.getHost() + (oURL.getPort() != -1 ? ":" + oURL.getPort() : "") +
										sFile + sVal;
							}
					}
				}

				// Every keyed header lands here, including the rewritten absolute Location.
				td = tdOutputs.getElement("Headers2");
				td = td.addElementWithText(sKey, sVal);
			}
		}

		// Add the response message as a "Response" header
		td = tdOutputs.getElement("Headers");
		td = td.addElement(HEADER_ELEM);
		td.addElementWithText(HEADER_NAME, "Response");
		// If reading the response message fails, the error is printed and the Response record is
		// left without a value.
		try
		{
			td.addElementWithText(HEADER_VALUE,urlC.getResponseMessage());
		}
		catch ( Exception ignore )
		{
			ignore.printStackTrace();
		}
	}


	/**
	 * Overload that lets the response's own Content-Type decide how the body is handled.
	 */
	public void getOutput(HttpURLConnection urlC, OutputTaggedData tdOutput, String strOutputElementName, boolean bParseAll)
		throws IOException, ParserException
	{
		getOutput(urlC, tdOutput, strOutputElementName, bParseAll, null);
	}

	/**
	 * Reads the body into a new element named strOutputElementName, then adds that element and a
	 * MimeType element to tdOutput. The type comes from strContentType, or else from the response
	 * header. text/html is parsed by FastHTMLParser directly into the element, and text/xml is
	 * parsed and added as a child. Any other type is read fully and sniffed by
	 * getMimeTypeFromText. The reader is closed in finally even when parsing fails.
	 */
	public void getOutput(HttpURLConnection urlC, OutputTaggedData tdOutput, String strOutputElementName, boolean bParseAll, String strContentType)
		throws IOException, ParserException
	{
		// Read in the html document.
		String retval = "URL problem.";
		// The reader uses the platform default charset, whatever charset the content type may
		// declare.
		InputStreamReader isr = new InputStreamReader(urlC.getInputStream());

		String ctype = null;

		if(strContentType != null)
		{
			ctype = strContentType;
		}
		else
			ctype = urlC.getContentType();

		urlC.getContentLength();

		TaggedData htmlDoc = new TaggedData(strOutputElementName, false);
		TaggedData tdHTML = new TaggedData();
		try
		{
			// the following is checking only the content-type
			if (ctype != null &&
				ctype.startsWith("text/html"))
			{
				FastHTMLParser parser = new FastHTMLParser();

				parser.parseHTML(isr, htmlDoc, bParseAll);
				tdHTML = htmlDoc;
			}
			else if (ctype != null &&
					 ctype.startsWith("text/xml"))
			{
				// The returned XML document is added as a child of the output element
				// so that it can be retrieved from there.
				tdHTML.setFromReader(isr);
				htmlDoc.addElement(tdHTML);
			}
			else
			{
				// Need to figure out the content type
				StringWriter sw = new StringWriter();
				// The whole body is buffered because sniffing looks at the start of the text and
				// the same text is then parsed again from a StringReader.
				int len;
				char[] buf = new char[1024];

				while( (len = isr.read(buf, 0, 1024)) != -1)
					sw.write(buf, 0, len);

				retval = sw.toString();

				ctype = getMimeTypeFromText(retval);

				// getMimeTypeFromText assigns a type on every branch, so ctype is never null here.
				if (ctype.startsWith("text/html"))
				{
					FastHTMLParser parser = new FastHTMLParser();

					parser.parseHTML(new StringReader(retval), htmlDoc, bParseAll);
				}
				else if (ctype.startsWith("text/xml"))
				{
					tdHTML.setFromString(retval);
					htmlDoc.addElement(tdHTML);
				}
				else
				{
					// Not xml, not HTML, put it out as text
					htmlDoc.addText(retval);
				}
			}
		}
		finally
		{
			isr.close();
		}

		tdOutput.addElement(htmlDoc);
		// MimeType records the type that was actually used, which is the sniffed one in the
		// fallback branch.
		tdOutput.addElementWithText("MimeType", ctype);
	}

	/**
	 * Guesses the type from the leading characters only, with case-sensitive markers. <?xml gives
	 * text/xml, <HTML or <html gives text/html, <!doctype is decided by the word that follows it,
	 * and anything else gives text/plain. Leading whitespace, or <!DOCTYPE in capitals, therefore
	 * yields text/plain.
	 */
	public String getMimeTypeFromText(String retval)
	{
		// Need to figure out the content type
		String ctype = null;
		if (retval.startsWith("<?xml"))
		{
			ctype = "text/xml";
		}
		else if (retval.startsWith("<HTML") ||
				 retval.startsWith("<html"))
		{
			ctype = "text/html";
		}
		else if (retval.startsWith("<!doctype"))
		{
			// The word after "<!doctype " up to the next whitespace or ">" picks the type. For example,
			// "<!doctype xml ..." gives text/xml, and any word other than html or xml gives
			// text/plain.
			int begin = "<!doctype ".length();
			int end = begin;
			while (end < retval.length() && !Character.isWhitespace(retval.charAt(end)) && retval.charAt(end) != '>')
				end++;
			String type = retval.substring(begin, end);

			if (type != null && type.length() > 0)
			{
				if (type.equalsIgnoreCase("html"))
					ctype = "text/html";
				else if (type.equalsIgnoreCase("xml"))
					ctype = "text/xml";
				else
					ctype = "text/plain";
			}
			else
				ctype = "text/plain";
		}
		else
			ctype = "text/plain";

		return ctype;
	}

	/**
	 * Rewrites each child of tdIn as an sElementName element under a new ROOT. That element holds
	 * a sNameName child with the child's element name and a sValueName child with its text.
	 * Example: <X><user>bob</user></X> with PARAM, NAME and VALUE gives
	 * <ROOT><PARAM><NAME>user</NAME><VALUE>bob</VALUE></PARAM></ROOT>. A null tdIn gives null, and
	 * a tdIn with no children gives an empty ROOT.
	 */
	public TaggedData convertToNameValueFormat(TaggedData tdIn, String sElementName, String sNameName, String sValueName)
	{
		TaggedData tdOut = new TaggedData("ROOT");

		if(tdIn == null)
			return null;

		if(!tdIn.hasChildren())
			return tdOut;

		TaggedData[] tdChildren = tdIn.getChildrenElementNodes();
		for(int i=0; i<tdChildren.length; i++)
		{
			TaggedData tdElem = tdOut.addElement(sElementName);

			TaggedData tdName = tdElem.addElement(sNameName);
			tdName.addText(tdChildren[i].getElementName());

			TaggedData tdValue = tdElem.addElement(sValueName);
			tdValue.addText(tdChildren[i].getText());
		}
		return tdOut;
	}

	/**
	 * Shortcut to getInternetPage with no redirects, bParseAll false, no extra or returned
	 * headers, and the body always handled as text/html.
	 */
	public TaggedData getServerPage( String url, boolean bIsPostMethod, TaggedData postParameters, TaggedData cookies)
		throws MissingInputException, java.io.IOException
	{
		return getInternetPage(url,bIsPostMethod,false,false,"text/html",postParameters, null, null, cookies);
	}

	/**
	 * Performs one request and returns the htmlDocument element built by getOutput. tdCookiesInOut
	 * has two roles: if it has children, they are sent as the Cookie header; if it is empty, it is
	 * filled from the response's Set-Cookie headers. Unknown-host, I/O and parse failures are
	 * rethrown as IOException with a localized message.
	 */
	public TaggedData getInternetPage( String url, boolean bIsPostMethod, boolean bFollowRedirect, boolean bParseAll, String forcedContentType, TaggedData tdParamsIn, TaggedData tdHeaders, TaggedData tdHeadersOut, TaggedData tdCookiesInOut )
		throws MissingInputException, java.io.IOException
	{
        if (url == null || url.equals(""))
            throw new MissingInputException("URL");

		// Input parameters arrive as plain elements (element name as key, text as value) and are
		// rewritten into the PARAM records that buildParamsString and getContentString read.
		TaggedData tdPostParams = convertToNameValueFormat(tdParamsIn,PARAM_ELEM,NAME,VALUE);

        // Use GET method to download or...
		String method;
        if (bIsPostMethod)
        {
        	method = POST;
        }
        else
        {
			method = GET;

			// add params to url if present to do GET
			if (tdPostParams != null)
			{
				// For GET, a BODY_CONTENT record is encoded like any other parameter, since
				// buildParamsString does not single it out.
				String strParams = buildParamsString(tdPostParams);

				if (strParams != null && strParams.length() > 0)
				{
					// add ? if first parameter
					if (url.indexOf('?') == -1 )
						url = url + "?";

					url = url + strParams;
				}
			}
        }

		HttpURLConnection urlC = null;

        try
        {
            URL urlObj   = new URL( url );

            // HttpURLConnection extends URLConnection
            urlC     = (HttpURLConnection) urlObj.openConnection();

            urlC.setDoOutput(true);
            urlC.setDoInput(true);
            urlC.setAllowUserInteraction(false);
			// The redirect choice is set on this connection only.
			urlC.setInstanceFollowRedirects(bFollowRedirect);

            if(tdCookiesInOut!=null)
            {
                if(tdCookiesInOut.hasChildren())
                {
                    // Each cookie passed in is turned into a synthetic Set-Cookie header entry on a
                    // copy of the headers, which setHeaders then sends as a Cookie request header.
                    TaggedData tdHeadersCopy = new TaggedData("Headers");
                    if(tdHeaders != null)
                        tdHeadersCopy.copyTaggedDataChildren(tdHeaders);
                    // The synthetic entries go onto this new element, so the caller's tdHeaders
                    // element gets no new children.
                    tdHeaders = tdHeadersCopy;

                    TaggedData[] tdCookieList = tdCookiesInOut.getChildrenElementNodes();
                    for(int c=0; c<tdCookieList.length; c++)
                    {
                    TaggedData tdHeaderElem = tdHeaders.addElement("HEADER");
                    TaggedData tdHeaderName = tdHeaderElem.addElement("HeaderName");
                    tdHeaderName.setText("Set-Cookie");
                    TaggedData tdHeaderValue = tdHeaderElem.addElement("HeaderValue");
                    String sCookieText = tdCookieList[c].getText();
                    // Example: a cookie element <sid>42</sid> becomes the value sid=42, and an
                    // empty <flag/> becomes just flag.
                    tdHeaderValue.setText(tdCookieList[c].getElementName() + ((sCookieText != null && sCookieText.length() > 0) ? "=" + sCookieText : ""));
                    }
                }
            }

            // branch depending on method
            if (method.equalsIgnoreCase(POST))
            {
            	// set POST
                urlC.setRequestMethod(POST);

				// Headers must be applied before sendPostContent opens the output stream.
				if(tdHeaders != null)
					setHeaders(urlC, tdHeaders);

                // send post parameters and content
        		sendPostContent(urlC, tdPostParams);
			}
			else
			{
            	// set GET
				urlC.setRequestMethod(GET);

				if(tdHeaders != null)
					setHeaders(urlC, tdHeaders);
			}

			// Collects Headers, Headers2, htmlDocument and MimeType from the calls below.
			OutputTaggedData tdOutputs = new OutputTaggedData("Outputs");

			// store cookies returned from URL
			getHeaders(urlC, tdOutputs);

			// Since an empty forced type becomes text/html, this path never uses the response's
			// Content-Type; sniffing happens only when the forced type is neither text/html nor
			// text/xml.
			if (forcedContentType == null || forcedContentType.equals(""))
				forcedContentType = "text/html";

			// store HTML returned from URL
			getOutput(urlC, tdOutputs, "htmlDocument", bParseAll, forcedContentType);


            if ( tdHeadersOut != null )
            {
            	TaggedData headers = tdOutputs.getExactElement("Headers");
                if ( headers != null )
                {
	                // Only the Headers view (Set-Cookie records and Response) is copied, not
	                // Headers2.
	                tdHeadersOut.copyTaggedDataChildren(headers);
                }
            }

            if(tdCookiesInOut!=null)
            {
                // only populate cookies if they have not been passed in
                if(!tdCookiesInOut.hasChildren())
                {
                    TaggedData tdRespHeaders = tdOutputs.getExactElement("Headers");
                    TaggedData[] tdRespList = (tdRespHeaders != null) ? tdRespHeaders.getChildrenElementNodes() : new TaggedData[0];
                    for(int c=0; c<tdRespList.length; c++)
                    {
                        if("Set-Cookie".equalsIgnoreCase(tdRespList[c].getElementTextValue(HEADER_NAME)))
                        {
                            String sSetCookie = tdRespList[c].getElementTextValue(HEADER_VALUE);
                            // Only the part before the first ; is parsed, so attributes such as
                            // Path are dropped. Example: sid=42; Path=/ adds <sid>42</sid>.
                            int n = sSetCookie.indexOf(";");
                            setCookieXMLFromString((n < 0) ? sSetCookie : sSetCookie.substring(0, n), tdCookiesInOut);
                        }
                    }
                }
            }
            return tdOutputs.getExactElement("htmlDocument");
	    }
        catch (java.net.UnknownHostException exBadURL)
        {
            String strErr =  StringUtil.printf(Messages.getString("HTTPUtil.100"),url);
            if (exBadURL.getMessage() != null &&
                !exBadURL.getMessage().equals(""))
            	strErr = strErr + "\n     " + exBadURL.getMessage() + "\n";

            strErr = strErr + Messages.getString("HTTPUtil.101");
        	throw new java.io.IOException(strErr);
        }
        catch (java.io.IOException ex)
        {
            // Only the message text of the caught exception is carried into the new IOException;
            // it is not attached as the cause.
            String strMessage = StringUtil.printf(Messages.getString("HTTPUtil.102"),url);
            if (ex.getMessage() != null &&
                !ex.getMessage().equals(""))
            	strMessage = strMessage + "\n     " + ex.getMessage() + "\n";
        	throw new java.io.IOException(strMessage);
        }
        catch(com.valvatia.util.parser.ParserException exParsing)
        {
        	// Parse failures are also turned into IOException, so callers deal with a single
        	// checked exception type besides MissingInputException.
        	String strMessage = StringUtil.printf(Messages.getString("HTTPUtil.103"),urlC!=null?urlC.toString():Messages.getString("HTTPUtil.104"));

        	if (exParsing.getMessage() != null &&
                !exParsing.getMessage().equals(""))
            	strMessage = strMessage + "\n     " + exParsing.getMessage() + "\n";
            throw new java.io.IOException(strMessage);
        }
    }

	/**
	 * proxyAuth caches the Basic credential; usingProxyAuth starts true and becomes false when
	 * initialization finds no credentials.
	 */
	private static String proxyAuth = null;
	private static boolean usingProxyAuth = true;

	/**
	 * Runs initialization on first use and reports its result; once it has turned false, it
	 * returns false at once.
	 */
	public static boolean isUsingProxyAuth()
    {
    	if(usingProxyAuth == false)
    		return false;

    	if(proxyAuth == null)
    		initializeProxyAuthString();

    	return usingProxyAuth;
    }

    /**
     * Sets Proxy-Authorization only when credentials exist, so it must run before the connection
     * connects. When the properties are absent, proxyAuth stays null and every call repeats the
     * lookup.
     */
    public static void setProxyAuth(java.net.URLConnection urlC)
    {
		if(proxyAuth == null)
			initializeProxyAuthString();

		if(proxyAuth!=null)
			urlC.setRequestProperty("Proxy-Authorization",proxyAuth);
    }

	private static Object lock = new Object();

	/**
	 * Rechecks proxyAuth inside the lock so concurrent first callers build the string only once;
	 * it reads the proxyUsername and proxyPassword system properties, both of which must be set.
	 */
	public static void initializeProxyAuthString()
	{
		synchronized(lock)
		{
			if(proxyAuth == null)
			{
				String strProxyUsername = System.getProperty("proxyUsername");
				String strProxyPassword = System.getProperty("proxyPassword");

				if (strProxyUsername != null && strProxyPassword != null)
				{
					proxyAuth = createAuthString(strProxyUsername, strProxyPassword);
					usingProxyAuth = true;
				}
				else
				{
					usingProxyAuth = false;
				}
			}
		}
	}

    /**
     * Returns Basic followed by the base64 of username:password, with the string turned into bytes
     * in the platform default charset. An encoding error is logged and null is returned.
     */
    public static String createAuthString(String username, String password)
    {

    	try
    	{
           	String authString = username + ":" + password;
           	com.valvatia.appserver.utils.FreeBase64Encoder enc =
           		new com.valvatia.appserver.utils.FreeBase64Encoder();
			return "Basic "+enc.base64EncodeToString(authString.getBytes());
		}
		catch(java.io.IOException e)
		{
			com.valvatia.appserver.logmanager.LogEvent.writeLogEntry(Severity.ERROR,Component.SERVICE,e);
		}

		return null;
    }


	/**
	 * This will take a cookie string that is formatted from the Http server and convert it into the corresponding
	 * TaggedData XML element records...
	 * For example, if we get in a cookie string as:
	 * Cookie1=value1; Cookie2=value2; Cookie3=value3
	 * This is then converted to XML as:
	 * <Cookie1>value1</Cookie1>
	 * <Cookie2>value2</Cookie2>
	 * <Cookie3>value3</Cookie3>
	 */
	private void setCookieXMLFromString(String sCookieIn, TaggedData tdCookiesInOut)
	{
		TaggedData tdCookieElem;
		String sName = "";
		String sValue = "";

		 if(sCookieIn != null && sCookieIn.length() > 0)
		 {
			int k = 0;
			int len = sCookieIn.length();
			int m = 0;
			int n = sCookieIn.indexOf(";");

			while (true)
			{
				k = sCookieIn.indexOf("=", m);
				// The = must come before the next ; to belong to this segment. An = at index 0 is
				// not taken as a separator, and a segment with no usable = becomes an empty
				// element named by the whole segment.
				if (k > 0 && (n < 0 || k < n))
				{
					sName = sCookieIn.substring(m,k).trim();

					if (n < 0)
					{
						// assume the rest of the string belongs to value
						sValue = sCookieIn.substring(k + 1);
					}
					else
					{
						// get value not including the variable
						sValue = sCookieIn.substring(k + 1,n);
					}
					tdCookieElem = tdCookiesInOut.addElement(sName);
					tdCookieElem.setText(sValue);
				}
				else
				{
					sName = (n < 0) ? sCookieIn.substring(m) : sCookieIn.substring(m,n);
					sValue = "";
					tdCookieElem = tdCookiesInOut.addElement(sName);
				}

				// set the beginning of the next cookie
				if(n < 0 || n >= len - 1)
					break;
				else
					m = n + 1;

				n = sCookieIn.indexOf(";",m);
			}
		}
		else
			return;
	}

	/**
	 * Reverse of setCookieXMLFromString: joins children as name=text with ; and no space, and
	 * writes a bare name when the text is empty. Example: <a>1</a><b/> gives a=1;b. A null input
	 * gives an empty string.
	 */
	private String getCookieStringFromXML(TaggedData tdCookieIn)
	{
		StringBuffer sCookieBuf= new StringBuffer(512);

		if(tdCookieIn==null)
			return sCookieBuf.toString();

		TaggedData[] tdChildren = tdCookieIn.getChildrenElementNodes();

		for(int i=0; i<tdChildren.length; i++)
		{
			if(i>0)
				sCookieBuf.append(";");
			sCookieBuf.append(tdChildren[i].getElementName());
			String sCookieElem = tdChildren[i].getText();
			if(sCookieElem != null && sCookieElem.length() > 0)
				sCookieBuf.append("=" + sCookieElem);
		}

		return sCookieBuf.toString();
	}

}
