package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/*                     SqlStatementHelper streamlines writing SqlStatement implementations by
 *                     encapsulating all the essential flow of control and object
 *                     heirarchies.
 *                     An implementation developer will be aided in file navigation by
 *                     simply following the method blocks and remaining focused on just
 *                     the method blocks representing the method names that they are
 *                     implementing.
 */

public class SqlStatementHelper implements SqlStatement {

  // identify end of line compatible with the app server platform
  protected static final String NL = System.getProperty("line.separator");

  // a sort column is either a column position or a (possibly qualified, possibly quoted) column name
  private static final String COLUMN_NAME_PART =
      "(?:[\\p{L}_][\\p{L}\\p{N}_$#@]*|\"(?:[^\"]|\"\")+\"|`(?:[^`]|``)+`|\\[(?:[^\\]]|\\]\\])+\\])";
  /**
   * Matches either a run of digits (a column position) or one or more name parts joined by dots,
   * with optional whitespace around each dot. A part is a plain identifier or one wrapped in
   * double quotes, backticks or brackets; a closing quote inside the name is written twice, as in
   * "a""b" or [x]]y].
   */
  private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile(
      "\\d+|" + COLUMN_NAME_PART + "(?:\\s*\\.\\s*" + COLUMN_NAME_PART + ")*");

  // statement definition set during initialize
  protected String builderName = null;
  protected String refreshMethodName = null;
  protected String sqlStatement = null;
  protected Integer maxFieldSize = null;
  protected Integer maxRows = null;
  protected Integer executionTimeout = null;
  protected String concurrency = null;
  protected String scrollType = null;
  protected String fetchDirection = null;
  protected Integer fetchSize = null;
  protected boolean logSqlStatements = false;
  protected boolean logSqlWarnings = false;
  protected boolean logServerStats = false;
  protected boolean fireCreateEvents = false;
  // parameters associated with the sql statement
  // do not exist for every statement instance
  // could be a mix of input and/or output parameters
  protected final ArrayList parameters = new ArrayList();
  // a streamlined doc describing the configured statement and its parameters
  protected IXml statementMetaData = XmlUtil.create("MetaData");

  /**
   * These children belong to the document built at construction. Setters called before initialize
   * write into it, and initialize then replaces all four.
   */
  protected IXml inputParameterMetaData = statementMetaData.addChildElement("InputParameters");
  protected IXml outputParameterMetaData = statementMetaData.addChildElement("OutputParameters");

  protected IXml resultSetTransformMetaData = statementMetaData.addChildElement("CustomTransforms");

  protected boolean setConcurrencyAndScroll = false;

   // parameters for ServerStats events
  protected static final String serverStatsPrefix = "SqlStatement";
  protected String builderStatsPrefix = null;
  protected int builderStatsIndex = -1;

  /*
   * Innerclass to coalesce an input parameter
   */
  protected class InputDefinition {
    /**
     * value holds either the literal to bind or, for a Custom cast, the name of the WebApp method
     * that binds it.
     */
    Integer position = null;
    String typeCast = null;
    Object value = null;

    public InputDefinition(Integer position, String typeCast, Object value) {
      this.position = position;
      this.typeCast = typeCast;
      this.value = value;
    }
  }

  /*
   * Innerclass to coalesce an output parameter
   */
  protected class OutputDefinition {
    Integer position = null;
    String typeCast = null;
    Object method = null;

    public OutputDefinition(Integer position, String typeCast, Object method) {
      this.position = position;
      this.typeCast = typeCast;
      this.method = method;
    }
  }

  /*
   *  Initialize begins with initialization of the statement builder properties
   *  by calling the configured refresh method, which must be provided by the WebApp.
   *  That method configures this statement by invoking the following methods:
   *  
   *      setSqlStatement
   *      setMaxFieldSize
   *      setMaxRows
   *      setExecutionTimeout
   *      setConcurrency
   *      setScrollType
   *      setFetchDirection
   *      setFetchSize
   *      setLogSqlStatements
   *      setLogSqlWarnings
   *      setLogServerStats
   *      setFireCreateEvents
   *      addInputParameter
   *      addOutputParameter
   *      addResultSetColumnTransform
   *      
   * A {@link com.valvatia.webapp.engine.WebAppRuntimeException} is thrown
   * when no refresh method is configured.
   */
  public void initialize(WebAppAccess webAppAccess) {
    // With a null WebAppAccess the refresh method is skipped and the previous configuration is
    // kept as is.
    if (webAppAccess != null) {
      if (refreshMethodName == null) {
        throw new WebAppRuntimeException(
            StringUtil.printf(
                Messages.getString("SqlStatementHelper.0"),
                builderName));
      }
      // The refresh method re-adds every parameter and metadata entry on each call. Without this
      // reset, each createStatement would append duplicate parameter definitions and metadata
      // children.
      parameters.clear();
      // create default document to containt the statement meta data
      statementMetaData = XmlUtil.create("MetaData");
      inputParameterMetaData = statementMetaData.addChildElement("InputParameters");
      outputParameterMetaData = statementMetaData.addChildElement("OutputParameters");
      resultSetTransformMetaData = statementMetaData.addChildElement("CustomTransforms");
      webAppAccess.callMethod(refreshMethodName, this);
    }
    // after builder props have been initialized by refresh method
    // initialize data used for ServerStats events
    if (logServerStats) {
      builderStatsPrefix = new StringBuffer().append(serverStatsPrefix).append("/").append(builderName).toString();
      builderStatsIndex = ServerStats.addServerStatsEvent(builderStatsPrefix);
    }
  }

  protected String suppressBlankString(String value) {
    // Null and non-blank values pass through untrimmed, e.g. "  x " stays "  x ". An empty or
    // all-whitespace value becomes null.
    return (value == null || value.trim().length() != 0) ? value : null;
  }

  /*
   *  These setFoo methods are called as part of initializing the builder
   *  fields from the configuration values returned from a refresh method
   *  invocation called within method initialize
   */

  public void setName(String builderName) {
    this.builderName = suppressBlankString(builderName);
  }

  public void setRefreshMethodName(String refreshMethodName) {
    this.refreshMethodName = suppressBlankString(refreshMethodName);
  }

  public void setSqlStatement(String sqlStatement) {
    this.sqlStatement = suppressBlankString(sqlStatement);
    // Each call appends another SqlStatement child; only initialize clears them.
    statementMetaData.addChildWithText("SqlStatement", this.sqlStatement);
  }

  public void setMaxFieldSize(Integer maxFieldSize) {
    this.maxFieldSize = maxFieldSize;
  }

  public void setMaxRows(Integer maxRows) {
    this.maxRows = maxRows;
  }

  public void setExecutionTimeout(Integer executionTimeout) {
    this.executionTimeout = executionTimeout;
  }

  public void setConcurrency(String concurrency) {
    this.concurrency = suppressBlankString(concurrency);
    // Concurrency and scroll type are applied only as a pair. Either setter may run first, and if
    // just one is configured both are ignored.
    this.setConcurrencyAndScroll = (this.concurrency != null && scrollType != null);
  }

  public void setScrollType(String scrollType) {
    this.scrollType = suppressBlankString(scrollType);
    this.setConcurrencyAndScroll = (concurrency != null && this.scrollType != null);
  }

  public void setFetchDirection(String fetchDirection) {
    this.fetchDirection = suppressBlankString(fetchDirection);
  }

  public void setFetchSize(Integer fetchSize) {
    this.fetchSize = fetchSize;
  }

  public void setLogSqlStatements(Boolean logSqlStatements) {
    // A null Boolean means false, as in the other logging and event flags.
    this.logSqlStatements = (logSqlStatements == null) ? false : logSqlStatements.booleanValue();
  }

  public void setLogSqlWarnings(Boolean logSqlWarnings) {
    this.logSqlWarnings = (logSqlWarnings == null) ? false : logSqlWarnings.booleanValue();
  }

  public void setLogServerStats(Boolean logServerStats) {
    this.logServerStats = (logServerStats == null) ? false : logServerStats.booleanValue();
  }

  public void setFireCreateEvents(Boolean fireCreateEvents) {
    this.fireCreateEvents = (fireCreateEvents == null) ? false : fireCreateEvents.booleanValue();
  }

  /*
   * Add input parameter description to the array of parameters.
   */
  public void addInputParameter(Integer position, String typeCast, Object value, Object sampleData) {
    // Definitions are bound in the order added. The JDBC index comes from position, not from the
    // list index.
    InputDefinition definition = new InputDefinition(position, typeCast, value);
    parameters.add(definition);

    IXml parameter = inputParameterMetaData.addChildElement("Parameter");
    // position must be non-null, and sampleData must be a String or null.
    parameter.addChildWithText("Position", position.toString());
    parameter.addChildWithText("TypeCast", typeCast);
    parameter.addChildWithText("Value", value == null ? null : value.toString()); 
    parameter.addChildWithText("SampleData", (String)sampleData);
  }

  /*
   * Add output parameter description to the array of parameters.
   */
  public void addOutputParameter(Integer position, String typeCast, Object castMethod, Object transformMethod) {
    OutputDefinition definition = new OutputDefinition(position, typeCast, castMethod);
    parameters.add(definition);
    
    IXml parameter = outputParameterMetaData.addChildElement("Parameter");
    parameter.addChildWithText("Position", position.toString());
    parameter.addChildWithText("TypeCast", typeCast);
    // castMethod and transformMethod must be Strings or null. Only castMethod is kept for binding,
    // and only a Custom cast uses it.
    parameter.addChildWithText("CastMethod", (String)castMethod); 
    parameter.addChildWithText("TransformMethod", (String)transformMethod);
  }

  public void addResultSetColumnTransform(Integer column, Object transformMethod) {
    IXml newTransform = resultSetTransformMetaData.addChildElement("ColumnTransform");
    newTransform.addChildWithText("Column", column.toString());
    newTransform.addChildWithText("TransformMethod", (String)transformMethod);
  }

  private static int toConcurrency(String concurrency) {
    if ("ReadOnly".equalsIgnoreCase(concurrency)) {
      return ResultSet.CONCUR_READ_ONLY;
    } else if ("Updatable".equalsIgnoreCase(concurrency)) {
      return ResultSet.CONCUR_UPDATABLE;
    } else {
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.1"), concurrency));
    }
  }

  private static int toScrollType(String scrollType) {
    if ("Forward".equalsIgnoreCase(scrollType)) {
      return ResultSet.TYPE_FORWARD_ONLY;
    } else if ("Insensitive".equalsIgnoreCase(scrollType)) {
      return ResultSet.TYPE_SCROLL_INSENSITIVE;
    } else if ("Sensitive".equalsIgnoreCase(scrollType)) {
      return ResultSet.TYPE_SCROLL_SENSITIVE;
    } else {
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.2"), scrollType));
    }
  }

  private static int toFetchDirection(String fetchDirection) {
    if ("Forward".equalsIgnoreCase(fetchDirection)) {
      return ResultSet.FETCH_FORWARD;
    } else if ("Reverse".equalsIgnoreCase(fetchDirection)) {
      return ResultSet.FETCH_REVERSE;
    } else if ("Unknown".equalsIgnoreCase(fetchDirection)) {
      return ResultSet.FETCH_UNKNOWN;
    } else {
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlStatementHelper.3"), fetchDirection));
    }
  }

  /*
   *  Protected set values on the statement for each of the
   *  current parameter definitions
   */
  protected void setStatementParameters(
	  WebAppAccess webAppAccess,
	  PreparedStatement statement,
	  ArrayList parameters,
	  Map invokeParameters,
	  StringBuffer sqlStatementForLog)
	  throws SQLException {
    Object parameterValue = null;
    Iterator parameterIterator = parameters.iterator();
    while (parameterIterator.hasNext()) {
      Object definition = parameterIterator.next();
      if (definition instanceof InputDefinition) {
        InputDefinition inputDefinition = (InputDefinition) definition;
        Integer position = inputDefinition.position;
        String typeCast = inputDefinition.typeCast;
        Object methodOrValue = inputDefinition.value;
		// override value if in invoke params
		if (invokeParameters != null && invokeParameters.containsKey(position)) {
		  if ("Custom".equals(typeCast)) {
            typeCast = "Automatic";
		  }
		  methodOrValue = invokeParameters.get(position);	
	    }
		// An IXml value binds its user object when it has one, otherwise its text. Empty text
		// becomes null only when the serialized form holds a single '<', as in <Value/>.
		// <Value></Value> has two and stays "".
		if (methodOrValue instanceof IXml) {
	      if (((IXml) methodOrValue).getUserObject() == null) {
	  		String xml = ((IXml) methodOrValue).toString();
		    methodOrValue = ((IXml) methodOrValue).getText();
	        // an element without any child markup and no text is treated as null
	        if ("".equals(methodOrValue)) {
		      int firstLT = xml.indexOf('<');
		      int lastLT = xml.lastIndexOf('<');
		      if (firstLT == lastLT) {
		        methodOrValue = null;
		      }
	        } 
		  } else {
            methodOrValue = ((IXml) methodOrValue).getUserObject();
          }	  
		}
        // Untyped setObject cannot convey a SQL type for null, so a null value is rejected here. A
        // typed cast uses setNull instead.
        if (typeCast.equalsIgnoreCase("Automatic")) {
          // just use the object-passed by reference
          parameterValue = methodOrValue;
          if (methodOrValue == null) {
            throw new WebAppRuntimeException(
                StringUtil.printf(
                    Messages.getString("SqlStatementHelper.4"),
                    Integer.toString(position.intValue()), builderName));
          }
          statement.setObject(position.intValue(), methodOrValue);
        } 
        // cast datatype is derived from custom processing method
        else if (typeCast.equalsIgnoreCase("Custom")) {
          // call the custom processing method to set parameter
          if ((methodOrValue instanceof String)
              && (webAppAccess.getWebApp().getMethod((String) methodOrValue)
                  != null)) {
            parameterValue = webAppAccess.callMethod(
                (String) methodOrValue,
                builderName,
                statement,
                position,
                "set");
          } 
          // configuration implementation receiving the exception 
          // must resolve/correct its configuration
          else {
            throw new WebAppRuntimeException(
                StringUtil.printf(
                    Messages.getString("SqlStatementHelper.5"),
                    methodOrValue,
                    Integer.toString(position.intValue()),builderName));
          }
        }
        // else use a specific type
        else {
          parameterValue = methodOrValue;
          if (methodOrValue == null) {
            statement.setNull(position.intValue(), SqlUtilities.toJdbcType(typeCast).intValue());
          } else {
            statement.setObject(
                position.intValue(),
                methodOrValue,
                SqlUtilities.toJdbcType(typeCast).intValue());
          }
        }
        if (sqlStatementForLog != null) {
          sqlStatementForLog.append("IN Parameter ").append(position.toString()).append(": [");
          sqlStatementForLog.append(parameterValue).append("]").append(NL);
        }

      } else {
        // Output parameters require the statement to have been prepared as callable, i.e. the SQL
        // is in {call ...} or {? = call ...} form; otherwise this cast fails.
        CallableStatement callableStatement = (CallableStatement) statement;
        OutputDefinition outputDefinition = (OutputDefinition) definition;
        Integer position = outputDefinition.position;
        String typeCast = outputDefinition.typeCast;
        Object methodOrValue = outputDefinition.method;
        // cast datatype is derived from custom processing method
        if (typeCast.equalsIgnoreCase("Custom")) {
          // the custom method registers the out parameter type itself
          String customTypeDeclarationMethod = (String) methodOrValue;
          // The same method contract as input binding, but with "cast": the method must register
          // the out parameter type itself.
          webAppAccess.callMethod(
              customTypeDeclarationMethod,
              builderName,
              statement,
              position,
              "cast");
        }
        // use explicit type declaration
        else {
          callableStatement.registerOutParameter(position.intValue(), SqlUtilities.toJdbcType(typeCast).intValue());
        }
        if (sqlStatementForLog != null) {
          sqlStatementForLog.append("Parameter ").append(position.toString()).append(" is ");
          sqlStatementForLog.append("an OUT Parameter").append(NL);
        }
      }
    }
  }

  /**
   * True only for brace-wrapped SQL whose inner text, trimmed and lowercased, starts with "call"
   * or '?'. For example "{ ? = call f(?) }" and "{CALL p}" are true, "{}" and "call p" are false.
   */
  protected static boolean statementIsCallable(String sqlStatement) {
    boolean isCallable = false;
    sqlStatement = sqlStatement.trim();
    int length = sqlStatement.length();
    if (length > 0 && sqlStatement.charAt(0) == '{' && sqlStatement.charAt(length - 1) == '}') {
      sqlStatement = sqlStatement.substring(1, length - 1).trim().toLowerCase();
      length = sqlStatement.length();
      isCallable = (length > 0 && (sqlStatement.startsWith("call") || sqlStatement.charAt(0) == '?'));
    }
    return isCallable;
  }

  /*
   *  Create and return a java.sql.PreparedStatement.
   *  Concrete classes can override this method to provide any custom logic
   *  for defining which type of statement to create.
   *  (such as dynamically selecting between PreparedStatement and CallableStatement)
   */
  protected PreparedStatement createJdbcStatement(Connection connection, String sqlStatementToPrepare) throws SQLException {
    PreparedStatement statement = null;
    // if the sql has the aspect of a callable statement
    // then prepare the callable statement
    if (statementIsCallable(sqlStatementToPrepare)) {
      // toScrollType and toConcurrency throw for any name other than those they list, so a
      // misspelt setting fails here, at preparation time.
      statement = setConcurrencyAndScroll
          ? connection.prepareCall(sqlStatementToPrepare, toScrollType(scrollType), toConcurrency(concurrency))
          : connection.prepareCall(sqlStatementToPrepare);
    } else {
      statement = setConcurrencyAndScroll
          ? connection.prepareStatement(sqlStatementToPrepare, toScrollType(scrollType), toConcurrency(concurrency))
          : connection.prepareStatement(sqlStatementToPrepare);
    }
    return statement;
  }

  /*
   * Trim any white space and a trailing semicolon character from sql string.
   */
  protected String normalize(String sql) {
    if (sql != null) {
      sql = sql.trim();
      // Only one trailing semicolon is removed. It must go because the statement is nested inside
      // parentheses, where a terminator is not valid.
      if (sql.endsWith(";")) {
        sql = sql.substring(0, sql.length() - 1);
      }
    }
    return sql;
  }

  /*
   *  Modify the string value of the configured sqlStatement to incorporate
   *  a specific sort order
   */
  protected String createDynamicSortStatement(String sqlStatementToWrap, String sortColumn, boolean sortAscending) {
    String wrappedStatement = null;
    // A blank statement or blank sort column returns the input unchanged; only select statements
    // get wrapped.
    if ((suppressBlankString(sqlStatementToWrap) == null) || (suppressBlankString(sortColumn) == null)) {
      wrappedStatement = sqlStatementToWrap;
    } 
    else {
      if (!sqlStatementToWrap.trim().toLowerCase().startsWith("select")) {
		    String message = StringUtil.printf(
      					Messages.getString("SqlStatementHelper.6"),
      					sqlStatementToWrap,
      					builderName); 
        // log an event that is written to the server log
        LogEvent.writeLogEntry(
        		Severity.ERROR,
        		Component.DB, 
        		message);
        throw new WebAppRuntimeException(message);
      }
      // The sort column is appended verbatim after ORDER BY, so it must match SORT_COLUMN_PATTERN
      // as a whole. For example 2, t.amount and "Order Date" pass, while amount desc or 1; x is
      // rejected before anything is built.
      if (!SORT_COLUMN_PATTERN.matcher(sortColumn.trim()).matches()) {
        throw new WebAppRuntimeException(
            "Invalid sort column [" + sortColumn + "] for builder " + builderName);
      }
      // The original statement becomes a derived table named bstdsrt, so outside it only that
      // alias qualifies a column. For example "select a, b from t;" with b, descending becomes
      // "select * from ( select a, b from t ) bstdsrt order by b desc".
      wrappedStatement = new StringBuffer()
      		.append("select * from ( ")
      		.append(normalize(sqlStatementToWrap))
      		.append(" ) bstdsrt order by ")
      		.append(sortColumn).append(sortAscending ? " asc" : " desc").toString();
    }
    return wrappedStatement;
  }

  public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection) {
    return createStatement(webAppAccess, connection, (Map)null, null, false);
  }

  public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection, Map invokeParameters) {
	return createStatement(webAppAccess, connection, invokeParameters, null, false);
  }
  
  public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection, String sortColumn, boolean sortAscending) {
	return createStatement(webAppAccess, connection, (Map)null, sortColumn, sortAscending);
  }

/**
 *  @return java.sql.PreparedStatement
 */
  public PreparedStatement createStatement(
    WebAppAccess webAppAccess,
    Connection connection,
    Map invokeParameters,
    String sortColumn,
    boolean sortAscending) {
    PreparedStatement statement = null;
    StringBuffer sqlStatementForLog = null;
    // Taken before initialize, so the timed "Create" event includes the refresh method but not
    // parameter binding, which happens after the event is logged.
    long startTime = System.currentTimeMillis();

    try {
      // throws exceptions when invalid configuration is discovered
      initialize(webAppAccess);

      // wrap a select statement in a dynamic sort when a sort column is given
      String statementToPrepare = createDynamicSortStatement(sqlStatement, sortColumn, sortAscending);

      // create the right kind of java.sql statement object, based on sql string format
      statement = createJdbcStatement(connection, statementToPrepare);

      // limit the rows to the specified max if given
      // else just set the max to zero declaring unlimited
      int rowLimit = (maxRows == null ? 0 : maxRows.intValue());
      // Always called, so a statement never keeps a driver default limit; 0 means no limit.
      statement.setMaxRows(rowLimit);

      if (fetchDirection != null) {
        statement.setFetchDirection(toFetchDirection(fetchDirection));
      }

      if (fetchSize != null) {
        // do not allow the fetch rows to exceed the row limit
        int fetchLimit = (rowLimit > 0 && fetchSize.intValue() > rowLimit) ? rowLimit : fetchSize.intValue();  
        statement.setFetchSize(fetchLimit);
      }

      // optionally set the maximum limit for length of table column being returned
      if (maxFieldSize != null) {
        statement.setMaxFieldSize(maxFieldSize);
      }

      // optionally set the number of seconds to wait for the statement to execute
      if (executionTimeout != null) {
        statement.setQueryTimeout(executionTimeout.intValue());
      }

      if (logServerStats) {
        ServerStats.logTimedEvent(
            builderStatsIndex,
            System.currentTimeMillis() - startTime,
            "Create",
            null);
      }

      if (logSqlStatements) {
        sqlStatementForLog = new StringBuffer();
        sqlStatementForLog.append("SQL Builder: ").append(builderName).append(NL);
        sqlStatementForLog.append("SQL Statement: [").append(statementToPrepare).append("]").append(NL);
      }

      // apply dynamic input parameter settings and register return parameter types
      setStatementParameters(webAppAccess, statement, parameters, invokeParameters, sqlStatementForLog);

      // log the statement and its parameters when requested
      if (logSqlStatements) {
        LogEvent.writeLogEntry(Severity.ALL, Component.DB, sqlStatementForLog.toString());
      }

      // log any warnings reported for this statement when requested
      if (logSqlWarnings) {
        SqlUtilities.logWarnings(builderName, statement.getWarnings());
      }

    } catch (Exception e) {
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException closeException) {
          // the original failure is reported below
        }
      }
      if (logServerStats) {
        ServerStats.logTimedEvent(builderStatsIndex,
            System.currentTimeMillis() - startTime,
            "Create",
            "Exception");
      }
      throw new WebAppRuntimeException(e);
    }
    
    // Fired only after success and outside the try block, so a failure in the event handler is not
    // wrapped or timed.
    if (webAppAccess != null && fireCreateEvents) {
      webAppAccess.callMethod(
          "fireTargetedSqlStatementBuilderEvent",
          "self",
          builderName,
          "Create",
          statement);
    }
    
    return statement;
  }

  /**
   * @return IXml
   */
  public IXml getMetaData() {
    return statementMetaData == null ? null : statementMetaData.cloneElement();
  }

}
