package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SqlTransactionBuilder implements WebAppBuilder
{
	/**
	 * The generated code instantiates this concrete class, while the linked variable is typed with
	 * the interface below.
	 */
	public static final String helperClass = "com.valvatia.builders.webapp.methods.SqlTransactionHelper";
	public static final String helperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlTransaction";

	public static final String eventName = "SqlTransactionBuilderEvent";
	/**
	 * Its presence in the WebApp is the test for whether the event has already been declared.
	 */
	public static final String eventFireMethod = "fireTargetedSqlTransactionBuilderEvent";
	public static final String executeEventSubtypeName = "Execute";
	public static final String commitEventSubtypeName = "Commit";
	public static final String rollbackEventSubtypeName = "Rollback";


	/**
	 * Returns null for null or all-whitespace input. Any other value is returned untouched and not
	 * trimmed, so " x " stays " x ".
	 */
	protected static String suppressBlankString( String value )
	{
		if ((value != null) && (value.trim().length() == 0) )
			return null;
		return value;
	}


	/**
	 * Helper method to check for a shared XmlVariable on any SQL Transform
	 * input of any transaction step and register a normal dependency on that
	 * Variable if it exists.
	 * @param webApp
	 * @param builderCall
	 * @param builderName
	 * @param transactionSteps
	 */
	protected static void registerTransformDependencies( WebApp webApp, BuilderCall builderCall, String builderName, IXml transactionSteps )
	{
		// First, be sure this builder call even defines some steps
		if (transactionSteps == null)
			return;

		// While registering dependencies, add any necessary messages
		// about shared/non-shared SQL Transforms.
		Set stepWiseTransformDependencies = new HashSet();
		// A Set, so steps that share one transform and its variable produce identical text and
		// that warning is reported only once. For example, three steps sharing transform T give a
		// single warning, not two.
		Set stepWarningMessages = new HashSet();

		// Look at each transaction step and, if its TransformName input is
		// valid, and that Transform is using an XmlVariable, then we
		// mark that XmlVariable as "dependent" on the current builder.
		Iterator i = transactionSteps.getChildren().iterator();
		while (i.hasNext())
		{
			IXml parameter = (IXml) i.next();

			String transformName = suppressBlankString( parameter.getText("TransformName") );

			// Try to pre-fetch this transform's exported XmlVariable name
			String transformVariableName = SqlBuilderComm.getExportedInputText(webApp, transformName, "XmlVariableName");
			// A null name means the transform exports no XmlVariableName. Such a step adds no
			// dependency and no warning.
			if (transformVariableName != null)
			{
				// Let's check that this transform variable isn't shared
				// by more than one step of this builder
				if (!stepWiseTransformDependencies.add(transformVariableName))
				{
					// This transform variable is being shared across more than
					// one step of this builder call.  Report a warning.
					String message = StringUtil.printf( Messages.getString("SqlTransactionBuilder.This_builder_is_sharing_SQL_Transform___001"), transformName, transformVariableName);
					stepWarningMessages.add(message);
				}

				Variable transformVariable = webApp.getVariable(transformVariableName);

				// Mark this transform variable as a "normal" dependency of the current builder
				SqlBuilderComm.markAsDependent(builderName, transformVariable);

				// If the current Variable artifact happens to be a shared XmlVariable, then
				// add a small message reporting potential issues sharing shared XmlVariables.
				if (SqlBuilderComm.artifactIsShared(transformVariable))
				{
					String message = StringUtil.printf( Messages.getString("SqlTransactionBuilder.This_builder_appears_to_be_sharing_SQL_Transform___495"), transformName, transformVariableName);
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
				}
			}
		}

		// Now, finally, add any warning messages about sharing SQL Transform objects.
		Iterator i2 = stepWarningMessages.iterator();
		// Sharing warnings are added only after every step is examined. They come out in HashSet
		// order, not step order.
		while (i2.hasNext())
		{
			String message = (String) i2.next();
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
		}
	}


	/**
	 * Generates transaction step setup code block into the given method code buffer.
	 * @param methodBody Will receive normal Java statements that setup the transaction helper's list of steps.
	 * @param transactionSteps An Xml document describing each transaction step.  May be null.
	 * @param webApp
	 */
	protected static void generateTransactionStepCalls( StringBuffer methodBody, IXml transactionSteps, WebApp webApp, BuilderCall builderCall )
	{
		// With no steps, no addTransactionStep calls are generated, but the refresh method still
		// gets all its setter calls.
		if (transactionSteps == null)
			return;

		List parameterList = transactionSteps.getChildren();

		Iterator i = parameterList.iterator();
		while (i.hasNext())
		{
			// Get this step's name
			IXml parameter = (IXml) i.next();
			String stepName = parameter.getText("StepName");
			String dataSourceName = parameter.getText("DataSourceName");
			String statementName = parameter.getText("StatementName");
			String transformName = parameter.getText("TransformName");

			// Make sure that all of the appropriate fields are set for this step definition
			if ((stepName == null) || (stepName.trim().length() == 0) )
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SqlTransactionBuilder.The___Step_Name___input_must_be_given_when_a_transaction_step_is_defined;_ignoring_the_invalid_step_12"));
				continue;
			}

			if ((dataSourceName == null) || (dataSourceName.trim().length() == 0) )
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlTransactionBuilder.The___DataSource_Name___input_must_be_given_when_a_transaction_step_is_defined;_ignoring_the_invalid_step_named___13"), stepName) );
				continue;
			}

			// A data source name must name an existing WebApp variable, not merely be non-blank.
			if (webApp.getVariable(dataSourceName) == null)
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlTransactionBuilder.The___DataSource_Name___input_of___15"), dataSourceName, stepName) );
				continue;
			}

			if ((statementName == null) || (statementName.trim().length() == 0) )
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlTransactionBuilder.The___Statement_Name___input_must_be_given_when_a_transaction_step_is_defined;_ignoring_the_invalid_step_named___18"), stepName) );
				continue;
			}

			if (webApp.getVariable(statementName) == null)
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlTransactionBuilder.The___Statement_Name___input_of___20"), statementName, stepName) );
				continue;
			}

			// The transform is optional. A blank or null name skips these checks and is still
			// passed through as the fourth argument.
			if ((transformName != null) && (transformName.trim().length() > 0))
			{
				Variable transformVariable = webApp.getVariable(transformName);
				Method transformMethod = webApp.getMethod(transformName);
				// A transform may be either a variable or a method. When a method of that name
				// exists, it must also pass isTransformMethod, even if a variable with the same
				// name exists.
				if ((transformVariable == null) && (transformMethod == null))
				{
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlTransactionBuilder.The___Transform_Name___input_of___23"), transformName, stepName) );
					continue;
				}

				if ((transformMethod != null) && (!SqlBuilderComm.isTransformMethod(transformMethod)))
				{
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlTransactionBuilder.The___Transform_Name___input_of___26"), transformName, stepName));
					continue;
				}
			}

			// Add a single call to the helper to register this step in this transaction
			methodBody.append("  ").append("helper.addTransactionStep( ");
			// The argument order is step, data source, statement, transform; keep it in step with
			// the helper's addTransactionStep signature.
			methodBody.append( webApp.generateIndirectReference(stepName, "String") );
			methodBody.append( ", " ).append( webApp.generateIndirectReference(dataSourceName, "Object") );
			methodBody.append( ", " ).append( webApp.generateIndirectReference(statementName, "Object") );
			methodBody.append( ", " ).append( webApp.generateIndirectReference(transformName, "Object") );
			methodBody.append( " );\n");
		}
	}


	/**
	 * Generates a linked helper variable, a hidden create method, and a hidden refresh method
	 * holding the per-call settings and steps. It then declares the event if needed and exports
	 * the inputs.
	 */
	public void doBuilderCall( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
	{
		/*
		 * Step 1:  Grab each of the inputs we'll need from both the current inputs
		 * and from the exported inputs of other builder calls, if needed.
		 */

		String builderName = builderInputs.getString( "Name", null );
		// The name becomes the linked variable name and the prefix of both generated method names.
		// For example, "Txn" gives "Txn_createHelper" and "Txn_refreshHelper". An invalid name
		// therefore aborts the call before anything is generated.
		if (!SqlUtilities.isValidJavaIdentifier(builderName))
		{
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf( Messages.getString("SqlTransactionBuilder.The_builder_name___36"), builderName) );
			return;
		}

		String isolationLevel = builderInputs.getString( "IsolationLevel", null );
		IXml transactionSteps = builderInputs.getXml( "TransactionSteps", null );
		// Dependencies are registered from the raw steps before any step is validated, so a step
		// that is later skipped still records its transform dependency.
		registerTransformDependencies(webApp, builderCall, builderName, transactionSteps);

		String timeoutPeriod = builderInputs.getString( "TimeoutPeriod", null );
		String timeoutAction = builderInputs.getString( "TimeoutAction", null );
		String logSqlWarnings = builderInputs.getString( "LogSqlWarnings", null );
		String logServerStats = builderInputs.getString( "LogServerStats", null );

		String fireExecutionEvents = builderInputs.getString( "FireExecutionEvents", null );
		String fireCommitEvents = builderInputs.getString( "FireCommitEvents", null );
		String fireRollbackEvents = builderInputs.getString( "FireRollbackEvents", null );


		/*
		 * Step 2:  Do some upfront, cheap error checking
		 */
		if ((timeoutPeriod != null) && (timeoutAction == null))
		{
			// Reported, but generation still continues; the helper simply receives a null timeout
			// action.
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlTransactionBuilder.The___Timeout_Action___input_must_be_given_when___Timeout_Period___is_given_47") );
		}

		// Check options, while defaulting them to given values - we'll just generate
		// the final "set" values here, generating indirect references for local variables
		// during the final generation.
		timeoutPeriod = SqlUtilities.validateZeroOrGreater( builderCall, timeoutPeriod, Messages.getString("SqlTransactionBuilder.If_given,_the___Timeout_Period___input_must_be_a_number_greater_than_or_equal_to_zero_48"), null );

		/*
		 * Step 3:  Generate the transaction helper as a linked object variable.
		 */

		// First, generate method names for the method that creates the transaction helper
		String createHelperMethodName = new StringBuffer().append( builderName ).append("_createHelper").toString();

		// ...and generate method names for the transaction refresh method, whose
		// name is handed to the helper.
		String refreshHelperMethodName = new StringBuffer().append(builderName).append("_refreshHelper").toString();

		// Next, setup the createHelperMethod; the name of the refresh method is
		// passed to the helper before its initialize() method is called.
		Method method = webApp.addMethod( createHelperMethodName );
		method.addImport(helperClass);
		method.setReturnType("Object");

		StringBuffer methodBody = new StringBuffer("{\n");

		methodBody.append("  ").append(helperClass).append(" helper = new ").append(helperClass).append("();\n");
		// The name is spliced into a string literal without escaping. This relies on the
		// identifier check above.
		methodBody.append("  helper.setName( \"").append(builderName).append("\" );\n");
		methodBody.append("  helper.setRefreshMethodName( \"").append(refreshHelperMethodName).append("\" );\n");

		methodBody.append("  helper.initialize( webAppAccess );\n");

		methodBody.append("  return helper;\n}");
		method.setBody(methodBody.toString());
		method.setHidden(true); // Hide the createHelperMethod

		// Next, add our variable; besides supplying an instantiation method
		// via setInstantiateMethod(), we also set its persist flag.
		Variable variable = webApp.addLinkedObjectVariable( builderName, helperInterfaceClass );
		// The helper is built lazily by the hidden create method, which returns it as Object.
		variable.setInstantiateMethod( createHelperMethodName );
		variable.setPersistFlag(1);


		/*
		 * Step 4:  Generate the transaction refresh method, which contains all of
		 * the builder-call specific variable settings.
		 */
		method = webApp.addMethod( refreshHelperMethodName );
		method.addImport(helperClass);
		method.setReturnType("void");
		// The parameter is typed as the concrete helper class, while the linked variable is
		// declared with the interface type.
		method.addArgument("helper", helperClass);

		methodBody = new StringBuffer("{\n");

		// Generate all setter method calls, coded directly as literal values or
		// as indirect variable references.
		methodBody.append("  ").append("helper.setIsolationLevel( ").append(webApp.generateIndirectReference(isolationLevel, "String")).append(" );\n");
		methodBody.append("  ").append("helper.setTimeoutPeriod( ").append(webApp.generateIndirectReference(timeoutPeriod, "Integer")).append(" );\n");
		methodBody.append("  ").append("helper.setTimeoutAction( ").append(webApp.generateIndirectReference(timeoutAction, "String")).append(" );\n");
		methodBody.append("  ").append("helper.setLogSqlWarnings( ").append(webApp.generateIndirectReference(logSqlWarnings, "Boolean")).append(" );\n");
		methodBody.append("  ").append("helper.setLogServerStats( ").append(webApp.generateIndirectReference(logServerStats, "Boolean")).append(" );\n");
		methodBody.append("  ").append("helper.setFireExecutionEvents( ").append(webApp.generateIndirectReference(fireExecutionEvents, "Boolean")).append(" );\n");
		methodBody.append("  ").append("helper.setFireCommitEvents( ").append(webApp.generateIndirectReference(fireCommitEvents, "Boolean")).append(" );\n");
		methodBody.append("  ").append("helper.setFireRollbackEvents( ").append(webApp.generateIndirectReference(fireRollbackEvents, "Boolean")).append(" );\n");

		// Now, generate the transaction step setup calls, which are individually
		// computed and checked.
		generateTransactionStepCalls(methodBody, transactionSteps, webApp, builderCall);
		
		// This closes the refresh method only after the step calls, so those calls land inside its
		// body.
		methodBody.append("}");

		method.setBody(methodBody.toString());
		method.setHidden(true);


		/*
		 * Step 5:  Declare the WebApp event if it isn't defined yet and
		 * any kind of event firing is enabled.
		 */
		boolean eventUndefined = webApp.getMethod(eventFireMethod) == null;
		// These read the inputs as booleans defaulting to false. The event is declared only when
		// at least one kind of event firing is enabled.
		if (eventUndefined && (builderInputs.getBoolean("FireExecutionEvents", false) ||
				                   builderInputs.getBoolean("FireCommitEvents", false) ||
				                   builderInputs.getBoolean("FireRollbackEvents", false)) )
		{
			// The event signature is undefined, so define its arguments.
			IXml arguments = XmlUtil.create("Arguments");
			IXml argument;

			// The argument order is builderName, eventSubtype, step; all three are Strings.
			argument = arguments.addChildElement("Argument");
			argument.addChildWithText("Name", "builderName");
			argument.addChildWithText("Type", "String");

			argument = arguments.addChildElement("Argument");
			argument.addChildWithText("Name", "eventSubtype");
			argument.addChildWithText("Type", "String");

			argument = arguments.addChildElement("Argument");
			argument.addChildWithText("Name", "step");
			argument.addChildWithText("Type", "String");

			EventDeclaration event = new EventDeclaration( builderCall, genContext );
			event.setName(eventName);
			event.setEventName(eventName);
			event.setArguments(arguments);
			event.invokeBuilder();
		}


		/*
		 * Step 6:  Export any information that is needed to be used by
		 * other builders.
		 */
		SqlBuilderComm.export( webApp, builderName, builderInputs );
	}
}
