package com.valvatia.builders.webapp;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.api.WebServiceEnable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.builders.webapp.service.ServiceBuilderUtil;
import com.valvatia.builders.webapp.service.ServiceInterfaceChecker;
import com.valvatia.builders.webapp.service.ServiceMetadata;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.SchemaSampleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds a webapp service definition
 */
public class ServiceDefinitionBuilder implements WebAppBuilder
{

    /**
     * This is the external model property that is set for public services.
     */
    private static final String SERVICE2_ENABLED = "Service2Enabled";

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
        this.webApp = webApp;
        this.builderCall = builderCall;
        this.genContext = genContext;

        String serviceName = builderInputs.getString(Constants.SERVICE_NAME, null);


        //validation at design time against an interface
        if (genContext.isDesignTime() && genContext.getGenerationPhase().equals("Validation"))
        {
            checkAgainstInterface(builderCall, builderInputs);
            return;
        }


        // generate the WSDL implementation in the post-construction phase
        boolean isWsdlEnabled = builderInputs.getBoolean(Constants.EXPORT_AS_WSDL, false);
        // WSDL methods are generated only in PostConstruction, once the service and its operations
        // exist.
        if (isWsdlEnabled && genContext.getGenerationPhase().equals("PostConstruction"))
        {
            generateWsdlImplementation(serviceName);
            return;
        }

        // ALL OF THE REST OF THIS METHOD IS CALLED DURING THE CONSTRUCTION PHASE DURING BUILDER EXECUTION
        if (genContext.getGenerationPhase().equals("Construction"))
        {
            if (StringUtil.isEmpty(serviceName))
                return;

            // the builder call name is set to the name of the data service
            builderInputs.setString(Constants.NAME, serviceName);

            if (genContext.isDesignTime() && genContext.getGenerationPhase().equals("Construction"))
            {
                String stubModelName = builderInputs.getString(Constants.STUB_MODEL, "");
                if (builderInputs.getBoolean(Constants.GENERATE_STUB_AUTOMATICALLY, false))
                {
                    generateStubModel(genContext, builderCall, stubModelName, serviceName);
                }
                else if (!StringUtil.isEmpty(stubModelName))
                {
                    //use ServiceStubBuilder to set External Model/API properties
                    ServiceStubBuilder.setExternalModelProperty(genContext, stubModelName);
                }
                // Validation is deferred here so that the interface check runs after this phase
                // has created the data service.
                genContext.deferBuilderCall("Validation", builderCall);
            }

            if (!genContext.getGenerationPhase().equals("Construction"))
                return;

            boolean isPublic = builderInputs.getBoolean(Constants.PUBLIC_SERVICE, false);
            boolean maintainState = builderInputs.getBoolean(Constants.MAINTAIN_STATE, false);


            // check to see if the service already exists as a public or private service. If it does,
            // report an error and stop.
            DataService dataService = webApp.getDataService(serviceName);
            // A duplicate service name stops construction before anything is generated.
            if (dataService != null)
            {
                String msg = Messages.getString("ServiceDefinitionBuilder.1"); //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, serviceName));
                return;
            }

            // Deferred only past the empty-name and duplicate checks, so this call runs again in
            // PostConstruction only for the service that it defines.
            genContext.deferBuilderCall("PostConstruction", builderCall);

            ServiceMetadata service = new ServiceMetadata(webApp, serviceName, builderCall, genContext);
            service.setExportAsWsdl(isWsdlEnabled);
            service.setPublicService(isPublic);
            service.setMaintainState(maintainState);
            service.generateServiceImplementation();

            // this code should always be run at the _end_ of the construction phase.
            if (builderInputs.getBoolean(Constants.ADD_TESTING_SUPPORT, false))
            {
                callServiceTestBuilder(genContext, webApp, builderCall, builderInputs);
            }

            if (isPublic)
            {
                // Public services mark the model with Service2Enabled set to "true".
                genContext.addExternalModelProperty(SERVICE2_ENABLED, "true");
            }
        } // end if genContext.getGenerationPhase().equals("Construction")

    }

    /*
     *  If an interface model has been specified in the properties for this 
     *  service then compare the two models and provide appropriate error
     *  and warning messages.
     */
    private void checkAgainstInterface(final BuilderCall builderCall, BuilderInputs builderInputs)
    {
        final String interfaceModelName = builderInputs.getString(Constants.INTERFACE_MODEL, null);
        if (interfaceModelName == null || interfaceModelName.length() == 0)
            return;

        final String serviceName = builderInputs.getString(Constants.SERVICE_NAME, null);
        if (serviceName == null || serviceName.length() == 0)
            return;

        final DataService dataService = webApp.getDataService(serviceName);

        if (dataService == null)
            return;

        WebApp interfaceWebApp = null;
        try
        {
            // Any failure to load the interface model is treated the same as a missing model and
            // is reported below.
            interfaceWebApp = WebAppUtils.getWebApp(interfaceModelName, null);
        }
        catch (Exception ex)
        {
            interfaceWebApp = null;
        }

        if (interfaceWebApp == null)
        {
            final String msg = Messages.getString("ServiceDefinitionBuilder.3"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, interfaceModelName));
        }
        else
        { // we have an interface

            // Compare the interface to the data service
            final DataService interfaceDataService = ServiceBuilderRuntimeUtil.findPublicDataService(interfaceWebApp);

            if (interfaceDataService == null)
            {
                final String msg = Messages.getString("ServiceDefinitionBuilder.4"); //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, interfaceModelName));
            }
            else {
                final ServiceInterfaceChecker checker = new ServiceInterfaceChecker();
                final ServiceInterfaceChecker.Notifier callback = new ServiceInterfaceChecker.Notifier() {
                    public void unimplementedOperation(String operationName)
                    {
                        final String msg = Messages.getString("ServiceDefinitionBuilder.5"); //$NON-NLS-1$
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, operationName, interfaceModelName));
                    }
        
                    public void extraOperation(String operationName)
                    {
                        final String msg = Messages.getString("ServiceDefinitionBuilder.6"); //$NON-NLS-1$
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, operationName, interfaceModelName));
                    }
        
                    public void signatureMismatch(String operationName)
                    {
                        final String msg = Messages.getString("ServiceDefinitionBuilder.7"); //$NON-NLS-1$
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, operationName, interfaceModelName));
                    }
                };
        
                // Unimplemented operations and signature mismatches are reported at level 1, and
                // extra operations at level 2.
                checker.compareServiceAgainstInterface(dataService, interfaceDataService, callback);
            }
        }
    }

    private void generateStubModel(GenContext genContext, BuilderCall builderCall, String stubModelName, String dataService)
    {
        StubBuilderAPI stub = new StubBuilderAPI(builderCall, genContext);
        stub.setServiceModelID(stubModelName);
        stub.setDataService(dataService);
        stub.invokeBuilder();
    }

    public interface Constants
    {
        /** the builder call name is set with the same value as <code>SERVICE_NAME</code>. */
        String NAME = "Name"; //$NON-NLS-1$

        /** the user-defined name of the service. */
        String SERVICE_NAME = "ServiceName"; //$NON-NLS-1$

        /** true if the service should be public */
        String PUBLIC_SERVICE = "PublicService"; //$NON-NLS-1$

        /** true if the service should be exported as WSDL */
        String EXPORT_AS_WSDL = "ExportAsWSDL"; //$NON-NLS-1$
        /**
         * This is passed to ServiceMetadata.setMaintainState when the service is generated.
         */
        String MAINTAIN_STATE = "MaintainState"; //$NON-NLS-1$

        /** the ID of the "interface" model that defines the semantics of this service */
        String INTERFACE_MODEL = "InterfaceModel"; //$NON-NLS-1$

        /** the ID of the service stub model to generate */
        String STUB_MODEL = "StubModel"; //$NON-NLS-1$

        /**
         * the button that when clicked will generate the service stub (a service consumer
         * model) for this service.
         */
        String GENERATE_STUB_BUTTON = "GenerateStubButton"; //$NON-NLS-1$

        /** if true, the service stub is generated automatically */
        String GENERATE_STUB_AUTOMATICALLY = "GenerateStubAutomatically"; //$NON-NLS-1$

        /**
         * if set to <code>true</code>, the <code>ServiceDefinitionBuilder</code>
         * invokes <code>ServiceTestBuilder</code> with the appropriate parameters.
         */
        String ADD_TESTING_SUPPORT = "AddTestingSupport"; //$NON-NLS-1$

        /**
         * the service name that builders other than <code>ServiceDefinitionBuilder</code> will
         * use as a reference.
         */
        String TEST_SERVICE_NAME = "TestServiceName"; //$NON-NLS-1$

        /**
         * overrides the value of <code>CreateMain</code> for <code>ServiceTestBuilder</code>
         * if and only if <code>ADD_TESTING_SUPPORT</code> is <code>true</code>.
         */
        String TEST_CREATE_MAIN = "TestCreateMain"; //$NON-NLS-1$

        /**
         * overrides the value of <code>IncludeDocumentation</code> for <code>ServiceTestBuilder</code>
         * if and only if <code>ADD_TESTING_SUPPORT</code> is <code>true</code>.
         */
        String TEST_INCLUDE_DOCUMENTATION = "TestIncludeDocumentation"; //$NON-NLS-1$

        /**
         * overrides the value of <code>OverrideInputs</code> for <code>ServiceTestBuilder</code>
         * if and only if <code>ADD_TESTING_SUPPORT</code> is <code>true</code>.
         */
        String TEST_OVERRIDE_INPUTS = "TestOverrideInputs"; //$NON-NLS-1$

        /**
         * overrides the value of <code>OperationInputs</code> for <code>ServiceTestBuilder</code>
         * if and only if <code>ADD_TESTING_SUPPORT</code> is <code>true</code>.
         */
        String TEST_OPERATION_INPUTS = "TestOperationInputs"; //$NON-NLS-1$
    }

    /**
     * API Helper for use with ServiceStubBuilder
     */
    private static class StubBuilderAPI extends BaseBuilderAPI
    {
        public StubBuilderAPI(BuilderCall bcall, GenContext gc)
        {
            // The stub builder is invoked through this class name, with inputs DataService and
            // ServiceModelID.
            super(bcall, gc, "com.valvatia.builders.webapp.ServiceStubBuilder");
        }

        public void setDataService(String ds)
        {
            builderInputs.setString("DataService", ds);
        }

        public void setServiceModelID(String stubModel)
        {
            builderInputs.setString("ServiceModelID", stubModel);
        }
    }

    private WebApp webApp = null;
    private BuilderCall builderCall = null;
    private GenContext genContext = null;

	private final boolean docSOAPStyle = true;

	
	// webapp-ization of wsdl builder	
	//---------------------------
	
	private void generateWsdlImplementation(String serviceName) {
			
		DataService ds = webApp.getDataService(serviceName);
		// This relies on the data service that the Construction phase registered under this name.
		for (Iterator i= ds.getOperations(); i.hasNext();) {
			generateMethodForOperation( (ServiceOperation)i.next() );
		}

	}

	private void generateMethodForOperation(ServiceOperation operation) {
	
		// For example, execution method "getOrders" gives the generated method "callGetOrders".
		String methodName = "call" + StringUtil.ucFirstChar( operation.getExecutionMethodName() ); //$NON-NLS-1$


		// build the body for the new method

		StringBuffer methodBody = new StringBuffer();
		StringBuffer argsInit = new StringBuffer();
		StringBuffer methodCall = new StringBuffer();

		boolean isTitleCommentPrinted = false;
		List argVars = new ArrayList();
		List outParamList = new ArrayList();
		// key: variable name, value: description
		Map descriptionMap = new HashMap();

		// parse parameter list; direction 0 is IN, 2 is IN/OUT, anything else is OUT only
		
		for (Iterator i = operation.getParameters(); i.hasNext(); ) {

			ServiceParameter sp = (ServiceParameter) i.next();
			// An IN/OUT parameter goes into both lists. It is an input argument and also a
			// candidate return value.
			if( sp.getDirection() == 0
				|| sp.getDirection() == 2 ) {
				Variable tmpVar = webApp.getVariable( sp.getVariableName() );
				argVars.add( tmpVar );
				if( sp.getDirection() == 2 ) {
					outParamList.add( tmpVar );
				}
			} 
			else  { // ONLY out parameters
				outParamList.add( webApp.getVariable( sp.getVariableName() ) );
			}
			// Descriptions are keyed by variable name, so if two parameters share a variable, the
			// later description wins.
			descriptionMap.put(sp.getVariableName(), sp.getDescription(null));
		}
		
		String returnType = "void";
		// Only the first OUT or IN/OUT parameter sets the return type and is returned. Any further
		// out parameters are not returned.
		if( outParamList.size() > 0 ) {
			returnType  = ServiceBuilderUtil.getJavaTypeForVarType(
									( (Variable)outParamList.get(0) ).getType() 
							); 
		} 

		// Initialize the variables ( IN parameters )
		int count = 1;
		for( Iterator i = argVars.iterator(); i.hasNext(); ) {
			Variable argVar = (Variable)i.next(); 
			// These arg1, arg2 and so on must be numbered in the same order as the arguments
			// declared in addMethodToWebApp. With variables A and B this emits
			// assign(webAppAccess,"A", arg1, false); and then the same line for B with arg2.
			argsInit.append( "\tcom.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess," ) //$NON-NLS-1$
					.append( "\"" ) //$NON-NLS-1$
					.append( argVar.getName() )
					.append( "\", " ) //$NON-NLS-1$
					.append( "arg" + count++ ) //$NON-NLS-1$
					.append( ", false );\n" ); //$NON-NLS-1$
		}

		// The execution method is called with no Java arguments, and inputs and outputs pass
		// through variables. For return type String and result variable v, the body is "String
		// result = null; webAppAccess.callMethod(\"x\");
		// result=(String)...getVariable(\"v\").getValue(); return result;".
		methodBody.append( (outParamList.size() > 0)	? "\t" + returnType + " result = null;\n\t" : "\t" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// call the method
		methodBody.append( "webAppAccess.callMethod("  ) //$NON-NLS-1$
					.append( "\"" ) //$NON-NLS-1$		
					.append( operation.getExecutionMethodName() ) //$NON-NLS-1$		
					.append( "\"" ) //$NON-NLS-1$		
					.append( ");\n" ); //$NON-NLS-1$

		if( outParamList.size() > 0 ) {
			Variable resVar = (Variable) outParamList.get(0);
			methodBody.append( "\tresult=(" ) //$NON-NLS-1$		
		 		.append( returnType )
				.append( ")webAppAccess.getVariables().getVariable( \"" ) //$NON-NLS-1$
				.append( resVar.getName() )
				.append( "\" ).getValue();\n" ); //$NON-NLS-1$
		}

		methodBody.append( (outParamList.size() > 0) ? "\treturn result;\n" : "" ); //$NON-NLS-1$ //$NON-NLS-2$
	
		//assemble full body for the method
		methodBody = methodBody.insert(0, argsInit.toString() );

		//CREATE METHOD
		addMethodToWebApp( methodName, methodBody.toString(), argVars, returnType );

		callWebServiceBuilder( methodName, argVars, outParamList,  returnType, descriptionMap );
		
	}

	private void callWebServiceBuilder(String methodName, List argVars, List outParamList, String returnType, Map descriptionMap) 
	{	
		WebServiceEnable wse = new WebServiceEnable(builderCall, genContext);

		// Every builder input name for this method is built from this prefix. For example, "wse_"
		// + "String" + "callGetOrders" gives "wse_StringcallGetOrders".
		String prefix = "wse_" + returnType + methodName; //$NON-NLS-1$
		StringBuffer methodSignature = new StringBuffer();
		methodSignature.append( returnType )
			.append( " " ) //$NON-NLS-1$
			.append( methodName )
			.append( "(" ); //$NON-NLS-1$

		wse.setName( methodName );
		// For example, model "m", builder "b" and method "callX" give the namespace "m/b/callX".
		wse.setNamespace( webApp.getModelName() + "/" + builderCall.getReadableName() + "/" + methodName );  //$NON-NLS-1$//$NON-NLS-2$
		// docSOAPStyle is a final true, so the style is always "document".
		String style = docSOAPStyle ? "document" : "rpc"; //$NON-NLS-1$ //$NON-NLS-2$
		wse.setStyle( style ); 
		wse.setEncodingStyle( "literal" ); //$NON-NLS-1$
		wse.setMustUnderstand( "false" ); //$NON-NLS-1$

		BuilderInputs bis = wse.getBuilderInputs();

		//Arguments
		IXml methodDetails = XmlUtil.create( "WSDLMethodDetails" ); //$NON-NLS-1$
		IXml returns =  methodDetails.addChildElement( "Returns" ); //$NON-NLS-1$
		returns.setAttribute( "type", returnType ); //$NON-NLS-1$
        returns.setAttribute("SchemaPathBIName", prefix + "ReturnSchemaPath"); //$NON-NLS-1$//$NON-NLS-2$
        returns.setAttribute("descriptionBIName", prefix + "ReturnDescription"); //$NON-NLS-1$//$NON-NLS-2$

		if( outParamList.size() > 0 ) {
			Variable retVar = (Variable)outParamList.get(0); 
			bis.setString( prefix + "ReturnValueName", "return" +StringUtil.ucFirstChar( retVar.getName() ) ); //$NON-NLS-1$//$NON-NLS-2$
			bis.setString( prefix + "ReturnSchemaPath", retVar.getSchemaPath() ); //$NON-NLS-1$
			bis.setString( prefix + "ReturnDescription", (String)descriptionMap.get(retVar.getName()) ); //$NON-NLS-1$
		}
		
		int count = 1;
		for( Iterator i = argVars.iterator(); i.hasNext(); count++ ) {

			Variable var = (Variable)i.next(); 
			String varType = ServiceBuilderUtil.getJavaTypeForVarType( var.getType() );
			//method signature
			IXml arg = methodDetails.addChildElement( "Arg" ); //$NON-NLS-1$
			arg.setAttribute( "type",  varType ); //$NON-NLS-1$
            // Argument input names are numbered from 1 in the same order as the arg1..argN of the
            // generated method, for example prefix + "Arg1Name".
            arg.setAttribute("nameBIName", prefix + "Arg" + count + "Name"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            arg.setAttribute("SchemaPathBIName", prefix + "Arg" + count + "SchemaPath"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
            arg.setAttribute("descriptionBIName", prefix + "Arg" + count + "Description"); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

			//arg value ( variable ) name 

			String schemaPath = var.getSchemaPath();
			String argName = null;
			// With no schema path, the variable name is used. Otherwise the last path segment is
			// used, so "Orders/Order" gives "Order" and a path without '/' is kept whole.
			if( StringUtil.isEmpty( schemaPath ) ) {
				argName = var.getName();
			} else {
				argName = schemaPath.substring( schemaPath.lastIndexOf( '/' ) + 1  );
			}

			bis.setString( prefix + "Arg" + count + "Name", argName  ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			bis.setString( prefix + "Arg" + count + "SchemaPath", schemaPath ); //$NON-NLS-1$ //$NON-NLS-2$
			bis.setString( prefix + "Arg" + count + "Description", (String)descriptionMap.get(var.getName()) ); //$NON-NLS-1$ //$NON-NLS-2$

			// For example, this builds "String callGetOrders(String, int)". With no arguments it
			// builds "String callGetOrders(IXml)".
			methodSignature.append( varType ).append( i.hasNext() ? ", " : "" );  //$NON-NLS-1$ //$NON-NLS-2$
		}

		// if we have no argument then we need to provide an empty reserved argument
		// to make sure call gets dispatched
		if( ! argVars.iterator().hasNext() ) {
			// This adds the same reserved IXml argument that addMethodToWebApp adds, so both
			// signatures stay in step.
			addEmptyArgumentToWSDLMethod( methodName, prefix, methodDetails, bis );
			methodSignature.append( "IXml" ); //$NON-NLS-1$
		}

		methodSignature.append( ")" ); //$NON-NLS-1$
 
		wse.setMethodName( methodSignature.toString() );
		bis.setXml( "WSDLMethodDetails", methodDetails ); //$NON-NLS-1$

		wse.setBuilderInputs(bis);	
		wse.invokeBuilder();
	}

	private void addEmptyArgumentToWSDLMethod(String methodName, String prefix, IXml methdoElement, BuilderInputs builderInputs) {

		//Define reserved dispatcher schema
		String schemaName = StringUtil.replace( webApp.getModelName(), "/", "_" ) +  //$NON-NLS-1$ //$NON-NLS-2$
									StringUtil.ucFirstChar( methodName ) + "ReservedMethodDispatcher";  //$NON-NLS-1$

		String argName = "reservedMethodDispatcher"; //$NON-NLS-1$
		// The dispatcher schema is created once per name. A later call with the same model and
		// method reuses it and only adds the Arg element.
		if ( webApp.getSchema( schemaName )  == null) {	
	
			String nameSpace = webApp.getModelName() + "/" + builderCall.getReadableName() + "/" + schemaName;  //$NON-NLS-1$ //$NON-NLS-2$
			IXml schemaData = SchemaSampleData.createSchemaFromSampleData( XmlUtil.create( "reservedMethodDispatcher" ), "tns", nameSpace ); //$NON-NLS-1$ //$NON-NLS-2$

			Schema schema = new Schema( builderCall, genContext );
			schema.setName( schemaName );
			schema.setSchemaSourceType( "Explicit" );  //$NON-NLS-1$
			schema.setSchemaSourceValue( schemaData.toString() );
			schema.invokeBuilder();
			( webApp.getSchema( schemaName ) ).setHidden(true);
		}

		// arg value ( variable ) name 
		IXml arg = methdoElement.addChildElement( "Arg" ); //$NON-NLS-1$
		arg.setAttribute( "type",  "IXml" ); //$NON-NLS-1$ //$NON-NLS-2$
        arg.setAttribute("nameBIName", prefix + "ArgReservedMethodDispatcherName"); //$NON-NLS-1$//$NON-NLS-2$
        arg.setAttribute("SchemaPathBIName", prefix + "ArgReservedMethodDispatcherSchemaPath"); //$NON-NLS-1$//$NON-NLS-2$
        arg.setAttribute("descriptionBIName", prefix + "ArgReservedMethodDispatcherDescription"); //$NON-NLS-1$//$NON-NLS-2$
        builderInputs.setString(prefix + "ArgReservedMethodDispatcherName", "reservedMethodDispatcher");  
        // The schema path is the schema name plus the root element "reservedMethodDispatcher"
        // built a few lines above.
        builderInputs.setString(prefix + "ArgReservedMethodDispatcherSchemaPath", schemaName + "/" + "reservedMethodDispatcher");
        builderInputs.setString(prefix + "ArgReservedMethodDispatcherDescription", Messages.getString("ServiceDefinitionBuilder.91"));
	} 

	private void addMethodToWebApp( String name, String body, List args, String returnType ) {
		Method method = webApp.addMethod( name );
		method.setBody( "{\n" + body.toString() + "}\n" ); //$NON-NLS-1$ //$NON-NLS-2$

		int count = 1;
		for( Iterator i = args.iterator(); i.hasNext(); ) {
			Variable argVar = (Variable)i.next(); 	
			method.addArgument( "arg" + count++, ServiceBuilderUtil.getJavaTypeForVarType( argVar.getType() ) ); //$NON-NLS-1$
		}			
		// if we have no argument then we need to provide an empty reserved argument
		// to make sure call gets dispatched
		if( ! args.iterator().hasNext() ) {
			// This must match addEmptyArgumentToWSDLMethod, so that the generated method and its
			// WSDL signature both take one IXml argument when there are no inputs.
			method.addArgument( "reservedMethodDispatcher", "IXml" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if( method != null && ! StringUtil.isEmpty( returnType ) ) {
			method.setReturnType( returnType );
		}
	}

	private void callServiceTestBuilder(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		/*
		 * Builder call creation properties:
		 *
		 * Name
		 * ServiceName
		 * CreateMain
		 * IncludeDocumentation
		 * OverrideInputs
		 * OperationInputs
		 */
		BuilderInputs subInputs = genContext.makeBuilderInputs();
		// Name was already set to the service name, so the test builder gets matching Name and
		// ServiceName.
		subInputs.setString(Constants.NAME, builderInputs.getString(Constants.NAME, ""));
		subInputs.setString(Constants.SERVICE_NAME, builderInputs.getString(Constants.SERVICE_NAME, null));
		subInputs.setBoolean("CreateMain", builderInputs.getBoolean(Constants.TEST_CREATE_MAIN, false));
		subInputs.setBoolean("IncludeDocumentation", builderInputs.getBoolean(Constants.TEST_INCLUDE_DOCUMENTATION, false));
		subInputs.setBoolean("OverrideInputs", builderInputs.getBoolean(Constants.TEST_OVERRIDE_INPUTS, false));
		
		IXml operationInputs = builderInputs.getXml(Constants.TEST_OPERATION_INPUTS, null);
		if (operationInputs != null)
			subInputs.setXml("OperationInputs", operationInputs.cloneElement());

		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ServiceTestBuilder", subInputs);
	}

}
