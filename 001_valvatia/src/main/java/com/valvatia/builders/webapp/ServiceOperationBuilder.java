/*
 * Adds one operation to an existing data service and generates that operation's implementation.
 * doBuilderCall reads every operation input, applying defaults for the booleans, the caching
 * timeout and the pre/post event switches. It copies OperationName into the Name input and looks
 * up the ServiceMetadata named by the DataService input. When no such service exists, it reports
 * an error and stops before anything is added. Otherwise it creates the operation's metadata,
 * copies the values onto it, and asks the service to generate the implementation. Generation comes
 * last so that it sees every value set on the operation.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.service.OperationMetadata;
import com.valvatia.builders.webapp.service.ServiceMetadata;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

/**
 * The builder has no superclass logic, so all of its work happens in doBuilderCall.
 */
public class ServiceOperationBuilder implements WebAppBuilder
{
    private WebApp webApp;
    private BuilderInputs builderInputs;
    private BuilderCall builderCall;
    private GenContext genContext;
    
    public void doBuilderCall(GenContext genContext,WebApp webApp,BuilderCall builderCall,BuilderInputs builderInputs)
    {
        this.webApp=webApp;
        this.builderInputs=builderInputs;
        this.builderCall=builderCall;
        this.genContext=genContext;
        String operationName = builderInputs.getString(Constants.OperationName,null);
        String targetOperation = builderInputs.getString(Constants.TargetOperation,null);
        String operationDescription = builderInputs.getString(Constants.OperationDescription,null);
        String inputDescription = builderInputs.getString(Constants.InputDescription,null);
        String inputStructureHandling = builderInputs.getString(Constants.InputStructureHandling,null);
        String inputSchema = builderInputs.getString(Constants.InputSchema,null);
        // When the inputs are absent, structure editing defaults to false and automatic mapping
        // defaults to true, for the input side and the result side alike.
        boolean inputAllowStructureEdit = builderInputs.getBoolean(Constants.InputAllowStructureEdit,false);
        IXml inputFieldTable = builderInputs.getXml(Constants.InputFieldTable,null);
        boolean inputAutomaticMapping = builderInputs.getBoolean(Constants.InputAutomaticMapping,true);
        IXml inputMappingTable = builderInputs.getXml(Constants.InputMappingTable,null);
        String resultStructureHandling = builderInputs.getString(Constants.ResultStructureHandling,null);
        String resultElement = builderInputs.getString(Constants.ResultElement,null);
        String resultSchema = builderInputs.getString(Constants.ResultSchema,null);
        String resultStyle = builderInputs.getString(Constants.ResultStyle,null);
        String resultDescription = builderInputs.getString(Constants.ResultDescription,null);
        boolean resultAllowStructureEdit = builderInputs.getBoolean(Constants.ResultAllowStructureEdit,false);
        IXml resultFieldTable = builderInputs.getXml(Constants.ResultFieldTable,null);
        boolean resultAutomaticMapping = builderInputs.getBoolean(Constants.ResultAutomaticMapping,true);
        IXml resultMappingTable = builderInputs.getXml(Constants.ResultMappingTable,null);
        IXml contextVariables = builderInputs.getXml(Constants.ContextVariables,null);
        boolean enableCaching = builderInputs.getBoolean(Constants.EnableCaching,false);
        // The timeout stays a string and is passed on unparsed; an absent input gives "3600".
        String cachingTimeout = builderInputs.getString(Constants.CachingTimout,"3600");
        // The event counts as enabled for any value other than the exact string "disabled". An
        // absent input reads as "disabled" and gives false, while "enabled" or even "Disabled"
        // gives true.
        boolean preExecuteEventEnabled = !builderInputs.getString(Constants.PreExecuteEventEnabled,"disabled").equals("disabled");
        boolean postExecuteEventEnabled = !builderInputs.getString(Constants.PostExecuteEventEnabled,"disabled").equals("disabled");
        // The actions are read and stored whether or not their event switches are enabled.
        String preExecuteAction = builderInputs.getString(Constants.PreExecuteAction,null);
        String postExecuteAction = builderInputs.getString(Constants.PostExecuteAction,null);
        String errorAction = builderInputs.getString(Constants.ErrorAction,null);
        
        // Name is overwritten with the operation name before the service lookup, so it changes
        // even when the call then stops with an error.
        builderInputs.setString("Name", operationName);
        String dataServiceName = builderInputs.getString(Constants.DataService,null);
        // The service is found by name within this web app. A null DataService input makes the
        // error message read "null".
        ServiceMetadata serviceMetadata = ServiceMetadata.getService(webApp, dataServiceName);
        if(serviceMetadata==null)
        {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Data Service with the name: " + dataServiceName + " does not exist.");
            // Returning here leaves the service untouched, so no partial operation is added.
            return;
        }
        // The builder call is handed to the service metadata before the operation is added and
        // generated.
        serviceMetadata.setBuilderCall(builderCall);

        // The returned metadata object is filled in by the setters below, and it is then used by
        // name when the implementation is generated.
        OperationMetadata operation = serviceMetadata.addOperation(operationName);
        operation.setOperationDescription(operationDescription);
        operation.setTargetOperation(targetOperation);
        operation.setInputAllowStructureEdit(inputAllowStructureEdit);
        operation.setInputAutomaticMapping(inputAutomaticMapping);
        operation.setInputDescription(inputDescription);
        operation.setInputFieldTable(inputFieldTable);
        operation.setInputSchema(inputSchema);
        operation.setInputMappingTable(inputMappingTable);
        operation.setInputStructureHandling(inputStructureHandling);
        operation.setResultAllowStructureEdit(resultAllowStructureEdit);
        operation.setResultAutomaticMapping(resultAutomaticMapping);
        operation.setResultDescription(resultDescription);
        operation.setResultFieldTable(resultFieldTable);
        operation.setResultSchema(resultSchema);
        operation.setResultMappingTable(resultMappingTable);
        operation.setResultStructureHandling(resultStructureHandling);
        operation.setResultElement(resultElement);
        operation.setContextVariables(contextVariables);
        // The EnableCaching input is stored as the operation's output-cached flag, and the timeout
        // string is stored alongside it.
        operation.setOutputCached(enableCaching);
        operation.setCachingTimeout(cachingTimeout);
        operation.setPreExecuteEventEnabled(preExecuteEventEnabled);
        operation.setPreExecuteAction(preExecuteAction);
        operation.setPostExecuteEventEnabled(postExecuteEventEnabled);
        operation.setPostExecuteAction(postExecuteAction);
        operation.setErrorAction(errorAction);

        // This must run after every setter above, because it works from the operation metadata as
        // filled in by this call.
        serviceMetadata.generateOperationImplementation(operationName);
     
    }
    
    /**
     * This holds the names of the builder inputs read by doBuilderCall, followed by fixed values
     * for structure types, input and result handling modes, and field-table element names.
     */
    public interface Constants {
        // the name of the dataservice this operation is being applied to
        public static final String DataService = "DataService";
        /**
         * Description is declared as an input name, but doBuilderCall never reads it.
         */
        public static final String Description = "Description";
        /** operation name */
        public static final String OperationName =  "OperationName";

        /** target operation name */
        public static final String TargetOperation =  "TargetOperation";

        /** description of the operation */
        public static final String OperationDescription = "OperationDescription";

        /** description of the operations input */
        public static final String InputDescription = "InputDescription";

        /** how this operation handles structures on its input */
        public static final String InputStructureHandling = "InputStructureHandling";

        /** a schema describing the input structure */
        public static final String InputSchema = "InputSchema";

        /** a boolean indicating if the user can edit the input structure */
        public static final String InputAllowStructureEdit = "InputAllowStructureEdit";

        /** a table describing the input structure */
        public static final String InputFieldTable = "InputFieldTable";

        /** a boolean controlling if automatic mapping should be applied to the input fields */
        public static final String InputAutomaticMapping = "InputAutomaticMapping";

        /** a table describing any input mapping that should be done */
        public static final String InputMappingTable = "InputMappingTable";

        /** how this operation handles structures on its result */
        public static final String ResultStructureHandling = "ResultStructureHandling";

        /**
         * This names the input holding the result element, which is copied onto the operation with
         * setResultElement.
         */
        public static final String ResultElement = "ResultElement";
        
        /** a schema describing the result structure */
        public static final String ResultSchema = "ResultSchema";

        /** an enumeration describing the result style */
        public static final String ResultStyle = "ResultStyle";

        /** a description of the result */
        public static final String ResultDescription = "ResultDescription";

        /** a boolean indicating if the user can edit the result structure */
        public static final String ResultAllowStructureEdit = "ResultAllowStructureEdit";

        /** a table describing the result structure */
        public static final String ResultFieldTable = "ResultFieldTable";

        /** a boolean controlling if automatic mapping should be applied to the result fields */
        public static final String ResultAutomaticMapping = "ResultAutomaticMapping";

        /** a table describing any output mapping that should be done */
        public static final String ResultMappingTable = "ResultMappingTable";

        /** a table describing the usage of context variables for this operation */
        public static final String ContextVariables = "ContextVariables";

        /** Enable the runtime to cache the results of this method */
        public static final String EnableCaching = "EnableCaching";

        /**
         * The constant's name is spelled CachingTimout, but the input name it holds is
         * "CachingTimeout".
         */
        public static final String CachingTimout = "CachingTimeout";

        /** Pre and Post Execute Actions */
        public static final String PreExecuteEventEnabled = "PreExecuteEventEnabled";
        public static final String PostExecuteEventEnabled = "PostExecuteEventEnabled";

        /**
         * These hold the actions stored for the pre-execute and post-execute events, whose enabled
         * switches are read separately.
         */
        public static final String PreExecuteAction = "PreExecuteAction";
        public static final String PostExecuteAction = "PostExecuteAction";

        /**
         * The error action is copied onto the operation unconditionally, with no enable switch of
         * its own.
         */
        public static final String ErrorAction = "ErrorAction";
        
        /**
         * These are the two type values, "Array" and "Structure".
         */
        public static final String TYPE_ARRAY = "Array";
        public static final String TYPE_STRUCTURE = "Structure";

        
        //----------------------------------------------------------------------------
        // input and output handling
        //----------------------------------------------------------------------------
        public static final String HANDLING_FROMOPERATION = "FromOperation";
        /**
         * These are the handling modes that InputStructureHandling and ResultStructureHandling
         * values may name; doBuilderCall copies those inputs without checking them against this
         * list.
         */
        public static final String HANDLING_SPECIFY      = "Specify";
        public static final String HANDLING_MANUAL       = "Manual";
        public static final String HANDLING_NONE         = "None";

        //----------------------------------------------------------------------------
        // Structure Field table element names
        //----------------------------------------------------------------------------
        public static final String EL_NAME = "Name";
        /**
         * These are the element names expected in the field tables, for a field's name, type and
         * value.
         */
        public static final String EL_TYPE = "Type";
        public static final String EL_VALUE = "Value";
    }    
}
