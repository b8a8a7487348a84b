/*
 * Keeps one eagerly created instance. getHandler is synchronized and casts what the inherited
 * getClassInstance returns, turning a class of the wrong type into SecurityHandlerException.
 */
package com.valvatia.webapp.security;

import com.valvatia.security.HandlerFactoryBase;
import com.valvatia.security.SecurityHandlerException;

/**
 * Singleton that builds known-roles handlers from the class named in
 * valvatia.security.KnownRolesHandler.
 */
public class KnownRolesHandlerFactory extends HandlerFactoryBase
{
	private static KnownRolesHandlerFactory instance = new KnownRolesHandlerFactory();

	public static KnownRolesHandlerFactory getInstance()
	{
		return instance;
	}

	private KnownRolesHandlerFactory()
	{
		super();
	}

	public synchronized KnownRolesHandler getHandler(String className)
		throws SecurityHandlerException
    {
        try {
    		return (KnownRolesHandler) getClassInstance(className);
        }
        catch (ClassCastException e){
            // The ClassCastException text becomes the message; the original exception is not kept
            // as the cause.
            throw new SecurityHandlerException(e.toString());
        }
	}

	protected String buildHandlerName(String id)
    {
        return id;
    }

}
