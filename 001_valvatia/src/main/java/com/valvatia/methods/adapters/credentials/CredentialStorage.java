package com.valvatia.methods.adapters.credentials;

import com.valvatia.util.IExemplar;
import com.valvatia.webapp.WebAppAccess;

/**
 * Defines the functionality needed to access a secure repository
 * for authentication information such as a user id and password
 *
 * @see Credential
 */

public interface CredentialStorage extends Credential, IExemplar {

    /**
     * Gets the resource name to be associated with
     * this credential
     *
     * @return the resource name to be associated with this credential
     */
    public String getResourceName();


    /**
     * Sets the resource name to be associated with this credential
     *
     * @param resourceName to be associated with this credential
    */
    public void setResourceName(String resourceName);

    /**
     * Sets the user mapping credential(s), such as a userID and password,
     * that will be associated with the resource name
     *
     * @param webAppAccess the webAppAccess instance to be used to set the credential
     * @param userID the userID to be associated with the resource name
     *
     * @param password the password to be associated with the resource name;
     * this value may be null if only a user name is desired to be associated
     * with the resource name
     */
    public void setUserPasswordCredential(WebAppAccess webAppAccess, String userID, String password);

    /**
     * Indicates whether or not the resource being referenced has an associated
     * credential
     *
     * @param webAppAccess the webAppAccess instance to be used in determining the
     * existence of the Credential
     * @return true if the Credential exists; false if it does not
     */
    public boolean doesCredentialExist(WebAppAccess webAppAccess);
}
