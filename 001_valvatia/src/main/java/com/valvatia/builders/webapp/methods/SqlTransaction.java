package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

import java.sql.SQLException;

/**
 * Contract for SQL transaction builders. Each operation receives the WebAppAccess it acts in, and
 * execute, commit and rollback may raise SQLException.
 */
public interface SqlTransaction {

  /**
   * Prepare the transaction for use with the given WebApp.
   */
  void initialize(WebAppAccess webAppAccess);

  /**
   * Execute the transaction.
   */
  void execute(WebAppAccess webAppAccess) throws SQLException;

  /**
   * Execute the transaction using the given SQL statement.
   */
  void execute(WebAppAccess webAppAccess, String sqlStatement) throws SQLException;

  /**
   * Commit the transaction.
   */
  public void commit(WebAppAccess webAppAccess) throws SQLException;

  /**
   * Roll back the transaction.
   */
  public void rollback(WebAppAccess webAppAccess) throws SQLException;

}
