/*
 * Routes a web app action's failures to error-event listeners and manages per-action output
 * caching. The constructor binds the action to its access object and looks up this action's
 * CacheControl in the app's "valvatia.CacheControl" property map. setCacheControl derives the
 * cacheOutput flag that gates key building and every cache lookup and store. callErrorHandler
 * unwraps nested exceptions and picks the first OnError event name that has listeners. It then
 * stores the exception and action name as request attributes and fires that event.
 */
package com.valvatia.webapp.engine.actions;

import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.util.CacheControl;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class WebAppActionBase implements WebAppAction
{
    // INSTANCE VARIABLES
    private CacheControl cacheControl = null;
    /**
     * True only while a CacheControl with a non-zero time limit is set; setCacheControl keeps it
     * in step with cacheControl.
     */
    private boolean cacheOutput = false;
    
    protected WebAppImpl webApp;
    protected WebAppAccessImpl  webAppAccess;
    protected int actionType;
    protected String actionName;
    
    // CONSTRUCTORS
    
    /**
     * Used to instantiate a web app action
     */
    public WebAppActionBase(WebAppAccess webAppAccess, int actionType, String actionName)
    {
        // The access object and its web app must be the engine's implementation classes, or these
        // casts throw ClassCastException.
        this.webApp = (WebAppImpl) webAppAccess.getWebApp();
        this.webAppAccess = (WebAppAccessImpl) webAppAccess;
        this.actionType = actionType;
        this.actionName = actionName;
        
        // -- init cache control info
        Map cacheControlMap = (Map) webApp.getProperty("valvatia.CacheControl");
        // With no map, caching stays off; a map lacking this action name passes null, which also
        // leaves caching off.
        if (cacheControlMap != null)
            setCacheControl((CacheControl) cacheControlMap.get(actionName));
    }
    
    public boolean callErrorHandler(Throwable ex)
    {
        boolean handled = false;
        WebApp webapp = webAppAccess.getWebApp();
        // Unwrapping first lets listeners match the class of the real cause, and the handler
        // receives that cause.
        ex = getCoreException(ex);
        String errorName = getErrorName(ex);

        //-- fire the error event if a listener was found
        if (errorName!=null)
        {
            // Reported as handled as soon as a listener name is found, whatever the listener
            // itself does.
            handled = true;
            HttpServletRequest request = webAppAccess.getHttpServletRequest();
            // Set before firing so listeners can read the failure details from the request.
            request.setAttribute("valvatia.errorhandler.Exception", ex);
            request.setAttribute("valvatia.errorhandler.ActionName", actionName);
            webAppAccess.fireEvent(webapp, errorName);
        }

        return handled;
    }
    
    private String getErrorName(Throwable ex)
    {
        WebApp webapp = webAppAccess.getWebApp();
        String errorName = "OnError." + actionName;
        String globalErrorName = "OnError.*"; // users can hook this to handle anything
        Iterator listeners = webapp.getEventListeners(errorName);
        if (listeners.hasNext())
            return errorName;
        
        listeners = webapp.getEventListeners(globalErrorName);
        if (listeners.hasNext())
            return globalErrorName;
        
        // Walks up to Object, trying the action-specific name before the global one at each level.
        for (Class cls = ex.getClass(); cls != null; cls = cls.getSuperclass())
        {
            // look for OnError.Action/ClassName
            String fullName = errorName + "/" + cls.getName();
            listeners = webapp.getEventListeners(fullName);
            if (listeners.hasNext())
            	return fullName;

            // look for OnError.*/ClassName
            fullName = globalErrorName + "/" + cls.getName();
            listeners = webapp.getEventListeners(fullName);
            if (listeners.hasNext())
                return fullName;
        }
        
        // No listener anywhere, so callErrorHandler returns false.
        return null;
    }
    
    private Throwable getCoreException(Throwable ex)
    {
        Throwable inner = null;
        if (ex instanceof InvocationTargetException)
            inner = ((InvocationTargetException)ex).getTargetException();
        else if (ex instanceof WrappedException)
            inner = ((WrappedException)ex).getTargetException();
        
        // Recurses through nested wrappers; stopping when a wrapper returns itself avoids endless
        // recursion.
        if ((inner != null) && (inner != ex))
            return getCoreException(inner);
        else
            return ex;
    }
    
    public static NameValuePair splitAction(String actionName)
    {
        // Splits at the first dot: "Page.doit" gives name "Page" and value "doit"; with no dot the
        // whole string is the name and the value is null.
        int index = actionName.indexOf('.');
        return splitAction(actionName, index);
    }
    
    
    public static NameValuePair splitAction(String actionName, int index)
    {
        String name = actionName;
        String value = null;
        if (index != -1)
        {
            name = actionName.substring(0, index);
            value = actionName.substring(index+1);
        }
        return new SimpleNameValuePair(name, value);
    }
    
   /**
     * Generate a cache key name from the action name, and browser and server
     * when caching is browser dependent.
     * @return a string representing the cache key, or null if output is not cached
     */
    public String getCacheKeyName()
    {
        return getCacheKeyName(null);
    }
    
   /**
     * Generate a cache key name from the action name, browser and server
     * when caching is browser dependent, and the given input arguments.
     * If a cache key method is configured, its result is used instead.
     * @return a string representing the cache key, or null if output is not cached
     */
    protected String getCacheKeyName(Object[] inputArgs)
    {
        if (!cacheOutput)
            return null; // indicates bad key, no caching
        
		// cacheOutput being true implies cacheControl is non-null here.
		String cacheKeyMethod = cacheControl.getCacheKeyMethod();
		if (cacheKeyMethod != null && cacheKeyMethod.length() > 0)
		{
			// The method must return a non-empty String; null or empty raises a WrappedException
			// naming the method, and a non-String result fails the cast.
			String key = (String) webAppAccess.callMethod(cacheKeyMethod);
			if (key != null && key.length() != 0)
				return key;
			else
				throw new WrappedException(StringUtil.printf(Messages.getString("WebAppActionBase.0"), cacheKeyMethod));  //$NON-NLS-1$
		}
		
        String browser = null;
        String serverURL = null;
        int blen = 0;
        if (cacheControl != null && cacheControl.getBrowserDependent())
        {
            serverURL = webAppAccess.getRequestData().getServerURL();
            browser = webAppAccess.getRequestData().getBrowserType();
            blen = browser.length() + serverURL.length();
        }
        
        // Capacity covers the name, separators, browser and server, plus 256 characters of slack
        // for arguments.
        StringBuffer strCacheName = new StringBuffer( actionName.length()+2+blen + 256);
        strCacheName.append(actionName);
        strCacheName.append(":");
        if (browser!=null)
        {
            strCacheName.append(browser);
            strCacheName.append(":");
            strCacheName.append(serverURL);
            strCacheName.append(":");
        }
        
        if (inputArgs != null)
        {
            // Example: action "list", not browser dependent, args {5, null} gives "list:" then
            // "list::" then "list:::5:null". An empty array adds nothing, so it yields the same
            // key as null arguments.
            if (inputArgs.length > 0)
                strCacheName.append(":");
                
            for (int i = 0; i < inputArgs.length; i++)
            {
                // Null arguments appear as the text "null", so they share a key with an argument
                // whose toString is "null".
                String argStr = "null";  //$NON-NLS-1$
                if (inputArgs[i] != null)
                    argStr = inputArgs[i].toString();
                
                strCacheName.append(":");
                strCacheName.append(argStr);
            }
        }
            
        return strCacheName.toString();
    }
    
    protected void setCacheControl(CacheControl cacheControl)
    {
        this.cacheControl = cacheControl;
        // output is cached only when a non-zero time limit is set
        this.cacheOutput = (cacheControl != null && cacheControl.getTimeLimit() != 0);
    }
    
    protected boolean cacheOutput()
    {
        return cacheOutput;
    }
    
    protected boolean isOutputCached(String name)
    {
        // With caching off this reports not cached without consulting the app's store.
        if (cacheOutput)
            return webApp.isOutputCached(name);
        else
            return false;
    }
    
    public void putCachedOutput(String name, Object output)
    {
        // The action's time limit goes with each entry; with caching off the output is silently
        // dropped.
        if (cacheOutput)
            webApp.putCachedOutput(cacheControl.getTimeLimit(), name, output);
    }

    protected Object getCachedOutput(String name)
    {
        // Returns null when caching is off, the same as a miss.
        if (cacheOutput)
            return webApp.getCachedOutput(name);
        else
            return null;
    }
}
