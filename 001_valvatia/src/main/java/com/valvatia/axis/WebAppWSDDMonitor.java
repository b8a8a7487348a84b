/*
 * Builds, for a namespace URI, a WebAppWSDD that gathers the web apps of every source model
 * registered under that namespace. One lazily created instance is shared by all callers. Web apps
 * are resolved through the Axis MessageContext of the current request, so lookups need the servlet
 * and HTTP request that Axis stored there while handling a call.
 */
package com.valvatia.axis;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.WebServiceEnabledModelProcessor;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRunner;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

public class WebAppWSDDMonitor
{
    /**
     * Private so that getInstance is the only way to obtain an instance; the two
     * SourceModelManager calls run once, when that instance is first built, and nothing they
     * return is kept.
     */
    private WebAppWSDDMonitor()
    {
       SourceModelManager.getManager();
       SourceModelManager.getExternalModelProperties();
    }

    private static WebAppWSDDMonitor monitor = null;
    private Logger logger = new Logger();

    private static final String CLASSNAME = "com.valvatia.axis.WebAppWSDDMonitor";

    /**
     * Synchronized so that concurrent first calls cannot each build an instance; every later call
     * returns the stored one.
     */
    public static synchronized WebAppWSDDMonitor getInstance()
    {
       if (monitor != null)
          return monitor;

       monitor = new WebAppWSDDMonitor();
       return monitor;
    }

    /**
     * Returns null when no model is registered for the namespace, because the WebAppWSDD is
     * created only inside the loop; otherwise each model id adds its web app, so two models yield
     * a WebAppWSDD holding two web apps.
     */
    public WebAppWSDD getWebAppWSDDForNamespace(String namespace)
    {
        List models = WebServiceEnabledModelProcessor.getModelsForNamespace(namespace);
        Iterator iterator = models.iterator();
        WebAppWSDD webAppWSDD = null;
        while (iterator.hasNext())
        {
            if (webAppWSDD == null)
            {
                webAppWSDD = new WebAppWSDD(namespace);
            }
            String model = (String) iterator.next();
            logger.log(CLASSNAME,
                       "getWebAppWSDDForNamespace: " + StringUtil.printf (Messages.getString ("WebAppWSDDMonitor.0"), namespace, model)); //$NON-NLS-1$ //$NON-NLS-2$
            webAppWSDD.addWebAppMethodInfo(getWebAppForSourceModel(model));
        }
        return webAppWSDD;
     }
  
     /**
      * A null current context or missing servlet property makes a dereference throw; that failure,
      * like any from WebAppRunner, is logged with the model id and rethrown wrapped in
      * WebAppRuntimeException.
      */
     private WebApp getWebAppForSourceModel(String modelId)
     {
        try
        {
            MessageContext msgContext = MessageContext.getCurrentContext();
            HttpServlet servlet = (HttpServlet)msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLET);    
            ServletConfig config = servlet.getServletConfig();
            HttpServletRequest req =  (HttpServletRequest) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
            WebAppRunner wr =    WebAppRunner.getInstance(config);
            return wr.getWebApp (modelId, "", req); //$NON-NLS-1$
        } catch (Exception e)
        {
            LogEvent.writeLogEntryMsgWithThrowable (Severity.ERROR, Component.SERVICE,"WebAppWSDDMonitor.getWebAppForSourceModel: " + StringUtil.printf (Messages.getString ("WebAppWSDDMonitor.1"), modelId),e); //$NON-NLS-1$ //$NON-NLS-2$
            throw new WebAppRuntimeException(e);
        }
     }
     
}
