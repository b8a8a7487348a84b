package com.valvatia.methods.adapters.credentials;

import com.valvatia.webapp.WebAppAccess;

/**
 * Defines a minimal set of functions that must be used
 * to get the underlying authentication informaton used by a credential object
 */

public interface Credential {

    /**
     * Gets the userID to be used for authentication
     *
     * @param webAppAccess the webAppAccess instance to be used to access the underlying
     * credential value
     * @return the userID to be used to for authentication
     */
    public String getUserID(WebAppAccess webAppAccess);

    /**
     * Gets the password to be used for authentication
     *
     * @param webAppAccess the webAppAccess instance to be used to access the underlying
     * credential value
     * @return the password to be used to for authentication
     */
    public String getPassword(WebAppAccess webAppAccess);
}
