package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.builders.webapp.adapters.methods.C2AWDSLDoc;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.soap.TypeMapping;

/**
 * @class C2AEventDeclarationBuilder.java
 * @base PortletEventDeclarationBuilder
 * @override public void doBuilderCall(GenContext context, WebApp app, BuilderCall builderCall,BuilderInputs inputs)
 * @input <string name="EventName" />
 * @input <string name="C2ACaption" />
 * @input <string name="C2ADescription" />
 * @input <string name="C2AInputName" />
 * @input <string name="C2AInputType" />
 * @input <string name="C2AInputTypeName" />
 * @input <string name="C2AInputCaption" />
 * @input <string name="C2AOutputName" />
 * @input <string name="C2AOutputType" />
 * @input <string name="C2AOutputTypeName" />
 * @input <string name="C2AOutputCaption" />
 * @input <string name="C2ANamespace" />
 * @input <string name="C2AResource" />
 * @description Extended version of
 * {pd verb='document' target='com.valvatia.builders.webapp.adapters.PortletEventDeclarationBuilder'}PortletEventDeclarationBuilder{/pd}
 * that takes additional optional C2A inputs.<br/>
 * In the construction phase the C2A inputs are collected into the {@link C2AInfo} object of the WebApp as an action
 * with its input and output parameters, and the builder call is deferred to the validation phase.<br/>
 * In the validation phase the C2A WSDL doc, the resource XML and the resource file name are added as external
 * model properties.
 */

public class C2AEventDeclarationBuilder
    extends PortletEventDeclarationBuilder
{

    /**
     * Key under which saveWsdlDoc stores the serialized WSDL doc as an external model property.
     */
    public static final String C2A_WSDL_DOC = "C2AWSDLDocProperty";

    /**
     * Key for the resource file name; it is set only when a non-empty name was given.
     */
    public static final String C2A_RESOURCE_FILE = "C2AResourceFileProperty";
    
    // Re-implemented doBuilderCall
    
    public void doBuilderCall(GenContext genContext,
        WebApp webapp,
        BuilderCall builderCall,
        BuilderInputs inputs)
    {
       
        // get the current generation phase.
        String phase = genContext.getGenerationPhase();
        
        // if this is the construction phase, get the c2a properties and add the actions to the c2A object stored in the web app 
        if ("Construction".equals(phase))
        {
           // each is a simple value input
           c2aFirstPhase(webapp,builderCall,inputs);
          
           // defer the validation phase of the builder
           genContext.deferBuilderCall("Validation",builderCall);
        
        }
        // if this is the validation phase, save the c2a info without calling the super
        else if("Validation".equals(phase))
        {
           // save the wsdl doc with all the actions and parameters 
           String resourceFile = inputs.getString(C2AInputs.RESOURCE_FILE,null);
           // save wsdl and resource file info in the genContext
           saveWsdlDoc(genContext,webapp,resourceFile);
           // The superclass call already ran during construction, so returning here keeps it from
           // running a second time for the deferred call.
           return;
        }
        
        // Reached in the construction phase and in any phase other than validation.
        super.doBuilderCall(genContext,webapp,builderCall,inputs);
        
    }
    
    
    
    /**
     * The first phase of the c2a builder retrieves all the C2A properties and then bundles them up using a Java Object
     * called {@link C2AInfo}.  It adds the action object to the c2aInfo object of the web app.  This 
     * then allows the second phase validation to include all the action objects from N c2a declare action events that were 
     * registered.
     * @param webapp Webapp being updated
     * @param builderCall The current 'C2AEventDeclarationBuilder'
     * @param inputs The inputs of the builder 
     */

    private static void c2aFirstPhase(WebApp webapp,
        BuilderCall builderCall,
        BuilderInputs inputs)
    {
        // get the event name input of the builder
        String eventName = inputs.getString("EventName","");

        // get the inputs for the properties 
        String caption = inputs.getString(C2AInputs.CAPTION,null);
        String description = inputs.getString(C2AInputs.DESCRIPTION,null);
        String inputName = inputs.getString(C2AInputs.INPUT_NAME,null);
        String inputType = inputs.getString(C2AInputs.INPUT_TYPE,"xsd:string");
        String inputTypeName = inputs.getString(C2AInputs.INPUT_TYPE_NAME,null);
        // Derived from the input name, e.g. "value" gives "valueType"; without an input name it stays null.
        if (inputTypeName == null && inputName != null)
        {
            inputTypeName = StringUtil.strcat(inputName,"Type");
        }
        String outputName = inputs.getString(C2AInputs.OUTPUT_NAME,null);
        String outputType = inputs.getString(C2AInputs.OUTPUT_TYPE,"xsd:string");
        String outputTypeName = inputs.getString(C2AInputs.OUTPUT_TYPE_NAME,null);
        String outputCaption = inputs.getString(C2AInputs.OUTPUT_CAPTION,null);
        // The output type name is derived from the output name, not the output type. For example,
        // "result" gives "resultType"; without an output name it stays null.
        if (outputTypeName == null && outputName != null)
        {
            outputTypeName = StringUtil.strcat(outputName,"Type");
        }
        String namespace = inputs.getString(C2AInputs.NAMESPACE,null);
        // The input caption falls back to the action caption when not set.
        String inputCaption = inputs.getString(C2AInputs.INPUT_CAPTION,caption);
        String resourceFile = inputs.getString(C2AInputs.RESOURCE_FILE,null);
        
        // translate the type to java type
        String argumentType = TypeMapping.getJavaTypeForXSDType(inputType);

        // input caption and namespace are required
        if (inputCaption == null ||
            namespace == null)
        {
            // Without a caption or namespace nothing is registered, not even the argument. The
            // call is still deferred, and validation still saves any C2A info that other calls
            // built.
            return;
        }
        // register the input argument
        setArgument(inputs,inputName,argumentType);
       
        // One C2AInfo is shared by every C2A declaration in the WebApp, so actions accumulate
        // across builder calls.
        C2AInfo c2aInfo = C2AInfo.getC2AInfo(webapp);
        
        // get the C2A Info object from WebApp
        // this contains a c2aInfo object that bundles all the webservice actions for a component
        if (c2aInfo == null)
        {
            // Only the first declaration's event name and namespace are used to create the shared
            // object; later calls reuse it as is.
            c2aInfo = C2AInfo.createC2AInfo(webapp,eventName,namespace);
        }

        /*
         * Resource values are only generated when no resource file is given.
         */
        if(resourceFile == null)
        {
        // use resource strings rather than actual strings
        caption = c2aInfo.addResourceValue(caption);
        // Each value is replaced by what addResourceValue returns, and that replacement is what
        // the action stores.
        description = c2aInfo.addResourceValue(description);
        inputCaption = c2aInfo.addResourceValue(inputCaption);
        outputCaption = c2aInfo.addResourceValue(outputCaption);
        }

        // create the action info object that contains the caption, description of the method and its params
        C2AInfo.ActionInfo action = c2aInfo.addActionInfo(eventName,caption,description);

        // add action to bundle
        action.addInputParam(inputName,inputType,inputTypeName,inputCaption);

        // add output action to bundle
        action.addOutputParam(outputName,outputType,outputTypeName,outputCaption);
       
    }
    /**
     * This is called in the validation phase. This takes care of saving the wsdl/XML doc as external model properties
     * of the gen context. It is possible that multiple DA builders reference this method so be sure to keep the WSDL and any 
     * resource bundles in sync.
     * @param context Current genContext. Used to add the external model properties
     * @param webapp The webapp being updated
     * @param resourceFile Name of the resource file, may be null
     */

    static void saveWsdlDoc(GenContext context,
        WebApp webapp,
        String resourceFile)
    {
        // Every deferred call rebuilds the doc from the shared C2AInfo, so the last call's output
        // covers all actions and writes the same property keys again.
        C2AInfo c2aInfo = C2AInfo.getC2AInfo(webapp);
        // if this web application has C2A info, store its WSDL doc under C2A_WSDL_DOC 
        // and also store its resources
        if (c2aInfo != null)
        {
            C2AWDSLDoc wsdlDoc = new C2AWDSLDoc(c2aInfo);
            context.addExternalModelProperty(C2A_WSDL_DOC,wsdlDoc.toString());

            IXml resources = c2aInfo.getResourceXml();
            if (resources != null)
            {
                context.addExternalModelProperty("WSDLResourceProperty",resources.toString());
            }
        }
        
       
        // An empty name is skipped here, while c2aFirstPhase treats only null as absent and skips
        // resource values for any other name.
        if(resourceFile != null && resourceFile.length() > 0)
        {
            context.addExternalModelProperty(C2A_RESOURCE_FILE,resourceFile);
        }
    }

    /*
     * Added for instance Factory
     */
    public Object newInstance()
    {
        return (new C2AEventDeclarationBuilder());
    }

    public interface C2AInputs
    {
        public String INPUT_NAME = "C2AInputName";
        
        public String INPUT_TYPE = "C2AInputType";
        
        public String INPUT_TYPE_NAME = "C2AInputTypeName";
        
        public String INPUT_CAPTION = "C2AInputCaption";
        
        public String OUTPUT_NAME = "C2AOutputName";
        
        public String OUTPUT_TYPE = "C2AOutputType";
        
        public String OUTPUT_TYPE_NAME = "C2AOutputTypeName";
        
        public String OUTPUT_CAPTION = "C2AOutputCaption";
        
        public String NAMESPACE = "C2ANamespace";

        public String CAPTION = "C2ACaption";
        
        public String DESCRIPTION = "C2ADescription";
        
        public String RESOURCE_FILE = "C2AResource";

    }

}
