package com.valvatia.methods.adapters.credentials;

import com.valvatia.webapp.WebAppAccess;

/**
 * CredentialBase is a vanilla implementation of the Credential
 * interface, that provides a simple means of representing the
 * userd id and password used in a basic Portal authentication
 * scenario
 *
 */

public class CredentialBase implements Credential {

    /**
     * Both fields start null and are only set through the setters or subclasses; the getters
     * return them as stored and ignore the WebAppAccess argument.
     */
    protected String userID = null;
    protected String password = null;

    public String getUserID(WebAppAccess webAppAccess) {
        return userID;
    }

    public String getPassword(WebAppAccess webAppAccess) {
        return password;
    }

    protected void setPassword(WebAppAccess webAppAccess, String password) {
        this.password = password;
    }

    protected void setUserID(WebAppAccess webAppAccess, String userID) {
        this.userID = userID;
    }

}
