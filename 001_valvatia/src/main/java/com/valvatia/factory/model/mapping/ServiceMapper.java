package com.valvatia.factory.model.mapping;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.Hashtable;
import java.util.Map;

/**
 * Superclass for objects that map service ids to other service ids.
 *
 * Getting the running instance of the mapper is done by calling
 * getInstance(), which returns the service mapper specified by the
 * property
 *	valvatia.service.mapper.class
 * or a BaseServiceMapper if that property is not set.
 */
public abstract class ServiceMapper
{
	public static final String SERVICE_MAPPER_CLASS_PROPERTY = "valvatia.service.mapper.class";

	private static volatile ServiceMapper instance = null;

	/**
	 * Return the only instance of ServiceMapper.
	 */
	public static ServiceMapper getInstance()
		throws Exception
	{
		// Unsynchronized fast path; createInstance rechecks under the class lock, so concurrent
		// first calls still build only one mapper.
		ServiceMapper result = instance;
		if ( result == null )
		{
			synchronized ( ServiceMapper.class )
			{
				createInstance();
				result = instance;
			}
		}
		return result;
	}

	/**
	 * Given an id of a service, return the id of the real service
	 */
	public String getService( String modelID )
	{
		return getService( modelID, null );
	}

	/**
	 * Given the id of a service and some parameters, return the id of the real service
	 */
	public abstract String getService( String modelID, Map parameterValues );

	/**
	 * Cause the current instance to be deleted and a new instance instantiated.
	 */
	public static synchronized void reset()
	{
		// The next getInstance call builds a fresh mapper, re-reading the configured class and,
		// for BaseServiceMapper, its mapping files.
		instance = null;
	}

	protected ServiceMapper()
	{
	}

	private static synchronized void createInstance()
		throws Exception
	{
		if( instance!=null )
		{
			return;
		}

		// An unset property falls back to BaseServiceMapper. A configured class must extend
		// ServiceMapper, or the cast throws ClassCastException.
		String className = BSConfig.getProperty( SERVICE_MAPPER_CLASS_PROPERTY );
		if ( className == null )
		{
			instance = new BaseServiceMapper();
		}
		else
		{
			instance = (ServiceMapper)DynamicClassLoader.getClassInstance( className );
		}
	}

	// test methods for the ServiceMapper class
	public static void main( String[] args )
	{
		// Prints what "Foo" maps to under each of three role parameter values.
		try
		{
			ServiceMapper reg = ServiceMapper.getInstance();
			String id = "Foo";
			String[] roles = { "manager", "executive", "user" };
			for( int i=0; i<roles.length; i++ )
			{
				Hashtable params = new Hashtable();
				params.put( "role", roles[i] );
				String newID = reg.getService( id, params );
				System.out.println( id+" --> "+newID );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public static void test1()
	{
		try
		{
			SourceModelManager.getManager();
			ServiceMapper reg = ServiceMapper.getInstance();
			String[] ids =
			{
				"services/interface/DoTheJob",
				"Svc1",
			};
			for( int i=0; i<ids.length; i++ )
			{
				String id = ids[i];
				String newID = reg.getService( id );
				System.out.println( id+" --> "+newID );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public static void test2()
	{
		try
		{
			WebAppUtils.getWebApp("SvcMapDesignTest",null);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
}
