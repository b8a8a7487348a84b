/*
 * Acts as the one request processor for a servlet context. It turns browser requests, SOAP calls
 * and in-process calls into model action runs, which WebAppRequestRunner carries out. getInstance
 * finds or creates the shared instance, which is kept as a servlet context attribute; a new
 * instance reads its upload settings and starts subsystems once. A browser request flows from URL
 * parsing, through input building (plain parameters, or a multipart upload saved to disk), event
 * triggers, URL attributes and headers and the public-action check, to output writing or a
 * fallback handler. The request being handled sits in an inheritable thread-local so other code
 * can reach it, and errors go to a configured error page or to a login redirect.
 */
package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.ServerVersion;
import com.valvatia.appserver.BowHttpSessionBindingListener;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.log4j.LogTracingHelper;
import com.valvatia.appserver.log4j.LogUtil;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.LogObject;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.appserver.logmanager.ServerStatsThread;
import com.valvatia.appserver.utils.PeriodicExecution;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.model.ModelRegenException;
import com.valvatia.services.base.ActionStatus;
import com.valvatia.servlet.MockServletRequest;
import com.valvatia.servlet.MockServletResponse;
import com.valvatia.util.IXml;
import com.valvatia.util.PTimer;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.security.AuthorizationRequiresAuthenticationException;
import com.valvatia.webapp.util.DiagnosticTraceManager;
import com.valvatia.webapp.util.FileUpload;
import com.valvatia.webapp.util.LicenseUtils;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMappingUtils;
import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;
import com.valvatia.webapp.util.WebAppModelURL;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

/**
 * WebAppRunner is the Webapp request processor.
 * 
 * One object of this class lives for the life of the servlet context and is
 * acquired via getInstance. Per-request processing is delegated to
 * WebAppRequestRunner.
 * 
 */
public class WebAppRunner
{
	// Constants ===========================================================================

	public static final String EVENT_TRIGGER_INPUT_NAME = "_bowStEvent";

	/** Prevent the standard Cache Control headers on this HTTP response. */
	public static final String SKIP_SET_HEADERS =
		"valvatia.SkipSetHeaders";	
	
	/**
	 * Servlet context attribute that holds the shared runner. getInstance reads it without a lock
	 * and makeNewInstance reads it again under the class lock, so later calls get back the stored
	 * runner.
	 */
	private static String CONTEXTATTR_INSTANCE="valvatia.WebAppRunner";

	/**The request type request attribute.
	 * This class sets it to "NORMAL" or "SOAP".
	 */
	public static final String REQUEST_TYPE = "valvatia.request.type";
	
	/** Attribute for a custom error handler.
	 * It is looked up in the session, the request and BSConfig, in that order.
	 */
	private static final String ERROR_HANDLER = "valvatia.webapp.errorHandler";
	
	/** Attribute for the login handler used when the user needs to log in.
     *  It is looked up in the session, the request and BSConfig, in that order.
     */
    private static final String AUTHZ_LOGIN_HANDLER_KEY = "valvatia.security.authzLoginHandler";
	
	
	/**
	 * Session attribute with the response encoding of the last page. trackCurrentPageEncoding
	 * writes it and setRequestCharacterEncoding reads it back to decode the parameters of the next
	 * request.
	 */
	private static final String CURRENT_ENCODING_ATTRIBUTE = "valvatia.pageEncoding";
	
	/**
	 * Config key that turns page-encoding tracking on. Its value is read once into
	 * trackPageEncoding when an instance is built.
	 */
	public static final String TRACK_CURRENT_ENCODING = 
		"valvatia.track.page.encoding";
	
	/**
	 * When false, setRequestCharacterEncoding and trackCurrentPageEncoding both return at once and
	 * nothing is stored in the session.
	 */
	private boolean trackPageEncoding = 
		BSConfig.getPropertyBoolean(TRACK_CURRENT_ENCODING);

	
	// Attributes ==========================================================================
    
	private static boolean soapEnabled = 
      BSConfig.getPropertyBoolean("valvatia.soap.enabled");
		
	private static final String SOAP_RPC_PATH_KEY = "valvatia.soap.rpcURLPathInfo";
	
	/**
	 * Stays null unless SOAP is enabled, when getInstance fills it from config. It is handed to
	 * WebAppWSDL.getWsdl when the getWSDL action runs.
	 */
	private static String SOAP_RPC_PATH = null;
	
	private static final String SOAP_DOC_PATH_KEY = "valvatia.soap.docURLPathInfo";
	
	/**
	 * Filled the same way as SOAP_RPC_PATH and passed next to it to the WSDL generator.
	 */
	private static String SOAP_DOC_PATH = null;
	
    /* Settings for file submission - uploading files to the server. */
    private String fileDestPath = null;
    /**
     * Set in makeNewInstance. While it is false, checkFileUploadEnabled throws for every multipart
     * request.
     */
    private boolean fileUploadEnabled = false;
    private String tempDirectory = null;
	/**
	 * Both upload limits are in kilobytes and are multiplied by 1024 before they reach
	 * DiskFileUpload. For example, 2048 becomes a request limit of 2097152 bytes. They keep their
	 * zero defaults unless upload is enabled.
	 */
	private int maxFileSizeK = 0;
	private int sizeThresholdK = 0;
	/**
	 * Static and set by getInstance. Each of the doRequest, doSOAPRequest and getInstance paths
	 * re-verifies the trial duration while it is true.
	 */
	private static boolean isTrialVersion = false;
	/**
	 * Holds the request being handled on this thread. Threads created during a request inherit the
	 * value. It is set when handling starts and reset to null in finally blocks.
	 */
	private static ThreadLocal currentHttpServletRequest = new InheritableThreadLocal();

	private static final boolean CLASSDEBUG = false;

	// Static =============================================================================

	/** Get a WebAppRunner appropriate for the given servlet.
	 * The config must be known to get the context for the servlet.
	 */
	public static WebAppRunner getInstance(ServletConfig config)
	{
		WebAppRunner webAppRunner = null;
		ServletContext context = config.getServletContext();
		try
		{
			// Fast path without a lock: a runner already stored in the context is returned at
			// once, so the license check and banner below run only when none was found. A failure
			// while reading the attribute is ignored and leads to creation.
			webAppRunner = (WebAppRunner)context.getAttribute(CONTEXTATTR_INSTANCE);
			if (webAppRunner != null)
			{
				return webAppRunner;
			}
		}
		catch (Throwable thr)
		{
		}
		
		// makeNewInstance is synchronized and checks the attribute again. Concurrent first callers
		// may all reach this line, but they all get back the same stored runner.
		webAppRunner = makeNewInstance(config, context);
		try
		{
			// For a trial license the duration is verified here. A WebAppRuntimeException from
			// that check is logged and rethrown to the caller of getInstance.
			isTrialVersion = LicenseUtils.isTrialFactoryLicense();
			if (isTrialVersion) {
				LicenseUtils.verifyTrialDuration();
			}
		}
		catch (WebAppRuntimeException e)
		{
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw e;
		}
		
		// Prints a version banner to standard output; the letter t is appended to the product
		// version for a trial license.
		System.out.println("\nWPFv" + ServerVersion.getDisplayableProductVersion() + ((isTrialVersion)?"t":"") + "\nv" + BSConfig.getVersion());
		
		// The SOAP paths are read only when SOAP is enabled; otherwise they stay null when the
		// WSDL generator receives them.
		if(soapEnabled){
		   SOAP_RPC_PATH = BSConfig.getProperty(SOAP_RPC_PATH_KEY);
		   SOAP_DOC_PATH = BSConfig.getProperty(SOAP_DOC_PATH_KEY);
		}
		
		return webAppRunner;
	}

	/**
	 * Parses the model, action and profile from the request URL
	 * and processes the request.
	 */
	  public void doRequest(HttpServletRequest request,
							HttpServletResponse response)
	{
		WebAppModelURL wamu = null; 
		try {
				try
				{
					// Default content type for the rendering; the model or
					// the output can change it.

					response.setContentType("text/html");
				}
				catch (Throwable ignore) {
				}

				// controllers that want their own mapping
				// can add it to URLMapper and provide their
				// own parseURLRequest
				URLMapper mapper = URLMappingUtils.getURLMapper(request);
				// The URLMapper chosen for this request splits its URL into model, action and
				// profile. Below this point an AuthorizationRequiresAuthenticationException leads
				// to the login redirect, and any other exception leads to the error page.
				wamu = mapper.parseURLRequest(request);
				this.doRequest(request,
							   response,
							   wamu.getModelName(),
							   wamu.getAction(),
							   wamu.getProfile());
		} catch (AuthorizationRequiresAuthenticationException arae) {
			handleAuthzLoginError(request, response, null, arae);
		} catch (Exception e) {
			reportUnhandledError(request, response, null, e);
		}
	}
	
	  /**
	   * Convenience method for stateless use.
	   * Builds the request inputs, including uploaded files for multipart requests.
	   */
	  public void doRequest(HttpServletRequest request,
							 HttpServletResponse response,
							 String modelName,
							 String actionName,
							 String profileName)
	  {
			  RequestInputsImpl reqInputs = null;
			  try {
				  // isMultipartRequest also throws when upload is disabled or not allowed for this
				  // request, so a multipart post never reaches the plain parameter path.
				  if (isMultipartRequest (request)) {
					   // Passing false keeps the event-trigger field among the inputs, so
					   // handleEventTriggers can still see it.
					   reqInputs = getRequestProcessUploadData(request, false);
				   }
				   else {
					   reqInputs = buildRequestInputs (request);
				   }
				  doRequest(request, response, modelName, actionName, profileName, reqInputs);
				  // Runs after the six-argument doRequest has produced the page, so the encoding
				  // it records is the one the response actually used.
				  trackCurrentPageEncoding(request, response);
			   }
			   catch (AuthorizationRequiresAuthenticationException arae)
			   {
				 handleAuthzLoginError(request, response, null, arae);
			   }
			   catch (IOException ex)
			   {
				 reportUnhandledError( request, response,  null, ex);
			   }
	  
	  }
	  
	  /**
	   * doSOAPRequest
	   * Calls the given action of the model with the given inputs
	   * and returns its result.
	   */
	  public Object doSOAPRequest(HttpServletRequest request,
							 HttpServletResponse response,
							 String modelName,
							 String explicitProfile,
							 String actionName,
							 Object[] inputs)
	  {
		  Object output = null;	
		  ActionStatus actionStatus = null;
		  actionStatus = actionStatus = new ActionStatus("SOAPRequest",0);
		  LogCategory lc = LogCategory.getInfoLevelInstance("valvatia.system.webservice.incomingSOAPRequest");
			// Marks the request as SOAP. doActualRequest marks browser and local runs as NORMAL
			// instead.
			request.setAttribute(WebAppRunner.REQUEST_TYPE,"SOAP");
		  
		  try{
			  
			  // Sets the server, context and servlet URL attributes and the no-cache headers, and
			  // creates a session when none exists, just as for browser requests.
			  extractRequestHeaders(request, response);
			  if(isTrialVersion) LicenseUtils.verifyTrialDuration();
			  // The runner is built with null inputs and gets an empty RequestInputsImpl right
			  // after. The action's arguments travel in the inputs array given to callMethod.
			  WebAppRequestRunner webAppRequest = new WebAppRequestRunner(request, response,
																		actionStatus,
																	modelName,
																	explicitProfile,
																	null);
			  RequestInputsImpl reqInputs = new RequestInputsImpl();
			  webAppRequest.setRequestInputs(reqInputs);
			  
			  // Logs the user and the model and action called, but only when the info-level
			  // category for incoming SOAP requests is available.
			  if(lc != null){lc.info(StringUtil.strcat(LogUtil.getUserNameLine(request),StringUtil.printf(Messages.getString("WebAppRunner.0"),modelName,actionName)));}
			  output = webAppRequest.callMethod(actionName, inputs); 

		  }
		  catch (Exception e)
		  {
			 // Every failure is printed and rethrown as a RuntimeException that carries only the
			 // message text, so the caller sees neither the original type nor its stack.
			 e.printStackTrace();
			 throw new RuntimeException(e.getMessage());
		  }
		  return output;
	  }


	/**
	 * Runs a request locally against a mock servlet request.
	 */
	public Object doLocalRequest(String modelName,
								   String actionName,
								   String profileName)
		{
		// Runs the action with an empty set of inputs.
		return doLocalRequest(modelName, actionName, profileName, new RequestInputsImpl());
	}

	/**
	 * Runs a request locally against a mock servlet request.
	 * pass in RequestInputs -- no request needed 
	 */
	 
	public Object doLocalRequest(String modelName,
								   String actionName,
								   String profileName,
								   RequestInputs reqInputs)
	{
		// setup mock servlet request
		long startTime = System.currentTimeMillis();
		// No HTTP call exists here, so a MockServletRequest and a MockServletResponse carry the
		// attributes and output the engine works with.
		HttpServletRequest mockServletRequest = new MockServletRequest();

		// The rendering-mode attribute is set to silent and ProcessedPage is set up front; in the
		// browser path ProcessedPage is the flag that keeps the missing-output handler from
		// running.
		mockServletRequest.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", "silent");
		
		mockServletRequest.setAttribute("valvatia.ProcessedPage", "true");
		ActionStatus status = null;
		
		status = new ActionStatus("WebAppRunner.doLocalRequest",0);
		LogTracingHelper logRequestHelper = LogTracingHelper.getRequestTracingHelper(modelName);
		LogTracingHelper logActionsHelper = LogTracingHelper.getModelActionsTracingHelper(modelName);
		// Action tracing is recorded only when a model-actions tracing helper exists for this
		// model.
		if (logActionsHelper != null) {
			status.enableTracing();
		}
		Object retval = null; 
		try
		{
			// The mock request becomes this thread's current request for the call and is cleared
			// in finally, even when the action fails.
			setCurrentHttpServletRequest(mockServletRequest);
			// The final true makes doActualRequest skip the public-action check, so a local caller
			// may run any action of the model.
			retval = doActualRequest
				(mockServletRequest,
				 new MockServletResponse(),
				 modelName,
				 actionName,
				 profileName,
				 reqInputs,
				 status, 
				 true);
		}
		catch (Exception e)
		{
			// Any exception becomes a WebAppRuntimeException. After a failure the timing, logging
			// and tracing steps below do not run.
			throw new WebAppRuntimeException(e);
		}
		finally 
		{
			setCurrentHttpServletRequest(null);
		}
		
		// When PTimer is enabled the status is closed and handed to it for timing.
		if(PTimer.enabled)
		{
			status.setActionEnd();
			PTimer.addActionStatus(status);
		}

		if (logRequestHelper != null) {
			logRequestHelper.logModelRequest(modelName, actionName, mockServletRequest);
		}
		if (logActionsHelper != null) {
			logActionsHelper.logActions(modelName, mockServletRequest, status);
		}
		
		// Dump out action trace and request parameters if tracing is enabled
		
		if(mockServletRequest.getAttribute("valvatia.actionTracingEnabled") != null
				||
			mockServletRequest.getAttribute("valvatia.requestParamTracing") != null
					)
		{
			dumpDebugTracing(modelName,status,mockServletRequest);
		}
		
		// The whole call, mock setup included, is timed into the web app request statistic under
		// the model and action names.
		long elapsed = System.currentTimeMillis() - startTime;
		ServerStats.logTimedEvent(ServerStats.STAT_WebAppRequests, elapsed, modelName, actionName);
		return retval;
	}

	/**
	 * Main browser path once inputs exist. It runs the event triggers, then the requested action,
	 * then writes any data that comes back. Exceptions raised on the way are handled here and do
	 * not reach the caller.
	 */
	public void doRequest(HttpServletRequest request,
							 HttpServletResponse response,
							 String modelName,
							 String actionName,
							 String profileName,
							 RequestInputs reqInputs)
	{
		long startTime = System.currentTimeMillis();
		ActionStatus status = null;
		status = new ActionStatus("WebAppRunner.doRequest",0);
		LogTracingHelper logRequestHelper = LogTracingHelper.getRequestTracingHelper(modelName);
		LogTracingHelper logActionsHelper = LogTracingHelper.getModelActionsTracingHelper(modelName);
		if (logActionsHelper != null) {
			status.enableTracing();
		}
		
		try
		{
			// Makes the request reachable through getCurrentHttpServletRequest for the length of
			// the call; the finally block clears it.
			setCurrentHttpServletRequest(request);
			if(isTrialVersion) {
				LicenseUtils.verifyTrialDuration();
			}
			// portlet messages go through the portal's MessageManager when it put one on the
			// request, else through the standalone one, which fires them in this session's models
			StandaloneMessageManager.attach(request);
			// Event triggers run before the main action, with the same inputs and status, so
			// whatever they change is already in place when the action runs.
			handleEventTriggers(request, response, reqInputs, status);
			Object data =
				doActualRequest
						   (request,
							response,
							modelName,
							actionName,
							profileName,
							reqInputs,
							status, 
							false);
			// A non-null result becomes the response body. A null result with no ProcessedPage
			// attribute means nothing wrote output, so the handler named by
			// valvatia.webapp.missingOutputHandler is included, and the action status is placed on
			// the request for it.
			if (data != null)
			{
						
				// A separate ActionStatus built from the request status covers only the
				// writeOutput call and is ended right after it.
				ActionStatus outActionStatus = new ActionStatus(status, 8, "");
				writeOutput(null, data, request, response);
				outActionStatus.setActionEnd();
			}
			else if (request.getAttribute("valvatia.ProcessedPage") == null)
			{
				String hdlr = BSConfig.getProperty("valvatia.webapp.missingOutputHandler");
				if (status != null)
				{
					request.setAttribute("valvatia.webapp.actionStatus", status);
				}
				RequestDispatcher disp = 
					request.getRequestDispatcher(hdlr);
				disp.include(request, response);
			}
			
			if(PTimer.enabled)
			{
				status.setActionEnd();
				PTimer.addActionStatus(status);
			}
		}
		catch (AuthorizationRequiresAuthenticationException arae)
		{
		  // Authentication failures redirect to login; every other exception is logged and goes to
		  // the error page. Both paths fall through to the logging below.
		  handleAuthzLoginError(request, response, status, arae);
		}
		catch (Exception ex)
		{
		  reportUnhandledError(request, response, status, ex);
		}
        finally {
			setCurrentHttpServletRequest(null);
		}

		// Request and action logging run whether or not the action failed, because both catch
		// blocks handle the exception and return normally.
		if (logRequestHelper != null) {
			logRequestHelper.logModelRequest(modelName, actionName, request);
		}
		if (logActionsHelper != null) {
			logActionsHelper.logActions(modelName, request, status);
		}
		
		// The debug trace is dumped when action tracing or request-parameter tracing was turned on
		// through request attributes during the run.
		if(request.getAttribute("valvatia.actionTracingEnabled") != null
				||
				request.getAttribute("valvatia.requestParamTracing") != null
			)
		{
			dumpDebugTracing(modelName,status,request);
		}
		
		// Elapsed time, including error handling, goes into the same statistic that doLocalRequest
		// feeds.
		long elapsed = System.currentTimeMillis() - startTime;
		ServerStats.logTimedEvent(ServerStats.STAT_WebAppRequests, elapsed, modelName, actionName);
		
	}

	public WebAppAccess getWebAppAccess(HttpServletRequest request,
							 HttpServletResponse response,
							 String modelName,
							 String profileName,
							 RequestInputs reqInputs)
	{
		
		WebAppRequestRunner webAppRequest = null;
		// The current request is set, and later cleared, only when none is set yet. A call made in
		// the middle of another request therefore leaves that request's thread-local value in
		// place.
		boolean needToSaveRequest = getCurrentHttpServletRequest() == null;
		if (needToSaveRequest) {
			setCurrentHttpServletRequest(request);
		}
		try {
		ActionStatus actionStatus = null;
		actionStatus = new ActionStatus("WebAppRunner.getWebAppAccess",0);
		webAppRequest = new WebAppRequestRunner(request, response,
											actionStatus,
										modelName,
										profileName,
										reqInputs);
		// Builds a runner only to get the model's WebAppAccess; no action is run.
		return webAppRequest.getWebAppAccess();
		}
		finally {
			if (needToSaveRequest) {
				setCurrentHttpServletRequest(null);
			}
		}
	}

	/**
	 * All errors go here (continue to use exceptions for that).
	 * Log the error and then dispatch to a JSP/Servlet for handling and
	 * output of the error.
	 */
	 
	public void reportUnhandledError(HttpServletRequest request,
									   HttpServletResponse response,
									   ActionStatus status,
									   Throwable ex)
	{
		try
		{
			// Logged first, so the error is on record even if dispatching or writing fails later.
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, ex);
			// The message is taken before ex may be replaced by its root cause. If the error page
			// cannot be dispatched, the fallback page shows the outer exception's text above the
			// root cause's stack trace.
			String msg = ex.toString();
			RequestDispatcher rd;

			// Looks for the handler in the session, then the request, then BSConfig; with none
			// found the fallback HTML below is written directly.
			String errorPage = getErrorHandler(request);
			if (errorPage != null)
			{
				if (ex instanceof ServletException)
				{
					// Really want the original cause
					ServletException se = (ServletException) ex;
					// When a ServletException wraps another exception, the wrapped one is what the
					// error page receives.
					Throwable tmp = se.getRootCause ();
					if (tmp != null)
					{
						ex = tmp;
					}
				}
				if (ex != null)
				{
					// Standard JSP attribute that error pages read to get the exception.
					request.setAttribute("javax.servlet.jsp.jspException", ex);
				}
				if (status != null)
				{
					request.setAttribute("valvatia.webapp.actionStatus", status);
				}
			try
			{
				// A successful include ends the method. If dispatching throws, both the original
				// error and the dispatch error are logged, and the code goes on to write the page
				// itself.
				rd = request.getRequestDispatcher(errorPage);
				rd.include(request, response);
				return;
			}
			catch (Exception e)
				{
					LogEvent.writeLogEntryMsgWithThrowable(LogObject.LOG_TYPE_ERROR, LogObject.LOG_EVENT_SERVLET, 
					  Messages.getString("WebAppRunner.1"), ex);
					LogEvent.writeLogEntryMsgWithThrowable(LogObject.LOG_TYPE_ERROR, LogObject.LOG_EVENT_SERVLET,
					  Messages.getString("WebAppRunner.2"), e);
				}
				// We failed if we get this far.  Dump out the error
				// without the dispatcher.
			}
			// Fallback page: a heading, the escaped message and the escaped stack trace inside
			// PRE, written through the response writer.
			Writer responceWriter = response.getWriter();
			if (responceWriter != null)
			{
				Writer writer = new BufferedWriter(responceWriter);
				writer.write( "<HTML>" +
							  "<h2>" + Messages.getString("WebAppRunner.3") + "</h2>" +
							  "<P>" + escapeHtml(msg) + 
							  "<P><PRE>" );
				
				StringWriter trace = new StringWriter();
				PrintWriter pw = new PrintWriter(trace);
				ex.printStackTrace(pw);
				pw.flush();
				writer.write(escapeHtml(trace.toString()));
				writer.write("</PRE></HTML>");
				writer.flush();
				return;
			}
			else
			{
				// With no writer at all, the error is rethrown wrapped, leaving it to the
				// container.
				throw new WrappedException(ex);
			}
		}
		catch (IOException e)
		{
			LogEvent.writeLogEntryMsgWithThrowable(LogObject.LOG_TYPE_ERROR, LogObject.LOG_EVENT_SERVLET,
			   Messages.getString("WebAppRunner.4"), e);
			// log error and then nothing -- its hopeless
		}
	}

	/** Escapes text for output inside HTML markup. */
	private static String escapeHtml(String text)
	{
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each of the five characters that are special in HTML text and attributes is replaced
			// by its entity; for example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Private ============================================================================
			
	private Object doActualRequest					
						  (HttpServletRequest request,
						   HttpServletResponse response,
						   String modelName,
						   String actionName,
						   String profileName,
						   RequestInputs reqInputs,
						   ActionStatus actionStatus,
						   boolean isLocalRequest) throws Exception
		{
			// Every call through here, whether browser, local or event trigger, marks the request
			// NORMAL.
			request.setAttribute (REQUEST_TYPE, "NORMAL");
			Object data = null;
			// Also creates a session when none exists and sets the server, context and servlet URL
			// attributes that later steps use.
			extractRequestHeaders(request, response);
			// getWSDL is answered by generating WSDL for the model rather than by running a model
			// action.
			if (wellKnownAction (actionName))
			{
				data = 
					processWellKnownAction(
									actionName,
									modelName,
									profileName,
									reqInputs,
									request,
									response);
			}
			else
			{
				WebAppRequestRunner webAppRequest = new WebAppRequestRunner(request, response,
										actionStatus,
										modelName,
										profileName,
										reqInputs);
				WebAppAccess webAppAccess = webAppRequest.getWebAppAccess();
				// Only public actions may be called from outside
				if (webAppAccess != null && !isLocalRequest
						&& !ModelActionAccess.isPublicAction(webAppAccess.getWebApp(), actionName))
				{
					throw new SecurityException(StringUtil.printf(Messages.getString("WebAppRunner.5"), actionName,
							modelName));
				}
				data = webAppRequest.doRequest(actionName);
				// Reached only when the action returns normally, so the diagnostic trace is closed
				// only for completed requests.
				DiagnosticTraceManager.getInstance().requestComplete(webAppAccess);
			}
			
			return data;
		}
		
		private void writeOutput(String prefix, Object data,
			HttpServletRequest request,
			HttpServletResponse response)
			throws IOException
		{

			Writer writer = null;
			ServletOutputStream out = null;

			try {
				String encoding = null;

				if(request != null) {
					// A Bow_ForcedEncoding request attribute chooses the charset for the byte
					// stream; without it the platform default charset is used. An unknown charset
					// name throws UnsupportedEncodingException, which is an IOException.
					encoding = (String) request.getAttribute("Bow_ForcedEncoding");
				}
				out = response.getOutputStream();
				OutputStreamWriter osWriter;
				if (encoding == null || encoding.length() == 0) {
					osWriter = new OutputStreamWriter(out);
				}
				else {
					osWriter = new OutputStreamWriter(out, encoding);
				}
				writer = new BufferedWriter(osWriter);
			} catch (IllegalStateException ise) {
				writer = new BufferedWriter(response.getWriter());
			}

			// Callers use the prefix for text that must come before the body, such as the XML
			// declaration written for WSDL.
			if (prefix != null)
			{
				writer.write(prefix);
			}

			// IXml data serializes itself and strings are written as they are; any other object is
			// written through toString, and null is written as the text null.
			if (data instanceof IXml)
			{
				IXml xmlData = (IXml) data;
				xmlData.writeXml(writer);
			}
			else if (data instanceof String)
			{
				writer.write((String)data, 0, ((String)data).length());
			}
			else
			{
				String tmp;
				
				if (data == null)
					tmp = "null";
				else
					tmp = data.toString();
				writer.write(tmp, 0, tmp.length());
			}
			writer.flush ();
			// Only the stream path closes its stream, which ends the response. When the fallback
			// writer was used it is flushed but left open.
			if (out != null)
			{
				out.flush ();
				out.close ();
			}
		}
		
		
		private String getErrorHandler(HttpServletRequest req)
		{
			String retval = null;
			HttpSession session = null;
			String tmp;
			if
				(
					((session = req.getSession(false)) != null) &&
					((tmp = (String)session.getAttribute(ERROR_HANDLER)) != null)
				)
			{
				retval = tmp;
			}
			else if ((tmp = (String)req.getAttribute(ERROR_HANDLER)) != null)
			{
				retval = tmp;
			}
			else if ((tmp = BSConfig.getProperty(ERROR_HANDLER)) != null)
			{
				retval = tmp;
			}
			// Null when none of the three places names a handler; reportUnhandledError then writes
			// its own page.
			return retval;
		}
		
		/**
		 * getAuthorizationLoginHandler
		 * 
		 * Attempts to find an appropriate handler for login by checking -- in order --
		 * HttpSession, HttpServletRequest, BSConfig, and finally defaults to a factory
		 * version.
		 * 
		 * @param req the HttpServletRequest
		 * 
		 * @return the String value of the login handler that should be redirected to upon
		 *         failure to meet an authorization requirement
		 */
		private String getAuthorizationLoginHandler(HttpServletRequest req)
		{
			// Default used when the session, the request and BSConfig all lack the key, so this
			// method never returns null.
			String retval = "/factory/webapp/authorizationloginhandler.jsp";
			HttpSession session = null;
			String tmp;
			if
				(
					((session = req.getSession(false)) != null) &&
					((tmp = (String)session.getAttribute(AUTHZ_LOGIN_HANDLER_KEY)) != null)
				)
			{
				retval = tmp;
			}
			else if ((tmp = (String)req.getAttribute(AUTHZ_LOGIN_HANDLER_KEY)) != null)
			{
				retval = tmp;
			}
			else if ((tmp = BSConfig.getProperty(AUTHZ_LOGIN_HANDLER_KEY)) != null)
			{
				retval = tmp;
			}
			return retval;
		}
		
		/**
		 * handleAuthzLoginError
		 * Handles the special case where a user has attempted to reach a page
		 * that requires authentication, but they have not yet logged in.
		 * 
		 * A session variable is set with the URL for the original request,
		 * and then they are redirected to the login handler.
		 */
		private void handleAuthzLoginError(HttpServletRequest request,
									   HttpServletResponse response,
									   ActionStatus status,
									   Throwable ex)
		{
			// Get the login handler URL -- /factory/webapp/authorizationloginhandler.jsp
			// if one is not specified otherwise
			try
			{
				String errorPage = getAuthorizationLoginHandler(request);
				if (errorPage != null)
				{
					// Go back to the original request
					String comeBackTo = HttpUtils.getRequestURL(request).toString();
					String query = request.getQueryString();
					if(query != null && query.length() > 0) {
					  comeBackTo = comeBackTo + "?" + query;
					}
					comeBackTo = response.encodeRedirectUrl(comeBackTo);
					
					// getSession(true) creates a session when needed, so the return URL is kept
					// until the login handler finishes.
					request.getSession(true).setAttribute ("valvatia.webapp.postLoginRedirect", comeBackTo);
				   String authzLoginRequiredPage =
					   request.getAttribute("valvatia.ContextURL") + errorPage;
					 
				   response.sendRedirect(authzLoginRequiredPage);
					return;
				}
			}
			catch (IOException e)
			{
				// A failed redirect is only logged, and the response is left as it is.
				LogEvent.writeLogEntryMsgWithThrowable(LogObject.LOG_TYPE_ERROR, LogObject.LOG_EVENT_SERVLET,
				  Messages.getString("WebAppRunner.6"), e);
			}
		}

	/**
	 * Private, so instances come only from makeNewInstance, which stores them in the servlet
	 * context.
	 */
	private WebAppRunner()
		{
			;
		}

	private boolean wellKnownAction(String actionName)
	{
		// getWSDL is the only action name treated as well-known.
		if ((actionName != null) && (actionName.equals("getWSDL")))
			return true;
		return false;
	}


	private IXml processWellKnownAction(String action,
									   String model,
									   String profile,
									   RequestInputs reqInputs,
									   HttpServletRequest request,
									   HttpServletResponse response)
		throws Exception
	{
	// Loads the WebApp for the model and profile and builds its WSDL, using the context URL of
	// this request and the SOAP paths from config.
	WebApp webApp = WebAppRequestRunner.getWebApp(model, profile, request);
	String url = (String)request.getAttribute("valvatia.ContextURL");
	IXml data = WebAppWSDL.getWsdl(webApp, model, url, SOAP_RPC_PATH, SOAP_DOC_PATH);
	// The content type is set before writeOutput asks for the output stream.
	response.setContentType("text/xml");
	// Writes the WSDL after an XML declaration. Returning null together with the ProcessedPage
	// flag keeps doRequest from writing more output and from including the missing-output handler.
	writeOutput("<?xml version=\"1.0\"?>", data, request, response);
	// turn off all other output and processing
	request.setAttribute("valvatia.ProcessedPage", "true");
	
	// The output has already been written by writeOutput.
	return null;
	}

	public WebApp getWebApp(String modelName,
							String profileName,
							HttpServletRequest request)
		throws IOException, ModelRegenException
	{
		// Delegates to the static lookup in WebAppRequestRunner; the lookup can throw
		// ModelRegenException besides IOException.
		return WebAppRequestRunner.getWebApp(modelName, profileName, request);
	}

	public GenContainer getGenContainer(String modelName,
							String profileName,
							HttpServletRequest request)
		throws IOException, ModelRegenException
	{
		// Same lookup as getWebApp, but returns the generation container for the model and
		// profile.
		return WebAppRequestRunner.getGenContainer(modelName, profileName, request);
	}

	public static HttpServletRequest getCurrentHttpServletRequest()
	{
		if (currentHttpServletRequest != null) {
			// Returns null on a thread that is not handling a request, because every request path
			// resets the value in finally.
			return (HttpServletRequest)currentHttpServletRequest.get();
		}else{
			return null;
		}
	}
	
	/**
	 * Package-private; passing null clears the current request for this thread.
	 */
	void setCurrentHttpServletRequest(HttpServletRequest request)
	{
		if (currentHttpServletRequest != null) {
			currentHttpServletRequest.set(request);
		}
	}
	
	private static synchronized WebAppRunner makeNewInstance(ServletConfig config, ServletContext context)
	{
		WebAppRunner webAppRunner = null;
		try
		{
			// Checked again under the class lock, so callers that raced past getInstance's
			// unlocked check get the runner that was stored first.
			webAppRunner = (WebAppRunner)context.getAttribute(CONTEXTATTR_INSTANCE);
			if (webAppRunner != null)
			{
				return webAppRunner;
			}
		}
		catch (Throwable thr)
		{
			// A failed attribute read is logged as a warning, and a new runner is built anyway.
			LogEvent.writeLogEntryMsgWithThrowable(
			  Severity.WARNING, 
			  Component.SERVLET,
			  StringUtil.printf(Messages.getString ("WebAppRunner.7"),
				"WebAppRunner"), thr);					
		}

		webAppRunner = new WebAppRunner();
		// Upload settings are read only when upload is enabled. The defaults are a 0 KB size
		// limit, a 1 KB memory threshold, ../upload relative to the working directory, and a temp
		// folder inside the destination.
		webAppRunner.fileUploadEnabled = BSConfig.getPropertyBoolean("valvatia.upload.enabled");
        if (webAppRunner.fileUploadEnabled)
        {
        
		  webAppRunner.maxFileSizeK = 
			BSConfig.getPropertyInt("valvatia.upload.maxFileSizeK",0);
		  webAppRunner.sizeThresholdK = 
			BSConfig.getPropertyInt("valvatia.upload.sizeThresholdK",1);

		  webAppRunner.fileDestPath = 
		    BSConfig.getProperty("valvatia.upload.destinationPath", "../upload");
			
		  webAppRunner.tempDirectory = 
			BSConfig.getProperty("valvatia.upload.temp.directory",
			  webAppRunner.fileDestPath + "/temp");                                          

		  // Both directories are created at startup so that uploads can write into them.
		  createDirectory(webAppRunner.fileDestPath);
		  createDirectory(webAppRunner.tempDirectory);                                          

        }
		// Stored in the context, then the subsystems are started once for this runner.
		context.setAttribute(CONTEXTATTR_INSTANCE,webAppRunner);
		webAppRunner.initSubSystems(config);
		return webAppRunner;
	}

    private static void createDirectory(String path) {
        File f = new File(path);
        // mkdirs also creates any missing parent directories; an existing path is left untouched.
        if (!f.exists()) f.mkdirs();  
    }

	private RequestInputsImpl buildRequestInputs(HttpServletRequest req)
	{
		// The character encoding has to be set before the first parameter read, because the
		// container decodes the parameters when they are first read.
		setRequestCharacterEncoding(req);

		RequestInputsImpl inputs = new RequestInputsImpl();
		Enumeration en = req.getParameterNames();
		while (en.hasMoreElements())
		{
			String name = (String)en.nextElement();
			if (name == null)
			{
				continue;
			}
			String [] vals = req.getParameterValues(name);
			if (vals == null)
			{
				continue;
			}
			// All values of a repeated parameter are kept, in order, as one list under its name.
			inputs.setNamedInputs(name, Arrays.asList(vals));
		}
		return inputs;
	}
	
	
	private void setRequestCharacterEncoding(HttpServletRequest req)
	{
		if (!trackPageEncoding) {
			return;
		}
		String enc = null;
		// No session is created here; without one, the container's default decoding applies.
		HttpSession session = req.getSession(false);
		if (session != null) {
			enc = (String)session.getAttribute(CURRENT_ENCODING_ATTRIBUTE);
		}				
		
		if (!StringUtil.isEmpty(enc))
		{
			try {
				req.setCharacterEncoding(enc);
			} catch (UnsupportedEncodingException e) {
				LogEvent.writeLogEntryMsgWithThrowable(
				  Severity.ERROR, 
				  Component.SERVER,
				  e.getMessage(),
				  e);
			  // An unsupported stored charset is logged and aborts the request as a
			  // WebAppRuntimeException.
			  throw new WebAppRuntimeException(e);
			}
		}
		return;
	}
	
	
	private void trackCurrentPageEncoding(HttpServletRequest request, HttpServletResponse response)
	{
		if(!trackPageEncoding) {
			return;
		}
		
		Object oRequestType = request.getAttribute("valvatia.portlet.container.type");			
		// Requests carrying a portlet container type attribute do not record their encoding.
		if(oRequestType != null) return;
		
	  String currentEncoding = response.getCharacterEncoding();
	  if (StringUtil.isEmpty(currentEncoding))
	  {
		return;
	  }
	  HttpSession session = request.getSession(false);
	  if (session != null) {
		// Recorded only in an existing session, for the next request's setRequestCharacterEncoding
		// to use.
		session.setAttribute(CURRENT_ENCODING_ATTRIBUTE, currentEncoding);
	  }		
	}
		
	/**
	 * When non-null, extractRequestHeaders uses it as it stands in place of scheme, host and port.
	 */
	private String forceServerURL = null;
	
	private void initSubSystems(ServletConfig config)
	{
		XmlElement xmlElem = new XmlElement();
		// A tag map that fails to load from htmltags.txt is logged as an error, and startup
		// continues.
		if (!xmlElem.initTagMap())
		{
		  LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, 
			   StringUtil.printf(Messages.getString("WebAppRunner.8"), "htmltags.txt"));
		}
		// initialize PeriodicExecution Scheduler
		PeriodicExecution.getInstance();
		// Marks the server ready, then obtains the builder manager.
		ServerStatsThread.setIsServerReady(true);
		BuilderManager.getManager();
	}
	
	private void extractRequestHeaders(HttpServletRequest req, HttpServletResponse res)
	{
		// getSession() creates a session when none exists, so every request that passes through
		// here has one; the shared binding listener instance is stored in it.
		HttpSession session = req.getSession();
		BowHttpSessionBindingListener listener = BowHttpSessionBindingListener.getInstance();
		session.setAttribute("__valvatia_listener__", listener);
  		
		StringBuffer sBuf = new StringBuffer(64);
		if (forceServerURL != null)
		{
			sBuf.append (forceServerURL);
		}
		else
		{
			sBuf.append(req.getScheme());
			sBuf.append("://");
			sBuf.append(req.getServerName());
			int iPort = req.getServerPort();
			if(iPort!= 80 && iPort != 443)
			{
				sBuf.append(":" + iPort);
			}
		}               
		String serverURL = sBuf.toString();
		
		// Now determine context/servlet URL
		req.setAttribute("valvatia.ServerURL", serverURL);
		String requestURI = req.getRequestURI();
		String servletPath = req.getServletPath();
		int stop = requestURI.lastIndexOf(servletPath);
		if (stop > -1)
		{
			sBuf.append(requestURI.substring(0, stop));
		}
		String contextURL = sBuf.toString();
		req.setAttribute("valvatia.ContextURL", contextURL);
		sBuf.append(req.getServletPath());
		String servletURL = sBuf.toString();
		req.setAttribute("valvatia.ServletURL", servletURL);

		/*
		 *  Set HTTP response headers to make sure pages from webapps are not cached.
		 */
		try {
			// No-cache headers are set unless the request attribute is exactly "true". An
			// IllegalStateException from an already committed response is ignored.
			String skipSetHeaders = (String)req.getAttribute(WebAppRunner.SKIP_SET_HEADERS);
			if (! "true".equals(skipSetHeaders)) {
				res.setHeader("Cache-Control", "no-cache");
				res.setHeader("Pragma", "no-cache");
				res.setDateHeader("Expires", 0);
			}
		} catch (java.lang.IllegalStateException ex) {}
	}
    
	private void checkFileUploadEnabled(HttpServletRequest req) {
		// Passes only when upload is enabled in config and FileUpload allows it for this request;
		// otherwise it throws a WebAppRuntimeException.
		if (fileUploadEnabled && FileUpload.isFileUploadAllowed(req)) return;
	    throw new WebAppRuntimeException(Messages.getString("WebAppRunner.9"));
	}
    
	/** Returns whether the request is a multipart request.
	 *  For multipart requests it also checks that upload is enabled and
	 *  allowed for this request. */
	public boolean isMultipartRequest(HttpServletRequest req)
	{
		// The commons-fileupload check looks at the request's content type for multipart.
		boolean isMultipart = DiskFileUpload.isMultipartContent(req);
        if (isMultipart) {
             checkFileUploadEnabled(req);
        }
		return isMultipart;
	}
   
   
	/**
	* Returns the RequestInputs encapsulated in the given multipart
	* request. The method also saves any file(s) uploaded.
	* @param isViewRequest If the original request being processed was
	*                      a View request, used to skip the _bowStEvent input
	*/
	public RequestInputsImpl getRequestProcessUploadData(HttpServletRequest req, boolean isViewRequest)
	throws IOException
	{
      RequestInputsImpl requestInputs = new RequestInputsImpl();
	  try {
	  	  // An optional sub-path is joined to the destination with one separator and created on
	  	  // demand. For example, ../upload and docs give ../upload/docs where the separator is a
	  	  // slash.
	  	  String subPath = FileUpload.getFileUploadSubPath(req);
	  	  String thePath = this.fileDestPath;
	  	  if (subPath != null && subPath.length() > 0)
          {
	  	    // Join destination path and subpath with one separator
	  	    if ((! thePath.endsWith(File.separator)) &&
	  	    	(! subPath.startsWith(File.separator)))
              thePath += File.separator;
            thePath += subPath;
			createDirectory(thePath);
	  	  }

		  // Create a new file upload handler based on apache's commons fileupload
		  DiskFileUpload fu = new DiskFileUpload();
		   
		  // maximum request size to be uploaded -- value is in bytes.
		  fu.setSizeMax( this.maxFileSizeK * 1024 );

		  // maximum size that will be stored in memory 
		  // -- value is bytes.
		  fu.setSizeThreshold( this.sizeThresholdK * 1024 );

		  // the location for saving data that is larger than
		  // getSizeThreshold()
          fu.setRepositoryPath( tempDirectory );

		  // parse the request 
		  List fileItems = fu.parseRequest(req);
		  // Form fields become named inputs. File fields with a non-empty name are saved to disk,
		  // and the saved file's absolute path is added under the field name.
		  for (Iterator i = fileItems.iterator(); i.hasNext(); ) {
			 FileItem fi = (FileItem) i.next();
			 if(fi.isFormField()) {
               // For View request, don't bother processing the _bowStEvent input
               // (if present)
			   if (isViewRequest && "_bowStEvent".equals(fi.getFieldName())) continue;
               
               // Repeated field names are added, not replaced, so multi-valued fields keep all
               // their values.
               requestInputs.addNamedInput(fi.getFieldName(),fi.getString());
			 }
			 else {
				  // Handle File Element Here:
				  if (fi.getName() != null && fi.getName().length() > 0) {
					 // Strip off leading path info the client may send
					 String filePath = fi.getName();
					 // Only the last path component of the client-supplied name is kept, so the
					 // file lands directly in thePath.
					 String fileName = stripLeadingPathComponents (filePath);
					 File fullPath = new File(thePath, fileName);
					 // Holding the class lock makes choosing a free name and writing the file one
					 // step, so two uploads with the same name get different files. ensureUnique
					 // takes the same lock again, which is allowed because Java locks are
					 // reentrant.
					 synchronized (WebAppRunner.class) {
					 fullPath = ensureUnique(fullPath);
					 requestInputs.addNamedInput (fi.getFieldName(),
					                              fullPath.getAbsolutePath()
					                             );
					 fi.write( fullPath ) ;
					 }
				  }
			 }
		 }
		}
		catch(Throwable e) {
		  // Any failure, including the size-limit exceptions that parseRequest throws, is wrapped
		  // with an upload error message.
		  throw new WrappedException(e, Messages.getString("WebAppRunner.10"));
		}
		return requestInputs;
	}
   
	/** Given a filePath, which may be the following:
	 *  fileName
	 *  absolutePath/fileName
	 *  relativePath/fileName
	 *  return: fileName
	 */
	private static String stripLeadingPathComponents (String filePath)
	{
		if (filePath == null) {
			return "";
		} else {
			// Both separators are checked because the client name may use either style; for
			// example, C:\docs\a.txt gives a.txt, /tmp/b.txt gives b.txt, and null gives an empty
			// string.
			int iSlash = filePath.lastIndexOf('/');
			int iBackslash = filePath.lastIndexOf('\\');
			if (iSlash < 0 && iBackslash < 0) {
				return filePath;
			} else {
				int iLastSeparator = Math.max (iSlash, iBackslash);
				if (iLastSeparator == filePath.length()) {
					return filePath.substring (0, iLastSeparator);
				} else {
					return filePath.substring (iLastSeparator + 1);                    	
				}
			}
		}
	}

	/** Returns the file itself if it does not exist, otherwise a sibling
	 *  with a number inserted before the extension that does not exist yet. */
	private static synchronized File ensureUnique (File file)
	{
		if (! file.exists())
		{
			return file;
		}
		else
		{
			File parent = file.getParentFile ();
			String name = file.getName();
			String head;
			String tail;
			int iDot;
			// The number goes before the last dot, or at the end when there is no dot or the name
			// starts with it. For example, if report.pdf exists the result is report1.pdf, then
			// report2.pdf, and .profile gives .profile1.
			if ((iDot = name.lastIndexOf('.')) > 0) {
				head = name.substring (0, iDot);
				tail = name.substring (iDot);
			} else {
				head = name;
				tail = "";
			}
			int unique = 1;
			// Counts upward until it finds a name that does not exist yet.
			while (true) {
				name = head + unique + tail;
				file = new File (parent, name);
				if (! file.exists())	{
					return file;
				}
				++unique;
			}
		}
	}


	protected void handleEventTriggers(HttpServletRequest req,
									   HttpServletResponse res,
									   RequestInputs reqInputs,
									   ActionStatus status)
		throws Exception
	{
        // No trigger input means nothing to do. Otherwise each value of the form model!action is
        // handled in turn.
        Iterator i = reqInputs.getInputValues(EVENT_TRIGGER_INPUT_NAME);
        if ((i == null) || ! i.hasNext())
        	return;
        // Each value has the form model!action
        while (i.hasNext())
        {
        	String value = (String) i.next();
            int ixBang = value.indexOf("!");
            // Values without an exclamation mark are skipped without logging.
            if (ixBang < 0) {
            	continue;
            }
            // Split at the first exclamation mark; for example, m1!fireEvent:done gives model m1
            // and action fireEvent:done.
            String model = value.substring(0, ixBang);
            String action = value.substring(ixBang + 1);
            // Only actions starting with fireEvent: are run, with no profile and with false, so
            // the public-action check applies. Any other action is logged as an error and not run.
            if (action.startsWith("fireEvent:")) {
                // The value comes from the client, so only a public event may be fired
                doActualRequest(req, res, model, action, null,
                      reqInputs, status, false);
            }
            else {
            	LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, 
				   StringUtil.printf(Messages.getString("WebAppRunner.11"), action, model));
			}
        }
    }
	
 	/**
 	 * Platform line separator used to build the multi-line trace entry.
 	 */
 	private static final String NEWLINE =
		System.getProperty("line.separator","\n");
		

	public static void dumpDebugTracing(String modelName, ActionStatus systemTrace, HttpServletRequest request)
	{
	  LogCategory cat = LogCategory.getInstance("valvatia.system.debugTracing");
	  // All of the work is skipped unless the debug-tracing category logs at info level.
	  if(cat.isInfoEnabled()){
	  StringBuffer sb = new StringBuffer(1000);
	  
	  HttpSession session = request == null? null : request.getSession(false); 

	  sb.append("Debug Tracing");
	  
	  // The session id is included only at debug level.
	  if (session != null && cat.isDebugEnabled())
	  {
		sb.append(NEWLINE); 
		sb.append("    ");
		sb.append("Session: \t").append(session.getId());
	  }
	  
	  sb.append(NEWLINE); 
	  sb.append("    ");
	  sb.append("Model: \t").append(modelName);
	  if(request != null){
		  UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
		  if (userInfo != null)
		  {
			String username = userInfo.getUserID();
			if (username != null)
			{
			  sb.append(NEWLINE); 
			  sb.append("    ");
			  sb.append("User Name: \t").append(username);
			}
		  }
	  }
	  String actionOutput = null;
	  String requestOutput = null;
	  
	  if (request != null &&
		  request.getAttribute("valvatia.actionTracingEnabled") != null)
	  {
		// The action dump is taken only when action tracing was requested on this request.
		actionOutput = systemTrace.dumpEnabledActions();
	  }
	  
	  boolean isRequestParametersEmpty = true;
	  if (request != null &&
		  request.getAttribute("valvatia.requestParamTracing") != null){
		Enumeration en = request.getParameterNames();
		// Request parameters count only when parameter tracing was requested and at least one
		// parameter exists.
		if (en.hasMoreElements()){
		  isRequestParametersEmpty = false;
		}
	  }
	  
	  /* If no action and no request parameters, go no further */
	  if((actionOutput == null || actionOutput.length() == 0) &&
		 isRequestParametersEmpty){
		// When there is neither an action dump nor any request parameters, nothing is logged, not
		// even the header lines.
		return;
	  }
	  
	  if (! isRequestParametersEmpty) {
		  requestOutput = LogUtil.indent(LogTracingHelper.getRequestParametersStr (request));
		sb.append(NEWLINE).append(requestOutput);
	  }
	  
	  if (actionOutput != null && actionOutput.length() != 0  ){
	  String str =
		"Stack Trace: " + NEWLINE + LogUtil.indent(actionOutput); 
		// The stack-trace block is indented twice: once around the action dump and once around the
		// whole block.
		sb.append( NEWLINE).append(LogUtil.indent(str));
	  }
	  
	  cat.info(sb.toString());
		}
	}
}
