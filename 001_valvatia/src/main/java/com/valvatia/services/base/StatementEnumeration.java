package com.valvatia.services.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * The methods that the various statement implementations provide
 * so that they can be used the same way.
 */
interface StatementEnumeration
{
  /**
   * Lets callers walk results the same way for any statement: check isResultSet, read getResultSet
   * or getUpdateCount, then advance with getMoreResults.
   */
  public boolean isResultSet() throws SQLException;
  public ResultSet getResultSet() throws IllegalStateException;
  public int getUpdateCount() throws IllegalStateException;
  public boolean getMoreResults();
  public boolean execute();
}
