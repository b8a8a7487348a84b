package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builder helper that stores a SqlXmlDataRetriever in the XML variable instead of built XML, so
 * each page is read when it is asked for. Every retriever call opens, uses and releases its own
 * connection.
 */
public class SqlTransformToPagedXmlHelper extends SqlTransformToXmlBaseHelper implements SqlTransform {


  /**
   * sql data retriever used by the paging system to sort and get data.
   */
  protected class SqlXmlDataRetriever implements DataRetriever, SortableData, WebAppAccessConsumer {

    // cached builder parameters used to get data and perform sorting.
    protected WebAppAccess webAppAccess = null;
    protected SqlDataSource dataSourceHelper = null;
    protected SqlStatement statementHelper = null;
    protected Map invokeParmeters = null;
    /**
     * Page size: getData() asks for at most this many rows per call. It is set once in the
     * constructor and is at least 1, since determineFetchSize falls back to DEFAULT_FETCH_SIZE.
     */
    protected int cachedFetchSize = -1;

    // default fetch size.
    public static final int DEFAULT_FETCH_SIZE = 10;

    // cached sort settings.
    protected String sortByColumnName = null;
    protected boolean sortAscending = false;

    // builder stats settings.
    protected static final String serverStatsPrefix = "SqlXmlDataRetriever";
    protected final String builderStatsPrefix = serverStatsPrefix + "/" + builderName;
    /**
     * Evaluated once per retriever from the outer builder's logServerStats and builderName. It is
     * -1 when stats are off, and it is read only when logServerStats is true.
     */
    protected final int builderStatsIndex = (logServerStats ? ServerStats.addServerStatsEvent(builderStatsPrefix) : -1);


    /**
     * @param dataSourceHelper used to acquire database connections.
     * @param statementHelper used to create executable statements.
     * @param invokeParameters to be passed to the execution method defined by the sql statement.
     */
    public SqlXmlDataRetriever(SqlDataSource dataSourceHelper, SqlStatement statementHelper, Map invokeParameters) {

      this.dataSourceHelper = dataSourceHelper;
      this.statementHelper = statementHelper;
      this.invokeParmeters = invokeParameters;

      // determine the default fetch size.
      this.cachedFetchSize = determineFetchSize();
    }

    /**
     * @param webAppAccess the webAppAccess
     */
    public void setWebAppAccess(WebAppAccess webAppAccess) {
      this.webAppAccess = webAppAccess;
    }

    /**
     * determines the default fetch size.
     */
    protected int determineFetchSize() {

      // Reads the fetch size of a freshly created statement. Any failure is swallowed after
      // cleanup and leaves fetchSize at 0, so DEFAULT_FETCH_SIZE (10) is returned.
      Connection connection = null;
      PreparedStatement statement = null;
      int fetchSize = 0;

      try {

        // access the database and create the statement.
        connection = dataSourceHelper.acquireConnection(webAppAccess);
        statement = statementHelper.createStatement(webAppAccess, connection, invokeParmeters);

        // determine the fetch size.
        fetchSize = statement.getFetchSize();

        // close the statement and disconnect from the database.
        statement.close();
        dataSourceHelper.releaseConnection(webAppAccess, connection);
      }
      catch (Exception e) { // attempt to close the database connection.

        // Each cleanup step has its own try so that a failing close still lets the later steps,
        // above all releaseConnection, run.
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
      }

      /*
       * return the fetch size.
       */
      return (fetchSize > 0 ? fetchSize : DEFAULT_FETCH_SIZE);
    }

    /**
     * Determines which ResultSet to write to the XML document.
     * 
     * Skips update counts and returns the requested result set. For a callable statement
     * that returned no result set, the output parameters listed in the statement meta-data
     * are searched for a ResultSet value.
     * 
     * @param statement the executed statement.
     * @param statementMetaData defines the output parameters of the statement.
     * @param resultSetIndex the result set to get from the statement.
     * @return the ResultSet to be written to the XML document.
     */
    protected ResultSet getResultSet(PreparedStatement statement, IXml statementMetaData, int resultSetIndex)
      throws SQLException {
      // resultSetIndex is 1-based. With index 2, update counts are skipped, the first result set
      // is counted and dropped, and the second is returned.
      int resultSetCount = 0;
      ResultSet resultSet = null;

      // pick off the desired result set.
      while (true) {

        // A non-negative update count means the current result is not a result set. Per JDBC, an
        // update count of -1 with a null getResultSet() means no results remain, and that ends the
        // loop at the break below.
        if (statement.getUpdateCount() >= 0) {
          statement.getMoreResults();
        }
        else {
          resultSet = statement.getResultSet();

          if (resultSet == null || ++resultSetCount == resultSetIndex) {
            break;
          }
          else {
            // getMoreResults() closes the current ResultSet by default, so the reference is
            // cleared rather than kept.
            resultSet = null;
            statement.getMoreResults();
          }
        }
      }

      // if this is a callable statement, check that a result set was returned before
      // attempting to get the result set from the output parameters.
      if (resultSet == null && statement instanceof CallableStatement) {
        // Used when the procedure hands back a cursor as an output parameter. Parameters are tried
        // in document order, and the first one whose value is a ResultSet is returned.
        IXml outputParameters = (statementMetaData == null ? null : statementMetaData.findElement("OutputParameters")); //$NON-NLS-1$
        List parameterList = (outputParameters == null ? null : outputParameters.getChildren());

        if (parameterList != null && parameterList.size() > 0) {
          for (Iterator i = parameterList.iterator(); i.hasNext();) {
            IXml parameter = (IXml)i.next();
            String position = parameter.getText("Position"); //$NON-NLS-1$

            // Position is the 1-based JDBC parameter index. A blank value, a value below 1 and a
            // non-numeric value each raise their own error.
            if (position == null || position.length() == 0)
              throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.0"), //$NON-NLS-1$
                                                      builderName));

            try {
              int positionValue = Integer.parseInt(position);

              if (positionValue < 1)
                throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.1"), //$NON-NLS-1$
                                                        builderName));

              Object outputValue = ((CallableStatement)statement).getObject(positionValue);

              if (outputValue instanceof ResultSet) {
                resultSet = (ResultSet)outputValue;
                break;
              }
            }
            catch (NumberFormatException nfe) {
              throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.2"), //$NON-NLS-1$
                                                      builderName));
            }
          }
        }
      }

      // return the desired result set.
      return resultSet;
    }

    /**
     * @return a sample xml document to use for metadata consumption and XML schema generation.
     */
    protected IXml getSampleData() {

      // Runs the statement capped at one row and converts rows 1 to 1, giving a one-row document
      // for schema generation. Unlike determineFetchSize, failures are wrapped and rethrown.
      Connection connection = null;
      PreparedStatement statement = null;
      IXml statementMetaData = null;
      ResultSet resultSet = null;
      IXml sampleXml = null;

      try {

        // access the database and create the statement.
        connection = dataSourceHelper.acquireConnection(webAppAccess);
        statement = statementHelper.createStatement(webAppAccess, connection, invokeParmeters);

        // set the max return size and fetch size to 1.
        statement.setMaxRows(1);
        statement.setFetchSize(1);

        // execute the statement.
        statement.execute();

        // get the meta-data for this statement.
        statementMetaData = statementHelper.getMetaData();

        // get the first ResultSet.
        resultSet = getResultSet(statement, statementMetaData, 1);

        // convert the result set into the required xml format.
        sampleXml = toXml(webAppAccess, true, 1, 1, resultSet, statementMetaData);

        /*
         * close the connection.
         */
        if (resultSet != null)
          resultSet.close();

        statement.close();

        // Rolled back rather than committed, so nothing done by the sample run persists; getData
        // commits instead. JDBC rejects rollback under auto-commit, hence the check.
        if (!connection.getAutoCommit())
          connection.rollback();

        dataSourceHelper.releaseConnection(webAppAccess, connection);
      }
      catch (Exception e) { // attempt to close the database connection.

        try {
          if (resultSet != null)
            resultSet.close();
        }
        catch (Exception ignore) {}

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
        throw new WebAppRuntimeException(e);
      }

      // return the sample xml.
      return sampleXml;
    }

    /**
     * Returns the page that begins after startingRow, running the statement again on each call
     * with the current sort settings. Execution and conversion sit in separate try blocks, and
     * only the conversion is timed for server stats.
     */
    public IXml getData(int startingRow) {

      Connection connection = null;
      PreparedStatement statement = null;
      IXml statementMetaData = null;
      ResultSet resultSet = null;
      IXml resultXml = null;

      /*
       * prepare the sql statement for execution.
       */
      try {

        // access the database and create the statement.
        connection = dataSourceHelper.acquireConnection(webAppAccess);
        // sortByColumnName is non-null only after sort() accepted a request.
        statement = (sortByColumnName == null ? statementHelper.createStatement(webAppAccess, connection, invokeParmeters)
                    : statementHelper.createStatement(webAppAccess, connection, invokeParmeters, sortByColumnName, sortAscending));

        // set the custom fetch size.
        statement.setFetchSize(cachedFetchSize);

        // execute the statement.
        statement.execute();

        if (logSqlWarnings)
          SqlUtilities.logWarnings(builderName, statement.getWarnings());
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

        // bail.
        throw new WebAppRuntimeException(e);
      }

      /*
       * get and return the sql result set.
       */
      long startTime = System.currentTimeMillis();

      try {

        // get the meta-data for this statement.
        statementMetaData = statementHelper.getMetaData();

        // get the first ResultSet.
        resultSet = getResultSet(statement, statementMetaData, 1);

        // calculate the jdbc row range from the requested starting row.
        int firstJdbcRow = (startingRow < 1 ? 1 : startingRow + 1);
        // startingRow counts the rows already shown, while JDBC rows are 1-based. With a fetch
        // size of 10, startingRow 0 gives rows 1..10 and startingRow 20 gives 21..30; negative
        // values act like 0.
        int lastJdbcRow = firstJdbcRow + cachedFetchSize - 1;

        // convert the database result set into the required xml format.
        resultXml = toXml(webAppAccess, createVerboseXml, firstJdbcRow, lastJdbcRow, resultSet, statementMetaData);

        if (logSqlWarnings && resultSet != null)
          SqlUtilities.logWarnings(builderName, resultSet.getWarnings());

        /*
         * close the connection.
         */
        statement.close();

        // Committed here, unlike the rollback in the other read paths, so work done by the page
        // statement persists when auto-commit is off.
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
        ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Execute", "GetData");

      return resultXml;
    }

    public int getFetchSize() {
      return cachedFetchSize;
    }

    /**
     * Counts rows by running the whole unsorted statement. Returns 0 when the first result is an
     * update count or the result set is empty.
     */
    public int getRowCount() {
      Connection connection = null;
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      int rowCount = 0;

      /*
       * prepare the sql statement for execution.
       */
      try {

        // access the database and create the statement.
        connection = dataSourceHelper.acquireConnection(webAppAccess);
        statement = statementHelper.createStatement(webAppAccess, connection, invokeParmeters);

        // execute the statement.
        resultSet = (statement.execute() ? statement.getResultSet() : null);

        // get the row count from the result set.
        if (resultSet != null) {

          // A forward-only set cannot jump to its end, so every row is read and counted (getRow()
          // is optional there). On an empty set the loop never runs and the count stays 0.
          if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {

            for (; resultSet.next();) {
              rowCount++;
            }
          }
          else {
            // last() returns false on an empty set, and the count is then taken as 0.
            rowCount = (resultSet.last() ? resultSet.getRow() : 0);
          }

          // close the result set.
          resultSet.close();
        }

        /*
         * close the connection.
         */
        statement.close();

        // Read-only path: rolled back, as in getSampleData.
        if (!connection.getAutoCommit())
          connection.rollback();

        dataSourceHelper.releaseConnection(webAppAccess, connection);
      }
      catch (Exception e) { // attempt to close the database connection.

        try {
          if (resultSet != null)
            resultSet.close();
        }
        catch (Exception ignore) {}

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
        throw new WebAppRuntimeException(e);
      }

      /*
       * return the row count.
       */
      return rowCount;
    }

    /**
     * @return xml containing the meta-data for this query.
     */
    protected IXml getMetaDataXml() {

      // Returns null when the statement's first result is an update count. Unlike getResultSet,
      // later results and output parameters are not searched.
      Connection connection = null;
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      ResultSetMetaData resultSetMetaData = null;
      IXml resultXml = null;

      try {

        // access the database and create the statement.
        connection = dataSourceHelper.acquireConnection(webAppAccess);
        statement = statementHelper.createStatement(webAppAccess, connection, invokeParmeters);

        // execute the statement.
        resultSet = (statement.execute() ? statement.getResultSet() : null);

        // get the result set meta-data.
        resultSetMetaData = (resultSet == null ? null : resultSet.getMetaData());

        // convert the result set meta-data into xml format.
        resultXml = (resultSetMetaData == null ? null : SqlTransformToXmlBaseHelper.toXml(webAppAccess, resultSetMetaData));

        /*
         * close the connection.
         */
        if (resultSet != null)
          resultSet.close();

        statement.close();

        if (!connection.getAutoCommit())
          connection.rollback();

        dataSourceHelper.releaseConnection(webAppAccess, connection);
      }
      catch (Exception e) { // attempt to close the database connection.

        try {
          if (resultSet != null)
            resultSet.close();
        }
        catch (Exception ignore) {}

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
        throw new WebAppRuntimeException(e);
      }

      /*
       * return the meta data xml.
       */
      return resultXml;
    }

    /**
     * sort the data in the requested column.
     * @param sortBy name of the column to be sorted by.
     * @param sortType the data type of the column to be sorted by.
     * @param ascending true = sort in ascending order; false = sort in descending order.
     * @return true = the sort parameters were accepted; false = the request was rejected.
     */
    public boolean sort(String sortBy, String sortType, boolean ascending) {
      // Accepts a sort only when the statement text, trimmed and lower-cased, starts with "select"
      // or "${". Any rejection also clears the earlier sort, so later pages come back unsorted,
      // and writes a log entry.
      boolean isSortable = false;

      IXml statementMetaData = (statementHelper == null ? null : statementHelper.getMetaData());
      String sqlStatement = (statementMetaData == null ? null
                             : suppressBlankString(statementMetaData.getText("SqlStatement"))); //$NON-NLS-1$
      // For example, "  SELECT * FROM t" becomes "select * from t" and is accepted, while missing
      // or blank statement text is rejected.
      String normalizedSqlStatement = (sqlStatement == null ? null : sqlStatement.trim().toLowerCase());

      if (normalizedSqlStatement == null) {
        isSortable = false;
        sortByColumnName = null;
        sortAscending = false;
      }
      else if (normalizedSqlStatement.startsWith("select")) { //$NON-NLS-1$
        isSortable = true;
        sortByColumnName = sortBy;
        sortAscending = ascending;
      }
      else if (normalizedSqlStatement.startsWith("${")) { //$NON-NLS-1$
                                                            // allow expression-based statements through without a warning
        isSortable = true;
        sortByColumnName = sortBy;
        sortAscending = ascending;
      }
      else {
        isSortable = false;
        sortByColumnName = null;
        sortAscending = false;
      }

      // write a warning to the server log if sorting is not permitted with this sql statement.
      if (!isSortable) {
        String fmt = Messages.getString("SqlTransformToPagedXmlHelper.3"); //$NON-NLS-1$
        LogEvent.writeLogEntry(Severity.WARNING, Component.DB, StringUtil.printf(fmt, sqlStatement, builderName));
      }

      // return the sorting success flag.
      return isSortable;
    }
  }

  /**
   * validate the builder state.
   */
  protected void validateClassState() {
    validateBaseClassState();
  }

  // builder stats settings.
  protected String getServerStatsPrefix() {
    return "SqlTransformToPagedXml";
  }

  /**
   * initializes the builder.
   * @param webAppAccess the calling thread's current WebtopApp access object.
   */
  public void initialize(WebAppAccess webAppAccess) {

    // refresh dependencies.
    if (webAppAccess != null) {

      // A call with a webapp must name a refresh method, which is invoked with this helper.
      // Without a webAppAccess the refresh is skipped.
      if (refreshMethodName == null)
        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.4"), //$NON-NLS-1$
                                                builderName));

      webAppAccess.callMethod(refreshMethodName, this);
    }

    // initialize builder stats.
    if (logServerStats) {
      String builderStatsPrefix = StringUtil.strcat(getServerStatsPrefix(), "/", builderName);
      // Registers the stats event again on every initialize. Each retriever registers its own
      // event under the "SqlXmlDataRetriever" prefix.
      builderStatsIndex = ServerStats.addServerStatsEvent(builderStatsPrefix);
    }
  }

  /**
   * executes the builder.
   * @param webAppAccess the calling thread's current WebtopApp access object.
   */
  public void execute(WebAppAccess webAppAccess) {
    execute(webAppAccess, null);
  }

  /**
   * executes the builder.
   * @param webAppAccess the calling thread's current WebtopApp access object.
   * @param invokeParameters custom variable mapping to be merged with the variable mapping defined by the referenced message format.
   */
  public void execute(WebAppAccess webAppAccess, Map invokeParameters) {

    // refresh dependencies.
    initialize(webAppAccess);
    // initialize runs first so that validation and the checks below see the state left by the
    // refresh method.
    validateClassState();

    if (xmlVariableName == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.5"), //$NON-NLS-1$
                                              builderName));

    // webAppAccess must be non-null from here on.
    Variable xmlVariable = webAppAccess.getVariables().getVariable(xmlVariableName);

    if (xmlVariable == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.6"), //$NON-NLS-1$
                                              builderName));

    if (dataSourceHelper == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.7"), //$NON-NLS-1$
                                              builderName));

    if (statementHelper == null)
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.8"), //$NON-NLS-1$
                                              builderName));

    // prepare the schema variable (if present).
    Variable schemaVariable = null;

    if (generateSchema) {
      schemaVariable = webAppAccess.getVariables().getVariable(schemaVariableName);

      if (schemaVariable == null)
        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.9"), //$NON-NLS-1$
                                                builderName));
    }

    Variable metaDataVariable = null;

    if (generateMetaData) {
      metaDataVariable = webAppAccess.getVariables().getVariable(metaDataVariableName);

      if (metaDataVariable == null)
        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToPagedXmlHelper.10"), //$NON-NLS-1$
                                                builderName));
    }

    /*
     * prepare the sql statement for execution.
     */
    long startTime = System.currentTimeMillis();

    try {

      // create the sql xml data retriever.
      SqlXmlDataRetriever dataRetriever = new SqlXmlDataRetriever(dataSourceHelper, statementHelper, invokeParameters);

      // store the data retriever in the xml variable.
      xmlVariable.setType("Object"); //$NON-NLS-1$
      // The XML variable holds the retriever object, not XML; pages are read through it.
      xmlVariable.setValue(dataRetriever);

      // if defined, set the xml schema on the schema variable.
      if (generateSchema) {
        schemaVariable.setType("XMLData"); //$NON-NLS-1$
        // The schema comes from a separate one-row run of the statement.
        schemaVariable.setValue(toXmlSchema(dataRetriever.getSampleData(), xmlVariable.getName()));
      }

      // if defined, set the meta-data on the meta-data variable.
      if (generateMetaData) {
        metaDataVariable.setType("XMLData"); //$NON-NLS-1$
        // Meta-data comes from a run of its own. Together with the fetch-size probe in the
        // constructor, execute can open up to three connections before any page is read.
        metaDataVariable.setValue(dataRetriever.getMetaDataXml());
      }
    }
    catch (Exception e) {
      // Only failures after the variable checks reach this block and are logged to server stats.
      // The earlier checks throw directly.
      if (logServerStats)
        ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Execute", "Exception");

      // bail.
      throw new WebAppRuntimeException(e);
    }

    // The execution event below fires only on success, after the stats entry is logged.
    if (logServerStats)
      ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, "Execute", null);

    // fire an execution event on this object if it's wrapped by a workflow step object.
    if (webAppAccess != null && fireExecutionEvents)
      webAppAccess.callMethod("fireTargetedSqlTransformToXmlEvent", "self", builderName, "Execute", this); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
