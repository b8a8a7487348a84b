package com.valvatia.profiles.storagehandler;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.Message;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This class is the base class for all connection factory implementations.
 * It performs a variety of common functions implemented as final methods.
 * It also defines constants and abstract methods for the key elements
 * that define a connection factory implementation. <p>
 *
 * Mostly, the base class's public and protected final methods implement
 * common capabilities utilized by the public APIs of
 * any connection factory implementation. Subclasses must override the
 * protected <code>*Impl</code> methods to provide the
 * connection factory pool implementation-specific logic.  <p>
 *
 * This class also handles much of the logging associated with the connection
 * factory's methods.
 */
public abstract class BaseConnectionFactory
{
	/**
         * The name of the resource bundle for this class.
         */
        private static final String BASE_RESOURCE_FILE_NAME =
                "com.valvatia.profiles.storagehandler.BaseConnectionFactoryBundle";

         /**
         * The list of messages provided by this class's resource file. Used
         * for the sanity checking of the resource file's content.
         */
	 private static final String USING_CONNECTION_FACTORY = "USING_CONNECTION_FACTORY";
	 private static final String RETURNED_NULL_CONNECTION = "RETURNED_NULL_CONNECTION";

         /**
          * Keys that must be present in the bundle for initialization to proceed.
          */
         private static final String[] baseMessageNameArray =
        {
                USING_CONNECTION_FACTORY,
		RETURNED_NULL_CONNECTION
        };

	/**
         * The resource bundle for base connection factory messages.
         */
	private static ResourceBundle baseFactoryResource;



	/**
         * Subclasses implement this <code>Impl</code> method instead of the
         * public version, <code>getFactoryVersion()</code>. This rule applies
         * to all of the public interfaces specified by this connection factory's
         * present associated base class.
         *
         * @see #getFactoryVersion
         */
	protected abstract String getFactoryVersionImpl();

        /**
         * Typical usage of this method is to record the version of the connection
         * factory implementation. Any connection factory capability requiring
         * different behavior across versions of a particular connection factory
         * implementation can use this method for detecting version-specific
         * behavior.
         *
         * @return a non-<code>null</code> <code>String</code> to
         *         identify the running connection factory implementation's version
         */
	public String getFactoryVersion()
	{
		String version = getFactoryVersionImpl();
		// Null or empty falls back to "Unknown", as in the audit handler.
		return ((version == null) || (0 == version.length()))
                    ? "Unknown"
		    : version;
	}



	/**
         * Subclasses implement this <code>Impl</code> method instead of the
         * public version, <code>getFactoryProvider()</code>. This rule applies
         * to all of the public interfaces specified by this connection factory's
         * present associated base class.
         *
         * @see #getFactoryProvider
         */
	protected abstract String getFactoryProviderImpl();

        /**
         * Returns a non-<code>null</code> <code>String</code> to identify
         * the present connection factory implementation's provider.  Typical usage
         * of this method is to log the provider providing a particular connection
	 * factory implementation in use.
         *
         * @return a non-<code>null</code> <code>String</code> to identify
         *         the provider of the present connection factory implementation
         */
	public String getFactoryProvider()
	{
		// Same fallback as the version: null or empty becomes "Unknown".
		String provider = getFactoryProviderImpl();
		return ((provider == null) || (0 == provider.length()))
                    ? "Unknown"
		    : provider;
	}



        /**
         * Loads the base resource bundle for this class and logs an
	 * informative message. This method is synchronized to prevent multiple
	 * threads from duplicating this work.
         */
	private synchronized void initializeBase ()
                throws StorageHandlerException
	{
		synchronized (BaseConnectionFactory.class) {
		try
		{
			// The bundle lives in a static field shared across instances. After the first
			// successful load, later factories skip loading, the content check and the startup log
			// line.
			if (baseFactoryResource != null)
				return;

			// Load this class's resource bundle.

			ResourceBundle bundle =
                                ResourceBundle.getBundle(BASE_RESOURCE_FILE_NAME);

                        // Perform sanity checking against the resource bundle's
                        // content.

                        if (! Utilities.sanityCheckBundleContent (getClass().getName(),
                                BASE_RESOURCE_FILE_NAME,
                                bundle,
                                baseMessageNameArray))
                        {
                                // The content check failed, so initialization stops rather than
                                // running with messages that later lookups would not find.
                                String message = Message.format(
                                        "Aborting the initialization of class {0} due to inconsistencies in the "
                                        + "resource bundle named {1}.",
                                        getClass().getName(),
                                        BASE_RESOURCE_FILE_NAME);

                                throw(new StorageHandlerException(message));
                        }

			baseFactoryResource = bundle;

			// Record this factory.

			String message = Message.format(baseFactoryResource,
				USING_CONNECTION_FACTORY,
				getFactoryVersion(),
				getClass().getName(),
				getFactoryProvider());

			final int logLevel = Severity.INFORMATION;
			final int logComponent = Component.SERVER;
			LogEvent.writeLogEntry (logLevel, logComponent, message);
		}

		catch (MissingResourceException mre)
		{
			// The message is logged before the throw, so the missing bundle appears in the log
			// even if the caller discards the exception.
			String message = Message.format(
				"Resource file {0} was not found for class {1}.",
				BASE_RESOURCE_FILE_NAME,
				getClass().getName());

			LogEvent.writeLogEntry (Severity.SEVERE, Component.SERVER, message);
			throw(new StorageHandlerException(message));
		}
		}
	}



	/**
	 * Subclasses implement this abstract version of the
	 * <code>initialize()</code> method instead of the public version.
	 * Subclasses generally implement this abstract method only if the
	 * model document provides no initialization parameters for the
	 * implementation class.
	 *
	 * @see BaseConnectionFactory#initialize()
	 */
	protected abstract void initializeImpl()
		throws StorageHandlerException;



        /**
         * Initializes the connection factory.
         *
         * @exception StorageHandlerException when initialization fails
         */
	protected void initialize()
		throws StorageHandlerException
	{
		// Load the base resources, which logs initial information.

		initializeBase();
		// Unlike initialize(Properties), this always calls the no-argument hook directly, after
		// the base bundle is loaded.
		initializeImpl();
	}



	/**
	 * Subclasses implement this abstract version of the
	 * <code>initialize(Properties)</code> method instead of the public
	 * version.
	 *
	 * @see BaseConnectionFactory#initialize(Properties)
	 */
	protected abstract void initializeImpl(Properties initializationProperties)
		throws StorageHandlerException;



        /**
         * Initializes the connection factory.
         *
         * @exception StorageHandlerException when initialization fails
         */
	protected void initialize (Properties initializationProperties)
		throws StorageHandlerException
	{
		// Load the base resources, which logs initial information.

		initializeBase();

		// Only one hook runs. A null properties object selects the no-argument hook.
		if (initializationProperties == null)
			initializeImpl();
		else
			initializeImpl (initializationProperties);
	}



	/**
	 * Acquires a database connection in an implementation-specific manner.
	 *
	 * @return a usable database connection
	 *
	 * @throws SQLException
	 *     thrown when a database error occurs.
	 * @throws StorageHandlerException
	 *         thrown when a error occurs in acquiring the connection;
	 *         only thrown when there's no underlying SQLException.
	 */
	protected abstract Connection acquireImpl()
		throws SQLException,
		    StorageHandlerException;



	/**
	 * Acquires a database connection in an implementation-specific manner.
	 *
	 * @return a usable database connection
	 *
	 * @throws SQLException
	 *     thrown when a database error occurs.
	 * @throws StorageHandlerException
	 *         thrown when a error occurs in acquiring the connection;
	 *         only thrown when there's no underlying SQLException.
	 */
	public Connection acquire ()
		throws SQLException,
		    StorageHandlerException
	{
		// Delegate to the implementation.
                
		// Return the obtained connection.

		return acquireImpl();
	}



	/**
	 * Releases a database connection in an implementation-specific manner.
	 *
	 * @param connection
	 *	A database connection obtained from the
	 *      <code>acquire()</code> operation.
	 *
	 * @throws SQLException
	 *     thrown when a database error occurs.
	 * @throws StorageHandlerException
	 *         thrown when a error occurs in releasing the connection
	 */
	public abstract void releaseImpl (Connection connection)
		throws SQLException,
		    StorageHandlerException;



	/**
	 * Disposes of a database connection in an implementation-specific manner.
	 *
	 * @param connection
	 *	A database connection obtained from the
	 *      <code>acquire</code> operation.
	 *
	 * @throws SQLException
	 *     thrown when a database error occurs.
	 * @throws StorageHandlerException
	 *         thrown when a error occurs in releasing the connection
	 */
	public void release (Connection connection)
		throws SQLException,
		    StorageHandlerException
	{
		// Validate the connection parameter.

		if (connection == null)
		{
			// A null connection is only logged, not released.

			String message = baseFactoryResource
				.getString(RETURNED_NULL_CONNECTION);

			// No exception is raised for a null connection, and the caller continues normally. The
			// message lookup needs the base bundle loaded by initialize().
			final int logLevel = Severity.DEBUG;
			final int logComponent = Component.SERVER;
			LogEvent.writeLogEntry (logLevel, logComponent, message);
		}
		else
		{
			// Delegate to the implementation-specific releaseImpl().

	                releaseImpl (connection);
		}
	}
}
