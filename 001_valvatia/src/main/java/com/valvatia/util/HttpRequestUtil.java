package com.valvatia.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

/**
 * Static helpers that read absolute URLs from request attributes and, when those are absent,
 * rebuild them from the request itself.
 */
public class HttpRequestUtil {
	
    /**
     * The HttpServletRequest attribute that provides the absolute
     * context URL for a URL that could have been modified. This attribute is
     * set in the standard scripts.
     */
    public static final String ABSOLUTE_CONTENT_URL_PARM = "valvatia.absoluteContentURL";
    
    /**
     * The HttpServletRequest attribute that provides the absolute
     * context URL for a URL that could have been modified. This attribute is
     * set in the standard scripts. Contains everything in the URL except for the request 
     * parameters and context.
     * <p/>
     * For http://host.example:8080/portal/processUrl?testParam=abc+xyz&anotherParm=1234,
     * a context URL will be http://host.example:8080/portal/
     */
    public static final String ABSOLUTE_CONTEXT_URL = "valvatia.ContextURL";

    /**
     * The HttpServletRequest attribute that provides the absolute
     * context URL for a URL that could have been modified. This attribute is
     * set in the standard scripts. Contains everything in the URL except for the request 
     * parameters, servlet name, path, and context.
     * <p/>
     * For http://host.example:8080/portal/processUrl?testParam=abc+xyz&anotherParm=1234,
     * a context URL will be http://host.example:8080
     */
    public static final String ABSOLUTE_SERVER_URL = "valvatia.ServerURL";

    /**
     * The HttpServletRequest attribute that provides the absolute
     * servlet URL for a URL that could have been modified. This attribute is
     * set in the standard scripts. Contains the context URL plus the servlet name, and path.
     * <p/>
     * For http://host.example:8080/portal/processUrl?testParam=abc+xyz&anotherParm=1234,
     * a servlet URL will be http://host.example:8080/portal/processUrl
     */
    public static final String ABSOLUTE_SERVLET_URL = "valvatia.ServletURL";

    /**
     * Get the absolute context URL for a HttpServletRequest. This method looks for
     * the attribute set up by the standard scripts on the original request, then it
     * looks for the context URL attribute, and if neither is found, the context
     * route is inferred from the request URL.
     * 
     * @param request the HttpServletRequest containing the attributes set on it.
     * @return A string of the context URL.
     */
    public static String getAbsoluteContextURL(HttpServletRequest request) {
    	// First try to get the attribute using the standard parameter name. This attribute
    	// is set in the standard scripts.
    	String contextURL = (String)request.getAttribute(ABSOLUTE_CONTENT_URL_PARM);
    	
    	// If we didn't find it, look for the context URL attribute.
    	if (contextURL == null || contextURL.length() == 0) {
        	// At each step an empty string counts as absent, the same as null.
        	contextURL = (String)request.getAttribute(ABSOLUTE_CONTEXT_URL);
    	}    	
    	// If still null, try to infer the context route from the request URL. 
    	if (contextURL == null || contextURL.length() == 0) {
    		// Start with the requestURL and then slice off the servlet path and path info,
    		// which follow the context path in the still-encoded request URI.
    		contextURL = HttpUtils.getRequestURL(request).toString();
    		String uri = request.getRequestURI();
    		String path = request.getContextPath();
    		contextURL = contextURL.substring(0, contextURL.length() - uri.length() + path.length());
    	}
    	return contextURL;
    }
    
    /**
     * Get the absolute server URL for a HttpServletRequest. This method looks for
     * the server URL attribute, and if it is not found, the server URL is inferred
     * from the absolute context URL.
     * 
     * @param request the HttpServletRequest containing the attributes set on it.
     * @return A string of the server URL.
     */
    public static String getAbsoluteServerURL(HttpServletRequest request) {
    	// First try to get the attribute using the standard parameter name. This attribute
    	// is set in the standard scripts.
    	String serverURL = (String)request.getAttribute(ABSOLUTE_SERVER_URL);    	
    	// If still null, try to infer the server URL from the absolute context URL. 
    	if (serverURL == null || serverURL.length() == 0) {
    		// Start with the context URL and then slice off the context path.
    		serverURL = HttpRequestUtil.getAbsoluteContextURL(request);    		   		
       		String path = request.getContextPath();
       		if (path != null && path.length() > 0 && serverURL.lastIndexOf(path) >= 0) {
       			serverURL = serverURL.substring(0, serverURL.lastIndexOf(path));
       		}    		    		    		
    	}
    	return serverURL;
    }
    
}
