package com.valvatia.methods.adapters.credentials;

import com.valvatia.webapp.WebAppAccess;

/**
 * CredentialStorageBase is a vanilla implementation of the 
 * CredentialStorage s interface, that provides a simple means of representing a
 * setting or obtaining the userd id and password used in a basic Portal
 * authentication scenario
 *
 */

public class CredentialStorageBase extends CredentialBase implements CredentialStorage 
{

    protected String resourceName = null;
 
    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setUserPasswordCredential(WebAppAccess webAppAccess, String userID, String password) {
        this.userID = userID;
        this.password = password;
    }

    /**
     * A credential counts as existing only when the user ID is non-null and non-empty; the
     * password is never checked, so a null password still counts.
     */
    public boolean doesCredentialExist(WebAppAccess webAppAccess) {
        boolean retVal = false;

        String userID = getUserID(webAppAccess);
        if (null != userID && userID.length() > 0) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Each call yields a new empty instance, so callers never share credential state.
     */
    public Object newInstance() {
        return new CredentialStorageBase();
    }
   
}
