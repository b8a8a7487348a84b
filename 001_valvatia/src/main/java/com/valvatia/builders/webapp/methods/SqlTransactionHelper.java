package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A Java helper class that encapsulates the functionality of a JDBC transaction.
 * Note that this class simply defines the functionality of a transaction -
 * its SQL statements, data sources, etc.  It allows these components to
 * participate in a single, atomic transaction.
 */
public class SqlTransactionHelper implements SqlTransaction {
	
	// -----------------------------------------
	// Instance variables
	
	/**
	 * The builder's name.
	 */
	protected String builderName = null;
	
	/**
	 * The name of the refresh handler method.
	 */
	protected String refreshMethodName = null;
	
	/**
	 * The isolation level of the transaction.
	 */
	protected String isolationLevel = null;
	
	/**
	 * The last time any SQL statement was executed, committed, or rolledback.
	 */
	protected long lastAccessTime = 0;
	
	/**
	 * Whether or not the transaction should be registered with the timeout handler.
	 */
	protected boolean requestTimeouts = false;
	
	/**
	 * The period of time, in seconds, that the transaction may be inactive
	 * before the timeout action is taken.
	 */
	protected Integer timeoutPeriod = null;
	
	/**
	 * The action the system should take if the transaction times out.
	 */
	protected String timeoutAction = null;
	
	/**
	 * Whether or not SQL warnings should be written to the log.
	 */
	protected boolean logSqlWarnings = false;
	
	/**
	 * Whether or not server statistics should be logged.
	 */
	protected boolean logServerStats = false;
	
	/**
	 * Whether or not to fire events for each execution step.
	 */
	protected boolean fireExecutionEvents = false;

	/**
	 * Whether or not to fire events for each commit step.
	 */
	protected boolean fireCommitEvents = false;

	/**
	 * Whether or not to fire events for each rollback step.
	 */
	protected boolean fireRollbackEvents = false;

	/**
	 * The list of transaction steps.
	 */
	protected ArrayList stepList = new ArrayList();
	
	/**
	 * The map of transaction steps.
	 */
	protected HashMap stepMap = new HashMap();
	
	/**
	 * The map of connections.
	 */
	protected HashMap connectionMap = new HashMap();
	
	/**
	 * The transaction timeout handler.
	 */
	protected static final TimeoutHandler timeoutHandler = new TimeoutHandler();
	static { timeoutHandler.start(); }
	
	// -----------------------------------------
	// SqlTransactionBuilder step definitions
	
	/**
	 * A transaction step.
	 */
	protected class StepDefinition {
		String stepName = null;
		String dataSourceName = null;
		String statementName = null;
		/**
		 * May be null, since blank transform names are turned into null.
		 */
		String transformName = null;
		
	/**
	 * Create a step.
	 */
		public StepDefinition(String stepName, String dataSourceName, String statementName, String transformName) {
			this.stepName = stepName;
			this.dataSourceName = dataSourceName;
			this.statementName = statementName;
			this.transformName = transformName;
		}
	}
	
	// -----------------------------------------
	// Transaction timeouts
	
	/**
	 * This class handles timeouts for the transactions.  A single static
	 * instance of this thread checks all registered transactions periodically.
	 */
	protected static class TimeoutHandler extends Thread {
		/**
		 * This set is shared by all transactions and is guarded by its own monitor.
		 */
		protected final HashSet timeoutSet = new HashSet();
		final long period = 30 * 1000;
	
	/**
	 * Create the thread.
	 */
		public TimeoutHandler() {
			// If naming the thread fails, the error is ignored and the thread still runs under its
			// default name.
			try { setName("ValvatiaSqlTransactionHandler"); }
			catch (Exception ignore) {}
		}
	
	/**
	 * Add a timeout request.  Periodically, this thread will
	 * run the transaction's wasTimedOut() method.
	 * @return True if the timeout was successfully requested, false if
	 * the timeout thread is not running.
	 */
		public boolean addTimeoutRequest(SqlTransactionHelper helper) {
			// Once the thread has ended, requests are neither stored nor checked. Callers here
			// ignore the false result.
			boolean requestWasRecorded = this.isAlive();
			if (requestWasRecorded)
			{
				synchronized (timeoutSet) {
					timeoutSet.add(helper);
				}
			}
			return requestWasRecorded;
		}
	
	/**
	 * Run the thread.
	 */
		public void run() {
			HashSet helpersToKeep = null;
			try {
				while (!interrupted()) {
					// Checks run once per period, so a transaction can stay idle up to 30 seconds
					// past its own timeout. With a 60 second period it ends after 60 to 90 seconds
					// without activity.
					sleep(period);
					// The set is copied and emptied under the lock, and the slower timeout checks
					// then run outside it, so addTimeoutRequest is not blocked while transactions
					// are committed or rolled back.
					synchronized (timeoutSet) {								// Start a new timeout set
						helpersToKeep = (timeoutSet.size() > 0) ? (HashSet) timeoutSet.clone() : null;
						timeoutSet.clear();
					}
					if (helpersToKeep != null) {
						for (Iterator helpers = helpersToKeep.iterator(); helpers.hasNext();) {
							// Timed-out helpers are dropped and the rest are put back. A helper
							// registered again during the check is already in the set, and the set
							// ignores the duplicate.
							if (((SqlTransactionHelper) helpers.next()).wasTimedOut())
								helpers.remove();
						}
						if (helpersToKeep.size() > 0) {
							synchronized (timeoutSet) {						// Keep the non-timed-out requests
								timeoutSet.addAll(helpersToKeep);
							}
							helpersToKeep.clear();
							helpersToKeep = null;
						}
					}
				}
			}
			catch (InterruptedException ignore) {}
		}
	}										// End class TimeoutHandler
	
	// -----------------------------------------
	// Transaction scope methods
	
	/**
	 * Initialize the transaction.
	 */
	public void initialize(WebAppAccess webAppAccess) {
		if (webAppAccess != null) {
			// A refresh method is required whenever a WebAppAccess is given, because the steps are
			// rebuilt only through it.
			if (refreshMethodName == null)
				throw new WebAppRuntimeException(StringUtil.printf(com.valvatia.builders.webapp.methods.Messages.getString("SqlTransactionHelper.0"), //$NON-NLS-1$
																   new Object[] { builderName }));
			// Work left over from an earlier run is ended by the timeout action ("Commit" commits,
			// anything else rolls back). The steps are then cleared before the refresh method adds
			// them again, so the step list does not fill with duplicates.
			synchronized (connectionMap) {
			    try {
			        if ("Commit".equalsIgnoreCase(timeoutAction)) commit(webAppAccess); //$NON-NLS-1$
			        else rollback(webAppAccess);
			    }
			    catch (SQLException se) {
			        throw new WebAppRuntimeException(se);
			    }
				stepList.clear();		// Clear the transaction definition
				stepMap.clear();
				webAppAccess.callMethod(refreshMethodName, this);
			}
		}
		if (logServerStats) {
			// For a builder named orders the prefix is "SqlTransaction/orders". The stats event is
			// registered again on every initialize.
			builderStatsPrefix = new StringBuffer().append(serverStatsPrefix).append("/").append(builderName).toString(); //$NON-NLS-1$
			builderStatsIndex = ServerStats.addServerStatsEvent(builderStatsPrefix);
		}
	}

	/**
	 * Check and see if the transaction was timed out.
	 */
	protected boolean wasTimedOut() {
		boolean transactionHasTimedOut = false;
		long now = System.currentTimeMillis();
		try {
			synchronized (connectionMap) {			// A thread could still be using it
				// Both this check and execute, commit and rollback lock connectionMap, so a
				// timeout cannot end the transaction while a step is still running. With no period
				// set, any recorded access time is already due, so the transaction ends at the
				// first check after registration. With a period the value is in seconds: 120 gives
				// 120,000 ms.
				transactionHasTimedOut = (timeoutPeriod == null)
										 ? (lastAccessTime <= now)
										 : (lastAccessTime + (timeoutPeriod.intValue() * 1000) <= now);
				// A transaction with no open connections still counts as timed out, so the handler
				// drops it until the next execute registers it again.
				if (transactionHasTimedOut && connectionMap.size() > 0) {
				    // A null WebAppAccess is passed, so a timeout-driven commit or rollback never
				    // fires builder events.
				    if ("Commit".equalsIgnoreCase(timeoutAction)) commit(null); //$NON-NLS-1$
				    else rollback(null);
						String fmt = com.valvatia.builders.webapp.methods.Messages.getString("SqlTransactionHelper.1"); //$NON-NLS-1$
						LogEvent.writeLogEntry(Severity.WARNING,
											   Component.DB,
											   StringUtil.printf(fmt,
																 new Object[] { builderName }));
				}
			}
		}
		catch (SQLException se) {
		    String fmt = com.valvatia.builders.webapp.methods.Messages.getString("SqlTransactionHelper.2"); //$NON-NLS-1$
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,
												   Component.DB,
												   StringUtil.printf(fmt,
												                     new Object[] { builderName }),
												   se);
		}
		return transactionHasTimedOut;
	}
	
	// -----------------------------------------
	// Builder property setters

	/**
	 * @param value	|String|      The initial value.
	 * @return		The new value, or null if the value is blank.
	 */
	protected String suppressBlankString(String value) {
		// A string of only spaces becomes null. Any other value is returned untrimmed.
		return value == null ? null :
			   value.trim().length() == 0 ? null :
			   value;
	}
	
	/**
	 * Set the builder name.
	 */
	public void setName(String builderName) {
		this.builderName = suppressBlankString(builderName);
	}

	/**
	 * Set the refresh handler method name.
	 */
	public void setRefreshMethodName(String refreshMethodName) {
		this.refreshMethodName = suppressBlankString(refreshMethodName);
	}

	/**
	 * Set the isolation level.
	 */
	public void setIsolationLevel(String isolationLevel) {
		this.isolationLevel = suppressBlankString(isolationLevel);
	}

	/**
	 * Set the transaction timeout period.
	 */
	public void setTimeoutPeriod(Integer timeoutPeriod) {
		this.timeoutPeriod = timeoutPeriod;
		// Timeouts are requested only once both period and action are set, in whichever order the
		// setters run.
		requestTimeouts = (timeoutAction != null) && (this.timeoutPeriod != null);
	}

	/**
	 * Set the transaction timeout action.
	 */
	public void setTimeoutAction(String timeoutAction) {
		this.timeoutAction = suppressBlankString(timeoutAction);
		requestTimeouts = (this.timeoutAction != null) && (timeoutPeriod != null);
	}

	/**
	 * Set whether or not SQL warnings should be logged.
	 */
	public void setLogSqlWarnings(Boolean logSqlWarnings) {
		this.logSqlWarnings = (logSqlWarnings == null) ? false : logSqlWarnings.booleanValue();
	}

	/**
	 * Set whether or not server statistics should be logged.
	 */
	public void setLogServerStats(Boolean logServerStats) {
		this.logServerStats = (logServerStats == null) ? false : logServerStats.booleanValue();
	}

	/**
	 * Set whether or not to fire events for each execution step.
	 */
	public void setFireExecutionEvents(Boolean fireExecutionEvents) {
		this.fireExecutionEvents = (fireExecutionEvents == null) ? false : fireExecutionEvents.booleanValue();
	}

	/**
	 * Set whether or not to fire events for the commit operation.
	 */
	public void setFireCommitEvents(Boolean fireCommitEvents) {
		this.fireCommitEvents = (fireCommitEvents == null) ? false : fireCommitEvents.booleanValue();
	}

	/**
	 * Set whether or not to fire events for the rollback operation.
	 */
	public void setFireRollbackEvents(Boolean fireRollbackEvents) {
		this.fireRollbackEvents = (fireRollbackEvents == null) ? false : fireRollbackEvents.booleanValue();
	}

	/**
	 * Add a step to the transaction.
	 */
	public void addTransactionStep(String stepName, String dataSourceName, String statementName, String transformName) {
		// Duplicate step names: the map keeps the last definition, but the list keeps both, so a
		// full execute runs both.
		StepDefinition definition = new StepDefinition(stepName, dataSourceName, statementName, suppressBlankString(transformName));
		stepList.add(definition);
		stepMap.put(definition.stepName, definition);
	}
	
	// -----------------------------------------
	// Transaction statistics tracking
	
	/**
	 * The prefix for server statistics.
	 */
	protected static final String serverStatsPrefix = "SqlTransaction"; //$NON-NLS-1$

	/**
	 * The prefix for this particular builder's server events.
	 */
	protected String builderStatsPrefix = null;
	
	/**
	 * This particular builder's server events index.
	 */
	protected int builderStatsIndex = -1;

	// -----------------------------------------

	/**
	 * @param levelName	|String|		The name of the isolation level.
	 * @return 			An isolation level as specified in the JDBC API.
	 */
	protected static int toIsolationLevel(String levelName) {
		int level = -1;
		if (levelName != null) {
			// Names are matched without regard to case. Null or an unknown name returns -1.
			if (levelName.equalsIgnoreCase("ReadCommitted")) //$NON-NLS-1$
				level = Connection.TRANSACTION_READ_COMMITTED;
			else if (levelName.equalsIgnoreCase("RepeatableRead")) //$NON-NLS-1$
				level = Connection.TRANSACTION_REPEATABLE_READ;
			else if (levelName.equalsIgnoreCase("Serializable")) //$NON-NLS-1$
				level = Connection.TRANSACTION_SERIALIZABLE;
			else if (levelName.equalsIgnoreCase("ReadUncommitted")) //$NON-NLS-1$
				level = Connection.TRANSACTION_READ_UNCOMMITTED;
			else if (levelName.equalsIgnoreCase("None")) //$NON-NLS-1$
				level = Connection.TRANSACTION_NONE;
		}
		return level;
	}
	
	/**
	 * Execute a particular statement helper.
	 * 
	 * @param stepName          |String|          The statement key.
	 * @param dataSourceHelper	|SqlDataSource|	The data source helper.
	 * @param statementHelper	|SqlStatement|	The statement helper.
	 * @param transformMethod	|String|			The transform method, if any.
	 * @exception SQLException  Any SQL exceptions that occur.
	 */
	protected void execute (WebAppAccess webAppAccess,
							String stepName,
							SqlDataSource dataSourceHelper,
							SqlStatement statementHelper,
							String transformMethod
	) throws SQLException {
		// One connection is kept per data source helper and reused by later steps, so all steps on
		// that source share one JDBC transaction. The caller must hold the connectionMap lock.
		Connection connection = (Connection) connectionMap.get(dataSourceHelper);
		if (connection == null) {
			connection = dataSourceHelper.acquireConnection(webAppAccess);
			try {
				// With auto-commit off, nothing is committed until commit is called.
				connection.setAutoCommit(false);
				if ((isolationLevel != null) &&
					 !isolationLevel.equalsIgnoreCase("Default") //$NON-NLS-1$
				)
					connection.setTransactionIsolation(toIsolationLevel(isolationLevel));
			}
			catch (Exception e) {
				// A connection that fails setup is released and never put in the map.
				dataSourceHelper.releaseConnection(webAppAccess, connection);
				throw new WebAppRuntimeException(e);
			}
			connectionMap.put(dataSourceHelper, connection);
		}
		PreparedStatement statement = statementHelper.createStatement(webAppAccess, connection);
		try {
		IXml statementMetaData = statementHelper.getMetaData();
		// A blank transform name counts as none. The named method receives the statement and runs
		// it itself, along with any warning logging.
		if ((transformMethod != null) && (transformMethod.trim().length() > 0))
		    webAppAccess.callMethod(transformMethod, 
									new Object [] { builderName,
													stepName,
													statement,
                                                    statementMetaData,
													new Boolean(logSqlWarnings) });
		else {
			statement.execute();
			if (logSqlWarnings) SqlUtilities.logWarnings(builderName, statement.getWarnings());
		}
		}
		finally {
			statement.close();
		}
	}
	
	/**
	 * Execute a particular statement helper.
	 * @param stepDefinition	|StepDefinition|	The step to execute.
	 * @exception       SQLException    Any SQL exceptions that occur.
	 */
	protected void execute (WebAppAccess webAppAccess, StepDefinition stepDefinition) throws SQLException {
		// Stats entries for a step are labelled with its statement name, not its step name.
		String stepName = stepDefinition.statementName;
		Variables variables = webAppAccess.getVariables();
		Variable dataSourceVariable = variables.getVariable(stepDefinition.dataSourceName);
		Variable statementVariable = variables.getVariable(stepDefinition.statementName);
		Variable transformVariable = variables.getVariable(stepDefinition.transformName);
		if ((dataSourceVariable != null) && (dataSourceVariable.getValue() instanceof SqlDataSource)) {
			if ((statementVariable != null) && (statementVariable.getValue() instanceof SqlStatement)) {
			// An absent transform variable is allowed. The transform name may then name a method
			// of the web app, which must exist.
			if ((transformVariable == null) || (transformVariable.getValue() instanceof SqlTransform)) {
				SqlDataSource dataSourceHelper = (SqlDataSource) dataSourceVariable.getValue();
				SqlStatement statementHelper = (SqlStatement) statementVariable.getValue();
				SqlTransform transformHelper = (transformVariable == null) ? null
																		   : (SqlTransform) transformVariable.getValue();
				long startTime = System.currentTimeMillis();
				try {
					if (transformHelper == null) {
						if (	(stepDefinition.transformName != null) 
							&&  (webAppAccess.getWebApp().getMethod(stepDefinition.transformName) == null)
						) {
							String fmt = Messages.getString("SqlTransactionHelper.6"); //$NON-NLS-1$
							throw new WebAppRuntimeException(StringUtil.printf(fmt, new Object[] { stepDefinition.transformName, stepDefinition.stepName, builderName }));
						}
  						execute(webAppAccess, stepDefinition.stepName, dataSourceHelper, statementHelper, stepDefinition.transformName);					
					}
					else {
						transformHelper.setDataSourceHelper(dataSourceHelper);
						transformHelper.setStatementHelper(statementHelper);
						transformHelper.execute(webAppAccess);
					}
					if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Execute", stepName); //$NON-NLS-1$
				}
				catch (Exception e) {
					if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Execute", "Exception"); //$NON-NLS-1$ //$NON-NLS-2$
					throw new WebAppRuntimeException(e);
				}
				if ((webAppAccess != null) && fireExecutionEvents) webAppAccess.callMethod("fireTargetedSqlTransactionBuilderEvent", "self", builderName, "Execute", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// The idle clock restarts only after a step succeeds. Any failure is wrapped in
				// WebAppRuntimeException and logged to stats as "Exception".
				lastAccessTime = System.currentTimeMillis();
			}
			else {
				String fmt = Messages.getString("SqlTransactionHelper.5"); //$NON-NLS-1$
				throw new WebAppRuntimeException(StringUtil.printf(fmt,
																   new Object[] {
																	stepDefinition.dataSourceName,
																	stepDefinition.stepName,
																	builderName,
																    "com.valvatia.builders.webapp.methods.SqlDataSource" }) //$NON-NLS-1$
				);
			}
			}
			else {
				String fmt = Messages.getString("SqlTransactionHelper.4"); //$NON-NLS-1$
				throw new WebAppRuntimeException(StringUtil.printf(fmt,
																   new Object[] {
																	stepDefinition.dataSourceName,
																	stepDefinition.stepName,
																	builderName,
																    "com.valvatia.builders.webapp.methods.SqlDataSource" }) //$NON-NLS-1$
				);
			}
		}
		else {
            String fmt = Messages.getString("SqlTransactionHelper.3"); //$NON-NLS-1$
            throw new WebAppRuntimeException(StringUtil.printf(fmt,
															   new Object[] {
																stepDefinition.dataSourceName,
																stepDefinition.stepName,
																builderName,
															    "com.valvatia.builders.webapp.methods.SqlDataSource" }) //$NON-NLS-1$
			);
		}
	}
	
	/**
	 * Execute a single SQL step, retrieving variables at execute time.
	 * @param stepName	|String|			The key for this step instance.
	 * @exception       SQLException    Any SQL exceptions that occur.
	 */
	public void execute(WebAppAccess webAppAccess, String stepName) throws SQLException {
		if (stepName == null)
			throw new WebAppRuntimeException(StringUtil.printf(com.valvatia.builders.webapp.methods.Messages.getString("SqlTransactionHelper.7"), //$NON-NLS-1$
															   new Object[] { builderName }));
		StepDefinition stepDefinition = (StepDefinition) stepMap.get(stepName);
		if (stepDefinition == null) {
		    String fmt = Messages.getString("SqlTransactionHelper.8"); //$NON-NLS-1$
			throw new WebAppRuntimeException(StringUtil.printf(fmt,
															   new Object[] { stepName, builderName }));
		}
		synchronized (connectionMap) {
			execute(webAppAccess, stepDefinition);
			// Runs only after the step succeeds. Registering the same helper again changes
			// nothing, because the set holds it once.
			if (requestTimeouts) timeoutHandler.addTimeoutRequest(this);
		}
	}
	
	/**
	 * Execute all the steps in this transaction.
	 */
	public void execute(WebAppAccess webAppAccess) throws SQLException {
		synchronized (connectionMap) {
			// Initialize also locks connectionMap, which is allowed because Java monitors are
			// reentrant.
			initialize(webAppAccess);
			// When a step throws, the remaining steps are skipped. Connections opened by earlier
			// steps stay in connectionMap until commit, rollback, a timeout or the next
			// initialize.
			for (Iterator i = stepList.iterator(); i.hasNext();)
				execute(webAppAccess, (StepDefinition) i.next());
			if (requestTimeouts) timeoutHandler.addTimeoutRequest(this);
		}
	}
											
	/**
	 * Commit the transaction.
	 * @exception    SQLException    Any SQL exceptions that occur.
	 */
	public void commit(WebAppAccess webAppAccess) throws SQLException {
		long startTime = System.currentTimeMillis();
		synchronized (connectionMap) {
			SQLException failure = null;
			for (Iterator i = connectionMap.keySet().iterator(); i.hasNext();) {
				SqlDataSource dataSourceHelper = (SqlDataSource) i.next();
				Connection connection = (Connection) connectionMap.get(dataSourceHelper);
				// Connections opened here always have auto-commit off, and the check skips commit
				// for any connection where it was turned back on.
				try {
					try {
						if (failure == null && !connection.getAutoCommit()) connection.commit();
					}
					finally {
						dataSourceHelper.releaseConnection(webAppAccess, connection);
					}
				}
				catch (SQLException se) {
					if (failure == null) failure = se;
				}
				// Each released connection restarts the idle clock. An empty map commits nothing,
				// but stats and events still fire.
				lastAccessTime = System.currentTimeMillis();
			}
			connectionMap.clear();
			if (failure != null) throw failure;
		}
		if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Commit", null); //$NON-NLS-1$
		if ((webAppAccess != null) && fireCommitEvents) webAppAccess.callMethod("fireTargetedSqlTransactionBuilderEvent", "self", builderName, "Commit", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * Rollback the transaction.
	 * @exception SQLException  Any SQL exceptions that occur.
	 */
	public void rollback(WebAppAccess webAppAccess) throws SQLException {
		long startTime = System.currentTimeMillis();
		synchronized (connectionMap) {
			SQLException failure = null;
			for (Iterator i = connectionMap.keySet().iterator(); i.hasNext();) {
				SqlDataSource dataSourceHelper = (SqlDataSource) i.next();
				Connection connection = (Connection) connectionMap.get(dataSourceHelper);
				// Same rules as commit: rollback only when auto-commit is off, and release happens
				// before the map is cleared.
				try {
					try {
						if (!connection.getAutoCommit()) connection.rollback();
					}
					finally {
						dataSourceHelper.releaseConnection(webAppAccess, connection);
					}
				}
				catch (SQLException se) {
					if (failure == null) failure = se;
				}
				lastAccessTime = System.currentTimeMillis();
			}
			connectionMap.clear();
			if (failure != null) throw failure;
		}
		if (logServerStats) ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Rollback", null); //$NON-NLS-1$
		if ((webAppAccess != null) && fireRollbackEvents) webAppAccess.callMethod("fireTargetedSqlTransactionBuilderEvent", "self", builderName, "Rollback", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
