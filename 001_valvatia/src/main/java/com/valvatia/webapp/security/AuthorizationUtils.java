/*
 * Decides whether a request may run a named model. Both public methods first reject a direct call
 * to a contained model. checkAuthorization then finds a handler class, from the session or else
 * from configuration, and asks it. It records each grant as a timestamp in the session, so later
 * checks within the lifetime skip the handler. With no handler named anywhere, every request that
 * passes the contained check is allowed.
 */
package com.valvatia.webapp.security;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.security.SecurityHandlerException;
import com.valvatia.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AuthorizationUtils
{
    /**
     * Milliseconds; the default is 15 * 60 * 1000 = 900000, replaced by the configured value in
     * minutes.
     */
    private static long authorizationCacheLifetime = 15 * 60 * 1000;    // 15 mins * seconds * ms
    private static final String authzCachePrefix = "valvatia.AZ_";

    private static final String OPTIONAL_AUTHZ_HANDLER =
        "valvatia.security.authorization.optionalHandler";


    /**
     * Set only at the end of setup, so a throw leaves it false and the next call runs setup again.
     */
    private static boolean initialized = false;

    /**
    *   The authorization handler configured in the properties
    */
    private static String configuredAuthorizationHandler = null;

    private static synchronized void initAuthorizationHelper()
    {
        if (initialized) {
            return;
        }
        String tmp;
        tmp = BSConfig.getProperty("valvatia.security.authorization.cachelifetime");
        if (tmp != null) {
            // Minutes to ms: "30" gives 30 * 60 * 1000 = 1800000; a non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            authorizationCacheLifetime = Long.parseLong(tmp) * 60 * 1000;
        }
        tmp = BSConfig.getProperty(OPTIONAL_AUTHZ_HANDLER);
        if (tmp != null) {
            configuredAuthorizationHandler = tmp.trim();
            // A configured handler is accepted only when the UseObsoleteUnsupportedHandler flag is
            // true; otherwise setup throws, naming the property and its value.
            if (!BSConfig.getPropertyBoolean("valvatia.security.authorization.UseObsoleteUnsupportedHandler")) {
                throw new AuthorizationFailureException(
                    new UnsupportedOperationException(
                        OPTIONAL_AUTHZ_HANDLER + '=' + tmp)
                );
            }
        }

        initialized = true;
    }

    public static void checkContainedAuthorization(HttpServletRequest req, String modelName,
        String containedProp, boolean callIsContained)
    throws AuthorizationFailureException, AuthorizationRequiresAuthenticationException
    {
        if (!initialized) {
            initAuthorizationHelper();
        }
        // Only the exact string "true" marks a model contained, and then only a contained call may
        // reach it.
        if ( (!callIsContained) && (containedProp != null) &&
            (containedProp.equals("true")) ) {
            throw new AuthorizationFailureException(
                StringUtil.printf(Messages.getString("AuthorizationUtils.0"), //$NON-NLS-1$
                    modelName));
        }
    }

    public static void checkAuthorization(HttpServletRequest req, String modelName,
        String containedProp, String[] roles, boolean callIsContained)
    throws AuthorizationFailureException, AuthorizationRequiresAuthenticationException
    {
        if (!initialized) {
            initAuthorizationHelper();
        }
        if ( (!callIsContained) && (containedProp != null) &&
             (containedProp.equals("true")) ) {
            throw new AuthorizationFailureException(
                StringUtil.printf(Messages.getString("AuthorizationUtils.0"), //$NON-NLS-1$
                    modelName));
        }

        /**
        *   determine if we need to call an authorization handler or just
        *   let this call proceed.  An authorization handler stored in the
        *   session takes precedence over the one configured in the properties.
        */
        HttpSession session = req.getSession(false);
        String authzHandlerClass = null;
        if (session != null) {
            authzHandlerClass = (String)session.getAttribute(OPTIONAL_AUTHZ_HANDLER);
        }
        // An absent or empty session value falls back to the configured handler; getSession(false)
        // above never creates a session.
        if ((authzHandlerClass == null) || (authzHandlerClass.length() == 0)) {
            authzHandlerClass = configuredAuthorizationHandler;
        }
        if (authzHandlerClass == null) {
            return; // no authorization handler; anyone can run anything
        }

        // Without a session the handler is asked on every call and nothing is cached.
        if ((session == null) || !alreadyAuthorized(session, modelName)) {
            AuthorizationHandler authzHandler;
            try {
                authzHandler = AuthorizationHandlerFactory.getInstance().getHandler(authzHandlerClass);
            }
            catch (SecurityHandlerException she) {
                // A handler that cannot be built denies access: the error is logged and rethrown
                // as a failure.
                LogEvent.writeLogEntry(Severity.ERROR, Component.SECURITY, she);
                throw new AuthorizationFailureException(she.toString());
            }
            /**
            *   Let the handler figure out if we are authorized.
            */
            boolean authorized = authzHandler.isAuthorized(req, modelName, roles);
            // A false result becomes a logged failure whose message is the model name.
            if (!authorized) {
                AuthorizationFailureException e = new AuthorizationFailureException(modelName);
                LogEvent.writeLogEntry(Severity.ERROR, Component.SECURITY, e);
                throw e;
            }
            else if (session != null) {
                cacheAuthorization(session, modelName);
            }
        }
    }

    /**
     * The key is the prefix plus the model name, for example "valvatia.AZ_" + "Orders". A grant
     * exactly one lifetime old still counts.
     */
    private static boolean alreadyAuthorized(HttpSession session, String id)
    {
        id = StringUtil.strcat(authzCachePrefix, id);
        // The key ignores roles and handler, so one grant covers any later check of that model
        // until it expires.
        Long tmpTS = (Long)session.getAttribute(id);
        if (tmpTS == null) {
            return false;
        }
        // With 900000 ms: granted at t and asked at t+900000 gives 900000, not greater, so true;
        // at t+900001 it is false.
        if (System.currentTimeMillis()-tmpTS > authorizationCacheLifetime) {
            return false;
        }
        return true;
    }

    private static void cacheAuthorization(HttpSession session, String id)
    {
        id = StringUtil.strcat(authzCachePrefix, id);
        // A new grant overwrites the old timestamp, renewing it.
        session.setAttribute(id,new Long(System.currentTimeMillis()));
    }
}
