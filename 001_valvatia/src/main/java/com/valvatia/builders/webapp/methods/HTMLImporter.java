package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.services.HTMLParsingService;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;
import com.valvatia.util.xml.DetectCharacterEncoding;
import com.valvatia.webapp.WebAppAccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Extension of {@link com.valvatia.util.HTTPRequest HTTPRequest} that does HTML
 * cleanup, proper handling of relative and absolute URLs, and provides features to allow
 * the HTML to be used at runtime.
 */
public class HTMLImporter extends HTTPRequest
{
	/** Setting to use a call to <code>request.getContextPath()</code> */
	public static final String FETCH_CONTEXT_URL_CODE = "request.getContextPath()";
	
	/** Setting to use a call to <code>com.valvatia.util.HttpRequestUtil.getAbsoluteContextURL(request)</code> */
	public static final String FETCH_ABSOLUTE_CONTEXT_URL_CODE = "com.valvatia.util.HttpRequestUtil.getAbsoluteContextURL(request)";
	
	/** Setting to use a call to <code>com.valvatia.util.HttpRequestUtil.getAbsoluteServerURL(request)</code> */
	public static final String FETCH_ABSOLUTE_SERVER_URL_CODE = "com.valvatia.util.HttpRequestUtil.getAbsoluteServerURL(request)";
	
	/**
	 * Setting to use a call to {@link #getServerURL(WebAppAccess)} to fetch the context URL.
	 * This relies on the URL mapper of the running webapp.
	 */ 
	public static final String FETCH_CONTEXT_URL_USING_URLMAPPER_CODE = "com.valvatia.builders.webapp.methods.HTMLImporter.getServerURL(webAppAccess)";
	
	/**
	 * The prefix and suffix wrap an expression into a JSP scriptlet that declares _bowStServerURL.
	 * GET_SERVER_URL_CODE reads that variable back, so the declaration must come before any use of
	 * it in the page.
	 */
	public static final String CALCULATE_SERVER_PREFIX = "<% String _bowStServerURL = ";
	public static final String CALCULATE_SERVER_SUFFIX = "; %>";
	
	/** JSP code used to fetch the server portion of a URL. */
	public static final String GET_SERVER_URL_CODE = "<%= _bowStServerURL %>";

	private String serverURL = "";
	private String appContext = null;
	
	private boolean useServerURLCode = false;
	private boolean omitAppContext = false;
	private boolean convertURLs = false;
	private boolean absoluteURLs = false;
	private boolean addBaseTag = false;
	private IXml currentData = null;
	private String currentURL;
	private boolean isFileURL = false;
	private boolean isFromData = false;
	private boolean parseFully = true;
	private BaseLinkProcessor processor = null;
	
	/**
	 * Parser is an inner class that reads this importer's fields when a conversion runs, so setter
	 * calls made after construction still take effect.
	 */
	private Parser parser = new Parser();

	private IXml _htmlDoc = null;

	private boolean useURLMapperForContextURL = false;
	
	/**
	 * Returns the processed <code>TaggedData</code> element that represents the
	 * document created by this URL import.
	 */
	public IXml getDocument()
	{
		// A fetched HTTP document in _htmlDoc wins unless setDocument was called. File imports and
		// setDocument both leave their result in currentData, which is used when _htmlDoc is null.
		IXml doc = null;
		if (!isFromData)
		{
			doc = _htmlDoc;
		}
		if (doc == null)
		{
			doc = currentData;
		}
		// The link processor runs before URL conversion, so it sees the URLs as imported.
		if (processor != null)
		{
			try
			{
				processor.transformNode(doc);
			}
			catch (Exception ex)
			{
			}
		}
		// Conversion changes doc in place. With useServerURLCode it also inserts the server URL
		// scriptlet and sets omitAppContext.
		if (convertURLs)
		{
			convertURLs(doc);
		}
		if (addBaseTag)
		{
			// Each missing tag is created as the first child of its parent, so a new BASE lands at
			// the top of HEAD, ahead of elements whose URLs it should govern.
			IXml html = getTopTag(doc, "HTML"); 
			IXml head = getTopTag(html, "HEAD"); 
			IXml base = getTopTag(head, "BASE");
			String url;
			// For a local import with runtime code, href is a JSP expression evaluated per
			// request. For example, the stripped URL "pages/a.html" yields the absolute context
			// URL plus getStaticContentURL("pages/a.html", null).
			if (isLocalImport() && useServerURLCode)
			{
				String pfx =
					"<%= com.valvatia.util.HttpRequestUtil.getAbsoluteContextURL(request) + "
						+ "webAppAccess.getURLMapper().getStaticContentURL(\"";
				url = StringUtil.strcat(pfx, getStrippedURL(), "\", null) %>");
			}
			else
			{
				// Otherwise href is fixed when the document is produced.
				url = getRuntimeURL();
			}
			base.setAttribute("href", url);
		}
		return doc;
	}
	
	/**
	 * Sets a TaggedData element that can be used as the base document.  This
	 * can be used when the source of the document is something other than
	 * a URL.  The TaggedData element should contain an HTML document tree.
	 *
	 * @param doc		TaggedData element with HTML document tree.
	 */
	public void setDocument(IXml doc)
	{
		isFromData = true;
		currentData = doc;
	}
	
	/**
	 * Invokes the import based on the current URL or data element.
	 * This method should not return a result, but should leave the
	 * TaggedData element for the imported HTML stored internally.
	 * It can be retrieved using getDocument().  If this method does
	 * return a result, it will be ignored.
	 */
	public IXml invoke()
		throws UnknownHostException, IOException, ParserException
	{
		if (isFromData)
		{
			return null;
		}
		// Non-file URLs use the HTTPRequest fetch, and the result is kept in _htmlDoc. For file
		// URLs the superclass URL holds serverURL rather than the file, so the file is read
		// directly below.
		if (!isFileURL)
		{
			_htmlDoc = super.invoke();
			return null;
		}
		
		URL u = new URL(getURL());
		URLConnection conn = u.openConnection();
		InputStream in = conn.getInputStream();
		Reader isr = null;
		try
		{
			// An explicit encoding takes precedence over the configured default and over encoding
			// detection.
			if (null != _encoding && _encoding.trim().length() > 0)
			{
				isr = new InputStreamReader(in, _encoding);
			}
			else
			{
				isr = getReaderWithDefaultEncoding(in);
			}
			TaggedData htmlDoc = new TaggedData("htmlDocument");
			FastHTMLParser parser = new FastHTMLParser();
			parser.parseHTML(isr, htmlDoc, parseFully);
			currentData = htmlDoc;
		}
		finally
		{
			if (isr != null)
			{
				isr.close();
			}
			else
			{
				in.close();
			}
		}
		
		return null;
	}
	  
	/**
	 * Sets the URL for this import.  If the given string is not a valid URL,
	 * it is treated as a path to a local file, first as given and then
	 * relative to the configured HTML root directory.  For local files the
	 * <code>serverURL</code> is used as the request URL and the file is
	 * retrieved from the local file system.
	 */
	public void setURL(String url)
		throws MalformedURLException
	{
		if (null == url || 0 == url.length())
		{
			throw new MalformedURLException(Messages.getString("HTMLImporter.null_URL")); //$NON-NLS-1$
		}

		currentURL = url;
		try
		{
			URL validate = new URL(url);
			isFileURL = "file".equals(validate.getProtocol()); //$NON-NLS-1$
			if (isFileURL)
			{
				// A file URL is fetched from disk, while the superclass gets serverURL as its
				// request URL. If serverURL is malformed, the exception thrown here is also caught
				// below, and the string is then handled as a file name.
				super.setURL(new URL(this.getServerURL()));
			}
			else
			{
				super.setURL(new URL(url));
			}
		}
		catch (MalformedURLException mux)
		{
			// check for file locally
			String fileName = url;
			File file = new File(fileName);
			if (!file.exists())
			{
				// check relative to base dir
				String rootDir = BSConfig.getHtmlRootDir();
				// The root directory and the name are joined with one separator. For example,
				// "pages/a.html" becomes root + separator + "pages/a.html", while a name that
				// already starts with a slash is appended as is.
				if (!fileName.startsWith("/") && !fileName.startsWith("\\")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					rootDir += File.separator;
				}
				fileName = rootDir + fileName;
				file = new File(fileName);
				if (!file.exists())
				{
					throw new MalformedURLException(StringUtil.printf(Messages.getString("HTMLImporter.File_not_found"),  //$NON-NLS-1$
						url));
				}
			}
			// currentURL is replaced by the file: form so that getStrippedURL can compare it
			// against the root directory's URL.
			URL u = file.toURL();
			currentURL = u.toString();
			isFileURL = true;

			URL serverURL;
			try
			{
				serverURL = new URL(getServerURL());
			}
			catch (MalformedURLException ex)
			{
				// Unlike the file: URL branch, a malformed serverURL here leaves the superclass
				// URL null instead of failing.
				serverURL = null;
			}
			
			super.setURL(serverURL);
		} 
	}

	/**
	 * Returns the original URL that was specified for the import.
	 */
	public String getURL() {
		return currentURL;
	}

	/**
	 * @param full  parseFully property for HTMLParser.
	 */
	public void setParseAll(boolean full)
	{
		// The flag is kept in both places because HTTP imports parse in the superclass, while file
		// imports parse with FastHTMLParser in invoke.
		super.setParseAll(full);
		parseFully = full;
	}
	
	/**
	 * @return value of parseFully property for HTMLParser.
	 */
	public boolean getParseAll()
	{
		return parseFully;
	}
	
	
	/**
	 * @param omit true if URLs should be converted to not use the application context property
	 */
	public void setOmitAppContext(boolean omit) {
		omitAppContext = omit;
	}
	/**
	 * @return true if URLs do not use the application context.
	 */
	public boolean getOmitAppContext() {
		return omitAppContext;
	}
	/**
	 * @param addBase true if a BASE tag should be inserted in the HEAD section
	 */
	public void setAddBaseTag(boolean addBase) {
		addBaseTag = addBase;
	}
	
	/**
	 * @return true if a BASE tag was (or will be) added to the document
	 */
	public boolean getAddBaseTag() {
		return addBaseTag;
	}
	/**
	 * @param convert true if relative and absolute URLs should be made absolute
	 */
	public void setConvertURLs(boolean convert) {
		convertURLs = convert;
	}
	/**
	 * @return true if local URLs should be made absolute
	 */
	public boolean getConvertURLs() {
		return convertURLs;
	}
	/**
	 * @param abs true if local URLs should begin with a slash
	 */
	public void setAbsoluteURLs(boolean abs) {
		absoluteURLs = abs;
	}
	/**
	 * @return true if local URLs begin with a slash
	 */
	public boolean getAbsoluteURLs() {
		return absoluteURLs;
	}
	/**
	 * @param url URL to prepend to relative URLs
	 */
	public void setServerURL(String url) {
		serverURL = url;
	}
	/**
	 * @return URL prepended to relative URLs
	 */
	public String getServerURL() {
		return serverURL;
	}
	
	/**
	 * @param useCode true if conversion should insert JSP that determines the URL at runtime
	 */
	public void setUseServerURLCode(boolean useCode)
	{
		useServerURLCode = useCode;
	}

	/**
	 * @return true if relative URLs will be converted to include JSP that determines the URL at runtime
	 */
	public boolean getUseServerURLCode()
	{
		return useServerURLCode;
	}

	/**
	 * @param appContext path of the application context to include on URLs
	 */
	public void setAppContext(String appContext)
	{
		this.appContext = appContext;
	}
	/**
	 * @return application context as set with <code>setAppContext</code>.
	 */
	public String getAppContext()
	{
		return appContext;
	}

	/**
	 * Specifies whether the context-relative URLs should be calculated manually or using
	 * the <code>webAppAccess.getURLMapper().getStaticContentURL()</code> method.
	 * This setting is only relevant if <code>useServerURLCode</code> is set to
	 * <code>true</code>.
	 * 
	 * @return <code>true</code> if using the URL mapper, <code>false</code> if calling
	 *     a fixed method.
	 */
	public boolean getUseURLMapperForContextURL()
	{
		return useURLMapperForContextURL;
	}
	
	public void setUseURLMapperForContextURL(boolean useURLMapperForContextURL)
	{
		this.useURLMapperForContextURL = useURLMapperForContextURL;
	}

	public String getCodeToCalculateContextURL()
	{
		if (useURLMapperForContextURL)
		{
			return FETCH_CONTEXT_URL_USING_URLMAPPER_CODE;
		}
		else
		{
			return FETCH_CONTEXT_URL_CODE;
		}
	}
	
	/**
	 * Converts URLs in the given HTML file to be relative to the server in
	 * which this importer is configured.
	 *
	 * @param pageData  TaggedData element containing document to convert.
	 */
	public void convertURLs(IXml pageData)
	{
		parser.doURLConversion(pageData);
	}

	/**
	 * Updates the provided list with a list of all relative URLs that
	 * can be found on the given HTML file.
	 *
	 * @param pageData  TaggedData with HTML document to parse
	 * @param dependencies  list to fill in with dependencies; relative URLs found in the HTML
	 */
	public void generateDependencies(IXml pageData, List dependencies)
	{
		parser.generateDependencies(pageData, dependencies);
	}


	/**
	 * Establishes an instance of a link processor to be executed over
	 * the HTML converted by this importer.  This is used during the
	 * import process so that the processor class does not have to
	 * pass the data through another tree post-import.
	 *
	 * @param	processor	link processor to apply.
	 */
	public void setLinkProcessor(BaseLinkProcessor processor)
	{
		this.processor = processor;
	}

	/**
	 * Returns the current link processor that this importer uses to process URLs.
	 *
	 * @return		link processor (null if not set)
	 */
	public BaseLinkProcessor getLinkProcessor()
	{
		return processor;
	}
	
	public boolean isLocalImport()
	{
		if (isFileURL)
		{
			return true;
		}
		// This is a plain string-prefix test. An empty serverURL matches nothing.
		if (serverURL != null && serverURL.length() > 0 && getURL() != null)
		{
			if (getURL().startsWith(serverURL))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the value that the <code>serverURL</code> property of the HTMLImporter
	 * should have.  This uses the URL mapper of the given webapp to find the URL
	 * for static content.
	 * 
	 * @param webAppAccess webapp access for the running webapp.
	 */
	public static String getServerURL(WebAppAccess webAppAccess)
	{
		if (webAppAccess == null)
		{
			return "";
		}
		
		String url = webAppAccess.getURLMapper().getStaticContentURL("", null);
		if (url == null)
		{
			return "";
		}
		
		if (url.charAt(url.length() - 1) == '/')
		{
			url = url.substring(0, url.length() - 1);
		}

		return url;
	}

	/**
	 * Turns a given URL into a URL relative to the base context directory
	 * of a running application.  The URL may not be fully cleaned up in
	 * this method, so the stripped URL should be used where possible.
	 *
	 * @return  string form of the URL to user for server references when
	 * 			<code>useServerURLCode</code> has been specified.
	 */
	public String getRuntimeURL()
	{
		String url = getStrippedURL();
		if (!isFileURL)
		{
			return url;
		}
		String srvr = serverURL;
		String sep = ""; //$NON-NLS-1$
		if (srvr.length() == 0 || srvr.charAt(srvr.length()-1) != '/')
		{
			sep = "/"; //$NON-NLS-1$
		}
		return StringUtil.strcat(srvr, sep, url);
	}
	

	/**
	 * Returns the portion of the importer URL that can be determined 
	 * statically for the given HTML.  If the URL represents a file
	 * inside the configured HTML root directory, then only the
	 * path relative to that root directory will be returned.
	 */
	public String getStrippedURL()
	{
		String url = getURL();
		if (!isFileURL)
		{
			int iquery = url.indexOf('?');
			if (iquery < 0)
			{
				return url;
			}
			else
			{
				return url.substring(0, iquery);
			}
		}

		try
		{
			File rootDir = new File(BSConfig.getHtmlRootDir());
			String rootURL = rootDir.toURL().toString();
			// The comparison ignores case. The URL of an existing directory ends in "/", so the
			// remainder is root-relative with no leading slash.
			if (url.toLowerCase().startsWith(rootURL.toLowerCase()))
			{
				 return url.substring(rootURL.length());
			}
			// Outside the root, only the last segment is kept, together with its leading
			// separator. For example, "file:/other/x.html" becomes "/x.html". A separator at index
			// 0 is ignored.
			int iSlash = url.lastIndexOf('/');
			int iBackslash = url.lastIndexOf('\\');
			if (iSlash > 0 || iBackslash > 0)
			{
				if (iBackslash > iSlash)
				{
					url = url.substring(iBackslash);
				}
				else
				{
					url = url.substring(iSlash);
				}
			}
		}
		catch (Exception ex)
		{
		}
		return url; 
	}
	
	/**
	 * Returns the element itself if its name matches, ignoring case. Otherwise it returns the
	 * first descendant found by "//tag", or creates the tag as the element's first child.
	 */
	private static IXml getTopTag(IXml element, String tag)
	{
		if (element.getName().equalsIgnoreCase(tag))
		{
			return element;
		}

		IXml tagNode = element.findElement(StringUtil.strcat("//", tag));
		if (tagNode != null)
		{
			return tagNode;
		}

		// doesn't exist; find child to put it in front of
		tagNode = XmlUtil.create(tag);
		IXml child1 = element.getFirstChildElement();
		if (child1 == null)
		{
			element.addChildElement(tagNode);
		}
		else
		{
			element.insertBefore(tagNode, child1);
		}
		return tagNode;
	}

	/**
	 * Returns a {@link Reader Reader} for the given stream using the configured
	 * default character encoding.  If encoding detection is enabled, this method
	 * reads in the entire document and decodes it using the encoding determined
	 * from the document's contents.
	 * 
	 * @param in  the stream from which the HTML should be read.
	 * @return a valid Reader to read the input stream.
	 */
	private Reader getReaderWithDefaultEncoding(InputStream in)
	{
		try
		{
			boolean detectEncoding = BSConfig.getPropertyBoolean("valvatia.imported.html.detectEncoding");
			String defaultEncoding = BSConfig.getProperty("valvatia.imported.html.defaultEncoding", null);
			
			// Without detection, the configured default is used, or the platform default charset
			// when none is configured.
			if (!detectEncoding)
			{
				// passive about encoding; leave it up to the caller
				if (StringUtil.isEmpty(defaultEncoding))
				{
					return new InputStreamReader(in);
				}
				else
				{
					return new InputStreamReader(in, defaultEncoding);
				}
			}
			
			// read in all of the data to determine the proper encoding
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte buf[] = new byte[4096];
			int n;
			// The whole document is buffered in memory because detection needs all the bytes.
			while ((n = in.read(buf)) > 0)
			{
				baos.write(buf, 0, n);
			}
			in.close();
			byte[] bytes = baos.toByteArray();
			String encoding = DetectCharacterEncoding.getInstance().getEncodingForHTML(bytes, defaultEncoding);
			// The configured default is used when detection yields nothing.
			if (StringUtil.isEmpty(encoding))
			{
				encoding = defaultEncoding;
			}
			String str = new String(bytes, encoding);
			return new StringReader(str);
		}
		catch (Exception ex)
		{
			// The method declares no checked exceptions, so IO and encoding failures are rethrown
			// unchecked.
			throw new WrappedException(ex);
		}
	}
	
	class Parser extends HTMLParsingService
	{
		private boolean makeDeps = false;
		private List depsList = null;
		
		public void doURLConversion(IXml pageData)
		{
			// The scriptlet goes in as the first child of the page root so that it runs before any
			// GET_SERVER_URL_CODE expression emitted by getServerURL.
			if (HTMLImporter.this.useServerURLCode)
			{
				String url;
				if (HTMLImporter.this.omitAppContext)
				{
					// Without absolute URLs, the generated scriptlet is <% String _bowStServerURL
					// = ""; %>, which yields server-relative URLs.
					url = HTMLImporter.this.absoluteURLs ? FETCH_ABSOLUTE_SERVER_URL_CODE : "\"\"";
				}
				else
				{
					url = HTMLImporter.this.absoluteURLs ? FETCH_ABSOLUTE_CONTEXT_URL_CODE : HTMLImporter.this.getCodeToCalculateContextURL();
				}
				url = StringUtil.strcat(CALCULATE_SERVER_PREFIX, url, CALCULATE_SERVER_SUFFIX);
				IXml calcCode = XmlUtil.createRawTextElement(url);
				pageData.insertBefore(calcCode, pageData.getFirstChildElement());

				// calculation code includes calculation of application context
				HTMLImporter.this.omitAppContext = true;
			}
			
			// omitAppContext stays true on the importer after a runtime-code conversion, for later
			// calls and for its getter. The cast requires pageData to be a TaggedData.
			TaggedData tdIn = (TaggedData) pageData;
			String url = HTMLImporter.this.getStrippedURL();
			convertRelativeURLs(tdIn, url, HTMLImporter.this.omitAppContext);
		}

		protected String getApplicationContextPath()
		{
			// An explicitly set appContext overrides the one the parsing service determines.
			if (HTMLImporter.this.appContext != null)
			{
				return HTMLImporter.this.appContext;
			}
			return super.getApplicationContextPath();
		}
		
		protected String getServerURL()
		{
			// With runtime code, the emitted server URL is the JSP expression that reads
			// _bowStServerURL.
			if (HTMLImporter.this.useServerURLCode)
			{
				return GET_SERVER_URL_CODE;
			}
			return HTMLImporter.this.serverURL;
		}
		
		protected String ConvertRelativeToAbsoluteURL(
			String sServerURLIn, String sBaseURLIn, String sRelativeURLIn, boolean omitAppContext)
		{
			// Every relative URL resolved by the base class is recorded before it is converted.
			if (makeDeps)
			{
				depsList.add(sRelativeURLIn);
			}
			return super.ConvertRelativeToAbsoluteURL(
				sServerURLIn, sBaseURLIn, sRelativeURLIn, omitAppContext);
		}

		public void generateDependencies(IXml pageData, List dependencies)
		{
			// A full conversion runs, so pageData is changed as well as the list being filled. The
			// flags are cleared afterwards, so ordinary conversions record nothing.
			makeDeps = true;
			depsList = dependencies;
			doURLConversion(pageData);
			makeDeps = false;
			depsList = null;
		}

		/**
		 * Converts all relative URLs in a string to be relative to the server URL given.
		 * This will convert server-relative and relative URLs into URLs that are relative
		 * to the server that this page is run against.  A doubled slash directly after
		 * the server URL is collapsed into a single one.
		 *
		 * @param sServerURLIn  server URL portion with which to access file.
		 * @param sBaseURLIn  base URL of original server for relative references.
		 * @param stringIn  string containing URLs to convert
		 * @param omitAppContext  if true, then no context relative URL will be inserted
		 */
		protected String ReplaceRelativeURLsInAttribValue(
			String sServerURLIn, String sBaseURLIn, String stringIn, boolean omitAppContext)
		{
			// A value that already starts with the server URL is not converted again, which keeps
			// repeated passes from adding the prefix twice. Without a server URL, a protocol-relative
			// value ("//host/...") is already absolute and is kept as it is.
			if (sServerURLIn.length() == 0 && stringIn.startsWith("//"))
			{
				return stringIn;
			}
			if (sServerURLIn.length() == 0 || !stringIn.startsWith(sServerURLIn))
			{
				stringIn = super.ReplaceRelativeURLsInAttribValue(sServerURLIn, sBaseURLIn, stringIn, omitAppContext);
			}
			if (stringIn != null)
			{
				if (stringIn.startsWith(sServerURLIn))
				{
					// check for absolute URLs relative to server
					// (i.e., beginning with "//")
					String tail = stringIn.substring(sServerURLIn.length());
					if (tail.startsWith("//"))
					{
						tail = tail.substring(1);
						stringIn = StringUtil.strcat(sServerURLIn, tail);
					}
				}
			}
			return stringIn;
		}
	}
}
