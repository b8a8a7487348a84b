/*
 * Gives static access to one known-roles handler, built on first use from the class named in
 * valvatia.security.KnownRolesHandler and reused by every later call. Both public methods run
 * initKnownRolesHelper first; it is synchronized and returns at once after a successful setup.
 */
package com.valvatia.webapp.security;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.security.SecurityHandlerException;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.Iterator;

public class KnownRolesUtils
{
    private static KnownRolesHandler knownRolesHandler = null;

    /**
     * Volatile so the unlocked check in the public methods sees a completed setup; it is set only
     * after the handler is built.
     */
    private static volatile boolean initialized = false;

    /**
    *   The known roles handler configured in the properties
    */
    private static String knownRolesHandlerClass = null;

    private static synchronized void initKnownRolesHelper()
    {
        if (initialized) {
            return;
        }
        String tmp;
        tmp = BSConfig.getProperty("valvatia.security.KnownRolesHandler");
        if (tmp != null) {
            knownRolesHandlerClass = tmp;
            try {
                knownRolesHandler =
                    KnownRolesHandlerFactory.getInstance().getHandler(knownRolesHandlerClass);
            }
            catch (SecurityHandlerException she) {
                LogEvent.writeLogEntry(Severity.ERROR, Component.SECURITY, she);
                // A handler that cannot be built is logged and rethrown unchecked; initialized
                // stays false, so the next call tries again.
                throw new WebAppRuntimeException(she);
            }
        }
        initialized = true;
    }

    public static String getRoleType()
    {
        if (!initialized) {
            initKnownRolesHelper();
        }
        // Needs valvatia.security.KnownRolesHandler to be set, since no handler is created
        // without it.
        return knownRolesHandler.getRoleType();
    }

    public static Iterator getKnownRoles()
    {
        if (!initialized) {
            initKnownRolesHelper();
        }
        return knownRolesHandler.getKnownRoles();
    }

}
