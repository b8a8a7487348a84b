/*
 * Builds, at design time, a separate stub model that mirrors one data service of a web
 * application, then saves it under a given name. The model gets one schema call per web app schema
 * and one service definition. Each operation of the chosen service gets a Method call, a
 * ServiceOperation call pointing at it, and, when the operation has an output parameter, a
 * Variable holding sample XML. That sample XML is fetched over HTTP from a registered test action
 * when one exists, and is otherwise generated from the result schema. doBuilderCall waits for the
 * Externalize phase, generates and saves the model, then publishes its name as an external model
 * property.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.api.Variable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builderutilities.EnvironmentContext;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.EditableModel;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class ServiceStubBuilder implements WebAppBuilder {
    /**
     * Key under which setExternalModelProperty publishes the stub model's name on the generation
     * context.
     */
    public static String STUB_MODEL_PROPERTY_NAME = "ServiceStubModel";
    /**
     * External model property written as "true" onto the generated model just before it is saved.
     */
    private static final String SERVICE2_ENABLED = "Service2Enabled";

    /**
     * Builder input names read by doBuilderCall: the service to mirror and the name to save the
     * stub model under.
     */
    public interface Constants {
        String DataService = "DataService";
        String ServiceModelID = "ServiceModelID";
    }

    /**
     * Does nothing outside design time. Outside the Externalize phase it queues itself for that
     * phase and returns, so generation only runs when the context reports Externalize.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp,
            BuilderCall builderCall, BuilderInputs builderInputs) {
        if (!genContext.isDesignTime()) {
            return;
        }

        if (!"Externalize".equals(genContext.getGenerationPhase())) {
            genContext.deferBuilderCall("Externalize", builderCall);
            return;
        }

        // May be null or empty; findDataService then takes the first public service instead of
        // matching by name.
        String dataService = builderInputs
                .getString(Constants.DataService, null);
        String serviceModelID = builderInputs.getString(Constants.ServiceModelID,
                null);

        // A missing or empty model name aborts before any model is built.
        if (serviceModelID == null || serviceModelID.length() == 0) {
            throw new RuntimeException(Messages.getString("ServiceStubBuilder.0")); //$NON-NLS-1$
        }

        // The property is recorded only after generateStub returns without throwing; any checked
        // or unchecked failure is rethrown wrapped in WrappedException.
        try {
            generateStub(webApp, dataService, serviceModelID);
            setExternalModelProperty(genContext, serviceModelID);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Calls are appended in this order: all schemas, the service definition, then for each
     * operation its Method, an optional Variable and its ServiceOperation. Because addBuilderCall
     * always appends, the model keeps that order.
     */
    public static void generateStub(WebApp webApp, String serviceName,
            String stubModelName) throws IOException {
        SourceModelManager sourceModelManager = SourceModelManager
                .getManager();
        SourceModel model = sourceModelManager.createEmptyModel();
        EditableModel editor = new EditableModel(model);

        // Add a call for each schema.
        Iterator schemas = webApp.getSchemas();
        while (schemas.hasNext()) {
            Schema schemaObject = (Schema) schemas.next();
            // The wrapper starts with no call; addBuilderCall creates the real call in the editor
            // and binds its inputs, so the setters below must come after it.
            com.valvatia.builders.webapp.api.Schema schema = new com.valvatia.builders.webapp.api.Schema(
                    null, null);
            addBuilderCall(editor, schema);

            schema.setName(schemaObject.getName());
            schema.setSchemaSourceValue(schemaObject.getSchema()
                    .getSchemaSource());
            schema.setSchemaSourceType("Explicit"); //$NON-NLS-1$

        }

        // Find the target data service.
        DataService dataService = findDataService(webApp, serviceName);

        // Add a call for the service.
        ServiceDefinitionAPI serviceDef = new ServiceDefinitionAPI(null, null);
        // Only this one service definition is added, and it is always marked public regardless of
        // the source service's flag.
        addBuilderCall(editor, serviceDef);
        serviceDef.setServiceName(dataService.getName());
        serviceDef.setPublicService("true");

        for (Iterator ops = dataService.getOperations(); ops.hasNext();) {
            ServiceOperation op = (ServiceOperation) ops.next();
            // Per-operation state: the first two come from an output parameter, and the last keeps
            // the schema path of the latest non-output parameter that has one.
            boolean hasResults = false;
            String resultSchemaPath = null;
            String inputSchemaPath = null;

            // Create the method args
            IXml args = XmlUtil.create("Arguments");//$NON-NLS-1$
            for (Iterator params = op.getParameters(); params.hasNext();) {
                ServiceParameter param = (ServiceParameter) params.next();
                // Direction 1 marks an output parameter; if there are several, the last one's
                // schema path wins. Every other parameter becomes a method argument.
                if (param.getDirection() == 1) {
                    hasResults = true;
                    String outVar = param.getVariableName();
                    resultSchemaPath = webApp.getVariable(outVar)
                            .getSchemaPath();
                } else {
                    IXml arg = args.addChildElement("Argument");//$NON-NLS-1$
                    arg.setText("Name", param.getName());//$NON-NLS-1$
                    String paramType = webApp.getVariable(
                            param.getVariableName()).getType();
                    // XMLData variables appear as IXml in the generated signature; for example, an
                    // XMLData parameter named order yields Name=order, Type=IXml.
                    if (paramType.equals("XMLData")) {//$NON-NLS-1$
                        paramType = "IXml";//$NON-NLS-1$
                    }
                    arg.setText("Type", paramType);//$NON-NLS-1$

                    String schema = webApp.getVariable(param.getVariableName())
                            .getSchemaPath();
                    if (schema != null && schema.length() > 0) {
                        inputSchemaPath = schema;
                    }
                }
            }

            // Add a call for the method.
            Method invoker = new Method(null, null);
            addBuilderCall(editor, invoker);
            // Arguments are set on every generated method, including the sample-data ones whose
            // body does not read them.
            invoker.setArguments(args);

            // here we do a slight of hand: this both returns the "fake" DB
            // data,
            // and sets the value of the seed record to it.
            if (hasResults) {
                // get sample/test data from web site
                Variable var = new Variable(null, null);
                addBuilderCall(editor, var);
                var.setName(op.getName() + "SampleData");//$NON-NLS-1$
                var.setType("XMLData");//$NON-NLS-1$

                // The type stays XMLData and no value is set unless a result schema path was
                // found; with one, the type becomes that path.
                if (resultSchemaPath != null) {
                    var.setType(resultSchemaPath);
                    IXml sampleData = null;
                    // Remote data comes first: the operation's registered test method is called
                    // through its action URL. A null from any step falls back to data generated
                    // from the result schema.
                    String methodName = getSampleDataMethodName(dataService, op);
                    if (methodName != null) {
                        String url = getActionURL(webApp, methodName);
                        sampleData = invokeRemoteService(url);
                    }
                    if (sampleData == null) {
                        sampleData = SchemaSampleData.create(webApp,
                                resultSchemaPath);
                    }
                    // If neither source produced data, the variable is left without a value.
                    if (sampleData != null) {
                        var.setValue(sampleData.toString());
                    }
                }

                invoker.setName(op.getName() + "ReturnSampleData");//$NON-NLS-1$
                invoker.setReturnType("IXml");//$NON-NLS-1$
                // Java source text for the method body; it returns the variable by the name
                // assigned above, so the two must stay in step.
                String body = "{\n    return webAppAccess.getVariables().getXml(\"" + var.getName() + "\");\n}";//$NON-NLS-1$//$NON-NLS-2$
                invoker.setBody(body);
            } else {
                // Operations without output get an empty void method; for example, deleteOrder
                // yields deleteOrderExecuteWithoutResults.
                invoker.setName(op.getName() + "ExecuteWithoutResults");//$NON-NLS-1$
                invoker.setReturnType("void");//$NON-NLS-1$
                String body = "{\n}";//$NON-NLS-1$
                invoker.setBody(body);
            }

            ServiceOperationAPI serviceOperation = new ServiceOperationAPI(null,
                    null);
            addBuilderCall(editor, serviceOperation);
            serviceOperation.setName(op.getName());
            serviceOperation.setOperationName(op.getName());
            // the service found, also when the DataService input was empty (first public service)
            serviceOperation.setDataService(dataService.getName());
            // Points the operation at the method by the name set in one of the branches above, so
            // naming must happen first.
            serviceOperation.setTargetOperation(invoker.getName());

            if (hasResults) {
                serviceOperation.setResultStructureHandling("Specify");//$NON-NLS-1$
                serviceOperation.setResultSchema(resultSchemaPath);
            } else {
                serviceOperation.setResultStructureHandling("None");//$NON-NLS-1$
            }
            // An empty input schema path counts as absent, giving None handling.
            if (inputSchemaPath != null && inputSchemaPath.length() > 0) {
                serviceOperation.setInputStructureHandling("Specify");//$NON-NLS-1$
                serviceOperation.setInputSchema(inputSchemaPath);
            } else {
                serviceOperation.setInputStructureHandling("None");//$NON-NLS-1$
            }
        }
        // Enable the Service 2.0 stuff
        model.addExternalModelProperty(SERVICE2_ENABLED, "true");
        sourceModelManager.saveAs(model, stubModelName);
    }

    public static void setExternalModelProperty(GenContext genContext,
            String stubModelName) {
        genContext.addExternalModelProperty(STUB_MODEL_PROPERTY_NAME,
                stubModelName);
    }

    /**
     * True once the service is found and its "Operation Test Methods" property exists, even when
     * that map is empty. Any exception during the lookup yields false.
     */
    public static boolean hasTestBuilderCallForService(WebApp webApp,
            String serviceName) {
        try {
            DataService dataService = findDataService(webApp, serviceName);
            Map testMethods = (Map) dataService
                    .getProperty("Operation Test Methods");//$NON-NLS-1$
            if (testMethods == null) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null when the service has no test-method map or the map has no entry for this operation's
     * name.
     */
    private static String getSampleDataMethodName(DataService dataService,
            ServiceOperation op) {
        Map testMethods = (Map) dataService
                .getProperty("Operation Test Methods");//$NON-NLS-1$
        if (testMethods == null) {
            return null;
        }
        return (String) testMethods.get(op.getName());
    }

    /**
     * Sends a request with a text/xml content type to the action URL and returns the first child
     * element of the response document. Any exception, including a malformed URL, yields null so
     * the caller can fall back.
     */
    private static IXml invokeRemoteService(String actionURL) {
        IXml doc = null;
        try {
            HTTPRequest request = new HTTPRequest();
            request.setContentType("text/xml");//$NON-NLS-1$
            request.setURL(new URL(actionURL));
            doc = request.invoke();
            return doc.getFirstChildElement();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a fresh call from the wrapper's builder definition and appends it at index equal to
     * the current call count, which is the end of the list. It then rebinds the wrapper to the new
     * call's inputs, so later setters write into the model.
     */
    private static void addBuilderCall(EditableModel editor,
            BaseBuilderAPI callAPI) {
        BuilderCall bcall = callAPI.getBuilderCall();
        bcall = editor.createBuilderCall(bcall.getBuilderDef());
        BuilderCallList bcl = editor.getBuilderCallList();
        bcl.insert(bcall, bcl.getBuilderArray().length);
        callAPI.setBuilderInputs(bcall.getBuilderInputs());
    }

    private static DataService findDataService(WebApp targetWebApp,
            String serviceName) {
        DataService svc = null;
        // An empty name is treated like null, which switches to public-service matching. With a
        // name, only an exact name match counts and the public flag is ignored; with none, the
        // first service whose "Public Service" property is true wins. Returns null when nothing
        // matches.
        if (serviceName != null && serviceName.length() == 0) {
            serviceName = null;
        }
        Iterator services = targetWebApp.getDataServices();
        while (services.hasNext()) {
            DataService ds = (DataService) services.next();
            Boolean isPublicProperty = (Boolean) ds
                    .getProperty("Public Service");//$NON-NLS-1$
            boolean isPublic = isPublicProperty == null ? false
                    : isPublicProperty.booleanValue();
            boolean nameMatch = serviceName == null ? false : serviceName
                    .equals(ds.getName());

            if (nameMatch || (serviceName == null && isPublic)) {
                svc = ds;
                break;
            }
        }
        return svc;
    }

    /**
     * Builds the address of a web app action, taking the server details from the regeneration
     * context's generation settings.
     */
    private static String getActionURL(WebApp webApp, String actionName) {
        StringBuffer buffer = new StringBuffer();
        // If this is my regeneration of a web application, get the
        // environment from the target context.
        GenContext genContext = webApp.getRegenSettings().getGenContext();
        // Outside design time the base comes from the server URL, followed by /webengine/, the
        // model name and Action!name.
        if (!genContext.isDesignTime()) {
            buffer.append(ImportedPageBuilder.getServerURL(genContext));
            buffer.append("/webengine/");
            buffer.append(webApp.getModelName());
            buffer.append("/Action!");
            buffer.append(actionName);
            return buffer.toString();
        } else {
            buffer.append("http://");
            buffer.append(EnvironmentContext.getServerHostName());
            if (!EnvironmentContext.getServerPort().equals("80")) {
                buffer.append(":");
                buffer.append(EnvironmentContext.getServerPort());
            }
            buffer.append("/");
            buffer.append(EnvironmentContext.getServerAppContext());
            buffer.append("/");
            buffer.append(EnvironmentContext.getServerServletPath());
            buffer.append("/");
            buffer.append(webApp.getModelName());
            buffer.append("/Action!");
            buffer.append(actionName);
            return buffer.toString();
        }
    }

    /**
     * Writes ServiceDefinitionBuilder inputs; it is created with no call and only becomes usable
     * after addBuilderCall binds its inputs.
     */
    private static class ServiceDefinitionAPI extends BaseBuilderAPI {
        public ServiceDefinitionAPI(BuilderCall bcall, GenContext genContext) {
            super(bcall, genContext,
                    "com.valvatia.builders.webapp.ServiceDefinitionBuilder");
        }

        public void setServiceName(String name) {
            builderInputs.setString("ServiceName", name);
        }

        public void setPublicService(String isPublic) {
            builderInputs.setString("PublicService", isPublic);
        }
    }

    /**
     * Writes ServiceOperationBuilder inputs under the same binding rule; the caller sets Name,
     * OperationName and DataService to the operation and service names, and TargetOperation to the
     * generated method.
     */
    private static class ServiceOperationAPI extends BaseBuilderAPI {
        public ServiceOperationAPI(BuilderCall bcall, GenContext genContext) {
            super(bcall, genContext,
                    "com.valvatia.builders.webapp.ServiceOperationBuilder");
        }

        public void setName(String name) {
            builderInputs.setString("Name", name);
        }

        public void setDataService(String svc) {
            builderInputs.setString("DataService", svc);
        }

        public void setOperationName(String op) {
            builderInputs.setString("OperationName", op);
        }

        public void setTargetOperation(String op) {
            builderInputs.setString("TargetOperation", op);
        }

        public void setResultStructureHandling(String value) {
            builderInputs.setString("ResultStructureHandling", value);
        }

        public void setResultSchema(String path) {
            builderInputs.setString("ResultSchema", path);
        }

        public void setInputStructureHandling(String value) {
            builderInputs.setString("InputStructureHandling", value);
        }

        public void setInputSchema(String value) {
            builderInputs.setString("InputSchema", value);
        }
    }
}
