package com.valvatia.webapp.security;

import java.util.Iterator;

/**
* Interface definition for all known roles handlers.
* @see com.valvatia.security.HandlerFactoryBase
* @see com.valvatia.webapp.security.KnownRolesHandlerFactory
*/
public interface KnownRolesHandler
{
    /**
    * Get the name that should be displayed to the user for this list of roles
    * @return the name that should be displayed to the user
    *
    */
    public String getRoleType();

    /**
    * Get the list of known roles that a user could be assigned
    * @return Iterator  list of known roles
    */
    public Iterator getKnownRoles();
}
