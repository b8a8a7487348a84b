package com.valvatia.profiles.storagehandler;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.Message;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This connection factory implementation extracts database connections from
 * a J2EE DataSource obtained through a JNDI context.
 */
public class J2eeDataSourceConnectionFactoryImpl
    extends BaseConnectionFactory
{
    /**
     * The property name for the name of the JNDI DataSource from which to
     * extract connections.
     */
    public static final String DATASOURCE_PROPERTY_NAME =
	"valvatia.profiles.storage.connectionFactory.j2eeDataSource";



    /**
     * The factory version.
     */
    private static final String FACTORY_VERSION = "1.0.0";



    /**
     * The factory provider.
     */
    private static final String FACTORY_PROVIDER = "Example Vendor";



    /**
     * The name of the resource file.
     */
    private static final String RESOURCE_FILE_NAME =
	"com.valvatia.profiles.storagehandler." +
	    "J2eeDataSourceConnectionFactoryBundle";



        /**
         * The list of messages provided by this class's resource file. Used
         * for the sanity checking of the resource file's content.
         */
	 private static final String NO_INITIAL_JNDI_CONTEXT = "NO_INITIAL_JNDI_CONTEXT";
	 private static final String DATASOURCE_LOOKUP_FAILED = "DATASOURCE_LOOKUP_FAILED";
	 private static final String CONTEXT_CLOSE_FAILED = "CONTEXT_CLOSE_FAILED";
	 private static final String ACQUIRE_NOT_INITIALIZED = "ACQUIRE_NOT_INITIALIZED";
	 private static final String RELEASE_NOT_INITIALIZED = "RELEASE_NOT_INITIALIZED";
	 private static final String DATASOURCE_NAME_NOT_SET = "DATASOURCE_NAME_NOT_SET";
	 private static final String DATASOURCE_NAME_IS_BLANK = "DATASOURCE_NAME_IS_BLANK";

        /**
         * Every key here must be present in this class's bundle or initialization aborts.
         */
        private static final String[] messageNameArray =
        {
              NO_INITIAL_JNDI_CONTEXT,
		DATASOURCE_LOOKUP_FAILED,
		CONTEXT_CLOSE_FAILED,
		ACQUIRE_NOT_INITIALIZED,
		RELEASE_NOT_INITIALIZED,
		DATASOURCE_NAME_NOT_SET,
		DATASOURCE_NAME_IS_BLANK
        };

	/**
         * The resource bundle our messages.
         */
	private static ResourceBundle connectionFactoryResource;


    /**
     * The jndi DataSource name for this instance.
     */
    private String jndiDataSourceName;



    /**
     * The DataSource used by this instance.
     */
    private DataSource dataSource;



    /**
     * Default constructor.
     */
    public J2eeDataSourceConnectionFactoryImpl ()
	throws NamingException,
	    StorageHandlerException
    {
	super();
	// Construction does all the work: loading the bundle, reading the DataSource name and doing
	// the JNDI lookup. An instance is returned only if all three succeed.
	initialize();
    }



    /**
     * Constructor with initialization properties.
     */
    public J2eeDataSourceConnectionFactoryImpl (
	Properties initializationProperties)
	throws NamingException,
	    StorageHandlerException
    {
	super();
	// With null properties the name is read from BSConfig, just as with the default constructor.
	initialize (initializationProperties);
    }



    /**
     * Abstract method implementation to get the factory version.
     */
    public String getFactoryVersionImpl()
    {
	return (FACTORY_VERSION);
    }



    /**
     * Abstract method implementation to get the factory provider.
     */
    public String getFactoryProviderImpl()
    {
	return (FACTORY_PROVIDER);
    }



    /**
     * Loads this connection factory's resource bundle.
     */
    private synchronized void initializeResources()
	throws StorageHandlerException
    {
	try
	{
		// The bundle lives in a static field, so once a bundle has passed its check it is not loaded again.
		if (connectionFactoryResource != null)
			return;

	    ResourceBundle bundle = ResourceBundle.getBundle(
		RESOURCE_FILE_NAME);
                if (! Utilities.sanityCheckBundleContent (getClass().getName(),
                        RESOURCE_FILE_NAME,
                        bundle,
                        messageNameArray))
                {
                        String message = Message.format(
                                "Aborting the initialization of class {0} due to inconsistencies in the "
                                + "resource bundle named {1}.",
                                getClass().getName(),
                                RESOURCE_FILE_NAME);

                        throw(new StorageHandlerException(message));
		}
	    connectionFactoryResource = bundle;
	}

	catch (MissingResourceException mre)
	{
	    String message = Message.format(
		"Resource file {0} was not found for class {1}.",
		RESOURCE_FILE_NAME,
		getClass().getName());

	    LogEvent.writeLogEntry(Severity.SEVERE, Component.SERVER, message);

	    throw(new StorageHandlerException(message));
	}
    }



    /**
     * Loads this connection factory's instance properties.
     */
    private void initializeClassProperties (
	Properties initializationProperties)
	throws StorageHandlerException
    {
	// Acquire the name of the JNDI DataSource.

	jndiDataSourceName =
	    (initializationProperties == null)
		? BSConfig.getProperty(DATASOURCE_PROPERTY_NAME)
		: initializationProperties.getProperty(DATASOURCE_PROPERTY_NAME);

	// When a properties object is supplied, only it is consulted, and BSConfig is not a fallback
	// for a missing entry there. A missing name stops initialization.
	if (jndiDataSourceName == null)
	{
           String message = Message.format(
                                connectionFactoryResource,
                                DATASOURCE_NAME_NOT_SET,
                                DATASOURCE_PROPERTY_NAME,
                                getClass().getName());
            
	    LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);

	    throw(new StorageHandlerException(message));
	}
        else
        {
            // trim whitespace
            jndiDataSourceName = jndiDataSourceName.trim();
            // Surrounding whitespace is trimmed first, so "  jdbc/x  " looks up "jdbc/x". A name
            // made only of spaces fails here as blank rather than as unset.
            if (jndiDataSourceName.length() == 0)
            {
                String message = Message.format(
                                connectionFactoryResource,
                                DATASOURCE_NAME_IS_BLANK,
                                DATASOURCE_PROPERTY_NAME,
                                getClass().getName());
            
                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);                
                throw(new StorageHandlerException(message));
            }
        }
    }



    /**
     * Creates a handle to the JNDI DataSource for extracting connections.
     */
    private void initializeDataSource()
	throws StorageHandlerException
    {
	// Acquire the initial JNDI context.

	Context context = null;

	// A context that cannot be created is fatal because no lookup is possible without it.
	try
	{
	    context = new InitialContext();
	}

	catch (NamingException ne)
	{
	    String message = Message.format(
		connectionFactoryResource,
		NO_INITIAL_JNDI_CONTEXT,
		ne.getMessage());

	    LogEvent.writeLogEntryMsgWithThrowable(
		Severity.SEVERE,
		Component.SERVER,
		message,
		ne);

	    throw(new StorageHandlerException(message));
	}

	// Locate the data source.

	try
	{
	    dataSource = (DataSource) context.lookup(jndiDataSourceName);
	}

	catch (NamingException ne)
	{
	    // The context is closed before reporting. Any error from that close is dropped so the
	    // lookup failure is the one reported.
	    try
	    {
		context.close();
	    } catch (Exception e){}

	    String message = Message.format(
		connectionFactoryResource,
		DATASOURCE_LOOKUP_FAILED,
		jndiDataSourceName,
		getClass().getName(),
		ne.getMessage());

	    LogEvent.writeLogEntryMsgWithThrowable(
		Severity.SEVERE,
		Component.SERVER,
		message,
		ne);

	    throw(new StorageHandlerException(message));
	}

	// Close the context.

	try
	{
	    // The DataSource is already held, so a failure to close the context is only logged, not
	    // thrown, and initialization still succeeds.
	    context.close();
	}

	catch (NamingException ne)
	{
	    String message = Message.format(
		connectionFactoryResource,
		CONTEXT_CLOSE_FAILED,
		ne.getMessage());

	    LogEvent.writeLogEntryMsgWithThrowable(
		Severity.WARNING,
		Component.SERVER,
		message,
		ne);
	}
    }



    /**
     * Delegates to the implementation version of this method with a
     * <code>null</code> properties parameter.
     */
    protected void initializeImpl()
	throws StorageHandlerException
    {
	// A null properties object makes initializeClassProperties read the name from BSConfig.
	initializeImpl(null);
    }



    /**
     * Abstract method implementation to initialize the DataSource used by this
     * connection factory. Throws an exception when unable to load the required
     * JNDI initial context or unable to lookup the DataSource.
     *
     * @param initProps this connection factory's initialization properties
     */
    protected void initializeImpl (Properties initProps)
	throws StorageHandlerException
    {
	// Perform the various initialization stages serially.

	initializeResources();
	// The order matters. The bundle must be loaded before the property checks format their
	// messages, and the name must be known before the lookup.
	initializeClassProperties(initProps);
	initializeDataSource();
    }



    /**
     * Abstract method implementation to extract a connection from the
     * DataSource used by this factory.
     */
    public Connection acquireImpl() throws SQLException, StorageHandlerException
    {
	// Throw an exception when the data source was not initialized.

	if (dataSource == null)
	{
	    // No connection is requested when the DataSource was never set.
	    String message = connectionFactoryResource.getString(
		ACQUIRE_NOT_INITIALIZED);

	    throw(new StorageHandlerException(message));
	}

	// Extract the connection from the data source.

	// Return the connection.
	
        return dataSource.getConnection();
    }



    /**
     * Abstract method implementation to release a connection obtained
     * previously from this factory's DataSource.
      *
      * The connection is released by closing it.
     */
    public void releaseImpl (Connection connection)
	throws SQLException, StorageHandlerException
    {
	// Throw an exception when the data source was not initialized.

	if (dataSource == null)
	{
	    // The connection is not closed when the DataSource was never set.
	    String message = connectionFactoryResource.getString(
		RELEASE_NOT_INITIALIZED);

	    throw(new StorageHandlerException(message));
	}

	// Close the database connection.

        connection.close();
    }
}
