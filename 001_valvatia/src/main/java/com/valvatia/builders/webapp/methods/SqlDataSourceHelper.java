/*
 * Hands out database connections from a javax.sql.DataSource found through JNDI, with an optional
 * time limit on getting one. Initialize calls a named refresh method on the web app with this
 * helper as its argument, optionally registers a server stats event, and then fetches or creates a
 * DataSourceHandler. Handlers live in a static map keyed by data source name, context factory and
 * JNDI URL, so helpers that agree on those three values share one handler and its thread. With an
 * acquire timeout set, the caller queues a ConnectionRequest and waits on it while the handler
 * thread opens the connection; without one, the caller opens it itself. Release rolls back
 * uncommitted work, then closes the connection, logging failures rather than throwing them.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
  * This class is used by data source builders to provide an extensible data sourcing class.
  * The class contains all the property attributes local to the data source builder that
  * owns it.
  */
public class SqlDataSourceHelper implements SqlDataSource {

	///////////////////////////////////////////////////////////////////
	//
	// Attributes needed for builders
	//
	///////////////////////////////////////////////////////////////////
 
	protected String builderName = null;

	/**
	 * Must be non-blank whenever initialize runs with a web app access, otherwise initialize
	 * throws.
	 */
	protected String refreshMethodName = null;

	/**
	 * JNDI name looked up in getNewDataSource, and the first part of the handler cache key.
	 */
	protected String dataSourceName = null;

	/**
	 * Used, with the password, by the one-argument acquireConnection; both must be non-null for
	 * the credentialed getConnection form to be used.
	 */
	protected String dataSourceUser = null;

	protected String dataSourcePassword = null;

	/**
	 * Passed to DataSource.setLoginTimeout only when a data source is newly looked up; any error
	 * from that call is ignored.
	 */
	protected Integer loginTimeout = null;

	/**
	 * In seconds; null means the connection is opened on the calling thread with no limit, while 5
	 * makes the caller wait at most 5000 ms for the handler thread.
	 */
	protected Integer acquireTimeout = null;

	/**
	 * Put into the JNDI environment and also part of the handler cache key, like jndiUrl.
	 */
	protected String contextFactory = null;

	protected String jndiUrl = null;

	/**
	 * Only goes into the JNDI environment, not the cache key, as with jndiCredentials, so it takes
	 * effect only when a handler for the key is first created.
	 */
	protected String jndiPrincipal = null;

	protected String jndiCredentials = null;

	/**
	 * When true, initialize registers a stats event and lookups, acquires and releases are timed
	 * under it.
	 */
	protected boolean logServerStats = false;

	/**
	 * When true, each successful acquire calls the web app's fireTargetedSqlDataSourceBuilderEvent
	 * method.
	 */
	protected boolean fireAcquireEvents = false;

	protected boolean fireReleaseEvents = false;

	///////////////////////////////////////////////////////////////////
	//
	// Attributes needed to handle SQL-specific execution, etc.
	//
	///////////////////////////////////////////////////////////////////

	/* Caches data source handlers keyed by data source name, context factory and JNDI URL */
	protected static final HashMap dataSourceHandlerCache = new HashMap();

 	//////////////////////////////////////////////////////////////////
	//
	// Special protected classes for handling SQL-specific stuff
	//
	///////////////////////////////////////////////////////////////////
	/**
	  * Represents a request for a connection object.  If the <code>wasFulfilled</code> method
	  * returns true, the connection object has been established and is available
	  * via the <code>getConnection</code> method call.  If the <code>wasCancelled</code>
	  * method returns true, the request was cancelled because the acquisition
	  * attempt took too long or failed.
	  */
	protected static class ConnectionRequest {
		protected String dataSourceUser = null;

		protected String dataSourcePassword = null;

		/**
		 * Set by the waiting caller when it gives up; the handler thread checks it under the
		 * request's lock to decide between delivering and closing the connection.
		 */
		protected boolean cancelled = false;

		protected Connection connection = null;

		/**
		 * Set by the handler thread when opening fails; the waiting caller rethrows it.
		 */
		protected Exception exception = null;

		public ConnectionRequest() {
		}

		public ConnectionRequest(String dataSourceUser, String dataSourcePassword) {
			this.dataSourceUser = dataSourceUser;
			this.dataSourcePassword = dataSourcePassword;
		}

		public String getUser() {
			return dataSourceUser;
		}

		public String getPassword() {
			return dataSourcePassword;
		}

		public Connection getConnection() {
			return connection;
		}

		public Exception getException() {
			return exception;
		}

		public void setConnection(Connection connection) {
			this.connection = connection;
		}

		public void setException(Exception exception) {
			this.exception = exception;
		}

		public void cancel() {
			this.cancelled = true;
		}

		public boolean wasCancelled() {
			return cancelled;
		}

		/**
		 * A request counts as fulfilled only once a non-null connection is stored, so a null from
		 * the data source leaves it unfulfilled.
		 */
		public boolean wasFulfilled() {
			return (this.connection != null);
		}

	}

	/**
	  * Thread-based class that handles acquiring connections.
	  */
	protected static class DataSourceHandler extends Thread {
		protected DataSource dataSource = null;
		/**
		 * First-in, first-out queue shared by callers and the run loop; both sides lock on it, and
		 * callers notify after adding.
		 */
		protected final ArrayList requestList = new ArrayList();

		public DataSourceHandler(DataSource dataSource) {
			this.dataSource = dataSource;
			try {
				this.setName("ValvatiaSqlDataSourceHandler");
			} catch (Exception ignore) {
				// ignore
			}
		}

		public Connection acquireConnection() throws SQLException {
			return acquireConnection(null, null);
		}

		public Connection acquireConnection(String dataSourceUser, String dataSourcePassword) throws SQLException {
			// Opens the connection on the current thread; unless both user and password are
			// non-null, the data source's default credentials are used.
			return (dataSourceUser == null || dataSourcePassword == null) ? dataSource.getConnection() : dataSource.getConnection(dataSourceUser, dataSourcePassword);
		}

		public Connection acquireConnection(int timeoutSeconds) throws Exception {
			return acquireConnection(timeoutSeconds, null, null);
		}

		/**
		 * Trace: a timeout of 5 waits up to 5000 ms; a timeout of 0 gives wait(0), which waits
		 * until notified with no limit.
		 */
		public Connection acquireConnection(int timeoutSeconds, String dataSourceUser, String dataSourcePassword) throws Exception {
			Connection connection = null;
			ConnectionRequest connectionRequest = new ConnectionRequest(dataSourceUser, dataSourcePassword);
			// Queues the request and wakes the handler thread if it is blocked on an empty queue.
			synchronized (requestList) {
				requestList.add(connectionRequest);
				requestList.notify();
			}
			synchronized (connectionRequest) {
				// The handler thread may have finished before this lock was taken; without this
				// check its notify would be missed and the caller would wait out the full timeout.
				if (!connectionRequest.wasFulfilled() && connectionRequest.getException() == null) {
					try {
						connectionRequest.wait(timeoutSeconds * 1000);
					} catch (InterruptedException ignore) {
						// ignore
					}
				}
				if (connectionRequest.wasFulfilled()) {
					connection = connectionRequest.getConnection();
				}
				else {
					// Cancelling under the request lock means the handler thread, which takes the
					// same lock, either has already delivered or will see the flag and close the
					// connection itself.
					connectionRequest.cancel();
					if (connectionRequest.getException() != null) {
						throw connectionRequest.getException();
					}
					// A timeout returns null here; the helper's acquireConnection turns that into
					// an exception.
					connection = null;	// give up
				}
			}
			return connection;
		}

		/**
		 * Runs for the lifetime of the thread until interrupted, serving one request per loop.
		 */
		public void run() {
			ConnectionRequest connectionRequest = null;
			String dataSourceUser = null;
			String dataSourcePassword = null;
			Connection connection = null;
			while (!interrupted()) {
				// pull request object from queue, or wait to get request object
				synchronized (requestList) {
					// Blocks while the queue is empty and drops requests whose caller has already
					// given up.
					while (connectionRequest == null) {
						while (requestList.isEmpty()) {
							try {
								requestList.wait();
							} catch (InterruptedException ignore) {
								// ignore, go around for another request
							}
						}
						// Takes from the front, so requests are served in arrival order.
						connectionRequest = (ConnectionRequest) requestList.remove(0);
						if (connectionRequest.wasCancelled()) {
							// cancelled requests are skipped
							connectionRequest = null;
						}
					}
				}
				// Get the connection for the latest request
				try {
					dataSourceUser = connectionRequest.getUser();
					dataSourcePassword = connectionRequest.getPassword();
					// Opened outside the queue lock, so other callers can keep queueing while a
					// slow connect is in progress.
					connection = acquireConnection(dataSourceUser, dataSourcePassword);
					synchronized (connectionRequest) {
						if (!connectionRequest.wasCancelled()) {
							// notify the caller which will be blocked waiting
							connectionRequest.setConnection(connection);
							connectionRequest.notify();
						} else {
							// the caller gave up, so close the connection here
							connection.close();
						}
					}
				} catch (Exception e) {
					// The failure is handed to the waiting caller and that caller is woken before
					// the error is logged.
					synchronized (connectionRequest) {
						connectionRequest.setException(e);
						connectionRequest.notify();
					}
					LogEvent.writeLogEntry(Severity.ERROR, Component.DB, e);
				} finally {
					// Cleared so the next pass waits for a new request instead of reusing this
					// one.
					connectionRequest = null;
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////
	//
	// Special SqlDataSourceHelper Methods
	//
	///////////////////////////////////////////////////////////////////

	protected static final String serverStatsPrefix = "SqlDataSource";

	protected String builderStatsPrefix = null;

	protected int builderStatsIndex = -1;

	protected DataSourceHandler dataSourceHandler = null;

	/**
	 * Called by both acquireConnection methods, so every acquire reruns the refresh method and the
	 * handler lookup.
	 */
	public void initialize(WebAppAccess wa) {
		// with a web app access, call the refresh method to load the builder properties
		if (wa != null) {
			if (refreshMethodName == null) {
				String fmt = com.valvatia.builders.webapp.methods.Messages.getString("SqlDataSourceHelper.null_refresh_method");
	         	throw new WebAppRuntimeException(StringUtil.printf(fmt, builderName));
			}
			else {
				wa.callMethod(refreshMethodName, this);
			}
		}
		// now read the properties and get things going
		if (logServerStats) {
			// For builder name A the stats prefix becomes SqlDataSource/A.
			builderStatsPrefix = new StringBuffer().append(serverStatsPrefix).append("/").append(builderName).toString();
			builderStatsIndex = ServerStats.addServerStatsEvent(builderStatsPrefix);
		}
		// Forcing reload re-reads the shared cache under the current settings; it does not build a
		// new handler if one exists for the key.
		this.dataSourceHandler = getDataSourceHandler(true);
	}

	protected DataSourceHandler getDataSourceHandler(boolean forceReload) {
		if (this.dataSourceHandler == null || forceReload) {
			String cacheKey = createCacheKey();
			// Locking the static map keeps two helpers with the same key from each creating and
			// starting a handler.
			synchronized (dataSourceHandlerCache) {
				dataSourceHandler = (DataSourceHandler) dataSourceHandlerCache.get(cacheKey);
				if (dataSourceHandler == null) {
					dataSourceHandler = new DataSourceHandler(getNewDataSource());
					dataSourceHandlerCache.put(cacheKey, dataSourceHandler);
					dataSourceHandler.start();
				}
			}
		}
		return dataSourceHandler;
	}

	/**
	 * With data source name A and no factory or URL, the key is [A][null][null], since appending a
	 * null String writes the text null.
	 */
	protected String createCacheKey() {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(dataSourceName).append("]");
		sb.append("[").append(contextFactory).append("]");
		sb.append("[").append(jndiUrl).append("]");
		return sb.toString();
	}

	protected DataSource getNewDataSource() {
		DataSource dataSource = null;
		Context jndiContext = null;
		Hashtable jndiEnvironment = new Hashtable();
		if (contextFactory != null) {
			jndiEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, contextFactory);
		}
		if (jndiUrl != null) {
			jndiEnvironment.put(Context.PROVIDER_URL, jndiUrl);
		}
		if (jndiPrincipal != null) {
			jndiEnvironment.put(Context.SECURITY_PRINCIPAL, jndiPrincipal);
		}
		if (jndiCredentials != null) {
			jndiEnvironment.put(Context.SECURITY_CREDENTIALS, jndiCredentials);
		}
		long startTime = System.currentTimeMillis();
		try {
			// An empty environment uses the default InitialContext, configured by system
			// properties or resource files.
			jndiContext = (jndiEnvironment.size() == 0) ?
				new InitialContext() : new InitialContext(jndiEnvironment);
			dataSource = (DataSource) jndiContext.lookup(dataSourceName);
			try {
				if (loginTimeout != null) {
					dataSource.setLoginTimeout(loginTimeout.intValue());
				}
			} catch (Exception ignore) {
				// ignore
			}
			if (logServerStats) {
				ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "JndiLookup", null);
			}
		} catch (NamingException ne) {
			if (logServerStats) {
				ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "JndiLookup", "NamingException");
			}
			// Lookup failures are timed, if stats are on, and rethrown unchecked.
			throw new WebAppRuntimeException(ne);
		} finally {
			// Closing is attempted even after failure; if creating the context failed, the
			// resulting exception here is swallowed.
			try {
				jndiContext.close();
			} catch (Exception ignore) {
				// ignore
			}
		}
		return dataSource;
	}

	///////////////////////////////////////////////////////////////////
	//
	// SqlDataSourceHelper Builder Setters
	//
	///////////////////////////////////////////////////////////////////

	protected String suppressBlankString(String value) {
		// Blank or whitespace-only values become null, so they count as not set.
		return (value != null && value.trim().length() == 0 ? null : value);
	}

	public void setName(String builderName) {
		this.builderName = suppressBlankString(builderName);
	}

	public void setRefreshMethodName(String refreshMethodName) {
		this.refreshMethodName = suppressBlankString(refreshMethodName);
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = suppressBlankString(dataSourceName);
	}

	public void setDataSourceUser(String dataSourceUser) {
		this.dataSourceUser = suppressBlankString(dataSourceUser);
	}

	public void setDataSourcePassword(String dataSourcePassword) {
		this.dataSourcePassword = suppressBlankString(dataSourcePassword);
	}

	public void setLoginTimeout(Integer loginTimeout) {
		this.loginTimeout =  loginTimeout;
	}

	public void setAcquireTimeout(Integer acquireTimeout) {
		this.acquireTimeout =  acquireTimeout;
	}

	public void setLogServerStats(Boolean logServerStats) {
		// A null Boolean means false, as in the two event setters below.
		this.logServerStats = (logServerStats == null) ? false : logServerStats.booleanValue();
	}

	public void setFireAcquireEvents(Boolean fireAcquireEvents) {
		this.fireAcquireEvents = (fireAcquireEvents == null) ? false : fireAcquireEvents.booleanValue();
	}

	public void setFireReleaseEvents(Boolean fireReleaseEvents) {
		this.fireReleaseEvents = (fireReleaseEvents == null) ? false : fireReleaseEvents.booleanValue();
	}

	public void setContextFactory(String contextFactory) {
		this.contextFactory = suppressBlankString(contextFactory);
	}

	public void setJndiUrl(String jndiUrl) {
		this.jndiUrl = suppressBlankString(jndiUrl);
	}

	public void setPrincipal(String jndiPrincipal) {
		this.jndiPrincipal = suppressBlankString(jndiPrincipal);
	}

	public void setCredentials(String jndiCredentials) {
		this.jndiCredentials = suppressBlankString(jndiCredentials);
	}

	///////////////////////////////////////////////////////////////////
	//
	// SqlDataSourceHelper Interface Methods
	//
	///////////////////////////////////////////////////////////////////

	public Connection acquireConnection(WebAppAccess wa) {
		// Timing starts before initialize, so the reported acquire time includes the refresh call
		// and handler lookup.
		long startTime = System.currentTimeMillis();
		initialize(wa);
		return acquireConnection(wa, dataSourceUser, dataSourcePassword, startTime);
	}

	/**
	 * The supplied credentials are used instead of the configured fields.
	 */
	public Connection acquireConnection(WebAppAccess wa, String dataSourceUser, String dataSourcePassword) {
		long startTime = System.currentTimeMillis();
		initialize(wa);
		return acquireConnection(wa, dataSourceUser, dataSourcePassword, startTime);
	}

	protected Connection acquireConnection(WebAppAccess wa, String dataSourceUser, String dataSourcePassword, long startTime) {
		Connection connection = null;
		try {
			// No acquire timeout means a direct open on this thread; otherwise the request goes
			// through the handler thread.
			connection = (acquireTimeout == null) ?
				getDataSourceHandler(false).acquireConnection(dataSourceUser, dataSourcePassword) : getDataSourceHandler(false).acquireConnection(acquireTimeout.intValue(), dataSourceUser, dataSourcePassword);
			if (connection != null) {
				// Auto-commit is reset on every acquire, so callers that need a transaction must
				// turn it off themselves.
				connection.setAutoCommit(true);
			}
			// A null connection here only arises from a timed-out request, hence the Timeout
			// status.
			if (logServerStats && connection == null) {
				ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Acquire", "Timeout");
			} else if (logServerStats) {
				ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Acquire", null);
			}
		} catch (Exception e) {
			if (logServerStats) {
				ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Acquire", "Exception");
			}
			throw new WebAppRuntimeException(e);
		}
		// A timeout surfaces as an exception, after the stats entry has been written.
		if (connection == null) {
			String fmt = com.valvatia.builders.webapp.methods.Messages.getString("SqlDataSourceHelper.connection_timeout");
            throw new WebAppRuntimeException(StringUtil.printf(fmt, builderName));
		}
		if (wa != null && fireAcquireEvents) {
			wa.callMethod("fireTargetedSqlDataSourceBuilderEvent", "self", builderName, "Acquire", connection);
		}
		return connection;
	}

	public void releaseConnection(WebAppAccess wa, Connection connection) {
		// A null connection is ignored, so release can follow a failed acquire.
		if (connection == null) {
			return;
		}
		// The release event fires before rollback and close, so listeners still get an open
		// connection.
		if (wa != null && fireReleaseEvents) {
			wa.callMethod("fireTargetedSqlDataSourceBuilderEvent", "self", builderName, "Release", connection);
		}
		long startTime = System.currentTimeMillis();
		try {
			if (!connection.getAutoCommit()) {
				// rollback open transactions first, just to be safe
				connection.rollback();
			}
		} catch (SQLException se) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.DB, se);
			if (logServerStats) {
				ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Release-Rollback", "SqlException");
			}
		}
		// Closing is attempted even when the rollback failed.
		try {
			connection.close();
			if (logServerStats) {
				ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Release", null);
			}
		} catch (SQLException se) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.DB, se);
			if (logServerStats) {
				ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Release", "SqlException");
			}
		}
	}
}
