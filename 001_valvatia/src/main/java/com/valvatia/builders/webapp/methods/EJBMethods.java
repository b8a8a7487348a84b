/*
 * Manages lookup of one named EJB for a web app, without any home cache. The environment is filled
 * lazily through the web app callback name + "InitializeEnvironment", and the initial context is
 * built from it. Home and remote objects are kept as web app variables under name + "Home" and
 * name. setContext and setEnvironment inject prepared objects, which skips the lazy building.
 * remoteConstructor reuses a stored Handle while it still resolves and otherwise creates a new
 * bean.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

import java.io.Serializable;
import java.util.Hashtable;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBMethods implements Serializable
{
	private String name;
	private String jndiHomeName;
	private boolean useCustomConstructor;
	private String constructorName;
	
	public EJBMethods()
	{
	}

	public void initialize( String name, String jndiHomeName, String useCustomConstructor, String constructorName )
    {
       this.name = name;
       this.jndiHomeName = jndiHomeName;
       this.useCustomConstructor = false;
       // Only the exact lowercase "true" enables the custom constructor; "TRUE" or null leave it
       // off.
       if (useCustomConstructor != null && useCustomConstructor.equals("true"))
    	   this.useCustomConstructor = true;
       this.constructorName = constructorName;
    }
	
	private transient boolean okayToInitializeEnvironment = false;
	
	public void initializeEnvironment( String providerURL, String initialContextFactory, String securityPrincipal, String securityCredentials )
	{
		// Effective only while getEnvironment runs its callback; null or empty values are skipped.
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
		}
	}

	private transient Context ctx;
 
	public Context getContext(WebAppAccess waa) throws NamingException
	{
		if (ctx == null)
		{
			boolean bEnv = false; 
			Hashtable e = getEnvironment(waa);
			if (e != null)
			{
				bEnv = true;
				String url=(String)e.get(Context.PROVIDER_URL);
				String factory=(String)e.get(Context.INITIAL_CONTEXT_FACTORY);
				String username=(String)e.get(Context.SECURITY_PRINCIPAL);
				String password=(String)e.get(Context.SECURITY_CREDENTIALS);
				// When all four standard keys are empty or missing, any other keys are ignored and
				// a default InitialContext is built.
				if( (url == null || url.equals("")) &&
					(factory == null || factory.equals("")) &&
					(username == null || username.equals("")) &&
					(password == null || password.equals("")) )
				bEnv = false;
			}
			if (bEnv)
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
    
    /**
     * An injected context is used as is; getContext builds one only while this field is null.
     */
    public void setContext(Context ctx)
    {
    	this.ctx = ctx;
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
	
	/**
	 * A non-null environment set here means getEnvironment never runs the InitializeEnvironment
	 * callback.
	 */
	public void setEnvironment(Hashtable env)
	{
		this.env = env;
	}

	public Object homeConstructor(WebAppAccess waa) throws NamingException
	{
		Object home = null;
		home = getContext(waa).lookup(jndiHomeName);
		return home;
	}

	/**
	 * homeConstructor only looks the home up; storing it under name + "Home" is done through
	 * setHome.
	 */
	public Object getHome(WebAppAccess waa) throws Exception 
	{
		return waa.getVariables().getObject(name + "Home");
	}

	public void setHome(WebAppAccess waa, Object home) 
	{
		waa.getVariables().setObject(name + "Home", home);
	}
	
	private Handle remoteHandle = null;

	public void clearRemoteHandle(WebAppAccess waa)
	{
		// Clearing both the variable and the handle makes the next remoteConstructor call create a
		// new bean.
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
				// On failure the stale handle is dropped and a new remote is created below.
				rem = remoteHandle.getEJBObject();
			}
			catch(Exception e)
			{
				remoteHandle = null;
				
			}
		}
		if (remoteHandle == null)
		{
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
				// A result that is not an EJBObject throws here and is ignored, leaving the handle
				// null, so the next call creates a new bean.
				EJBObject o = (EJBObject) rem;
				remoteHandle = o.getHandle();
			}
			catch (Exception e)
			{

			}
		}

		return rem;
	}
	
	public Object getRemote(WebAppAccess waa) throws Exception 
	{
		return waa.getVariables().getObject(name);
	}

	public void setRemote(WebAppAccess waa, Object rem) 
	{
		waa.getVariables().setObject(name, rem);
	}
	
	public void remoteRemoveObjectRef(WebAppAccess waa) 
	{
		try
		{
			// Any failure, including a missing variable, is ignored and leaves the handle
			// unchanged; the variable stored under name is not cleared.
			EJBObject obj = (EJBObject) getRemote(waa);
			obj.remove();
			this.remoteHandle = null;
		}
		catch(Exception e)
		{

		}

	}
	    	
}
