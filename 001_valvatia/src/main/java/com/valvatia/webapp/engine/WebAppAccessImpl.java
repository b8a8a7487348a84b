package com.valvatia.webapp.engine;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.model.ProfileDataSet;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileCache;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileMapper;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemProperties;
import com.valvatia.util.SystemTrace;
import com.valvatia.util.WrappedException;
import com.valvatia.util.cache.CacheManager;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.RequestData;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.WebAppEventContainer;
import com.valvatia.webapp.WebAppHandle;
import com.valvatia.webapp.engine.actions.MethodAction;
import com.valvatia.webapp.engine.actions.PageAction;
import com.valvatia.webapp.engine.actions.UnknownActionException;
import com.valvatia.webapp.engine.actions.WebAppAction;
import com.valvatia.webapp.engine.actions.WebAppActionBase;
import com.valvatia.webapp.structures.LinkedModelImpl;
import com.valvatia.webapp.structures.WebAppObjectList;
import com.valvatia.webapp.util.StandaloneURLMapper;
import com.valvatia.webapp.util.TracingHelper;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;
import com.valvatia.webapp.util.WebAppURLMapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
   * Run time access to a WebApp.
   * See {@link WebAppAccess}.
**/
public class WebAppAccessImpl implements WebAppAccess, VariableContext
{

   private HttpServletRequest request;
   private HttpServletResponse response;
   private RequestInputs inputs;
   private WebAppInstanceData webAppInstanceData;
   private WebAppRequestRunner requestRunner;
   private RequestData requestData = null;
   private SystemTrace systemTrace = null;
   private ModelLinkData modelLinkData = null;
   private URLMapper urlMapper;
   private TracingHelper tracingHelper = null;

   public static final String NORMAL_RENDERING_MODE = "normal";
   public static final String SILENT_RENDERING_MODE = "silent";

   public static final String RENDERING_MODE_KEY =  "valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY";
   public static final String OUTER_MODEL_KEY = "valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY";
   public static final String CURRENT_PAGE_SET_KEY = "valvatia.webapp.engine.WebAppAccessImpl.CURRENT_PAGE_SET_KEY";
   public static final String IS_CONTAINED_KEY = "valvatia.webapp.engine.WebAppAccessImpl.IS_CONTAINED_KEY";

   public static final String FIRE_EVENT_BUILTIN_PREFIX = "fireEvent:";
   public static String USER_DEFINED_EVENT_PREFIX = "User:";

   public static final String SHOW_CURRENT_PAGE_ACTION = "_valvatia_show_current_page";

   public static final String REDIRECT_ACTION_PREFIX = "_wpf_redirect";
   public static final char REDIRECT_ACTION_SEPARATOR = ':';

   /**
     * Create a WebAppAccessImpl.
     * @param webAppInstanceData The data for a WebApp instance.
     * @param requestRunner The request runner.
     * @param inputs The request inputs.
     * @param request The http request.
     * @param response The http response.
   **/

   public WebAppAccessImpl(WebAppInstanceData webAppInstanceData,
                           WebAppRequestRunner requestRunner,
                           RequestInputs inputs,
                           HttpServletRequest request,
	                   HttpServletResponse response,
                           SystemTrace systemTrace,
                           ModelLinkData modelLinkData)
	{
		this.request = request;
		this.response = response;
		this.inputs = inputs;
		this.webAppInstanceData = webAppInstanceData;
		this.requestRunner = requestRunner;
		this.systemTrace = systemTrace;
                this.modelLinkData = modelLinkData;
                // Must come after webAppInstanceData is assigned, since getWebApp reads it.
                this.tracingHelper = TracingHelper.getInstance(getWebApp(), false);
	}


   //the intent is to have 1 WebAppAccess object for each unique webAppInstanceData
	public boolean equals(Object other)
   	{
		// Equality, and hashCode below, follow the WebAppInstanceData object identity. The
		// request-scoped sets in setCurrentPage, getModelInstances and getParents rely on this to
		// treat separately created access objects for the same instance as one.
		if (other != null && other instanceof WebAppAccessImpl)
         		return webAppInstanceData == ((WebAppAccessImpl)other).webAppInstanceData;
		else                                                                              
         		return false;
   	}

   public int hashCode()
   {
      if (webAppInstanceData == null)
         return super.hashCode();
      else
         return webAppInstanceData.hashCode();
   }

   /**
   * Process a page or a linked model
   * @param actionName the page to process
   **/
   public void processPage (String actionName)
   {
      setCurrentPage(actionName);

      // check for linked action first
      int index = actionName.indexOf('.');
      if (index != -1)
      {
         NameValuePair actionPair = WebAppActionBase.splitAction(actionName, index);
         String linkedModelName = actionPair.getName();
         String pageName = (String)actionPair.getValue();
         WebAppAccess webAppAccess = getLinkedModelInstance(linkedModelName);
         if (webAppAccess != null)
         {
            try
            {
               webAppAccess.processPage(pageName);
            }
            catch (Exception ex)
            {
               callErrorHandler(ex);
            }
         }
         else                    
            throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppAccessImpl.0"), linkedModelName));
      }
      else
      {
         // Silent mode suppresses page rendering entirely, for example while the inner action of a
         // redirect runs.
         if (!getRenderingMode().equals(SILENT_RENDERING_MODE) )
         {
            WebAppAction action = new PageAction(this, actionName);
            try
            {
               // Push and pop are paired in try/finally so the stack stays balanced even when the
               // action throws.
               CurrentWebAppAccessStack.push(this);
               action.callAction();
            }
            finally
            {
               CurrentWebAppAccessStack.pop();
            }
         }
      }

   }
   /**
    * Calls a method in this model or a linked model with the same signature as callMethod(methodName, (Object[])null).
   **/
   public Object callMethod(String actionName) 
   {
      return callMethod(actionName, (Object[])null);
   }

   /**
    * Calls a method in this model or a linked model with the same signature as callMethod(methodName, new Object[] {p1}).
   **/
   public Object callMethod(String actionName, Object p1) 
   {
      return callMethod(actionName, new Object[] {p1});
   }

   /**
    * Calls a method in this model or a linked model with the same signature as callMethod(methodName, new Object[] {p1, p2}).
   **/
   public Object callMethod(String actionName, Object p1, Object p2) 
   {
      return callMethod(actionName, new Object[] {p1, p2});
   }

   /**
    * Calls a method in this model or a linked model with the same signature as callMethod(methodName, new Object[] {p1, p2, p3}).
   **/
   public Object callMethod(String actionName, Object p1, Object p2, Object p3)
   {
      return callMethod(actionName, new Object[] {p1, p2, p3});
   }

   /**
    * Calls a method in this model or a linked model with the same signature as callMethod(methodName, new Object[] {p1, p2, p3, p4}).
   **/
   public Object callMethod(String actionName, Object p1, Object p2, Object p3, Object p4)
   {
      return callMethod(actionName, new Object[] {p1, p2, p3, p4});
   }

   /**
    * Calls a method in this model or a linked model with the same signature as callMethod(methodName, new Object[] {p1, p2, p3, p4, p5}).
   **/
   public Object callMethod(String actionName, Object p1, Object p2, Object p3, Object p4, Object p5)
   {
      return callMethod(actionName, new Object[] {p1, p2, p3, p4, p5});
   }

   /**
   * Calls a method in this model or a linked model.
   * @param actionName the method to call
   * @param params
   **/
   public Object callMethod(String actionName, Object[] params) 
   {

      int index = actionName.indexOf('.');
      if (index != -1)
      {
         NameValuePair actionPair = WebAppActionBase.splitAction(actionName, index);
         String linkedModelName = actionPair.getName();
         // Only a name whose prefix is a known linked model is routed there. Other dotted names,
         // such as a variable's method, fall through to MethodAction with the full name.
         LinkedModel lm = (LinkedModel)webAppInstanceData.getLinkedModels().get(linkedModelName);
         if (lm != null)
         {
            String methodName = (String)actionPair.getValue();
            WebAppAccess webAppAccess = getLinkedModelInstance(linkedModelName);
            try
            {
               return webAppAccess.callMethod(methodName, params);
            }
            catch (Exception ex)
            {
               callErrorHandler(ex);
               return null;
            }
         }
      }
      MethodAction action = new MethodAction(this, actionName);
      try
      {
         CurrentWebAppAccessStack.push(this);
         return action.callAction(params);
      }
      finally
      {
         CurrentWebAppAccessStack.pop();
      }
   }

   /**
	 * Creates a new linked model.
    @param linkName the name given to the new linked model
    @param modelName the model urn
    @param isSingleton true if this is a singleton model
     * @return the linked model
   * @see com.valvatia.webapp.LinkedModel
   **/
   public LinkedModel addLinkedModel(String linkName, String modelName, boolean isSingleton)
   {
      WebAppObjectList linkedModels = webAppInstanceData.getLinkedModels();
      LinkedModel lm = new LinkedModelImpl(linkName, modelName);
      // Stored as the string "true" or "false"; freeLinkedModel reads it back in this form.
      lm.putProperty("valvatia.IsSingleton", isSingleton ? "true" : "false");
      linkedModels.put(lm);
      return lm;
   }

   /**
    Get a linked model instance.
    @param linkName the name of linked model
    @return linked model
   **/
   public LinkedModel getLinkedModel(String linkName)
   {
      return (LinkedModelImpl)webAppInstanceData.getLinkedModels().get(linkName);
   }

   /**
   * Log a message and exception for the request
   * @param msg message, may be null
   * @param ex exception, may be null
   **/
   public void logError(String msg, Throwable ex)
   {
	   if (msg != null)
	   	{
	   		LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, msg);
	   	}
	   if (ex != null)
	   	{
	   		LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex );
	   	}
   }

   /**
    Free a model
   **/
   public void freeWebApp()
   {
	  // Removal is deferred to the request runner rather than done here.
	  requestRunner.addToInstanceDataRemoveList(getModelName());
   }

   /**
   Free a linked model instance
   @param linkName name of linked model
   **/
   public void freeLinkedModel(String linkName)
   {
      LinkedModelImpl linkedModel = (LinkedModelImpl)webAppInstanceData.getLinkedModels().get(linkName);
      if (linkedModel != null)
      {
         String isSingletonStr = (String)linkedModel.getProperty("valvatia.IsSingleton");
         // A missing IsSingleton property counts as singleton. Singletons drop the shared instance
         // data by model name; non-singletons only lose their handle, so the next access creates a
         // new instance.
         boolean isSingleton = isSingletonStr == null || isSingletonStr.equalsIgnoreCase("true");
         if (isSingleton)
         {
            String modelName = linkedModel.getModelName();
            requestRunner.removeInstanceData(modelName);
         }
         else
         {
            linkedModel.setWebAppHandle(null);
         }
      }
   }

   /**
   Get a web app handle for this WebApp instance.
   See {@link com.valvatia.webapp.WebAppHandle}.
   @return the web app handle
   **/
   public WebAppHandle getWebAppHandle()
   {
      return new WebAppHandleImpl(webAppInstanceData);
   }

   /**
    * Obtain the model lock
   **/
   public void obtainLock()
   {
      webAppInstanceData.obtainLock();
   }

   /**
    * Release the model lock
   **/
   public void releaseLock()
   {
      webAppInstanceData.releaseLock();
   }

   /**
    Get the output cache manager.
    See {@link CacheManager}.
    @return cache manager
   **/
   public CacheManager getOutputCacheManager()
   {
      return CacheManager.getCacheManager();
   }
   /**
   Get a linked model instance.
   @param linkName
   @return linked model web app access
   **/
   public WebAppAccess getLinkedModelInstance(String linkName)
   {
      WebAppAccess webAppAccess = null;
      LinkedModelImpl lm = (LinkedModelImpl)webAppInstanceData.getLinkedModels().get(linkName);
      if (lm != null)
      {
         String modelName = lm.getModelName();
         WebAppRequestRunner rr = null;

         String profileName = null;
         // The profile either follows this instance's explicit profile or comes from the link's
         // own setting.
         if (lm.getInheritExplicitProfile())
            profileName = getExplicitProfile();
         else
            profileName = lm.getProfileName();

         boolean isSingleton = lm.isSingleton();

         // Modeling Hierarchy linking
         // There is one ModelLinkData per model instance that supports a different link path back to the top-most container model.
         // Singleton linked models do not have ModelLinkData, non-singletons have them always.
         ModelLinkData modelLinkData = null;

         // Non-singleton links get a ModelLinkData chained from this model's own chain, or rooted
         // at this model when it is top-level. Singleton links get none.
         if (!isSingleton)
         {
            // Get a ModelLinkData that connects this model instance to the container model.
            if (this.modelLinkData != null)
               modelLinkData = new ModelLinkData(this.modelLinkData, linkName);
            else
               modelLinkData = new ModelLinkData(getModelName(), linkName);

            WebAppHandle webAppHandle = lm.getWebAppHandle();
            // The first access creates the instance and stores it on the linked model. Later
            // accesses reattach through the stored handle, so the same instance is reused across
            // requests until freeLinkedModel clears the handle.
            if (webAppHandle == null)
            {
               // No instance of the linked model yet: create one and
               // remember it on the linked model.
               ProfileMapper profileMapper = (ProfileMapper)lm.getProperty("valvatia.ProfileMapper");
               rr = new WebAppRequestRunner(requestRunner, modelName, profileName, systemTrace, modelLinkData, profileMapper, isSingleton);
               webAppAccess = rr.getWebAppAccess();
               lm.setLinkedModelInstance(webAppAccess);
            }
            else
            {
               // Reattach to the existing instance through its handle.
               rr = new WebAppRequestRunner(requestRunner, webAppHandle, modelName, profileName, systemTrace, modelLinkData);
            }
         }
         else
         {
            ProfileMapper profileMapper = (ProfileMapper)lm.getProperty("valvatia.ProfileMapper");
            rr = new WebAppRequestRunner(requestRunner, modelName, profileName, systemTrace, modelLinkData, profileMapper, isSingleton);
         }
         webAppAccess = rr.getWebAppAccess();
      }

      return webAppAccess;
   }

   public WebAppAccess getModelInstance(String modelName, String profileName, boolean isSingleton)
   {
      WebAppRequestRunner rr = new WebAppRequestRunner(requestRunner, modelName, profileName, systemTrace, null, null, isSingleton);
      return rr.getWebAppAccess();
   }

   public WebApp getWebApp()
   {
	   return webAppInstanceData.getWebApp();
   }

   public Variables getVariables()
   {
      return webAppInstanceData.getVariables();
   }

   public RequestInputs getRequestInputs()
   {
      return inputs;
   }

   public SystemProperties getSystemProperties()
   {
      return SystemProperties.getInstance();
   }

   public RequestData getRequestData()
   {
      // Created lazily, once per access object, from the request it was built with.
      if (requestData == null)
         requestData = new RequestDataImpl(request);

      return requestData;
   }

   public HttpServletRequest getHttpServletRequest()
   {
      return request;
   }

   public HttpServletResponse getHttpServletResponse()
   {
      return response;
   }

   public String getModelName()
   {
        return webAppInstanceData.getWebApp().getModelName();
   }

  /**
   * Return the model name, preceded by a series of containing model names
   * ended by a !
   */
  public String getLinkedModelPath() {
        
        if (modelLinkData != null) {
           String modelName = modelLinkData.getModelName();
           // Produces "Model!" for a top-level model. Otherwise the chain's model name, "!", the
           // action path and a trailing dot: with model "Outer" and path "inner", the result is
           // "Outer!inner.".
           String linkedPath = modelLinkData.createActionPath("") ;
           if (linkedPath != null && linkedPath.length() > 0) {
              return StringUtil.strcat (modelName, "!", linkedPath, ".") ;
           } else {
              return StringUtil.strcat(modelName, "!") ;
           }
        } else {
              return StringUtil.strcat(getModelName(), "!") ;
        }
  }
  
   public URLMapper getURLMapper()
   {
       // Created on first use and reused for the life of this object.
       if (urlMapper == null)
           urlMapper = new WrappedURLMapper(this, modelLinkData, getModelName());

       return urlMapper;
   }

   /**
   Return a Standalone or WebApp URL mapper depending in the run time environment
   **/
   public URLMapper getDefaultURLMapper()
   {
      // The portlet container attribute selects the standalone mapper. The wrapper's getURLMapper
      // is overridden to return this mapper, and unlike getURLMapper nothing is cached.
      final boolean isPortal = request.getAttribute("valvatia.portlet.container.type") != null;
      final URLMapper defaultMapper = isPortal ? (URLMapper)new StandaloneURLMapper() : (URLMapper)new WebAppURLMapper();
      defaultMapper.setRequest(this.request);

      return new WrappedURLMapper(this, modelLinkData, getModelName()) {
         public URLMapper getURLMapper() {
            return defaultMapper;
         }
      };
   }


   public String getActionURL(String action)
   {
       URLMapper mapper = getURLMapper();
       return mapper.getURL(getModelName(), action);
   }
   public SystemTrace addSystemTrace(int type, String name)
   {
       return systemTrace.append(type, name);
   }

   public SystemTrace setSystemTrace(SystemTrace systemTrace)
   {
       SystemTrace oldSystemTrace = this.systemTrace;
       this.systemTrace = systemTrace;
       return oldSystemTrace;
   }

   /**
    * Helper method / hook to check for tracing conditions and set debugging messages and system tracing.
    *
    * If action tracing is enabled for the action, system tracing is enabled, the debug text messages
    * configured for the action are evaluated and added to the system trace, and the request is marked
    * as having tracing information.
    *
    * @param actionName The name of the action that we both evaluate for tracing conditions, and write the debugging information during
    */
   public void checkTracing(String actionName)
   {
       if(tracingHelper == null){
          return;
       }
       if (!(tracingHelper.isActionTracingEnabled(actionName)))
       {
           return;
       }

       systemTrace.enableTracing();
       // Each debug message is an action name; its method result is added to the trace and must be
       // a String or the cast fails.
       List messages = tracingHelper.getDebugTextMessages(actionName) ;
       if (messages != null)
       {
           for (int i = 0; i < messages.size(); i++)
           {
               String itemValue = (String)callMethod((String)messages.get(i));
               systemTrace.addDebugText(itemValue) ;
           }
       }
       // Marks the whole request as carrying trace information.
       this.getHttpServletRequest().setAttribute("valvatia.actionTracingEnabled", "true");
   }

   /**
   Process an action.
   @param actionName
   @param params action parameters
   @return action's return value
   **/
	public Object processAction(String actionName, Object[] params)
	{
      Object retval = null;
      int actionType = getActionType(actionName);

      // resolve the outer model for this request, except for linked model actions
      if (actionType != WebApp.LINKED_MODEL_ACTION)
         getOuterModel();

      switch (actionType)
	   	{
	   		case WebApp.UNKNOWN_ACTION:   // unknown action
	   			break;

	   		case WebApp.PAGE_ACTION:   // page
            processPage(actionName);
            return retval;

         case WebApp.METHOD_ACTION:   // method
         case WebApp.LJO_METHOD_ACTION:   // method of a variable's object
            retval = callMethod(actionName, params);
            return retval;

        case WebApp.LINKED_MODEL_ACTION:   // linked model action
            NameValuePair actionPair = WebAppActionBase.splitAction(actionName);
            String linkedModelName = actionPair.getName();
            String linkedActionName = (String)actionPair.getValue();
            WebAppAccess linkedWebAppAccess = getLinkedModelInstance(linkedModelName);
            WebAppAccessImpl lwaa =  (WebAppAccessImpl)linkedWebAppAccess;
            retval = lwaa.processAction(linkedActionName, params);
            return retval;

	   		case WebApp.BUILTIN_ACTION:   // built-in action
	   			if (actionName.startsWith(FIRE_EVENT_BUILTIN_PREFIX))
	   			{
	   				String eventName = actionName.substring(FIRE_EVENT_BUILTIN_PREFIX.length());
	   				retval = fireEvent(getWebApp(), eventName);
	   				return retval;
	   			}
	   			else if (actionName.equals(SHOW_CURRENT_PAGE_ACTION))
	   			{
	   				// Marks the request as contained only if nothing has marked it yet, then
	   				// renders the current page; the return value is always null.
	   				if ( request.getAttribute(IS_CONTAINED_KEY) == null )
	   				{
	   					request.setAttribute(IS_CONTAINED_KEY,"true");
	   				}
	   				processAction(getCurrentPage());
	   				return retval;
	   			}
	   			else if (actionName.startsWith(REDIRECT_ACTION_PREFIX))
	   			{
		   			// Expected form is "_wpf_redirect:<innerAction>:<url>". The inner action ends
		   			// at the second colon, so it cannot contain one, while the URL may contain
		   			// colons. For example, "_wpf_redirect:save:%2Fapp%3Fx%3D1" runs "save" and
		   			// redirects to "/app?x=1". A name with fewer than two colons falls through to
		   			// the unknown-action exception.
		   			int iFirstSeparator = actionName.indexOf( REDIRECT_ACTION_SEPARATOR );
		   			if (iFirstSeparator > 0)
		   			{
		   				int iSecondSeparator = actionName.indexOf( REDIRECT_ACTION_SEPARATOR, iFirstSeparator + 1 );
		   				if (iSecondSeparator > 0)
		   				{
		   					String innerAction = actionName.substring( iFirstSeparator + 1,
	   															   iSecondSeparator );
			   				String redirectURL = actionName.substring( iSecondSeparator + 1 );
							try {
	   		                    // an empty redirect url means the current page
		   						if ( StringUtil.isEmpty(redirectURL) )
		   							redirectURL = this.getActionURL(getCurrentPage());
		   		                else // the redirect url is URL encoded
		   		                {
		   		                	// The URL arrives URL-encoded because it is embedded in the
		   		                	// action name. It is decoded before the locality test so the
		   		                	// test sees the real scheme and host.
		   		                	redirectURL = URLDecoder.decode(redirectURL, "UTF-8");
		   		                	// only redirect within this server, otherwise show the current page
		   		                	if ( !isServerLocalURL(redirectURL) )
		   		                		redirectURL = this.getActionURL(getCurrentPage());
		   		                }

		   	                    // drop the anchor
		   	                    int iAnchor = redirectURL.lastIndexOf('#');
		   	                    // Only an anchor after the first character is cut; a URL that is
		   	                    // just "#top" is kept as it is.
		   	                    if (iAnchor > 0)
		   	                    	redirectURL = redirectURL.substring(0, iAnchor);

		   	                	// Silent mode must be set before the inner action runs so that any
		   	                	// page it reaches is not rendered into the response; the redirect
		   	                	// is then the only output. The mode is a request attribute, so it
		   	                	// stays silent for every model for the rest of this request.
		   	                	setRenderingMode(SILENT_RENDERING_MODE);
				            	processAction(innerAction);
				            	response.sendRedirect(redirectURL);
				            	return retval;
							} catch (IOException e) {
								throw new WebAppRuntimeException(e);
							}
		   				}
		   			}
	   			}
	   			// Reached by a built-in name that matches no branch or a malformed redirect; both
	   			// end in the unknown-action exception below, the same as type -1.
	   			break;

	   		default:
	   			String msg = StringUtil.printf(Messages.getString("WebAppAccessImpl.2"), Integer.toString(actionType),actionName);
	   			throw new UnknownActionException(msg);
	   	}
         String msg = StringUtil.printf(Messages.getString("WebAppAccessImpl.1"), actionName);
      throw new UnknownActionException(msg);
   }

   public Object processAction(String actionName)
   {
      return processAction(actionName, null);
   }

   /**
    * Test if a URL is relative or addresses the server of the current request.
   **/
   private boolean isServerLocalURL(String url)
   {
      // Backslashes are refused outright rather than left to URI parsing.
      if (url.indexOf('\\') != -1)
         return false;
      try
      {
         URI uri = new URI(url.trim());
         // Relative references (no scheme and no authority) count as local, unless they begin with
         // two slashes. A scheme-relative "//host/x" has an authority and falls through to the
         // scheme check, where a null scheme returns false.
         if (uri.getScheme() == null && uri.getRawAuthority() == null)
            return !url.trim().startsWith("//");
         String scheme = uri.getScheme();
         if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
            return false;
         String host = uri.getHost();
         // Only the host name is compared, case-insensitively, against the request's server name;
         // the port is not checked. Unparseable URLs are treated as not local.
         return host != null && host.equalsIgnoreCase(request.getServerName());
      }
      catch (URISyntaxException e)
      {
         return false;
      }
   }

	public void setRequestInputs( RequestInputs inputs )
	{
		this.inputs = inputs;
	}

	//currentPage can be set by multiple requestRunners, only set it once per request
	public void setCurrentPage(String currentPage)
	{
		Set done = (Set)request.getAttribute(CURRENT_PAGE_SET_KEY);
		if (done == null)
		{
			done = new HashSet();
			request.setAttribute(CURRENT_PAGE_SET_KEY, done);
		}
		// The page is set only by the first access to this instance in the request, because the
		// set compares by instance data. Later calls in the same request are ignored unless no
		// page has been set yet. resetCurrentPage clears the page first to force the update.
		if (webAppInstanceData.getCurrentPage() == null || !done.contains(this))
		{
			done.add(this);
			webAppInstanceData.setCurrentPage(currentPage);
		}
	}

   public String getCurrentPage()
   {
      String pg = webAppInstanceData.getCurrentPage();
      // An instance with no page yet reports "main".
      if ( pg == null )
         pg = "main";
      return pg;
   }

   public WebAppData getWebAppData()
   {
      return (WebAppData)request.getAttribute("valvatia.WebAppData");
   }

   /**
    * Obtain pinned profile data.  If the specified profile does not have a pinned value,
    * this method returns null.
   **/
   public Object getProfileData(String profileSetName, String name)
   {
      String value = null;
      ProfileDataSet profileData = (ProfileDataSet)webAppInstanceData.getProfileData();

      String profileSetEntry = StringUtil.strcat(profileSetName, ":", name);
      // The profile data may remap "set:name" to another entry. The remapped entry must contain a
      // colon and is split at the first one: for example, "Region:color" gives set "Region" and
      // name "color".
      String mappedEntry = profileData != null ? profileData.getMappedEntryName(profileSetEntry) : profileSetEntry;
      if (!profileSetEntry.equals(mappedEntry))
      {
         // get position of colon
         int colonPos = mappedEntry.indexOf(':');
         if (colonPos == -1)
         {
            String msg = StringUtil.printf(Messages.getString("WebAppAccessImpl.3"), mappedEntry, "getProfileData");
            throw new ProfileException(msg);
         }
         profileSetName = mappedEntry.substring(0, colonPos);
         name = mappedEntry.substring(colonPos+1);
      }
   
      if (profileData != null)
      {
         Profile profile = profileData.getProfile(profileSetName);
         if (profile != null)
         {
            ProfileCache profileCache = ProfileCache.getProfileCache();
            // The instance's profile is refreshed from the shared cache only when it is not
            // already the cached copy, is not in preview, and the set has no custom values. This
            // keeps previewed and customized values in place.
            if (!profileCache.isProfileInCache(profileSetName, profile) &&
                !isProfileInPreview(profileSetName, profile.getName()) &&
                 !profileData.hasCustomValues(profileSetName))
            {
               profile = profileCache.getProfile(profileSetName, profile.getName());
               profileData.updateProfile(profileSetName, profile);
            }
            ProfileValue profileValue = profile.getValue(name);
            if (profileValue != null)
               value = profileValue.getData();
         }
      }
      // Null when there is no profile data, no profile for the set, or no value for the name.
      return value;
   }

   public void resetCurrentPage(String currentPage)
   {
      webAppInstanceData.setCurrentPage(null);
      setCurrentPage(currentPage);
   }

   public void setRenderingMode(String renderingMode)
   {
      request.setAttribute(RENDERING_MODE_KEY,renderingMode);
   }
   public String getRenderingMode()
   {
      Object renderingMode = request.getAttribute(RENDERING_MODE_KEY);
      // Any value other than "silent", including none, counts as normal.
      if ( renderingMode != null && SILENT_RENDERING_MODE.equals(renderingMode) )
         return SILENT_RENDERING_MODE;
      return NORMAL_RENDERING_MODE;
   }

   public WebAppAccess getOuterModel()
   {
      WebAppAccess outerModel = (WebAppAccess) request.getAttribute(OUTER_MODEL_KEY);

      // if there is no outer model yet, use the containing singleton
      // (or this model) and store it for this request
      if ( outerModel == null )
      {
         // Computed once per request and cached in a request attribute; later calls from any model
         // return the same object.
         outerModel = getContainingSingleton(this);
         request.setAttribute(OUTER_MODEL_KEY, outerModel);
      }
      return outerModel;
   }

   /**
   * Fire an event for a model instance.
   *      <p>The listeners for the event are processed in order. Processing stops
   *      early when a listener returns Boolean.FALSE.</p>
   *
    * @param model the WebAppEventContainer whose event listeners will be processed
    * @param eventName the name of the event
    * @return the last non-null value returned by an ActionListener.
    **/
   public Object fireEvent(WebAppEventContainer model, String eventName)
   {
      return fireEventInternal(model, eventName, null);
   }

   /**
   * Fire an event held by a model instance, with parameters.
    * @param eventName the name of the event
    * @param params is the parameter object array for the event
    * @return the last non-null value returned by an ActionListener.
    **/
 	  public Object fireEvent(String eventName, Object[] params)
	  {
      // The prefix is added only when missing, so "Save" and "User:Save" fire the same event.
      if (!eventName.startsWith(USER_DEFINED_EVENT_PREFIX))
         eventName = StringUtil.strcat(USER_DEFINED_EVENT_PREFIX, eventName);

      Object rv = null;

      // Fires on every model instance of the request. The result is that of the last instance
      // visited, and HashSet iteration order is unspecified.
      for ( Iterator models = getModelInstances();
            models.hasNext(); )
      {
          WebAppAccessImpl inner = (WebAppAccessImpl) models.next();
          WebAppEventContainer model = inner.getWebApp();
          rv = inner.fireEventInternal(model, eventName, params);
      }

      return rv;
	  }

   /**
    * fireEventInternal is called by the public
    * fireEvent() methods to do the actual work.
    */
   private Object fireEventInternal(WebAppEventContainer model, String eventName, Object[] params)
   {
      Object returnValue = null;

      // Listeners run in order, through this instance's processAction, with the same params. Null
      // results never replace an earlier value. Boolean.FALSE is returned and stops the loop. For
      // example, results "a", null, FALSE, with a fourth listener unreached, return FALSE.
      Iterator it = model.getEventListeners(eventName);
      while (it.hasNext())
      {
         String actionName = (String)it.next();
         if (actionName == null)
            continue;
         Object value = processAction(actionName, params);
         if (value == null)
            continue;
         returnValue = value;
         if (value instanceof Boolean){
            if (!((Boolean)value).booleanValue())
               break;
         }
      }
      return returnValue;
   }
   
   /* (non-Javadoc)
    * @see com.valvatia.webapp.WebAppAccess#fireEvent(java.lang.Object, java.lang.String, java.lang.Object[])
    */
   public Object fireEvent(Object ref, String eventName, Object[] params)
   {
     WebAppAccessImpl waa = null;
     if (eventName == null)
        return null; 
     
     // Compared by identity before the prefix is added; the delegate adds the prefix itself.
     if (ref == EVENT_TARGET_ALL)
     {
        return fireEvent(eventName, params);   
     }

      if (!eventName.startsWith(USER_DEFINED_EVENT_PREFIX))
         eventName = StringUtil.strcat(USER_DEFINED_EVENT_PREFIX, eventName);
     
     List refs = new ArrayList();
     // "self" and "parent" are matched by string equality. A Collection must hold only
     // WebAppAccessImpl objects or the cast below fails. Any other ref, or an empty target list,
     // returns null without firing.
     if ( "self".equals(ref))
        refs.add(this);
     else if ( "parent".equals(ref))
        refs.addAll(getParents());
     else if ( ref instanceof WebAppAccessImpl )
     {
        refs.add(ref);
     }
     else if ( ref instanceof Collection )
     {
        refs.addAll((Collection)ref);
     }
     else
        return null;
     
     if ( refs.size() == 0)
        return null;
     
     Iterator i = refs.iterator();
     Object rv = null;
     while ( i.hasNext())
     {
          waa = (WebAppAccessImpl)i.next();
          WebAppEventContainer model = waa.getWebApp();
          rv = waa.fireEventInternal(model, eventName, params);   
     }
     // return the value of the last fired event
      return rv;
   }
   
   public WebAppAccess getParent()
   {
     Collection collectionOfParents = getParents();
     Iterator parents = collectionOfParents.iterator();
     // With several parents, which one is returned is unspecified because getParents collects them
     // in a HashSet.
     if (parents.hasNext())
        return (WebAppAccess)parents.next();
     return null;
   }
   
   public Collection getParents()
   {
     Set parents = new HashSet(); 
     for ( Iterator models = getModelInstances();
           models.hasNext(); )
     {
         WebAppAccessImpl parent = (WebAppAccessImpl) models.next();
         Iterator linkedModels = parent.webAppInstanceData.getLinkedModels().iterator();
         while (linkedModels.hasNext())
         {
            LinkedModelImpl lm = (LinkedModelImpl)linkedModels.next();
            boolean isSingleton = lm.isSingleton();
            // Each candidate link builds a fresh access object that is compared by instance data.
            // Exceptions are swallowed so one failing link does not stop the scan.
            if ( isSingleton || lm.getWebAppHandle() != null )
            {
               try {
               WebAppAccess inner = parent.getLinkedModelInstance(lm.getName());
               if ( inner != null && inner.equals(this) )
               {
                  parents.add(parent);
               }
               
               } catch (Exception e ) {}
            }
         }
     }
     
     return parents;
   }
   
   /**
   Get the XML representation for the current request (getAll = true) or this WebApp instance.
   @param getAll if true, get the XML for the current request, if false get the XML for this WebApp instance.
   @return the IXml corresponding to the WebAppInstanceData
   **/
   public IXml getXML(boolean getAll)
   {
      if (getAll)
         return requestRunner.getXML();
      else
         return webAppInstanceData.getXML();
   }   
   
   public String toString()
   {
      return webAppInstanceData.toString();
   }
   /**
   Get action type in the context of this model, otherwise called via getWebApp().getActionType().
*/
   public int getActionType(String actionName)
   {
      int actionType = webAppInstanceData.getWebApp().getActionType(actionName);
      // Action type codes used throughout: -1 unknown, 1 page, 2 method, 3 method of a variable's
      // object, 4 linked model action, 5 built-in. Types 3 to 5 are only derived here when the
      // WebApp itself does not know the name.
      if (actionType == WebApp.UNKNOWN_ACTION)   // unknown to the WebApp
      {
         // Only the part before the first dot is used from here on, including by the built-in
         // checks below. Prefix tests still match: for example, "fireEvent:a.b" becomes
         // "fireEvent:a". A linked model name wins over a variable with the same name.
         int i = actionName.indexOf('.');
         if (i != -1)
         {
            actionName = actionName.substring(0, i);
            LinkedModel linkedModel = getLinkedModel(actionName);
            if (linkedModel != null)
            {
               return WebApp.LINKED_MODEL_ACTION;   // linked model action
            }
            Variable variable = getVariables().getVariable(actionName);
            if (variable != null)
            {
               String className = variable.getObjectClassName();
               if (className != null)
               {
                  return WebApp.LJO_METHOD_ACTION;   // method of a variable's object
               }
            }
         }
         if (actionName.startsWith(FIRE_EVENT_BUILTIN_PREFIX))
            return WebApp.BUILTIN_ACTION;   // built-in action
	 else if (actionName.equals(SHOW_CURRENT_PAGE_ACTION))
            return WebApp.BUILTIN_ACTION;
	 else if (actionName.startsWith(REDIRECT_ACTION_PREFIX))
            return WebApp.BUILTIN_ACTION;
      }

      return actionType;
   }

   /**
   Calls an action in the error handler that is registered with the webapp.
   @param ex Exception
   **/
   public void callErrorHandler(Throwable ex)
   {
      WebApp webapp = getWebApp();
      String errorName = "OnUnHandledError";
      Iterator listeners = webapp.getEventListeners(errorName);
      
      // Exceptions are unwrapped only when an OnUnHandledError listener exists. Without one,
      // runtime exceptions are rethrown unchanged and everything else, including an
      // InvocationTargetException, is wrapped.
      if (listeners.hasNext())
      {
         if (ex instanceof InvocationTargetException)
            ex = ((InvocationTargetException)ex).getTargetException();
         else if (ex instanceof WrappedException)
            ex = ((WrappedException)ex).getTargetException();

         HttpServletRequest request = getHttpServletRequest();
         // Listeners read the exception and the model name from these request attributes, so they
         // must be set before the event fires.
         request.setAttribute("valvatia.errorhandler.Exception", ex);
         request.setAttribute("valvatia.errorhandler.ActionName", getModelName());
         fireEvent(webapp, errorName);
      }
      else
      {
         if (ex instanceof RuntimeException)
         {
            throw (RuntimeException)ex;
         }
         else
         {
            throw new WebAppRuntimeException(ex);
         }
      }
   }

   /**
   @return The user information for the user that sent the request.
   see {@link com.valvatia.webapp.util.UserInfo}.
   **/
   public UserInfo getUserInfo() {
      return UserInfoHandlerFactory.getUserInfo(request);
   }

   /**
    * Return the model instances of the current request, including portal managed
    * models and the instances of their non-singleton linked models.
   **/
   public Iterator getModelInstances()
   {
      WebAppData webAppData = getWebAppData();
      Iterator i = webAppData.keys();

      // all portal managed models must be returned too
      Set models = new HashSet();
      List portlets = (List)getHttpServletRequest().getAttribute("valvatia.portlet.instance.list");

      while (i.hasNext())
      {
         String key = (String) i.next();
         // Only WebAppData entries under this key prefix hold model instances; other keys are
         // ignored.
         if (key.startsWith("valvatia.webApp.Instance."))
         {
            WebAppInstanceData webAppInstanceData = (WebAppInstanceData)webAppData.get(key);
            // Portlet instances are skipped here and added in the loop below, so each instance is
            // wrapped once. Every wrapper gets a null ModelLinkData, so getContainingSingleton
            // treats it as top-level.
            if (webAppInstanceData != null && (portlets == null || !portlets.contains(webAppInstanceData)) )
            { 
               WebAppAccessImpl webAppAccess = new WebAppAccessImpl(webAppInstanceData, requestRunner, inputs, request, response, systemTrace,  (ModelLinkData)null);
               models.add(webAppAccess);
               webAppAccess.addNonSingletonLinkedModels(models) ;
            }
         }
      }
      if (portlets != null)
      {
         i = portlets.iterator();
         while (i.hasNext())
         {
            WebAppInstanceData webAppInstanceData = (WebAppInstanceData)i.next();
            if (webAppInstanceData != null)
            {
               WebAppAccessImpl webAppAccess = new WebAppAccessImpl(webAppInstanceData, requestRunner, inputs, request, response, systemTrace, (ModelLinkData)null);
               models.add(webAppAccess);
               webAppAccess.addNonSingletonLinkedModels(models) ;
            }
         }
      }
      return models.iterator();
   }

   
   
   /**
   * Add the instances of the non-singleton linked models that have a handle, recursively.
   **/
   private void addNonSingletonLinkedModels(Set models)
   {
      Iterator linkedModels = webAppInstanceData.getLinkedModels().iterator();
      while (linkedModels.hasNext())
      {
         LinkedModelImpl lm = (LinkedModelImpl)linkedModels.next();
         boolean isSingleton = lm.isSingleton();
         if ( !isSingleton && lm.getWebAppHandle() != null )
         {
            try
            {
            
               WebAppAccess inner = getLinkedModelInstance(lm.getName());
               // Set.add returns false for an instance already collected, which stops the
               // recursion when linked models refer back to each other.
               if ( inner != null && models.add(inner) )
               {
                  ((WebAppAccessImpl)inner).addNonSingletonLinkedModels(models);
               }
            } catch (Exception e){}
         }
      }
   }

   /**
    * Obtain an iterator (of LinkedModelImpls) over the web app instance's linked models
   **/
   public Iterator getLinkedModels()
   {
      return webAppInstanceData.getLinkedModels().iterator();
   }

   /**
    * Return the explicit profile for the WebApp instance.
   **/
   public String getExplicitProfile()
   {
      return webAppInstanceData.getExplicitProfile();
   }


   /**
   Return a flag that indicates that this instance is used within a container.
   **/
   public boolean isRequestContained()
   {
      // Silent rendering also counts as contained, even when the contained flag is unset.
      return (request.getAttribute(WebAppAccessImpl.IS_CONTAINED_KEY) != null) ||
                            getRenderingMode().equals(WebAppAccessImpl.SILENT_RENDERING_MODE);

   }

   /**
    * Test if a profile is in preview.
   **/
   private boolean isProfileInPreview(String profileName, String profileEntryName)
   {
      boolean inPreview = false;
      if (request != null)
      {
          WebAppData webAppData = (WebAppData)getHttpServletRequest().getAttribute("valvatia.WebAppData");
          if (webAppData != null)
          {
             // The preview map lives in the request's WebAppData and is keyed by profile set name.
             Map ps = (Map)webAppData.get("valvatia.profiles.preview.map");
             if (ps != null)
             {
                ProfileSet previewSet = (ProfileSet)ps.get(profileName);
                if (previewSet != null)
                {
                   Profile profile = previewSet.getProfile(profileEntryName);
                   if (profile != null)
                      inPreview = true;
                }
             }
          }
      }
      return inPreview;
   }

   public String getInstanceID()
   {
       return webAppInstanceData.getInstanceID();
   }
   
    /**
    * Stores an object in the current HTTP request.
    */
    public void setRequestAttribute( String key, Object data )
    {
        this.request.setAttribute( key, data );
    }
    
    /**
    * Retrieves an object based upon a key that has been stored in the HTTP request.
    */
    public Object getRequestAttribute( String key )
    {
        return this.request.getAttribute( key );
    }
        
    public IXml getDataServiceParameterXml( String dataService, String operation, String parameter, String path )
    {
        String variableName = getDataServiceParameterVariable(dataService, operation, parameter);
        // A null path returns the whole variable; otherwise only the element or text at that path.
        if ( path == null )
            return getVariables().getXml( variableName );
        else
            return getVariables().getXmlElement( variableName, path);
    }
    
    public String getDataServiceParameterText( String dataService, String operation, String parameter, String path)
    {
        String variableName = getDataServiceParameterVariable(dataService, operation, parameter);
        if ( path == null )
            return getVariables().getString( variableName );
        else
            return getVariables().getXmlText( variableName, path);
    }
    
    private String getDataServiceParameterVariable( String dataService, String operation, String parameter )
    {
        WebApp webApp = getWebApp();
        DataService ds = webApp.getDataService( dataService );
        // Unknown service, operation or parameter names throw rather than returning null.
        if ( ds == null )
            throw new RuntimeException( StringUtil.printf(Messages.getString("WebAppAccessImpl.5"), dataService));
            
        ServiceOperation serviceOperation = ds.getOperation( operation );
        if ( serviceOperation == null )
            throw new RuntimeException( StringUtil.printf(Messages.getString("WebAppAccessImpl.6"), operation));
            
        ServiceParameter serviceParameter = serviceOperation.getParameter(parameter);
        if ( serviceParameter == null )
            throw new RuntimeException( StringUtil.printf(Messages.getString("WebAppAccessImpl.7"), parameter) );
        
        return serviceParameter.getVariableName();
    }

   /**
    * Return the containing singleton (if there is one) to WebAppAccess webAppAccess.
    * If there is no singleton, return webAppAccess unchanged.
   **/
   static public WebAppAccess getContainingSingleton(WebAppAccess webAppAccess)
   {
      // Only WebAppAccessImpl arguments are accepted. A null ModelLinkData means a singleton or
      // top-level model, which is returned unchanged. Otherwise the singleton instance of the
      // outermost model is fetched with no profile.
      ModelLinkData lmd = ((WebAppAccessImpl)webAppAccess).modelLinkData;
      
      // must be a singleton - not contained
      if (lmd == null)
         return webAppAccess;

      // Hop to the outer most model containing this linked model
      return webAppAccess.getModelInstance(lmd.getModelName(), null, true);
   }

}
