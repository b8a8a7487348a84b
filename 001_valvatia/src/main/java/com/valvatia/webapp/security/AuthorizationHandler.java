package com.valvatia.webapp.security;

import javax.servlet.http.HttpServletRequest;

/**
* Interface definition for all security handlers.
* @see com.valvatia.security.HandlerFactoryBase
*/
public interface AuthorizationHandler
{
    /**
    *
    * @param req HttpServletRequest  Request for the authorization
    * @param modelName String  name of the model we are being asked to authorize
    * @param roles String[] user roles associated with the model in the DD
    * @return true if this user is authorized for this model.  False if not and
    * no errors or exceptions occured in the process of determining if the user
    * is authorized or not.
    * @throws AuthorizationFailureException if this user is not authorized to
    *  access this model.  The message should contain any useful information
    * (e.g. username and model name)
    * @throws AuthorizationRequiresAuthenticationException if the user has not
    * yet been authenticated and if they were authenticated they might be
    * authorized for this model
    */
    public boolean isAuthorized(HttpServletRequest req, String modelName,
        String[] roles)
        throws AuthorizationFailureException, 
               AuthorizationRequiresAuthenticationException;
}
