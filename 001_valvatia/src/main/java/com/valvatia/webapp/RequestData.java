package com.valvatia.webapp;

/**
 * <b>RequestData.java</b>
 *
 * This interface allows a caller to get information about the current request used to call the
 * webapp.
 */
public interface RequestData {

    /**
     * Gets the browser type parsed out of the request header. If none is available then return null.
     */
    public String getBrowserType();

    /**
     * Gets the browser version parsed out of the request header. If none is available then return null.
     */
    public String getBrowserVersion();

    /**
     * Gets the full language string.
     */
    public String getLanguage();

    /**
     * Gets the language parsed out of the request header. If none is available then return null.
     */
    public String getLanguagePrefix();

    /**
     * Returns the full servlet URL, e.g. http://server.example:port pairings. This is
     * the servlet portion only.
     */
    public String getServletURL();

    /**
     * Returns the context. This is the application context for the web application.
     */
    public String getContextURL();

    /**
     * Gets the server URL, http://server.example or http://server.example:port.
     */
    public String getServerURL();

}
