package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * Builder for a model container. Construction adds hidden items named from the container ID: a
 * linked model, an instantiator method, a linked object and a shared page dispatcher. Control
 * emits one JSP line that renders the contained model.
 */
public class ModelContainerBuilder extends BaseWebAppControlBuilder implements IExemplar
{
    // Names used for the various "fake" (hidden) items we add to the application in order to
    // implement the container 
    public static final String LM_SUFFIX = "LinkedModel";
    public static final String LJO_SUFFIX = "";
    public static final String DISPATCHER = "_pageDispatcher";
    public static final String DISPATCHER_BODY =
          "{\n"
        + "    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n"
        + "}";
    public static final String INSTANTIATOR = "InitializeModelContainer";
    public static final String MODULE_INIT_ACTION = "main";
    public static final String MODULE_INIT_DATA_VARIABLE = "ModelInitializationData";
    public static final String MODULE_INIT_MARKER = "_moduleInitializationComplete";
    
    /**
     * The generated scriptlet flushes the JSP writer before calling renderModel, so page output
     * buffered so far is written first.
     */
    private static final String PRE_CODE =
        "<% out.flush(); com.valvatia.builders.webapp." 
        + "methods.ModelContainerSupport.renderModel(webAppAccess, ";
        
    private static final String POST_CODE = "); %>\n";
    
    // fields containing processed builder inputs -- these are the real values to be used, not the
    // raw values that are gotten from the Builder jsp - processBuilderInputs initializes these
    // if needed
    private String name;
    private String id;
	/**
	 * idRaw names the generated linked model, method and linked object. id is the Java expression
	 * passed to generated code.
	 */
	private String idRaw; // same as id, but not wrapped in ${}
    private String model;
	private String errorModel;
    private String profile;
    private String initData;
    /**
     * Holds a Java expression, not a plain flag: either the literal "\"false\"" or an indirect
     * reference made in processBuilderInputs.
     */
    private String multiInstance; // this is kept as a String ("false" etc) not boolean
    private boolean isSingleton;
    private boolean inheritProfile;
    /**
     * Both handleControl and handleConstruction call processBuilderInputs. This flag makes the
     * second call a no-op.
     */
    private boolean inputsProcessed = false;
    
    /**
     * When the Control phase processes a ModelContainer builder, we do so by generating a single line
     * of code, consisting of a call out to the ModelContainerSupport renderer, including the
     * container's ID, model, profile and other settings.
     */
    protected void handleControl( Page page, IXml element )
    {
        processBuilderInputs();
        if (!validateBuilderInputs())
            return;

        // Argument order must match renderModel: id, model, profile, init data, multi-instance,
        // error model.
        String code = StringUtil.strcat(PRE_CODE, "(String)", id);
        code = StringUtil.strcat(code, ", ", model);
        code = StringUtil.strcat(code, ", ", profile);
        code = StringUtil.strcat(code, ", ", initData);
        // The ""+ prefix turns either form of multiInstance (String literal or Boolean reference)
        // into a String argument.
        code = StringUtil.strcat(code, ", \"\"+", multiInstance);
        // errorModel is pasted between quotes as raw text, so it is always a literal name and is
        // never resolved as a ${} reference.
        code = StringUtil.strcat(code, ", \"", errorModel, "\"");
        code = StringUtil.strcat(code, POST_CODE);
        element.addChildElement(XmlUtil.createRawTextElement(code));
    }

    /**
     * <p>Process the ModelContainer builder in the Construction phase.  This involves
     * creating a LinkedModel variable whose name is based on the ID of the ModelContainer,
     * a LinkedObject whose name is the ID of the ModelContainer, and a Method for
     * instantiating a ModelContainer.</p> 
     * <p>Also, if the application has no page dispatcher method yet, a hidden one
     * is generated.</p>
     */
    protected void handleConstruction()
    {
        processBuilderInputs();
        if (!validateBuilderInputs())
            return;
		
        // The dependency is recorded only for a constant model name; a ${} reference has no name
        // known at generation time.
        if (isInputConstant("ModelName"))
            getGenContext().addDependency("Model", model);
    
    
        // if model, profile, etc are constants, do all the rest of the stuff
        if (isInputConstant("ModelName") && isInputConstant("ProfileName") &&
            isInputConstant("MultiInstance") && isInputConstant("UniqueID")) 
        {
            // Only when all four inputs are constants are the linked model, instantiator and
            // linked object added. Otherwise only the dispatcher below is. Raw values are used
            // here because they name things rather than being code.
            String modelRaw = builderInputs.getString("ModelName", "");
			String profileRaw = builderInputs.getString("ProfileName", "");
			
			// At design time the contained model is loaded just to report problems. A
			// RuntimeException becomes a builder message and generation continues.
			if (genContext.isDesignTime())
			{
                try {
                    WebApp wapp = LinkedModelBuilder.getLinkedModel(webApp,
                                                                   builderCall, 
                                                                   modelRaw,
                                                                   profileRaw);
                    if (wapp == null)
                    {
                        String msg;
                        if (profileRaw == null || profileRaw.length() == 0)
                        {
                            msg = "Problem with model ";
							msg = msg + modelRaw;
						}
						
						else
                        {
                            msg = "Invalid model/profile combination: ";
                            msg = msg + modelRaw + "/" + profileRaw;
						}
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                                               msg);
						
		            } else {
		                LinkedModelBuilder.addModelMessages(builderCall,
		                        wapp,
		                        "valvatia.GenerationErrors",
		                        "ModelContainerBuilder.Error_in_Contained_Model");
                    }
                } catch (RuntimeException e) {
		            builderCall.addMessage(
		                BuilderCall.SEVERITY_ERROR,
		                StringUtil.printf(Messages.getString("ModelContainerBuilder.Linked_model_can__t_be_loaded___32"), e.getMessage() //$NON-NLS-1$
                    ));
				}
			}
            // add linked model, using generated name  
            String lmName = getLinkedModelName(idRaw);
            // The name is the ID plus LM_SUFFIX, e.g. "mc1" becomes "mc1LinkedModel".
            LinkedModel lm = getWebApp().addLinkedModel(lmName, modelRaw);
            if (profileRaw != null && profileRaw.length() > 0)
            {
                lm.setProfileName(profileRaw);
				// An explicit profile always overrides the InheritProfile input.
				inheritProfile = false;
			}
			
			lm.setInheritExplicitProfile(inheritProfile);

            // if it's not a singleton, we switch to the use of events, and we need to frob the linked
            // model so that we will get that behavior
            if (!isSingleton)
                lm.putProperty("valvatia.IsSingleton", "false");
            
            // add method to instantiate the above linked model
            String initName = idRaw + INSTANTIATOR;
    
            // Named ID plus INSTANTIATOR, e.g. "mc1InitializeModelContainer". This equals
            // initName, which the linked object below refers to.
            Method init = getWebApp().addMethod(idRaw + INSTANTIATOR);
            String body = "{\n" + "\treturn new com.valvatia.builders.webapp.methods.ModelContainerImpl(";
            body = StringUtil.strcat(body, id + ", ");
            body = StringUtil.strcat(body, model + ", ");
            body = StringUtil.strcat(body, profile + ", ");
			// isSingleton is written as a literal true or false fixed at generation time.
			body = StringUtil.strcat(body, isSingleton + ", ");
			body = StringUtil.strcat(body, "\"", errorModel + "\"");
            body = body + ");\n" + "}";
            init.setBody(body);
            init.setReturnType("com.valvatia.builders.webapp.methods.ModelContainer");
            
            // add a linked object with the previously used ID
            Variable ljo = getWebApp().addLinkedObjectVariable(idRaw, "com.valvatia.builders.webapp.methods.ModelContainer");
            // The linked object's name is the bare ID, matching getLinkedObjectName.
            ljo.setInstantiateMethod(initName);
        }
    
        // handle dispatcher for use with hidden pages
        if (getWebApp().getMethod(DISPATCHER) == null)
        {
            // One dispatcher serves every container in the application. Only the first container
            // adds it; later ones find it by name.
            Method dispatcher = getWebApp().addMethod(DISPATCHER);
            dispatcher.setReturnType("void");
            dispatcher.setBody(DISPATCHER_BODY);
            dispatcher.setHidden(true);
        } 
    }
    
    /**
     * get String name of linkedModel object from the container ID
     */
    public static String getLinkedModelName(String moduleContainerID)
    {
        return StringUtil.strcat(moduleContainerID, LM_SUFFIX);
    }
    
    /**
     * get String name of LinkedObject object from the container ID
     */
    public static String getLinkedObjectName(String moduleContainerID)
    {
        return moduleContainerID;
    }
    
    // true if the input does not hold an indirect ${} reference
    private boolean isInputConstant(String inputName)
    {
        String value = getBuilderInputs().getString(inputName, "");//$NON-NLS-1$
        // Any "${" anywhere makes the input indirect. A missing or empty input counts as constant.
        return value.indexOf("${") < 0;//$NON-NLS-1$
    }
    
    // returns the generated code reference for the given input
    private String getCodeInput(String inputName, String defaultValue, String type)
    {
        String inVal = builderInputs.getString(inputName, defaultValue);
        // Returns Java source for the value, not the value itself.
        return webApp.generateIndirectReference(inVal, type);
    }
    
    protected void processBuilderInputs()
    {
        if (inputsProcessed) {
            return;
        }
        // With no Name, the first page location's name is used with "MC_" in front, e.g. location
        // "body" gives "MC_body".
        name = getBuilderInputs().getString("Name", null);
        if (StringUtil.isEmpty(name)) {
            if (!pageLocation.getLocations().isEmpty()) {
                PageLocationEntry ple = (PageLocationEntry) pageLocation.getLocations().iterator().next();
                name = "MC_" + ple.getLocation().getAttribute("name");
            } else {
                // take the easy way out
                name = "ModelContaner";
            }
        }
        // An empty UniqueID falls back to the name, just like a missing one.
        idRaw = getBuilderInputs().getString("UniqueID", name);
        if (idRaw == null || idRaw.length() == 0)
            idRaw = name;
        id = generateIndirectReference(idRaw, "String");
        model = getCodeInput("ModelName", "", "String");
        profile = getCodeInput("ProfileName", "", "String");
        initData = getCodeInput("InitializationData", null, "Object");
        // Keeps the generated argument list complete when no initialization data is given.
        if (initData == null) 
        {
            initData = "null";
        }
        // if a non-boolean ends up in MultiInstance, the generated code
        // will be rejected by the compiler
        multiInstance = getBuilderInputs().getString("MultiInstance", null);
        if (multiInstance != null)
        {
            // Only "true" (any case) counts as multi-instance. A ${} reference is not "true", so
            // it yields isSingleton true; the construction branch runs only for a constant
            // MultiInstance anyway.
            isSingleton = !Boolean.valueOf(multiInstance).booleanValue();
            multiInstance = webApp.generateIndirectReference(multiInstance, "Boolean");
        } else {
            multiInstance = "\"false\"";
            isSingleton = true;
        }
        inheritProfile = getBuilderInputs().getBoolean("InheritProfile", true);
        errorModel = getBuilderInputs().getString("ErrorModelName", "");

        inputsProcessed = true;
    }
    
    protected boolean validateBuilderInputs()
    {
        String containerModel = webApp.getModelName();
        // Strips the first and last character, taking model to be a quoted literal of at least two
        // characters, e.g. "\"Orders\"" gives Orders.
        String containedModel = model.substring(1, model.length() -1);
        if (containerModel.equals(containedModel))
        {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ModelContainerBuilder.Model_Container_cannot_reference_itself_(infinite_loop)._65"));//$NON-NLS-1$
            return false;
        }
        return true;
    }
    
    /**
     * Factory for IExemplar; each call returns a fresh builder with unprocessed inputs.
     */
    public Object newInstance() {
        return new ModelContainerBuilder();
    }
}
