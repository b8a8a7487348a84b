package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.SimplePathEncoder;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class maps between URLs used in Web Application environments and their components.
 *
 * URLs are of the form:
 * <P>
 * <PRE>
 * http(s)://hostname/servlet_path/modelName/Action!actionName/Profile!profileName
 * </PRE>
 * <P>
 * <TABLE>
 * <TR><TH>Portion of URL</TH><TH>Details</TH></TR>
 * <TR><TD><code>&nbsp;https</code></TD><TD>http or https depending on whether connection is secure (SSL)</TD></TR>
 * <TR><TD><code>&nbsp;hostname</code></TD><TD>Name (or IP Address) of the machine hosting the app server</TD></TR>
 * <TR><TD><code>&nbsp;servlet_path</code></TD><TD>Path for the <code>com.valvatia.webapp.components.WebAppController</code> servlet
 * e.g. <code>/valvatia/servlet/</code></TD></TR>
 * <TR><TD><code>&nbsp;&nbsp;&nbsp;modelName</code></TD><TD>Name of the model to load, e.g. <code>mv/examples/Lookup</code></TD></TR>
 * <TR><TD><code>&nbsp;/Action!actionName</code></TD><TD><B>Optional</B> Name of the action to execute upon model load time, e.g. <code>search</code><BR>
 * If not specified, it is assumed that there is an action pre-assigned to the model</TD></TR>
 * <TR><TD><code>&nbsp;/Profile!profileName</code></TD><TD><B>Optional</B> Name of the profile to use when executing the portion of
 * page controlled by this model e.g. <code>administrator</code><BR>
 * If not specified, it is assumed that there is an profile pre-assigned to the model</TD></TR>
 * </TABLE>
 * <P>
 * Instances of this class are not thread-safe.
 *
 */
public class WebAppURLMapper extends URLMapperBase implements URLExtendedItems
{

  /**
   * Separator between item and value when an item is part of the URL
   */
  public static final String TOKEN_SEPARATOR = "!";

  /**
   * Action token preceeded by a forward slash.
   */
  protected static final String ACTION_PREFIX = "/Action!";
  /**
   * Length of ACTION_PREFIX, added to a match index to reach the first character of the action
   * name. Each *_LEN must equal its prefix's length.
   */
  protected static final int ACTION_PREFIX_LEN = ACTION_PREFIX.length();

  /**
   * Profile token preceeded by a forward slash.
   */
  protected static final String PROFILE_PREFIX = "/Profile!";
  protected static final int PROFILE_PREFIX_LEN = PROFILE_PREFIX.length();

  /**
   * ModelState token preceeded by a forward slash.
   */
  protected static final String STATE_PREFIX = "/State!";
  protected static final int STATE_PREFIX_LEN = STATE_PREFIX.length();

  /**
   * System property name of the name of the default servlet to use if a name isn't
   * specified as a prefix of the URL.
   */

  public static final String DEFAULT_SERVLET = "server.defaultServletName";

  /**
   * Used to configure a WPS Multi-Tenant Application. Specifies the servlet path to use in the pathInfo. The value
   * is a String specifying the servlet path (eg. "/servlet" in "/wps/servlet"). If this is omitted, the servlet path
   * will be derived from data on the current HTTP request.
   * <PRE>
   * HttpServletRequest.setAttribute(FORCE_SERVLET_PATH, "/servlet");
   * </PRE>
   */
  public static final String FORCE_SERVLET_PATH = "com.valvatia.URLMapper.SERVLET_PATH";

  /**
   * Used to configure a WPS Multi-Tenant Application. Specifies the URL base to use for all generated URL's including scheme, host and context.
   * The value is a String specifying the URL base (eg. "http://localhost:8080/wps") in "http://localhost:8080/wps/servlet/valvatia").
   * If this is omitted, the URL base will be derived from the current HTTP request.
   * <PRE>
   * HttpServletRequest.setAttribute(FORCE_URL_BASE, "/servlet");
   * </PRE>
   */
  public static final String FORCE_URL_BASE = "valvatia.wps.servlet.url";

  /**
   * getItemsFromURL leaves these names out of the extended-item map, because action and profile
   * are returned separately and the state ID is stripped from the path.
   */
  private static List baseItems = Arrays.asList(new String[] { "Action", "Profile", "State" });

  /**
   * All standard items in the order they should appear in the URL.
   */
  private static String[] allItemNames = {
                                         "Action",
                                         "Profile",
                                         "State",
                                         "InnerAction",
                                         "InnerModel",
                                         "OuterAction",
                                         "OuterModel"
  };

  /**
   * All standard item patterns in the order they should appear in the URL.
   */
  private static String[] allItemPatterns = {
                                            ACTION_PREFIX,
                                            PROFILE_PREFIX,
                                            STATE_PREFIX,
                                            "/InnerAction!",
                                            "/InnerModel!",
                                            "/OuterAction!",
                                            "/OuterModel!"
  };

  // Keep the added items in a Map
  private Map currentItems = new HashMap();

  /**
   * Make a URL string from the given parts.
   *
   * @param modelName Name of the model to include in the URL
   * @param actionName Action name. Can be null or empty
   * @param profileName Profile name. Can be null or empty
   * @param httpChoice Choice of "http" or "https" or null
   * @return String containing the newly constructed URL.
   */
  public String getURL(String modelName, String actionName, String profileName, String httpChoice)
  {

    // Builds prefix + "/" + model name, then the optional action and profile segments, then every
    // entry of currentItems. The prefix comes, in priority order, from the FORCE_URL_BASE
    // attribute, from the request's path info, or from the configured default servlet.
    StringBuffer sBuf = new StringBuffer(256);

    // Decoded here so the substring searches compare plain text. The finished string is encoded
    // once at the end. A request without path info (a JSP that runs a model) keeps it null and
    // gets the default servlet's prefix below.
    String requestURI = SimplePathEncoder.decode(req.getRequestURI());
    String pathInfo = req.getPathInfo() == null ? null : SimplePathEncoder.decode(req.getPathInfo());
    String servletName = (String)req.getAttribute(FORCE_SERVLET_PATH);
    String forcedURL = (String)req.getAttribute(FORCE_URL_BASE);

    if ((forcedURL != null) && (forcedURL.length() != 0))
    {
      sBuf.append(forcedURL);

      if (forcedURL.charAt((forcedURL.length() - 1)) != '/')
      {
        sBuf.append('/');
      }
    }
    else if ((pathInfo != null) && (servletName == null))
    {

      // figure out what "requestURI" looks like in terms of
      // the pathInfo.  use this, plus any override servlet path, to
      // determine the URL prefix needed

      int stop = req.getContextPath().length() + req.getServletPath().length();
      // Everything in requestURI before the path info is context plus servlet path. For
      // "/ctx/servlet/mv/Lookup" with path info "/mv/Lookup", stop is 12 and the prefix is
      // "/ctx/servlet". With no httpChoice the result stays relative to the server.
      if (httpChoice == null)
      {
        sBuf.append(requestURI.substring(0, stop));
      }
      else
      {
        // override the "http" anyway
        sBuf.append(httpChoice);
        sBuf.append("://");
        sBuf.append(req.getServerName());

        // and change the port too
        String port = null;
        // The request's own port is kept when the scheme is unchanged. When switching, the
        // configured httpsPort or httpPort is used, and a null port leaves the scheme's default.
        if (StringUtil.equals(req.getScheme(), httpChoice))
        {
          port = String.valueOf(req.getServerPort());
        }
        else if (httpChoice.equals("https"))
        {
          port = httpsPort;
        }
        else
        {
          port = httpPort;
        }
        if (port != null)
        {
          sBuf.append(':');
          sBuf.append(port);
        }

        sBuf.append(req.getContextPath());
        // The context path is appended separately, so only the span from the servlet path up to
        // stop is copied. In the example above, start is 4 and the span is "/servlet".
        int start = requestURI.indexOf(req.getServletPath());
        sBuf.append(requestURI.substring(start, stop));
      }
      // Separates the prefix from the model name.
      sBuf.append('/');

    }
    else
    {
      // Use "FORCE_SERVLET_PATH" attribute if available. Else get value of System Property "server.defaultServletName"
      if (servletName == null)
      {
        // With neither a forced servlet path nor path info, the configured servlet name is used,
        // or "webengine" when it is unset.
        servletName = BSConfig.getProperty(DEFAULT_SERVLET, "webengine");
      }

      // The part of the URI before the servlet path is taken as the context path. "/ctx/servlet/x"
      // with servlet path "/servlet" gives "/ctx", and the rebuilt URI is "/ctx/webengine/".
      int ctxEnd = requestURI.lastIndexOf(req.getServletPath());
      String baseURI = requestURI.substring(0, ctxEnd);

      requestURI = StringUtil.strcat(new String[] {
                                                  baseURI,
                                                  "/",
                                                  servletName,
                                                  "/"
      });

      // With "/" as the path info, stop lands on the last slash, so the prefix becomes
      // "/ctx/webengine".
      pathInfo = "/";

      int stop = requestURI.lastIndexOf(pathInfo);
      if (httpChoice == null)
      {
        sBuf.append(requestURI.substring(0, stop));
      }
      else
      {
        // override the "http" anyway
        sBuf.append(httpChoice);
        sBuf.append("://");
        sBuf.append(req.getServerName());

        // and change the port too
        String port = null;
        if (StringUtil.equals(req.getScheme(), httpChoice))
        {
          port = String.valueOf(req.getServerPort());
        }
        else if (httpChoice.equals("https"))
        {
          port = httpsPort;
        }
        else
        {
          port = httpPort;
        }
        if (port != null)
        {
          sBuf.append(':');
          sBuf.append(port);
        }

        sBuf.append(req.getContextPath());
        int start = baseURI.length();
        sBuf.append(requestURI.substring(start, stop));
      }
      sBuf.append('/');
    }

    sBuf.append(modelName);

    // Only null omits the segment. An empty name still writes a bare "/Action!", and likewise for
    // the profile below.
    if (actionName != null)
    {
      sBuf.append(ACTION_PREFIX);
      sBuf.append(actionName);
    }

    if (profileName != null)
    {
      sBuf.append(PROFILE_PREFIX);
      sBuf.append(profileName);
    }

    /**
     * Add the state ID, if any, to our current items.
     */
    ModelStateManager mgr = getModelStateManager(req);
    // The state ID is stored into currentItems itself. It stays there for later calls on this
    // mapper and is visible to whoever supplied the map through setItems. A blank ID leaves any
    // earlier entry in place.
    if (mgr != null)
    {
      String stateID = mgr.getStateID(req);
      if ((stateID != null) && (stateID.length() > 0))
      {
        currentItems.put("State", stateID);
      }
    }

    // Add any other items to the URL

    Iterator i = currentItems.keySet().iterator();

    // Extra items follow HashMap iteration order, not allItemNames order, and parsing finds each
    // pattern wherever it sits. Names absent from allItemPatterns are written here but never read
    // back by getItemsFromURL.
    while (i.hasNext())
    {

      String name = (String) i.next();
      String value = (String) currentItems.get(name);

      sBuf.append("/");
      sBuf.append(name);
      sBuf.append(TOKEN_SEPARATOR);
      sBuf.append(value);

    }

    return SimplePathEncoder.encode(sBuf.toString());
  }

  /*
   * @see com.valvatia.webapp.util.URLMapperBase#getURL(java.lang.String, java.lang.String)
   */
  public String getURL(String modelName, String actionName)
  {
    return getURL(modelName, actionName, null, null);
  }

  /*
   * @see com.valvatia.webapp.util.URLMapperBase#parseURLRequest(javax.servlet.http.HttpServletRequest)
   */
  public WebAppModelURL parseURLRequest(HttpServletRequest request)
  {

    /**
     * Given the pathInfo, locate the model name and, if the action and profile prefixes
     * are present, separate them from the model name. Only the state ID is cut out of
     * the pathInfo.
     *
     * NOTE:
     * The prefix strings have to match exactly. If "Action!" becomes "action!" then
     * the prefix will not be found.
     */

    // Start with everything after the name/contextPath/servletPath
    String urlPathInfo = request.getPathInfo();

    // Nothing after the servlet path means there is no model to load.
    if (urlPathInfo == null)
    {
      throw new WebAppRuntimeException(Messages.getString("WebAppURLMapper.0")); //$NON-NLS-1$
    }

    // Decode before searching so the exact, case-sensitive prefixes can match.
    urlPathInfo = SimplePathEncoder.decode(urlPathInfo);

    // Use the decoded remainder to start with
    String modelName = urlPathInfo;

    // Without an "/Action!" segment the default action is used and the profile stays null.
    String actionName = DEFAULT_ACTION;
    String profileName = null;
    StringBuffer pathInfoBuffer = new StringBuffer(urlPathInfo);

    /*
     * See if we have a state ID in the URL. If so, get it and remove it from the URL.
     *
     * Note that the "extractNameValuePair" call not only gets the ID but also changes
     * the buffer in-place.
     */
    String stateID = extractNameValuePair(pathInfoBuffer, STATE_PREFIX, STATE_PREFIX_LEN);
    // The state segment is removed from urlPathInfo but not from modelName. Indices found in
    // urlPathInfo are later applied to modelName, which holds only while the state segment follows
    // the model name, as getURL writes it. An empty state value leaves urlPathInfo unchanged.
    if (stateID != null && stateID.length() > 0)
    {
      urlPathInfo = pathInfoBuffer.toString();
    }

    if ((modelName == null) || (modelName.length() == 0))
    {
      throw new WebAppRuntimeException(Messages.getString("WebAppURLMapper.1")); //$NON-NLS-1$
    }
    else
    {

      /**
       * modelNameStart, modelNameEnd, actionNameStart, actionNameEnd,
       * profileNameStart and profileNameEnd are markers that indicate where
       * the various sections of the URL lie. They are carried through so no
       * new strings need to be allocated for each to be separated.
       */
      int modelNameStart = 0;
      int modelNameEnd = -1;

      // A lone "/" keeps start 0, and the trailing-slash trim below then yields an empty model
      // name.
      if (modelName.startsWith("/") && modelName.length() > 1)
      {
        // Don't start scanning for name at the "/"
        modelNameStart = 1;
      }

      int actionNameStart;

      // The model name ends at the earlier of the action and profile segments.
      if ((actionNameStart = urlPathInfo.indexOf(ACTION_PREFIX)) != -1)
      {
        // Remember this for later when locating model name
        modelNameEnd = actionNameStart;
        actionNameStart += ACTION_PREFIX_LEN;

        // Skip past the '!' char.  then seek the terminating '/' or end of string
        int actionNameEnd = urlPathInfo.indexOf('/', actionNameStart);

        if (actionNameEnd == -1)
        {
          actionNameEnd = urlPathInfo.length();
        }

        // A name runs to the next '/', so it cannot contain one.
        // "/mv/Lookup/Action!search/Profile!admin" gives action "search", profile "admin" and
        // model "mv/Lookup".
        actionName = urlPathInfo.substring(actionNameStart, actionNameEnd);
      }

      int profileNameStart = -1;
      if ((profileNameStart = urlPathInfo.indexOf(PROFILE_PREFIX)) != -1)
      {

        // Whichever of the two segments comes first bounds the model name, so their order in the
        // URL does not matter.
        if (modelNameEnd == -1 || modelNameEnd > profileNameStart)
        {
          // Remember this for later when locating model name
          modelNameEnd = profileNameStart;
        }

        profileNameStart += PROFILE_PREFIX_LEN;

        // Skip past the '!' char.  then seek the terminating '/' or end of string
        int profileNameEnd = urlPathInfo.indexOf('/', profileNameStart);
        if (profileNameEnd == -1)
        {
          profileNameEnd = urlPathInfo.length();
        }

        profileName = urlPathInfo.substring(profileNameStart, profileNameEnd);
      }

      if (modelNameEnd == -1)
      {
        // There are no extended items.
        // If the item ends with a trailing "/", chop it
        modelNameEnd = urlPathInfo.length();
      }

      // "/mv/Lookup/" gives "mv/Lookup". When a segment follows, modelNameEnd already sits on that
      // segment's '/', so this only trims a doubled slash.
      if (urlPathInfo.charAt(modelNameEnd - 1) == '/')
      {
        modelNameEnd -= 1;
      }

      // For "/mv/Lookup/State!42", the stripped length of 10 cuts modelName to "mv/Lookup".
      modelName = modelName.substring(modelNameStart, modelNameEnd);

      // Create the ModelURL object to store the results
      WebAppModelURL wamu = new WebAppModelURL(modelName);

      wamu.setAction(actionName);
      wamu.setProfile(profileName);
      // Items are read from the state-stripped path. Action and Profile are excluded there because
      // they were set above.
      wamu.setItems(getItemsFromURL(urlPathInfo));

      return wamu;
    }
  }

  /**
   * Returns the model state manager associated with the user represented by
   * the given request, or null if there is no session or no manager stored in it.
   * @param req The current Http Servlet Request
   * @return The ModelStateManager for the current request
   */
  public static ModelStateManager getModelStateManager(HttpServletRequest req)
  {

    // Get the model state manager as an attribute of the session

    HttpSession session = req.getSession(false);

    // If the session doesn't yet exist, return no manager

    if (session == null)
    {
      // getSession(false) is used, so building or parsing URLs never creates a session.
      return null;
    }

    // Session attribute key the manager is stored under.
    String attr = "valvatia.ModelStateManager";

    // Try to find the manager in this session

    return (ModelStateManager) session.getAttribute(attr);
  }

  /**
   * Get the state ID from a Http Servlet Request
   * @param req The Http Servlet Request containing the URI of the portion of
   * the URI to be examined for a model State ID
   * @return String The ModelStates ID or null if none was found
   */
  public static String getModelStateID(HttpServletRequest req)
  {
    // Works on the whole raw, still-encoded request URI, not just the path info. Only the returned
    // value matters; the trimmed copy is discarded.
    StringBuffer requestURI = new StringBuffer(req.getRequestURI());
    return extractNameValuePair(requestURI, STATE_PREFIX, STATE_PREFIX_LEN);
  }

  /**
   * Attempt to locate a special "name-value pair" in a URI and remove that pair
   * from the URI. The pair is in the form <pre>&lt;item&gt;&lt;separator&gt;&lt;value&gt;</pre>
   * @param buf The StringBuffer containing the URI to potentially modify
   * @param namePfx The name/separator pattern (eg. "/State!")
   * @param pfxLen The length of the pattern
   * @return String The string that was found or null if none
   */
  protected static String extractNameValuePair(StringBuffer buf, String namePfx, int pfxLen)
  {
    // The snapshot is taken before the delete so the value can still be cut at the original
    // indices. Only the first occurrence is handled. "/mv/Lookup/State!42/x" with "/State!" and 7
    // returns "42" from 17 to 19 and leaves "/mv/Lookup/x". pfxLen must equal namePfx.length().
    String str = buf.toString();
    int iPattern = str.indexOf(namePfx);
    if (iPattern < 0)
    {
      return null;
    }

    int valueStart = iPattern + pfxLen; // Value starts after prefix
    int valueEnd = str.indexOf('/', valueStart); // Value ends at "/"

    if (valueEnd < 0)
    {
      // If no "/" in path, value goes to end of string
      valueEnd = str.length();
    }

    // Delete the whole pair from the string buffer
    buf.delete(iPattern, valueEnd);

    // Return only the value of the pair
    return str.substring(valueStart, valueEnd);
  }

  /**
   * Locate the extended URL items, which are of the form
   * <PRE>
   * /name1[TOKEN_SEPARATOR]value1/name2[TOKEN_SEPARATOR]value2/name3[TOKEN_SEPARATOR]value3
   * </PRE>
   *
   * @param url The URL to scan
   */
  protected Map getItemsFromURL(String url)
  {

    HashMap items = new HashMap();

    int endURL = url.length();
    // The query string and fragment are not part of any value. A '?' or '#' at position 0 is
    // ignored.
    int q = url.lastIndexOf('?');

    if ((q > 0) && (q < endURL))
    {
      endURL = q;
    }

    int h = url.lastIndexOf('#');

    if ((h > 0) && (h < endURL))
    {
      endURL = h;
    }
    // Figure out the current locations of the allItemPatterns

    int locs[] = new int[allItemPatterns.length];
    int i, j;

    // Records the first occurrence of each pattern, or -1 when absent. Base patterns are located
    // too, so they still bound neighbouring values.
    for (i = 0; i < locs.length; i += 1)
    {
      locs[i] = url.indexOf(allItemPatterns[i]);
    }

    // Process this model/action/profile information followed by all others

    for (i = 0; i < locs.length; i += 1)
    {

      int start = locs[i];

      if (start >= 0)
      {

        /*
         * The value ends at the nearest following item pattern,
         * or at the end of the URL.
         */
        int end = endURL;

        // A value runs to the nearest later known pattern, not to the next '/', so it may contain
        // slashes. "/m/InnerModel!a/b/OuterAction!go" gives InnerModel "a/b" and OuterAction "go".
        // Unknown segments in between become part of the preceding value.
        for (j = 0; j < locs.length; j += 1)
        {
          if ((locs[j] > locs[i]) && (locs[j] < end))
          {
            end = locs[j];
          }
        }

        String pat = allItemPatterns[i];
        String name = allItemNames[i];

        start += pat.length();

        // Guards a pattern that straddles the '?' or '#' cut-off, where start would pass end.
        if ((start <= end) && (start >= 0) && (end >= 0))
        {
          String value = url.substring(start, end);
          if (!baseItems.contains(name))
          {
            items.put(name, value);
          }
        }
      }
    }

    return items;
  }

  /*
   * @see com.valvatia.webapp.util.URLExtendedItems#setItems(java.util.Map)
   */
  public void setItems(Map items)
  {
    // Stores the caller's map itself, not a copy, and getURL writes "State" into it.
    currentItems = items;
  }

  /*
   * @see com.valvatia.webapp.util.URLExtendedItems#getItems()
   */
  public Map getItems()
  {
    // Returns the live map.
    return currentItems;
  }

  /**
   * Create a new instance of this URLMapper.
   */
  public URLMapper newInstance()
  {
    // Each instance owns its item map, and instances are not thread-safe, so callers get a fresh
    // one rather than a shared one.
    return new WebAppURLMapper();
  }
}
