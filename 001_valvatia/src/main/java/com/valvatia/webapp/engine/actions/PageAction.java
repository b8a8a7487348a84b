/*
 * Renders a named page of the web application: it looks up the page, fires its OnPageLoad event,
 * follows a RedirectToPage property by running another PageAction, and otherwise passes the page
 * to a processor chosen by its com.valvatia.PageProcessor property. A trace is installed around
 * processing and restored afterwards, and the base class's output cache can replay stored output
 * straight to the response writer. The shared JSP, static and default processors are built lazily,
 * once, by the first constructor that finds them uninitialized.
 */
package com.valvatia.webapp.engine.actions;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.services.pageprocessor.PageProcessorManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemTrace;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.pageprocessor.JSPPageProcessor;
import com.valvatia.webapp.engine.pageprocessor.PageProcessor;
import com.valvatia.webapp.engine.pageprocessor.StaticPageProcessor;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class PageAction extends WebAppActionBase {

	/** The default page processor, based on Web Application config properties. */ 
	private static PageProcessor defaultPageProcessor = null;

	/** JSP page processor. */
	private static PageProcessor jspProcessor = null;
	
	/** Static page processor. */
	private static PageProcessor staticProcessor = null;
	
	/**
	 * Volatile so the unlocked check in the constructor sees the processors fully set once another
	 * thread has finished initDefaultPageProcessors.
	 */
	private static volatile boolean initialized = false;

	public PageAction(WebAppAccess webAppAccess, String actionName) {
		super(webAppAccess, 1, actionName);
		if (!initialized) 
			initDefaultPageProcessors();
	}

	public Object callAction() {
		String actionName = this.actionName;
		Object retValue = null;

		// Lookup the page name to get the actual page
		Page page = webApp.getPage(actionName);
		if (page == null)
		{
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("PageAction.0"), actionName)); //$NON-NLS-1$
		}

		// Execute any generic page initialization.
		webAppAccess.fireEvent(page, "OnPageLoad"); //$NON-NLS-1$
		
		String redirect = (String)page.getProperty("RedirectToPage"); //$NON-NLS-1$
		// The redirect happens after this page's OnPageLoad but before any tracing or cache
		// lookup, and its result is returned in place of this page's.
		if (redirect != null && redirect.length() != 0) {
			PageAction toAction = new PageAction(webAppAccess, redirect);
			return toAction.callAction();
		}
		

		// setup runtime tracing fields
		SystemTrace systemTrace = webAppAccess.addSystemTrace(SystemTrace.PAGE, actionName);
		systemTrace.setModelName(webAppAccess.getModelName());
		SystemTrace oldSystemTrace = webAppAccess.setSystemTrace(systemTrace);
		webAppAccess.checkTracing( actionName );
		
		String cacheKeyName = getCacheKeyName();

		try {
			// On a cache hit the stored output is written straight to the response without a
			// processor; the finally block still records the page and restores the trace.
			if (isOutputCached(cacheKeyName)) {			
				Object output = getCachedOutput(cacheKeyName);
				PrintWriter writer = webAppAccess.getHttpServletResponse().getWriter();
				writer.print(output.toString());
				writer.flush();
				return output;
			}

			PageProcessor pageProcessor = getPageProcessor(page);
			retValue = pageProcessor.processPage(page, webAppAccess, cacheOutput());
				
		} catch (Exception ex) {
			// Errors are logged before the handler runs, so handled errors are logged too, unlike
			// MethodAction, which logs only unhandled ones.
			webAppAccess.logError(null, ex);
			boolean handled = callErrorHandler( ex );
			if (!handled) {
				throw new WebAppRuntimeException(ex);
			}
		} finally {
			// The processed page name is set as a request attribute even when processing fails.
			webAppAccess.getHttpServletRequest().setAttribute("valvatia.ProcessedPage", actionName); //$NON-NLS-1$
			systemTrace.endTrace();
			webAppAccess.setSystemTrace( oldSystemTrace );
		}

		if (cacheOutput()) {
			putCachedOutput(cacheKeyName, retValue);
		}

		// Normal processing returns null; only the cache-hit path returns the output object.
		return null;

	}

	/**
	 * The two built-in names map to the shared processors, any other non-empty name goes to the
	 * PageProcessorManager, and a missing or empty name gets the default, which is the JSP
	 * processor.
	 */
	protected PageProcessor getPageProcessor(Page page) {
		PageProcessor processor = null;
		// If there is a page processor, use that.
		String processorName = (String)page.getProperty("com.valvatia.PageProcessor"); //$NON-NLS-1$
		if (processorName != null && processorName.length() > 0) {
			if (processorName.equals("JspPageProcessor")) { //$NON-NLS-1$
				return jspProcessor;
			} else if (processorName.equals("StaticPageProcessor")) { //$NON-NLS-1$
				return staticProcessor;
			} else  {
				 processor = (PageProcessor)
					PageProcessorManager.getPageProcessorManager().getPageProcessor(processorName);
				return processor;
			}
		} else {
			return defaultPageProcessor;
		}
	}

	/**
	 * The repeated flag check inside the lock builds the processors only once; the flag is set
	 * last, so a failed load leaves it false and a later constructor tries again.
	 */
	private static synchronized void initDefaultPageProcessors() {
		if (initialized) return;
		
		Map map = new HashMap();
		staticProcessor = new StaticPageProcessor();
		staticProcessor.init(map);
		
		// A configured class name replaces the built-in JSP processor; the class is loaded through
		// a ServiceClassLoader and needs an accessible no-argument constructor.
		String jspPageProcessorName = BSConfig.getProperty("valvatia.JSPPageProcessor", null); //$NON-NLS-1$
		if (jspPageProcessorName != null && jspPageProcessorName.length() > 0) {
			try {
				ClassLoader cl = new ServiceClassLoader();
				Class c = cl.loadClass(jspPageProcessorName);
				jspProcessor = (PageProcessor) c.newInstance();
			} catch (Throwable ex) {
				String msg = StringUtil.printf(Messages.getString("PageAction.1"), jspPageProcessorName); //$NON-NLS-1$
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
				throw new WrappedException(ex, msg);
			}
		} else {
			jspProcessor = new JSPPageProcessor();
		}

		// Both processors are initialized with the same empty map.
		jspProcessor.init(map);
		
		defaultPageProcessor = jspProcessor;
		initialized = true;
	}

}
