/*
 * Manages lookup of one named EJB for a web app: its JNDI environment, initial context, home
 * object, and a remote bean reused through its Handle. getEnvironment fills the environment by
 * calling the web app method name + "InitializeEnvironment" while a guard flag lets
 * initializeEnvironment accept values. homeConstructorUseCache caches homes in a map shared by all
 * instances, keyed by JNDI name plus the server key recorded by initializeEnvironment. Context,
 * environment and flag are transient, so they are rebuilt on first use after deserialization.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.webapp.WebAppAccess;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBCallMethods implements Serializable
{
	private String name;
	private String jndiHomeName;
	private boolean useCustomConstructor;
	private String constructorName;
	private String serverKey;
	/**
	 * Static, so it is shared by every instance in the JVM; flushHomeCache swaps in a new map.
	 */
	private static Hashtable homeCache = new Hashtable();
	

	public void initialize( String name, String jndiHomeName, String useCustomConstructor, String constructorName )
	{
		this.name = name;
		this.jndiHomeName = jndiHomeName;
		this.constructorName = constructorName;

		// Boolean(String) is true only for "true" in any letter case; anything else, including
		// null, leaves the custom constructor off.
		Boolean b = new Boolean(useCustomConstructor);
		this.useCustomConstructor = b.booleanValue();
	}

	private transient boolean okayToInitializeEnvironment = false;

	public void initializeEnvironment( String serverName, String providerURL, String initialContextFactory, String securityPrincipal, String securityCredentials )
	{
		// Calls outside the getEnvironment callback are ignored. Null or empty values are skipped
		// and leave their key unset.
		if ( !okayToInitializeEnvironment )
			return;
		if ( env != null )
		{
			if(providerURL != null && !providerURL.equals("")) 
				env.put(Context.PROVIDER_URL, providerURL);

			if(initialContextFactory != null && !initialContextFactory.equals("")) 
				env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);

			if(securityPrincipal != null && !securityPrincipal.equals("")) 
				env.put(Context.SECURITY_PRINCIPAL,securityPrincipal);

			if(securityCredentials != null && !securityCredentials.equals("")) 
				env.put(Context.SECURITY_CREDENTIALS, securityCredentials);
			// Concatenation turns nulls into "null", so URL "u" with no principal or credentials
			// gives the key "unullnull".
			serverKey = providerURL + securityPrincipal + securityCredentials;
		}
	}

	private transient Context ctx;
 
	public Context getContext(WebAppAccess waa) throws NamingException
	{
		if (ctx == null)
		{
			Hashtable e = getEnvironment(waa);

			// remove any values set to null or "null" before creating the InitialContext
			Enumeration keyEnum = e.keys();
			while(keyEnum.hasMoreElements()){
				Object key = keyEnum.nextElement();
				Object obj = e.get(key);
				// Entries whose value is the string "null" are dropped, and an empty environment
				// yields a default InitialContext.
				if (obj == null || obj.equals("null")){
					e.remove(key);
				}
			}

			if (e != null && !e.isEmpty())
			{
				ctx = new InitialContext(e);
			}
			else
			{
				ctx = new InitialContext();
			}
		}

		return ctx;
	}

	private transient Hashtable env;

	public Hashtable getEnvironment(WebAppAccess waa)
	{
		if (env == null)
		{
			env = new Hashtable();

			okayToInitializeEnvironment = true;
			waa.callMethod(name + "InitializeEnvironment");
			okayToInitializeEnvironment = false;
		}

		return env;
	}

	public Object homeConstructorUseCache(WebAppAccess waa) throws NamingException
	{
		// Called first so that initializeEnvironment has set serverKey before it becomes part of
		// the cache key.
		getEnvironment(waa);
		Object ejbHome = homeCache.get(jndiHomeName + serverKey);
		if (ejbHome == null)
		{
			ejbHome = getContext(waa).lookup(jndiHomeName);
			homeCache.put(jndiHomeName + serverKey, ejbHome);
		}

		return ejbHome;
	}

	public Object homeConstructor(WebAppAccess waa) throws NamingException
	{
		Object home = null;
		home = getContext(waa).lookup(jndiHomeName);
		return home;
	}
	
	/**
	 * Very simple, but clears out current home cache info.
	 */
	public void flushHomeCache()
	{
		homeCache = new Hashtable();
	}
	
	private Handle remoteHandle = null;

	public void clearRemoteHandle(WebAppAccess waa)
	{
		waa.getVariables().setObject(name, null);
		remoteHandle =null;
	}
	public Object remoteConstructor(WebAppAccess waa)
	{
		Object rem = null;
		if (remoteHandle != null)
		{
			try
			{
				// On failure the trace is printed, the handle is dropped and the bean is recreated.
				rem = remoteHandle.getEJBObject();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				remoteHandle = null;
			}
		}
		if (remoteHandle == null)
		{
			// A new bean comes from the configured constructor method or from name +
			// "Home.create". Its Handle is kept only when the result is an EJBObject, so later
			// calls can reuse the bean.
			if (useCustomConstructor)
			{
				rem = waa.callMethod(constructorName);
			}
			else
			{
				rem = waa.callMethod(name + "Home.create");
			}

			try
			{
				if (rem instanceof EJBObject)
				{
					EJBObject o = (EJBObject) rem;
					remoteHandle = o.getHandle();
				}
			}
			catch (Exception e)
			{
				// A failure to get the handle is only logged; the new remote is still returned,
				// and the next call creates another.
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, 
					Component.SERVICE, 
					Messages.getString("EJBCallMethods.Problem_getting_EJB_remote_handle"), //$NON-NLS-1$
					e);
			}
		}

		return rem;
	}
}
