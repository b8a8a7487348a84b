package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * An object of this class can compose and parse web app URLs.
 */
public abstract class URLMapperBase implements URLMapper {

    /** Default action if action URI is undefined */
    protected static String DEFAULT_ACTION = "main";

    /** HTTP request object for the URLs handled by this mapper */
    protected HttpServletRequest req = null;

    /** Configured HTTP port number, or null */
    protected String httpPort = null;

    /** Configured HTTPS port number, or null */
    protected String httpsPort = null;

    /** Reads the configured HTTP and HTTPS ports; proxy ports take precedence. */
    public URLMapperBase()
    {
        // An empty configured value counts as unset. A non-empty proxy port is read afterwards and
        // replaces the direct port, so absolute URLs point at the proxy.
        httpPort = BSConfig.getProperty("server.http.port");
        httpsPort = BSConfig.getProperty("server.https.port");

        if (httpPort != null && httpPort.length() == 0)
            httpPort = null;
            
        if (httpsPort != null && httpsPort.length() == 0)
            httpsPort = null;
        
        String tmp = BSConfig.getProperty("server.http.proxy.port");
        if (tmp != null && tmp.length() > 0)
            httpPort = tmp;

        tmp = BSConfig.getProperty("server.https.proxy.port");
        if (tmp != null && tmp.length() > 0)
            httpsPort = tmp;
    }


    /**
     * Set the HTTP request object for this mapper.  All relevant URL information
     * must be available in this object.
     */
    public void setRequest(HttpServletRequest req) {
        // Holds one request at a time. It must be set before generating or parsing URLs, and is
        // replaced on every call.
        this.req = req;
    }

    /**
     * Return an URL which when invoked will cause the named model to execute the given action.
     * 
     * @param modelName The name of the model contained by the given web app. Note this is /not/ the
     *            menuAction name.
     * @param actionName Action name to associate with the given model and item set
     * @param profileName Name of the profile that defines alternate model properties, or null.
     * @param httpChoice Value defining the web server protocol to be specified in the URL, or null
     *        for a relative URL: "http", "https", or null.
     * @return Web application URL encoded for the current servlet request.
     */
    abstract public String getURL(String modelName, String actionName, String profileName, String httpChoice);


    /**
     * Return an URL which sends the request to the named model, with the given action to be
     * performed.
     * 
     * @param modelName The name of the model contained by the given web app. Note this is /not/ the
     *            menuAction name.
     * @param actionName Action name to associate with the given model and item set
     */
    abstract public String getURL(String modelName, String actionName);

    /**
     * Return an URL which sends the request to an static (non-WebApp-processed) content.
     * 
     * @param contentPath Absolute path to static content requested.  The first character
     *        need not be a "/"; if one is not present it will be prepended.
     * @param httpChoice Value defining the web server protocol to be specified in the URL, or null
     *        for a relative URL: "http", "https", or null.
     * @return Web application URL encoded for the specified request.
     */
    public String getStaticContentURL(String contentPath, String httpChoice) {

        // req must already be set. Even a relative URL (httpChoice null) reads the context path
        // from it.
        StringBuffer sBuf = new StringBuffer(256);

        // Perform http protocol and host processing
        if (httpChoice != null) {
            sBuf.append(httpChoice);
            sBuf.append("://");
            sBuf.append(req.getServerName());

            String port = null;

            if (StringUtil.equals(req.getScheme(), httpChoice)) {
                port = String.valueOf(req.getServerPort());
            } else {
                if (httpChoice.equals("https"))
                     port = httpsPort;
                else
                     port = httpPort;
            }

            if (port != null) {
                sBuf.append(':');
                sBuf.append(port);
            }
        }

        // Append the context path relative to the server.
        sBuf.append(req.getContextPath());

        // Append the passed in contentPath.
        if (!contentPath.startsWith("/"))
            sBuf.append('/');

        // contentPath must be non-null; it was already dereferenced by startsWith.
        sBuf.append(contentPath);

        return new String(sBuf);
    }

    /**
     * Called by a servlet alternate driver on behalf of a WebAppRunner object, to perform the interpretation of the
     * request.
     * 
     * @param request the HTTP request received by WebAppRunner or a related object.
     */
    public abstract WebAppModelURL parseURLRequest(HttpServletRequest request);


    /**
     * Add a new query parameter to an existing URL, using "?" if the URL has no query part yet
     * and "&" otherwise.
     *
     * @param url - the url to append the new query parameter to.
     * @param key - the key name for the new query parameter.
     * @param value - the value for the new query parameter.
     * @return url with new parmeter added to it.
     */
    
    public String addQueryParameter(String url, String key, String value) {
        String retval = null; 
        // Only the presence of '?' picks the separator. Key and value are appended unencoded.
        // "a.jsp" plus x=1 gives "a.jsp?x=1", then y=2 gives "a.jsp?x=1&y=2".
        if (url.indexOf('?') == (-1))
            retval = StringUtil.strcat(url, "?", key, "=", value);
        else 
            retval = StringUtil.strcat(url, "&", key, "=", value);

        return retval;
    }

    /**
     * Return a new instance. This is called on an exemplar object.
     * 
     * @return new instance
     */
    abstract public URLMapper newInstance();

}
