/*
 * Grants access when the request's signed-in user holds any one of the model's roles; it returns
 * true or throws, never false.
 */
package com.valvatia.webapp.security;

import com.valvatia.util.IExemplar;

import javax.servlet.http.HttpServletRequest;

public class RoleAuthorizationHandler implements AuthorizationHandler, IExemplar
{
    public RoleAuthorizationHandler()
    {
    }

    public boolean isAuthorized(HttpServletRequest req, String modelName, String[] roles)
        throws AuthorizationFailureException, AuthorizationRequiresAuthenticationException
    {
        // No roles listed means the model is open, even to anonymous users.
        if ((roles == null) || (roles.length <= 0)) {
            return true;
        }
        String user = req.getRemoteUser();
        if ((user == null) || (user.length() == 0)) {
            // An absent or empty remote user asks for sign-in rather than denying outright.
            throw new AuthorizationRequiresAuthenticationException("RoleAuthorizationHandler");
        }
        for (int i = 0; i < roles.length; i++) {
            if (req.isUserInRole(roles[i])) {
                return true;
            }
        }
        throw new AuthorizationFailureException("RoleAuthorizationHandler");
    }


    // IExemplar methods
    public Object newInstance()
    {
        return new RoleAuthorizationHandler();
    }

}
