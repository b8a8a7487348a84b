package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.SchemaFieldModifier;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.builders.webapp.service.ServiceBuilderUtil;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.mapping.ServiceMapper;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.SchemaImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This Builder does the following:
 *
 * <OL>
 *     <LI>Based on the provided inputs it looks for the target model.</LI>
 *     <LI>If the model exists, it creates a new data service to consume
 *     other web app's data service using UseAllOperations & OperationName
 *     elements.</LI>
 *     <LI>It uses ServiceConsumer2DataHelper to list the properties for the
 *     consumer.</LI>
 *     <LI>This builder processes XmlData entities to copy the corresponding
 *     schema document from the target and also populates generation messages
 *     with non-recoverable error messages.</LI>
 *     <LI>For each parameter of the source service operation, a web app
 *     variable is added to the current web app.</LI>
 * </OL>
 */
public class ServiceConsumer2Builder
        implements WebAppBuilder {
    /**
     * Per-call state set at the top of doBuilderCall; the private methods read these fields
     * instead of taking them as arguments.
     */
    private WebApp webApp;
    private BuilderCall builderCall;
    private GenContext genContext;
    private WebApp targetWebApp;
    private String builderName;
    private String originalTargetModel;
    private String targetModel;
    private String operationName;
    private boolean overrideInputs;
    private boolean useAllOperations;
    private String profileName;
    private String dataDefinitionFile;
    private BuilderInputs builderInputs;
    private IXml overridenInputData;
    private IXml mappingParameters;
    private Set parameterIndirectRefs;

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall src, BuilderInputs inputs) {
        this.webApp = webApp;
        this.builderCall = src;
        this.genContext = genContext;
        this.builderInputs = inputs;

        this.builderName = inputs.getString(Constants.Name, null);
        this.targetModel = inputs.getString(Constants.ProviderModel, null);
        this.profileName = inputs.getString(Constants.ProfileName, null);

        this.useAllOperations = inputs.getBoolean(Constants.UseAllOperations, false);
        this.operationName = inputs.getString(Constants.OperationName, null);
        this.overrideInputs = inputs.getBoolean(Constants.OverrideInputs, false);
        this.overridenInputData = inputs.getXml(Constants.OperationInputs, null);
        this.mappingParameters = inputs.getXml(Constants.MappingParameters, null);
        this.dataDefinitionFile = inputs.getString(Constants.DataDefinitionFile, null);

        //the above targetModel could be overridden in the mapping information
        this.originalTargetModel = targetModel;
        // originalTargetModel is kept above because targetModel may be replaced by the mapping
        // lookup below, and makeHelper needs the value as entered. This set must exist before
        // getParameterMap fills it; makeHelper registers its entries later.
        this.parameterIndirectRefs = new HashSet();


        try {
            // Only literal parameters go to the mapper; values holding indirect references are
            // held back in parameterIndirectRefs. A mapped model is used only if it exists,
            // otherwise the input model stays.
            String alternateModel = ServiceMapper.getInstance().getService(this.targetModel, getParameterMap(mappingParameters, this.parameterIndirectRefs));
            //the service mapping information may return a model that does not exist
            if (SourceModelManager.getManager().modelExists(alternateModel)) this.targetModel = alternateModel;
        } catch (Exception x) {

            // The method declares no checked exceptions, so a mapping failure is rethrown
            // unchecked and stops this call.
            throw new WrappedException(x);
        }


        //check if the target model exists or not
        if (!SourceModelManager.getManager().modelExists(this.targetModel)) {
            String msg = Messages.getString("ServiceConsumer2Builder.0");
            src.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, this.targetModel));
            // Returns before any data service or helper is added; the same holds for the
            // self-consumption check below.
            return;
        }


        if (webApp.getModelName().equals(this.targetModel)) {
            //a model cannot consume its own service
            src.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceConsumer2Builder.1"));
            return;
        }

        // Provider model messages are added only at design time.
        if (genContext.isDesignTime()) {
            WebApp providerWebApp = LinkedModelBuilder.getLinkedModel(webApp, src, this.targetModel, this.profileName);
            if (providerWebApp != null) {
                LinkedModelBuilder.addModelMessages(src, providerWebApp, "valvatia.GenerationErrors", "ServiceConsumer2Builder.Error_in_Service_Provider_Model");
            }
        }


        //create a new data service and its variables
        createDataService(targetModel, this.profileName);

        //create a helper to track the properties of this operation within the builder
        makeHelper();

    }

    private Map getParameterMap(IXml mappingParameters, Set indirectRefs) {
        Map map = new HashMap();

        if (mappingParameters == null) return map;

        // Entries with an empty name or value are skipped; a repeated name keeps its last literal
        // value, and repeated references collapse in the set.
        for (IXml param = mappingParameters.getFirstChildElement(); param != null; param = param.getNextSiblingElement()) {
            String name = param.getText("Name");
            String value = param.getText("Value");

            if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value)) continue;

            if (ServiceBuilderUtil.containsIndirectReference(value)) indirectRefs.add(value);
            else map.put(name, value);
        }

        return map;
    }


	/*
		N e w    D a t a   S e r v i c e    C r e a t i o n   M e t h o d s
	*/

    /**
     * Create a new data service using the target service and the operations.
     *
     * @param targetModel
     * @param profile
     */
    private void createDataService(String targetModel, String profile) {

        //-------------------------------------------------------------
        //		create an internal data service
        //-------------------------------------------------------------

        targetWebApp = WebAppUtils.getWebApp(targetModel, profile);

        DataService targetService = ServiceBuilderRuntimeUtil.findPublicDataService(targetWebApp);
        // Failures in createDataService only add a message and return, so doBuilderCall still runs
        // makeHelper afterwards.
        if (targetService == null) {
            String msg = Messages.getString("ServiceConsumer2Builder.5");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel));
            return;
        }

        //create the new data service named after the builder
        DataService service = webApp.addDataService(builderName);



        //-------------------------------------------------------------
        //		copy properties from the target service
        //-------------------------------------------------------------
        setupProperties(service, targetModel, targetService);


        //-------------------------------------------------------------
        //		create operations for the service
        //-------------------------------------------------------------
        Iterator opIter = null;
        if (useAllOperations) {
            //add all operations from the target web app
            opIter = targetService.getOperations();

            // The service has already been added with its properties, so it stays without
            // operations when this returns.
            if (!opIter.hasNext()) {
                String msg = Messages.getString("ServiceConsumer2Builder.6");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel));
                return;
            }
        } else {
            //add only a single service operation to this model
            ServiceOperation tmpOp = targetService.getOperation(operationName);
            if (tmpOp == null) {
                //if there is no operation defined
                String msg = Messages.getString("ServiceConsumer2Builder.7");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel, operationName));
                return;
            }

            // Wrapping the single operation in an iterator lets both branches share the loop
            // below.
            opIter = Arrays.asList(new ServiceOperation[]{tmpOp}).iterator();
        }


        //-------------------------------------------------------------
        //		process all operations one at a time
        //-------------------------------------------------------------
        while (opIter.hasNext()) {
            //add the following for each operation
            ServiceOperation targetOperation = (ServiceOperation) opIter.next();
            // The operation is added before its method because addMethodForOperation reads its
            // parameters and execution method name.
            ServiceOperation thisSrvOperation = addServiceOperation(service, targetOperation);

            addMethodForOperation(thisSrvOperation);
        }
    }

    /**
     * Copies properties from the target service.
     *
     * @param service
     * @param targetModelName
     * @param targetService
     */
    private void setupProperties(DataService service, String targetModelName, DataService targetService) {
        // What properties to copy?
        List propertiesToCopy = Arrays.asList(new String[]{"Maintain State"});

        // Put some static properties and then copy
        service.putProperty("Type", "Service Consumer");
        // Records the model actually used, which may come from the service mapping rather than the
        // ProviderModel input.
        service.putProperty("Provider Model", targetModelName);


        Iterator i = targetService.getProperties();
        while (i.hasNext()) {
            String key = (String) i.next();
            // Only names in propertiesToCopy are taken from the provider service, whereas
            // operations copy every property.
            if (propertiesToCopy.contains(key)) {
                service.putProperty(key, targetService.getProperty(key));
            }
        }


    }

    /**
     * Adds operation to the new data service using the target data service. All operation parameters will be added as variables to the current webapp.
     *
     * @param service
     * @param targetOperation
     * @return ServiceOperation
     */
    private ServiceOperation addServiceOperation(DataService service, ServiceOperation targetOperation) {
        //create a new variable for the operation
        String opExecuteMethod = new StringBuffer().append(builderName).append(StringUtil.ucFirstChar(targetOperation.getName())).toString();

        // The execution method name is builderName plus the capitalized operation name, e.g.
        // builder "orders" and operation "getItems" give "ordersGetItems"; addMethodForOperation
        // uses it as the generated method name.
        ServiceOperation operation = service.addOperation(targetOperation.getName(), opExecuteMethod);
        operation.setDescription(targetOperation.getDescription());

        //add all parameters for the operation combining the builder name
        for (Iterator i = targetOperation.getParameters(); i.hasNext(); ) {
            ServiceParameter sp = (ServiceParameter) i.next();

            //create a variable with the given name and a builderName + operation name + parameter name
            Variable newVar = createVariable(targetOperation.getName(), sp);
            if (newVar == null) continue;

            //create a parameter with the given name and dir on this operation
            ServiceParameter newParam = operation.addParameter(sp.getName(), newVar.getName(), sp.getDirection());

            //copy the parameter description
            newParam.setDescription(null, sp.getDescription(null));
        }


        //copy all properties from the target operation
        for (Iterator props = targetOperation.getProperties(); props.hasNext(); ) {
            String name = (String) props.next();
            operation.putProperty(name, targetOperation.getProperty(name));
        }

        return operation;
    }

    /**
     * For a parameter found in the service operation, a variable is created in the web app with the name, builderName + service.operationName + operation.parameterName. If variable is of type XMLData then its schema is copied as well.
     *
     * @param opName
     * @param opParam
     * @return Variable
     */
    private Variable createVariable(String opName, ServiceParameter opParam) {
        Variable res = null;

        // Example: builder "orders", operation "getItems", parameter "id" give "ordersGetItemsId".
        String newVarName = new StringBuffer().append(builderName).append(StringUtil.ucFirstChar(opName)).append(StringUtil.ucFirstChar(opParam.getName())).toString();

        //look up the variable behind the parameter in the target webapp
        Variable targetVar = targetWebApp.getVariable(opParam.getVariableName());

        // When the provider has no such variable a message is added and null is returned.
        if (targetVar == null) {
            String msg = Messages.getString("ServiceConsumer2Builder.8");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, opParam.getVariableName(), targetModel));
        } else {
            //copy the variable type
            if (opParam.getDirection() != 1 && opParam.getDirection() != 2) {
                res = webApp.addVariable(newVarName, targetVar.getType());
            } else {
                //directions 1 and 2 get a Result suffix unless the name already has one
                String suffix = newVarName.endsWith("Result") || newVarName.endsWith("Results") ? "" : "Result";
                // "ordersGetItemsItems" becomes "ordersGetItemsItemsResult", while
                // "ordersGetItemsResult" is kept; the parameter added in addServiceOperation
                // points at the final name, suffix included.
                res = webApp.addVariable(new StringBuffer().append(newVarName).append(suffix).toString(), targetVar.getType());
            }


            //copy the schema for XMLData type variables
            if (res.getType().equals("XMLData")) applySchema(res, targetVar);
        }

        return res;
    }

    /**
     * Copies the source schema located in the target web app to current web app. If the schema does not exist in current web app it adds a new one with the name builderName + targetSchemaName.
     *
     * @param newVar
     * @param targetVar
     */
    private void applySchema(Variable newVar, Variable targetVar) {
        //get the schema object using the first portion of the schema path
        String targetSchemaPath = targetVar.getSchemaPath();
        // The schema name is the part of the path before the first slash; a null path or one
        // without a slash clears the schema path and copies no value.
        int pos = targetSchemaPath != null ? targetSchemaPath.indexOf("/") : -1;
        if (targetSchemaPath != null && pos != -1) {
            String targetSchemaName = targetSchemaPath.substring(0, pos);

            Schema targetSchema = targetWebApp.getSchema(targetSchemaName);
            if (targetSchema == null) {
                String msg = Messages.getString("ServiceConsumer2Builder.14");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetSchemaName, targetModel));
            } else {
                //look at the schema; if it is not created in this web app, do so and attach
                Schema newSchema = addSchemaToWebApp(targetSchema);

                //fill in the xml data for this variable
                String newSchemaPath = new StringBuffer()
                        .append(newSchema.getName())
                        .append(targetSchemaPath.substring(targetSchemaName.length()))
                        .toString();

                // The rest of the path, slash included, is kept: with builder "orders",
                // "Order/Item" becomes "ordersOrder/Item". The default value below is copied only
                // when the schema was found.
                newVar.setSchemaPath(newSchemaPath);

                //copy the default value
                newVar.setValue(targetVar.getValue());
            }
        } else {
            newVar.setSchemaPath("");
        }
    }

    /**
     * Adds the given schema to current web app with the name builderName + targetSchemaName.
     *
     * @param fromSchema
     * @return Schema
     */
    private Schema addSchemaToWebApp(Schema fromSchema) {
        String name = new StringBuffer().append(builderName).append(StringUtil.ucFirstChar(fromSchema.getName())).toString();

        // Reusing a schema of the derived name means a provider schema shared by several variables
        // is added once, and the data definition file is applied only on that first add.
        Schema toSchema = webApp.getSchema(name);

        if (toSchema != null) return toSchema;

        //need to add the schema to web app
        String schemaSource = fromSchema.getSchema().getSchemaSource();
        // These casts require the provider schema to be a SchemaImpl; any other implementation
        // throws ClassCastException.
        String imports = ((SchemaImpl) fromSchema).getImportsLoc();
        List otherSchemas = ((SchemaImpl) fromSchema).getOtherSchemas();

        toSchema = webApp.addSchema(name, schemaSource, imports, otherSchemas);


        // The field modifier targets the newly added schema by its derived name.
        if (!StringUtil.isEmpty(dataDefinitionFile)) {
            SchemaFieldModifier sfm = new SchemaFieldModifier(builderCall, genContext);

            sfm.setName(name);
            sfm.setSchemaName(name);
            sfm.setDataDefinitionFile(dataDefinitionFile);

            sfm.invokeBuilder();

        }


        return toSchema;
    }


    private void addMethodForOperation(ServiceOperation operation) {
        String methodName = operation.getExecutionMethodName();

        StringBuffer methodBody = new StringBuffer();
        StringBuffer argsInit = new StringBuffer();
        StringBuffer methodComments = new StringBuffer();

        boolean isTitleCommentPrinted = false;
        List argVars = new ArrayList();
        List outParamList = new ArrayList();

        //create execution method body while populating the argVars list simultaneously
        for (Iterator i = operation.getParameters(); i.hasNext(); ) {
            ServiceParameter sp = (ServiceParameter) i.next();

            // Directions other than 0 and 2 are output-only: they go to the result list and are
            // skipped as inputs. Direction 2 falls through and is collected as both input and
            // output.
            if (sp.getDirection() != 0 && sp.getDirection() != 2) {
                //these variables are for output only; collect these variables to 
                //initialize them with the result of the external method call 
                outParamList.add(webApp.getVariable(sp.getVariableName()));
                continue;
            } else {
                // The title line is written once, before the first input variable, and only when
                // there is at least one input.
                if (!isTitleCommentPrinted) {
                    methodComments.append("//\tThe following webapp variables should be populated prior to invoking this method.\n");
                    isTitleCommentPrinted = true;
                }

                methodComments.append("//\t").append(sp.getVariableName()).append("\n");
            }

            //we are dealing with INPUT variables now
            //also if this is an INOUT variable, collect it as an OUT variable 
            //to initialize with the produced result

            Variable tmpVar = webApp.getVariable(sp.getVariableName());

            //all children are to be treated as arguments; so create a method argument for every child
            ServiceBuilderRuntimeUtil.collectInputs(webApp, argVars, tmpVar, new StringBuffer().append(tmpVar.getName()).append(".").toString(), false);

            // Inputs are collected with the variable name plus a dot as prefix, so each argVars
            // entry is a dotted path rooted at that variable.
            if (sp.getDirection() == 2) {
                //direction 2 is INOUT, so this should be initialized with the result
                outParamList.add(tmpVar);
            }
        }

        if (isTitleCommentPrinted) methodComments.append("\n");


        String returnType = null;
        // Only the first output parameter sets the return type; with no outputs returnType stays
        // null and no return type is set. The first method added below gets null args, which
        // selects the plain name.
        if (outParamList.size() > 0) returnType = ServiceBuilderUtil.getJavaTypeForVarType(((Variable) outParamList.get(0)).getType());

        methodBody.append((outParamList.size() > 0) ? "\tObject result = " : "\t");
        // ##WITH_ARGS## stays in the body and is replaced per variant in addMethodToWebApp. For
        // builder "orders" and operation "getItems" the call reads
        // webAppAccess.callMethod("orders.executeOperation", "getItems", ...).
        methodBody.append("webAppAccess.callMethod(\"").append(builderName).append(".executeOperation\", \"").append(operation.getName()).append("\", ##WITH_ARGS## );\n");

        //initialize the output parameters or the return values
        methodBody.append((outParamList.size() > 0) ? new StringBuffer().append("\treturn (").append(returnType).append(")result;\n").toString() : "");


        //add a method to the webApp
        addMethodToWebApp(methodName, new StringBuffer().append(methodComments.toString()).append(methodBody.toString()).toString(), null, returnType);


        //create PageAutomationRuntime statements to populate the variables
        int count = 1;
        // Second pass: the WithArgs variant assigns each argument to its variable before the same
        // call; with no argVars nothing is added.
        for (Iterator i = argVars.iterator(); i.hasNext(); ) {
            String argVar = (String) i.next();

            // Dots become slashes for the assignment, so an entry a.b.c is assigned as a/b/c.
            argsInit
                    .append("\t")
                    .append("com.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess,")
                    .append("\"").append(argVar.replace('.', '/')).append("\", ")
                    .append(new StringBuffer().append("arg").append(count++).toString())
                    .append(", false );\n");
        }

        //add a method to the webApp
        addMethodToWebApp(methodName, new StringBuffer().append(argsInit.toString()).append(methodBody.toString()).toString(), argVars, returnType);
    }

    private void addMethodToWebApp(String name, String body, List args, String returnType) {
        Method method = null;


        // A non-empty list gives nameWithArgs with Boolean.TRUE in the placeholder; a null list
        // gives the plain name with Boolean.FALSE; an empty non-null list adds no method, so an
        // operation without inputs gets only the plain method.
        if (args != null && args.size() > 0) {
            //with arguments
            method = webApp.addMethod(new StringBuffer().append(name).append("WithArgs").toString());
            method.setBody(new StringBuffer().append("{\n").append(StringUtil.replace(body.toString(), "##WITH_ARGS##", "Boolean.TRUE")).append("}\n").toString());

            //initialize and add args
            int count = 1;
            // Arguments are numbered from 1 in argVars order, the same order that builds the arg1,
            // arg2 assignments in addMethodForOperation; both loops must stay in step or values
            // land in the wrong variables.
            for (Iterator i = args.iterator(); i.hasNext(); ) {
                String argVar = (String) i.next();
                method.addArgument(new StringBuffer().append("arg").append(count++).toString(), "String");
            }
        } else if (args == null) {
            //show the method to the user
            method = webApp.addMethod(name);
            method.setBody(new StringBuffer().append("{\n").append(StringUtil.replace(body.toString(), "##WITH_ARGS##", "Boolean.FALSE")).append("}\n").toString());
        }

        if (method != null && (!StringUtil.isEmpty(returnType))) {
            method.setReturnType(returnType);
        }
    }


	/*
		I n p u t s   M a n a g e m e n t    M e t h o d s
	*/

    /**
     * This method retrieves the indirect references along with the Model Inputs and copies them to corresponding properties of the helper for this builder, so that the overriden inputs, context variables and mapping parameters are preserved as indirect references.
     */
    private void makeHelper() {

        BuilderHelperUtil util =
                new BuilderHelperUtil(webApp, builderName, "com.valvatia.builders.webapp.ServiceConsumer2DataHelper", builderInputs
                );

        util.setHelperProperty(Constants.Name, builderName);
        // Uses the ProviderModel input as entered, not the model chosen by the service mapping.
        util.setHelperProperty(Constants.ProviderModel, originalTargetModel);
        util.setHelperProperty(Constants.ProfileName, profileName);

        // Overridden inputs count only when the data is present and OverrideInputs is true.
        List indirectRefs = new ArrayList();

        //setup the overidden input data as indirect references to the helper

        if (overridenInputData != null && overrideInputs) {

            if (useAllOperations) {
                List opData = overridenInputData.getChildren();

                for (Iterator i = opData.iterator(); i.hasNext(); ) {
                    addIndirectReferencesForOperationInputs(util, indirectRefs, (IXml) i.next());
                }
            } else {
                // Selects the parent of the element whose Operation text equals operationName.
                String operationFinderXPath = StringUtil.strcat("//[Operation=", operationName, "]/..");

                IXml opDataEntry = overridenInputData.findElement(operationFinderXPath);

                if (opDataEntry != null) addIndirectReferencesForOperationInputs(util, indirectRefs, opDataEntry);
            }
        }

        // Set even when the list is empty, so the property always exists.
        util.setHelperProperty(Constants.OverridenInputsData, indirectRefs);


        //setup the composite context variables

        util.setHelperProperty(Constants.ContextVariables);

        IXml contextVariables = builderInputs.getXml(ContextVariableElements.ContextVariables, null);

        addContextVariableReferences(util, contextVariables);


        //setup the mapping parameters

        util.setHelperProperty(Constants.MappingParameters);
        addMappingParameterReferences(util, parameterIndirectRefs);


    }

    private void addMappingParameterReferences(BuilderHelperUtil util, Collection parameterIndirectRefs) {

        if (parameterIndirectRefs == null) return;

        for (Iterator i = parameterIndirectRefs.iterator(); i.hasNext(); ) {

            String referenceValue = (String) i.next();

            // The reference string serves as both name and value.
            util.addIndirectReference(referenceValue, referenceValue, "String");
        }
    }

    private void addContextVariableReferences(BuilderHelperUtil util, IXml contextVariables) {

        if (contextVariables == null) return;

        XmlTreeWalker tw = new XmlTreeWalker(contextVariables);
        // Every element named Value anywhere in the tree becomes an Object reference, its text
        // used as both name and value.
        while (tw.hasNext()) {

            IXml el = (IXml) tw.next();

            if (ContextVariableElements.Value.equals(el.getName())) {
                String referenceValue = el.getText();

                util.addIndirectReference(referenceValue, referenceValue, "Object");
            }
        }
    }

    private void addIndirectReferencesForOperationInputs(BuilderHelperUtil util, List indirectRefs, IXml opDataEntry) {
        // Each child of the first top element found is one input with Name and Value children; a
        // missing Name gives an empty name, and an empty or missing Value skips the input.
        IXml top = opDataEntry.findElement("//top");
        if (top != null) {
            List arguments = top.getChildren();
            for (Iterator args = arguments.iterator(); args.hasNext(); ) {
                IXml arg = (IXml) args.next();

                IXml tmpElement = arg.findElement("Name");
                String inputName = tmpElement != null ? tmpElement.getText() : "";
                tmpElement = arg.findElement("Value");
                String inputVal = tmpElement != null ? tmpElement.getText() : "";

                if (!StringUtil.isEmpty(inputVal)) {
                    //the reference name is prepended with the operation name
                    //so the value can be selected per operation
                    String operationName = opDataEntry.getText(OverridenInputsElements.Operation);
                    // The operation name is read from the entry, not the field it shadows, so each
                    // entry in the use-all case gets its own prefix: "getItems" and "id" give
                    // "getItems.id".
                    String refName = new StringBuffer().append(operationName).append(".").append(inputName).toString();

                    indirectRefs.add(refName);
                    util.addIndirectReference(refName, inputVal, "IXml");
                }
            }
        }
    }

    /**
     * Element names of the context variables input; ContextVariables is read as a builder input
     * and Value marks each reference.
     */
    public interface ContextVariableElements {
        static final String ContextVariables = "ContextVariables";

        static final String Top = "top";
        static final String Mappings = "Mappings";
        static final String Mapping = "Mapping";
        static final String Value = "Value";
        static final String Operation = "Operation";
        static final String ValuesForOperation = "ValuesForOperation";
        static final String ID = "ID";
    }


    public interface OverridenInputsElements {
        static final String OverridenInputs = "OverridenInputs";

        static final String Top = "top";
        static final String InputsForOperation = "InputsForOperation";

        static final String Operation = "Operation";
        static final String Inputs = "Inputs";
        static final String Input = "Input";
        static final String Name = "Name";
        static final String Value = "Value";
    }


    /**
     * Keys for builder inputs and for the helper properties set in makeHelper.
     */
    public interface Constants {

        static final String Name = "Name";

        static final String ProviderModel = "ProviderModel";
        static final String ProfileName = "ProfileName";
        static final String OverrideInputs = "OverrideInputs";
        static final String OperationName = "OperationName";
        static final String OperationInputs = "OperationInputs";

        static final String OverridenInputsData = "OverridenInputsData";
        static final String UseAllOperations = "UseAllOperations";
        static final String SingleOperationName = "SingleOperationName";

        static final String ContextVariables = "ContextVariables";
        static final String MappingParameters = "MappingParameters";

        static final String DataDefinitionFile = "DataDefinitionFile";

    }
}
