package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Builder helper that runs the statement once and writes the whole result as XML into the XML
 * variable. executeForCaching does the work and returns the XML rather than storing it.
 */
public class SqlTransformToXmlHelper extends SqlTransformToXmlBaseHelper implements SqlTransformForCaching {

  // validate the builder state.
  protected void validateClassState() {
    validateBaseClassState();
  }

  // builder stats settings.
  protected String getServerStatsPrefix() {
    return "SqlTransformToXml";
  }

  // initializes the builder.
  public void initialize(WebAppAccess webAppAccess) {

    // refresh dependencies.
    if (webAppAccess != null) {

      // A call with a webapp must name a refresh method. Without a webAppAccess the refresh is
      // skipped.
      if (refreshMethodName == null)
        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.0"), //$NON-NLS-1$
                                                builderName));

      webAppAccess.callMethod(refreshMethodName, this);
    }

    // initialize builder stats.
    if (logServerStats) {
      String builderStatsPrefix = StringUtil.strcat(getServerStatsPrefix(), "/", builderName);
      builderStatsIndex = ServerStats.addServerStatsEvent(builderStatsPrefix);
    }
  }

  // executes the builder.
  public void execute(WebAppAccess webAppAccess) {
    execute(webAppAccess, null);
  }

  // executes the builder.
  public void execute(WebAppAccess webAppAccess, Map invokeParameters) {

    if (xmlVariableName == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.1"), //$NON-NLS-1$
                                              builderName));

    Variable xmlVariable = webAppAccess.getVariables().getVariable(xmlVariableName);

    if (xmlVariable == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.2"), //$NON-NLS-1$
                                              builderName));

    if (dataSourceHelper == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.3"), //$NON-NLS-1$
                                              builderName));

    if (statementHelper == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.4"), //$NON-NLS-1$
                                              builderName));

    /*
     * execute the builder through its executeForCaching method on the webapp, if a webapp is available.
     */
    IXml resultXml = (webAppAccess == null ? executeForCaching(webAppAccess, invokeParameters)
                      : (IXml)webAppAccess.callMethod(builderName + ".executeForCaching", invokeParameters)); //$NON-NLS-1$

    // write the xml to the xml variable.
    xmlVariable.setType("XMLData"); //$NON-NLS-1$
    // When a webapp is present, this XML came from the webapp method named builderName +
    // ".executeForCaching", given only invokeParameters, rather than from a direct call.
    xmlVariable.setValue(resultXml);
  }

  // executes the builder for the XML cache manager.
  public IXml executeForCaching(WebAppAccess webAppAccess, Map invokeParameters) {
    IXml resultXml = null;

    // refresh dependencies.
    initialize(webAppAccess);
    // Refresh and validation happen here, after the field checks made in execute.
    validateClassState();

    // prepare the schema variable (if present).
    Variable schemaVariable = null;

    if (generateSchema) {
      schemaVariable = webAppAccess.getVariables().getVariable(schemaVariableName);

      if (schemaVariable == null)
        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.5"), //$NON-NLS-1$
                                                builderName));
    }

    Variable metaDataVariable = null;

    if (generateMetaData) {
      metaDataVariable = webAppAccess.getVariables().getVariable(metaDataVariableName);

      if (metaDataVariable == null)
        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.6"), //$NON-NLS-1$
                                                builderName));
    }

    /*
     * prepare the sql statement for execution.
     */
    Connection connection = dataSourceHelper.acquireConnection(webAppAccess);
    // Acquired outside the try blocks, so if this throws there is nothing to release.
    PreparedStatement statement = null;

    // Here only an SQLException from creating or running the statement is caught, and it is
    // wrapped after cleanup.
    try {

      // create the statement.
      statement = statementHelper.createStatement(webAppAccess, connection, invokeParameters);

      // execute the statement.
      statement.execute();

      if (logSqlWarnings)
        SqlUtilities.logWarnings(builderName, statement.getWarnings());
    }
    catch (SQLException se) {

      // attempt to close the database connection.
      try {
        if (statement != null)
          statement.close();
      }
      catch (Exception ignore) {}

      try {
        if (connection != null)
          connection.rollback();
      }
      catch (Exception ignore) {}

      try {
        dataSourceHelper.releaseConnection(webAppAccess, connection);
      }
      catch (Exception ignore) {}

      // bail.
      throw new WebAppRuntimeException(se);
    }

    /*
     * convert the result set into xml.
     */
    long startTime = System.currentTimeMillis();

    try {
      IXml statementMetaData = null;
      ResultSet resultSet = null;

      // Callable statements go through the callable overload with the statement meta-data. Others
      // read only the first result set, from row 1 with -1 as the last row, rather than a bounded
      // page range.
      if (statement instanceof CallableStatement) {
        resultXml = toXml(webAppAccess, createVerboseXml, (CallableStatement)statement, statementHelper.getMetaData());
      }
      else {

        // get the first ResultSet.
        resultSet = statement.getResultSet();

        // get the meta-data for this statement.
        statementMetaData = statementHelper.getMetaData();

        // convert the result set into the required xml format.
        resultXml = toXml(webAppAccess, createVerboseXml, FIRST_ROW, LAST_ROW, resultSet, statementMetaData);

        if (logSqlWarnings && resultSet != null)
          SqlUtilities.logWarnings(builderName, resultSet.getWarnings());
      }

      /*
       * if defined, set the xml schema on the schema variable.
       */
      if (generateSchema && resultXml != null) {
        // The schema is derived from the produced XML and is skipped when none was produced.
        schemaVariable.setType("XMLData"); //$NON-NLS-1$
        schemaVariable.setValue(toXmlSchema(resultXml, xmlVariableName));
      }

      /*
       * if defined, set the meta-data on the metadata variable.
       */
      if (generateMetaData && resultSet != null) {
        metaDataVariable.setType("XMLData"); //$NON-NLS-1$
        metaDataVariable.setValue(toXml(webAppAccess, resultSet.getMetaData()));
      }

      /*
       * close the connection.
       */
      statement.close();

      // Commits when auto-commit is off, as the paged getData does.
      if (!connection.getAutoCommit())
        connection.commit();

      dataSourceHelper.releaseConnection(webAppAccess, connection);
    }
    catch (Exception e) { // attempt to close the database connection.

      try {
        if (statement != null)
          statement.close();
      }
      catch (Exception ignore) {}

      try {
        if (connection != null)
          connection.rollback();
      }
      catch (Exception ignore) {}

      try {
        dataSourceHelper.releaseConnection(webAppAccess, connection);
      }
      catch (Exception ignore) {}

      if (logServerStats)
        ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Execute", "Exception");

      // bail.
      throw new WebAppRuntimeException(e);
    }

    if (logServerStats)
      ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Execute", null);

    // fire an execution event on this object if it's wrapped by a workflow step object.
    if (webAppAccess != null && fireExecutionEvents)
      webAppAccess.callMethod("fireTargetedSqlTransformToXmlEvent", "self", builderName, "Execute", this); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    return resultXml;
  }
}
