/*
 * Eagerly created singleton that turns a class name into an AuthorizationHandler through the
 * inherited getClassInstance. getHandler is synchronized, and a class that does not implement the
 * interface surfaces as SecurityHandlerException carrying the cast error's text. buildHandlerName
 * returns the id unchanged.
 */
package com.valvatia.webapp.security;

import com.valvatia.security.HandlerFactoryBase;
import com.valvatia.security.SecurityHandlerException;

public class AuthorizationHandlerFactory extends HandlerFactoryBase
{
	private static AuthorizationHandlerFactory instance = new AuthorizationHandlerFactory();

	public static AuthorizationHandlerFactory getInstance()
	{
		return instance;
	}

	private AuthorizationHandlerFactory()
	{
		super();
	}

	public synchronized AuthorizationHandler getHandler(String className)
		throws SecurityHandlerException
    {
        try {
    		return (AuthorizationHandler) getClassInstance(className);
        }
        catch (ClassCastException e){
            throw new SecurityHandlerException(e.toString());
        }
	}

	protected String buildHandlerName(String id)
    {
        return id;
    }
    
}
