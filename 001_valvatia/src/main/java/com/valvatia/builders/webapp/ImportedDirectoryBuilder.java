package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BaseLinkProcessor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This builder imports a complete set of pages within a directory
 * tree. If the pages contain 'a' tags, it also imports the associated
 * links. 
 */
public class ImportedDirectoryBuilder implements WebAppBuilder, IExemplar {

	private static final boolean USE_FULL_PARSE = true;

	protected GenContext genContext;
	
	protected WebApp webApp;
	
	protected BuilderCall builderCall;
	
	protected BuilderInputs builderInputs;

	private Map pageFromURL = new HashMap();		// map of URL --> name of Page
	private List pendingURLs = new ArrayList();		// URLs that we will call; list of SimpleNameValuePair objects (base & url)
	private String name;				// name of imported directory
	private String varName;
	private String originalBase;		// "base" for everything we import
	private String rootURLPath;			// URL path pointing to HTML root directory
	private int pageCount = 0;			// number of pages we've created
	private int maxPageCount = 1000;
	private boolean followLinks = true;
	private String initialPageName = null;
	private String currentPage = null;

	public static boolean doDebug = false;
	
	
	/* (non-Javadoc)
	 * @see WebAppBuilder#doBuilderCall(GenContext, WebApp, BuilderCall, BuilderInputs)
	 */
	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) {
			
	  if (doDebug)
	    debug("*** ImportedDirectoryBuilder - inputs = " + builderInputs);
		
		try {
		
			this.genContext = genContext;
			this.webApp = webApp;
			this.builderCall = builderCall;
			this.builderInputs = builderInputs;
			this.name = 
				builderInputs.getString("Name", "ImportedDirectoryBuilder");
			this.followLinks = builderInputs.getBoolean("FollowLinks", true);
			this.maxPageCount = getIntInput(builderInputs, "MaxPages", 1000);
			
			this.varName = name + "PageInformation";
			Variable infoVar = webApp.addVariable(varName, "XMLData");
			IXml info = XmlUtil.create("PageInformation");
			infoVar.setValue(info);
			
			this.initialPageName = 
			  builderInputs.getString("RootPageName", null);
			
			// get the full path to the root HTML directory
			// see if the specified URL (if it is a URL) is
			// already a complete path
		  String rootDir = BSConfig.getHtmlRootDir();						
		  rootURLPath = new File(rootDir).toURL().toString();		// complete URL that points to root directory
			
			// Get starting point for import
			String fileName = builderInputs.getString("FileName", rootDir);
			File fullPath = new File(fileName);
			// Relative paths and paths that don't exist are joined to the HTML root with exactly
			// one separator. For example, "/html/" plus "site" gives "/html/site".
			if (!fullPath.isAbsolute() || !fullPath.exists()) {
				// either no file specified or a relative path. Append the
				// root content dir to the prefix.
				char lastChar = rootDir.charAt(rootDir.length() - 1);
				if ((lastChar == '/') || (lastChar == '\\'))
					rootDir = rootDir.substring(0, rootDir.length() - 1);
				if (!fileName.startsWith("/") && !fileName.startsWith("\\")) {
					rootDir = rootDir + File.separator;
				}
				fileName = rootDir + fileName;
				fullPath = new File(fileName);
			}
			
			if (!fullPath.exists()) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Path "+fileName+" not found");
				return;
			}
			
			if (fullPath.isDirectory()) {
				// make list of files in this directory
				originalBase = fullPath.toURL().toString();
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return(isExtensionOK(name));
					}
				};
				// Only the top level of the directory is listed, and only jsp, htm and html files,
				// all forced into the queue.
				File[] files = fullPath.listFiles(filter);
				for (int i = 0; (files != null) && (i < files.length); i++) {
					enqueueURL(fullPath.toURL(), files[i].getName(), true);
				}
			} else {
				// else make note of parent directory; get the single URL and fall into main loop
				File dir = fullPath.getParentFile();
				// For a single file, the parent directory serves as the base that its links
				// resolve against.
				originalBase = dir.toURL().toString();
				enqueueURL(dir.toURL(), fullPath.getName(), true);
			}
			
			// loop over all pages; a given call to Handle URL may add more to the 
			//	list so keep reading from list until it is empty.
			while(pendingURLs.size() > 0) {
				// FIFO queue. Pages are created breadth-first, and handleURL may append more URLs
				// while the loop runs.
				SimpleNameValuePair pair = (SimpleNameValuePair)pendingURLs.remove(0);
				currentPage = pair.getName();
				String url = (String)pair.getValue();
				handleURL(url);
			}
		
		} catch (Exception e) {
		
			// Any exception ends the whole import with a level-1 message. Pages created so far
			// remain.
			String msg = 
				StringUtil.printf(Messages.getString("ImportedDirectoryBuilder.Imported_Directory_-_exception__14"), e.getMessage()); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			if (doDebug)
				e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Considers whether the URL <code>name</code> relative to <code>base</code>
	 *	should be enqueued for further processing. If it should, it then returns
	 *	the (unique) name to be assigned to the page.
	 * @param base
	 * @param name
	 * @param force
	 * @return the (unique) of the page corresponding to this URL
	 */
	protected String enqueueURL(URL base, String name, boolean force) {
	  
	  if (doDebug)
	    debug("*** enqueueURL("+base+", "+name+")");
		
		// Initial calls come from doBuilderCall() with the files found.
		//
		// Later calls are from processLink() and are called with the name
		//	of the page as it appears in the page (relative URL)
		
		String pgName = null;
		try {
			
			String url = makeAbsoluteURL(base, name);
			pgName = getPageName(url);
			if (pgName == null && !force)
				return(null);

			if (pgName == null && okToImport()) {
				pgName = makePageName(url);
				if (pgName != null) {
					rememberPageName(url, pgName);    
				  if (doDebug)
				    debug("--> enqueuing "+url+" as "+pgName);
					pendingURLs.add(new SimpleNameValuePair(base.toString(), url));
					// This counts queued URLs, not pages created, and it is what okToImport
					// compares against the limit.
					this.pageCount++;
				}
			}
			
		} catch (Exception e) {
		  if (doDebug)
			  e.printStackTrace();
		}

		return(pgName);	
	}
	
	protected void handleURL(String url) throws Exception {
	  if (doDebug)
	    debug("*** handleURL("+url+")");
		String pgName = getPageName(url);
		if (pgName == null)
			throw new RuntimeException(StringUtil.printf(Messages.getString("ImportedDirectoryBuilder.No_page_for_URL__22"), url)); //$NON-NLS-1$
		
		// if this URL has already been processed, exit
		if (webApp.getPage(pgName) != null) {
		  debug("??? page "+pgName+" already exists");
			return;
		}
		
		createPage(url, pgName);
	}
	
	/**
	 * Creates XML page that corresponds to file/URL named by 
	 * 	<code>url</code>.
	 * 
	 * @param url
	 * @param pgName
	 */
	protected void createPage(String url, String pgName) throws Exception {
		
		// The page is added before fetching, so a failed fetch still leaves an empty page under
		// this name, and handleURL will not retry it.
		Page pg = webApp.addPage(pgName);
		URL base = new URL(url);

		IXml doc = fetchPage(url, null);
		IXml contents = pg.getContents();
		if (doc != null) {
			addPageInfo(url, pgName, doc);
			Processor processor = new Processor(this, base);
			
			processor.transformNode(doc);
			contents.removeChildren();
			contents.moveContent(doc);
		}
	}

  private void addPageInfo(String url, String pgName, IXml doc) {
    Variable infoVar = webApp.getVariable(this.varName);
    IXml infoParent = (IXml)infoVar.getValue();
    IXml info = infoParent.addChildElement("Page");
    info.setText("URL", url);
    info.setText("PageName", pgName);
    // Upper-case TITLE is tried first, then lower-case. A missing or empty title falls back to the
    // page name.
    IXml titleNode = doc.findElement("//TITLE");
    if (titleNode == null)
      titleNode = doc.findElement("//title");
    String titleText;
    if (   (titleNode == null)
        || ((titleText = titleNode.getText()) == null) 
        || (titleText.length() == 0)) 
      titleText = pgName;
    info.setText("Title", titleText);
    infoVar.setValue(infoParent);
  }

  /**
	 * If we've already see this URL, return the name of the
	 * 	corresponding page. Otherwise, returns null.
	 * @param url
	 */
	protected String getPageName(String url) {
	  // URLs are keyed without their query or anchor, so "a.html?x=1" and "a.html#top" share one
	  // page.
	  url = removeTrailingModifiers(url);
		return((String)pageFromURL.get(url));
	}

	/**
	 * Saves <code>url</code> and <code>pageName</code> in the pageFromURL
	 * map. Assumes references are already canonicalized
	 * @param url
	 * @param pageName
	 */
	protected void rememberPageName(String url, String pageName) {
		url = removeTrailingModifiers(url);
		pageFromURL.put(url, pageName);
	}
	
	
	/**
	 * Returns a page name corresponding to <code>url</code> or
	 * null if this is not a URL we should process (e.g., a non-HTML
	 * file or an absolute URL referencing another Web site)
	 * @param url
	 */
	protected String makePageName(String url) throws Exception {
		if (   (url == null)
				|| (url.startsWith("http:"))
				|| (url.startsWith("https:")))
			return(null);
			
		if (!isExtensionOK(removeTrailingModifiers(url)))
			return(null);
			
		url = removeTrailingModifiers(url);
			
		// special case - initial url
		if (initialPageName != null) {
			String pg = initialPageName;
			debug(">>> naming "+url+" initial name of "+pg);
			initialPageName = null;
			return(pg);
		}
	
		// extract last element of path to use as base of name
		int lastSlash = url.lastIndexOf('/');
		if (url.indexOf('\\') > lastSlash)
			lastSlash = url.indexOf('\\');
		if ((lastSlash > 0) && ((lastSlash+1) < url.length()))
			url = url.substring(lastSlash+1);
	
		// generate number to append to end in case page already exists
		//	with same name
		StringBuffer pgName = new StringBuffer(name.length() + url.length() + 4);
		pgName.append(name); pgName.append('_');
	
		// go through SHORT url and remove unwanted characters
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (!Character.isJavaIdentifierPart(c))
				c = '_';
			// drop leading '_'s
			if ((c == '_') && (i == 0) && (url.length() > 1))
				continue;
			pgName.append(c);
		}
		
		// Is this a unique name. If not, append a number to it. Keep looking
		//	until we find a free number.
		if (pageFromURL.containsValue(pgName.toString())) {
			int origLen = pgName.length();
			int i = 1;
			do {
				pgName.setLength(origLen);
				pgName.append(i++);
			} while (pageFromURL.containsValue(pgName.toString()));
		}
		
		return(pgName.toString());
	}
	
	/**
	 * Takes the relative URL <code>url</code> and returns the
	 * 	absolute URL that refers to this file.
	 * 
	 * @param base complete URL to base file
	 * @param url relative URL
	 */
	protected String makeAbsoluteURL(URL base, String url) throws Exception {
		String serverURL = 
			ImportedPageBuilder.getServerURL(genContext);
	
		// drop anchor ref from URL; will add to final URL later
		int iHash = url.lastIndexOf('#');
		if (iHash > 0)
			url = url.substring(0, iHash);
	
		// drop server def if it's included
		if (url.startsWith(serverURL))
			url = url.substring(serverURL.length());
			
		// special case: original base is local -or- relative file ref.
		//	is from local file
		if ("file".equals(base.getProtocol())
				&& (   url.startsWith("/")
						|| url.startsWith(File.separator))) {
							
			// map full HTML url directory with URL, which will be
			//	relative to root of the application.
			String fullURL = rootURLPath;
			if (fullURL.charAt(fullURL.length()-1) != '/')
				fullURL = fullURL + '/';
			
			// drop app context from URL, if it exists
			String appContext = BSConfig.getProperty("runtime.appContext", "");
			String urlTail = url.substring(1);			// drop leading '/' 
			if ((appContext.length() > 0) && urlTail.startsWith(appContext + "/"))
				urlTail = urlTail.substring(appContext.length() + 1);				
			
			url = fullURL + urlTail;
							
		} else {
		
			// relative to the base page			
			url = new URL(base, url).toString();
		}	
			
		// now canonicalize it			
		url = canonicalizeURL(url);
		
		return(url);
	}
	
	/**
	 * Strips the query string and anchor ref from <code>url</code>.
	 * @param url
	 */
	private String removeTrailingModifiers(String url) {
	  
    // drop anything beyond URL
    int i = url.indexOf('?');
    // A '?' or '#' at index 0 is kept, because only a positive index is stripped.
    if (i > 0)
      url = url.substring(0, i);
	  
    // drop anchor ref from URL
    int iHash = url.lastIndexOf('#');
    if (iHash > 0)
      url = url.substring(0, iHash);

    return(url);	  
	}
	
	private String getTrailingModifiers(String url) {
	  // The returned text starts at the first '?' and keeps any anchor after it. Without a '?', it
	  // starts at the last '#'. The Processor re-appends this to the action URL.
	  int i = url.indexOf('?');
	  if (i >= 0)
	    return(url.substring(i));
	  i = url.lastIndexOf('#');
	  if (i >= 0)
	    return(url.substring(i));
	  return("");
	}

	/**
	 * Procedure is that we take complete URL and replace each '..'. Note
	 * that we move from left to right; keep going until there are no
	 * more '..' in the URL.
	 *
	 * Also remove '/./' segments.
	 *  
	 * @param url
	 */
	static String canonicalizeURL(String url) {
	  
		int ix;
		String head; String tail;
		
		
		// remove anything in URL of the form <dir>/../
		while((ix = url.indexOf("/../")) > 0) {
		  int prevSlash = url.lastIndexOf('/', ix-1);
		  if (prevSlash == -1)
		    prevSlash = ix;
		  head = url.substring(0, prevSlash);
		  tail = url.substring(ix + 3);
		  url = StringUtil.strcat(head, tail);
		}
	 
		// now look for any '/./'
		while ((ix = url.indexOf("/./")) > 0) {
		  head = url.substring(0, ix);
		  tail = url.substring(ix + 2);
		  url = StringUtil.strcat(head, tail);
		}
	 
		return(url);	  
	}


	private IXml fetchPage(String url, BaseLinkProcessor linkProcessor) {
	  String serverURL = ImportedPageBuilder.getServerURL(genContext);
	  boolean absoluteURLs = builderInputs.getBoolean("AbsoluteURLs", false);
	  boolean omitAppContext = !builderInputs.getBoolean("PreserveAppContext", true);
	  boolean useCode = false;
	  boolean addBase = builderInputs.getBoolean("AddBaseTag", false);
	  String userName = builderInputs.getString("UserName", null);
	  String password = builderInputs.getString("Password", null);
	  String encoding = builderInputs.getString("Encoding", null);
	  try {	  
		  return ImportedPageBuilder.importPage(
				url, 
				serverURL, 
				absoluteURLs, 
				omitAppContext, 
				useCode, 
				addBase, 
				true, 
				userName, 
				password, 
				linkProcessor, 
				encoding, 
				null); 
	  } catch (Exception importException) {
	    if (doDebug)
	      importException.printStackTrace();
	    String msg = "";
	    // The page name prefix is reported once, then cleared so later errors don't repeat it.
	    if (currentPage != null) {
	      msg = StringUtil.printf(Messages.getString("ImportedDirectoryBuilder.Problem_processing__48"), currentPage);
	      currentPage = null;
	    }
	    msg += 
	      StringUtil.printf(
	          Messages.getString("ImportedDirectoryBuilder.Error_importing_HTML___50"), 
	          importException.getMessage());
	    // Import errors are logged at level 2 and return null, so the import continues with other
	    // pages.
	    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
	    return(null);
	  }
	  
	}

	/**
	 * Returns false if we've already exceeded the page count
	 */
	private boolean okToImport() {
		if (this.pageCount == this.maxPageCount)
			debug("!!!! too many pages");
		// A MaxPages value of 0 or less means no limit.
		if ((this.pageCount >= this.maxPageCount) && (this.maxPageCount > 0))
			return(false);
		else
			return(true);
	}
	
	private void debug(String s) {
	  if (doDebug)
		  System.out.println(s);
    }
	
	private int getIntInput(BuilderInputs inputs, String name, int defVal) {
		try {
			// A non-numeric input falls back to defVal.
			String val = inputs.getString(name, ""+defVal);
			return(Integer.parseInt(val));
		} catch (Exception e) {
			// chomp
		}
		return(defVal);
	}


	/**
	 * Extends LinkProcessor to handle links in the imported document.
	 */
  public static class Processor extends BaseLinkProcessor {  
		private URL base;
		private final ImportedDirectoryBuilder builder;

		public Processor(ImportedDirectoryBuilder builder, URL base) {
			super();
			this.builder = builder;
			this.base = base;
		}

		/**
		 * Fixes up links in the document by first computing the absolute
		 * URL for the document, mapping that into the page name, and then
		 * getting the full URL for <code>action</code> into target page.
		 *
		 * Return the page action URL (i.e., html link + the query string.)
		 */
		public String processLink(String url) throws Exception {
			// Links to pages that are already queued, or that can be queued when FollowLinks is
			// set, become JSP action-URL expressions. Other links are returned unchanged.
			url = canonicalizeURL(url);
			String pageName = builder.enqueueURL(this.base, url, builder.followLinks);
			if ((pageName != null) && (pageName.length() > 0)) {
				return
					StringUtil.strcat(
						"<%= webAppAccess.getActionURL(\"", 
						pageName,
						"\") %>",builder.getTrailingModifiers(url));
			}				
			
			return(url);
		}
	}
	
	private static boolean isExtensionOK(String name) {
		if (name == null)
			return(false);
			
		int iDot = name.lastIndexOf('.');
		if ((iDot < 0) || (iDot == name.length()))
			return(false);
			
		// The extension is compared in lower case. A name with no dot is rejected.
		String ext = (name.substring(iDot+1)).toLowerCase();
		if (   !("jsp".equals(ext))
				&& !("htm".equals(ext))
				&& !("html".equals(ext)))
			return(false);
				
		return(true);
	}

	/**
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance() {
		return(new ImportedDirectoryBuilder());
	}

}
