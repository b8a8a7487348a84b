package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Utility class to be used for supporting file uploads in WebApp.  
 */
public class FileUpload {
    /**
     * Token to be used as key when putting value in the HttpSession empowering
     * WebApp engine to process file uploads.
     */
    public static final String ALLOW_FILE_UPLOAD_TOKEN = "valvatia.webapp.allowFileUpload";
    /**
     * Token to be used as key when putting value in the HttpSession specifying
     * the subpath for uploaded files.
     */
    public static final String FILE_UPLOAD_SUBPATH = "valvatia.webapp.fileUploadSubPath";
    /**
     * Token to be used as key when putting value in the HttpSession specifying
     * the allow exception response flag.
     */
    public static final String ALLOW_EXCEPTION_RESPONSE = "valvatia.webapp.allowExceptionResponse";

    /**
     * This method is to be called from within a Valvatia action that will 
     * accept file upload(s) on the next page load.
     * 
     * @param webAppAccess access to current running WebApp object
     * @param subPath the subpath stored for the upload; if null is specified
     * an empty subpath is stored.
     */
    public static void allowFileUpload(WebAppAccess webAppAccess, String subPath) {
        
    	// Creates a session if none exists, so the flag reaches the next request.
    	HttpSession session = webAppAccess.getHttpServletRequest().getSession(true);
         
        // Nothing here clears the flag; it stays set for the rest of the session.
        session.setAttribute(ALLOW_FILE_UPLOAD_TOKEN, new Boolean(true));
        
    	// Null is stored as "", so getFileUploadSubPath returns null only when this was never
    	// called in the session.
    	if (subPath == null)
    		subPath = "";
        
        session.setAttribute(FILE_UPLOAD_SUBPATH, subPath);
    }
    
    /**
     * Method to allow from Valvatia java action code to set the allow
     * exception response flag in the <code>HttpSession</code>.
     *
     * @param webAppAccess access to current running WebApp object, the WebApp
     * @param allow flag value to set in session
     */    
    public static void setAllowExceptionResponse(WebAppAccess webAppAccess, boolean allow) {
  		HttpSession session = webAppAccess.getHttpServletRequest().getSession(true);
    	session.setAttribute(ALLOW_EXCEPTION_RESPONSE, new Boolean(allow));
    }

    public static boolean isFileUploadAllowed(HttpServletRequest request) {
    	
        // Passing false means checking never creates a session; with no session the answer is
        // false.
        HttpSession session = request.getSession(false);
        
        if (session != null) {
            Boolean tmp = null;
            // An attribute under this key that is not a Boolean throws ClassCastException here.
            if ((tmp = (Boolean) session.getAttribute(ALLOW_FILE_UPLOAD_TOKEN)) != null) {
                if (tmp) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Returns the subpath previously set by a call to 
     * the <code>allowFileUpload</code> method.
     * 
     * @param request the current <code>HttpServletRequest</code>.
     *
     * @return a <code>String</code> containing the subpath previously set
     * by the <code>allowFileUpload</code> or null if none.
     */
    public static String getFileUploadSubPath(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
    	if (session != null) {
    		// Null when allowFileUpload was never called in this session.
    		return (String)session.getAttribute(FILE_UPLOAD_SUBPATH);
    	}
    	return (null);
    }

    /**
     * Returns the boolean previously set by call to
     * the <code>setAllowExceptionResponse</code> method.
     *
     * @param request the current <code>HttpServletRequest</code>
     *
     * @return the flag previously set in the session, or false if none.
     */
    public static boolean getAllowExceptionResponse(HttpServletRequest request) {
        // Does not create a session; with none, or no flag stored, the result is false.
        HttpSession session = request.getSession(false);

        if (session != null) {
            Boolean tmp = null;
            if ((tmp = (Boolean) session.getAttribute(ALLOW_EXCEPTION_RESPONSE)) != null) {
                if (tmp) {
                    return true;
                }
            }
        }

        return false;
    }


}
