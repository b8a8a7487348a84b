package com.valvatia.builders.webapp.service;

import com.valvatia.builders.webapp.api.CacheControl;
import com.valvatia.builders.webapp.api.ErrorHandler;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImplDesignTime;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * Generates the implementation for an operation.
 */
public class OperationGenerator {

	private static final String POST_EXECUTE = "PostExecute"; //$NON-NLS-1$
	private static final String PRE_EXECUTE = "PreExecute"; //$NON-NLS-1$
	static final String INPUTS_NAME = "inputs"; //$NON-NLS-1$
	static final String RESULTS_NAME = "results"; //$NON-NLS-1$
	static final String RESULTS_REF = "${Results/"; //$NON-NLS-1$  // Special reference to access output data. 
	static final String ARGUMENTS_REF = "${Arguments/"; //$NON-NLS-1$ // Special reference to access input data.
	static final String STRUCT_VAR_SUFFIX = "TargetInputStructure"; //$NON-NLS-1$

	OperationMetadata omd;
	ServiceMetadata serviceMetadata;
	BuilderCall builderCall;
	WebApp webApp;
	boolean targetIsDataService = false;
	String operationName;
	String targetOperationName;
	String targetMethodName = null;
	String targetInputVariableName;
	String targetResultVariableName;

	DataService dataService;
	String inputVariableName;
	String resultVariableName;
	String executeMethodName;
	String setResultsMethodName;
	String initInputsMethodName;
	String inputSchemaPath;
	String resultSchemaPath;
	boolean singleXmlArgument;
	boolean isUnsupportedMethodResult;
	boolean isPrimitiveMethodResult;

	public final int FROMOPERATION = 0;
	public final int MANUAL = 1;
	public final int SPECIFY = 2;
	public final int NONE = 3;

	int resultSchemaHandling = NONE;
	int inputSchemaHandling = NONE;
	ServiceSchema inputSchema; // Data structure of the exposed actions inputs, sample data used when data service
								// variables are created.
	ServiceSchema resultSchema; // Data structure of the exposed actions results, sample data used when data service
								// variables are created.
	ServiceSchema targetInputSchema; // Data structure of the called actions inputs, source of sample data when the
										// Input structure is auto generated.
	ServiceSchema targetResultSchema; // Data structure of the called actions results.

	public OperationGenerator(OperationMetadata omd) {
		this.omd = omd;
		this.serviceMetadata = omd.getServiceMetadata();

		this.operationName = omd.getOperationName();
		this.targetOperationName = omd.getTargetOperation();

		this.builderCall = omd.getBuilderCall();
		this.webApp = serviceMetadata.getWebApp();
	}

	/**
	 * Initialization must come first: it resolves the data service and sets every generated method
	 * and variable name used below. On failure it has already added an error message, so nothing
	 * is generated.
	 */
	public void generateImplementation() {
		if (!initializeAndCheckInputs())
			return;
		addServiceOperation();

		if (omd.getServiceMetadata().getGenContext().isDesignTime()) {
			WebAppImplDesignTime webAppImpl;

			webAppImpl = (WebAppImplDesignTime) webApp;
			String builderId = omd.getBuilderCall().getBuilderCallID();
			GenElement webAppGenElement = webAppImpl.getGenElement();
			GenElement serviceElement = webAppGenElement.getChildElement("Data Service", //$NON-NLS-1$
					serviceMetadata.getServiceName());
			OperationDomainObject operationDomainObject = new OperationDomainObject(webApp, omd, dataService);
			serviceElement.addChildDomainObject(null, operationName, builderId, operationDomainObject);

		}

		createParametersAndSchemas();
		createMethods();
		// The cache control builder is added only under the same condition that created the Cached
		// method.
		if (omd.isOutputCached() && resultVariableName != null) {
			addCacheControlBuilder();
		}

		createEventDeclarations();
		createEventHandlers();
	}

	/*
	 * Create webapp variables for the input and result variables.
	 */
	void createParametersAndSchemas() {

		if (inputSchemaHandling != NONE) {
			if (inputSchema != null && inputSchemaPath == null) {
				if (inputSchema.isValid()) {
					String schemaName = omd.getOperationName() + "InputSchema"; //$NON-NLS-1$

					String schemaXml = makeSchema(inputSchema, schemaName);

					webApp.addSchema(schemaName, schemaXml, null);
					// The path has the form schemaName/elementName; for operation "getOrders" with
					// element "Orders" it is "getOrdersInputSchema/Orders".
					inputSchemaPath = schemaName + "/" + inputSchema.getElementName(); //$NON-NLS-1$
				}
			}

			Variable inputVar = webApp.addVariable(inputVariableName, "XMLData"); //$NON-NLS-1$
			inputVar.setSchemaPath(inputSchemaPath);
		}

		if (targetInputVariableName != null) {
			Variable inputStructVar = webApp.addVariable(operationName + STRUCT_VAR_SUFFIX, "XMLData"); //$NON-NLS-1$
			inputStructVar.setHidden(true);
			// The value 2 is passed as given to setPersistFlag.
			inputStructVar.setPersistFlag(2);
			IXml struct = null;

			String targetInputSchemaPath = targetInputSchema == null ? null : targetInputSchema.getSchemaPath();
			if (targetInputSchemaPath != null) {
				// Generate XML using type definitions if they are available.
				try {
					inputStructVar.setSchemaPath(targetInputSchemaPath);
					struct = SchemaSampleData.create(webApp, targetInputSchemaPath,
							getTargetNamespace(targetInputSchemaPath), "ins", false); //$NON-NLS-1$
				} catch (Throwable t) {
				}
			}

			if (struct == null) {
				// targetInputSchema is non-null whenever targetInputVariableName is set, since
				// both are assigned together during initialization.
				struct = XmlUtil.create(targetInputSchema.getElementName());
				String ns = getTargetNamespace(targetInputSchema.getSchemaPath());
				if (ns != null) {
					struct.setAttribute("xmlns", ns); //$NON-NLS-1$
				}
			}
			inputStructVar.setValue(struct);
		}

		if (resultSchemaHandling != NONE) {

			if (resultSchema != null && resultSchemaPath == null) {
				if (resultSchema.isValid()) {
					String schemaName = omd.getOperationName() + "ResultSchema"; //$NON-NLS-1$

					String schemaXml = makeSchema(resultSchema, schemaName);

					webApp.addSchema(schemaName, schemaXml, null);
					resultSchemaPath = schemaName + "/" + resultSchema.getElementName(); //$NON-NLS-1$
				}
			}

			Variable resultVar = webApp.addVariable(resultVariableName, "XMLData"); //$NON-NLS-1$
			resultVar.setSchemaPath(resultSchemaPath);
		}
	}

	// This code makes the assumptions that the original hierarchy had no unnecessary attributes: all elements must
	// be simple elements or repeating elements and only repeating elements may have children.
	private String makeSchema(ServiceSchema schema, String schemaName) {
		// Figure out the target namespace.
		String namespace = "http://generatedschema.valvatia.com/" + omd.getServiceMetadata().getWebApp().getModelName() //$NON-NLS-1$
				+ "/" + schemaName; //$NON-NLS-1$

		SchemaCreator sc = new SchemaCreator("tns", namespace); //$NON-NLS-1$
		SchemaCreatorComponent scc = sc.addComplexType(schema.getElementName());

		if (schema.isRepeatingData()) {
			// For repeating data the leaves go under a row element that may occur zero or more
			// times.
			scc = scc.addComplexType(schema.getRepeatingElementName(), "0", "unbounded"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Iterator iter = schema.getLeafElements().iterator();
		while (iter.hasNext()) {
			String leafName = (String) iter.next();
			// Skip fields with paths. This code assumes the fields with a repeating element anscedants have
			// already been combined into a child element.
			if (leafName.indexOf("/") >= 0) //$NON-NLS-1$
				continue;
			scc.addSimpleElement(leafName, schema.getFieldType(leafName));
		}

		return sc.getXML();
	}

	/*
	 * Create the data service methods
	 */
	void createMethods() {
		if (targetInputVariableName != null) {
			createInitInputsMethod();
		}

		createExecuteMethod();

		if (resultVariableName != null) {
			createSetResultsMethod();
		}
	}

	/*
	 * Create the event declaration builder calls for the pre and post execute events.
	 */
	private void createEventDeclarations() {
		if (omd.isPreExecuteEventEnabled()) {
			EventDeclaration preEvent = new EventDeclaration(builderCall, omd.getServiceMetadata().getGenContext());
			preEvent.setEventName(operationName + PRE_EXECUTE);
			IXml top = XmlUtil.create("top"); //$NON-NLS-1$
			// The order must match the fire call in the init inputs method: operation inputs
			// first, then called action inputs.
			IXml argument = top.addChildElement("Argument"); //$NON-NLS-1$
			argument.addChildWithText("Name", "operationInputs"); //$NON-NLS-1$ //$NON-NLS-2$
			argument.addChildWithText("Type", "IXml"); //$NON-NLS-1$ //$NON-NLS-2$
			argument = top.addChildElement("Argument"); //$NON-NLS-1$
			argument.addChildWithText("Name", "calledActionInputs"); //$NON-NLS-1$ //$NON-NLS-2$
			argument.addChildWithText("Type", "IXml"); //$NON-NLS-1$ //$NON-NLS-2$
			preEvent.setArguments(top);
			preEvent.invokeBuilder();
		}

		if (omd.isPostExecuteEventEnabled()) {
			EventDeclaration postEvent = new EventDeclaration(builderCall, omd.getServiceMetadata().getGenContext());
			postEvent.setEventName(operationName + POST_EXECUTE);
			IXml top = XmlUtil.create("top"); //$NON-NLS-1$
			// The argument order must match the generated fire calls: called action results first,
			// then operation results.
			IXml argument = top.addChildElement("Argument"); //$NON-NLS-1$
			argument.addChildWithText("Name", "calledActionResults"); //$NON-NLS-1$ //$NON-NLS-2$
			argument.addChildWithText("Type", "IXml"); //$NON-NLS-1$ //$NON-NLS-2$
			argument = top.addChildElement("Argument"); //$NON-NLS-1$
			argument.addChildWithText("Name", "operationResults"); //$NON-NLS-1$ //$NON-NLS-2$
			argument.addChildWithText("Type", "IXml"); //$NON-NLS-1$ //$NON-NLS-2$
			postEvent.setArguments(top);
			postEvent.invokeBuilder();
		}

		// Links the configured error action with the execute method through the ErrorHandler
		// builder.
		if (!StringUtil.isEmpty(omd.getErrorAction())) {
			ErrorHandler eh = new ErrorHandler(builderCall, omd.getServiceMetadata().getGenContext());
			eh.setActionName(omd.getErrorAction());
			eh.setErrorAction(executeMethodName);
			eh.invokeBuilder();
		}
	}

	/*
	 * Create event handlers for the execute method.
	 */
	private void createEventHandlers() {

		// A handler is added only when the event is enabled and an action is configured.
		if (omd.isPreExecuteEventEnabled() && omd.getPreExecuteAction() != null) {
			EventHandler eventHandler = new EventHandler(builderCall, omd.getServiceMetadata().getGenContext());
			eventHandler.setEventName(operationName + PRE_EXECUTE);
			eventHandler.setActionName(omd.getPreExecuteAction());
			eventHandler.invokeBuilder();
		}

		if (omd.isPostExecuteEventEnabled() && omd.getPostExecuteAction() != null) {
			EventHandler eventHandler = new EventHandler(builderCall, omd.getServiceMetadata().getGenContext());
			eventHandler.setEventName(operationName + POST_EXECUTE);
			eventHandler.setActionName(omd.getPostExecuteAction());
			eventHandler.invokeBuilder();
		}
	}

	/*
	 * Generate the body of the data services execute method.
	 */
	private void createExecuteMethod() {
		Method method = webApp.addMethod(executeMethodName);
		method.setReturnType("void"); //$NON-NLS-1$

		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{"); //$NON-NLS-1$

		// When an init inputs method exists it fires the PreExecute event itself, so the event is
		// fired here only when there is no such method.
		if (targetInputVariableName != null) {
			cf.addLine(initInputsMethodName + "(webAppAccess);"); //$NON-NLS-1$
		} else if (omd.isPreExecuteEventEnabled()) {
			if (inputVariableName == null)
				cf.addLine(buildFireEventCode(true, "null", "null")); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			else {
				cf.addLine("IXml data = webAppAccess.getVariables().getXml(\"" + inputVariableName + "\");"); //$NON-NLS-1$//$NON-NLS-2$
				cf.addLine(buildFireEventCode(true, "data", "null")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// This condition must match the one guarding addCacheControlBuilder, or the CacheControl
		// builder would name a Cached method that was never created.
		if (omd.isOutputCached() && resultVariableName != null) {
			createCachedExecuteMethod();
			// The init inputs call is emitted above this line so the target input variable is
			// filled before the Cached method runs. The cache key method reads that same variable.
			cf.addLine("IXml results = (IXml)webAppAccess.callMethod(\"" + executeMethodName + "Cached" + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
			cf.addLine("webAppAccess.getVariables().setXml(\"" + resultVariableName + "\", results);"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			addExecuteBody(cf);
		}
		cf.addLine("}"); //$NON-NLS-1$

		method.setBody(cf.toString());
	}

	/*
	 * Generate the call to the post/pre execute event.
	 */
	private String buildFireEventCode(boolean preAction, String arg1, String arg2) {
		return "webAppAccess.fireEvent(WebAppAccess.EVENT_TARGET_SELF, \"" //$NON-NLS-1$
				+ operationName + (preAction ? PRE_EXECUTE : POST_EXECUTE) + "\", new Object[]{" //$NON-NLS-1$
				+ arg1 + ", " + arg2 + "});"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * Generate the body of the execute and cached execute methods
	 */
	private void addExecuteBody(CodeFormatter cf) {
		// The generated method must declare the local "results" exactly once, because the later
		// SetResults call passes it. The null declaration here, the "IXml results = (IXml)"
		// prefix, the data service branch or the primitive wrapper each supply it on its own path.
		String targetReturn = "IXml results = (IXml)"; //$NON-NLS-1$
		if (resultVariableName != null && isUnsupportedMethodResult) {
			cf.addLine("IXml results = null;"); //$NON-NLS-1$
		}

		if (resultVariableName == null || isUnsupportedMethodResult)
			targetReturn = ""; //$NON-NLS-1$

		if (targetIsDataService) {
			// A data service target takes no arguments. Its inputs were already placed in its
			// input variable by the init inputs method.
			cf.addLine("webAppAccess.callMethod(\"" + targetMethodName + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
			if (targetResultVariableName != null) {
				String resultElement = omd.getResultElement();
				if (StringUtil.isEmpty(resultElement)) {
					cf.addLine("IXml results = webAppAccess.getVariables().getXml(\"" + targetResultVariableName //$NON-NLS-1$
							+ "\");"); //$NON-NLS-1$
				} else {
					cf.addLine("IXml results = webAppAccess.getVariables().getXmlElement(\"" + targetResultVariableName //$NON-NLS-1$
							+ "\", \"" + resultElement + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				cf.addLine("IXml results = null;"); //$NON-NLS-1$
			}
		} else {
			if (isPrimitiveMethodResult) {
				targetReturn = "Object methodResult = "; //$NON-NLS-1$
			}

			if (singleXmlArgument) {
				// Call the method using an IXml input. (An arbitrary XML object)
				cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + targetInputVariableName + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
				cf.addLine(targetReturn + "webAppAccess.callMethod(\"" + targetMethodName + "\", inputs);"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (targetInputSchema == null) {
				// The target has no arguments
				cf.addLine(targetReturn + "webAppAccess.callMethod(\"" + targetMethodName + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// Call the method using the targetInputSchema to determine the arguments.
				cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + targetInputVariableName + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
				cf.addLine(targetReturn + "webAppAccess.callMethod(\"" + targetMethodName + "\", new Object[] {"); //$NON-NLS-1$ //$NON-NLS-2$
				Iterator iter = targetInputSchema.getLeafElements().iterator();
				while (iter.hasNext()) {
					String fieldName = (String) iter.next();
					String fieldType = targetInputSchema.getFieldType(fieldName);
					// Each argument is read as text from the inputs XML and converted to its
					// declared type. Arguments are passed in the order getLeafElements returns
					// them.
					String expression = "${Java/inputs.getText(\"" + fieldName + "\")}"; //$NON-NLS-1$ //$NON-NLS-2$
					expression = webApp.generateIndirectReference(expression, fieldType);
					// The separator is omitted after the last argument so the generated array
					// initializer compiles.
					String code = expression + (iter.hasNext() ? ", " : ""); //$NON-NLS-1$ //$NON-NLS-2$
					cf.addLine(code);
				}

				cf.addLine("} );"); //$NON-NLS-1$
			}

			if (isPrimitiveMethodResult) {
				// A primitive return value is wrapped in the target result element. Every leaf
				// receives the same toString text, and a null result leaves the element empty.
				cf.addLine("IXml results = XmlUtil.create(\"" + targetResultSchema.getElementName() + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
				cf.addLine("if (methodResult != null) {"); //$NON-NLS-1$
				Iterator iter = targetResultSchema.getLeafElements().iterator();
				while (iter.hasNext()) {
					String fieldName = (String) iter.next();
					cf.addLine("results.setText(\"" + fieldName + "\", methodResult.toString());"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				cf.addLine("}"); //$NON-NLS-1$
			}
		}

		if (resultVariableName != null) {
			cf.addLine(setResultsMethodName + "(webAppAccess, results);"); //$NON-NLS-1$
		} else if (omd.isPostExecuteEventEnabled()) {
			cf.addLine(buildFireEventCode(false, "null", "null"));//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		}
	}

	/*
	 * Create a method that returns the exposed operations results data when the operation is cached.
	 */
	private void createCachedExecuteMethod() {
		Method method = webApp.addMethod(executeMethodName + "Cached"); //$NON-NLS-1$
		method.setReturnType("IXml"); //$NON-NLS-1$

		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{"); //$NON-NLS-1$

		addExecuteBody(cf);
		// The method returns the results variable so the CacheControl builder caches the XML. The
		// outer execute method writes the returned value back into that variable.
		cf.addLine("return webAppAccess.getVariables().getXml(\"" + resultVariableName + "\");"); //$NON-NLS-1$//$NON-NLS-2$
		cf.addLine("}"); //$NON-NLS-1$

		method.setBody(cf.toString());
	}

	/*
	 * Add the cache control builder when the operation is cached.
	 */
	private void addCacheControlBuilder() {
		CacheControl cacheBuilder = new CacheControl(builderCall, omd.getServiceMetadata().getGenContext());
		cacheBuilder.setActionToCache(executeMethodName + "Cached"); //$NON-NLS-1$
		cacheBuilder.setTimeOut(omd.getCachingTimeout());

		// Without target inputs no keys are set, and the cached action is keyed only by the
		// builder defaults.
		if (targetInputVariableName != null) {
			String cacheKeyMethodName = executeMethodName + "CacheKey"; //$NON-NLS-1$
			Method method = webApp.addMethod(cacheKeyMethodName);
			method.setReturnType("String"); //$NON-NLS-1$

			CodeFormatter cf = new CodeFormatter();
			cf.addLine("{"); //$NON-NLS-1$
			cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + targetInputVariableName + "\");"); //$NON-NLS-1$//$NON-NLS-2$
			// The cache key is the serialized target input XML, so calls with identical inputs
			// share one cached result.
			cf.addLine("return inputs.toString();"); //$NON-NLS-1$
			cf.addLine("}"); //$NON-NLS-1$

			method.setBody(cf.toString());

			IXml top = XmlUtil.create("top"); //$NON-NLS-1$
			IXml keys = top.addChildElement("Keys"); //$NON-NLS-1$
			keys.addChildWithText("Key", "${MethodCall/" + cacheKeyMethodName + "}"); //$NON-NLS-1$ //$NON-NLS-2$
			cacheBuilder.setKeys(top);
		}

		cacheBuilder.invokeBuilder();
	}

	/*
	 * Creates a method to map the input variables to the called operation's input variables. This code is only invoked
	 * if the called operation has inputs.
	 */
	void createInitInputsMethod() {

		// These are variables used for the pre and post execute events.
		String operationInputs = INPUTS_NAME;
		String calledActionInputs = INPUTS_NAME;

		Method method = webApp.addMethod(initInputsMethodName);
		method.setReturnType("void"); //$NON-NLS-1$
		method.setModifier("private"); //$NON-NLS-1$
		method.setHidden(true);

		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{"); //$NON-NLS-1$

		String ns = getTargetNamespace(targetInputSchema.getSchemaPath());

		if (omd.isInputAllowStructureEdit() || omd.getInputAutomaticMapping() == false) {
			operationInputs = "data"; //$NON-NLS-1$
			// The hidden structure variable is cloned so mappings fill a fresh copy and the stored
			// template stays unchanged between calls.
			cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + operationName + STRUCT_VAR_SUFFIX //$NON-NLS-1$
					+ "\").cloneElement();"); //$NON-NLS-1$

			if (inputVariableName != null) {
				cf.addLine("IXml data = webAppAccess.getVariables().getXml(\"" + inputVariableName + "\");"); //$NON-NLS-1$//$NON-NLS-2$
				cf.addLine("if (data == null) {"); //$NON-NLS-1$
				cf.addLine("data = XmlUtil.create(\"" + inputSchema.getElementName() + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
				cf.addLine("}"); //$NON-NLS-1$
			} else {
				if (!StringUtil.isEmpty(ns)) {
					cf.addLine("inputs.setAttribute(\"xmlns\", \"" + ns + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// With no exposed input variable, "data" is an empty element, so mapped references
				// resolve against an empty node.
				cf.addLine("IXml data = XmlUtil.create(\"" + INPUTS_NAME + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			IXml mappingTable = omd.getInputMappingTable();
			if (mappingTable != null) {
				Iterator iter = mappingTable.getChildren().iterator();
				while (iter.hasNext()) {
					IXml field = (IXml) iter.next();
					String name = field.getText("Name"); //$NON-NLS-1$
					String value = field.getText("Value"); //$NON-NLS-1$
					String referenceCode = getReferenceCode(value, 0, false);
					cf.addLine("inputs.setText(\"" + name + "\", " + referenceCode + ");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				}
			}
			cf.addLine("webAppAccess.getVariables().setXml(\"" + targetInputVariableName + "\", inputs);"); //$NON-NLS-1$//$NON-NLS-2$
		} else {
			if (inputVariableName != null) {
				cf.addLine("IXml data = webAppAccess.getVariables().getXml(\"" + inputVariableName + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
				cf.addLine("webAppAccess.getVariables().setXml(\"" + targetInputVariableName + "\", data);"); //$NON-NLS-1$ //$NON-NLS-2$

				if (omd.isPreExecuteEventEnabled()) {
					// This declares "inputs" before the namespace block, which therefore skips its
					// own declaration when the pre event is enabled.
					cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + targetInputVariableName + "\");"); //$NON-NLS-1$//$NON-NLS-2$

					operationInputs = "data"; //$NON-NLS-1$
					calledActionInputs = "inputs"; //$NON-NLS-1$
				}

				if (!StringUtil.isEmpty(ns)) {
					if (!omd.isPreExecuteEventEnabled()) {
						cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + targetInputVariableName //$NON-NLS-1$
								+ "\");"); //$NON-NLS-1$
					}

					// The namespace is added only when the copied inputs have none, so a namespace
					// already present is kept.
					cf.addLine("if (inputs != null) {"); //$NON-NLS-1$
					cf.addLine("String tns = inputs.getNamespaceURI();"); //$NON-NLS-1$
					cf.addLine("if (tns == null) {"); //$NON-NLS-1$
					cf.addLine("inputs.setAttribute(\"xmlns\", \"" + ns + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
					cf.addLine("}"); //$NON-NLS-1$
					cf.addLine("}"); //$NON-NLS-1$
				}
			} else if (omd.isPreExecuteEventEnabled()) {
				cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + targetInputVariableName + "\");"); //$NON-NLS-1$//$NON-NLS-2$
				operationInputs = "null"; //$NON-NLS-1$
			}
		}

		if (omd.isPreExecuteEventEnabled()) {
			cf.addLine(buildFireEventCode(true, operationInputs, calledActionInputs));
		}
		cf.addLine("}"); //$NON-NLS-1$
		method.setBody(cf.toString());
	}

	/*
	 * Create a method to process the called actions output and transfer the data to the exposed data services results
	 * variable.
	 */
	void createSetResultsMethod() {
		Method method = webApp.addMethod(setResultsMethodName);
		method.setReturnType("void"); //$NON-NLS-1$
		method.setModifier("private"); //$NON-NLS-1$
		method.setHidden(true);
		method.addArgument("operationResults", "IXml"); //$NON-NLS-1$ //$NON-NLS-2$

		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{"); //$NON-NLS-1$
		// When the called action returns rows but the exposed result is a single structure, only
		// the first row is copied.
		boolean useFirstResultRow = targetResultSchema != null && targetResultSchema.isRepeatingData()
				&& !resultSchema.isRepeatingData();
		final String TMP_RESULTS = "results"; //$NON-NLS-1$
		cf.addLine("IXml " + TMP_RESULTS + " = XmlUtil.create(\"" + resultSchema.getElementName() + "\");"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$

		// Use an empty node when the called action returned no results.
		cf.addLine("if (operationResults == null) {"); //$NON-NLS-1$
		// Replacing a null result with an empty node lets the copy code below run without null
		// checks, and produces an empty results structure.
		cf.addLine("operationResults = XmlUtil.create(\"data\");"); //$NON-NLS-1$
		cf.addLine("}"); //$NON-NLS-1$

		if (useFirstResultRow) {
			generateSingleRowResultCode(cf);
		} else if (resultSchema.isRepeatingData()) {
			generateRepeatingResultCode(cf);
		} else {
			generateStructureResultCode(cf);
		}

		cf.addLine("webAppAccess.getVariables().setXml(\"" + resultVariableName + "\", " + TMP_RESULTS + ");"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		if (omd.isPostExecuteEventEnabled()) {
			// The argument order, called action results then exposed results, must match the
			// PostExecute declaration.
			cf.addLine(buildFireEventCode(false, "operationResults", TMP_RESULTS));//$NON-NLS-1$
		}
		cf.addLine("}"); //$NON-NLS-1$
		method.setBody(cf.toString());
	}

	/*
	 * Creates a loop to iterate on rows of the called action output.
	 */
	void generateRepeatingResultCode(CodeFormatter cf) {

		// Each child of the called action results becomes one row named after the repeating
		// element of the exposed schema.
		cf.addLine("for (Iterator iter = operationResults.getChildren().iterator(); iter.hasNext();) {"); //$NON-NLS-1$
		cf.addLine("IXml data = (IXml) iter.next();"); //$NON-NLS-1$
		cf.addLine("IXml resultRow = XmlUtil.create(\"" + resultSchema.getRepeatingElementName() + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
		cf.addLine("results.addChildElement(resultRow);"); //$NON-NLS-1$
		generateCopyResultStructure(cf, "resultRow"); //$NON-NLS-1$

		cf.addLine("}"); //$NON-NLS-1$
	}

	/*
	 * Creates code to return the first row of the called action output.
	 */
	void generateSingleRowResultCode(CodeFormatter cf) {

		cf.addLine("if (operationResults.getFirstChildElement() != null) {"); //$NON-NLS-1$
		cf.addLine("IXml data = operationResults.getFirstChildElement();"); //$NON-NLS-1$
		generateCopyResultStructure(cf, RESULTS_NAME);
		cf.addLine("}"); //$NON-NLS-1$
	}

	/*
	 * Creates code to process output rows that do not have a repeating node.
	 */
	void generateStructureResultCode(CodeFormatter cf) {
		cf.addLine("IXml data = operationResults;"); //$NON-NLS-1$
		generateCopyResultStructure(cf, RESULTS_NAME);
	}

	/*
	 * Creates code that maps generates code to copy fields from the called actions results node to the exposed data
	 * service operations results node. It will generate a simple copy statement when the 'Auto generate' option is
	 * used.
	 */
	void generateCopyResultStructure(CodeFormatter cf, String structureName) {

		// Automatic mapping copies the whole content of "data". Otherwise each non-empty mapping
		// is applied. Container fields are added as a child only when the reference resolves to a
		// non-null element.
		if (omd.isResultAutomaticMapping()) {
			cf.addLine(structureName + ".copyContent(data);"); //$NON-NLS-1$
		} else {
			IXml mappingTable = omd.getResultMappingTable();
			if (mappingTable != null) {
				cf.addLine("IXml tempData = null;"); //$NON-NLS-1$
				Iterator iter = mappingTable.getChildren().iterator();
				while (iter.hasNext()) {
					IXml field = (IXml) iter.next();
					String name = field.getText("Name"); //$NON-NLS-1$
					String value = field.getText("Value"); //$NON-NLS-1$
					if (StringUtil.isEmpty(value))
						continue;

					boolean isContainer = resultSchema.isContainer(name);
					String referenceCode = getReferenceCode(value, 1, isContainer);

					if (isContainer) {
						cf.addLine("tempData = " + referenceCode + ";"); //$NON-NLS-1$//$NON-NLS-2$
						cf.addLine("if (tempData != null) {"); //$NON-NLS-1$
						cf.addLine(
								structureName + ".addChildElement(\"" + name + "\").copyContent(tempData);"); //$NON-NLS-1$ //$NON-NLS-2$
						cf.addLine("}"); //$NON-NLS-1$
					} else {
						cf.addLine(
								structureName + ".setText(\"" + name + "\", " + referenceCode + ");"); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
					}
				}
			}
		}
	}

	/*
	 * Convert a string into an equivalent Java expression. This is used for both the input field mappings and the
	 * result field mappings. The mapping expressions can contain direct references like Arguments/INPUT or
	 * Results/OUTPUT. These references get converted to expressions using Java to access variables.
	 */
	String getReferenceCode(String ref, int direction, boolean isContainer) {
		if (StringUtil.isEmpty(ref))
			return null;

		String specialPrefix = (direction == 0) ? ARGUMENTS_REF : RESULTS_REF;

		if (!ref.startsWith("${")) //$NON-NLS-1$
			return StringUtil.strcat("\"", ref, "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		if (ref.indexOf(specialPrefix) >= 0) {
			ref = convertSpecialRef(ref, specialPrefix, isContainer);
		}

		return webApp.generateIndirectReference(ref, isContainer ? "XMLData" : "String"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * Converts a string containing a result or argument reference that is used by this builder to code that uses
	 * indirect references to access the data service variables.
	 */
	String convertSpecialRef(String ref, String specialPrefix, boolean isXml) {

		// Each pass replaces the first remaining reference, so "${Results/Name}" becomes
		// "${Java/data.getText(\"Name\")}", or "${Java/data.findElement(\"Name\")}" for XML. The
		// replacement never contains the prefix, so the loop ends. A reference with no closing
		// brace stops the conversion and returns the text from that reference on.
		while (ref.indexOf(specialPrefix) >= 0) {
			int i = ref.indexOf(specialPrefix);

			String before = ref.substring(0, i);
			ref = ref.substring(i);
			String remainder = ref.substring(specialPrefix.length());
			int iEnd = remainder.indexOf("}"); //$NON-NLS-1$
			if (iEnd < 0)
				return ref;
			String field = remainder.substring(0, iEnd);
			remainder = remainder.substring(iEnd + 1);
			if (isXml)
				ref = StringUtil.strcat(before, "${Java/data.findElement(\"", field, "\")}", remainder); //$NON-NLS-1$//$NON-NLS-2$
			else
				ref = StringUtil.strcat(before, "${Java/data.getText(\"", field, "\")}", remainder); //$NON-NLS-1$//$NON-NLS-2$
		}
		return ref;
	}

	/*
	 * Add the data services operation definition for this operation.
	 */
	void addServiceOperation() {
		// Parameter direction 0 is input and 1 is output, the same codes read from target
		// parameters during initialization.
		ServiceOperation operation = dataService.addOperation(operationName, executeMethodName);
		operation.setDescription(omd.getOperationDescription());
		if (inputSchemaHandling != NONE) {
			ServiceParameter inputParam = operation.addParameter(INPUTS_NAME, inputVariableName, 0);
			inputParam.setDescription(null, omd.getInputDescription());
		}

		if (resultSchemaHandling != NONE) {
			ServiceParameter outputParam = operation.addParameter(RESULTS_NAME, resultVariableName, 1);
			outputParam.setDescription(null, omd.getResultDescription());
		}

		publishContextVariables(operation);
	}

	/*
	 * Loads the metadata for the called action and checks that the ServiceOpearation properties are correctly set.
	 */
	private boolean initializeAndCheckInputs() {
		String serviceName = serviceMetadata.getServiceName();
		dataService = webApp.getDataService(serviceName);
		if (dataService == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					StringUtil.printf(Messages.getString("OperationGenerator.0"), serviceName, operationName)); //$NON-NLS-1$
			return false;
		}

		inputSchemaHandling = schemaHandlingToInt(omd.getInputStructureHandling());
		resultSchemaHandling = schemaHandlingToInt(omd.getResultStructureHandling());

		if (DataServiceUtils.isDataService(targetOperationName)) {
			// The target operation is a data service.
			targetIsDataService = true;

			ServiceOperation targetServiceOperation = DataServiceUtils.getServiceOperation(webApp, targetOperationName);

			if (targetServiceOperation == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
						StringUtil.printf(Messages.getString("OperationGenerator.1"), targetOperationName)); //$NON-NLS-1$
				return false;
			}

			targetMethodName = targetServiceOperation.getExecutionMethodName();

			Iterator i = targetServiceOperation.getParameters();
			while (i.hasNext()) {
				ServiceParameter srvParam = (ServiceParameter) i.next();
				int direction = srvParam.getDirection();
				if (direction == 0) {
					// Only the first input parameter of the target is used; later ones produce a
					// level 2 message. Extra result parameters are ignored without a message.
					if (targetInputVariableName != null) {
						// Only the first input parameter is used.
						builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
								StringUtil.printf(Messages.getString("OperationGenerator.2"), targetOperationName)); //$NON-NLS-1$
					} else {
						targetInputVariableName = srvParam.getVariableName();
						targetInputSchema = new PathServiceSchema(webApp,
								webApp.getVariable(targetInputVariableName).getSchemaPath());
					}
				} else if (direction == 1) {
					if (targetResultVariableName == null) {
						targetResultVariableName = srvParam.getVariableName();
						String schemaPath = webApp.getVariable(targetResultVariableName).getSchemaPath();
						targetResultSchema = new PathServiceSchema(webApp, schemaPath);
					}
				}
			}

			if (inputSchemaHandling == FROMOPERATION) {
				if (targetInputVariableName == null
						|| webApp.getVariable(targetInputVariableName) == null) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
							StringUtil.printf(Messages.getString("OperationGenerator.3"), targetOperationName)); //$NON-NLS-1$
					return false;
				}
			}

			if (resultSchemaHandling == FROMOPERATION) {
				if (targetResultVariableName == null || webApp
						.getVariable(targetResultVariableName) == null
						|| webApp.getVariable(targetResultVariableName).getSchemaPath() == null) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
							StringUtil.printf(Messages.getString("OperationGenerator.4"), targetOperationName)); //$NON-NLS-1$
					return false;
				}
			}
		} else {
			// The target is not a data service, check that the target method is valid.
			targetMethodName = omd.getTargetOperation();
			MethodParameterInfo parameterInfo = ServiceBuilderUtil.getMethodParameters(webApp, targetMethodName);
			if (parameterInfo == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(
						Messages.getString("OperationGenerator.6"), targetMethodName, operationName)); //$NON-NLS-1$
				return false;
			}

			ArgumentServiceSchema argSchema = new ArgumentServiceSchema(parameterInfo.getArguments());
			ArgumentServiceSchema methodReturnSchema = new ArgumentServiceSchema(parameterInfo.getReturnType());

			isUnsupportedMethodResult = !methodReturnSchema.isValidData();

			if (resultSchemaHandling == FROMOPERATION) {
				if (methodReturnSchema.isSingleArgXml() || !methodReturnSchema.isValidData()) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
							Messages.getString("OperationGenerator.5")); //$NON-NLS-1$
					return false;
				}
			}

			// Set up the input schema and input variable for the target operation.
			if (parameterInfo.getArguments().size() > 0) {
				if (argSchema.isSingleArgXml()) {
					// The method has an XMLData or IXml argument
					if (StringUtil.isEmpty(omd.getInputSchema())) {
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil
								.printf(Messages.getString("OperationGenerator.7"), operationName)); //$NON-NLS-1$
						return false;
					}

					singleXmlArgument = true;

					targetInputSchema = new PathServiceSchema(webApp, omd.getInputSchema());
				} else {
					targetInputSchema = argSchema;

					if (!targetInputSchema.isValid()) {
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
								StringUtil.printf(Messages.getString("OperationGenerator.8"), operationName));//$NON-NLS-1$
						return false;
					}
				}

				// For operation "getOrders" this variable is named "getOrdersCalledActionInputs".
				// It is created only when the target method has arguments.
				targetInputVariableName = StringUtil.strcat(operationName, "CalledActionInputs"); //$NON-NLS-1$
				webApp.addVariable(targetInputVariableName, "XMLData"); //$NON-NLS-1$
			}

			// An XML or unsupported return leaves no target result schema. Any other return is
			// treated as a primitive value that is wrapped into XML.
			if (methodReturnSchema.isSingleArgXml() || !methodReturnSchema.isValidData()) {
				targetResultSchema = null;
			} else {
				targetResultSchema = methodReturnSchema;
				isPrimitiveMethodResult = true;
			}
		}

		// Determine the schemas of the input and result variables for this operation.

		if (inputSchemaHandling == FROMOPERATION && !omd.isInputAllowStructureEdit()) {
			if (targetInputSchema == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
						StringUtil.printf(Messages.getString("OperationGenerator.3"), targetOperationName)); //$NON-NLS-1$
				return false;
			}
			inputSchemaPath = targetInputSchema.getSchemaPath();
			inputSchema = targetInputSchema;
		} else if (inputSchemaHandling == SPECIFY) {
			inputSchemaPath = omd.getInputSchema();
			if (StringUtil.isEmpty(inputSchemaPath)) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("OperationGenerator.9")); //$NON-NLS-1$
				return false;
			}
		} else if (inputSchemaHandling == MANUAL) {
			// Nothing to do;
		}

		if (resultSchemaHandling == FROMOPERATION && targetResultSchema != null) {
			resultSchemaPath = targetResultSchema.getSchemaPath();
			resultSchema = targetResultSchema;
		} else if (resultSchemaHandling == SPECIFY) {
			resultSchemaPath = omd.getResultSchema();
			if (StringUtil.isEmpty(resultSchemaPath)) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("OperationGenerator.10")); //$NON-NLS-1$
				return false;
			}
		} else if (resultSchemaHandling == MANUAL) {
			// Nothing to do;
		}

		if (targetInputSchema != null && !targetInputSchema.isValid()) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					StringUtil.printf(Messages.getString("OperationGenerator.11"), operationName)); //$NON-NLS-1$
			return false;
		}

		if (targetResultSchema != null && !targetResultSchema.isValid()) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					StringUtil.printf(Messages.getString("OperationGenerator.12"), operationName)); //$NON-NLS-1$
			return false;
		}

		if (!StringUtil.isEmpty(inputSchemaPath)) {
			inputSchema = new PathServiceSchema(webApp, inputSchemaPath);
			if (!inputSchema.isValid()) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil
						.printf(Messages.getString("OperationGenerator.13"), inputSchemaPath, operationName)); //$NON-NLS-1$
				return false;
			}
		}

		if (!StringUtil.isEmpty(resultSchemaPath)) {
			// With a result element configured, the path is extended, so "S/Root" with element
			// "Row" becomes "S/Root/Row".
			if (resultSchemaHandling == FROMOPERATION) {
				String resultElementName = omd.getResultElement();
				if (!StringUtil.isEmpty(resultElementName)) {
					resultSchemaPath = StringUtil.strcat(resultSchemaPath, "/", resultElementName); //$NON-NLS-1$
				}
			}

			resultSchema = new PathServiceSchema(webApp, resultSchemaPath);
			if (!resultSchema.isValid()) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil
						.printf(Messages.getString("OperationGenerator.14"), resultSchemaPath, operationName)); //$NON-NLS-1$
				return false;
			}
		}

		// Names derive from the operation name: "getOrders" gives "getOrdersExecute",
		// "getOrdersInputs", "getOrdersResults", "getOrdersSetResults" and "getOrdersInitInputs".
		// The inputs and results variables exist only when their handling is not NONE.
		executeMethodName = StringUtil.strcat(operationName, "Execute"); //$NON-NLS-1$
		if (inputSchemaHandling != NONE) {
			inputVariableName = StringUtil.strcat(operationName, "Inputs"); //$NON-NLS-1$
		}
		if (resultSchemaHandling != NONE) {
			resultVariableName = StringUtil.strcat(operationName, "Results"); //$NON-NLS-1$
		}
		setResultsMethodName = StringUtil.strcat(operationName, "SetResults"); //$NON-NLS-1$
		initInputsMethodName = StringUtil.strcat(operationName, "InitInputs"); //$NON-NLS-1$

		return true;
	}

	/*
	 * Converts the strings used by the custom UI to the constants used by this class for handling schemas.
	 */
	private int schemaHandlingToInt(String handling) {
		if ("FromOperation".equals(handling)) { //$NON-NLS-1$
			return FROMOPERATION;
		} else if ("Specify".equals(handling)) { //$NON-NLS-1$
			return SPECIFY;
		} else if ("Manual".equals(handling)) { //$NON-NLS-1$
			return MANUAL;
		} else
			return NONE;
	}

	/*
	 * Publish the configured context variables as a property of the service operation.
	 */
	private void publishContextVariables(ServiceOperation serviceOperation) {
		IXml contextVariables = omd.getContextVariables();
		if (contextVariables == null) {
			return;
		}

		// When two entries share an ID, the later one wins. With no entries, no property is set.
		Map varMap = new HashMap();

		for (IXml varInfo = contextVariables.getFirstChildElement(); varInfo != null; varInfo = varInfo
				.getNextSiblingElement()) {
			varMap.put(varInfo.getText("ID"), varInfo.getText("Variable")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (varMap.size() > 0) {
			serviceOperation.putProperty("Context Variables", varMap); //$NON-NLS-1$
		}
	}

	/*
	 * Extracts the target namespace directly from the schema.
	 */
	private String getTargetNamespace(String schemaPath) {
		if (StringUtil.isEmpty(schemaPath))
			return null;

		// A parenthesized suffix is dropped and the schema name is the text before the first "/",
		// so "Orders/Root" gives "Orders". The path is expected to contain a "/".
		int idx = schemaPath.indexOf("("); //$NON-NLS-1$
		if (idx != -1) {
			schemaPath = schemaPath.substring(0, idx).trim();
		}

		idx = schemaPath.indexOf("/"); //$NON-NLS-1$
		String schemaName = schemaPath.substring(0, idx);

		// Get the schema.
		Schema schema = webApp.getSchema(schemaName);
		// An unknown schema yields no namespace rather than an error.
		if (schema == null) {
			return null;
		}

		return schema.getSchema().getTargetNamespace();
	}
}
