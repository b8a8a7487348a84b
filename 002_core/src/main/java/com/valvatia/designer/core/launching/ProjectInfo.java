/*
 * Holds a server host name, port, application context and servlet name as strings, set only in the
 * constructor; the launch delegate gets it from a status handler and joins the values into a
 * preview URL.
 */
package com.valvatia.designer.core.launching;

public class ProjectInfo {
    
    private String appContext = ""; //$NON-NLS-1$

    private String servletName = ""; //$NON-NLS-1$

    private String hostName = ""; //$NON-NLS-1$
    
    private String port = ""; //$NON-NLS-1$
    
    /**
     * Arguments are stored as given and replace the empty-string defaults, so a null argument
     * makes its getter return null.
     */
    public ProjectInfo(String appContext, String servletName, String hostName, String port) {
        this.appContext = appContext;
        this.servletName = servletName;
        this.hostName = hostName;
        this.port = port;
    }
    
    public String getAppContext() {
        return appContext;
    }
    
    public String getServletName() {
        return servletName;
    }
    
    public String getHostName() {
        return hostName;
    }
    
    public String getPort() {
        return port;
    }

}
