package com.valvatia.servlet;

import com.valvatia.BSBootstrapConfig;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.regexp.RE;

/**
 * J2EEDeploymentHandler reads deployment settings from its ServletConfig and
 * ServletContext when initialized.  Configuration settings are saved to
 * BSBootstrapConfig so that other code can refer to them without having 
 * to call upon Servlet-based infrastructure to access ServletConfig 
 * and ServletContext.
 */
public class J2EEDeploymentHandler extends HttpServlet {

    private static final boolean CLASSDEBUG = false;
    
    /* the application context. */
    private static String appContext = null;
	
    /**
     * The name of the servlet init parameter in the deployment descriptor (web.xml)
     * that contains the application context.
     */
    public static final String APP_CONTEXT_PARAM_NAME = "valvatia.appContext";

    /* So we only load the runtime properties into the BSBootstrapConfig once. */
    protected static boolean runtimePropertiesSet = false;
    
    /**
     * Messages always go to standard output. They go to the container log only when a context
     * exists, so failures found before the context is known still reach the console.
     */
    protected static void log(ServletContext context, String message) {
        System.out.println(message);
        if (context != null) {
            context.log(message);
        }
    }

    /*
     * @see javax.servlet.GenericServlet#init()
     */
    public void init() throws ServletException {
        // This check is outside the lock. The synchronized method checks the flag again.
        if (!runtimePropertiesSet) {
            setRuntimeProperties(getServletConfig());
        }
    }

    /**
     * Reads the deployment settings from the given config and saves them to BSBootstrapConfig.
     * @param config
     * @throws ServletException
     */
    public synchronized static void setRuntimeProperties(ServletConfig config) 
        throws ServletException
    {
        String message = null;

        // Once the properties are set, later calls return here, even with a different config.
        if (runtimePropertiesSet) {
            return;
        }
        
        // This is computed before the null checks so that log() can run with a null context.
        ServletContext context = ((config == null) ? null : config.getServletContext());

        if (config == null) {
            message = Messages.getString("J2EEDeploymentHandler.0");	//$NON-NLS-1$
            message += (" "+Messages.getString("J2EEDeploymentHandler.1"));	//$NON-NLS-1$	//$NON-NLS-2$
            log(context, message);
            throw new ServletException(message);
        }

        if (context == null) {
            message = Messages.getString("J2EEDeploymentHandler.2");	//$NON-NLS-1$
            message += (" "+Messages.getString("J2EEDeploymentHandler.1"));	//$NON-NLS-1$	//$NON-NLS-2$
            log(context, message);
            throw new ServletException(message);
        }

        // A value preset by the three-argument overload wins. The init parameter is read only when
        // none is stored.
        if (appContext == null) {
            appContext = config.getInitParameter(APP_CONTEXT_PARAM_NAME);
        }
        
        // Make sure that there is an application context specified in the web.xml.  
        // (Note that this value may be blank indicating the root-context.)
        if (appContext == null) {
        	// Only null is rejected here. An empty value is accepted and means the root context.
        	message = StringUtil.printf(Messages.getString("J2EEDeploymentHandler.4"),  //$NON-NLS-1$
        								APP_CONTEXT_PARAM_NAME);
            log(context, message);
            throw new ServletException(message);
        }

        // getRealPath returns null when the container cannot map the path to the file system.
        String htmlPath = context.getRealPath("/");	//$NON-NLS-1$
		if (htmlPath == null) {
			message = Messages.getString("J2EEDeploymentHandler.6");	//$NON-NLS-1$
            message += (" "+Messages.getString("J2EEDeploymentHandler.1"));	//$NON-NLS-1$	//$NON-NLS-2$
            log(context, message);
            throw new ServletException(message);
        }
        if (htmlPath.length() <= 0) {
			message = Messages.getString("J2EEDeploymentHandler.8");	//$NON-NLS-1$
            message += (" "+Messages.getString("J2EEDeploymentHandler.1"));	//$NON-NLS-1$	//$NON-NLS-2$
            log(context, message);
            throw new ServletException(message);
        }
        // "/opt/app/" and "/opt/app" both give "/opt/app" + separator + "WEB-INF".
        String rootDirectory = ((htmlPath.endsWith(File.separator))
                                        ? htmlPath+"WEB-INF"	//$NON-NLS-1$
                                        : htmlPath+File.separator+"WEB-INF"	//$NON-NLS-1$
                               );
        String originalServerInfo = context.getServerInfo();
        if (originalServerInfo == null) {
            message = Messages.getString("J2EEDeploymentHandler.10");	//$NON-NLS-1$
            message += (" "+Messages.getString("J2EEDeploymentHandler.1"));	//$NON-NLS-1$	//$NON-NLS-2$
            log(context, message);
            throw new ServletException(message);
        }
        if (originalServerInfo.length() == 0) {
            message = Messages.getString("J2EEDeploymentHandler.12");	//$NON-NLS-1$
            message += (" "+Messages.getString("J2EEDeploymentHandler.1"));	//$NON-NLS-1$	//$NON-NLS-2$
            log(context, message);
            throw new ServletException(message);
        }
        // Patterns are matched against this lower-cased text, so they must be written in lower
        // case. The lower-cased form is also what gets stored.
        String  serverInfo   = originalServerInfo.toLowerCase();
        
        String hostedContainer          = "true";	//$NON-NLS-1$
        String containerProvider        = "Unknown";	//$NON-NLS-1$
        String containerImplementation  = "Unknown";	//$NON-NLS-1$
        String containerVersion         = "Unknown";	//$NON-NLS-1$

        boolean found = false;

        String key  = null;
        // Init parameter order is set by the container. The first ".string" pattern that matches
        // wins, so overlapping patterns depend on that order.
        Enumeration e = config.getInitParameterNames();
        RE r = null;

        // The remaining settings are all obtained directly from the deployment descriptor for the application.
        while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            if (key.endsWith(".string")) {  //$NON-NLS-1$
                String versStr = config.getInitParameter(key);
                if ((versStr != null) && !versStr.equals("")) {	//$NON-NLS-1$
                    // Match the pattern against the lower-cased server info
                    try {
                        r = new RE(versStr);
                        if (r.match(serverInfo)) {
                            found = true;
                            break;
                        }
                    }
                    catch (Exception ex) {
                        message = StringUtil.printf(Messages.getString("J2EEDeploymentHandler.14"),  //$NON-NLS-1$
                                                    key,
                                                    versStr  
                                                   );
                        log(context, message);
                    }
                }
            }
        }
        // No match is not fatal. Provider, implementation and version stay "Unknown".
        if (!found) {
            message = StringUtil.printf(Messages.getString("J2EEDeploymentHandler.15"),  //$NON-NLS-1$
                                        serverInfo  
                                       );
            log(context, message);
        }
        else {
            String appserver = null;
            // key and r still refer to the matching entry, because the loop breaks right after the
            // match.
            if (key != null) {
                // This cuts at the first ".string": "srv1.string" gives "srv1", which prefixes the
                // ".implementation" and ".provider" lookups.
                appserver = key.substring(0, key.indexOf(".string"));	//$NON-NLS-1$
            }
            if ((appserver != null) && !appserver.equals("")) {	//$NON-NLS-1$
            	
                String impl = config.getInitParameter(appserver+".implementation");	//$NON-NLS-1$
                if (impl != null) {
                    containerImplementation = impl;
                }
                String prov = config.getInitParameter(appserver+".provider");	//$NON-NLS-1$
                if (prov != null) {
                    containerProvider = prov;
                }
                // The version comes from capture group 1, and only when it is non-empty. Pattern
                // "srv1/(\d+\.\d+)" on "srv1/8.5" gives "8.5".
                if ((r != null)  && 
                	(r.getParen(1) != null) && 
                	!r.getParen(1).equals("")	) {	//$NON-NLS-1$
                    containerVersion = r.getParen(1);
                }
            }
        }

        // Now save the settings obtained above in the BSBootstrapConfig.
        BSBootstrapConfig bootstrapConfig = BSBootstrapConfig.getInstance();
        bootstrapConfig.setProperty("valvatia.rootDirectory", rootDirectory); //$NON-NLS-1$
        bootstrapConfig.setProperty("runtime.appContext", appContext);         //$NON-NLS-1$
        bootstrapConfig.setProperty("runtime.container.hosted", hostedContainer); //$NON-NLS-1$
        bootstrapConfig.setProperty("runtime.container.provider", containerProvider);        //$NON-NLS-1$
        bootstrapConfig.setProperty("runtime.container.implementation", containerImplementation);    //$NON-NLS-1$
        bootstrapConfig.setProperty("runtime.container.version", containerVersion); //$NON-NLS-1$
        bootstrapConfig.setProperty("runtime.serverInfo", serverInfo);              //$NON-NLS-1$
        bootstrapConfig.setProperty("runtime.runningOnServer", "true");       //$NON-NLS-1$  //$NON-NLS-2$

        if (appContext.length() == 0) {
            message = StringUtil.printf(Messages.getString("J2EEDeploymentHandler.17"), //$NON-NLS-1$
                                        rootDirectory
                                       );
        }
        else {
            message = StringUtil.printf(Messages.getString("J2EEDeploymentHandler.18"), //$NON-NLS-1$
                                        rootDirectory, 
                                        appContext
                                       );
        }
        message += " "+ 
                   StringUtil.printf(Messages.getString("J2EEDeploymentHandler.19"), //$NON-NLS-1$
                                     containerProvider,
                                     containerImplementation,
                                     containerVersion
                                    );
        log(context, message);

        // The flag is set last, so any ServletException thrown above leaves it false and a later
        // init tries again.
        runtimePropertiesSet = true;
    }

    /**
     * Sets the runtime properties and overrides the root directory.
     * @param config
     * @param rootDirectory
     * @throws ServletException
     */
    public static synchronized void setRuntimeProperties
                                        (ServletConfig config, String rootDirectory)
        throws ServletException
    {
        // A null appCtxt keeps the stored or init-parameter application context.
        setRuntimeProperties(config, rootDirectory, null);
    }

    /**
     * Sets the runtime properties, optionally with the given application context,
     * and overrides the root directory.
     * @param config
     * @param rootDirectory
     * @param appCtxt
     * @throws ServletException
     */
    public synchronized static void setRuntimeProperties
                                        (ServletConfig config, String rootDirectory, String appCtxt)
        throws ServletException
    {
        String message = null;
        // This must precede the call below, which reads appContext only on its first successful
        // run.
        if (appCtxt != null) {
            appContext = appCtxt;
        }
        // This can throw for a null config before rootDirectory is checked. When the properties
        // are already set, it returns at once, and the override below still applies.
        setRuntimeProperties(config);
        ServletContext context = ((config == null) ? null : config.getServletContext());
        if (rootDirectory == null) {
            message = Messages.getString("J2EEDeploymentHandler.20");	//$NON-NLS-1$
            message += (" "+Messages.getString("J2EEDeploymentHandler.1"));	//$NON-NLS-1$	//$NON-NLS-2$
            log(context, message);
            throw new ServletException(message);
        }

        File file = new File(rootDirectory);
        if (!file.isDirectory()) {
            message = Messages.getString("J2EEDeploymentHandler.22");	//$NON-NLS-1$
            message = StringUtil.printf(message, rootDirectory);
            message += (" "+Messages.getString("J2EEDeploymentHandler.1"));	//$NON-NLS-1$	//$NON-NLS-2$
            log(context, message);
            throw new ServletException(message);
        }
        
        BSBootstrapConfig bootstrapConfig = BSBootstrapConfig.getInstance();
        // This overwrites the WEB-INF path derived from getRealPath, so the given directory wins.
        bootstrapConfig.setProperty("valvatia.rootDirectory", rootDirectory); //$NON-NLS-1$
    }
}
