package com.valvatia.profiles.storagehandler;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.Message;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * A concrete implementation of a pooled JDBC connection factory. This factory defines enough configuration options to
 * support most databases while using generic JDBC calls to obtain and release connections.
 * </p>
 * <p>
 * The JDBC driver to be used along with the database's Uniform Resource Locator (URL), username and password is
 * specified using properties. The defined properties to configure connections are:
 * </p>
 * <table border="1" cellspacing="0" cellpadding="4">
 * <tr>
 * <td><b>Name</b></td>
 * <td><b>Description</b></td>
 * <td><b>Required</b></td>
 * <td><b>Default</b></td>
 * </tr>
 * <tr>
 * <td>valvatia.profiles.storage.connectionFactory.jdbcDriverClass</td>
 * <td>The name of the JDBC Driver which can be loaded via the <b>Class.forName(String)</b> method.</td>
 * <td>No</td>
 * <td>None - assumes the JDBC Driver has already been loaded</td>
 * </tr>
 * <tr>
 * <td>valvatia.profiles.storage.connectionFactory.jdbcUrl</td>
 * <td>The <i>required</i> database-specific connection URL string passed to <b>DriverManager.getConnection</b> when
 * establishing a connection. Consult the documentation for your database to determine the format of its associated
 * Url.</td>
 * <td>Yes</td>
 * <td>None</td>
 * </tr>
 * <tr>
 * <td>valvatia.profiles.storage.connectionFactory.jdbcUserName</td>
 * <td>The <i>required</i> <b>String</b> identifying the user name passed to <b>DriverManager.getConnection</b> to
 * establish the connection.</td>
 * <td>Yes</td>
 * <td>None</td>
 * </tr>
 * <tr>
 * <td>valvatia.profiles.storage.connectionFactory.jdbcPassword</td>
 * <td>The <i>required</i> <b>String</b> identifying the password passed to <b>DriverManager.getConnection</b> to
 * establish the connection.</td>
 * <td>Yes</td>
 * <td>None</td>
 * </tr>
 * <tr>
 * <td>valvatia.profiles.storage.connectionFactory.jdbcVerificationSql</td>
 * <td>An SQL query used to verify that a pooled connection is still operable. Connections that have sat idle too long
 * in the pool may have become invalid. This statement is executed before a pooled connection is returned from the
 * factory's <b>acquire</b> method; only the success of its execution matters, not its result. All exceptions generated
 * as part of the execution of the verification SQL are classified as failures, which force a new connection to be
 * created.</td>
 * <td>No</td>
 * <td>None, pooled connections are then handed out without verification.</td>
 * </tr>
 * <tr>
 * <td>valvatia.profiles.storage.connectionFactory.jdbcAcquireTimeout</td>
 * <td>The number of milliseconds a client will wait for a connection to be released to the pool when no free
 * connection is available but others are allocated. When this wait ends without a free connection, a new connection is
 * created. Negative values are replaced by the default.</td>
 * <td>No</td>
 * <td>3000 (Three seconds)</td>
 * </tr>
 * <tr>
 * <td>valvatia.profiles.storage.connectionFactory.jdbcPoolSweepPeriod</td>
 * <td>The number of seconds between successive wakeups of a daemon Timer that closes Connections that have not been
 * used for the number of seconds specified by the <b>valvatia.profiles.storage.connectionFactory.
 * jdbcInactiveConnectionTimeout</b> property. If this parameter is set to 0 or an otherwise non-positive value, the
 * daemon Timer will not be started and unused connections are retained in the pool.</td>
 * <td>No</td>
 * <td>3600 (One hour)</td>
 * </tr>
 * <tr>
 * <td>valvatia.profiles.storage.connectionFactory.jdbcInactiveConnectionTimeout</td>
 * <td>The number of seconds that a pooled <b>Connection</b> is retained after it has been released. Exceeding this
 * period of time results in the <b>Connection</b> being closed by the daemon Timer on its next sweep. Negative values
 * are replaced by the default.</td>
 * <td>No</td>
 * <td>3600 (One hour)</td>
 * </tr>
 * </table>
 */
public class JdbcPooledConnectionFactoryImpl extends BaseConnectionFactory {
    /**
     * <p>
     * A manifest constant defined to control debugging output. By default, it is set to false.
     * </p>
     */
    private static final boolean debugging = false;

    /**
     * This property identifies the name that must be defined in order to specify which JDBC driver this factory should
     * load prior to establishing connections. The value of this property is the fully qualified name of the Java class
     * which implements the JDBC Driver interface.
     */
    public static final String DATABASE_DRIVER_PROPERTY_NAME =
            "valvatia.profiles.storage.connectionFactory.jdbcDriverClass";

    /**
     * This property identifies the name that must be defined in order to specify which database-specific Url this
     * factory should use when establishing connections. The value of this property is passed directly to
     * <b>DriverManager.getConnection</b>.
     */
    public static final String DATABASE_URL_PROPERTY_NAME =
            "valvatia.profiles.storage.connectionFactory.jdbcUrl";

    /**
     * This property identifies the user name passed to <b>DriverManager.getConnection</b> when establishing
     * connections.
     */
    public static final String DATABASE_USER_NAME_PROPERTY_NAME =
            "valvatia.profiles.storage.connectionFactory.jdbcUserName";

    /**
     * This property identifies the password passed to <b>DriverManager.getConnection</b> when establishing
     * connections.
     */
    public static final String DATABASE_PASSWORD_PROPERTY_NAME =
            "valvatia.profiles.storage.connectionFactory.jdbcPassword";

    /**
     * This property, when defined, identifies the SQL query that verifies a database connection is still viable. Only
     * the success of its execution matters, not the values it returns. This SQL statement is executed prior to handing
     * back a connection from the pool. This verification SQL statement must not contain any parameters.
     */
    public static final String CONNECTION_GROOMING_SQL_PROPERTY_NAME =
            "valvatia.profiles.storage.connectionFactory.jdbcVerificationSql";

    /**
     * If this property is specified, it identifies the number of milliseconds that a client is willing to wait for a
     * <b>Connection</b> to be released to the pool after it invokes the <b>acquire</b> method while all pooled
     * connections are allocated. When the wait ends without a free connection, a new connection is created.
     */
    public static final String ACQUIRE_TIMEOUT_PROPERTY_NAME =
            "valvatia.profiles.storage.connectionFactory.jdbcAcquireTimeout";

    /**
     * If this property is specified, it identifies the number of seconds between successive sweeps, which close
     * inactive <b>Connection</b> objects in the pool. By default or if this property is not specified, then 3600
     * seconds – one hour - is used. A value of 0 would disable the sweeping of the pool because of inactive
     * connections.
     */
    public static final String SWEEP_PERIOD_PROPERTY_NAME =
            "valvatia.profiles.storage.connectionFactory.jdbcPoolSweepPeriod";

    /**
     * If this property is specified, it identifies the number of seconds after which an unused <b>Connection</b> will
     * be closed because of its inactivity in the pool. By default or if this property is not specified, then 3600
     * seconds – one hour – is used.
     */
    public static final String INACTIVE_TIMEOUT_PROPERTY_NAME =
            "valvatia.profiles.storage.connectionFactory.jdbcInactiveConnectionTimeout";

    /**
     * This property defines the version of this factory.
     */
    private static final String FACTORY_VERSION = "1.1.0";

    /**
     * This property defines the name of the vendor who provides factory implementation.
     */
    private static final String FACTORY_PROVIDER = "Sample Provider";

    /**
     * <p>
     * A manifest constant that identifies the location and base name of the external resource file used to format
     * exception messages raised by this implementation.
     * </p>
     */
    private static final String RESOURCE_FILE_NAME =
            "com.valvatia.profiles.storagehandler.JdbcPooledConnectionFactoryBundle";

    /**
     * This constant identifies the key to an error message that is used by throwing an exception when the requested
     * JDBC driver cannot be found.
     */
    private static final String DRIVER_CLASS_NOT_FOUND = "DRIVER_CLASS_NOT_FOUND";

    /**
     * This constant identifies the key to an error message that is used by throwing an exception when the database URL
     * is not set.
     */
    private static final String DATABASE_URL_NOT_SET = "DATABASE_URL_NOT_SET";

    /**
     * This constant identifies the key to an error message that is used by throwing an exception when the database URL
     * is set to a blank string.
     */
    private static final String DATABASE_URL_IS_BLANK = "DATABASE_URL_IS_BLANK";

    /**
     * This constant identifies the key to an error message that is used by throwing an exception when the name or user
     * identifying credential is not set.
     */
    private static final String DATABASE_USER_NAME_NOT_SET = "DATABASE_USER_NAME_NOT_SET";

    /**
     * This constant identifies the key to an error message that is used by throwing an exception when the name or user
     * identifying credential is set to a blank string.
     */
    private static final String DATABASE_USER_NAME_IS_BLANK = "DATABASE_USER_NAME_IS_BLANK";

    /**
     * This constant identifies the key to an error message that is used by throwing an exception when the password
     * identifying credential is not set.
     */
    private static final String DATABASE_PASSWORD_NOT_SET = "DATABASE_PASSWORD_NOT_SET";

    /**
     * This constant identifies the key to an error message that is used by throwing an exception when the password
     * identifying credential is set to a blank string.
     */
    private static final String DATABASE_PASSWORD_IS_BLANK = "DATABASE_PASSWORD_IS_BLANK";

    /**
     * This constant identifies the key to an error message that is used by throwing an exception when the factory is not
     * initialized and a request is made to acquire a connection.
     */
    private static final String ACQUIRE_NOT_INITIALIZED = "ACQUIRE_NOT_INITIALIZED";

    /**
     * This constant identifies the key to an error message that is used by throwing an exception when <b>release</b> is
     * called prior to factory initialization.
     */
    private static final String RELEASE_NOT_INITIALIZED = "RELEASE_NOT_INITIALIZED";

    /**
     * This constant identifies the key to an informational message that is used when the grooming of connections has
     * been configured.
     */
    private static final String CONNECTION_GROOMING_CONFIGURED = "CONNECTION_GROOMING_CONFIGURED";

    /**
     * This constant identifies the key to a message that indicates the acquire timeout parameter has been configured
     * but has no value.
     */
    private static final String ACQUIRE_TIMEOUT_IS_BLANK = "ACQUIRE_TIMEOUT_IS_BLANK";

    /**
     * This constant identifies the key to a message that indicates the acquire timeout parameter has been configured
     * but is not a valid value.
     */
    private static final String ACQUIRE_TIMEOUT_IS_INVALID = "ACQUIRE_TIMEOUT_IS_INVALID";

    /**
     * This constant identifies the key to a message that indicates the inactive timeout parameter has been configured
     * but has no value.
     */
    private static final String INACTIVE_TIMEOUT_IS_BLANK = "INACTIVE_TIMEOUT_IS_BLANK";

    /**
     * This constant identifies the key to a message that indicates the inactive timeout parameter has been configured
     * but is not a valid value.
     */
    private static final String INACTIVE_TIMEOUT_IS_INVALID = "INACTIVE_TIMEOUT_IS_INVALID";

    /**
     * This constant identifies the key to a message that indicates the daemon pool sweep period has been configured but
     * has no value.
     */
    private static final String SWEEP_PERIOD_IS_BLANK = "SWEEP_PERIOD_IS_BLANK";

    /**
     * This constant identifies the key to a message that indicates the daemon pool sweep period parameter has been
     * configured but is not numeric.
     */
    private static final String SWEEP_PERIOD_IS_INVALID = "SWEEP_PERIOD_IS_INVALID";

    /**
     * This constant identifies the key to a message that indicates the daemon pool sweep period has been configured but
     * its value will result in its not being used by this factory.
     */
    private static final String SWEEPER_DISABLED = "SWEEPER_DISABLED";

    /**
     * This constant identifies the key to a message that indicates the <b>release</b> method has been passed a
     * <b>Connection</b> that is NOT known to be acquired by this factory.
     */
    private static final String FOREIGN_CONNECTION_DETECTED = "FOREIGN_CONNECTION_DETECTED";

    /**
     * This constant identifies the key to a message that indicates that ownership of a connection has been lost and no
     * further usage of the connection by the client is permitted.
     */
    private static final String LOST_OWNERSHIP_MESSAGE = "LOST_OWNERSHIP_MESSAGE";

    /**
     * <p>
     * This constant array defines the set of keys expected in the resource bundle. It is used by the
     * <b>sanityCheckBundleContent</b> method to ensure the bundle is consistent with it.
     * </p>
     */
    private static final String messageNameArray[] = {
            DRIVER_CLASS_NOT_FOUND,
            DATABASE_URL_NOT_SET,
            DATABASE_URL_IS_BLANK,
            DATABASE_USER_NAME_NOT_SET,
            DATABASE_USER_NAME_IS_BLANK,
            DATABASE_PASSWORD_NOT_SET,
            DATABASE_PASSWORD_IS_BLANK,
            ACQUIRE_NOT_INITIALIZED,
            RELEASE_NOT_INITIALIZED,
            CONNECTION_GROOMING_CONFIGURED,
            ACQUIRE_TIMEOUT_IS_BLANK,
            ACQUIRE_TIMEOUT_IS_INVALID,
            INACTIVE_TIMEOUT_IS_BLANK,
            INACTIVE_TIMEOUT_IS_INVALID,
            SWEEP_PERIOD_IS_BLANK,
            SWEEP_PERIOD_IS_INVALID,
            SWEEPER_DISABLED,
            FOREIGN_CONNECTION_DETECTED,
            LOST_OWNERSHIP_MESSAGE, };

    /**
     * <p>
     * This <b>ResourceBundle</b> is used to hold other textual information needed by this implementation. The
     * bundle's name is <i>RESOURCE_FILE_NAME</i>.
     * </p>
     */
    private static ResourceBundle connectionFactoryResource = null;

    /**
     * This property contains the name under which this factory's events are registered with the server statistics
     * mechanism.
     */
    private static final String serverStatsPrefix = "JdbcConnectionFactory";

    /**
     * Registered once when the class loads; every instance logs its "CreateConnection" and
     * "DestroyConnection" timings under this one index.
     */
    private final static int topLevelStatsIndex = ServerStats.addServerStatsEvent(serverStatsPrefix);

    /**
     * <p>
     * This <b>String</b> contains the message that resides in the resource bundle associated with this factory. It is
     * used to overwrite a client's reference to a connection once it is released.
     * </p>
     */
    private static String lostOwnershipMessage;

    /**
     * This list maintains the pooled objects that are currently available to be used by a client. It starts empty;
     * connections are created on demand.
     */
    private final ArrayList freePool = new ArrayList();

    /**
     * This list maintains the pooled objects that are currently allocated and presumably in use by a client.
     */
    private final ArrayList allocatedPool = new ArrayList();

    /**
     * A Timer object that runs periodically to close connections that have been inactive in the pool for too long.
     */
    private Timer daemonPoolSweeper = null;

    /**
     * This property defines the number of seconds a connection must remain unused in the pool before it is destroyed
     * and its resources reclaimed. The default value for this property is 1 hour (3600 seconds).
     */
    private final long DEFAULT_INACTIVE_TIMEOUT = (60L * 60L);

    /**
     * Seconds. Overwritten by initializeClassProperties when the property is set. Zero is kept, so
     * an idle connection qualifies on the very next sweep. Negative values fall back to the
     * default.
     */
    private long inactiveTimeout = DEFAULT_INACTIVE_TIMEOUT;

    /**
     * This property defines the number of seconds between runs of the connection pool sweeper daemon. A value of zero
     * or less indicates no pool sweeper daemon will be run. The default value of this property is 1 hour (3600
     * seconds).
     */
    private final long DEFAULT_SWEEP_PERIOD = (60L * 60L);

    /**
     * Seconds. Converted to milliseconds only in initializePoolSweeper. A non-numeric setting
     * leaves this default in place, and a value of zero or less leaves the sweeper off.
     */
    private long poolSweepPeriod = DEFAULT_SWEEP_PERIOD;

    /**
     * The property defines the number of milliseconds a client is willing to wait for a connection to be acquired.
     * Failure to obtain a connection within this period of time results in the creation of a new connection no matter
     * how busy the database actually may be. This property has a default value of 3 seconds (3000 milliseconds).
     */
    private final long DEFAULT_ACQUIRE_TIMEOUT = 3000L;

    /**
     * Milliseconds, used directly as the argument to freePool.wait. A value of 0 is accepted, and
     * Object.wait(0) waits until a notify arrives rather than not waiting at all.
     */
    private long acquireTimeout = DEFAULT_ACQUIRE_TIMEOUT;

    /**
     * <p>
     * This <b>String</b> identifies the name of the JDBC-specific driver loaded when establishing database connections.
     * </p>
     */
    private String driverClass = null;

    /**
     * <p>
     * This <b>String</b> contains the database URL to use when issuing <b>DriverManager.getConnection</b> calls to
     * establish connections.
     * </p>
     */
    private String databaseURL = null;

    /**
     * <p>
     * This <b>String</b> is the user name passed to <b>DriverManager.getConnection</b>.
     * </p>
     */
    private String userName = null;

    /**
     * <p>
     * This <b>String</b> is the password passed to <b>DriverManager.getConnection</b>.
     * </p>
     */
    private String password = null;

    /**
     * <p>
     * This <b>String</b> contains the SQL statement used to verify pooled connections prior to handing them out.
     * </p>
     */
    private String groomingSql = null;

    /**
     * This protected inner class extends <b>TimerTask</b> with the sole purpose of periodically closing inactive
     * connections that may have accumulated in the pool.
     */
    protected static class PoolContractionTask extends TimerTask {
        /**
         * A reference to a factory instance whose connection pool will undergo contraction.
         */
        private final JdbcPooledConnectionFactoryImpl factory;

        /**
         * This constructor passes the factory reference to be associated with this daemon.
         * 
         * @param factory
         *            - a reference to a pooled connection factory
         */
        protected PoolContractionTask(JdbcPooledConnectionFactoryImpl factory) {
            this.factory = factory;
        }

        /**
         * This method frees inactive connections in the pool whose inactive time is at least the inactiveTimeout.
         */
        public void run() {
            // Holding the freePool monitor keeps acquireImpl and releaseImpl out while entries are
            // removed. They also stay blocked while the slow rollback and close calls below run.
            synchronized (factory.freePool) {
                // The cutoff is in milliseconds, like lastUsed. With the default 3600 seconds,
                // cutoff = now - 3,600,000, so anything last used an hour or more ago is closed.
                long targetTimeoutPoint = (System.currentTimeMillis() - (factory.inactiveTimeout * 1000L));
                for (Iterator iterator = factory.freePool.iterator(); iterator.hasNext();) {
                    JdbcConnectionWrapper connection = (JdbcConnectionWrapper) iterator.next();
                    // Only free connections are examined. Allocated connections are never closed
                    // by the sweeper, however long they are held.
                    if (targetTimeoutPoint >= connection.lastUsed) {
                        iterator.remove();
                        // Now destroy the connection
                        long statsTimerStart = System.currentTimeMillis();
                        // The rollback runs before close so that uncommitted work is discarded
                        // explicitly. JDBC leaves it to the driver whether close commits or rolls
                        // back an open transaction.
                        try {
                            connection.wrappedConnection.rollback();
                        } catch (Exception ignore) {
                        }
                        // Failures are swallowed on purpose. An exception escaping run() would end
                        // the Timer thread and stop all later sweeps. One broken connection must
                        // also not stop the rest of the pool from being processed.
                        try {
                            connection.wrappedConnection.close();
                        } catch (Exception ignore) {
                        }
                        // The logged time covers the rollback and close attempts, even when both
                        // failed.
                        ServerStats.logTimedEvent(topLevelStatsIndex, System.currentTimeMillis() - statsTimerStart, "DestroyConnection", null); 
                    }
                }
            }
        }
    }

    /**
     * <p>
     * The default constructor for this factory, which initializes it from the configuration properties.
     * </p>
     * 
     * @throws StorageHandlerException
     *             if any problems are encountered during an attempt to create an instance of a factory.
     */
    public JdbcPooledConnectionFactoryImpl()
            throws StorageHandlerException {
        super();

        // Simply perform the factory's work.
        initialize();

    }

    /**
     * <p>
     * This constructor configures itself based on passed initialization information which contains one or more of the
     * properties discussed with this class' <b>DATABASE_DRIVER_PROPERTY_NAME</b>,
     * <b>DATABASE_URL_PROPERTY_NAME</b>, <b>DATABASE_USER_NAME_PROPERTY_NAME</b> and
     * <b>DATABASE_PASSWORD_PROPERTY_NAME</b>.
     * </p>
     * 
     * @param properties
     *            A <b>Properties</b> object that contains, at minimum, the Url, user name and password properties.
     * @throws StorageHandlerException
     *             if an attempt to initialize the connection factory with the contents of the <b>Properties</b> object
     *             fails. The most common failures are due to missing properties or their invalid values.
     */
    public JdbcPooledConnectionFactoryImpl(Properties properties)
            throws StorageHandlerException {
        super();

        // Simply perform the factory's work.
        initialize(properties);

    }

    /**
     * <p>
     * This method returns the version string associated with this Connection Factory implementation.
     * </p>
     * 
     * @return A <b>String</b> containing the version number, in traditional dotted format, associated with this class.
     */
    public String getFactoryVersionImpl() {
        return FACTORY_VERSION;
    }

    /**
     * This method returns a string containing the name of the vendor who provides this factory.
     * 
     * @return A <b>String</b> that is set to the value of <b>FACTORY_PROVIDER</b>.
     */
    public String getFactoryProviderImpl() {
        return FACTORY_PROVIDER;
    }

    /**
     * <p>
     * This method is simply responsible for loading the resource bundle holding the error message strings of this
     * class and checking that it contains the expected keys.
     * </p>
     * 
     * @exception StorageHandlerException
     *                if the bundle is missing or inconsistent.
     */
    private synchronized void initializeResources()
            throws StorageHandlerException {

        try {
            // The bundle and lostOwnershipMessage are static, so they are loaded and checked only
            // by the first instance to get here. Later instances reuse them.
            if (connectionFactoryResource == null) {
                // Try to load the error message string from the resource bundle.
                ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_FILE_NAME);

                // See if its contents match the expected list of keys.
                if (Utilities.sanityCheckBundleContent(getClass().getName(), RESOURCE_FILE_NAME,
                        bundle, messageNameArray) == false) {
                    String errorMessage =
                            Message.format("Aborting the initialization of class {0} due to inconsistencies in the resource bundle named {1}.",
                                    getClass().getName(), RESOURCE_FILE_NAME);

                    throw new StorageHandlerException(errorMessage);
                }
                connectionFactoryResource = bundle;

                // Save a copy of the lost ownership message.
                lostOwnershipMessage = connectionFactoryResource.getString(LOST_OWNERSHIP_MESSAGE);
            }
        }

        catch (MissingResourceException mre) {
            // The resource bundle could not be found.
            String errorMessage =
                    Message.format("Resource file {0} was not found for class {1}.",
                            RESOURCE_FILE_NAME, this.getClass().getName());

            // This catch also covers getString failing for LOST_OWNERSHIP_MESSAGE, not just a
            // missing bundle file.
            LogEvent.writeLogEntry(Severity.SEVERE, Component.SERVER, errorMessage);

            throw new StorageHandlerException(errorMessage);
        }

        return;
    }

    /**
     * <p>
     * This method initializes properties of this class from the supplied properties or, when none are supplied, from
     * the application server's configuration.
     * </p>
     * 
     * @throws StorageHandlerException
     *             if a required property is missing or blank, or an optional property is blank.
     */
    private void initializeClassProperties(Properties properties)
            throws StorageHandlerException {

        // First check for the Jdbc driver class.
        driverClass =
                properties == null ? BSConfig.getProperty(DATABASE_DRIVER_PROPERTY_NAME, null) : properties.getProperty(
                        DATABASE_DRIVER_PROPERTY_NAME, null);

        // A blank driver name counts as unset. loadJdbcDriver then skips Class.forName and relies
        // on a driver that is already registered.
        if (driverClass != null) {
            driverClass = driverClass.trim();

            if (driverClass.length() == 0) {
                // Set it to null.
                driverClass = null;
            }
        }

        // The driver itself is loaded later by loadJdbcDriver.

        // Obtain the database URL.
        databaseURL =
                properties == null ? BSConfig.getProperty(DATABASE_URL_PROPERTY_NAME) : properties.getProperty(
                        DATABASE_URL_PROPERTY_NAME);

        if (databaseURL == null) {
            String errorMessage =
                    Message.format(connectionFactoryResource, DATABASE_URL_NOT_SET,
                            DATABASE_URL_PROPERTY_NAME, getClass().getName());

            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);

            throw new StorageHandlerException(errorMessage);
        }

        // The URL, user name and password are all trimmed before use. Surrounding whitespace
        // therefore never reaches DriverManager.getConnection, and a whitespace-only value counts
        // as blank.
        databaseURL = databaseURL.trim();

        if (databaseURL.length() <= 0) {
            String errorMessage =
                    Message.format(connectionFactoryResource, DATABASE_URL_IS_BLANK,
                            DATABASE_URL_PROPERTY_NAME, getClass().getName());

            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);

            throw new StorageHandlerException(errorMessage);
        }

        // Now deal with the user name property.
        userName =
                properties == null ? BSConfig.getProperty(DATABASE_USER_NAME_PROPERTY_NAME) : properties.getProperty(
                        DATABASE_USER_NAME_PROPERTY_NAME);

        if (userName == null) {
            String errorMessage =
                    Message.format(connectionFactoryResource, DATABASE_USER_NAME_NOT_SET,
                            DATABASE_USER_NAME_PROPERTY_NAME, getClass().getName());

            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);

            throw new StorageHandlerException(errorMessage);
        }

        userName = userName.trim();

        if (userName.length() <= 0) {
            String errorMessage =
                    Message.format(connectionFactoryResource, DATABASE_USER_NAME_IS_BLANK,
                            DATABASE_USER_NAME_PROPERTY_NAME, getClass().getName());

            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);

            throw new StorageHandlerException(errorMessage);
        }

        // Finally handle the supplied password.
        password =
                properties == null ? BSConfig.getProperty(DATABASE_PASSWORD_PROPERTY_NAME) : properties.getProperty(
                        DATABASE_PASSWORD_PROPERTY_NAME);

        if (password == null) {
            String errorMessage =
                    Message.format(connectionFactoryResource, DATABASE_PASSWORD_NOT_SET,
                            DATABASE_PASSWORD_PROPERTY_NAME, getClass().getName());

            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);

            throw new StorageHandlerException(errorMessage);
        }

        // Because of this trim, a password whose leading or trailing spaces matter cannot be
        // supplied.
        password = password.trim();

        if (password.length() <= 0) {
            String errorMessage =
                    Message.format(connectionFactoryResource, DATABASE_PASSWORD_IS_BLANK,
                            DATABASE_PASSWORD_PROPERTY_NAME, getClass().getName());

            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);

            throw new StorageHandlerException(errorMessage);
        }

        // The connection grooming SQL statement is optional. However if it is
        // specified, it must be a single statement that has no parameters.

        String sqlStatement =
                properties == null ? BSConfig.getProperty(CONNECTION_GROOMING_SQL_PROPERTY_NAME) : properties.getProperty(CONNECTION_GROOMING_SQL_PROPERTY_NAME);

        if (sqlStatement != null) {
            if (sqlStatement.trim().length() > 0) {
                // The statement is stored untrimmed. It is run with executeQuery, so it has to be
                // a query that a plain Statement accepts without parameters.
                groomingSql = sqlStatement;

                String message =
                        Message.format(connectionFactoryResource, CONNECTION_GROOMING_CONFIGURED,
                                CONNECTION_GROOMING_SQL_PROPERTY_NAME, getClass().getName(), groomingSql);

                LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, message);
            }
        }

        // Read the pool sweeper period.
        String sweepPeriodValue =
                properties == null ? BSConfig.getProperty(SWEEP_PERIOD_PROPERTY_NAME) : properties.getProperty(
                        SWEEP_PERIOD_PROPERTY_NAME);

        if (sweepPeriodValue != null) {
            sweepPeriodValue = sweepPeriodValue.trim();

            // A present but empty value is fatal. An unparsable value, by contrast, is only
            // logged.
            if (sweepPeriodValue.length() == 0) {
                String message =
                        Message.format(connectionFactoryResource, SWEEP_PERIOD_IS_BLANK,
                                SWEEP_PERIOD_PROPERTY_NAME, getClass().getName(), Long.toString(DEFAULT_SWEEP_PERIOD));

                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);

                throw new StorageHandlerException(message);
            }
            try {
                // When parsing fails, poolSweepPeriod keeps its prior value, which is 3600 on a
                // freshly built instance. Execution then falls through to the check below.
                poolSweepPeriod = Long.parseLong(sweepPeriodValue);
            } catch (NumberFormatException nfe) {
                String message =
                        Message.format(connectionFactoryResource, SWEEP_PERIOD_IS_INVALID,
                                SWEEP_PERIOD_PROPERTY_NAME, getClass().getName(), sweepPeriodValue, Long.toString(DEFAULT_SWEEP_PERIOD));

                LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);
            }
            // Zero or negative values are kept as they are. They only suppress the Timer in
            // initializePoolSweeper.
            if (poolSweepPeriod <= 0) {
                String message =
                        Message.format(connectionFactoryResource, SWEEPER_DISABLED,
                                SWEEP_PERIOD_PROPERTY_NAME, getClass().getName(), sweepPeriodValue);

                LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, message);
            }
        }

        // Now deal with the inactive timeout parameter.

        String inactiveTimeoutValue =
                properties == null ? BSConfig.getProperty(INACTIVE_TIMEOUT_PROPERTY_NAME) : properties.getProperty(INACTIVE_TIMEOUT_PROPERTY_NAME);

        if (inactiveTimeoutValue != null) {
            inactiveTimeoutValue = inactiveTimeoutValue.trim();

            if (inactiveTimeoutValue.length() == 0) {
                String message =
                        Message.format(connectionFactoryResource, INACTIVE_TIMEOUT_IS_BLANK,
                                INACTIVE_TIMEOUT_PROPERTY_NAME, getClass().getName(), Long.toString(DEFAULT_INACTIVE_TIMEOUT));

                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);

                throw new StorageHandlerException(message);
            }
            try {
                // When parsing fails, the previous value stays in place. A negative result is
                // replaced by the default just below.
                inactiveTimeout = Long.parseLong(inactiveTimeoutValue);
            } catch (NumberFormatException nfe) {
                String message =
                        Message.format(connectionFactoryResource, INACTIVE_TIMEOUT_IS_INVALID,
                                INACTIVE_TIMEOUT_PROPERTY_NAME, getClass().getName(), inactiveTimeoutValue, Long.toString(DEFAULT_INACTIVE_TIMEOUT));

                LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);
            }
            if (inactiveTimeout < 0) {
                inactiveTimeout = DEFAULT_INACTIVE_TIMEOUT;

                String message =
                        Message.format(connectionFactoryResource, INACTIVE_TIMEOUT_IS_INVALID,
                                INACTIVE_TIMEOUT_PROPERTY_NAME, getClass().getName(), inactiveTimeoutValue, Long.toString(DEFAULT_INACTIVE_TIMEOUT));

                LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);
            }
        }

        // Now for the client wait time for a connection.

        String acquireTimeoutValue =
                properties == null ? BSConfig.getProperty(ACQUIRE_TIMEOUT_PROPERTY_NAME) : properties.getProperty(ACQUIRE_TIMEOUT_PROPERTY_NAME);

        if (acquireTimeoutValue != null) {
            acquireTimeoutValue = acquireTimeoutValue.trim();

            if (acquireTimeoutValue.length() == 0) {
                String message =
                        Message.format(connectionFactoryResource, ACQUIRE_TIMEOUT_IS_BLANK,
                                ACQUIRE_TIMEOUT_PROPERTY_NAME, getClass().getName(), Long.toString(DEFAULT_ACQUIRE_TIMEOUT));

                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);

                throw new StorageHandlerException(message);
            }
            try {
                // When parsing fails, the previous value stays in place. Zero passes the check
                // below and so means an unbounded wait in acquireImpl.
                acquireTimeout = Long.parseLong(acquireTimeoutValue);
            } catch (NumberFormatException nfe) {
                String message =
                        Message.format(connectionFactoryResource, ACQUIRE_TIMEOUT_IS_INVALID,
                                ACQUIRE_TIMEOUT_PROPERTY_NAME, getClass().getName(), acquireTimeoutValue, Long.toString(DEFAULT_ACQUIRE_TIMEOUT));

                LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);
            }
            if (acquireTimeout < 0) {
                acquireTimeout = DEFAULT_ACQUIRE_TIMEOUT;

                String message =
                        Message.format(connectionFactoryResource, ACQUIRE_TIMEOUT_IS_INVALID,
                                ACQUIRE_TIMEOUT_PROPERTY_NAME, getClass().getName(), acquireTimeoutValue, Long.toString(DEFAULT_ACQUIRE_TIMEOUT));

                LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);
            }
        }
    }

    /**
     * This method loads the JDBC driver named by the <b>DATABASE_DRIVER_PROPERTY_NAME</b> property, if one was
     * configured.
     * 
     * @throws StorageHandlerException
     *             if the named <b>Class</b> cannot be loaded using its <b>forName</b> method.
     */
    private void loadJdbcDriver()
            throws StorageHandlerException {

        if (driverClass != null) {
            // Create a Class object
            try {
                // Loading the class lets the driver register itself with DriverManager before any
                // getConnection call.
                Class.forName(driverClass);
            }

            catch (ClassNotFoundException cnfe) {
                // Format and display a suitable error message and throw a new exception.
                String message =
                        Message.format(connectionFactoryResource, DRIVER_CLASS_NOT_FOUND,
                                driverClass, DATABASE_DRIVER_PROPERTY_NAME);

                LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);

                throw new StorageHandlerException(message);
            }
        }
    }

    /**
     * This method sets up the contents of the pool. Connections are created on demand, so nothing is preallocated.
     * 
     * @throws StorageHandlerException
     *             An exception is thrown if there is a problem encountered creating the connection pool.
     */
    private void initializePool()
            throws StorageHandlerException {

    }

    /**
     * The sole responsibility of this method is to start the pool sweeper daemon when the sweep period is positive.
     * 
     * @throws StorageHandlerException
     *             An exception is thrown if there is a problem encountered initiating the pool sweeper.
     */
    private void initializePoolSweeper()
            throws StorageHandlerException {

        // Seconds to milliseconds. For example, the default 3600 gives a delay and period of
        // 3,600,000 ms.
        long sweepPeriodMillis = (poolSweepPeriod * 1000L);

        if (sweepPeriodMillis > 0) {
            // A daemon Timer thread does not keep the JVM alive after other threads finish.
            daemonPoolSweeper = new Timer(true);

            // The first sweep runs one full period after initialization, not immediately.
            // Fixed-rate scheduling tries to catch up on runs missed because a sweep ran long.
            daemonPoolSweeper.scheduleAtFixedRate(new JdbcPooledConnectionFactoryImpl.PoolContractionTask(this),
                    sweepPeriodMillis, sweepPeriodMillis);
        }
    }

    /**
     * This method provides just the initialization code of the factory specific to instances of this class, reading
     * its settings from the configuration.
     * 
     * @exception StorageHandlerException
     *                an exception is thrown if there is a problem encountered during the initialization process.
     */
    protected void initializeImpl()
            throws StorageHandlerException {

        // Passing null makes initializeClassProperties read every setting from BSConfig instead of
        // a Properties object.
        initializeImpl(null);

        return;
    }

    /**
     * <p>
     * See the description for this method in the superclass
     * <b>BaseConnectionFactory.initializeImpl(Properties)</b>.
     * </p>
     * 
     * @param properties
     *            the settings to use, or null to read them from the configuration.
     * @throws StorageHandlerException
     */
    protected void initializeImpl(Properties properties)
            throws StorageHandlerException {

        // Initialize the error messages that arise because of additional resource bundle entries.
        initializeResources();

        // Initialize the class property values.
        initializeClassProperties(properties);

        // Load the JDBC Driver found as a property or assumed to have been already loaded.
        loadJdbcDriver();

        // Set up the pool.
        initializePool();

        // Initialize the periodic pool sweeper to release inactive (idle) connections.
        initializePoolSweeper();

        return;
    }

    /**
     * A small internal utility method that runs the SQL verification statement, if one is configured, on a pooled
     * Connection.
     * 
     * @param connection
     *            the connection to verify.
     * @return the connection, or null if verification failed and the connection was closed.
     */
    private Connection groom(Connection connection) {

        // Without verification SQL, pooled connections are returned unchecked. A null input is
        // passed straight back.
        if (connection != null && groomingSql != null) {
            try {
                Statement statement = connection.createStatement();
                statement.executeQuery(groomingSql);

                statement.close();
            } catch (Exception e) {
                // Any failure, including one from createStatement, closes the connection. The
                // caller receives null and must create a replacement. The failed connection is
                // never put back in the pool.
                try {
                    connection.close();
                } catch (Exception ignore) {
                }

                // Forget this Connection reference.
                connection = null;
            }
        }

        // Returns the same reference on success, so grooming never swaps one connection for
        // another.
        return connection;
    }

    /**
     * This method obtains a new connection from the database.
     * 
     * @return The new connection, wrapped in a <b>JdbcConnectionWrapper</b>.
     * @exception SQLException
     *                is thrown in the event of a problem encountered while acquiring a connection to the database.
     */
    private JdbcConnectionWrapper createConnection()
            throws SQLException {

        long statsTimerStart = System.currentTimeMillis();

        // Use the database URL to establish a connection.

        Connection connection = DriverManager.getConnection(databaseURL, userName, password);

        // Every connection handed out is a JdbcConnectionWrapper. releaseImpl relies on this to
        // reject connections from other sources.
        JdbcConnectionWrapper wrappedConnection = new JdbcConnectionWrapper(connection, lostOwnershipMessage);
        ServerStats.logTimedEvent(topLevelStatsIndex, System.currentTimeMillis() - statsTimerStart, "CreateConnection", null);
        return wrappedConnection;
    }

    /**
     * This method obtains a connection to the associated database. If a free connection exists and it is still usable
     * based on the verification SQL statement it is returned, otherwise a new connection is created through the
     * <b>DriverManager</b>.
     * 
     * @return The acquired connection.
     * @exception SQLException
     *                is thrown in the event of a low level problem while acquiring the connection.
     * @exception StorageHandlerException
     *                is thrown if the store is not initialized and an attempt is made by a connection factory client to
     *                obtain a connection.
     */
    public Connection acquireImpl()
            throws SQLException, StorageHandlerException {

        Connection connection = null;

        if (freePool == null) {
            // The pool must have been initialized.
            String message = connectionFactoryResource.getString(ACQUIRE_NOT_INITIALIZED);

            throw new StorageHandlerException(message);
        }

        // Both pools are guarded by the freePool monitor. Every successful path below ends with
        // the returned connection added to allocatedPool. If createConnection throws, nothing is
        // added. Connection creation also runs while the monitor is held, which blocks other
        // acquire and release calls until it finishes.
        synchronized (freePool) {
            // The last element is taken, which is the most recently released connection. This
            // keeps older ones idle so the sweeper can retire them, and removal from the end of an
            // ArrayList needs no shifting.
            if (freePool.size() > 0) {
                // Get a connection that is believed to be valid.
                connection = groom((Connection) freePool.remove(freePool.size() - 1));

                if (connection == null) {
                    // Only one pooled candidate is tried. If it fails verification, a new
                    // connection is created instead of trying the next free one.
                    connection = createConnection();
                }
            } else {
                // Waiting only makes sense when some connection is out and could be released. With
                // nothing allocated, no notify can come, so a connection is created at once.
                if (allocatedPool.size() > 0) {
                    // wait releases the freePool monitor, which lets releaseImpl enter and call
                    // notify.
                    try {
                        // Wait for a connection to be released.
                        freePool.wait(acquireTimeout);
                    } catch (InterruptedException ie) {
                        // Keep the interrupt status for the caller.
                        Thread.currentThread().interrupt();
                    }

                    // A wakeup does not guarantee a free connection. The wait may have timed out,
                    // been interrupted or woken spuriously, so the pool is checked again.
                    if (freePool.size() > 0) {
                        // Obtain the connection that breaks the wait.
                        connection = groom((Connection) freePool.remove(freePool.size() - 1));
                    }

                    // Reached after a timeout, an interrupt, an empty pool or a failed
                    // verification. In every case a new connection is created, so the pool grows
                    // without limit under load.
                    if (connection == null) {
                        // Unsure of which occurred but it doesn't really
                        // matter since a connection must be returned.
                        connection = createConnection();
                    }
                } else {
                    connection = createConnection();
                }
            }

            // Put the connection into the allocation pool too.
            allocatedPool.add(connection);
        }

        return connection;
    }

    /**
     * This method is supplied with a JdbcConnectionWrapper object to be released back to the free connection pool. The
     * released wrapper is cloned and the clone is put into the free pool, while the caller's wrapper has its ownership
     * revoked so that any further use of it by the caller fails.
     * 
     * @param connection
     *            A reference to a JdbcConnectionWrapper object acquired from this factory.
     * @exception SQLException
     *                is thrown in the event of a low level problem while releasing the connection.
     * @exception StorageHandlerException
     *                is thrown if the store is not initialized or the connection was not acquired from this factory.
     */
    public void releaseImpl(Connection connection)
            throws SQLException, StorageHandlerException {

        if (freePool == null) {
            // The pool must have been initialized.
            String message = connectionFactoryResource.getString(RELEASE_NOT_INITIALIZED);

            throw new StorageHandlerException(message);
        }

        // Besides foreign objects, this also rejects null, since instanceof is false for null.
        if (connection instanceof JdbcConnectionWrapper == false) {
            String message = connectionFactoryResource.getString(FOREIGN_CONNECTION_DETECTED);

            throw new StorageHandlerException(message);
        }

        synchronized (freePool) {
            JdbcConnectionWrapper oldWrapper = (JdbcConnectionWrapper) connection;
            if (allocatedPool.remove(oldWrapper) == false) {
                String message = connectionFactoryResource.getString(FOREIGN_CONNECTION_DETECTED);

                throw new StorageHandlerException(message);
            }
            // The clone is taken before ownership is revoked. The pooled copy therefore keeps
            // access to the underlying connection, while the caller's wrapper is cut off by the
            // next call.
            JdbcConnectionWrapper newWrapper = (JdbcConnectionWrapper) oldWrapper.clone();

            oldWrapper.revokeOwnership();
            freePool.add(newWrapper);
            // One release adds one connection, so waking a single waiter in acquireImpl is enough.
            freePool.notify();
        }
    }
}
