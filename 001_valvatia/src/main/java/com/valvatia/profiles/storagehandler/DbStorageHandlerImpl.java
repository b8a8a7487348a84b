/*
 * Stores and reads profile sets for the profile engine in a SQL database through stored
 * procedures, one JDBC transaction per data operation. Initialization loads a message bundle,
 * reads the timeouts and the connection factory class name from Properties or from BSConfig,
 * builds the factory by reflection, and probes database metadata to choose between plain calls
 * that return result sets and Oracle-style calls that return a cursor as their first parameter.
 * Each data operation takes a connection, optionally takes a named read or write lock through lock
 * procedures, runs private read, write and delete helpers, then commits, commits the audit handler
 * where it writes, releases the lock and returns the connection. Failure paths roll back and
 * release in that same order. Writes compare the in-memory set with what storage holds and insert,
 * update or delete models, entries, profiles, segments and values where they differ, auditing each
 * change.
 */
package com.valvatia.profiles.storagehandler;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileDescription;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.Message;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 *
 * <p>DbStorageHandlerImpl allows the profile engine to store data in a SQL database
 * through stored procedures. The handler-specific properties are read either from the
 * supplied properties or from the server configuration. The following is an example<br/>
 * <br/>
 * valvatia.profiles.storage.db.lockTimeout=15<br/>
 * valvatia.profiles.storage.db.unlockTimeout=15<br/>
 * <br/>
 * <p/>
 * <strong>valvatia.profiles.storage.db.connectionFactory</strong><br/>
 * This property names the class which supplies SQL connections to the handler. A
 * required property - the handler refuses to initialize without an explicit value.
 * The "{shared}" prefix signals that a single factory instance is shared by all
 * handlers which use that prefix.<br/>
 * <br/>
 * <b>valvatia.profiles.storage.db.lockTimeout</b><br/>
 * This property sets the timeout passed to the lock procedure when a lock is acquired.
 * A negative value disables locking. The default value is 15.<br/>
 * <br/>
 * <b>valvatia.profiles.storage.db.unlockTimeout</b><br/>
 * This property sets the timeout passed to the unlock procedure when a lock is released.
 * A negative value disables unlocking. The default value is 15.<br/>
 * <br/>
*/
public class DbStorageHandlerImpl extends BaseStorageHandler {

    /**
     * Switches on extra INFORMATION log lines for non-default timeouts and, in the write paths,
     * audit messages carrying in-memory and stored copies of profiles; read by
     * initializeClassProperties from the same source as the other settings.
     */
    private  final static String DEBUGGING_PROPERTY_NAME = "valvatia.profiles.storage.db.debug";

    /**
     * The property used to set the value of the name of the connection
     * factory class. The class must be a
     * {@link com.valvatia.profiles.storagehandler.BaseConnectionFactory}
     * @see com.valvatia.profiles.storagehandler.BaseConnectionFactory
     */
	public final static String CONNECTION_FACTORY_PROPERTY_NAME =
        "valvatia.profiles.storage.db.connectionFactory";

	/**
     * The property used to set the timeout for completing a lock acquisition.
     */
	public final static String LOCK_TIMEOUT_PROPERTY_NAME =
		"valvatia.profiles.storage.db.lockTimeout";

	/**
     * The property used to set the timeout for completing a lock release.
     */
	public final static String UNLOCK_TIMEOUT_PROPERTY_NAME =
		"valvatia.profiles.storage.db.unlockTimeout";

	/**
	 * Returned unchanged by getStorageHandlerVersionImpl and getStorageHandlerProviderImpl.
	 */
	private final static String HANDLER_VERSION = "1.1.0";
	private final static String HANDLER_PROVIDER = "Valvatia";

	/**
	 * Base name handed to ResourceBundle.getBundle; the bundle supplies the message patterns named
	 * by the keys below.
	 */
	private final static String RESOURCE_FILE_NAME =
			"com.valvatia.profiles.storagehandler.DbStorageHandlerBundle";

/**
 * Message keys looked up in the loaded bundle by Message.format or getString; each key's text
 * equals its constant name, so a bundle entry must use that exact spelling.
 */
private final static String CONNECTION_FACTORY_NAME_NOT_SET = "CONNECTION_FACTORY_NAME_NOT_SET";
private final static String CONNECTION_FACTORY_NAME_IS_BLANK = "CONNECTION_FACTORY_NAME_IS_BLANK";
private final static String FACTORY_CLASS_NOT_FOUND = "FACTORY_CLASS_NOT_FOUND";
private final static String FACTORY_CONSTRUCTOR_NOT_FOUND = "FACTORY_CONSTRUCTOR_NOT_FOUND";
private final static String FACTORY_CLASS_INSTANTIATION_ERROR = "FACTORY_CLASS_INSTANTIATION_ERROR";
private final static String FACTORY_CLASS_ACCESS_ERROR = "FACTORY_CLASS_ACCESS_ERROR";
private final static String FACTORY_CLASS_INVOCATION_ERROR = "FACTORY_CLASS_INVOCATION_ERROR";
private final static String FACTORY_CLASS_ARGUMENT_ERROR = "FACTORY_CLASS_ARGUMENT_ERROR";
private final static String NO_CONNECTION_CANNOT_VERIFY_DB_FEATURES = "NO_CONNECTION_CANNOT_VERIFY_DB_FEATURES";
private final static String NO_METADATA_CANNOT_VERIFY_DB_FEATURES = "NO_METADATA_CANNOT_VERIFY_DB_FEATURES";
private final static String NO_METADATA_SKIPPING_DB_FEATURE_VERIFICATION = "NO_METADATA_SKIPPING_DB_FEATURE_VERIFICATION";
private final static String NO_TRANSACTION_SUPPORT = "NO_TRANSACTION_SUPPORT";
private final static String TRANSACTION_SUPPORT_TOO_LOW = "TRANSACTION_SUPPORT_TOO_LOW";
private final static String CONNECTION_RELEASE_ERROR = "CONNECTION_RELEASE_ERROR";
private final static String STORED_PROCEDURE_ERROR = "STORED_PROCEDURE_ERROR";
private final static String SQL_ERROR = "SQL_ERROR";
private final static String PROFILE_NOT_FOUND = "PROFILE_NOT_FOUND";
private final static String PROFILE_ALREADY_EXISTS = "PROFILE_ALREADY_EXISTS";
private final static String CONNECTION_NULL_ERROR = "CONNECTION_NULL_ERROR";
private final static String CONNECTION_CLOSED_ERROR = "CONNECTION_CLOSED_ERROR";
private final static String TRANSACTION_COMMIT_ERROR = "TRANSACTION_COMMIT_ERROR";
private final static String TRANSACTION_ROLLBACK_ERROR = "TRANSACTION_ROLLBACK_ERROR";
private final static String CONNECTION_ACQUIRE_ERROR = "CONNECTION_ACQUIRE_ERROR";
private final static String CONNECTION_ISCLOSED_QUERY_ERROR = "CONNECTION_ISCLOSED_QUERY_ERROR";
private final static String CONNECTION_CONDITIONING_ERROR = "CONNECTION_CONDITIONING_ERROR";
private final static String LOCK_ERROR = "LOCK_ERROR";
private final static String LOCK_NOT_GRANTED_ERROR = "LOCK_NOT_GRANTED_ERROR";
private final static String LOCK_NOT_RELEASED_ERROR = "LOCK_NOT_RELEASED_ERROR";
private final static String LOCK_HANDLE_ERROR = "LOCK_HANDLE_ERROR";
private final static String OVERWRITE_NOT_ALLOWED = "OVERWRITE_NOT_ALLOWED";
private final static String DEFINITION_WILL_CHANGE = "DEFINITION_WILL_CHANGE";
private final static String PROFILES_WILL_CHANGE = "PROFILES_WILL_CHANGE";
private final static String READ_ONLY_DATABASE = "READ_ONLY_DATABASE";
private final static String LOCK_TIMEOUT_IS_BLANK = "LOCK_TIMEOUT_IS_BLANK";
private final static String LOCK_TIMEOUT_IS_INVALID = "LOCK_TIMEOUT_IS_INVALID";
private final static String LOCKING_DISABLED = "LOCKING_DISABLED";
private final static String LOCKING_TIMEOUT_SET = "LOCKING_TIMEOUT_SET";
private final static String PRODUCT_NAME_NOT_GIVEN = "PRODUCT_NAME_NOT_GIVEN";
private final static String UNLOCK_TIMEOUT_IS_BLANK = "UNLOCK_TIMEOUT_IS_BLANK";
private final static String UNLOCK_TIMEOUT_IS_INVALID = "UNLOCK_TIMEOUT_IS_INVALID";
private final static String UNLOCKING_DISABLED = "UNLOCKING_DISABLED";
private final static String UNLOCKING_TIMEOUT_SET = "UNLOCKING_TIMEOUT_SET";

	/**
	 * Passed to Utilities.sanityCheckBundleContent during initialization; when that check rejects
	 * the bundle, initialization aborts and the static bundle field stays unset.
	 */
	private final static String[] messageNameArray = {
		CONNECTION_FACTORY_NAME_NOT_SET,
		CONNECTION_FACTORY_NAME_IS_BLANK,
		FACTORY_CLASS_NOT_FOUND,
		FACTORY_CONSTRUCTOR_NOT_FOUND,
		FACTORY_CLASS_INSTANTIATION_ERROR,
		FACTORY_CLASS_ACCESS_ERROR,
		FACTORY_CLASS_INVOCATION_ERROR,
		FACTORY_CLASS_ARGUMENT_ERROR,
		NO_CONNECTION_CANNOT_VERIFY_DB_FEATURES,
		NO_METADATA_CANNOT_VERIFY_DB_FEATURES,
		NO_METADATA_SKIPPING_DB_FEATURE_VERIFICATION,
		NO_TRANSACTION_SUPPORT,
		TRANSACTION_SUPPORT_TOO_LOW,
		CONNECTION_RELEASE_ERROR,
		STORED_PROCEDURE_ERROR,
		SQL_ERROR,
		PROFILE_NOT_FOUND,
		PROFILE_ALREADY_EXISTS,
		CONNECTION_NULL_ERROR,
		CONNECTION_CLOSED_ERROR,
		TRANSACTION_COMMIT_ERROR,
		TRANSACTION_ROLLBACK_ERROR,
		CONNECTION_ACQUIRE_ERROR,
		CONNECTION_ISCLOSED_QUERY_ERROR,
		CONNECTION_CONDITIONING_ERROR,
		LOCK_ERROR,
		LOCK_NOT_GRANTED_ERROR,
		LOCK_NOT_RELEASED_ERROR,
		LOCK_HANDLE_ERROR,
		OVERWRITE_NOT_ALLOWED,
		DEFINITION_WILL_CHANGE,
		PROFILES_WILL_CHANGE,
		READ_ONLY_DATABASE,
		LOCK_TIMEOUT_IS_BLANK,
		LOCK_TIMEOUT_IS_INVALID,
		LOCKING_DISABLED,
		LOCKING_TIMEOUT_SET
	};

	/**
	 * Static so one loaded bundle serves all instances; it stays null until the first
	 * initializeResources call whose check passes, and the message formatting throughout the class
	 * reads it.
	 */
	private static ResourceBundle dbHandlerResource = null;

	/**
	 * Prefix for the three statistics events below, registered once when the class loads: the
	 * plain name for the handler as a whole, plus Locking and Connection suffixes.
	 */
	private final static String serverStatsPrefix = "DBProfileSet";

	/**
	 * Index of the handler-level event, reported only through getStatsIndexImpl; lockingStatsIndex
	 * receives the timed lock and unlock events and connectionStatsIndex the timed acquire and
	 * release events, each tagged Failure on error or null on success.
	 */
	private final static int topLevelStatsIndex = ServerStats.addServerStatsEvent(serverStatsPrefix);
	private final static int lockingStatsIndex  = ServerStats.addServerStatsEvent(serverStatsPrefix + "Locking");
	private final static int connectionStatsIndex  = ServerStats.addServerStatsEvent(serverStatsPrefix + "Connection");

	/**
	 * Per instance and false until initializeClassProperties sets it from the configured value.
	 */
	private boolean debugging = false;

	/**
	 * Key names for row ids stored in a KeySet next to the object it wraps, so later calls can
	 * hand the id of a set or profile to child procedures without another lookup by name.
	 */
	private static final String PROFILE_SET_ID = "profileSetId";
	private static final String MODEL_ID = "modelId";
	private static final String ENTRY_ID = "entryId";
	private static final String PROFILE_ID = "profileId";
	private static final String SEGMENT_ID = "segmentId";
	private static final String VALUE_ID = "valueId";

	/**
	 * Shared by all instances; wraps a profile set, model name, entry, profile, segment name or
	 * value so its row id travels with it.
	 */
	private final static KeySetFactory keySetFactory = new DbKeySetFactoryImpl();

	/**
	 * Trimmed value of the connection factory property, possibly starting with the {shared} marker
	 * that initializeConnectionFactory strips before loading the class.
	 */
	private String connectionFactoryName;
	/**
	 * Source of every connection this instance uses; either built for this instance alone or the
	 * static shared factory.
	 */
	private BaseConnectionFactory connectionFactory;
	/**
	 * Set by the first handler whose factory name carries the {shared} marker; later {shared}
	 * handlers reuse it without loading their own named class. Reads and writes happen inside the
	 * static synchronized initializeConnectionFactory, so they are serialized on the class.
	 */
	private static BaseConnectionFactory sharedConnectionFactory = null;

	/**
	 * Chosen by verifyDatabaseFeatures from the database product name; when true the query helpers
	 * use the ora_ call forms and read rows from the first out parameter instead of getResultSet.
	 */
	protected boolean dbIsOracle;

	/**
	 * Starting value of both timeouts and the reference for the debug message; a configured -1
	 * disables the matching lock step, while 30 keeps it on and logs the new value when debugging.
	 */
	private final static  long DEFAULT_LOCK_TIMEOUT = 15;
	private long lockTimeout = DEFAULT_LOCK_TIMEOUT;
	private long unlockTimeout = DEFAULT_LOCK_TIMEOUT;

	/**
	 * Same level that acquireDbConnection sets on each connection; verifyDatabaseFeatures asks the
	 * metadata whether it is supported, and the name string only feeds messages.
	 */
	private static final int requiredTransactionIsoloationLevel =  Connection.TRANSACTION_READ_COMMITTED;
	private static final String requiredTransactionIsoloationLevelName = "java.sql.Connection.TRANSACTION_READ_COMMITTED";

	/**
	 * The lock procedures take the lock name and the timeout and return a granted flag (BIT) plus
	 * a handle string; the unlock procedure takes that handle and the unlock timeout and returns a
	 * released flag.
	 */
	private static final String bst_app_readlock_proc =
		"{call bst_app_readlock_proc(?,?,?,?)}";

	private static final String bst_app_writelock_proc =
		"{call bst_app_writelock_proc(?,?,?,?)}";

	private static final String bst_app_unlock_proc =
		"{call bst_app_unlock_proc(?,?,?)}";

	/**
	 * Plain call forms: the exists and last-modified procedures answer through out parameters,
	 * while the query procedures below return rows read with getResultSet.
	 */
	private static final String bst_ps_exists_byname_proc =
		"{call bst_ps_exists_byname_proc(?,?)}";

	private static final String bst_ps_lastmod_byname_proc =
		"{call bst_ps_lastmod_byname_proc(?,?,?)}";

	private static final String bst_ps_sel_desc_byname_proc =
		"{call bst_ps_sel_desc_byname_proc(?)}";

	private static final String bst_ps_sel_descs_proc =
		"{call bst_ps_sel_descs_proc()}";

	private static final String bst_ps_sel_descs_bytime_proc =
		"{call bst_ps_sel_descs_bytime_proc(?)}";

	private static final String bst_ps_sel_byname_proc =
		"{call bst_ps_sel_byname_proc(?)}";

	private static final String bst_m_sel_bypsid_proc =
		"{call bst_m_sel_bypsid_proc(?)}";

	private static final String bst_e_sel_bypsid_proc =
		"{call bst_e_sel_bypsid_proc(?)}";

	private static final String bst_s_sel_bypsname_proc =
		"{call bst_s_sel_bypsname_proc(?)}";

	private static final String bst_s_sel_bypid_proc =
		"{call bst_s_sel_bypid_proc(?)}";

	private static final String bst_v_sel_bypid_proc =
		"{call bst_v_sel_bypid_proc(?)}";

	private static final String bst_p_sel_bypsid_proc =
		"{call bst_p_sel_bypsid_proc(?)}";

	private static final String bst_p_sel_byname_proc =
		"{call bst_p_sel_byname_proc(?,?)}";

	private static final String bst_p_selc_descs_proc =
		"{call bst_p_selc_descs_proc(?,?,?)}";

	private static final String bst_p_sel_descs_byseg_proc =
		"{call bst_p_sel_descs_byseg_proc(?,?)}";

	private static final String bst_p_exists_byname_proc =
		"{call bst_p_exists_byname_proc(?,?,?)}";

	/**
	 * Takes the set name, the current profile name and the new name; renameProfileImpl checks both
	 * names in the same transaction before calling it.
	 */
	private static final String bst_p_rename_proc =
		"{call bst_p_rename_proc(?,?,?)}";

	/**
	 * Oracle forms of the same queries: position 1 is registered as the cursor out parameter and
	 * read with getObject(1), so each input moves one position right compared with the plain form;
	 * the profile set name, for example, is set at 2 instead of 1.
	 */
	private static final String ora_bst_ps_sel_desc_byname_proc =
		"{? = call bst_ps_sel_desc_byname_proc(?)}";

	private static final String ora_bst_ps_sel_descs_proc =
		"{? = call bst_ps_sel_descs_proc()}";

	private static final String ora_bst_ps_sel_descs_bytime_proc =
		"{? = call bst_ps_sel_descs_bytime_proc(?)}";

	private static final String ora_bst_ps_sel_byname_proc =
		"{? = call bst_ps_sel_byname_proc(?)}";

	private static final String ora_bst_m_sel_bypsid_proc =
		"{? = call bst_m_sel_bypsid_proc(?)}";

	private static final String ora_bst_e_sel_bypsid_proc =
		"{? = call bst_e_sel_bypsid_proc(?)}";

	private static final String ora_bst_s_sel_bypsname_proc =
		"{? = call bst_s_sel_bypsname_proc(?)}";

	private static final String ora_bst_s_sel_bypid_proc =
		"{? = call bst_s_sel_bypid_proc(?)}";

	private static final String ora_bst_v_sel_bypid_proc =
		"{? = call bst_v_sel_bypid_proc(?)}";

	private static final String ora_bst_p_sel_bypsid_proc =
		"{? = call bst_p_sel_bypsid_proc(?)}";

	private static final String ora_bst_p_sel_byname_proc =
		"{? = call bst_p_sel_byname_proc(?,?)}";

	private static final String ora_bst_p_selc_descs_proc =
		"{? = call bst_p_selc_descs_proc(?,?,?)}";

	private static final String ora_bst_p_sel_descs_byseg_proc =
		"{? = call bst_p_sel_descs_byseg_proc(?,?)}";

	/**
	 * Insert procedures: position 1 is a BIGINT out parameter giving the new row id and, except
	 * for the profile set insert, position 2 is the parent row id, set once for a whole batch.
	 */
	private static final String bst_ps_ins_proc =
		"{call bst_ps_ins_proc(?,?,?,?,?,?,?)}";

	private static final String bst_e_ins_proc =
		"{call bst_e_ins_proc(?,?,?,?,?,?,?)}";

	private static final String bst_m_ins_proc =
		"{call bst_m_ins_proc(?,?,?)}";

	private static final String bst_p_ins_proc =
		"{call bst_p_ins_proc(?,?,?,?,?)}";

	private static final String bst_s_ins_proc =
		"{call bst_s_ins_proc(?,?,?)}";

	private static final String bst_v_ins_proc =
		"{call bst_v_ins_proc(?,?,?,?,?,?)}";

	/**
	 * Update procedures use the same positions as the matching inserts, which lets
	 * writeProfileSetAttributes, writeEntries, writeProfileAttributes and writeValues switch
	 * between them with an insertMode flag; they too return a row id at position 1, which
	 * writeProfileAttributes reads to key each updated profile.
	 */
	private static final String bst_ps_upd_byname_proc =
		"{call bst_ps_upd_byname_proc(?,?,?,?,?,?,?)}";

	private static final String bst_e_upd_byname_proc =
		"{call bst_e_upd_byname_proc(?,?,?,?,?,?,?)}";

	private static final String bst_p_upd_byname_proc =
		"{call bst_p_upd_byname_proc(?,?,?,?,?)}";

	private static final String bst_v_upd_byname_proc =
		"{call bst_v_upd_byname_proc(?,?,?,?,?,?)}";

	/**
	 * Delete procedures take the parent row id and the child name, except the profile set delete,
	 * which takes only the set name.
	 */
	private static final String bst_ps_del_byname_proc =
		"{call bst_ps_del_byname_proc(?)}";

	private static final String bst_e_del_byname_proc =
		"{call bst_e_del_byname_proc(?,?)}";

	private static final String bst_m_del_byname_proc =
		"{call bst_m_del_byname_proc(?,?)}";

	private static final String bst_p_del_byname_proc =
		"{call bst_p_del_byname_proc(?,?)}";

	private static final String bst_s_del_byname_proc =
		"{call bst_s_del_byname_proc(?,?)}";

	private static final String bst_v_del_byname_proc =
		"{call bst_v_del_byname_proc(?,?)}";

	/**
	 * Each takes one row id; touchProfileSet and touchProfile call them after a write has changed
	 * a set or a profile.
	 */
	private static final String bst_ps_ts_proc =
		"{call bst_ps_ts_proc(?)}";

	private static final String bst_p_ts_proc =
		"{call bst_p_ts_proc(?)}";

	/**
	 * Base-class hooks that answer with class constants or static fields; none of them touches the
	 * database.
	 */
	protected int getStatsIndexImpl() { return topLevelStatsIndex; }

	protected String getStorageHandlerVersionImpl() { return HANDLER_VERSION; }

	protected String getStorageHandlerProviderImpl() { return HANDLER_PROVIDER; }

	protected KeySetFactory getKeySetFactoryImpl() throws StorageHandlerException { return keySetFactory; }

	/**
	 * Raised when no usable connection can be obtained; callers catch it before anything needs
	 * cleanup, because acquireDbConnection has already handed back any connection it got and the
	 * caller's variable is still null.
	 */
	private static class ConnectionAcquireException extends StorageHandlerException {
		private final DbStorageHandlerImpl handler;

		public ConnectionAcquireException(DbStorageHandlerImpl handler, String message) {
			super(message);
			this.handler = handler;
		}
	}

	/**
	 * Raised when handing a connection back fails; in the data operations it can only come after
	 * commit and lock release, so the handlers rethrow it without further cleanup.
	 */
	private static class ConnectionReleaseException extends StorageHandlerException {
		private final DbStorageHandlerImpl handler;

		public ConnectionReleaseException(DbStorageHandlerImpl handler, String message) {
			super(message);
			this.handler = handler;
		}
	}

	/**
	 * Raised by acquireLock and releaseLock; the handlers respond by returning the connection,
	 * whose release rolls back any open work, without calling releaseLock again.
	 */
	private static class LockException extends StorageHandlerException {
		private final DbStorageHandlerImpl handler;

		public LockException(DbStorageHandlerImpl handler, String message) {
			super(message);
			this.handler = handler;
		}
	}

	/**
	 * Wraps any stored-procedure failure and the rename preconditions; the handlers for it roll
	 * back, undo audit records where the operation writes, release the lock and return the
	 * connection.
	 */
	private static class TransactionExecutionException extends StorageHandlerException {
		private final DbStorageHandlerImpl handler;

		public TransactionExecutionException(DbStorageHandlerImpl handler, String message) {
			super(message);
			this.handler = handler;
		}
	}

	/**
	 * Raised by commitTransaction; handled like TransactionExecutionException, so the connection
	 * is rolled back and released.
	 */
	private static class CommitException extends StorageHandlerException {
		private final DbStorageHandlerImpl handler;

		public CommitException(DbStorageHandlerImpl handler, String message) {
			super(message);
			this.handler = handler;
		}
	}

	/**
	 * Raised only by rollbackTransaction, whose callers wrap it in try blocks that discard it.
	 */
	private static class RollbackException extends StorageHandlerException {
		private final DbStorageHandlerImpl handler;

		public RollbackException(DbStorageHandlerImpl handler, String message) {
			super(message);
			this.handler = handler;
		}
	}

	/**
	 * Gets a connection from the factory, checks that it is non-null and open, then switches it to
	 * manual commit at READ_COMMITTED so that all procedure calls of one operation form one
	 * transaction. Each outcome is timed under connectionStatsIndex. On a failure after a
	 * connection was obtained, the connection is handed back through releaseDbConnection, with any
	 * error from that swallowed, before ConnectionAcquireException is thrown.
	 */
	protected Connection acquireDbConnection() throws ConnectionAcquireException {

		long startTime = System.currentTimeMillis();
		Connection connection = null;
		boolean connectionClosed = true;

		try {
			// Any exception from the factory, checked or unchecked, is caught here and reported
			// with the factory name and its message.
			connection = connectionFactory.acquire();
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, CONNECTION_ACQUIRE_ERROR, connectionFactoryName, e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
				message, e);
			ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Acquire", "Failure");
			throw new ConnectionAcquireException(this, message);
		}

		// a sanity check on the service factory
		if (connection==null) {
			String message =
				Message.format(dbHandlerResource, CONNECTION_NULL_ERROR, connectionFactoryName, getClass().getName());
			ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Acquire", "Failure");
			throw new ConnectionAcquireException(this, message);
		}

		// a sanity check on the returned connection
		try {
			connectionClosed = connection.isClosed();
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, CONNECTION_ISCLOSED_QUERY_ERROR, connectionFactoryName, e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
				message, e);
			// Handing the connection back before throwing keeps the factory from losing it; an
			// error from that is ignored because the original failure is the one reported.
			try {
				releaseDbConnection(connection);
			}
			catch (Exception ignore) {}
			ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Acquire", "Failure");
			throw new ConnectionAcquireException(this, message);
		}

		if (connectionClosed) {
			String message =
				Message.format(dbHandlerResource, CONNECTION_CLOSED_ERROR, connectionFactoryName, getClass().getName());
			try {
				releaseDbConnection(connection);
			}
			catch (Exception ignore) {}
			ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Acquire", "Failure");
			throw new ConnectionAcquireException(this, message);
		}

		// conditioning the returning connection
		try {
			// Turning off auto-commit is what lets commitTransaction and rollbackTransaction group
			// the calls, and what makes releaseDbConnection roll back anything left open.
			connection.setAutoCommit(false);
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, CONNECTION_CONDITIONING_ERROR, connectionFactoryName, e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
				message, e);
			try {
				releaseDbConnection(connection);
			}
			catch (Exception ignore) {}
			ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Acquire", "Failure");
			throw new ConnectionAcquireException(this, message);
		}

		ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Acquire", null);
		return connection;
	}

	/**
	 * Returns a connection to the factory; null is accepted and only records a timed release. Any
	 * failure, including one from the rollback, is logged, timed as Failure and rethrown as
	 * ConnectionReleaseException.
	 */
	protected void releaseDbConnection(Connection connection) throws ConnectionReleaseException {

		long startTime = System.currentTimeMillis();

		try {
			if (connection != null) {
				// discard any uncommitted work before handing the connection back
				try {
					// Connections still in auto-commit mode skip the rollback; after a successful
					// commit the rollback finds nothing left to undo.
					if (!connection.getAutoCommit())
						connection.rollback();
				}
				finally {
					// In a finally so the factory gets the connection back even when rollback
					// throws; that exception still reaches the catch below and is reported as a
					// release error.
					connectionFactory.release(connection);
				}
			}
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, CONNECTION_RELEASE_ERROR, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
				message, e);
			ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Release", "Failure");
			throw new ConnectionReleaseException(this, message);
		}
		ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Release", null);
	}

	/**
	 * Commits the operation's transaction; a null connection is a no-op. A failure is logged and
	 * becomes CommitException so callers take the rollback path.
	 */
	private void commitTransaction(Connection connection) throws CommitException {
		try {
			if (connection != null)
				connection.commit();
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, TRANSACTION_COMMIT_ERROR, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
				message, e);
			throw new CommitException(this, message);
		}
	}

	/**
	 * Rolls back; a null connection is a no-op. Used only in cleanup paths, where the exception it
	 * throws is discarded.
	 */
	private void rollbackTransaction(Connection connection) throws RollbackException {
		try {
			if (connection != null)
				connection.rollback();
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, TRANSACTION_ROLLBACK_ERROR, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
				message, e);
			throw new RollbackException(this, message);
		}
	}

	/**
	 * Takes a named database lock through the read or write lock procedure and returns its handle,
	 * or null when nothing was locked. A lock counts as taken only if the procedure reports it
	 * granted and returns a non-null handle; otherwise LockException is thrown after a timed
	 * Failure event labelled ReadLock or WriteLock.
	 */
	protected String acquireLock(Connection connection, String lockName, boolean readOnly) throws LockException {

		// No lock is taken when the caller passes no name, as the listing and rename operations
		// do, or when the lock timeout is negative; releaseLock treats the resulting null handle
		// as nothing to release.
		if (lockName == null || lockTimeout < 0)
			return null;

		long startTime = System.currentTimeMillis();
		String lockStat = readOnly ? "ReadLock" : "WriteLock";

		boolean lockAcquired = false;
		String lockHandle = null;
		// Read requests use the read-lock procedure and write requests the write-lock one; the
		// same timeout applies to both.
		String lockProcedure = readOnly ? bst_app_readlock_proc : bst_app_writelock_proc;
		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(lockProcedure);
			stpCall.setString(1, lockName);
			stpCall.setLong(2, lockTimeout);
			// Position 3 reports whether the lock was granted and position 4 carries the handle
			// that releaseLock later passes back.
			stpCall.registerOutParameter(3, Types.BIT);
			stpCall.registerOutParameter(4, Types.VARCHAR);
			stpCall.executeUpdate();
			lockAcquired = stpCall.getBoolean(3);
			lockHandle = stpCall.getString(4);
			stpCall.close();
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, LOCK_ERROR, lockProcedure, e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
				message, e);
			ServerStats.logTimedEvent(lockingStatsIndex, System.currentTimeMillis() - startTime, lockStat, "Failure");
			throw new LockException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}

		if (!lockAcquired) {
			String message =
				Message.format(dbHandlerResource, LOCK_NOT_GRANTED_ERROR, lockProcedure, getClass().getName());
			ServerStats.logTimedEvent(lockingStatsIndex, System.currentTimeMillis() - startTime, lockStat, "Failure");
			throw new LockException(this, message);
		}

		if (lockHandle == null) {
			String message =
				Message.format(dbHandlerResource, LOCK_HANDLE_ERROR, lockProcedure, getClass().getName());
			ServerStats.logTimedEvent(lockingStatsIndex, System.currentTimeMillis() - startTime, lockStat, "Failure");
			throw new LockException(this, message);
		}
		ServerStats.logTimedEvent(lockingStatsIndex, System.currentTimeMillis() - startTime, lockStat, null);
		return lockHandle;
	}

	/**
	 * Releases a lock by its handle through the unlock procedure; a null handle or a negative
	 * unlock timeout makes it a no-op. A false released flag or any procedure error is timed as a
	 * ReleaseLock failure and thrown as LockException.
	 */
	protected void releaseLock(Connection connection, String lockHandle) throws LockException {
		if (lockHandle == null || unlockTimeout < 0)
			return;
		long startTime = System.currentTimeMillis();
		boolean lockReleased = false;
		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_app_unlock_proc);
			stpCall.setString(1, lockHandle);
			// The unlock timeout, not the lock timeout, is sent here, so the two can be set
			// independently.
			stpCall.setLong(2, unlockTimeout);
			stpCall.registerOutParameter(3, Types.BIT);
			stpCall.executeUpdate();
			lockReleased = stpCall.getBoolean(3);
			stpCall.close();
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, LOCK_ERROR, bst_app_unlock_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
				 message, e);
			ServerStats.logTimedEvent(lockingStatsIndex, System.currentTimeMillis() - startTime, "ReleaseLock", "Failure");
			throw new LockException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}

		// A call that completes but reports the lock as not released still fails the operation.
		if (!lockReleased) {
			String message =
				Message.format(dbHandlerResource, LOCK_NOT_RELEASED_ERROR, bst_app_unlock_proc, getClass().getName());
			ServerStats.logTimedEvent(lockingStatsIndex, System.currentTimeMillis() - startTime, "ReleaseLock", "Failure");
			throw new LockException(this, message);
		}

		ServerStats.logTimedEvent(lockingStatsIndex, System.currentTimeMillis() - startTime, "ReleaseLock", null);
	}

/**
 * Loads the message bundle once into the static field, checking it against messageNameArray before
 * keeping it. A missing bundle or a failed check is logged with fixed English text, since no
 * bundle is available to format it, and aborts initialization.
 */
private synchronized void initializeResources() throws StorageHandlerException {

	try {

		// load the resources and perform a sanity check of their content
		if (dbHandlerResource == null) {
			// Loaded into a local first so the static field is assigned only after the check
			// passes; when the check fails, the next call loads and checks again.
			ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_FILE_NAME);
			if (!com.valvatia.profiles.storagehandler.Utilities.sanityCheckBundleContent(
					getClass().getName(), RESOURCE_FILE_NAME, bundle, messageNameArray)) {
				String message =
					Message.format("Aborting the initialization of class {0} due to inconsistencies in the resource bundle named {1}.",
					getClass().getName(), RESOURCE_FILE_NAME);
				LogEvent.writeLogEntry(Severity.SEVERE, Component.SERVER, message);
				throw new StorageHandlerException(message);
			}
			dbHandlerResource = bundle;
		}

	}
	catch (MissingResourceException mre) {

		String message =
			Message.format("Resource file {0} was not found by the class {1}.", RESOURCE_FILE_NAME,
			getClass().getName());
		LogEvent.writeLogEntry(Severity.SEVERE, Component.SERVER, message);
		throw new StorageHandlerException(message);
	}
}

/**
 * Reads the debug flag, both timeouts and the connection factory name from the given Properties,
 * or from BSConfig when properties is null. An absent timeout keeps its default of 15; a present
 * but blank or non-numeric timeout, or an absent or blank factory name, is logged and thrown as
 * StorageHandlerException.
 */
private void initializeClassProperties(Properties properties) throws StorageHandlerException {

	String value = null;

	// With Properties, only the trimmed text true in any case means true; an absent key or any
	// other text means false.
	debugging = properties == null ? BSConfig.getPropertyBoolean(DEBUGGING_PROPERTY_NAME) :
		properties.getProperty(DEBUGGING_PROPERTY_NAME, "false").trim().equalsIgnoreCase("true");

	value = properties == null ? BSConfig.getProperty(LOCK_TIMEOUT_PROPERTY_NAME) :
		properties.getProperty(LOCK_TIMEOUT_PROPERTY_NAME);
	if (value != null) {
		value = value.trim();
		// A value of only spaces is rejected rather than treated as absent: for example "  " trims
		// to empty and fails, while " 20 " parses as 20.
		if (value.length() == 0) {
			String message =
				Message.format(dbHandlerResource, LOCK_TIMEOUT_IS_BLANK,
				LOCK_TIMEOUT_PROPERTY_NAME, getClass().getName(), Long.toString(DEFAULT_LOCK_TIMEOUT));
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
			throw new StorageHandlerException(message);
		}
		try {
			lockTimeout = Long.parseLong(value);
		}
		catch (NumberFormatException nfe) {
			String message =
				Message.format(dbHandlerResource, LOCK_TIMEOUT_IS_INVALID,
				LOCK_TIMEOUT_PROPERTY_NAME, getClass().getName(), value, Long.toString(DEFAULT_LOCK_TIMEOUT));
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
			throw new StorageHandlerException(message);
		}

		// Only informational: with debugging on, -5 logs that locking is disabled, 30 logs the new
		// timeout, and 15 logs nothing.
		if (debugging && lockTimeout < 0L) {
			String message = Message.format(dbHandlerResource, LOCKING_DISABLED, LOCK_TIMEOUT_PROPERTY_NAME);
			LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, message);
		}
		else if (debugging && lockTimeout != DEFAULT_LOCK_TIMEOUT) {
			String message = Message.format(dbHandlerResource, LOCKING_TIMEOUT_SET, Long.toString(lockTimeout), LOCK_TIMEOUT_PROPERTY_NAME);
			LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, message);
		}
	}

	// Same rules as the lock timeout; for example lock 15 with unlock -1 still takes locks but
	// never calls the unlock procedure.
	value = properties == null ? BSConfig.getProperty(UNLOCK_TIMEOUT_PROPERTY_NAME) :
		properties.getProperty(UNLOCK_TIMEOUT_PROPERTY_NAME);
	if (value != null) {
		value = value.trim();
		if (value.length() == 0) {
			String message =
				Message.format(dbHandlerResource, UNLOCK_TIMEOUT_IS_BLANK,
				UNLOCK_TIMEOUT_PROPERTY_NAME, getClass().getName(), Long.toString(DEFAULT_LOCK_TIMEOUT));
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
			throw new StorageHandlerException(message);
		}
		try {
			unlockTimeout = Long.parseLong(value);
		}
		catch (NumberFormatException nfe) {
			String message =
				Message.format(dbHandlerResource, UNLOCK_TIMEOUT_IS_INVALID,
				UNLOCK_TIMEOUT_PROPERTY_NAME, getClass().getName(), value, Long.toString(DEFAULT_LOCK_TIMEOUT));
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
			throw new StorageHandlerException(message);
		}

		if (debugging && unlockTimeout < 0L) {
			String message = Message.format(dbHandlerResource, UNLOCKING_DISABLED, UNLOCK_TIMEOUT_PROPERTY_NAME);
			LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, message);
		}
		else if (debugging && unlockTimeout != DEFAULT_LOCK_TIMEOUT) {
			String message = Message.format(dbHandlerResource, UNLOCKING_TIMEOUT_SET, Long.toString(unlockTimeout), UNLOCK_TIMEOUT_PROPERTY_NAME);
			LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, message);
		}
	}

	// Required: unlike the timeouts there is no default, so a missing property stops
	// initialization.
	connectionFactoryName = properties == null ? BSConfig.getProperty(CONNECTION_FACTORY_PROPERTY_NAME) :
		properties.getProperty(CONNECTION_FACTORY_PROPERTY_NAME);
	if (connectionFactoryName == null) {
		String message = Message.format(dbHandlerResource, CONNECTION_FACTORY_NAME_NOT_SET, CONNECTION_FACTORY_PROPERTY_NAME, getClass().getName());
		LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
		throw new StorageHandlerException(message);
	}

	connectionFactoryName = connectionFactoryName.trim();
	if (connectionFactoryName.length() == 0) {
		String message = Message.format(dbHandlerResource, CONNECTION_FACTORY_NAME_IS_BLANK, CONNECTION_FACTORY_PROPERTY_NAME, getClass().getName());
		LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
		throw new StorageHandlerException(message);
	}
}

/**
 * Builds or reuses the connection factory for a handler; static and synchronized so two handlers
 * cannot both create the shared factory. The named class is cast to BaseConnectionFactory and
 * built with its no-argument constructor when properties is null, or with a constructor taking
 * Properties otherwise; each reflection failure is logged and rethrown as StorageHandlerException
 * with its own message key.
 */
private static synchronized void initializeConnectionFactory(DbStorageHandlerImpl handler, Properties properties) throws StorageHandlerException {

	String factoryClassName = null;

	try {

	// The marker is matched without regard to case; for example {Shared}MyFactory counts as
	// shared, and substring(8), the marker's length, leaves MyFactory as the class name.
	boolean factoryIsShared = handler.connectionFactoryName.toLowerCase().startsWith("{shared}");

	// A shared factory built earlier is reused as is, even when this handler names a different
	// class or passes different Properties.
	if (factoryIsShared && sharedConnectionFactory != null) {
		handler.connectionFactory = sharedConnectionFactory;
		return;
	}

	factoryClassName = factoryIsShared ? handler.connectionFactoryName.substring(8) : handler.connectionFactoryName;
	Class factoryClass = Class.forName(factoryClassName);

	if (properties == null) {

		Class[] signature = new Class[0];
		Object[] parameter = new Object[0];
		Constructor constructor = factoryClass.getDeclaredConstructor(signature);
		handler.connectionFactory = (BaseConnectionFactory) constructor.newInstance(parameter);
	}
	else {

		// The constructor is looked up by the exact parameter type Properties; a constructor
		// taking a supertype of it would not be found.
		Class[] signature = { Class.forName("java.util.Properties") };
		Object[] parameter = {properties};
		Constructor constructor = factoryClass.getDeclaredConstructor(signature);
		handler.connectionFactory = (BaseConnectionFactory) constructor.newInstance(parameter);
	}

	// Only a successful build is recorded, so after a failure the next {shared} handler tries
	// again.
	if (factoryIsShared)
		sharedConnectionFactory = handler.connectionFactory;

	}
	catch (ClassNotFoundException cnfe) {

		String message =
			Message.format(dbHandlerResource, FACTORY_CLASS_NOT_FOUND,
				factoryClassName, CONNECTION_FACTORY_PROPERTY_NAME);
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
			message, cnfe);
		throw new StorageHandlerException(message);

	}
	catch (NoSuchMethodException nsme) {

		String message =
			Message.format(dbHandlerResource, FACTORY_CONSTRUCTOR_NOT_FOUND,
				factoryClassName, CONNECTION_FACTORY_PROPERTY_NAME);
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
			message, nsme);
		throw new StorageHandlerException(message);

	}
	catch (InstantiationException ie) {

		String message =
			Message.format(dbHandlerResource, FACTORY_CLASS_INSTANTIATION_ERROR,
				factoryClassName, handler.getClass().getName(), ie.getMessage());
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
			message, ie);
		throw new StorageHandlerException(message);
	}
	catch (IllegalAccessException iae) {

		String message =
			Message.format(dbHandlerResource, FACTORY_CLASS_ACCESS_ERROR,
				factoryClassName, handler.getClass().getName(), iae.getMessage());
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
			message, iae);
		throw new StorageHandlerException(message);
	}
	catch (InvocationTargetException ite) {

		String message =
			Message.format(dbHandlerResource, FACTORY_CLASS_INVOCATION_ERROR,
				factoryClassName, handler.getClass().getName(), ite.getMessage());
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
			message, ite);
		throw new StorageHandlerException(message);
	}
	catch (IllegalArgumentException iae) {

		String message =
			Message.format(dbHandlerResource, FACTORY_CLASS_ARGUMENT_ERROR,
				factoryClassName, handler.getClass().getName(), iae.getMessage());
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
			message, iae);
		throw new StorageHandlerException(message);
	}
}

/**
 * Takes one connection straight from the factory, bypassing the conditioning in
 * acquireDbConnection, reads database metadata and returns the connection. Unreadable metadata
 * only logs an error and skips the checks; a read-only database only logs a warning; otherwise
 * missing transaction support or missing READ_COMMITTED support fails initialization, and the
 * product name decides dbIsOracle.
 */
private void verifyDatabaseFeatures() throws StorageHandlerException {

	long startTime = System.currentTimeMillis();
	Connection connection = null;
	DatabaseMetaData dbMetaData = null;
	String databaseProductName = null;

	boolean databaseIsReadOnly = false;
	boolean transactionsSupported = false;
	boolean transactionLevelSupported = false;

	try {
		// The factory signals failure with either SQLException or StorageHandlerException; both
		// are logged, timed as an Acquire failure and rethrown with the same message key.
		connection = connectionFactory.acquire();
		ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Acquire", null);
	}
	catch (SQLException se) {
		String message =
			Message.format(dbHandlerResource, NO_CONNECTION_CANNOT_VERIFY_DB_FEATURES,
				getClass().getName(), se.getMessage());
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
			message, se);
		ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Acquire", "Failure");
		throw new StorageHandlerException(message);
	}
	catch (StorageHandlerException she) {
		String message =
			Message.format(dbHandlerResource, NO_CONNECTION_CANNOT_VERIFY_DB_FEATURES,
				getClass().getName(), she.getMessage());
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
			message, she);
		ServerStats.logTimedEvent(connectionStatsIndex, System.currentTimeMillis() - startTime, "Acquire", "Failure");
		throw new StorageHandlerException(message);
	}

	try {
		// All five reads share one try, so a failure in any of them discards the whole probe,
		// including values already read.
		dbMetaData = connection.getMetaData();
		databaseProductName = dbMetaData.getDatabaseProductName();
		databaseIsReadOnly = dbMetaData.isReadOnly();
		transactionsSupported = dbMetaData.supportsTransactions();
		transactionLevelSupported = dbMetaData.supportsTransactionIsolationLevel(requiredTransactionIsoloationLevel);
	}
	catch (SQLException se) {
		// Marks the probe as failed; the checks below decide solely on this field.
		dbMetaData = null;
		String message =
			Message.format(dbHandlerResource, NO_METADATA_CANNOT_VERIFY_DB_FEATURES,
				getClass().getName(), se.getMessage());
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
			message, se);
	}
	finally {
		// Runs whether or not the metadata reads worked; a release failure propagates as
		// ConnectionReleaseException and stops initialization.
		releaseDbConnection(connection);
	}

	// dbMetaData is null when any metadata read failed. Then dbIsOracle keeps its default
	// of false and the non-Oracle call forms are used.
	if (dbMetaData == null) {

		String message =
			Message.format(dbHandlerResource, NO_METADATA_SKIPPING_DB_FEATURE_VERIFICATION,
				getClass().getName(), requiredTransactionIsoloationLevelName);
		LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);

	}
	else if (databaseIsReadOnly) {

		// A read-only database gets a warning and no transaction checks, and dbIsOracle is left
		// unchanged in this branch.
		String message = dbHandlerResource.getString(READ_ONLY_DATABASE);
		LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);

	}
	else {

		// Both checks run only on a writable database with readable metadata; either failure
		// throws and aborts initialization.
		if (!transactionsSupported) {

			String message =
				Message.format(dbHandlerResource, NO_TRANSACTION_SUPPORT,
					getClass().getName(), requiredTransactionIsoloationLevelName);
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
			throw new StorageHandlerException(message);
		}

		if (!transactionLevelSupported) {

			String message =
				Message.format(dbHandlerResource, TRANSACTION_SUPPORT_TOO_LOW,
					requiredTransactionIsoloationLevelName, getClass().getName());
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
			throw new StorageHandlerException(message);
		}

		// A null product name keeps the plain call forms; otherwise any name containing oracle in
		// any letter case, such as Oracle, selects the ora_ forms.
		if (databaseProductName == null) {

			dbIsOracle = false;
			String message = dbHandlerResource.getString(PRODUCT_NAME_NOT_GIVEN);
			LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);

		}
		else
			dbIsOracle = databaseProductName.toLowerCase().indexOf("oracle") > -1;
	}
}

/**
 * Passes null, which initializeClassProperties reads as use BSConfig and
 * initializeConnectionFactory as use the no-argument factory constructor.
 */
protected void initializeImpl() throws StorageHandlerException {
	initializeImpl(null);
}

/**
 * The order matters: the bundle must be loaded before the property checks can format their
 * messages, the factory name read before the factory is built, and the factory built before
 * verifyDatabaseFeatures asks it for a connection.
 */
protected void initializeImpl(Properties properties) throws StorageHandlerException {
	initializeResources();
	initializeClassProperties(properties);
	initializeConnectionFactory(this, properties);
	verifyDatabaseFeatures();
}

/**
 * Both constructors hand their settings to the inherited initialize methods and let any
 * StorageHandlerException escape, so a failed setup yields no instance.
 */
public DbStorageHandlerImpl() throws StorageHandlerException {
	initialize();
}

public DbStorageHandlerImpl(Properties properties) throws StorageHandlerException {
	initialize(properties);
}

	/**
	 * Read-only description of one profile row, built by readProfileDescriptionRow. The short name
	 * is the part after the last dot: a.b.c gives c, abc gives abc, and a null name leaves the
	 * short name null.
	 */
	private class ProfileDescriptionImpl implements ProfileDescription {
		private String profileName;
		private String shortProfileName;
		private String parentName;
		private boolean isContainer;

		public ProfileDescriptionImpl(String profileName, String parentName, boolean isContainer) {
			this.profileName = profileName;
			this.parentName = parentName;
			this.isContainer = isContainer;
			if (profileName != null) {
				int separator = profileName.lastIndexOf('.');
				shortProfileName = separator == -1 ? profileName : profileName.substring(separator + 1);
			}
		}

		public String getName() { return profileName; }
		public String getShortName() { return shortProfileName; }
		public String getParent() { return parentName; }
		public boolean isContainer() { return isContainer; }
	}

	/**
	 * Deletes a whole profile set under a write lock on the set name, recording the deletion with
	 * the audit handler before the database commit and committing the audit handler after it. It
	 * returns true whenever it returns normally; every failure surfaces as ProfileException
	 * carrying the first failure's message.
	 */
	protected boolean deleteProfileSetImpl(String profileSetName) throws ProfileException {

		boolean deleteSuccessful = false;
		Connection connection = null;
		boolean isReadLock = false;
		// The lock name is the set name, the same name the reads and writes of that set use.
		String lockName = profileSetName;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, false);
			deleteProfileSet(connection, profileSetName);
			deleteSuccessful = true;
			// Audited before the database commit; if the commit then fails, the CommitException
			// handler rolls the audit records back as well.
			auditHandler.profileSetChange(getUserName(), BaseAuditHandler.DELETED_ACTION, profileSetName);
			commitTransaction(connection);
			auditHandler.commit();
			// A LockException from releasing the lock after commit lands in the LockException
			// handler, which only returns the connection.
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			// Covers both a refused lock, where nothing was written yet, and a failed unlock after
			// commit; in both cases returning the connection is the only cleanup.
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			// Each cleanup step runs in its own try so one failure cannot skip the rest; the
			// caller sees the message of the original exception.
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (AuditHandlerException ahe) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ahe.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			// Reached only after commit and lock release, so nothing is left to undo.
			throw new ProfileException(cre.getMessage());
		}

		return deleteSuccessful;
	}

	/**
	 * Answers whether a set exists, under a read lock on the set name. Every failure, from
	 * connection to release, yields false instead of an exception, so false means either absent or
	 * not determinable.
	 */
	protected boolean doesProfileSetExistImpl(String profileSetName) {

		boolean profileSetExists = false;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = profileSetName;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);
			profileSetExists = doesProfileSetExist(connection, profileSetName);
			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			profileSetExists = false;
		}
		catch (LockException le) {
			profileSetExists = false;
			try { releaseDbConnection(connection); } catch (Exception ignore) {}

		}
		catch (TransactionExecutionException tee) {
			profileSetExists = false;
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
		}
		catch (CommitException ce) {
			profileSetExists = false;
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
		}
		catch (ConnectionReleaseException cre) {
			profileSetExists = false;
		}

		return profileSetExists;
	}

	/**
	 * Same shape as doesProfileSetExistImpl, asking the profile exists procedure about one profile
	 * in the set; every failure also yields false.
	 */
	protected boolean doesProfileExistImpl(String profileSetName, String profileName) {

		boolean profileExists = false;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = profileSetName;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);
			profileExists = doesProfileExist(connection, profileSetName, profileName);
			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			profileExists = false;
		}
		catch (LockException le) {
			profileExists = false;
			try { releaseDbConnection(connection); } catch (Exception ignore) {}

		}
		catch (TransactionExecutionException tee) {
			profileExists = false;
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
		}
		catch (CommitException ce) {
			profileExists = false;
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
		}
		catch (ConnectionReleaseException cre) {
			profileExists = false;
		}

		return profileExists;
	}

	/**
	 * Returns the set's stored last-modified time in milliseconds, read through the last-modified
	 * procedure under a read lock; a null stored timestamp gives 0.
	 */
	protected long getLastModifiedImpl(String profileSetName) throws ProfileException {

		long lastModifiedTime = 0L;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = profileSetName;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);
			// getLastModified returns a non-null holder whenever it does not throw, so the field
			// can be read directly.
			lastModifiedTime = getLastModified(connection, profileSetName).lastModifiedTime;
			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		return lastModifiedTime;
	}

	/**
	 * Returns one profile's stored last-modified time: the set row is read first to get its id,
	 * then the profile row by set id and name. A missing set or profile gives 0 rather than an
	 * error.
	 */
	protected long getLastModifiedImpl(String profileSetName, String profileName) throws ProfileException {

		long lastModifiedTime = 0L;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = profileSetName;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);

			// readProfileSetAttributes builds a ProfileSet holding only the set's own attributes;
			// readProfile then adds the one profile with its segments and values to it.
			KeySet keySet = readProfileSetAttributes(connection, profileSetName);
			if (keySet != null) {
				long profileSetId = ((Long) keySet.getKey(PROFILE_SET_ID)).longValue();
				ProfileSet profileSet = (ProfileSet) keySet.getObjectForKeySet();
				keySet = readProfile(connection, profileSetId, profileName, profileSet);
				if (keySet != null)
					lastModifiedTime = ((Profile) (keySet.getObjectForKeySet())).getLastModified();
			}

			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		return lastModifiedTime;
	}

	/**
	 * Reads one profile with its segments and values, or null when the set or profile is absent;
	 * the profile is added to a freshly built ProfileSet that has no models, entries or other
	 * profiles.
	 */
	protected Profile readProfileImpl(String profileSetName, String profileName) throws ProfileException {

		Profile profile = null;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = profileSetName;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);

			KeySet keySet = readProfileSetAttributes(connection, profileSetName);
			if (keySet != null) {
				long profileSetId = ((Long) keySet.getKey(PROFILE_SET_ID)).longValue();
				ProfileSet profileSet = (ProfileSet) keySet.getObjectForKeySet();
				keySet = readProfile(connection, profileSetId, profileName, profileSet);
				if (keySet != null)
					profile = (Profile) (keySet.getObjectForKeySet());
			}

			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		return profile;
	}

	protected ProfileSet readProfileSetImpl(String profileSetName) throws ProfileException {

		return readProfileSetImpl(profileSetName, null);
	}

	/**
	 * Reads a whole set under a read lock: attributes, models, entries and profiles. With a null
	 * iterator every profile is loaded; otherwise only the named profiles and their ancestors, as
	 * readProfiles does. Returns null when the set is absent.
	 */
	protected ProfileSet readProfileSetImpl(String profileSetName, Iterator profileNameIterator) throws ProfileException {

		ProfileSet profileSet = null;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = profileSetName;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);

			KeySet keySet = readProfileSet(connection, profileSetName, profileNameIterator);
			if (keySet != null)
				profileSet = (ProfileSet) keySet.getObjectForKeySet();

			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		return profileSet;
	}

	/**
	 * Lists descriptions from the child description procedure for a parent profile in a set,
	 * passing the flag that asks for containers only.
	 */
	protected Iterator getChildProfilesImpl(String profileSetName, String parentProfileName, boolean onlyContainers) throws ProfileException {

		ArrayList profileDescriptionList = null;
		Connection connection = null;
		boolean isReadLock = true;
		// No lock name is given, so acquireLock returns null without a database lock and
		// releaseLock does nothing; the same holds in every operation here that passes null.
		String lockName = null;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);

			CallableStatement stpCall = null;
			ResultSet resultSet = null;
			String procedure = dbIsOracle ? ora_bst_p_selc_descs_proc : bst_p_selc_descs_proc;
			try {

				stpCall = connection.prepareCall(procedure);
				if (dbIsOracle) {
					// In the Oracle form the three inputs sit at positions 2, 3 and 4; in the
					// plain form at 1, 2 and 3.
					stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
					stpCall.setString(2, profileSetName);
					stpCall.setString(3, parentProfileName);
					stpCall.setBoolean(4, onlyContainers);
					stpCall.executeQuery();
					resultSet = (ResultSet) stpCall.getObject(1);
				}
				else {
					stpCall.setString(1, profileSetName);
					stpCall.setString(2, parentProfileName);
					stpCall.setBoolean(3, onlyContainers);
					stpCall.executeQuery();
					resultSet = stpCall.getResultSet();
				}

				// The list is created only after the call succeeded, and the catch clears it so no
				// partial result escapes; the exception then takes the rollback path.
				profileDescriptionList = new ArrayList();
				while (resultSet.next()) {
					ProfileDescription profileDescription = readProfileDescriptionRow(resultSet);
					profileDescriptionList.add(profileDescription);
				}
				// Closing and nulling here keeps the finally from closing the result set and
				// statement a second time; the finally closes them only when an exception
				// interrupted this block.
				resultSet.close();
				resultSet = null;
				stpCall.close();
				stpCall = null;
			}
			catch (Exception e) {
				if (profileDescriptionList != null) {
					profileDescriptionList.clear();
					profileDescriptionList = null;
				}
				String message =
					Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
						procedure, getClass().getName(), e.getMessage());
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
					message, e);
				throw new TransactionExecutionException(this, message);
			}
			finally {
				try {
					if (resultSet != null)
						resultSet.close();
				}
				catch (Exception ignore) {
				}
				try {
					if (stpCall != null)
						stpCall.close();
				}
				catch (Exception ignore) {
				}
			}

			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		// The list is set whenever control reaches this line, because every failure path above
		// throws.
		return profileDescriptionList.iterator();
	}

	/**
	 * Returns the first column of each row from the segment query for the set, in row order; no
	 * rows give an empty list, not null.
	 */
	protected List getSegmentsInUseImpl(String profileSetName) throws ProfileException {

		ArrayList segmentList = null;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = null;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);

			CallableStatement stpCall = null;
			ResultSet resultSet = null;
			String procedure = dbIsOracle ? ora_bst_s_sel_bypsname_proc : bst_s_sel_bypsname_proc;
			try {

				stpCall = connection.prepareCall(procedure);
				if (dbIsOracle) {
					stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
					stpCall.setString(2, profileSetName);
					stpCall.executeQuery();
					resultSet = (ResultSet) stpCall.getObject(1);
				}
				else {
					stpCall.setString(1, profileSetName);
					stpCall.executeQuery();
					resultSet = stpCall.getResultSet();
				}

				segmentList = new ArrayList();
				while (resultSet.next())
					segmentList.add(resultSet.getString(1));

				resultSet.close();
				resultSet = null;
				stpCall.close();
				stpCall = null;
			}
			catch (Exception e) {
				if (segmentList != null) {
					segmentList.clear();
					segmentList = null;
				}
				String message =
					Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
						procedure, getClass().getName(), e.getMessage());
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
					message, e);
				throw new TransactionExecutionException(this, message);
			}
			finally {
				try {
					if (resultSet != null)
						resultSet.close();
				}
				catch (Exception ignore) {
				}
				try {
					if (stpCall != null)
						stpCall.close();
				}
				catch (Exception ignore) {
				}
			}

			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		return segmentList;
	}

	/**
	 * Lists profile descriptions returned by the by-segment procedure for a set and a group of
	 * segment names. Both arguments reach the procedure as quoted text: the set name as one quoted
	 * value and the segments as a comma-separated list of quoted values, each first passed through
	 * Utilities.sqlStringEncode.
	 */
	protected Iterator getProfilesBySegmentImpl(String profileSetName, Iterator segments) throws ProfileException {

		ArrayList profileDescriptionList = null;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = null;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);

			CallableStatement stpCall = null;
			ResultSet resultSet = null;
			String procedure = dbIsOracle ? ora_bst_p_sel_descs_byseg_proc : bst_p_sel_descs_byseg_proc;
			try {

				// the procedure receives a quoted, comma separated list of segment names
				StringBuffer segmentNameList = new StringBuffer();
				// For segments A and B whose encoded form is the same text, the list becomes
				// 'A','B' once the trailing comma is removed; with no segments it stays empty.
				while (segments.hasNext()) {
					String unencodedSegmentName = (String) segments.next();
					String encodedSegmentName = Utilities.sqlStringEncode(unencodedSegmentName);
					segmentNameList.append('\'').append(encodedSegmentName).append("',");
				}
				if (segmentNameList.length() > 0)
					segmentNameList.deleteCharAt(segmentNameList.length() - 1);
				// The parameter is reassigned to its quoted form, so the procedure receives the
				// name wrapped in single quotes, unlike the other operations, which pass the bare
				// name.
				profileSetName = new StringBuffer().append('\'').append(Utilities.sqlStringEncode(profileSetName)).append('\'').toString();

				stpCall = connection.prepareCall(procedure);
				if (dbIsOracle) {
					stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
					stpCall.setString(2, profileSetName);
					stpCall.setString(3, segmentNameList.toString());
					stpCall.executeQuery();
					resultSet = (ResultSet) stpCall.getObject(1);
				}
				else {
					stpCall.setString(1, profileSetName);
					stpCall.setString(2, segmentNameList.toString());
					stpCall.executeQuery();
					resultSet = stpCall.getResultSet();
				}

				profileDescriptionList = new ArrayList();
				while (resultSet.next()) {
					ProfileDescription profileDescription = readProfileDescriptionRow(resultSet);
					profileDescriptionList.add(profileDescription);
				}
				resultSet.close();
				resultSet = null;
				stpCall.close();
				stpCall = null;
			}
			catch (Exception e) {
				if (profileDescriptionList != null) {
					profileDescriptionList.clear();
					profileDescriptionList = null;
				}
				String message =
					Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
						procedure, getClass().getName(), e.getMessage());
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
					message, e);
				throw new TransactionExecutionException(this, message);
			}
			finally {
				try {
					if (resultSet != null)
						resultSet.close();
				}
				catch (Exception ignore) {
				}
				try {
					if (stpCall != null)
						stpCall.close();
				}
				catch (Exception ignore) {
				}
			}

			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		return profileDescriptionList.iterator();
	}

	/**
	 * Reads one set's description row under a read lock on its name; only the first row counts,
	 * and no row gives null.
	 */
	protected ProfileSetDescription readProfileSetDescriptionImpl(String profileSetName) throws ProfileException {

		ProfileSetDescription profileSetDescription = null;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = profileSetName;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);

			CallableStatement stpCall = null;
			ResultSet resultSet = null;
			String procedure = dbIsOracle ? ora_bst_ps_sel_desc_byname_proc : bst_ps_sel_desc_byname_proc;
			try {

				stpCall = connection.prepareCall(procedure);
				if (dbIsOracle) {
					stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
					stpCall.setString(2, profileSetName);
					stpCall.executeQuery();
					resultSet = (ResultSet) stpCall.getObject(1);
				}
				else {
					stpCall.setString(1, profileSetName);
					stpCall.executeQuery();
					resultSet = stpCall.getResultSet();
				}

				// The row layout is the one readProfileSetDescriptionRow expects; a missing
				// description falls back to the set name there.
				if (resultSet.next())
					profileSetDescription = readProfileSetDescriptionRow(resultSet);

				resultSet.close();
				resultSet = null;
				stpCall.close();
				stpCall = null;
			}
			catch (Exception e) {
				String message =
					Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
						procedure, getClass().getName(), e.getMessage());
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
					message, e);
				throw new TransactionExecutionException(this, message);
			}
			finally {
				try {
					if (resultSet != null)
						resultSet.close();
				}
				catch (Exception ignore) {
				}
				try {
					if (stpCall != null)
						stpCall.close();
				}
				catch (Exception ignore) {
				}
			}

			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		return profileSetDescription;
	}

	/**
	 * Lists descriptions of all sets, one per row, without a lock; no rows give an empty list.
	 */
	protected List readProfileSetDescriptionsImpl() throws ProfileException {

		ArrayList profileSetDescriptionList = null;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = null;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);

			CallableStatement stpCall = null;
			ResultSet resultSet = null;
			String procedure = dbIsOracle ? ora_bst_ps_sel_descs_proc : bst_ps_sel_descs_proc;
			try {

				stpCall = connection.prepareCall(procedure);
				if (dbIsOracle) {
					stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
					stpCall.executeQuery();
					resultSet = (ResultSet) stpCall.getObject(1);
				}
				else {
					stpCall.executeQuery();
					resultSet = stpCall.getResultSet();
				}

				profileSetDescriptionList = new ArrayList();

				while (resultSet.next()) {
					ProfileSetDescription profileSetDescription = readProfileSetDescriptionRow(resultSet);
					profileSetDescriptionList.add(profileSetDescription);
				}

				resultSet.close();
				resultSet = null;
				stpCall.close();
				stpCall = null;
			}
			catch (Exception e) {
				if (profileSetDescriptionList != null) {
					profileSetDescriptionList.clear();
					profileSetDescriptionList = null;
				}
				String message =
					Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
						procedure, getClass().getName(), e.getMessage());
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
					message, e);
				throw new TransactionExecutionException(this, message);
			}
			finally {
				try {
					if (resultSet != null)
						resultSet.close();
				}
				catch (Exception ignore) {
				}
				try {
					if (stpCall != null)
						stpCall.close();
				}
				catch (Exception ignore) {
				}
			}

			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		return profileSetDescriptionList;
	}

	/**
	 * Like the no-argument form, but the procedure also receives the given millisecond value,
	 * turned into a java.sql.Timestamp for the same instant.
	 */
	protected List readProfileSetDescriptionsImpl(long profileSetLastModified) throws ProfileException {

		ArrayList profileSetDescriptionList = null;
		Connection connection = null;
		boolean isReadLock = true;
		String lockName = null;
		String lockHandle = null;

		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, true);

			CallableStatement stpCall = null;
			ResultSet resultSet = null;
			String procedure = dbIsOracle ? ora_bst_ps_sel_descs_bytime_proc : bst_ps_sel_descs_bytime_proc;
			try {

				stpCall = connection.prepareCall(procedure);
				if (dbIsOracle) {
					stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
					stpCall.setTimestamp(2, new Timestamp(profileSetLastModified));
					stpCall.executeQuery();
					resultSet = (ResultSet) stpCall.getObject(1);
				}
				else {
					stpCall.setTimestamp(1, new Timestamp(profileSetLastModified));
					stpCall.executeQuery();
					resultSet = stpCall.getResultSet();
				}
				profileSetDescriptionList = new ArrayList();
				while (resultSet.next()) {
					ProfileSetDescription profileSetDescription = readProfileSetDescriptionRow(resultSet);
					profileSetDescriptionList.add(profileSetDescription);
				}
				resultSet.close();
				resultSet = null;
				stpCall.close();
				stpCall = null;
			}
			catch (Exception e) {
				if (profileSetDescriptionList != null) {
					profileSetDescriptionList.clear();
					profileSetDescriptionList = null;
				}

				String message =
					Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
						procedure, getClass().getName(), e.getMessage());
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER,
					message, e);
				throw new TransactionExecutionException(this, message);
			}
			finally {
				try {
					if (resultSet != null)
						resultSet.close();
				}
				catch (Exception ignore) {
				}
				try {
					if (stpCall != null)
						stpCall.close();
				}
				catch (Exception ignore) {
				}
			}

			commitTransaction(connection);
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}

		return profileSetDescriptionList;
	}

	/**
	 * Renames a profile within a set in one transaction: the old name must exist and the new one
	 * must not, both checked on the same connection before the rename procedure runs, and the
	 * rename is audited.
	 */
	protected void renameProfileImpl(String profileSetName, String profileName, String newName) throws ProfileException {

		Connection connection = null;
		boolean isReadLock = false;
		// No lock name, so the existence checks and the rename run without a database lock.
		String lockName = null;
		String lockHandle = null;
		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, false);

			// Precondition failures are thrown as TransactionExecutionException so they share the
			// rollback and audit-rollback path with procedure errors.
			if (!doesProfileExist(connection, profileSetName, profileName)) {
				String message = Message.format(dbHandlerResource, PROFILE_NOT_FOUND, profileName, newName, profileSetName);
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
				throw new TransactionExecutionException(this, message);
			}

			if (doesProfileExist(connection, profileSetName, newName)) {
				String message = Message.format(dbHandlerResource, PROFILE_ALREADY_EXISTS, profileName, newName, profileSetName);
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
				throw new TransactionExecutionException(this, message);
			}

			CallableStatement stpCall = null;
			try {
				stpCall = connection.prepareCall(bst_p_rename_proc);
				stpCall.setString(1, profileSetName);
				stpCall.setString(2, profileName);
				stpCall.setString(3, newName);
				stpCall.executeUpdate();
				// Recorded only after the procedure returned; if the audit call throws, the catch
				// below turns it into TransactionExecutionException and the rename is rolled back.
				auditHandler.profileRename(getUserName(), profileSetName, profileName, newName);
				stpCall.close();
				stpCall = null;
			}	
			catch (Exception e) {
				String message =
					Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
						bst_p_rename_proc, getClass().getName(), e.getMessage());
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
				throw new TransactionExecutionException(this, message);
			}
			finally {
				try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
			}

			commitTransaction(connection);
			auditHandler.commit();
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (AuditHandlerException ahe) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ahe.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}
	}

	/**
	 * Writes only the profile part of a set under a write lock on its name. A set not yet stored
	 * is inserted whole; otherwise, after the concurrent-change check, profiles are compared and
	 * written and the set is touched when any changed. Models, entries and attributes of an
	 * already stored set are not written here.
	 */
	protected void writeProfileDataImpl(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite)
			throws ProfileException, ProfileSetChangedException {

		Connection connection = null;
		boolean isReadLock = false;
		String lockName = profileSet.getName();
		String lockHandle = null;

		// Called on the in-memory set before any database work, with the original set the caller
		// holds, which may be null.
		profileSet.updateProfilesChanged(originalProfileSet);
		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, false);

			KeySet keySet = readProfileSetAttributes(connection, profileSet.getName());
			// A set not found by name is inserted whole, with no concurrent-change check, because
			// there is nothing stored to compare against.
			if (keySet == null)
				insertProfileSet(connection, profileSet);
			else {
				long profileSetId = ((Long) keySet.getKey(PROFILE_SET_ID)).longValue();
				ProfileSet profileSetInStorage = (ProfileSet) keySet.getObjectForKeySet();
				// Throws ProfileSetChangedException when someone else wrote since the caller read,
				// unless forced; its handler below rolls back and rethrows it unchanged.
				assertOkToWrite(profileSetInStorage, profileSet, originalProfileSet, forceChangeOvewrite);
				// the stored entries, so that only entries new to storage mark the profiles holding them as changed
				readEntries(null, connection, profileSetId, profileSetInStorage);
				// True when any profile was a candidate for writing or was deleted.
				boolean updatedProfiles =
					updateProfiles(connection, profileSetId, profileSetInStorage, profileSet, originalProfileSet);
				// The set is touched here because updateProfiles touches only the individual
				// profiles it updates.
				if (updatedProfiles)
					touchProfileSet(connection, profileSetId);
			}

			commitTransaction(connection);
			auditHandler.commit();
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (ProfileSetChangedException psce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw psce;
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (AuditHandlerException ahe) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ahe.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}
	}

	/**
	 * Passes a null original set, so every in-memory profile becomes a candidate compared with
	 * storage, and no profile is deleted.
	 */
	protected void writeProfileSetImpl(ProfileSet profileSet, boolean forceChangeOvewrite) throws ProfileException, ProfileSetChangedException {

		writeProfileSetImpl(profileSet, null, forceChangeOvewrite);
	}

	/**
	 * Writes a whole set under a write lock on its name: inserts it when absent, otherwise checks
	 * for a concurrent change and lets updateProfileSet write definition and profile differences.
	 * Audit records are committed only after the database commit succeeds.
	 */
	protected void writeProfileSetImpl(ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite) throws ProfileException, ProfileSetChangedException {

		Connection connection = null;
		boolean isReadLock = false;
		String lockName = profileSet.getName();
		String lockHandle = null;

		profileSet.updateProfilesChanged(originalProfileSet);
		try {
			connection = acquireDbConnection();
			lockHandle = acquireLock(connection, lockName, false);

			KeySet keySet = readProfileSetAttributes(connection, profileSet.getName());
			if (keySet == null)
				insertProfileSet(connection, profileSet);
			else {
				long profileSetId = ((Long) keySet.getKey(PROFILE_SET_ID)).longValue();
				ProfileSet profileSetInStorage = (ProfileSet) keySet.getObjectForKeySet();
				assertOkToWrite(profileSetInStorage, profileSet, originalProfileSet, forceChangeOvewrite);
				updateProfileSet(connection, profileSetId, profileSetInStorage, profileSet, originalProfileSet, forceChangeOvewrite);
			}

			commitTransaction(connection);
			auditHandler.commit();
			releaseLock(connection, lockHandle);
			releaseDbConnection(connection);
		}
		catch (ConnectionAcquireException ce) {
			throw new ProfileException(ce.getMessage());
		}
		catch (LockException le) {
			try { releaseDbConnection(connection); } catch (Exception ignore) {}
			throw new ProfileException(le.getMessage());
		}
		catch (ProfileSetChangedException psce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw psce;
		}
		catch (TransactionExecutionException tee) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(tee.getMessage());
		}
		catch (CommitException ce) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ce.getMessage());
		}
		catch (AuditHandlerException ahe) {
			try { rollbackTransaction(connection); }   catch (Exception ignore) {}
			try { auditHandler.rollback();         }   catch (Exception ignore) {}
			try { releaseLock(connection, lockHandle); }     catch (Exception ignore) {}
			try { releaseDbConnection(connection); }   catch (Exception ignore) {}
			throw new ProfileException(ahe.getMessage());
		}
		catch (ConnectionReleaseException cre) {
			throw new ProfileException(cre.getMessage());
		}
	}

	/**
	 * Asks the set exists procedure about a name and returns its BIT out parameter; any error
	 * becomes TransactionExecutionException.
	 */
	private boolean doesProfileSetExist(Connection connection, String profileSetName)
			throws TransactionExecutionException {

		boolean profileSetExists = false;
		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_ps_exists_byname_proc);
			stpCall.setString(1, profileSetName);
			stpCall.registerOutParameter(2, Types.BIT);
			stpCall.executeUpdate();
			profileSetExists = stpCall.getBoolean(2);
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_ps_exists_byname_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}

		return profileSetExists;
	}

	/**
	 * Asks the profile exists procedure about one profile name in a set and returns its BIT out
	 * parameter; any error becomes TransactionExecutionException.
	 */
	private boolean doesProfileExist(Connection connection, String profileSetName, String profileName)
			throws TransactionExecutionException {

		boolean profileExists = false;
		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_p_exists_byname_proc);
			stpCall.setString(1, profileSetName);
			stpCall.setString(2, profileName);
			stpCall.registerOutParameter(3, Types.BIT);
			stpCall.executeUpdate();
			profileExists = stpCall.getBoolean(3);
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_p_exists_byname_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}

		return profileExists;
	}

	/**
	 * Holder for the two out parameters of the last-modified procedure; getLastModifiedImpl reads
	 * only the time.
	 */
	private class LastModifiedData {
		public long lastModifiedTime = 0L;
		public String lastModifiedBy = null;
	}

	/**
	 * Null out values get defaults: no timestamp gives 0 and no name gives Unknown; the result is
	 * non-null whenever no exception is thrown.
	 */
	private LastModifiedData getLastModified(Connection connection, String profileSetName)
			throws TransactionExecutionException {

		LastModifiedData lastModifiedData = null;
		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_ps_lastmod_byname_proc);
			stpCall.setString(1, profileSetName);
			stpCall.registerOutParameter(2, Types.TIMESTAMP);
			stpCall.registerOutParameter(3, Types.VARCHAR);
			stpCall.executeUpdate();
			Timestamp timeStamp = stpCall.getTimestamp(2);
			String lastModifiedBy = stpCall.getString(3);
			lastModifiedData = new LastModifiedData();
			lastModifiedData.lastModifiedTime = timeStamp == null ? 0L :  timeStamp.getTime();
			lastModifiedData.lastModifiedBy = lastModifiedBy == null ? "Unknown" : lastModifiedBy;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_ps_lastmod_byname_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}

		return lastModifiedData;
	}

	/**
	 * Maps a set description row: column 2 is the qualified-names flag, 3 the last-modified
	 * timestamp, 4 the modifier, 5 the set name and 6 the description; column 1 is not read. A
	 * null description falls back to the set name and a null timestamp to 0.
	 */
	private ProfileSetDescription readProfileSetDescriptionRow(ResultSet resultSet) throws SQLException {

		boolean isQualified = resultSet.getBoolean(2);
		Timestamp timeStamp = resultSet.getTimestamp(3);
		String lastModifiedBy = resultSet.getString(4);
		String profileSetName = resultSet.getString(5);
		String profileDescription = resultSet.getString(6);
		long lastModifiedTime = timeStamp == null ? 0L :  timeStamp.getTime();

		if (profileDescription == null)
			profileDescription = profileSetName;

		ProfileSetDescription profileSetDescription =
			new ProfileSetDescription(profileSetName, profileDescription, lastModifiedTime, lastModifiedBy);
		profileSetDescription.setUseQualifiedProfileNames(isQualified);

		return profileSetDescription;
	}

	/**
	 * Uses column 3 as the container flag, 5 as the parent name and 6 as the profile name; other
	 * columns are ignored.
	 */
	private ProfileDescription readProfileDescriptionRow(ResultSet resultSet) throws SQLException {

		boolean isContainer = resultSet.getBoolean(3);
		String parentName = resultSet.getString(5);
		String profileName = resultSet.getString(6);

		return new ProfileDescriptionImpl(profileName, parentName, isContainer);
	}

	/**
	 * Reads the set row by name and builds a ProfileSet with only its attributes, wrapped in a
	 * KeySet carrying the row id under PROFILE_SET_ID; returns null when no row matches. Models,
	 * entries and profiles are left to the other read helpers.
	 */
	private KeySet readProfileSetAttributes(Connection connection, String profileSetName) throws TransactionExecutionException {

		KeySet keySet = null;
		CallableStatement stpCall = null;
		ResultSet resultSet = null;
		String procedure = dbIsOracle ? ora_bst_ps_sel_byname_proc : bst_ps_sel_byname_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			if (dbIsOracle) {
				stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
				stpCall.setString(2, profileSetName);
				stpCall.executeQuery();
				resultSet = (ResultSet) stpCall.getObject(1);
			}
			else {
				stpCall.setString(1, profileSetName);
				stpCall.executeQuery();
				resultSet = stpCall.getResultSet();
			}

			// Only the first row is used.
			if (resultSet.next()) {

				long profileSetId = resultSet.getLong(1);
				boolean isQualified = resultSet.getBoolean(2);
				Timestamp timeStamp = resultSet.getTimestamp(3);
				String lastModifiedBy = resultSet.getString(4);
				String profileSetNameFk = resultSet.getString(5);
				String description = resultSet.getString(6);
				String selectionClass = resultSet.getString(7);
				String valueClass = resultSet.getString(8);

				// Closed as soon as the row is read and before the objects are built; nulling them
				// keeps the finally from closing them again.
				resultSet.close();
				resultSet = null;
				stpCall.close();
				stpCall = null;

				if (description == null)
					description = profileSetNameFk;
				long lastModifiedTime = timeStamp == null ? 0L :  timeStamp.getTime();

				ProfileSet profileSet = new ProfileSet();
				profileSet.setUseQualifiedProfileNames(isQualified);
				profileSet.setLastTimeModified(lastModifiedTime);
				profileSet.setLastModifiedBy(lastModifiedBy);
				profileSet.setName(profileSetNameFk);
				profileSet.setDescription(description);
				profileSet.setProfileSelectionClass(selectionClass);
				profileSet.setValueClass(valueClass);

				// Callers take the row id from this KeySet and pass it as the parent id to the
				// model, entry and profile reads.
				keySet = keySetFactory.getKeySetInstance(profileSet);
				keySet.setKey(PROFILE_SET_ID, new Long(profileSetId));
			}
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (Exception ignore) {}
			try {
				if (stpCall != null)
					stpCall.close();
			}
			catch (Exception ignore) {}
		}

		return keySet;
	}

	/**
	 * Adds each model name from the set's model rows to profileSet; when modelKeys is given, also
	 * collects a KeySet with each row id.
	 */
	private void readModels(List modelKeys, Connection connection, long profileSetId, ProfileSet profileSet)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		ResultSet resultSet = null;
		String procedure = dbIsOracle ? ora_bst_m_sel_bypsid_proc : bst_m_sel_bypsid_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			if (dbIsOracle) {
				stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
				stpCall.setLong(2, profileSetId);
				stpCall.executeQuery();
				resultSet = (ResultSet) stpCall.getObject(1);
			}
			else {
				stpCall.setLong(1, profileSetId);
				stpCall.executeQuery();
				resultSet = stpCall.getResultSet();
			}

			while (resultSet.next()) {

				long modelId = resultSet.getLong(1);
				String modelName = resultSet.getString(3);
				// A null model name is not added to the set, but still gets a KeySet when keys are
				// collected.
				if (modelName != null)
					profileSet.addModel(modelName);

				if (modelKeys != null) {
					KeySet keySet = keySetFactory.getKeySetInstance(modelName);
					keySet.setKey(MODEL_ID, new Long(modelId));
					modelKeys.add(keySet);
				}
			}

			resultSet.close();
			resultSet = null;
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (Exception ignore) {}
			try {
				if (stpCall != null)
					stpCall.close();
			}
			catch (Exception ignore) {}
		}
	}

	/**
	 * Replaces profileSet's definition with a new ProfileDef built from the stored entry rows, so
	 * a second call on the same set does not pile up entries. The write paths rely on this to
	 * reload the stored definition before comparing it with the in-memory one.
	 */
	private void readEntries(List entryKeys, Connection connection, long profileSetId, ProfileSet profileSet)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		ResultSet resultSet = null;
		String procedure = dbIsOracle ? ora_bst_e_sel_bypsid_proc : bst_e_sel_bypsid_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			if (dbIsOracle) {
				stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
				stpCall.setLong(2, profileSetId);
				stpCall.executeQuery();
				resultSet = (ResultSet) stpCall.getObject(1);
			}
			else {
				stpCall.setLong(1, profileSetId);
				stpCall.executeQuery();
				resultSet = stpCall.getResultSet();
			}

			ProfileDef profileDef = new ProfileDef();
			profileSet.setProfileDef(profileDef);

			while (resultSet.next()) {

				long entryId = resultSet.getLong(1);
				String uiType = resultSet.getString(3);
				String entryName = resultSet.getString(4);
				String prompt = resultSet.getString(5);
				String extraData = resultSet.getString(6);
				boolean isRuntime = resultSet.getBoolean(7);

				ProfileDefEntry entry = new ProfileDefEntry(entryName, uiType, prompt, extraData);
				entry.setIsRuntime(isRuntime);

				profileDef.addEntry(entry);

				if (entryKeys != null) {
					KeySet keySet = keySetFactory.getKeySetInstance(entry);
					keySet.setKey(ENTRY_ID, new Long(entryId));
					entryKeys.add(keySet);
				}
			}

			resultSet.close();
			resultSet = null;
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (Exception ignore) {}
			try {
				if (stpCall != null)
					stpCall.close();
			}
			catch (Exception ignore) {}
		}
	}

	/**
	 * Reads one profile row by set id and name; on a match it creates the Profile, adds it to
	 * profileSet and returns it in a KeySet with its row id, otherwise returns null. Segments and
	 * values are not read here.
	 */
	private KeySet readProfileAttributes(Connection connection, long profileSetId, String profileName, ProfileSet profileSet)
			throws TransactionExecutionException {

		KeySet keySet = null;
		CallableStatement stpCall = null;
		ResultSet resultSet = null;
		String procedure = dbIsOracle ? ora_bst_p_sel_byname_proc : bst_p_sel_byname_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			if (dbIsOracle) {
				stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
				stpCall.setLong(2, profileSetId);
				stpCall.setString(3, profileName);
				stpCall.executeQuery();
				resultSet = (ResultSet) stpCall.getObject(1);
			}
			else {
				stpCall.setLong(1, profileSetId);
				stpCall.setString(2, profileName);
				stpCall.executeQuery();
				resultSet = stpCall.getResultSet();
			}
			if (resultSet.next()) {

				long profileId = resultSet.getLong(1);
				boolean isContainer = resultSet.getBoolean(3);
				Timestamp timeStamp = resultSet.getTimestamp(4);
				String parentProfileName = resultSet.getString(5);
				long lastModifiedTime = timeStamp == null ? 0L :  timeStamp.getTime();

				// The Profile takes the requested name rather than a column value; the parent name
				// comes from column 5.
				Profile profile = new Profile(profileName, parentProfileName);
				profile.setIsContainer(isContainer);
				profile.setLastModified(lastModifiedTime);
				profileSet.addProfile(profile);

				keySet = keySetFactory.getKeySetInstance(profile);
				keySet.setKey(PROFILE_ID, new Long(profileId));
			}

			resultSet.close();
			resultSet = null;
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (Exception ignore) {}
			try {
				if (stpCall != null)
					stpCall.close();
			}
			catch (Exception ignore) {}
		}

		return keySet;
	}

	/**
	 * Reads every profile row of a set, adding each Profile to profileSet and, when profileKeys is
	 * given, its KeySet with the row id, which readProfiles then uses to fetch segments and
	 * values.
	 */
	private void readProfileAttributes(List profileKeys, Connection connection, long profileSetId, ProfileSet profileSet)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		ResultSet resultSet = null;
		String procedure = dbIsOracle ? ora_bst_p_sel_bypsid_proc : bst_p_sel_bypsid_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			if (dbIsOracle) {
				stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
				stpCall.setLong(2, profileSetId);
				stpCall.executeQuery();
				resultSet = (ResultSet) stpCall.getObject(1);
			}
			else {
				stpCall.setLong(1, profileSetId);
				stpCall.executeQuery();
				resultSet = stpCall.getResultSet();
			}

			while (resultSet.next()) {

				long profileId = resultSet.getLong(1);
				boolean isContainer = resultSet.getBoolean(3);
				Timestamp timeStamp = resultSet.getTimestamp(4);
				String parentProfileName = resultSet.getString(5);
				String profileName = resultSet.getString(6);
				long lastModifiedTime = timeStamp == null ? 0L :  timeStamp.getTime();

				Profile profile = new Profile(profileName, parentProfileName);
				profile.setIsContainer(isContainer);
				profile.setLastModified(lastModifiedTime);
				profileSet.addProfile(profile);

				if (profileKeys != null) {
					KeySet keySet = keySetFactory.getKeySetInstance(profile);
					keySet.setKey(PROFILE_ID, new Long(profileId));
					profileKeys.add(keySet);
				}
			}

			resultSet.close();
			resultSet = null;
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (Exception ignore) {}
			try {
				if (stpCall != null)
					stpCall.close();
			}
			catch (Exception ignore) {}
		}
	}

	/**
	 * Adds each non-null segment name of a profile to it as a role; with segmentKeys given, also
	 * collects KeySets holding the row ids, including for null names.
	 */
	private void readSegments(List segmentKeys, Connection connection, long profileId, Profile profile)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		ResultSet resultSet = null;
		String procedure = dbIsOracle ? ora_bst_s_sel_bypid_proc : bst_s_sel_bypid_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			if (dbIsOracle) {
				stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
				stpCall.setLong(2, profileId);
				stpCall.executeQuery();
				resultSet = (ResultSet) stpCall.getObject(1);
			}
			else {
				stpCall.setLong(1, profileId);
				stpCall.executeQuery();
				resultSet = stpCall.getResultSet();
			}

			while (resultSet.next()) {

				long segmentId = resultSet.getLong(1);
				String segmentName = resultSet.getString(3);
				if (segmentName != null)
					profile.addRole(segmentName);

				if (segmentKeys != null) {
					KeySet keySet = keySetFactory.getKeySetInstance(segmentName);
					keySet.setKey(SEGMENT_ID, new Long(segmentId));
					segmentKeys.add(keySet);
				}
			}

			resultSet.close();
			resultSet = null;
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (Exception ignore) {}
			try {
				if (stpCall != null)
					stpCall.close();
			}
			catch (Exception ignore) {}
		}
	}

	/**
	 * Builds a ProfileValue from columns 5 and 6 with the final flag from column 4 and adds it to
	 * the profile; the row id is kept only when valueKeys is given.
	 */
	private void readValues(List valueKeys, Connection connection, long profileId, Profile profile)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		ResultSet resultSet = null;
		String procedure = dbIsOracle ? ora_bst_v_sel_bypid_proc : bst_v_sel_bypid_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			if (dbIsOracle) {
				stpCall.registerOutParameter(1, -10 /* oracle.jdbc.OracleTypes.CURSOR */);
				stpCall.setLong(2, profileId);
				stpCall.executeQuery();
				resultSet = (ResultSet) stpCall.getObject(1);
			}
			else {
				stpCall.setLong(1, profileId);
				stpCall.executeQuery();
				resultSet = stpCall.getResultSet();
			}

			while (resultSet.next()) {

				long valueId = resultSet.getLong(1);
				boolean valueIsFinal = resultSet.getBoolean(4);
				String valueName = resultSet.getString(5);
				String valueData = resultSet.getString(6);

				ProfileValue profileValue = new ProfileValue(valueName, valueData);
				profileValue.setFinal(valueIsFinal);
				profile.addValue(profileValue);

				if (valueKeys != null) {
					KeySet keySet = keySetFactory.getKeySetInstance(profileValue);
					keySet.setKey(VALUE_ID, new Long(valueId));
					valueKeys.add(keySet);
				}
			}

			resultSet.close();
			resultSet = null;
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (Exception ignore) {}
			try {
				if (stpCall != null)
					stpCall.close();
			}
			catch (Exception ignore) {}
		}
	}

	/**
	 * Reads one profile by name into profileSet, then its segments and values; returns the KeySet
	 * from readProfileAttributes, or null when the profile is absent.
	 */
	private KeySet readProfile(Connection connection, long profileSetId, String profileName, ProfileSet profileSet)
			throws TransactionExecutionException {

		KeySet keySet = readProfileAttributes(connection, profileSetId, profileName, profileSet);
		if (keySet != null) {
			long profileId = ((Long) keySet.getKey(PROFILE_ID)).longValue();
			Profile profile = (Profile) keySet.getObjectForKeySet();
			readSegments(null, connection, profileId, profile);
			readValues(null, connection, profileId, profile);
		}

		return keySet;
	}

	/**
	 * Loads profiles and then their segments and values. With no iterator every profile of the set
	 * is read. With an iterator the named profiles are read and their parent chains followed:
	 * names come off the front of a work list, are skipped when already present, and each profile
	 * found adds its parent unless that parent is already loaded.
	 */
	private void readProfiles(List profileKeys, Connection connection, long profileSetId, ProfileSet profileSet, Iterator profileNameIterator)
			throws TransactionExecutionException {

		// Without a caller list a private one is used and cleared at the end.
		List myProfileKeys = profileKeys;
		KeySet keySet = null;
		if (myProfileKeys == null)
			myProfileKeys = new ArrayList();

		if (profileNameIterator == null)
			readProfileAttributes(myProfileKeys, connection, profileSetId, profileSet);
		else {
			// read the named profiles and walk up their ancestor chains
			ArrayList ancestorNames = new ArrayList();
			while (profileNameIterator.hasNext())
				ancestorNames.add(profileNameIterator.next());
			// An empty iterator means starting from the profile named Default.
			if (ancestorNames.size() == 0)
				ancestorNames.add("Default");
			while (ancestorNames.size() > 0) {
				String ancestorName = (String) ancestorNames.remove(0);
				// For Sales.East whose parent is Sales whose parent is Default, the work list
				// yields Sales.East, then Sales, then Default and onward; a name with no stored
				// row is dropped and its ancestors are not followed.
				if (profileSet.getProfile(ancestorName) != null)
					continue;
				keySet = readProfileAttributes(connection, profileSetId, ancestorName, profileSet);
				if (keySet != null) {
					myProfileKeys.add(keySet);
					Profile profile = (Profile) keySet.getObjectForKeySet();
					String parentName = profile.getParent();
					if (profileSet.getProfile(parentName) == null)
						ancestorNames.add(parentName);
				}
			}
		}

		// Segments and values are read in a second pass over the collected keys; the pass removes
		// each key, so a caller's profileKeys list is empty afterwards.
		while (!myProfileKeys.isEmpty()) {
			keySet = (KeySet) myProfileKeys.remove(0);
			long profileId = ((Long) keySet.getKey(PROFILE_ID)).longValue();
			Profile profile = (Profile) keySet.getObjectForKeySet();
			readSegments(null, connection, profileId, profile);
			readValues(null, connection, profileId, profile);
		}

		if (profileKeys == null)
			myProfileKeys.clear();
	}

	/**
	 * Reads a set's attributes, then models, entries and profiles in that order; null when no set
	 * row matches.
	 */
	private KeySet readProfileSet(Connection connection, String profileSetName, Iterator profileNameIterator)
			throws TransactionExecutionException {

		KeySet keySet = readProfileSetAttributes(connection, profileSetName);
		if (keySet != null) {
			long profileSetId = ((Long) keySet.getKey(PROFILE_SET_ID)).longValue();
			ProfileSet profileSet = (ProfileSet) keySet.getObjectForKeySet();
			readModels(null, connection, profileSetId, profileSet);
			readEntries(null, connection, profileSetId, profileSet);
			readProfiles(null, connection, profileSetId, profileSet, profileNameIterator);
		}

		return keySet;
	}

	/**
	 * The stored set counts as changed by someone else when its last-modified time is later than
	 * the one the caller holds: stored 2000 and held 1500 throws unless forced, while equal times
	 * pass. The exception carries both times, the other writer's name and the names of the
	 * profiles the caller changed.
	 */
	private void assertOkToWrite(ProfileSet profileSetInStorage, ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite)
			throws ProfileSetChangedException {

		boolean otherWriter = profileSetInStorage.getLastTimeModified() > profileSet.getLastTimeModified();
		if (otherWriter && !forceChangeOvewrite) {
			String message =
				Message.format(dbHandlerResource, OVERWRITE_NOT_ALLOWED, profileSet.getName(),
				profileSetInStorage.getLastModifiedBy(),
				new Date(profileSetInStorage.getLastTimeModified()).toString(),
				getUserName());
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, message);
			throw new ProfileSetChangedException(message, profileSet.getLastTimeModified(),
				profileSetInStorage.getLastTimeModified(), profileSetInStorage.getLastModifiedBy(),
				Utilities.getUpdatedProfileNames(profileSet, originalProfileSet));
		}
	}

	/**
	 * Returns the names of in-memory profiles holding a non-inherited value for an entry that the
	 * stored definition lacks, so those profiles are written even when they equal the original. It
	 * depends on profileSetInStorage's definition having been read from storage before any new
	 * entries were written.
	 */
	private Set getProfileNamesForEntryInserts(ProfileSet profileSet, ProfileSet profileSetInStorage) {

		HashSet newEntryNames = new HashSet();
		HashSet profileNames = new HashSet();

		ProfileDef profileDef = profileSet.getProfileDef();
		ProfileDef inStorageProfileDef = profileSetInStorage.getProfileDef();

		Iterator entries = null;
		entries = profileDef.getEntries();
		while (entries.hasNext()) {
			ProfileDefEntry entry = (ProfileDefEntry) entries.next();
			ProfileDefEntry inStorageEntry = inStorageProfileDef.getEntry(entry.getName());
			if (inStorageEntry == null)
				newEntryNames.add(entry.getName());
		}

		// Returning early skips the scan of every profile's values in the case of no new entries.
		if (newEntryNames.isEmpty())
			return profileNames;

		Iterator profiles = null;
		Iterator values = null;
		profiles = profileSet.getProfiles();
		while (profiles.hasNext()) {
			Profile profile = (Profile) profiles.next();
			values = profile.getValues();
			while (values.hasNext()) {
				ProfileValue value = (ProfileValue) values.next();
				// Inherited values do not count, since the insert and update paths do not write
				// them for this profile; one match is enough per profile.
				boolean entryNameMatch = !value.getInherited() && newEntryNames.contains(value.getName());
				if (entryNameMatch) {
					profileNames.add(profile.getName());
					break;
				}
			}
		}

		return profileNames;
	}

	/**
	 * Runs the set touch procedure on the set id; called after an insert and after any definition
	 * or profile change.
	 */
	private void touchProfileSet(Connection connection, long profileSetId) throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_ps_ts_proc);
			stpCall.setLong(1, profileSetId);
			stpCall.executeUpdate();
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_ps_ts_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Runs the profile touch procedure; updateProfiles calls it once for each profile it updates.
	 */
	private void touchProfile(Connection connection, long profileId) throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_p_ts_proc);
			stpCall.setLong(1, profileId);
			stpCall.executeUpdate();
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_p_ts_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Inserts or updates the set row from the in-memory set and returns the row id from out
	 * parameter 1. The modifier written is the current user from getUserName, not the value held
	 * by the set, and a null description is written as the set name.
	 */
	private long writeProfileSetAttributes(boolean insertMode, Connection connection, ProfileSet profileSet)
			throws TransactionExecutionException {

		long profileSetId = -1L;
		CallableStatement stpCall = null;
		String procedure = insertMode ? bst_ps_ins_proc : bst_ps_upd_byname_proc;
		try {
			boolean isQualified = profileSet.useQualifiedProfileNames();
			String lastModifiedBy = getUserName();
			String profileSetNameFk = profileSet.getName();
			String description = profileSet.getDescription();
			String selectionClass = profileSet.getProfileSelectionClass();
			String valueClass = profileSet.getValueClass();
			if (description == null)
				description = profileSetNameFk;

			stpCall = connection.prepareCall(procedure);
			stpCall.registerOutParameter(1, Types.BIGINT);
			stpCall.setBoolean(2, isQualified);
			stpCall.setString(3, lastModifiedBy);
			stpCall.setString(4, profileSetNameFk);
			stpCall.setString(5, description);
			stpCall.setString(6, selectionClass);
			stpCall.setString(7, valueClass);
			stpCall.executeUpdate();
			// In update mode the returned id is not used by updateProfileSetDefinition, which
			// already has it.
			profileSetId = stpCall.getLong(1);
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}

		return profileSetId;
	}

	/**
	 * Inserts one model row per name with a single prepared call; the set id at position 2 is set
	 * once, and row ids are read only when modelKeys is given.
	 */
	private void insertModels(List modelKeys, Connection connection, long profileSetIdFk, Iterator modelIterator)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_m_ins_proc);
			// The out parameter is registered once and read after each execution to pick up that
			// row's id.
			stpCall.registerOutParameter(1, Types.BIGINT);
			stpCall.setLong(2, profileSetIdFk);
			while (modelIterator.hasNext()) {
				String modelName = (String) modelIterator.next();
				stpCall.setString(3, modelName);
				stpCall.executeUpdate();
				if (modelKeys != null) {
					long modelId = stpCall.getLong(1);
					KeySet keySet = keySetFactory.getKeySetInstance(modelName);
					keySet.setKey(MODEL_ID, new Long(modelId));
					modelKeys.add(keySet);
				}
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_m_ins_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Inserts or updates one entry row per definition entry with one prepared call; entryKeys,
	 * when given, receive the returned row ids.
	 */
	private void writeEntries(List entryKeys, boolean insertMode, Connection connection, long profileSetIdFk, Iterator entryIterator)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		String procedure = insertMode ? bst_e_ins_proc : bst_e_upd_byname_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			stpCall.registerOutParameter(1, Types.BIGINT);
			stpCall.setLong(2, profileSetIdFk);
			while (entryIterator.hasNext()) {
				ProfileDefEntry entry = (ProfileDefEntry) entryIterator.next();
				String uiType = entry.getUIType();
				String entryName = entry.getName();
				String prompt = entry.getUIPrompt();
				String extraData = entry.getUIExtraData();
				boolean isRuntime = entry.isRuntime();

				stpCall.setString(3, uiType);
				stpCall.setString(4, entryName);
				stpCall.setString(5, prompt);
				stpCall.setString(6, extraData);
				stpCall.setBoolean(7, isRuntime);
				stpCall.executeUpdate();
				if (entryKeys != null) {
					long entryId = stpCall.getLong(1);
					KeySet keySet = keySetFactory.getKeySetInstance(entry);
					keySet.setKey(ENTRY_ID, new Long(entryId));
					entryKeys.add(keySet);
				}
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Inserts or updates one profile row per profile. Both insertProfiles and updateProfiles pass
	 * a key list, since they need each profile's row id to write its segments and values.
	 */
	private void writeProfileAttributes(List profileKeys, boolean insertMode, Connection connection, long profileSetIdFk, Iterator profileIterator)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		String procedure = insertMode ? bst_p_ins_proc : bst_p_upd_byname_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			stpCall.registerOutParameter(1, Types.BIGINT);
			stpCall.setLong(2, profileSetIdFk);
			while (profileIterator.hasNext()) {
				Profile profile = (Profile) profileIterator.next();
				boolean isContainer = profile.isContainer();
				String parentProfileName = profile.getParent();
				String profileName = profile.getName();

				stpCall.setBoolean(3, isContainer);
				stpCall.setString(4, parentProfileName);
				stpCall.setString(5, profileName);
				stpCall.executeUpdate();
				if (profileKeys != null) {
					long profileId = stpCall.getLong(1);
					KeySet keySet = keySetFactory.getKeySetInstance(profile);
					keySet.setKey(PROFILE_ID, new Long(profileId));
					profileKeys.add(keySet);
				}
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Inserts one segment row per name for a profile id; an empty iterator prepares the call but
	 * executes nothing.
	 */
	private void insertSegments(List segmentKeys, Connection connection, long profileIdFk, Iterator segmentIterator)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_s_ins_proc);
			stpCall.registerOutParameter(1, Types.BIGINT);
			stpCall.setLong(2, profileIdFk);
			while (segmentIterator.hasNext()) {
				String segmentName = (String) segmentIterator.next();
				stpCall.setString(3, segmentName);
				stpCall.executeUpdate();
				if (segmentKeys != null) {
					long segmentId = stpCall.getLong(1);
					KeySet keySet = keySetFactory.getKeySetInstance(segmentName);
					keySet.setKey(SEGMENT_ID, new Long(segmentId));
					segmentKeys.add(keySet);
				}
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_s_ins_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Inserts or updates value rows for one profile; the set id and profile id are fixed for the
	 * batch, and each value supplies its final flag, name and data.
	 */
	private void writeValues(List valueKeys, boolean insertMode, Connection connection, long profileSetIdFk, long profileIdFk, Iterator valueIterator)
			throws TransactionExecutionException {

		CallableStatement stpCall = null;
		String procedure = insertMode ? bst_v_ins_proc : bst_v_upd_byname_proc;
		try {
			stpCall = connection.prepareCall(procedure);
			stpCall.registerOutParameter(1, Types.BIGINT);
			stpCall.setLong(2, profileSetIdFk);
			stpCall.setLong(3, profileIdFk);
			while (valueIterator.hasNext()) {
				ProfileValue profileValue = (ProfileValue) valueIterator.next();
				String valueName = profileValue.getName();
				boolean valueIsFinal = profileValue.getFinal();
				String valueData = profileValue.getData();

				stpCall.setBoolean(4, valueIsFinal);
				stpCall.setString(5, valueName);
				stpCall.setString(6, valueData);
				stpCall.executeUpdate();
				if (valueKeys != null) {
					long valueId = stpCall.getLong(1);
					KeySet keySet = keySetFactory.getKeySetInstance(profileValue);
					keySet.setKey(VALUE_ID, new Long(valueId));
					valueKeys.add(keySet);
				}
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					procedure, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Inserts profile rows and then, for each profile, its segments and only its non-inherited
	 * values; the keys from writeProfileAttributes supply each row id for those child rows.
	 */
	private void insertProfiles(List profileKeys, Connection connection, long profileSetIdFk, Iterator profileIterator)
			throws TransactionExecutionException {

		List myProfileKeys = profileKeys;
		KeySet keySet = null;
		Iterator keyIterator = null;
		if (myProfileKeys == null)
			myProfileKeys = new ArrayList();

		// The key list is always non-null here, because the loop below needs each new profile's
		// id.
		writeProfileAttributes(myProfileKeys, true, connection, profileSetIdFk, profileIterator);

		Iterator values = null;
		ArrayList nonInheritedValues = new ArrayList();
		keyIterator = myProfileKeys.listIterator();
		while (keyIterator.hasNext()) {
			keySet = (KeySet) keyIterator.next();
			Profile profile = (Profile) keySet.getObjectForKeySet();
			long profileId = ((Long) keySet.getKey(PROFILE_ID)).longValue();

			values = profile.getValues();
			while (values.hasNext()) {
				ProfileValue value = (ProfileValue) values.next();
				if (!value.getInherited())
					nonInheritedValues.add(value);
			}

			insertSegments(null, connection, profileId, profile.getRoles());
			writeValues(null, true, connection, profileSetIdFk, profileId, nonInheritedValues.listIterator());
			// The scratch list is reused across profiles, so clearing it after each one keeps one
			// profile's values out of the next.
			nonInheritedValues.clear();
		}

		// A caller's list keeps the keys; a private one is cleared.
		if (profileKeys == null)
			myProfileKeys.clear();
	}

	/**
	 * Inserts a brand-new set: the set row first to obtain its id, then models, entries and
	 * profiles that reference it, then a touch; the addition is audited once for the whole set.
	 */
	private long insertProfileSet(Connection connection, ProfileSet profileSet)
			throws AuditHandlerException, TransactionExecutionException {

		long profileSetId = writeProfileSetAttributes(true, connection, profileSet);
		// Audited right after the set row is written; a later failure rolls back both the database
		// work and the audit records in the caller.
		auditHandler.profileSetChange(getUserName(), BaseAuditHandler.ADDED_ACTION, profileSet, null);
		insertModels(null, connection, profileSetId, profileSet.getModels());
		writeEntries(null, true, connection, profileSetId, profileSet.getProfileDef().getEntries());
		insertProfiles(null, connection, profileSetId, profileSet.getProfiles());
		touchProfileSet(connection, profileSetId);

		return profileSetId;
	}

	/**
	 * Brings the stored attributes, entries and models in line with the in-memory set, auditing
	 * each difference, and returns true when any of the three changed. Entries are compared by
	 * name: new ones are inserted, differing ones updated and stored ones missing from memory
	 * deleted; models are added or deleted by name.
	 */
	private boolean updateProfileSetDefinition(Connection connection, long profileSetId, ProfileSet profileSetInStorage,
	                                           ProfileSet profileSet, ProfileSet originalProfileSet)
			throws AuditHandlerException, TransactionExecutionException {

		boolean attributesUpdated = false;
		boolean entriesUpdated = false;
		boolean modelsUpdated = false;

		// Attributes are written only when they differ from storage, with the audit call made
		// before the write.
		if (!Utilities.equalAttributes(profileSetInStorage, profileSet)) {
			auditHandler.profileSetAttributesChange(getUserName(), BaseAuditHandler.CHANGED_ACTION, profileSet, profileSetInStorage);
			writeProfileSetAttributes(false, connection, profileSet);
			attributesUpdated = true;
		}

		// Reloads the stored entries and models into profileSetInStorage so the comparisons below
		// see storage as it is now, not what the caller's original held.
		readEntries(null, connection, profileSetId, profileSetInStorage);
		readModels(null, connection, profileSetId, profileSetInStorage);

		ProfileDef inMemoryProfileDef = profileSet.getProfileDef();
		ProfileDef inStorageProfileDef = profileSetInStorage.getProfileDef();

		Iterator entries = null;
		ProfileDefEntry inMemoryEntry = null;
		ProfileDefEntry inStorageEntry = null;
		ArrayList newEntries = new ArrayList();
		ArrayList modifiedEntries = new ArrayList();

		entries = inMemoryProfileDef.getEntries();
		while (entries.hasNext()) {
			inMemoryEntry = (ProfileDefEntry) entries.next();
			inStorageEntry = inStorageProfileDef.getEntry(inMemoryEntry.getName());
			// An entry missing from storage is audited as added; one present but different is
			// audited as changed with both versions.
			if (inStorageEntry == null) {
				auditHandler.entryChange(getUserName(), BaseAuditHandler.ADDED_ACTION, profileSet, inMemoryEntry, null);
				newEntries.add(inMemoryEntry);
				entriesUpdated = true;
			}
			else if (!Utilities.equalAttributes(inMemoryEntry, inStorageEntry)) {
				auditHandler.entryChange(getUserName(), BaseAuditHandler.CHANGED_ACTION, profileSet, inMemoryEntry, inStorageEntry);
				modifiedEntries.add(inMemoryEntry);
				entriesUpdated = true;
			}
		}

		if (!newEntries.isEmpty()) {
			writeEntries(null, true, connection, profileSetId, newEntries.listIterator());
			newEntries.clear();
		}

		if (!modifiedEntries.isEmpty()) {
			writeEntries(null, false, connection, profileSetId, modifiedEntries.listIterator());
			modifiedEntries.clear();
		}

		// The modified-entries list was emptied above and is reused here for entries to delete.
		entries = inStorageProfileDef.getEntries();
		while (entries.hasNext()) {
			inStorageEntry = (ProfileDefEntry) entries.next();
			inMemoryEntry = inMemoryProfileDef.getEntry(inStorageEntry.getName());
			if (inMemoryEntry == null) {
				auditHandler.entryChange(getUserName(), BaseAuditHandler.DELETED_ACTION, profileSet, inStorageEntry, null);
				modifiedEntries.add(inStorageEntry);
				entriesUpdated = true;
			}
		}

		if (!modifiedEntries.isEmpty()) {
			deleteEntries(connection, profileSetId, modifiedEntries.listIterator());
			modifiedEntries.clear();
		}

		Iterator models = null;
		String inMemoryModel = null;
		String inStorageModel = null;
		ArrayList modelList = new ArrayList();

		// Models are compared by name in both directions; these audit records name the stored set,
		// while the entry records name the in-memory set.
		models = profileSet.getModels();
		while (models.hasNext()) {
			inMemoryModel = (String) models.next();
			if (profileSetInStorage.containsModel(inMemoryModel))
				continue;
			auditHandler.modelChange(getUserName(), BaseAuditHandler.ADDED_ACTION, profileSetInStorage, inMemoryModel);
			modelList.add(inMemoryModel);
			modelsUpdated = true;
		}

		if (!modelList.isEmpty()) {
			insertModels(null, connection, profileSetId, modelList.listIterator());
			modelList.clear();
		}

		models = profileSetInStorage.getModels();
		while (models.hasNext()) {
			inStorageModel = (String) models.next();
			if (profileSet.containsModel(inStorageModel))
				continue;
			auditHandler.modelChange(getUserName(), BaseAuditHandler.DELETED_ACTION, profileSetInStorage, inStorageModel);
			modelList.add(inStorageModel);
			modelsUpdated = true;
		}

		if (!modelList.isEmpty()) {
			deleteModels(connection, profileSetId, modelList.listIterator());
			modelList.clear();
		}

		// updateProfileSet uses this result to decide on the definition message and the touch.
		return attributesUpdated || entriesUpdated || modelsUpdated;
	}

	/**
	 * Adds to ancestorProfiles each profile reached by following parent names from every child. A
	 * walk stops at the default profile, at a parent not in profileSet, or at an ancestor already
	 * collected, so shared ancestors are visited once: children C1 and C2 under B under default A
	 * collect B and A.
	 */
	private void enumerateAncestors(ProfileSet profileSet, Iterator childIterator, Set ancestorProfiles) {

		if (childIterator == null)
			return;

		while (childIterator.hasNext()) {

			Profile childProfile = (Profile) childIterator.next();
			Profile ancestorProfile = profileSet.getProfile(childProfile.getParent());
			while (ancestorProfile != null && !ancestorProfiles.contains(ancestorProfile)) {
				ancestorProfiles.add(ancestorProfile);
				if (ancestorProfile.isDefault())
					break;
				ancestorProfile = profileSet.getProfile(ancestorProfile.getParent());
			}
		}
	}

	/**
	 * Finds ancestors of new or updated profiles that are in neither set and compares each with
	 * storage, reading the stored copy when it is not yet loaded. An ancestor absent from storage
	 * joins newProfiles; one that differs joins updatedProfiles, with an attributes audit when its
	 * attributes differ. Both sets are changed in place for the caller.
	 */
	private void enumerateIndirectModifications(Connection connection, long profileSetId, ProfileSet profileSet, ProfileSet profileSetInStorage, Set newProfiles, Set updatedProfiles)
			throws AuditHandlerException, TransactionExecutionException {

		HashSet ancestorProfiles = new HashSet();
		enumerateAncestors(profileSet, newProfiles.iterator(), ancestorProfiles);
		enumerateAncestors(profileSet, updatedProfiles.iterator(), ancestorProfiles);

		Iterator ancestorIterator = ancestorProfiles.iterator();
		while (ancestorIterator.hasNext()) {
			Profile ancestorProfile = (Profile) ancestorIterator.next();
			// Profiles already scheduled as new or updated are written anyway, so only the other
			// ancestors need a check.
			if (newProfiles.contains(ancestorProfile) || updatedProfiles.contains(ancestorProfile))
				continue;
			Profile ancestorProfileInStorage = profileSetInStorage.getProfile(ancestorProfile.getName());
			if (ancestorProfileInStorage == null) {
				// Reading it also adds it to profileSetInStorage, which updateProfiles later needs
				// in order to compare segments and values.
				KeySet keySet = readProfile(connection, profileSetId, ancestorProfile.getName(), profileSetInStorage);
				ancestorProfileInStorage = keySet == null ? null : (Profile) keySet.getObjectForKeySet();
			}
			// An ancestor with no stored row is audited as added and inserted like a directly
			// added profile.
			if (ancestorProfileInStorage == null) {
				auditHandler.profileChange(getUserName(), BaseAuditHandler.ADDED_ACTION, profileSet, ancestorProfile, null);
				newProfiles.add(ancestorProfile);
			}
			else if (!Utilities.equals(ancestorProfile, ancestorProfileInStorage)) {
				if (debugging) {
					String memoryCopy =  ancestorProfile.getAsIXml(true).toString().replace('\n', ' ');
					String databaseCopy = ancestorProfileInStorage == null ? "null" : ancestorProfileInStorage.getAsIXml(true).toString().replace('\n', ' ');
					auditHandler.message(getUserName(), new StringBuffer().append("Indirect modification of ").append(ancestorProfile.getName()).toString());
					auditHandler.message(getUserName(), new StringBuffer().append("Ancestor in memory   = ").append(memoryCopy).toString());
					auditHandler.message(getUserName(), new StringBuffer().append("Ancestor in database = ").append(databaseCopy).toString());
				}
				if (!Utilities.equalAttributes(ancestorProfile, ancestorProfileInStorage))
					auditHandler.profileAttributesChange(getUserName(), BaseAuditHandler.CHANGED_ACTION, profileSet, ancestorProfile, ancestorProfileInStorage);
				updatedProfiles.add(ancestorProfile);
			}
		}
	}

	/**
	 * For each profile, updates its row, compares its segments and values with the copy in
	 * profileSetInStorage, writes the differences with an audit for each, then touches the
	 * profile. Every profile passed in must already be loaded into profileSetInStorage; both ways
	 * profiles reach the updated set read them with readProfile or find them loaded first.
	 */
	private void updateProfiles(List profileKeys, Connection connection, long profileSetIdFk, ProfileSet profileSetInStorage, Iterator profileIterator)
			throws AuditHandlerException, TransactionExecutionException {

		List myProfileKeys = profileKeys;
		KeySet keySet = null;
		Iterator keyIterator = null;
		if (myProfileKeys == null)
			myProfileKeys = new ArrayList();

		writeProfileAttributes(myProfileKeys, false, connection, profileSetIdFk, profileIterator);

		keyIterator = myProfileKeys.listIterator();
		while (keyIterator.hasNext()) {
			keySet = (KeySet) keyIterator.next();
			Profile profile = (Profile) keySet.getObjectForKeySet();
			Profile profileInStorage = profileSetInStorage.getProfile(profile.getName());
			long profileId = ((Long) keySet.getKey(PROFILE_ID)).longValue();

			Iterator itemIterator = null;
			String segment = null;
			ProfileValue value = null;
			ProfileValue valueInStorage = null;
			ArrayList newItems = new ArrayList();
			ArrayList changedItems = new ArrayList();
			ArrayList deletedItems = new ArrayList();

    		// Segment names only in memory are inserted; names only in storage are deleted.
    		itemIterator = profile.getRoles();
    		while (itemIterator.hasNext()) {
    			segment = (String) itemIterator.next();
    			if (profileInStorage.containsRole(segment))
    				continue;
				auditHandler.segmentChange(getUserName(), BaseAuditHandler.ADDED_ACTION, profileSetInStorage, profile, segment);
				newItems.add(segment);
    		}
    		insertSegments(null, connection, profileId, newItems.listIterator());
    		newItems.clear();

    		itemIterator = profileInStorage.getRoles();
    		while (itemIterator.hasNext()) {
    			segment = (String) itemIterator.next();
    			if (profile.containsRole(segment))
    				continue;
				auditHandler.segmentChange(getUserName(), BaseAuditHandler.DELETED_ACTION, profileSetInStorage, profile, segment);
				changedItems.add(segment);
    		}
    		deleteSegments(connection, profileId, changedItems.listIterator());
    		changedItems.clear();

    		// Value cases: a non-inherited value with no stored row is inserted; an inherited
    		// value with a stored row has that row deleted; a non-inherited value that differs
    		// from its stored row is updated; equal values and inherited values without a row are
    		// left alone.
    		itemIterator = profile.getValues();
    		while (itemIterator.hasNext()) {
    			value = (ProfileValue) itemIterator.next();
				valueInStorage = profileInStorage.getValue(value.getName());
    			if (!value.getInherited() && valueInStorage == null) {
					auditHandler.valueChange(getUserName(), BaseAuditHandler.ADDED_ACTION, profileSetInStorage, profile, value, null);
					newItems.add(value);
				}
    			else if (value.getInherited() && valueInStorage != null) {
					auditHandler.valueChange(getUserName(), BaseAuditHandler.DELETED_ACTION, profileSetInStorage, profile, value, valueInStorage);
					deletedItems.add(value);
				}
    			else if (!value.getInherited() && valueInStorage != null) {
					if (!value.equals(valueInStorage)) {
						auditHandler.valueChange(getUserName(), BaseAuditHandler.CHANGED_ACTION, profileSetInStorage, profile, value, valueInStorage);
    	    			changedItems.add(value);
    				}
				}
    		}
    		// Stored values with no in-memory value of the same name are deleted too; values
    		// present in memory as inherited were handled above, so none is deleted twice.
    		itemIterator = profileInStorage.getValues();
    		while (itemIterator.hasNext()) {
    			valueInStorage = (ProfileValue) itemIterator.next();
				value = profile.getValue(valueInStorage.getName());
				if (value == null) {
					auditHandler.valueChange(getUserName(), BaseAuditHandler.DELETED_ACTION, profileSetInStorage, profileInStorage, valueInStorage, null);
					deletedItems.add(valueInStorage);
				}
    		}

    		// Inserts, then updates, then deletes, each as one batch per profile.
    		writeValues(null, true, connection, profileSetIdFk, profileId, newItems.listIterator());
    		newItems.clear();
    		writeValues(null, false, connection, profileSetIdFk, profileId, changedItems.listIterator());
    		changedItems.clear();
    		deleteValues(connection, profileId, deletedItems.listIterator());
    		deletedItems.clear();
			// Touched even when no segment or value differed, since the profile row itself was
			// updated.
			touchProfile(connection, profileId);
		}

		if (profileKeys == null)
			myProfileKeys.clear();
	}

	/**
	 * Decides which in-memory profiles need writing and writes them. A profile is a candidate when
	 * there is no original, when it differs from the original, or when it holds a value for a
	 * newly added entry; a candidate is then read from storage and becomes new when absent or
	 * updated when different. Affected ancestors are added, the sets are inserted and updated, and
	 * profiles in the original but gone from memory are deleted.
	 */
	private boolean updateProfiles(Connection connection, long profileSetId, ProfileSet profileSetInStorage, ProfileSet profileSet, ProfileSet originalProfileSet)
			throws AuditHandlerException, TransactionExecutionException {

		boolean profilesUpdated = false;
		Iterator profiles = null;
		KeySet keySet = null;
		HashSet newProfiles = new HashSet();
		HashSet updatedProfiles = new HashSet();
		HashSet deletedProfiles = new HashSet();
		// Computed once before the loop; empty when no entry is new.
		Set entryUpdatedProfileNames = getProfileNamesForEntryInserts(profileSet, profileSetInStorage);

		profiles = profileSet.getProfiles();
		while (profiles.hasNext()) {
			Profile profile = (Profile) profiles.next();
			Profile originalProfile = originalProfileSet == null ? null : originalProfileSet.getProfile(profile.getName());
			// With no original every profile is a candidate; with one, a profile equal to its
			// original and holding no new-entry value is skipped without a database read.
			boolean profileWasUpdated = originalProfile == null ||
										!profile.equals(originalProfile) ||
										entryUpdatedProfileNames.contains(profile.getName());
			if (profileWasUpdated) {
				keySet = readProfile(connection, profileSetId, profile.getName(), profileSetInStorage);
				Profile profileInStorage = keySet == null ? null : (Profile) keySet.getObjectForKeySet();
				// Not in storage: audited as added and inserted after the loop.
				if (keySet == null) {
					if (debugging) {
						String memoryCopy =  profile.getAsIXml(true).toString().replace('\n', ' ');
						auditHandler.message(getUserName(), new StringBuffer().append("Direct addition of ").append(profile.getName()).toString());
						auditHandler.message(getUserName(), new StringBuffer().append("Profile = ").append(memoryCopy).toString());
					}
					auditHandler.profileChange(getUserName(), BaseAuditHandler.ADDED_ACTION, profileSet, profile, null);
					newProfiles.add(profile);
				}
				else if (!Utilities.equals(profile, profileInStorage)) {
					if (debugging) {
						String memoryCopy =  profile.getAsIXml(true).toString().replace('\n', ' ');
						String databaseCopy = profileInStorage == null ? "null" : profileInStorage.getAsIXml(true).toString().replace('\n', ' ');
						auditHandler.message(getUserName(), new StringBuffer().append("Direct modification of ").append(profile.getName()).toString());
						auditHandler.message(getUserName(), new StringBuffer().append("Profile in memory   = ").append(memoryCopy).toString());
						auditHandler.message(getUserName(), new StringBuffer().append("Profile in database = ").append(databaseCopy).toString());
					}
					// An attributes audit is added only when the attributes differ; differences in
					// segments and values are audited later in the key-list updateProfiles.
					if (!Utilities.equalAttributes(profile, profileInStorage))
						auditHandler.profileAttributesChange(getUserName(), BaseAuditHandler.CHANGED_ACTION, profileSet, profile, profileInStorage);
					updatedProfiles.add(profile);
				}
				// Set for every candidate, even one that turns out equal to storage, so the caller
				// touches the set whenever a candidate existed.
				profilesUpdated = true;
			}
		}

		// Ancestors are added before any write so that the inserts and updates below include them
		// in the same batches.
		enumerateIndirectModifications(connection, profileSetId, profileSet, profileSetInStorage, newProfiles, updatedProfiles);
		// New profiles are inserted before updates run, and deletions come last.
		insertProfiles(null, connection, profileSetId, newProfiles.iterator());
		newProfiles.clear();
		updateProfiles(null, connection, profileSetId, profileSetInStorage, updatedProfiles.iterator());
		updatedProfiles.clear();

		// Deletions are detected only against an original set; without one nothing is deleted.
		if (originalProfileSet != null) {
			profiles = originalProfileSet.getProfiles();
			while (profiles.hasNext()) {
				Profile originalProfile = (Profile) profiles.next();
				Profile profile = profileSet.getProfile(originalProfile.getName());
				if (profile == null) {
					auditHandler.profileChange(getUserName(), BaseAuditHandler.DELETED_ACTION, originalProfileSet, originalProfile, null);
					deletedProfiles.add(originalProfile);
					profilesUpdated = true;
				}
			}
			deleteProfiles(connection, profileSetId, deletedProfiles.iterator());
			deletedProfiles.clear();
		}

		return profilesUpdated;
	}

	/**
	 * Writes definition changes first, then profiles, logging an INFORMATION line for each part
	 * that changed, and touches the set once if either did.
	 */
	private void updateProfileSet(Connection connection, long profileSetId, ProfileSet profileSetInStorage,
			                      ProfileSet profileSet, ProfileSet originalProfileSet, boolean forceChangeOvewrite)
			throws AuditHandlerException, TransactionExecutionException {

		boolean updatedProfileSetDefinition =  updateProfileSetDefinition(connection, profileSetId, profileSetInStorage, profileSet, originalProfileSet);
		// okToWrite is checked first so the message is formatted only when it will be written.
		if (updatedProfileSetDefinition && LogEvent.okToWrite(Severity.INFORMATION, Component.SERVER)) {
			String message = Message.format(dbHandlerResource, DEFINITION_WILL_CHANGE, profileSet.getName(), getUserName());
			LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, message);
		}
		boolean updatedProfiles = updateProfiles(connection, profileSetId, profileSetInStorage, profileSet, originalProfileSet);
		if (updatedProfiles && LogEvent.okToWrite(Severity.INFORMATION, Component.SERVER)) {
			String message = Message.format(dbHandlerResource, PROFILES_WILL_CHANGE, profileSet.getName(), getUserName());
			LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, message);
		}
		if (updatedProfileSetDefinition || updatedProfiles)
			touchProfileSet(connection, profileSetId);
	}

	/**
	 * Calls only the set delete procedure with the set name; no child rows are deleted from here.
	 */
	private void deleteProfileSet(Connection connection, String profileSetName) throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_ps_del_byname_proc);
			stpCall.setString(1, profileSetName);
			stpCall.executeUpdate();
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_ps_del_byname_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Deletes one model row per name for the set id, reusing one prepared call for the whole
	 * batch.
	 */
	private void deleteModels(Connection connection, long profileSetIdFk, Iterator modelIterator) throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_m_del_byname_proc);
			stpCall.setLong(1, profileSetIdFk);
			while (modelIterator.hasNext()) {
				String modelName = (String) modelIterator.next();
				stpCall.setString(2, modelName);
				stpCall.executeUpdate();
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_m_del_byname_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Deletes one entry row per entry name for the set id, reusing one prepared call.
	 */
	private void deleteEntries(Connection connection, long profileSetIdFk, Iterator entryIterator) throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_e_del_byname_proc);
			stpCall.setLong(1, profileSetIdFk);
			while (entryIterator.hasNext()) {
				ProfileDefEntry entry = (ProfileDefEntry) entryIterator.next();
				stpCall.setString(2, entry.getName());
				stpCall.executeUpdate();
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_e_del_byname_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Deletes one profile row per profile name for the set id, reusing one prepared call; segments
	 * and values are not deleted from here.
	 */
	private void deleteProfiles(Connection connection, long profileSetIdFk, Iterator profileIterator) throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_p_del_byname_proc);
			stpCall.setLong(1, profileSetIdFk);
			while (profileIterator.hasNext()) {
				Profile profile = (Profile) profileIterator.next();
				stpCall.setString(2, profile.getName());
				stpCall.executeUpdate();
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_p_del_byname_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Deletes one segment row per name for the profile id, reusing one prepared call.
	 */
	private void deleteSegments(Connection connection, long profileIdFk, Iterator segmentIterator) throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_s_del_byname_proc);
			stpCall.setLong(1, profileIdFk);
			while (segmentIterator.hasNext()) {
				String segmentName = (String) segmentIterator.next();
				stpCall.setString(2, segmentName);
				stpCall.executeUpdate();
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_s_del_byname_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}

	/**
	 * Deletes one value row per value name for the profile id, reusing one prepared call.
	 */
	private void deleteValues(Connection connection, long profileIdFk, Iterator valueIterator) throws TransactionExecutionException {

		CallableStatement stpCall = null;
		try {
			stpCall = connection.prepareCall(bst_v_del_byname_proc);
			stpCall.setLong(1, profileIdFk);
			while (valueIterator.hasNext()) {
				ProfileValue value = (ProfileValue) valueIterator.next();
				stpCall.setString(2, value.getName());
				stpCall.executeUpdate();
			}
			stpCall.close();
			stpCall = null;
		}
		catch (Exception e) {
			String message =
				Message.format(dbHandlerResource, STORED_PROCEDURE_ERROR,
					bst_v_del_byname_proc, getClass().getName(), e.getMessage());
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, message, e);
			throw new TransactionExecutionException(this, message);
		}
		finally {
			try { if (stpCall != null) stpCall.close(); } catch (Exception ignore) {}
		}
	}
}
