package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

import java.sql.Connection;

/**
  * This interface allows for a pluggable data source within the web application space.  It
  * provides the ability for a data source builder class to create a helper object in the
  * application from which database connections may be acquired and released on behalf of
  * other builders in a generic way.
  */
public interface SqlDataSource {

	/**
	  * Initializes the data source.  This method may be called more than once.
	  * It is provided so that builders working with a shared data source can "poke"
	  * the data source helper object into being.
	  */

	public void initialize(WebAppAccess wa);

	/**
	  * Requests a database connection from a data source and returns it to the caller.
	  *
	  * Implementation Note: For JDBC-compliant data sources, an implementation can be
	  * implemented by simply calling the <code>acquireConnection(wa, null, null)</code>
	  * method and returning its results.
	  */

	public Connection acquireConnection(WebAppAccess wa);

	/**
	  * Requests a database connection for the supplied user and password from a data
	  * source and returns it to the caller.
	  */

	public Connection acquireConnection(WebAppAccess wa, String dataSourceUser, String dataSourcePassword);

	/**
	  * Releases and closes a database connection back to the data source.
	  *
	  * Implementation Note:  For JDBC-compliant data sources, a JDBC <code>java.sql.Connection.close()</code>
	  * method call may be sufficient, although there may be data sources that require an
	  * explicit "return connection to pool" method call.
	  */

	public void releaseConnection(WebAppAccess wa, Connection c);

}
