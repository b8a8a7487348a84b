/*
 * Builds an XML schema that describes the columns of an SQL query's result. It registers that
 * schema with the web app and points an XML variable at it. doBuilderCall gets the data source,
 * statement and transform builder names, either directly or by parsing a transaction-step string.
 * It then builds a cache key from those builders' exported inputs, and either reapplies a cached
 * schema through restoreSchema or generates a new one. At design time the schema is requested from
 * a metadata service; otherwise it is built locally by opening a connection, executing the
 * statement and converting the result set metadata. Problems are reported as messages on the
 * BuilderCall rather than thrown. The dataSourceHelper field carries the helper from
 * acquireConnection to releaseConnection.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlDataSourceHelper;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlStatementHelper;
import com.valvatia.builders.webapp.methods.SqlTransformToXmlBaseHelper;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * A WebAppBuilder whose entry point is doBuilderCall; all other methods are helpers that
 * doBuilderCall reaches directly or through the schema-generation paths. The only instance state
 * is dataSourceHelper, which is written by acquireConnection and read by releaseConnection.
 */
public class SqlToXmlSchemaBuilder
	implements
		WebAppBuilder
{

	/**
	 * Stays null until acquireConnection passes validation, and is replaced by a new helper on
	 * each acquire. releaseConnection skips the release while it is null.
	 */
	protected SqlDataSourceHelper dataSourceHelper = null;

	protected static String suppressBlankString(String value)
	{
		// Turns an empty or whitespace-only string into null and returns every other value
		// unchanged, including null: "  " gives null, " a " gives " a ".
		return ((value != null) && (value.trim().length() == 0)) ? null : value;
	}

	/**
	 * Copy a list of messages to the builder call.
	 */
	protected void showMessages(
		BuilderCall builderCall,
		Iterator warningMessages,
		Iterator errorMessages)
	{
		// Null iterators are skipped. All warnings are added before any errors, and each element
		// is cast to String, so both iterators must yield strings or a ClassCastException is
		// thrown.
		if ((warningMessages != null) && warningMessages.hasNext())
		{
			while (warningMessages.hasNext())
			{
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, (String) warningMessages.next());
			}
		}
		if ((errorMessages != null) && errorMessages.hasNext())
		{
			while (errorMessages.hasNext())
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, (String) errorMessages.next());
			}
		}
	}

	/**
	 * Get an input value from the SqlTransactionStep field of the builder.
	 */
	protected static String getInput(String name, String sqlTransactionStep)
	{
		String inputValue = null;
		int tagBegin = -1;
		// Finds the first occurrence of the label as a plain substring, then returns the text
		// between the next two single quotes after it. Example: label "Statement:" in
		// "DataSource:'ds1' Statement:'st1'" starts the search at "Statement:", and the result is
		// "st1". A null step string or a missing label returns null.
		if ((sqlTransactionStep != null) && (tagBegin = sqlTransactionStep.indexOf(name)) > -1)
		{
			int nameBegin = sqlTransactionStep.indexOf("'", tagBegin) + 1;
			int nameEnd = sqlTransactionStep.indexOf("'", nameBegin);
			// A missing opening quote makes indexOf return -1, so nameBegin becomes 0 and fails
			// the first test. A missing closing quote fails the second test. Either way the result
			// stays null; for example "Transform:'x" yields null.
			if ((nameBegin > 0) && (nameEnd > -1))
			{
				inputValue = sqlTransactionStep.substring(nameBegin, nameEnd);
			}
		}
		return inputValue;
	}

	protected boolean dataSourceInputsAreValid(
		WebApp webApp,
		BuilderCall builderCall,
		String sqlDataSource)
	{
		// Every check runs even after an earlier one fails, so all problems are reported in one
		// pass. Only the data source name is required. The other six inputs may be null or blank,
		// but none may still contain an unresolved "${" reference.
		boolean inputsAreValid = true;
		// ------------
		// get the top-level data source inputs
		String dataSourceName = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourceName");
		String dataSourceUser = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourceUser");
		String dataSourcePassword = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourcePassword");
		String jndiContextFactory = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiContextFactory");
		String jndiUrl = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiUrl");
		String jndiSecurityPrincipal = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiSecurityPrincipal");
		String jndiSecurityCredentials = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiSecurityCredentials");

		// ------------
		// data source name
		if (dataSourceName != null && dataSourceName.trim().length() != 0)
		{
			// check for an unresolved ${var}
			if (dataSourceName.indexOf("${") > -1)
			{
				// A non-blank name that still contains "${" means a variable reference was not
				// substituted, so the real data source name is unknown.
				inputsAreValid = false;
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_DataSource_builder___6"), sqlDataSource)); //$NON-NLS-1$
			}
		}
		else
		{
			// A null or whitespace-only name is an error because acquireConnection and the
			// metadata service both need it to locate the data source.
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_DataSource_builder___3"), sqlDataSource)); //$NON-NLS-1$
		}

		// ------------
		// data source user
		if (dataSourceUser != null && dataSourceUser.indexOf("${") > -1)
		{
			// The user is optional: null passes, and only a value that still contains "${" fails.
			// The password and the JNDI checks below follow the same rule.
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_DataSource_builder___9"), sqlDataSource)); //$NON-NLS-1$
		}

		// ------------
		// data source password
		if (dataSourcePassword != null && dataSourcePassword.indexOf("${") > -1)
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_DataSource_builder___12"), sqlDataSource)); //$NON-NLS-1$
		}

		// ------------
		// JNDI Context Factory
		if (jndiContextFactory != null && jndiContextFactory.indexOf("${") > -1)
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_DataSource_builder___15"), sqlDataSource)); //$NON-NLS-1$
		}

		// ------------
		// JNDI URL
		if (jndiUrl != null && jndiUrl.indexOf("${") > -1)
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_DataSource_builder___18"), sqlDataSource)); //$NON-NLS-1$
		}

		// ------------
		// JNDI Security Principal
		if (jndiSecurityPrincipal != null && jndiSecurityPrincipal.indexOf("${") > -1)
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_DataSource_builder___21"), sqlDataSource)); //$NON-NLS-1$
		}

		// ------------
		// JNDI Security Credentials
		if (jndiSecurityCredentials != null && jndiSecurityCredentials.indexOf("${") > -1)
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_DataSource_builder___24"), sqlDataSource)); //$NON-NLS-1$
		}

		// ------------
		// back to the caller
		return inputsAreValid;
	}

	protected boolean statementInputParametersAreValid(
		WebApp webApp,
		BuilderCall builderCall,
		String sqlStatement,
		IXml inputParameters)
	{
		// With no InputParameters element the result is true. Otherwise each child is checked
		// completely, so one parameter can add several messages. Position must be non-blank and
		// resolved. Type cast must be non-blank, must not be "Custom" and must be resolved. Sample
		// data must be non-blank.
		boolean parametersAreValid = true;
		// ------------
		// input parameters
		// the <InputParameters> tag may not be present
		if (inputParameters != null)
		{
			Iterator i = (inputParameters).getChildren().iterator();
			while (i.hasNext())
			{
				IXml parameter = (IXml) i.next();
				// Each child parameter is read through its Position, TypeCast and SampleData child
				// elements; a missing element comes back as null and is treated like a blank
				// value.
				String position = parameter.getText("Position");
				String typeCast = parameter.getText("TypeCast");
				String sampleData = parameter.getText("SampleData");

				// ------------
				// get the position of the input parameter
				if (position != null && position.trim().length() != 0)
				{
					// check for an unresolved ${var}
					if (position.indexOf("${") > -1)
					{
						parametersAreValid = false;
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___32"), //$NON-NLS-1$
									sqlStatement));
					}
				}
				else
				{
					parametersAreValid = false;
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___29"), //$NON-NLS-1$
								sqlStatement));
				}

				// ------------
				// get the type cast of the input parameter
				if (typeCast != null && typeCast.trim().length() != 0)
				{
					// The value is trimmed and compared ignoring case, so " custom " is also
					// rejected. This test runs before the "${" test, so a Custom cast gets only
					// this message.
					if (typeCast.trim().equalsIgnoreCase("Custom"))
					{
						parametersAreValid = false;
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___37"), //$NON-NLS-1$
									sqlStatement));
					}
					else if (typeCast.indexOf("${") > -1)
					{
						parametersAreValid = false;
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___40"), //$NON-NLS-1$
									sqlStatement));
					}
				}
				else
				{
					parametersAreValid = false;
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___34"), //$NON-NLS-1$
								sqlStatement));
				}

				// ------------
				// get the sample data for the input parameter
				if (sampleData == null || sampleData.trim().length() == 0)
				{
					// Sample data is required because prepareStatement binds it as the parameter
					// value when the statement is run once to obtain its result set metadata.
					parametersAreValid = false;
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___42"), //$NON-NLS-1$
								sqlStatement));
				}
			}
		}
		// ------------
		// back to the caller
		return parametersAreValid;
	}

	protected boolean statementInputsAreValid(
		WebApp webApp,
		BuilderCall builderCall,
		String sqlStatement)
	{
		// Only the SQL text is required. Timeout, concurrency and scroll type may be absent, but
		// any value still containing "${" fails. The input-parameter check runs whatever the
		// earlier results were, so its messages are added too.
		boolean inputsAreValid = true;
		// ------------
		// get the top-level sql statement inputs
		String sqlText = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "SqlStatement");
		String executionTimeout = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "ExecutionTimeout");
		String concurrency = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "Concurrency");
		String scrollType = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "ScrollType");
		// Output parameters are not read here; prepareStatement is the only place in this class
		// that checks them.
		IXml inputParameters = SqlBuilderComm.getExportedInput(webApp, sqlStatement, "InputParameters");

		// ------------
		// sql statement text
		if (sqlText != null && sqlText.trim().length() != 0)
		{
			// check for an unresolved ${var}
			if (sqlText.indexOf("${") > -1)
			{
				inputsAreValid = false;
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___47"), sqlStatement)); //$NON-NLS-1$
			}
		}
		else
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___44"), sqlStatement)); //$NON-NLS-1$
		}

		// ------------
		// execution timeout override
		if (executionTimeout != null && executionTimeout.indexOf("${") > -1)
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___50"), sqlStatement)); //$NON-NLS-1$
		}

		// ------------
		// concurrency
		if (concurrency != null && concurrency.indexOf("${") > -1)
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___53"), sqlStatement)); //$NON-NLS-1$
		}

		// ------------
		// scrollType
		if (scrollType != null && scrollType.indexOf("${") > -1)
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___56"), sqlStatement)); //$NON-NLS-1$
		}

		// ------------
		// check the input parameters
		if (!statementInputParametersAreValid(webApp, builderCall, sqlStatement, inputParameters))
		{
			// A single failing parameter makes the whole statement invalid, but the flag is only
			// ever cleared, never set back to true.
			inputsAreValid = false;
		}
		// ------------
		// back to the caller
		return inputsAreValid;
	}

	protected boolean transformInputsAreValid(
		WebApp webApp,
		BuilderCall builderCall,
		String sqlTransform)
	{
		// Unlike the statement checks, all six transform inputs must be non-blank and resolved,
		// and each one adds its own message when it fails. CreateVerboseXml is not checked here,
		// although it is part of the cache key and is passed to the metadata service.
		boolean inputsAreValid = true;
		// ------------
		// get the top-level sql transform inputs
		String xmlVariableName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "XmlVariableName");
		String schemaVariableName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "SchemaVariableName");
		String schemaTargetNameSpace = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "SchemaTargetNameSpace");
		String topElementName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "TopElementName");
		String rowElementName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "RowElementName");
		String useColumnLabels = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "UseColumnLabels");

		// ------------
		// xml variable name
		if (xmlVariableName != null && xmlVariableName.trim().length() != 0)
		{
			// check for an unresolved ${var}
			if (xmlVariableName.indexOf("${") > -1)
			{
				inputsAreValid = false;
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___61"), sqlTransform)); //$NON-NLS-1$
			}
		}
		else
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Transform_builder___58"), sqlTransform)); //$NON-NLS-1$
		}

		// ------------
		// schema variable name
		if (schemaVariableName != null && schemaVariableName.trim().length() != 0)
		{
			// check for an unresolved ${var}
			if (schemaVariableName.indexOf("${") > -1)
			{
				inputsAreValid = false;
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___66"), sqlTransform)); //$NON-NLS-1$
			}
		}
		else
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Transform_builder___63"), sqlTransform)); //$NON-NLS-1$
		}

		// ------------
		// target name space
		if (schemaTargetNameSpace != null && schemaTargetNameSpace.trim().length() != 0)
		{
			// check for an unresolved ${var}
			if (schemaTargetNameSpace.indexOf("${") > -1)
			{
				inputsAreValid = false;
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___71"), sqlTransform)); //$NON-NLS-1$
			}
		}
		else
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Transform_builder___68"), sqlTransform)); //$NON-NLS-1$
		}

		// ------------
		// top element name
		if (topElementName != null && topElementName.trim().length() != 0)
		{
			// check for an unresolved ${var}
			if (topElementName.indexOf("${") > -1)
			{
				inputsAreValid = false;
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___76"), sqlTransform)); //$NON-NLS-1$
			}
		}
		else
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Transform_builder___73"), sqlTransform)); //$NON-NLS-1$
		}

		// ------------
		// row element name
		if (rowElementName != null && rowElementName.trim().length() != 0)
		{
			// check for an unresolved ${var}
			if (rowElementName.indexOf("${") > -1)
			{
				inputsAreValid = false;
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___81"), sqlTransform)); //$NON-NLS-1$
			}
		}
		else
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Transform_builder___78"), sqlTransform)); //$NON-NLS-1$
			// This branch sets the flag a second time; the result is the same as a single
			// assignment.
			inputsAreValid = false;
		}

		// ------------
		// use column labels
		if (useColumnLabels != null && useColumnLabels.trim().length() != 0)
		{
			// check for an unresolved ${var}
			if (useColumnLabels.indexOf("${") > -1)
			{
				inputsAreValid = false;
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___86"), sqlTransform)); //$NON-NLS-1$
			}
		}
		else
		{
			inputsAreValid = false;
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Transform_builder___83"), sqlTransform)); //$NON-NLS-1$
		}

		// ------------
		// back to the caller
		return inputsAreValid;
	}

	protected String getCacheKey(
		WebApp webApp,
		BuilderInputs builderInputs,
		String sqlDataSource,
		String sqlStatement,
		String sqlTransform)
	{
		// Wraps each value in brackets and concatenates them in a fixed order. StringBuffer
		// appends a null String as "null". Example: DataSourceName "jdbc/orders" with no JNDI
		// factory or URL starts the key with "[jdbc/orders][null][null]". User, password,
		// principal and credentials are not included, so changing only those reuses the cached
		// schema.
		StringBuffer newCacheKey = new StringBuffer();

		// schema-relevant data source information
		newCacheKey.append('[').append(
			SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourceName")).append(
			']');
		newCacheKey.append('[').append(
			SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiContextFactory")).append(
			']');
		newCacheKey.append('[').append(SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiUrl")).append(
			']');

		// schema-relevant sql statement inputs
		newCacheKey.append('[').append(SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "SqlStatement")).append(
			']');
		// XML inputs are appended through their string form, so any change to the parameter or
		// custom-transform XML produces a different key and forces regeneration.
		newCacheKey
			.append('[')
			.append(SqlBuilderComm.getExportedInput(webApp, sqlStatement, "InputParameters"))
			.append(']');
		newCacheKey.append('[').append(SqlBuilderComm.getExportedInput(webApp, sqlStatement, "OutputParameters")).append(
			']');
		newCacheKey
			.append('[')
			.append(SqlBuilderComm.getExportedInput(webApp, sqlStatement, "CustomTransforms"))
			.append(']');

		// schema-relevant xml transform inputs
		newCacheKey.append('[').append(
			SqlBuilderComm.getExportedInput(webApp, sqlTransform, "CreateVerboseXml")).append(
			']');
		// The transform inputs here are read as XML values rather than text, so their string form,
		// not just their text content, goes into the key.
		newCacheKey.append('[').append(
			SqlBuilderComm.getExportedInput(webApp, sqlTransform, "TopElementName")).append(
			']');
		newCacheKey.append('[').append(
			SqlBuilderComm.getExportedInput(webApp, sqlTransform, "RowElementName")).append(
			']');
		newCacheKey.append('[').append(
			SqlBuilderComm.getExportedInput(webApp, sqlTransform, "UseColumnLabels")).append(
			']');

		return newCacheKey.toString();
	}

	protected Connection acquireConnection(
		WebApp webApp,
		BuilderCall builderCall,
		String builderName,
		String sqlDataSource)
	{
		// Returns null when the data source inputs fail validation or the connection cannot be
		// opened. In the second case the SQL error text is added to builderCall and the exception
		// is logged.
		Connection connection = null;
		// ------------
		// check the data source inputs
		if (dataSourceInputsAreValid(webApp, builderCall, sqlDataSource))
		{
			// ------------
			// get the variables from the datasource
			String dataSourceName = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourceName");
			String dataSourceUser = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourceUser");
			String dataSourcePassword = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourcePassword");
			String jndiContextFactory = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiContextFactory");
			String jndiUrl = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiUrl");
			String jndiSecurityPrincipal = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiSecurityPrincipal");
			String jndiSecurityCredentials = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiSecurityCredentials");

			// ------------
			// configure the data source helper
			dataSourceHelper = new SqlDataSourceHelper();
			dataSourceHelper.setName(builderName + "_datasource");
			dataSourceHelper.setDataSourceName(dataSourceName);
			dataSourceHelper.setDataSourceUser(dataSourceUser);
			dataSourceHelper.setDataSourcePassword(dataSourcePassword);
			dataSourceHelper.setContextFactory(jndiContextFactory);
			dataSourceHelper.setJndiUrl(jndiUrl);
			dataSourceHelper.setPrincipal(jndiSecurityPrincipal);
			dataSourceHelper.setCredentials(jndiSecurityCredentials);

			// ------------
			// create the actual datasource connection

			try
			{
				// The helper is given the builder's name with "_datasource" appended, and a null
				// first argument, when the connection is requested.
				connection = dataSourceHelper.acquireConnection(null);
				// Autocommit is turned off so that rollbackConnection, which acts only on
				// non-autocommit connections, can undo anything the trial execution changed before
				// the connection is released.
				connection.setAutoCommit(false);
			}
			catch (SQLException se)
			{
				// problem creating connection
				if (connection != null)
				{
					// The connection is non-null here only if acquire succeeded and setAutoCommit
					// then threw. It is handed back to the helper so it is not held open, and any
					// failure in doing so is only logged.
					try
					{
						dataSourceHelper.releaseConnection(null, connection);
					}
					catch (Exception e)
					{
						LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, e);
					}
				}
				// Cleared so the caller sees a null result and reports the failure instead of
				// using a half-configured connection.
				connection = null;
				LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, se);
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(
							Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___89"), //$NON-NLS-1$
							builderName,
							se.getMessage()));
			}
		}
		return connection;
	}

	protected boolean releaseConnection(
		WebApp webApp,
		BuilderCall builderCall,
		String builderName,
		Connection connection)
	{
		boolean connectionReleased = true;
		try
		{
			if ((dataSourceHelper != null) && (connection != null))
			{
				// Autocommit is restored to true before the connection goes back to the helper,
				// reversing the change made in acquireConnection. Any exception, including one
				// from setAutoCommit, returns false and adds a message.
				connection.setAutoCommit(true);
				dataSourceHelper.releaseConnection(null, connection);
			}
		}
		catch (Exception e)
		{
			// problem releasing connection
			connectionReleased = false;
			LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, e);
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(
						Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___92"), //$NON-NLS-1$
						builderName,
						e.getMessage()));
		}

		return connectionReleased;
	}

	protected boolean closeStatement(
		WebApp webApp,
		BuilderCall builderCall,
		String builderName,
		PreparedStatement statement)
	{
		boolean statementClosed = true;
		try
		{
			// A null statement is a no-op that returns true, so the cleanup in
			// generateSchemaLocally can call this even when preparation never happened.
			if (statement != null)
			{
				statement.close();
			}
		}
		catch (SQLException se)
		{
			// problem closing statement
			statementClosed = false;
			LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, se);
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(
						Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___95"), //$NON-NLS-1$
						builderName,
						se.getMessage()));
		}

		return statementClosed;
	}

	protected boolean rollbackConnection(
		WebApp webApp,
		BuilderCall builderCall,
		String builderName,
		Connection connection)
	{
		boolean connectionRolledBack = true;
		try
		{
			// A null connection is a no-op. Only connections with autocommit off are rolled back,
			// and getAutoCommit can itself throw an SQLException, which is reported like a
			// rollback failure.
			if ((connection != null) && (!connection.getAutoCommit()))
			{
				connection.rollback();
			}
		}
		catch (SQLException se)
		{
			// problem rolling back
			connectionRolledBack = false;
			LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, se);
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(
						Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___98"), //$NON-NLS-1$
						builderName,
						se.getMessage()));
		}

		return connectionRolledBack;
	}

	protected PreparedStatement prepareStatement(
		WebApp webApp,
		BuilderCall builderCall,
		String builderName,
		String sqlStatement,
		Connection connection)
	{
		// Validation runs again before the helper is built. Unlike the validators, which collect
		// every problem, the parameter loops below return null at the first bad parameter after
		// adding a single message.
		PreparedStatement statement = null;
		// ------------
		// check the sql statement inputs
		if (statementInputsAreValid(webApp, builderCall, sqlStatement))
		{
			// ------------
			// get the variables from the sql statement
			String sqlText = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "SqlStatement");
			String executionTimeout = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "ExecutionTimeout");
			String concurrency = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "Concurrency");
			String scrollType = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "ScrollType");
			IXml inputParameters = SqlBuilderComm.getExportedInput(webApp, sqlStatement, "InputParameters");
			IXml outputParameters = SqlBuilderComm.getExportedInput(webApp, sqlStatement, "OutputParameters");

			// ------------
			// create and configure the statement helper
			SqlStatementHelper statementHelper = new SqlStatementHelper();
			// A non-numeric timeout makes new Integer throw NumberFormatException, which is not
			// caught here. It reaches the Throwable handler in generateSchemaLocally.
			Integer helperExecutionTimeout = (executionTimeout == null ? null : new Integer(executionTimeout));
			// Unset concurrency defaults to "ReadOnly" and unset scroll type to "Forward".
			String helperConcurrency = (concurrency == null ? "ReadOnly" : concurrency);
			String helperScrollType = (scrollType == null ? "Forward" : scrollType);
			statementHelper.setName(builderName + "_statement");
			// Field size is capped at 512, and max rows and fetch size are both 1, because the
			// result is only used for its metadata in transformData, so at most one row needs to
			// be fetched.
			statementHelper.setMaxFieldSize(new Integer(512));
			statementHelper.setMaxRows(new Integer(1));
			statementHelper.setExecutionTimeout(helperExecutionTimeout);
			statementHelper.setConcurrency(helperConcurrency);
			statementHelper.setScrollType(helperScrollType);
			statementHelper.setFetchDirection("Forward");
			statementHelper.setFetchSize(new Integer(1));

			// ------------
			// add the valid input parameters to the statement helper
			// the <InputParameters> tag may not be present
			if (inputParameters != null)
			{
				// The validation above already passed, so these checks mainly decide what gets
				// bound. They repeat the same rules but stop at the first failure.
				Iterator i = (inputParameters).getChildren().iterator();
				while (i.hasNext())
				{
					IXml parameter = (IXml) i.next();
					String position = parameter.getText("Position");
					String typeCast = parameter.getText("TypeCast");
					String sampleData = parameter.getText("SampleData");

					// ------------
					// get the position of the input parameter
					if (position != null && position.trim().length() != 0)
					{
						// check for an unresolved ${var}
						if (position.indexOf("${") > -1)
						{
							builderCall.addMessage(
								BuilderCall.SEVERITY_ERROR,
								StringUtil
									.printf(
										Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___111"), //$NON-NLS-1$
										sqlStatement));
							return null;
						}
					}
					else
					{
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___108"), //$NON-NLS-1$
									sqlStatement));
						return null;
					}

					// ------------
					// get the type cast of the input parameter
					if (typeCast != null && typeCast.trim().length() != 0)
					{
						if (typeCast.trim().equalsIgnoreCase("Custom"))
						{
							builderCall.addMessage(
								BuilderCall.SEVERITY_ERROR,
								StringUtil
									.printf(
										Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___116"), //$NON-NLS-1$
										sqlStatement));
							return null;
						}
						else if (typeCast.indexOf("${") > -1)
						{
							builderCall.addMessage(
								BuilderCall.SEVERITY_ERROR,
								StringUtil
									.printf(
										Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___119"), //$NON-NLS-1$
										sqlStatement));
							return null;
						}
					}
					else
					{
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___113"), //$NON-NLS-1$
									sqlStatement));
						return null;
					}

					// ------------
					// get the sample data for the input parameter
					if (sampleData != null && sampleData.trim().length() != 0)
					{
						// The position is parsed with new Integer, so a non-blank, resolved but
						// non-numeric position such as "first" throws NumberFormatException. The
						// sample data is passed in the third and fourth argument slots.
						statementHelper.addInputParameter(
							new Integer(position),
							typeCast,
							sampleData,
							sampleData); // dummy
					}
					else
					{
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___121"), //$NON-NLS-1$
									sqlStatement));
						return null;
					}
				}
			}

			// ------------
			// add the valid output parameters to the statement helper
			// the <OutputParameters> tag may not be present
			if (outputParameters != null)
			{
				// Output parameters have no sample data. Each one needs a resolved, non-Custom
				// position and type cast and is registered with null values. A missing
				// OutputParameters element adds none.
				Iterator i = (outputParameters).getChildren().iterator();
				while (i.hasNext())
				{
					IXml parameter = (IXml) i.next();
					String position = parameter.getText("Position");
					String typeCast = parameter.getText("TypeCast");

					// ------------
					// get the position of the output parameter
					if (position != null && position.trim().length() != 0)
					{
						// check for an unresolved ${var}
						if (position.indexOf("${") > -1)
						{
							builderCall.addMessage(
								BuilderCall.SEVERITY_ERROR,
								StringUtil
									.printf(
										Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___128"), //$NON-NLS-1$
										sqlStatement));
							return null;
						}
					}
					else
					{
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___125"), //$NON-NLS-1$
									sqlStatement));
						return null;
					}

					// ------------
					// get the type cast of the output parameter
					if (typeCast != null && typeCast.trim().length() != 0)
					{
						if (typeCast.trim().equalsIgnoreCase("Custom"))
						{
							builderCall.addMessage(
								BuilderCall.SEVERITY_ERROR,
								StringUtil
									.printf(
										Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___133"), //$NON-NLS-1$
										sqlStatement));
							return null;
						}
						else if (typeCast.indexOf("${") > -1)
						{
							builderCall.addMessage(
								BuilderCall.SEVERITY_ERROR,
								StringUtil
									.printf(
										Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___136"), //$NON-NLS-1$
										sqlStatement));
							return null;
						}
					}
					else
					{
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___130"), //$NON-NLS-1$
									sqlStatement));
						return null;
					}

					// ------------
					// add the output parameter to the statement helper
					statementHelper.addOutputParameter(
						new Integer(position),
						typeCast,
						null,
						null); // dummy values
				}
			}

			// ------------
			// set the sql statement text for the prepare statement
			statementHelper.setSqlStatement(sqlText);

			// ------------
			// prepare the statement
			statement = statementHelper.createStatement(null, connection);
		}
		// ------------
		// back to the caller
		return statement;
	}

	protected IXml transformData(
		WebApp webApp,
		BuilderCall builderCall,
		String builderName,
		String sqlTransform,
		PreparedStatement statement)
		throws SQLException
	{
		// The statement must already have been executed. The method returns null if the transform
		// inputs are invalid or there is no result set. SQLExceptions from getResultSet,
		// getMetaData or close go to the caller.
		IXml schema = null;

		// ------------
		// check the sql transform inputs
		if (transformInputsAreValid(webApp, builderCall, sqlTransform))
		{
			// get the result set and metadata out of the statement
			ResultSet resultSet = statement.getResultSet();
			// A null result set leaves metaData null, and both cases lead to the single
			// no-result-set message below.
			ResultSetMetaData metaData = ((resultSet == null) ? null : resultSet.getMetaData());
			if (metaData == null)
			{
				// no result set
				builderCall
					.addMessage(
						BuilderCall.SEVERITY_ERROR,
						Messages
							.getString("SqlToXmlSchemaBuilder.The_execution_of_the_SQL_statement_did_not_produce_a_ResultSet;_no_schema_was_generated_138")); //$NON-NLS-1$
			}
			else
			{
				// ------------
				// get the variables from the sql transform
				String xmlVariableName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "XmlVariableName");
				String schemaTargetNameSpace = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "SchemaTargetNameSpace");
				String topElementName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "TopElementName");
				String rowElementName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "RowElementName");
				String useColumnLabels = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "UseColumnLabels");

				// ------------
				// create the xml variable if it does not exist yet
				Variable xmlVariable = webApp.getVariable(xmlVariableName);
				// A missing XML variable is created with type "XMLData" so that doBuilderCall can
				// later attach the schema path to it.
				if (xmlVariable == null)
				{
					xmlVariable = webApp.addVariable(xmlVariableName, "XMLData");
				}

				// ------------
				// create the schema from the result set metadata
				SqlTransformToXmlBaseHelper transformHelper = new SqlTransformToXmlBaseHelper();
				transformHelper.setName(builderName + "_transform");
				transformHelper.setSchemaTargetNameSpace(schemaTargetNameSpace);
				transformHelper.setTopElementName(topElementName);
				transformHelper.setRowElementName(rowElementName);
				// new Boolean(String) is true only for "true" in any letter case; "yes", "1" or
				// null all give false.
				transformHelper.setUseColumnLabels(new Boolean(useColumnLabels));
				// The schema is built from the column metadata, and the XML variable's name is
				// passed along with it.
				schema = transformHelper.toXmlSchema(metaData, xmlVariable.getName());
				// Only the result set is closed here; the statement is closed by
				// generateSchemaLocally's finally block.
				resultSet.close();
			}
		}
		// ------------
		// back to the caller
		return schema;
	}

	protected IXml fetchSchemaFromServer(
		WebApp webApp,
		BuilderCall builderCall,
		String builderName,
		String sqlDataSource,
		String sqlStatement,
		String sqlTransform)
	{
		// The three validators are joined with &&, so they short-circuit. If the data source is
		// invalid, the statement and transform inputs are not checked and only the data source
		// messages appear.
		IXml schema = null;
		// ------------
		// check the builder inputs
		boolean inputsAreValid =
			(dataSourceInputsAreValid(webApp, builderCall, sqlDataSource)
				&& statementInputsAreValid(webApp, builderCall, sqlStatement) && transformInputsAreValid(
				webApp,
				builderCall,
				sqlTransform));

		if (inputsAreValid)
		{
			// ------------
			// get the variables from the data source, sql statement and sql transform
			String dataSourceName = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourceName");
			String dataSourceUser = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourceUser");
			String dataSourcePassword = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "DataSourcePassword");
			String jndiContextFactory = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiContextFactory");
			String jndiUrl = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiUrl");
			String jndiSecurityPrincipal = SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiSecurityPrincipal");
			String jndiSecurityCredentials =
				SqlBuilderComm.getExportedInputText(webApp, sqlDataSource, "JndiSecurityCredentials");
			String sqlText = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "SqlStatement");
			String executionTimeout = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "ExecutionTimeout");
			String concurrency = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "Concurrency");
			String scrollType = SqlBuilderComm.getExportedInputText(webApp, sqlStatement, "ScrollType");
			String xmlVariableName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "XmlVariableName");
			String createVerboseXml = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "CreateVerboseXml");
			String schemaTargetNameSpace = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "SchemaTargetNameSpace");
			String topElementName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "TopElementName");
			String rowElementName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "RowElementName");
			String useColumnLabels = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "UseColumnLabels");

			// ------------
			// create the xml variable if it does not exist yet
			Variable xmlVariable = webApp.getVariable(xmlVariableName);
			if (xmlVariable == null)
			{
				xmlVariable = webApp.addVariable(xmlVariableName, "XMLData");
			}

			// ------------
			// call the server to find the schema
			SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getSchemaForSqlServiceInstance();
			serviceInstance.addParameter("ds_DataSourceName", dataSourceName);
			serviceInstance.addParameter("ds_JndiContextFactory", jndiContextFactory);
			serviceInstance.addParameter("ds_JndiUrl", jndiUrl);
			serviceInstance.addParameter("ds_JndiSecurityPrincipal", jndiSecurityPrincipal);
			serviceInstance.addParameter("ds_JndiSecurityCredentials", jndiSecurityCredentials);
			serviceInstance.addParameter("ds_DataSourceUser", dataSourceUser);
			serviceInstance.addParameter("ds_DataSourcePassword", dataSourcePassword);
			serviceInstance.addParameter("stmt_SqlStatement", sqlText);
			serviceInstance.addParameter("stmt_AutoCreateInputs", "AutoCreateDistinctVariables");
			serviceInstance.addParameter("stmt_ExecutionTimeout", executionTimeout);
			serviceInstance.addParameter("stmt_Concurrency", concurrency);
			serviceInstance.addParameter("stmt_ScrollType", scrollType);
			serviceInstance.addParameter("xform_CreateVerboseXml", createVerboseXml);
			serviceInstance.addParameter("xform_TopElementName", topElementName);
			serviceInstance.addParameter("xform_RowElementName", rowElementName);
			serviceInstance.addParameter("xform_UseColumnLabels", useColumnLabels);
			serviceInstance.addParameter("xform_SchemaTargetNameSpace", schemaTargetNameSpace);

			// The service's warnings and errors are copied to builderCall after the call whether
			// or not a schema came back, so server-side problems appear on the builder.
			schema = serviceInstance.invoke();
			showMessages(
				builderCall,
				serviceInstance.getWarningMessages(),
				serviceInstance.getErrorMessages());
		}
		return schema;
	}

	public IXml generateSchemaLocally(
		WebApp webApp,
		BuilderCall builderCall,
		String builderName,
		String sqlDataSource,
		String sqlStatement,
		String sqlTransform)
	{
		// Runs acquire, prepare, callable check, execute and transform as one else-if chain. Each
		// failure adds a message naming that step and returns null. Any exception is reported by
		// the catch. The finally block always cleans up, including after the early returns inside
		// the try.
		IXml schema = null;
		// ------------
		// check the builder inputs
		boolean inputsAreValid =
			(dataSourceInputsAreValid(webApp, builderCall, sqlDataSource)
				&& statementInputsAreValid(webApp, builderCall, sqlStatement) && transformInputsAreValid(
				webApp,
				builderCall,
				sqlTransform));

		if (inputsAreValid)
		{
			// Both variables start as null so the finally block can pass them to the cleanup
			// helpers even when an early step fails.
			Connection connection = null;
			PreparedStatement statement = null;
			try
			{
				// ------------
				// create and connect to the data source
				if ((connection = acquireConnection(webApp, builderCall, builderName, sqlDataSource)) == null)
				{
					// problem acquiring connection
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___141"), //$NON-NLS-1$
								builderName,
								sqlDataSource));
					// Returning from inside the try still runs the finally block. The statement is
					// null at this point, so closeStatement does nothing, and rollback and release
					// also skip a null connection.
					return schema;
				}

				// ------------
				// prepare the statement
				else if ((statement = prepareStatement(webApp, builderCall, builderName, sqlStatement, connection)) == null)
				{
					// problem preparing statement
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___144"), //$NON-NLS-1$
								builderName,
								sqlStatement));
					// prepareStatement has already added a message naming the exact problem; this
					// one adds the builder and statement names.
					return schema;
				}

				// ------------
				// if this is callable, do not generate the schema
				else if (statement instanceof CallableStatement)
				{
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___147"), //$NON-NLS-1$
								builderName,
								sqlStatement));
					// A callable statement is rejected even after it was prepared successfully, so
					// no procedure is executed just to obtain metadata.
					return schema;
				}

				// ------------
				// check for a result set
				else if (!statement.execute()) // might throw an Exception from errors in execution
				{
					// execute() returned false, so the first result is not a result set. Under
					// JDBC an update count of -1 means there are no results at all, which gets its
					// own message.
					if (statement.getUpdateCount() > -1)
					{
						// the statement produced an update count instead of a result set
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___150"), //$NON-NLS-1$
									builderName,
									sqlStatement));
					}
					else
					{
						// no more results
						builderCall.addMessage(
							BuilderCall.SEVERITY_ERROR,
							StringUtil
								.printf(
									Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___153"), //$NON-NLS-1$
									builderName,
									sqlStatement));
					}
					return schema;
				}

				// --------
				// transform the result set metadata into a schema
				else if ((schema = transformData(webApp, builderCall, builderName, sqlTransform, statement)) == null)
				{
					// no schema produced
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___156"), //$NON-NLS-1$
								builderName,
								sqlStatement));
					// transformData returns null both for invalid transform inputs and for a
					// missing result set, and has already explained which one; this adds a generic
					// failure message.
					return schema;
				}
			}
			catch (Throwable t)
			{
				// catch any stray Exceptions here
				LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, t);
				// Catches any Throwable, including NumberFormatException from prepareStatement and
				// SQLException from execute or transformData. schema keeps whatever value it had,
				// which is null unless the transform already succeeded.
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(
							Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___159"), //$NON-NLS-1$
							builderName,
							t.getMessage()));
			}
			finally
			{
				// ------------
				// clean up the connection and the statement
				closeStatement(webApp, builderCall, builderName, statement);
				// The order is: close the statement, roll back with autocommit still off, then
				// release, which also turns autocommit back on. Releasing first would turn
				// autocommit on before the rollback, and the rollback would then be skipped.
				rollbackConnection(webApp, builderCall, builderName, connection);
				releaseConnection(webApp, builderCall, builderName, connection);
			}
		}
		return schema;
	}

	protected boolean restoreSchema(
		WebApp webApp,
		BuilderCall builderCall,
		String builderName,
		String sqlTransform,
		IXml cachedSchema)
	{
		// ------------
		// get the variables from the sql transform
		String xmlVariableName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "XmlVariableName");
		String schemaVariableName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "SchemaVariableName");
		String topElementName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "TopElementName");

		// validate name of xml variable
		if (xmlVariableName == null || xmlVariableName.trim().length() == 0)
		{
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Transform_builder___162"), //$NON-NLS-1$
					sqlTransform));
			// Each invalid-name case returns at once, so at most one message is added and nothing
			// is registered.
			return false;
		}
		else if (xmlVariableName.indexOf("${") > -1)
		{
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___165"), //$NON-NLS-1$
					sqlTransform));
			return false;
		}

		// validate schema variable name
		if (schemaVariableName == null || schemaVariableName.trim().length() == 0)
		{
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Transform_builder___167"), //$NON-NLS-1$
					sqlTransform));
			return false;
		}
		else if (schemaVariableName.indexOf("${") > -1)
		{
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(Messages.getString("SqlToXmlSchemaBuilder.SQL_Statement_builder___170"), //$NON-NLS-1$
					sqlTransform));
			return false;
		}

		// create the xml variable if it does not exist yet
		Variable xmlVariable = webApp.getVariable(xmlVariableName);
		if (xmlVariable == null)
		{
			xmlVariable = webApp.addVariable(xmlVariableName, "XMLData");
		}

		// report a schema that already exists under this name
		if (webApp.getSchema(schemaVariableName) != null)
		{
			// An existing schema with this name is reported as an error, and execution then
			// continues to the addSchema call below.
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				StringUtil
					.printf(
						Messages.getString("SqlToXmlSchemaBuilder.A_schema_named___172"), schemaVariableName)); //$NON-NLS-1$
		}

		webApp.addSchema(schemaVariableName, cachedSchema.toString(), "");
		// The path is the schema name, a slash and the top element name; for example schema
		// "orderSchema" with top element "Orders" gives "orderSchema/Orders".
		xmlVariable.setSchemaPath(schemaVariableName + "/" + topElementName);

		return true;
	}

	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs)
	{
		// ------------
		// get the inputs for this builder
		String builderName = builderInputs.getString("Name", null); //$NON-NLS-1$
		String generateSchema = builderInputs.getString("GenerateSchema", null); //$NON-NLS-1$
		String statementType = builderInputs.getString("StatementType", null); //$NON-NLS-1$
		// Comparison ignores case. Any other value, including null, takes the transaction-step
		// path, where all three builder names come from one string.
		boolean isSqlStatement = "IndividualSqlStatement".equalsIgnoreCase(statementType);

		// ------------
		// bad builder name
		if (!SqlUtilities.isValidJavaIdentifier(builderName))
		{
			builderCall
				.addMessage(
					BuilderCall.SEVERITY_ERROR,
					StringUtil
						.printf(
							Messages.getString("SqlToXmlSchemaBuilder.The_builder_name___180"), builderName)); //$NON-NLS-1$
			return;
		}

		// ------------
		// cache management

		// remove the previously exported XmlSchema
		builderInputs.removeValue("XmlSchema"); //$NON-NLS-1$
		// remove the previously exported XmlSchemaCacheKey
		builderInputs.removeValue("XmlSchemaCacheKey"); //$NON-NLS-1$

		// ------------
		// rewrite of the Never choice into OnlyWhenSQLBuilderChangesAreDetected
		if ("Never".equalsIgnoreCase(generateSchema))
		{
			// The stored value is rewritten in builderInputs and a warning is added. After the
			// rewrite the value matches neither OnDesignerRegen nor OnEveryRegen, so a schema is
			// generated only when nothing is cached for the key.
			generateSchema = "OnlyWhenSQLBuilderChangesAreDetected";
			builderInputs.setString("GenerateSchema", generateSchema);
			builderCall
				.addMessage(
					BuilderCall.SEVERITY_WARNING,
					Messages
						.getString("SqlToXmlSchemaBuilder.Your_builder_is_being_upgraded_to_use_the_new___smart_update___feature_for_schema_generation_187")); //$NON-NLS-1$
		}

		// ------------
		// next, get the inputs for the datasource, sql statement, and sql transform
		// this list may change depending on the type of builder
		String sqlDataSource = builderInputs.getString("SqlDataSource", null); //$NON-NLS-1$
		String sqlStatement = builderInputs.getString("SqlStatement", null); //$NON-NLS-1$
		String sqlTransform = builderInputs.getString("SqlTransform", null); //$NON-NLS-1$
		String sqlTransactionStep = builderInputs.getString("SqlTransactionStep", null); //$NON-NLS-1$

		if (isSqlStatement)
		{
			// All three required names are checked before returning, so every missing one is
			// reported at once. The transform name is tested without trim, so a whitespace-only
			// value passes this check.
			boolean isError = false;
			if (sqlDataSource == null || sqlDataSource.trim().length() == 0)
			{
				builderCall
					.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___192"), //$NON-NLS-1$
								builderName));
				isError = true;
			}
			if (sqlStatement == null || sqlStatement.trim().length() == 0)
			{
				builderCall
					.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___194"), //$NON-NLS-1$
								builderName));
				isError = true;
			}
			if (sqlTransform == null || sqlTransform.length() == 0)
			{
				builderCall
					.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___196"), //$NON-NLS-1$
								builderName));
				isError = true;
			}
			// ------------
			// make sure that all the necessary inputs were provided
			if (isError)
			{
				return;
			}
		}
		else
		{
			if (sqlTransactionStep == null || sqlTransactionStep.trim().length() == 0)
			{
				builderCall
					.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages.getString("SqlToXmlSchemaBuilder.SQL_to_XML_Schema_builder___198"), builderName)); //$NON-NLS-1$
				// Without a transaction step there is nothing to parse, so the call ends after one
				// error.
				return;
			}
			// get the inputs from the sql transaction step
			sqlDataSource = getInput("DataSource:", sqlTransactionStep); //$NON-NLS-1$
			sqlStatement = getInput("Statement:", sqlTransactionStep); //$NON-NLS-1$
			sqlTransform = getInput("Transform:", sqlTransactionStep); //$NON-NLS-1$
		}

		// The key reflects the current exported inputs of the three builders, so editing any of
		// the key's inputs misses the cache and forces regeneration.
		String cachedSchemaKey = getCacheKey(webApp, builderInputs, sqlDataSource, sqlStatement, sqlTransform);
		IXml cachedSchema = builderCall.getCacheData(cachedSchemaKey);

		// ------------
		// decide if a schema has to be generated: on designer regen at design time,
		// on every regen, or when no schema is cached for the key built above
		boolean schemaMustBeGenerated =
			("OnDesignerRegen".equalsIgnoreCase(generateSchema)) && genContext.isDesignTime()
				|| "OnEveryRegen".equalsIgnoreCase(generateSchema)
				|| cachedSchema == null;

		// && binds tighter than ||, so OnDesignerRegen forces generation only at design time.
		// Example: OnDesignerRegen at run time with a cached schema restores it, OnEveryRegen
		// always generates, and any other value generates only when the cache lookup returned
		// null.
		if (schemaMustBeGenerated)
		{
			// The cache is cleared before generation; setCacheData below stores a schema only when
			// generation succeeds.
			builderCall.clearCacheData(null);

			IXml generatedSchema = null;
			// At design time the schema comes from the metadata service, after a local statement
			// check so that bad statement inputs are caught before any request is made. At run
			// time it is built locally over JDBC.
			if (genContext.isDesignTime())
			{
				// determine if we have valid inputs locally

				if (!statementInputsAreValid(webApp, builderCall, sqlStatement))
				{
					// catch bad sql statement builders before calling the server
					builderCall
						.addMessage(
							BuilderCall.SEVERITY_ERROR,
							Messages
								.getString("SqlToXmlSchemaBuilder.Aborting_schema_generation_due_to_one_or_more_errors_with_builder_inputs_205")); //$NON-NLS-1$
				}
				else if ((generatedSchema =
					fetchSchemaFromServer(webApp, builderCall, builderName, sqlDataSource, sqlStatement, sqlTransform)) == null)
				{
					// fetch the schema from the server
					builderCall
						.addMessage(
							BuilderCall.SEVERITY_ERROR,
							Messages
								.getString("SqlToXmlSchemaBuilder.Did_not_receive_an_XML_schema_from_the_server;_check_the_server__s_log_for_schema_generation_error_messages_206")); //$NON-NLS-1$
				}
			}
			else if ((generatedSchema =
				generateSchemaLocally(webApp, builderCall, builderName, sqlDataSource, sqlStatement, sqlTransform)) == null)
			{
				// try to generate the schema locally
				builderCall
					.addMessage(
						BuilderCall.SEVERITY_ERROR,
						Messages
							.getString("SqlToXmlSchemaBuilder.Could_not_generate_an_XML_schema_on_the_server;_check_the_event_log_for_schema_generation_error_messages_207")); //$NON-NLS-1$
			}

			// save the generated schema to the schema variables
			if (generatedSchema != null)
			{
				// get the schema and xml variable names and other inputs
				String schemaVariableName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "SchemaVariableName");
				String xmlVariableName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "XmlVariableName");
				String topElementName = SqlBuilderComm.getExportedInputText(webApp, sqlTransform, "TopElementName");

				// get the xml variable if necessary
				Variable xmlVariable = webApp.getVariable(xmlVariableName);

				// As in restoreSchema, a duplicate schema name is reported as an error and
				// addSchema is still called.
				if (webApp.getSchema(schemaVariableName) != null)
				{
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						StringUtil
							.printf(
								Messages
									.getString("SqlToXmlSchemaBuilder.A_schema_named___208"), schemaVariableName)); //$NON-NLS-1$
				}

				webApp.addSchema(schemaVariableName, generatedSchema.toString(), "");
				// The guard skips setting the schema path when no variable with that name exists
				// in the web app.
				if (xmlVariable != null)
				{
					xmlVariable.setSchemaPath(schemaVariableName + "/" + topElementName);
				}

				// save the schema in the builder call's cache under the computed key
				builderCall.setCacheData(cachedSchemaKey, generatedSchema);
			}
		}
		else
		{
			// The cached schema is reapplied through the same registration steps, and its boolean
			// result is not checked here.
			restoreSchema(webApp, builderCall, builderName, sqlTransform, cachedSchema);
		}
	}
}
