/*
 * Implements Connection by passing each call to a held connection through getConnection, which
 * refreshes lastUsed and returns that connection. Once revokeOwnership clears the reference, calls
 * that go through getConnection throw an SQLException carrying the stored message. The three
 * fields are shared by all methods, and most methods hold the wrapper's own lock while they run. A
 * wrapper is built with a connection and a message, used, and may later be revoked. clone makes
 * another wrapper around the same connection whose ownership can be revoked separately.
 */
package com.valvatia.profiles.storagehandler;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class JdbcConnectionWrapper implements Connection {

	/**
	 * Null means ownership is lost, and getConnection treats it that way; the no-argument
	 * constructor also leaves it null until the fields are assigned.
	 */
	protected Connection wrappedConnection = null;
	/**
	 * Becomes the message of the SQLException thrown after revocation; if it is null, that
	 * exception has a null message.
	 */
	protected String lostOwnershipMessage = null;
	/**
	 * Milliseconds since the epoch, set at construction and on each successful getConnection, and
	 * copied by clone.
	 */
	protected long lastUsed = 0;
	
	/**
	 * Used by clone, which then sets all three fields directly.
	 */
	protected JdbcConnectionWrapper() {
		super();
	}
	protected JdbcConnectionWrapper(Connection connection, String message) {
		wrappedConnection = connection;
		lostOwnershipMessage = message;
		// Stamping here means a fresh wrapper counts as just used before any call is forwarded.
		lastUsed = System.currentTimeMillis();
	}
	
	/**
	 * The copy shares the same underlying Connection, but revokeOwnership on one wrapper nulls
	 * only that wrapper's field, so the other keeps working; holding the lock makes the three
	 * copied fields consistent with each other.
	 */
	protected synchronized Object clone() {
		JdbcConnectionWrapper clone = new JdbcConnectionWrapper();
		clone.wrappedConnection = wrappedConnection;
		clone.lostOwnershipMessage = lostOwnershipMessage;
		clone.lastUsed = lastUsed;
		return clone;
	}
	
	protected synchronized void revokeOwnership() {
		// Only the reference is dropped and the underlying connection is not closed here, so
		// closing it is left to whoever revoked. Because this is synchronized, a synchronized
		// forwarding call already in progress finishes on the old connection first.
		wrappedConnection = null;
	}
	
    // Fails with the lost-ownership message once ownership has been revoked
    protected synchronized Connection getConnection() throws SQLException {
        if(wrappedConnection == null) throw new SQLException(lostOwnershipMessage);
        // Reached only when ownership is still held, so calls that fail after revocation leave
        // lastUsed unchanged.
        lastUsed = System.currentTimeMillis();
		return wrappedConnection;
	}
    
    /**
     * Each synchronized forwarder holds this wrapper's lock for the whole delegated call, so calls
     * on one wrapper run one at a time and cannot interleave with revokeOwnership.
     */
    public synchronized Statement createStatement() throws SQLException {
    	return getConnection().createStatement();
    }
    public synchronized PreparedStatement prepareStatement(String sql) throws SQLException {
    	return getConnection().prepareStatement(sql);
    }
    public synchronized CallableStatement prepareCall(String sql) throws SQLException {
    	return getConnection().prepareCall(sql);
    }
    public synchronized String nativeSQL(String sql) throws SQLException {
    	return getConnection().nativeSQL(sql);
    }
    public synchronized void setAutoCommit(boolean autoCommit) throws SQLException {
    	getConnection().setAutoCommit(autoCommit);
    }
    public synchronized boolean getAutoCommit() throws SQLException {
    	return getConnection().getAutoCommit();
    }
    public synchronized void commit() throws SQLException {
    	getConnection().commit();
    }
    public synchronized void rollback() throws SQLException {
    	getConnection().rollback();
    }
    public synchronized void close() throws SQLException {
    	// This closes the shared underlying connection, so clones that share it see it closed too;
    	// the wrapper is not revoked, so a later isClosed still forwards and reports true.
    	getConnection().close();
    }
    public synchronized boolean isClosed() throws SQLException {
    	return getConnection().isClosed();
    }
    public synchronized DatabaseMetaData getMetaData() throws SQLException {
    	return getConnection().getMetaData();
    }
    public synchronized void setReadOnly(boolean readOnly) throws SQLException {
    	getConnection().setReadOnly(readOnly);
    }
    public synchronized boolean isReadOnly() throws SQLException {
    	return getConnection().isReadOnly();
    }
    public synchronized void setCatalog(String catalog) throws SQLException {
    	getConnection().setCatalog(catalog);
    }
    public synchronized String getCatalog() throws SQLException {
    	return getConnection().getCatalog();
    }
    public synchronized void setTransactionIsolation(int level) throws SQLException {
    	getConnection().setTransactionIsolation(level);
    }
    public synchronized int getTransactionIsolation() throws SQLException {
    	return getConnection().getTransactionIsolation();
    }
    public synchronized SQLWarning getWarnings() throws SQLException {
    	return getConnection().getWarnings();
    }
    public synchronized void clearWarnings() throws SQLException {
    	getConnection().clearWarnings();
    }
    public synchronized Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    	return getConnection().createStatement(resultSetType, resultSetConcurrency);
    }
    public synchronized PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    	return getConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }
    public synchronized CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    	return getConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
    }
    public synchronized Map getTypeMap() throws SQLException {
    	return getConnection().getTypeMap();
    }
    public synchronized void setTypeMap(Map map) throws SQLException {
    	getConnection().setTypeMap(map);
    }
    
	public void setHoldability(int holdability) throws SQLException {
	}
	public int getHoldability() throws SQLException {
		return 0;
	}
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return null;
	}
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return null;
	}
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return null;
	}
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return null;
	}
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return null;
	}
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return null;
	}
    
	public Savepoint setSavepoint() throws SQLException {
		// These methods are not synchronized themselves, so the wrapper's lock is held only while
		// getConnection fetches the connection, not during the delegated call.
		return getConnection().setSavepoint();
	}
	public Savepoint setSavepoint(String name) throws SQLException {
		return getConnection().setSavepoint(name);
	}
	public void rollback(Savepoint savepoint) throws SQLException {
		getConnection().rollback(savepoint);
	}
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		getConnection().releaseSavepoint(savepoint);
	}

	// the members Connection gained after JDBC 3, forwarded like the others
	public Clob createClob() throws SQLException {
		return getConnection().createClob();
	}
	public Blob createBlob() throws SQLException {
		return getConnection().createBlob();
	}
	public NClob createNClob() throws SQLException {
		return getConnection().createNClob();
	}
	public SQLXML createSQLXML() throws SQLException {
		return getConnection().createSQLXML();
	}
	public boolean isValid(int timeout) throws SQLException {
		// After revocation this throws the lost-ownership SQLException instead of returning false.
		return getConnection().isValid(timeout);
	}
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// Goes through getClientInfoConnection because the setClientInfo overloads may only throw
		// SQLClientInfoException.
		getClientInfoConnection().setClientInfo(name, value);
	}
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		getClientInfoConnection().setClientInfo(properties);
	}
	/**
	 * Converts the lost-ownership SQLException into an SQLClientInfoException that keeps its
	 * message, SQLState and cause; the map is empty because no individual property failed.
	 */
	private Connection getClientInfoConnection() throws SQLClientInfoException {
		try {
			return getConnection();
		} catch (SQLException e) {
			// A raw HashMap is passed, and it is unchecked against the map type the constructor
			// expects.
			throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), new HashMap(), e);
		}
	}
	public String getClientInfo(String name) throws SQLException {
		return getConnection().getClientInfo(name);
	}
	public Properties getClientInfo() throws SQLException {
		return getConnection().getClientInfo();
	}
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return getConnection().createArrayOf(typeName, elements);
	}
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return getConnection().createStruct(typeName, attributes);
	}
	public void setSchema(String schema) throws SQLException {
		getConnection().setSchema(schema);
	}
	public String getSchema() throws SQLException {
		return getConnection().getSchema();
	}
	public void abort(Executor executor) throws SQLException {
		getConnection().abort(executor);
	}
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		getConnection().setNetworkTimeout(executor, milliseconds);
	}
	public int getNetworkTimeout() throws SQLException {
		return getConnection().getNetworkTimeout();
	}
	public Object unwrap(Class iface) throws SQLException {
		// Checking this wrapper first means unwrap(Connection.class) or
		// unwrap(JdbcConnectionWrapper.class) returns the wrapper itself, even after revocation,
		// without touching the held connection; any other interface is delegated and throws if
		// ownership is lost.
		if (iface.isInstance(this))
			return this;
		return getConnection().unwrap(iface);
	}
	public boolean isWrapperFor(Class iface) throws SQLException {
		// The same short-circuit applies here, so isWrapperFor(Connection.class) is true without
		// any access. Only when the wrapper is not an instance of iface does the call reach
		// getConnection, and that can throw after revocation.
		return iface.isInstance(this) || getConnection().isWrapperFor(iface);
	}
}
