package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.SqlDataSourceBuilder;
import com.valvatia.builders.webapp.SqlStatementBuilder;
import com.valvatia.builderutilities.EnvironmentContext;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.ResultSetXMLConverter;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Client for the server-side database metadata services.
 * This is used in the designer to retrieve metadata about data sources. The services themselves
 * are the actions of the model factory/core/db_utils, which answer through serve.
 */
public class SqlDbMetaDataService
{
    // The path of the metadata actions
    private static final String MODEL_ACTION_PATH = "/factory/core/db_utils/Action!";

    // The URL paths of the metadata services
    private static final String GET_DATASOURCE_NAMES_SERVICE = MODEL_ACTION_PATH + "getDataSourceNames";
    private static final String GET_TABLE_NAMES_SERVICE = MODEL_ACTION_PATH + "getTables";
    private static final String GET_PROCEDURE_NAMES_SERVICE = MODEL_ACTION_PATH + "getProcedures";
    private static final String GET_TABLE_COLUMNS_SERVICE = MODEL_ACTION_PATH + "getColumns";
    private static final String GET_PROCEDURE_COLUMNS_SERVICE = MODEL_ACTION_PATH + "getProcedureColumns";
    private static final String GET_PRIMARY_KEYS_SERVICE = MODEL_ACTION_PATH + "getPrimaryKeys";
    private static final String GET_IMPORTED_KEYS_SERVICE = MODEL_ACTION_PATH + "getImportedKeys";
    private static final String GET_EXPORTED_KEYS_SERVICE = MODEL_ACTION_PATH + "getExportedKeys";
    private static final String VERIFY_DATASOURCE_SERVICE = MODEL_ACTION_PATH + "verifyDataSource";
    private static final String GET_SCHEMA_FOR_SQL_SERVICE = MODEL_ACTION_PATH + "getSchema";

    // Some flags used in the getDbMetaData parameter list
    private static final String GET_DB_METADATA_FLAG = "fn_GetDbMetaData";
    /**
     * Each flag is sent with the value "Enabled" by its factory method.
     */
    private static final String VERIFY_DATASOURCE_FLAG = "fn_VerifyDataSource";
    private static final String GET_SCHEMA_FLAG = "fn_GetSchema";

    /**
     * Parameter used to specify the default DataSource.
     */
    public static final String DATASOURCE_NAME = "ds_DataSourceName";
    
    /**
     * Parameter used in the JMS tab
     */
    public static final String JNDI_CONTEXT_FACTORY = "ds_JndiContextFactory";
    
    /**
	 * Parameter used in the JMS tab
	 */
    public static final String JNDI_URL = "ds_JndiUrl";
    
    /**
     * Parameter used in the JMS tab
     */
    public static final String JNDI_SECURITY_PRINCIPAL = "ds_JndiSecurityPrincipal";
    
    /**
     * Parameter used in the JMS tab
     */
    public static final String JNDI_SECURITY_CREDENTIALS = "ds_JndiSecurityCredentials";
   
    /**
     * Parameter used to specify the username for the DataSource. 
     * @see DATASOURCE_PASSWORD
     */
    public static final String DATASOURCE_USER = "ds_DataSourceUser";

    /**
     * Parameter used to specify the password for the DataSource. 
     * @see DATASOURCE_USER
     */
    public static final String DATASOURCE_PASSWORD = "ds_DataSourcePassword";

    /**
     * Parameter used to specify the JDBC catalog name for getting the metadata on the DataSource.
     */
    public static final String METADATA_CATALOG_NAME = "var_MetaDataCatalogName";

    /**
     * Parameter used to specify the JDBC schemaPattern for getting the metadata on the DataSource.
     */
    public static final String METADATA_SCHEMA_PATTERN = "var_MetaDataSchemaPattern";

    /**
     * Parameter used to specify the JDBC tableNamePattern for getting the metadata on the DataSource.
     */
    public static final String METADATA_TABLE_PATTERN = "var_MetaDataTablePattern";

    /**
     * Parameter used to specify the SQL statement for creating the input parameters.
     */
    public static final String SQL_STATEMENT = "stmt_SqlStatement";

    /**
     * Parameter used to specify whether the inputs for a SqlStatement should be automatically created.
     */
    public static final String AUTO_CREATE_INPUTS = "stmt_AutoCreateInputs";

    /**
     * Parameter used to specify the execution timeout for the SqlStatement.
     */
    public static final String EXECUTION_TIMEOUT = "stmt_ExecutionTimeout";

    /**
     * Parameter used to specify the concurrency for the SqlStatement.
	 */
    public static final String CONCURRENCY = "stmt_Concurrency";
  
    /**
     * Parameter used to specify the scroll type for the SqlStatement.
	 */
    public static final String SCROLL_TYPE = "stmt_ScrollType";
  
    /**
     * Parameter used to specify whether the output XML uses verbose tags.
     */
    public static final String CREATE_VERBOSE_XML = "xform_CreateVerboseXml";
   
    /**
     * Parameter used to specify the name of the root element in the output XML.
     */
    public static final String TOP_ELEMENT_NAME = "xform_TopElementName";
   
    /**
     * Parameter used to specify the name of the row element in the output XML.
     */
    public static final String ROW_ELEMENT_NAME = "xform_RowElementName";
   
    /**
     * Parameter used to specify whether the output XML schema uses column lables or column names.
     */
    public static final String USE_COLUMN_LABELS = "xform_UseColumnLabels";
   
    /**
     * Parameter used to specify the schema target namespace
     */
    public static final String SCHEMA_TARGET_NAMESPACE = "xform_SchemaTargetNameSpace";

    /**
     * These hold the outcome of the most recent fetch only. They are cleared at the start of each
     * one.
     */
    private final ArrayList warningMessages = new ArrayList();
    private final ArrayList errorMessages = new ArrayList();
    /**
     * Only the last failure is kept. addThrowable replaces any earlier value.
     */
    private Throwable throwable;

    private StringBuffer metaDataUrl;
    /**
     * Form-encoded body of the POST, built up by addParameter. It is never reset, so parameters
     * keep accumulating across repeated invoke() calls.
     */
    private StringBuffer postParameters;

    /**
     * Private constructor to prevent direct instantiation of this class.
     * To obtain an instance of this class, use one of the static
     * get...ServiceInstance() methods.
     */
    private SqlDbMetaDataService()
    {
        // no-op default constructor
    }

    /**
     * Private constructor.
     * @param String the servicePath.
     */
    private SqlDbMetaDataService(String servicePath)
    {
        super();

        // Create the URL for the metaDataService
        metaDataUrl = new StringBuffer("http://");
        metaDataUrl.append(EnvironmentContext.getServerHostName()); // Required
        metaDataUrl.append(":").append(EnvironmentContext.getServerPort()); // Required
        metaDataUrl.append("/").append(EnvironmentContext.getServerAppContext()); // Not Required
        metaDataUrl.append("/").append(EnvironmentContext.getServerServletPath()); // Not Required
        metaDataUrl.append(servicePath);

        // Initialize the posting parameter list
        postParameters = new StringBuffer();
    }

    /**
     * Get the internal metadata service instance with the metadata flag enabled.
     * @param String the service name to get.
     * @return SqlDbMetaDataService the instance for the service path.
     */
    private static SqlDbMetaDataService getMetadataServiceInstance(String service) 
    {       
        SqlDbMetaDataService serviceInstance = new SqlDbMetaDataService(service);
        // Every metadata instance starts with this flag, so its body always begins
        // "fn_GetDbMetaData=Enabled". Every later addParameter is therefore prefixed with '&'.
        serviceInstance.addParameter(GET_DB_METADATA_FLAG, "Enabled");
        return serviceInstance;
    }

    /**
     * Get the DataSourceNames service instance.
     * @return SqlDbMetaDataService the DataSourceNames service.
     */
    public static SqlDbMetaDataService getDataSourceNamesServiceInstance()
    {
        return getMetadataServiceInstance(GET_DATASOURCE_NAMES_SERVICE);
    }

    /**
     * Get the TableNames service instance.
     * @return SqlDbMetaDataService the TableNames service.
     */
    public static SqlDbMetaDataService getTableNamesServiceInstance()
    {
        return getMetadataServiceInstance(GET_TABLE_NAMES_SERVICE);
    }

    /**
     * Get the ProcedureNames service instance.
     * @return SqlDbMetaDataService the ProcedureNames service.
     */
    public static SqlDbMetaDataService getProcedureNamesServiceInstance()
    {
        return getMetadataServiceInstance(GET_PROCEDURE_NAMES_SERVICE);
    }

    /**
     * Get the TableColumns service instance.
     * @return SqlDbMetaDataService the TableColumns service.
     */
    public static SqlDbMetaDataService getTableColumnsServiceInstance()
    {
        return getMetadataServiceInstance(GET_TABLE_COLUMNS_SERVICE);
    }

    /**
     * Get the ProcedureColumns service instance.
     * @return SqlDbMetaDataService the ProcedureColumns service.
     */
    public static SqlDbMetaDataService getProcedureColumnsServiceInstance()
    {
        return getMetadataServiceInstance(GET_PROCEDURE_COLUMNS_SERVICE);
    }

    /**
     * Get the PrimaryKeys service instance.
     * @return SqlDbMetaDataService the PrimaryKeys service.
     */
    public static SqlDbMetaDataService getPrimaryKeysServiceInstance()
    {
        return getMetadataServiceInstance(GET_PRIMARY_KEYS_SERVICE);
    }

    /**
     * Get the ImportedKeys service instance
     * @return SqlDbMetaDataService the ImportedKeys service.
     */
    public static SqlDbMetaDataService getImportedKeysServiceInstance()
    {
        return getMetadataServiceInstance(GET_IMPORTED_KEYS_SERVICE);
    }

    /**
     * Get the ExportedKeys service instance
     * @return SqlDbMetaDataService the ExportedKeys service.
     */
    public static SqlDbMetaDataService getExportedKeysServiceInstance()
    {
        return getMetadataServiceInstance(GET_EXPORTED_KEYS_SERVICE);
    }

    /**
     * Get the VerifyDataSource service instance.
     * @return SqlDbMetaDataService the VerifyDataSource service.
     */
    public static SqlDbMetaDataService getVerifyDataSourceServiceInstance()
    {
        // This uses a different flag from the metadata services, so it cannot go through
        // getMetadataServiceInstance.
        SqlDbMetaDataService serviceInstance = new SqlDbMetaDataService(VERIFY_DATASOURCE_SERVICE);
        serviceInstance.addParameter(VERIFY_DATASOURCE_FLAG, "Enabled");
        return serviceInstance;
    }

    /**
     * Get the Schema service instance.
     * @return SqlDbMetaDataService the Schema service.
     */
    public static SqlDbMetaDataService getSchemaForSqlServiceInstance()
    {
        SqlDbMetaDataService serviceInstance = new SqlDbMetaDataService(GET_SCHEMA_FOR_SQL_SERVICE);
        serviceInstance.addParameter(GET_SCHEMA_FLAG, "Enabled");
        return serviceInstance;
    }

    /**
     * Return the warning messages as an Iterator.
     * @return an Iterator of warning messages, empty if there are none.
     */
    public Iterator getWarningMessages()
    {
        // The iterator reads the live list, so finish with it before the next invoke(). That call
        // clears the list, and a later next() would then throw ConcurrentModificationException.
        return warningMessages.iterator();
    }

    /**
     * Return the error messages as an Iterator.
     * @return an Iterator of error messages, empty if there are none.
     */
    public Iterator getErrorMessages()
    {
        return errorMessages.iterator();
    }

    /**
     * Return the throwable object that caused the error.
     * @return an throwable or null if there is not one.
     */
    public Throwable getThrowable()
    {
        return throwable;
    }

    /**
     * Determine if this service has any messages and/or an error
     * @return boolean true if it has any messages.
     */
    public boolean hasErrors()
    {
        // Warnings count too, so a blank app context or servlet path alone makes this true even
        // when invoke() returned a document.
        return warningMessages.size() > 0 || errorMessages.size() > 0 || throwable != null;
    }

    /**
     * Get the URL for this service.
     * @return String the URL for this service.
     */
    public String getUrl()
    {
        return metaDataUrl.toString();
    }

    /**
     * Get all the parameters for this service.
     * @return String the parameters for this service.
     */
    public String getParameters()
    {
        return postParameters.toString();
    }

    /**
     * Add a parameter to be posted. Parameters are posted as:
     * name1=value1&name2=value2
     * A name/value pair will not be added if either the name or value are null,
     * or if the name is blank.
     */
    public void addParameter(String name, String value)
    {
        if (name != null && value != null && name.trim().length() > 0)
        {
            if (postParameters.length() > 0)
            {
                postParameters.append('&');
            }
            // The trimmed name is added as is, so it must contain only characters allowed in a
            // form field. The value is form-encoded with the platform default charset. For
            // example, (" ds_DataSourceName ", "jdbc/a b") adds "ds_DataSourceName=jdbc%2Fa+b". An
            // empty value adds "name=". A repeated name is added again, not replaced.
            postParameters.append(name.trim()).append('=').append(URLEncoder.encode(value));
        }
    }

    /**
     * Invoke the request to the metaDataService.
     * @return IXml the resulting xdocument.
     */
    public IXml invoke()
    {
        IXml metaData;
        // Every call sends the same URL and parameter list again. The messages from the previous
        // call are cleared first.
        metaData = fetchMetaDataFromServer(metaDataUrl.toString(), postParameters.toString());
        return metaData;
    }

    /**
     * Return null for a blank String.
     * @param String value the String to evaluate.
     * @return String the original String or null.
     */
    protected static String suppressBlankString(String value)
    {
        // null stays null, an all-whitespace string becomes null, and any other string is returned
        // untrimmed.
        return ((value != null) && (value.trim().length() == 0)) ? null : value;
    }

    /**
     * Clear any messages and throwable from a previous method invocation.
     */
    protected void clearMessages()
    {
        warningMessages.clear();
        errorMessages.clear();
        throwable = null;
    }

    /**
     * Add a warning message to the list of warning messages.
     * @param String a warning message to add. A null value is ignored.
     */
    protected void addWarningMessage(String message)
    {
        if (message != null)
        {
            warningMessages.add(message);
        }
    }

    /**
     * Add an error message to the list of error messages.
     * @param String an error message to add. A null value is ignored.
     */
    protected void addErrorMessage(String message)
    {
        if (message != null)
        {
            errorMessages.add(message);
        }
    }

    /**
     * Set the throwable or null.
     */
    protected void addThrowable(Throwable t)
    {
        throwable = t;
    }

    /**
     * Determine if the designer fields which this service uses are valid.
     * The error messages will be loaded into the errorMessages collection.
     * @return boolean true means the configuration is valid.
     */
    protected boolean designerConfigurationIsValid()
    {
        boolean configurationIsValid = true;
        // Only a missing host or port makes the configuration invalid, because the URL cannot be
        // formed without them. A missing context or servlet path only adds a warning.
        if (suppressBlankString(EnvironmentContext.getServerHostName()) == null)
        {
            // The trailing newline separates this message from the summary error added by
            // fetchMetaDataFromServer.
            addErrorMessage(Messages.getString("SqlDbMetaDataService.0") + "\n");
            configurationIsValid = false;
        }
        if (suppressBlankString(EnvironmentContext.getServerPort()) == null)
        {
            addErrorMessage(Messages.getString("SqlDbMetaDataService.1") + "\n");
            configurationIsValid = false;
        }
        if (suppressBlankString(EnvironmentContext.getServerAppContext()) == null)
        {
            addWarningMessage(Messages.getString("SqlDbMetaDataService.2"));
        }
        if (suppressBlankString(EnvironmentContext.getServerServletPath()) == null)
        {
            addWarningMessage(Messages.getString("SqlDbMetaDataService.3"));
        }
        return configurationIsValid;
    }

    /**
     * Fetch metaData from the server.
     * @param String a URL pointing to a metaData service.
     * @param Sring posted parameters as in param=value&
     * @return IXml the resulting xdocument.
     */
    protected IXml fetchMetaDataFromServer(String metaDataUrl, String postParameters)
    {
        IXml metaData = null;

        // Clear any messages from a previous call
        clearMessages();

        // Some configuration elements are used by this method
        // so make sure for this designer they're not empty.
        if (!designerConfigurationIsValid())
        {
            // No request is sent when host or port is missing. The messages added by the check
            // above are kept, and null is returned.
            addErrorMessage(Messages.getString("SqlDbMetaDataService.4") + "\n");
        }
        else
        {
            HttpURLConnection connection = null;
            URL url = null;

            // Connect to the metaDataService and fetch the data.
            try
            {

                // Verify that conditions are right to invoke the service
                EnvironmentContext.checkWsadPortalServer();

                // Connect to HTTP server 
                url = new URL(metaDataUrl);
                connection = (HttpURLConnection)url.openConnection();
                // POST carries the parameters in the request body. Setting doOutput below is what
                // allows that body to be written.
                connection.setRequestMethod("POST");
                // This setter is static, so it turns on redirect following for every
                // HttpURLConnection in the JVM, not just this one.
                HttpURLConnection.setFollowRedirects(true);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Each metadata request must reach the server, since a cached reply would hide
                // database changes.
                connection.setUseCaches(false);

                // Set the parameters for the server
                // The parameters are URL encoded in the form variable=value&
                connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                // The parameters go out as bytes in the platform default charset. The values are
                // already form-encoded ASCII, so only the names depend on that charset.
                os.write(postParameters.toString().getBytes());
                os.flush();
                // The body has to be complete and closed before getResponseCode(), which is the
                // call that sends the request.
                os.close();

                // Invoke the request
                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();

                // If OK then fetch the content
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    // Fetch the result of the request
                    InputStream is = connection.getInputStream();
                    // The reply is decoded with the platform default charset, not the one given in
                    // the response headers.
                    InputStreamReader isr = new InputStreamReader(is);

                    int chunkSize = 0;
                    char[] responseChunk = new char[1024];
                    StringBuffer responseBody = new StringBuffer();
                    // Each read appends only the chunkSize chars actually filled. The loop stops
                    // at end of stream, so a reply of any length is collected whole.
                    while ((chunkSize = isr.read(responseChunk)) != -1)
                    {
                        responseBody.append(responseChunk, 0, chunkSize);
                    }

                    // Get the output as xDocument
                    try
                    {
                        metaData = XmlUtil.parseXml(responseBody.toString());
                    }
                    catch (IOException ioe)
                    {
                        // The raw body is attached so the message shows what the server sent
                        // instead of XML. metaData stays null in this case.
                        addErrorMessage(Messages.getString("SqlDbMetaDataService.5") + "\n" + responseBody.toString().trim());
                    }

                    isr.close();
                    is.close();

                }
                else
                {
                    String message;

                    // getResponseMessage returns null when the status line has no reason text. In
                    // that case the numeric code is shown instead.
                    if (responseMessage == null)
                    {
                        // Fall back to a message with the response code
                        message = StringUtil.printf(Messages.getString("SqlDbMetaDataService.6"), Integer.toString(responseCode));
                    }
                    else
                    {
                        message = responseMessage;
                    }
                    addErrorMessage(Messages.getString("SqlDbMetaDataService.7") + "\n" + message);
                }
            }
            catch (MalformedURLException mue)
            {
                addErrorMessage(Messages.getString("SqlDbMetaDataService.8") + "\n");
                addThrowable(mue);
            }
            catch (IOException ioe)
            {
                addErrorMessage(Messages.getString("SqlDbMetaDataService.9") + "\n");
                addThrowable(ioe);
            }
            catch (Throwable t)
            {
                addErrorMessage(Messages.getString("SqlDbMetaDataService.10") + "\n");
                addThrowable(t);
            }
            finally
            {
                if (connection != null)
                {
                    // Runs on every path once a connection exists, including the parse-failure and
                    // non-200 cases.
                    connection.disconnect();
                }
            }
        }
        // Null when the configuration is invalid, when the status is not 200, when the body fails
        // to parse, or when anything is thrown. The recorded messages explain why.
        return metaData;
    }

    // ------------------------------------------------------------------------------------------
    // The server side: the actions of the model factory/core/db_utils answer the requests above,
    // each with the parameters that its client posted.

    /**
     * Answers one request of the metadata service. verifyDataSource gives the VerificationMessages
     * of SqlDataSourceBuilder (Message elements with a Severity), getSchema the XML schema of the
     * rows that the statement returns, getDataSourceNames the DataSources bound under
     * java:comp/env/jdbc, and the other actions the rows of the DatabaseMetaData call of the same
     * name as a RowSet. A failure is thrown, so the client sees an error status.
     */
    public static IXml serve(WebAppAccess webAppAccess, String action)
    {
        RequestInputs inputs = webAppAccess.getRequestInputs();
        if ("verifyDataSource".equals(action))
        {
            XmlBuilderInputs builderInputs = new XmlBuilderInputs(null);
            builderInputs.setString("DataSourceName", inputs.getInputValue(DATASOURCE_NAME));
            builderInputs.setString("DataSourceUser", inputs.getInputValue(DATASOURCE_USER));
            builderInputs.setString("DataSourcePassword", inputs.getInputValue(DATASOURCE_PASSWORD));
            builderInputs.setString("JndiContextFactory", inputs.getInputValue(JNDI_CONTEXT_FACTORY));
            builderInputs.setString("JndiUrl", inputs.getInputValue(JNDI_URL));
            builderInputs.setString("JndiSecurityPrincipal", inputs.getInputValue(JNDI_SECURITY_PRINCIPAL));
            builderInputs.setString("JndiSecurityCredentials", inputs.getInputValue(JNDI_SECURITY_CREDENTIALS));
            return new SqlDataSourceBuilder().verifyDataSourceConnectivity(builderInputs);
        }
        if ("getDataSourceNames".equals(action))
            return getDataSourceNames();

        SqlDataSourceHelper dataSourceHelper = new SqlDataSourceHelper();
        dataSourceHelper.setName("db_utils");
        dataSourceHelper.setDataSourceName(inputs.getInputValue(DATASOURCE_NAME));
        dataSourceHelper.setDataSourceUser(inputs.getInputValue(DATASOURCE_USER));
        dataSourceHelper.setDataSourcePassword(inputs.getInputValue(DATASOURCE_PASSWORD));
        dataSourceHelper.setContextFactory(inputs.getInputValue(JNDI_CONTEXT_FACTORY));
        dataSourceHelper.setJndiUrl(inputs.getInputValue(JNDI_URL));
        dataSourceHelper.setPrincipal(inputs.getInputValue(JNDI_SECURITY_PRINCIPAL));
        dataSourceHelper.setCredentials(inputs.getInputValue(JNDI_SECURITY_CREDENTIALS));
        Connection connection = dataSourceHelper.acquireConnection(null);
        try
        {
            if ("getSchema".equals(action))
                return getSchema(inputs, connection);
            String catalog = suppressBlankString(inputs.getInputValue(METADATA_CATALOG_NAME));
            String schemaPattern = suppressBlankString(inputs.getInputValue(METADATA_SCHEMA_PATTERN));
            String pattern = suppressBlankString(inputs.getInputValue(METADATA_TABLE_PATTERN));
            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet resultSet;
            if ("getTables".equals(action))
                resultSet = metaData.getTables(catalog, schemaPattern, pattern, null);
            else if ("getColumns".equals(action))
                resultSet = metaData.getColumns(catalog, schemaPattern, pattern, null);
            else if ("getProcedures".equals(action))
                resultSet = metaData.getProcedures(catalog, schemaPattern, pattern);
            else if ("getProcedureColumns".equals(action))
                resultSet = metaData.getProcedureColumns(catalog, schemaPattern, pattern, null);
            else if ("getPrimaryKeys".equals(action))
                resultSet = metaData.getPrimaryKeys(catalog, schemaPattern, pattern);
            else if ("getImportedKeys".equals(action))
                resultSet = metaData.getImportedKeys(catalog, schemaPattern, pattern);
            else if ("getExportedKeys".equals(action))
                resultSet = metaData.getExportedKeys(catalog, schemaPattern, pattern);
            else
                throw new WebAppRuntimeException(action);
            try
            {
                return new ResultSetXMLConverter(resultSet).convert();
            }
            finally
            {
                resultSet.close();
            }
        }
        catch (SQLException se)
        {
            throw new WebAppRuntimeException(se);
        }
        finally
        {
            dataSourceHelper.releaseConnection(null, connection);
        }
    }

    /**
     * Runs the statement once, its parameters bound to sample data as the builder's automatic
     * inputs are (0), and turns the metadata of its result set into a schema. Nothing it did is
     * kept: the connection is rolled back.
     */
    protected static IXml getSchema(RequestInputs inputs, Connection connection) throws SQLException
    {
        String sql = inputs.getInputValue(SQL_STATEMENT);
        String executionTimeout = suppressBlankString(inputs.getInputValue(EXECUTION_TIMEOUT));
        SqlStatementHelper statementHelper = new SqlStatementHelper();
        statementHelper.setName("db_utils");
        statementHelper.setMaxRows(new Integer(1));
        statementHelper.setExecutionTimeout(executionTimeout == null ? null : new Integer(executionTimeout));
        statementHelper.setConcurrency(inputs.getInputValue(CONCURRENCY));
        statementHelper.setScrollType(inputs.getInputValue(SCROLL_TYPE));
        if ("AutoCreateDistinctVariables".equals(inputs.getInputValue(AUTO_CREATE_INPUTS)))
        {
            for (int i = 1; i <= SqlStatementBuilder.countParameters(sql); i++)
                statementHelper.addInputParameter(new Integer(i), "Automatic", "0", "0");
        }
        statementHelper.setSqlStatement(sql);
        connection.setAutoCommit(false);
        PreparedStatement statement = statementHelper.createStatement(null, connection);
        try
        {
            ResultSet resultSet = statement.execute() ? statement.getResultSet() : null;
            if (resultSet == null)
                throw new WebAppRuntimeException(com.valvatia.builders.webapp.Messages.getString("SqlToXmlSchemaBuilder.The_execution_of_the_SQL_statement_did_not_produce_a_ResultSet;_no_schema_was_generated_138"));
            SqlTransformToXmlBaseHelper transformHelper = new SqlTransformToXmlBaseHelper();
            transformHelper.setName("db_utils");
            transformHelper.setCreateVerboseXml(Boolean.valueOf(inputs.getInputValue(CREATE_VERBOSE_XML)));
            transformHelper.setTopElementName(inputs.getInputValue(TOP_ELEMENT_NAME));
            transformHelper.setRowElementName(inputs.getInputValue(ROW_ELEMENT_NAME));
            transformHelper.setUseColumnLabels(Boolean.valueOf(inputs.getInputValue(USE_COLUMN_LABELS)));
            transformHelper.setSchemaTargetNameSpace(inputs.getInputValue(SCHEMA_TARGET_NAMESPACE));
            return transformHelper.toXmlSchema(resultSet.getMetaData(), null);
        }
        finally
        {
            statement.close();
            connection.rollback();
        }
    }

    /**
     * The JNDI names of the DataSources that the container declares for the web app.
     */
    protected static IXml getDataSourceNames()
    {
        IXml names = XmlUtil.create("DataSourceNames");
        InitialContext context = null;
        try
        {
            context = new InitialContext();
            NamingEnumeration bindings = context.list("java:comp/env/jdbc");
            try
            {
                while (bindings.hasMore())
                    names.addChildWithText("DataSourceName", "java:comp/env/jdbc/" + ((NameClassPair) bindings.next()).getName());
            }
            finally
            {
                bindings.close();
            }
        }
        catch (NamingException ne)
        {
            // no DataSources are declared
        }
        finally
        {
            if (context != null)
            {
                try
                {
                    context.close();
                }
                catch (NamingException ne)
                {
                    // nothing more to release
                }
            }
        }
        return names;
    }
}
