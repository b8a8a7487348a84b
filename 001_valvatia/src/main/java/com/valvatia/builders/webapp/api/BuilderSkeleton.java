package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed access to the inputs of the builder skeleton builder. Getters return null for unset
 * strings and XML and false for unset flags. Setters store values unchecked under the same literal
 * name the getter reads.
 */
public class BuilderSkeleton extends BaseBuilderAPI
{
	/**
	 * Determines whether the Builder Creator should resest all inputs to null before generating the build. Generally you would want to check this, at the very least the first time you are saving a particular builder, so that all inputs that might need new values can be set properly.
	 */
	public boolean getUnitializedFlag()
	 {
		  // The input key is spelled UnitializedFlag, matching the constant of that spelling.
		  // Correcting the spelling in one place only would read and write a different input.
		  return builderInputs.getBoolean("UnitializedFlag", false);
		  
	 }
	/**
	 * Setter method for UnitializedFlag
	 * Determines whether the Builder Creator should resest all inputs to null before generating the build. Generally you would want to check this, at the very least the first time you are saving a particular builder, so that all inputs that might need new values can be set properly.
	 */
	public void setUnitializedFlag(boolean inputValue)
	 {
		  setBooleanInput("UnitializedFlag", inputValue);
	 }
	/**
	 * The type of builder to generate - choose one of these options:
	 * - Autonomous: The skeleton will be that of a concrete, stand-alone builder
	 * - Attachable: The skeleton will contain the abstract methods that exist in the BuilderGenHandler class of which a Attachable Java Builder's BuilderGenHandler extends
	 * - Attachable, Coordinator: The skeleton will contain the same generated source code as above, but the builder will be marked to indicate that coordinator generation is desired
	 */
	public String getBuilderType()
	 {
		  // The description lists three types, but the value is free text here. No constant set of
		  // BuilderType values is declared below, so callers must supply the exact string the
		  // builder expects.
		  return builderInputs.getString("BuilderType", null);
		  
	 }
	/**
	 * Setter method for BuilderType
	 * The type of builder to generate - choose one of these options:
	 * - Autonomous: The skeleton will be that of a concrete, stand-alone builder
	 * - Attachable: The skeleton will contain the abstract methods that exist in the BuilderGenHandler class of which a Attachable Java Builder's BuilderGenHandler extends
	 * - Attachable, Coordinator: The skeleton will contain the same generated source code as above, but the builder will be marked to indicate that coordinator generation is desired
	 */
	public void setBuilderType(String inputValue)
	 {
		  setStringInput("BuilderType", inputValue);
	 }
	/**
	 * Text to display in the Basic Wizard to help guide the user in selecting a Builder Type.
	 */
	public String getBuilderHelpMessage()
	 {
		  return builderInputs.getString("BuilderHelpMessage", null);
		  
	 }
	/**
	 * Setter method for BuilderHelpMessage
	 * Text to display in the Basic Wizard to help guide the user in selecting a Builder Type.
	 */
	public void setBuilderHelpMessage(String inputValue)
	 {
		  setStringInput("BuilderHelpMessage", inputValue);
	 }
	/**
	 * The name of the model in which the builder belongs.
	 */
	public String getModelName()
	 {
		  return builderInputs.getString("ModelName", null);
		  
	 }
	/**
	 * Setter method for ModelName
	 * The name of the model in which the builder belongs.
	 */
	public void setModelName(String inputValue)
	 {
		  setStringInput("ModelName", inputValue);
	 }
	/**
	 * The identifier of the base builder that will be used to create your builder definition. The source for the new builder will be generated with respect to the “skeletal” structure used by the base builder. For example, if you are attempting to create an Email Java Builder you might pick “com.valvatia.builders.webapp.Email Java Builder” as the base builder. If you do not enter anything here a default builder will be chosen for you.
	 */
	public String getBaseBuilder()
	 {
		  // Returns null when nothing was entered. The default builder described above is not
		  // chosen by this getter.
		  return builderInputs.getString("BaseBuilder", null);
		  
	 }
	/**
	 * Setter method for BaseBuilder
	 * The identifier of the base builder that will be used to create your builder definition. The source for the new builder will be generated with respect to the “skeletal” structure used by the base builder. For example, if you are attempting to create an Email Java Builder you might pick “com.valvatia.builders.webapp.Email Java Builder” as the base builder. If you do not enter anything here a default builder will be chosen for you.
	 */
	public void setBaseBuilder(String inputValue)
	 {
		  setStringInput("BaseBuilder", inputValue);
	 }
	/**
	 * The “permanent” identifier for your new builder. This might be something like: com.valvatia.tutorials.widgets.Button Builder
	 */
	public String getBuilderID()
	 {
		  return builderInputs.getString("BuilderID", null);
		  
	 }
	/**
	 * Setter method for BuilderID
	 * The "permanent" identifier for your new builder. This might be something like: com.valvatia.tutorials.widgets.Button Builder
	 */
	public void setBuilderID(String inputValue)
	 {
		  setStringInput("BuilderID", inputValue);
	 }
	/**
	 * The “display” name for your new builder. This might be something like: Button Builder
	 */
	public String getName()
	 {
		  return builderInputs.getString("Name", null);
		  
	 }
	/**
	 * Setter method for Name
	 * The "display" name for your new builder. This might be something like: Button Builder
	 */
	public void setName(String inputValue)
	 {
		  setStringInput("Name", inputValue);
	 }
	/**
	 * A short description of your builder.
	 */
	public String getDescription()
	 {
		  return builderInputs.getString("Description", null);
		  
	 }
	/**
	 * Setter method for Description
	 * A short description of your builder.
	 */
	public void setDescription(String inputValue)
	 {
		  setStringInput("Description", inputValue);
	 }
	/**
	 * The fully qualified class name for your builder. This might be something like: com.valvatia.tutorials.widgets.Button
	 */
	public String getBuilderClassName()
	 {
		  return builderInputs.getString("BuilderClassName", null);
		  
	 }
	/**
	 * Setter method for BuilderClassName
	 * The fully qualified class name for your builder. This might be something like: com.valvatia.tutorials.widgets.Button
	 */
	public void setBuilderClassName(String inputValue)
	 {
		  setStringInput("BuilderClassName", inputValue);
	 }
	/**
	 * All of the inputs that will define your builder. These should have unique names and data types. Data types can be chosen from the drop down, then altered in the code editor.
	 */
	public IXml getInputs()
	 {
		  // Duplicate input names in this XML are not detected here. The InputsVAL constants list
		  // Name, Prompt and InputType as its value names.
		  return builderInputs.getXml("Inputs", null);
		  
	 }
	/**
	 * Setter method for Inputs
	 * All of the inputs that will define your builder. These should have unique names and data types. Data types can be chosen from the drop down, then altered in the code editor.
	 */
	public void setInputs(IXml inputValue)
	 {
		  setXmlInput("Inputs", inputValue);
	 }
	/**
	 * Select this option if your builder will be generating and setting a coordinator onto the model. If you are constructing a builder that properly extends the HelperAssistedBuilderGenHandler, you will need to select Yes
	 */
	public boolean getGenerateCoordinator()
	 {
		  // An unset flag reads as false, the same as an explicit No.
		  return builderInputs.getBoolean("GenerateCoordinator", false);
		  
	 }
	/**
	 * Setter method for GenerateCoordinator
	 * Select this option if your builder will be generating and setting a coordinator onto the model. If you are constructing a builder that properly extends the HelperAssistedBuilderGenHandler, you will need to select Yes
	 */
	public void setGenerateCoordinator(boolean inputValue)
	 {
		  setBooleanInput("GenerateCoordinator", inputValue);
	 }
	/**
	 * The fully qualified class name for your coordinator class. Include this information if your builder will be generating code on its own, or if it will be setting the coordinator definition. The helper file assistance will be provided automatically based on this input. 
	 */
	public String getCoordinatorClassName()
	 {
		  return builderInputs.getString("CoordinatorClassName", null);
		  
	 }
	/**
	 * Setter method for CoordinatorClassName
	 * The fully qualified class name for your coordinator class. Include this information if your builder will be generating code on its own, or if it will be setting the coordinator definition. The helper file assistance will be provided automatically based on this input. 
	 */
	public void setCoordinatorClassName(String inputValue)
	 {
		  setStringInput("CoordinatorClassName", inputValue);
	 }
	/**
	 * Select this option if your builder will rely on one or more external helper files. 
	 */
	public boolean getGenerateHelper()
	 {
		  // An unset flag reads as false, so no helper is assumed unless it is set.
		  return builderInputs.getBoolean("GenerateHelper", false);
		  
	 }
	/**
	 * Setter method for GenerateHelper
	 * Select this option if your builder will rely on one or more external helper files. 
	 */
	public void setGenerateHelper(boolean inputValue)
	 {
		  setBooleanInput("GenerateHelper", inputValue);
	 }
	/**
	 * The fully qualified class name for your helper class. Include this information if your builder will be generating code based on an external helper file. The helper file skeleton will be provided automatically based on this input. 
	 */
	public String getHelperClassName()
	 {
		  return builderInputs.getString("HelperClassName", null);
		  
	 }
	/**
	 * Setter method for HelperClassName
	 * The fully qualified class name for your helper class. Include this information if your builder will be generating code based on an external helper file. The helper file skeleton will be provided automatically based on this input. 
	 */
	public void setHelperClassName(String inputValue)
	 {
		  setStringInput("HelperClassName", inputValue);
	 }
	/**
	 * If you selected any options in the previous Coordinator and Helper File parameters, you may add “Helper properties” that the WebAppGenHandler will use during the installation process. Properties will automatically be created for you based on what you selected above. All you need to do is specify if they are “command” or “comment” properties, and set a value for them.
	 */
	public IXml getHelperProperties()
	 {
		  // The HPVAL constants list BuilderInput, PropertyType and DataType as the value names
		  // that go with this input.
		  return builderInputs.getXml("HelperProperties", null);
		  
	 }
	/**
	 * Setter method for HelperProperties
	 * If you selected any options in the previous Coordinator and Helper File parameters, you may add "Helper properties" that the WebAppGenHandler will use during the installation process. Properties will automatically be created for you based on what you selected above. All you need to do is specify if they are "command" or "comment" properties, and set a value for them.
	 */
	public void setHelperProperties(IXml inputValue)
	 {
		  setXmlInput("HelperProperties", inputValue);
	 }
	/**
	 * The fully qualified class name of the GenHandler that will be used to generate and configure this builder. Most builders that you create will be using either the WebAppGenHandler or the PageAutomationGenHandler
	 */
	public String getGenHandlerClassName()
	 {
		  // Any class name can be stored. The GHCNVAL constants give the three handler names
		  // offered as choices.
		  return builderInputs.getString("GenHandlerClassName", null);
		  
	 }
	/**
	 * Setter method for GenHandlerClassName
	 * The fully qualified class name of the GenHandler that will be used to generate and configure this builder. Most builders that you create will be using either the WebAppGenHandler or the PageAutomationGenHandler
	 */
	public void setGenHandlerClassName(String inputValue)
	 {
		  setStringInput("GenHandlerClassName", inputValue);
	 }
	/**
	 * The category under which your builder will be grouped in the Builder Selector. Note that this value is limited to the categories shown in the drop down, and that any builder with an invalid category will be placed in the "Other" category.
	 */
	public String getCategory()
	 {
		  // Stored unchecked, so a value outside the CategoryVAL list is accepted. Any fallback to
		  // the Other category does not happen in this class.
		  return builderInputs.getString("Category", null);
		  
	 }
	/**
	 * Setter method for Category
	 * The category under which your builder will be grouped in the Builder Selector. Note that this value is limited to the categories shown in the drop down, and that any builder with an invalid category will be placed in the "Other" category.
	 */
	public void setCategory(String inputValue)
	 {
		  setStringInput("Category", inputValue);
	 }
	/**
	 * The name and relative path of the help file that this builder will use to provide help to its users. If no value is entered "/helpdocs/<business process name>.htm" will be assumed.
	 */
	public String getHelpFile()
	 {
		  // Returns null when unset. The default help path described above is not applied by this
		  // getter.
		  return builderInputs.getString("HelpFile", null);
		  
	 }
	/**
	 * Setter method for HelpFile
	 * The name and relative path of the help file that this builder will use to provide help to its users. If no value is entered "/helpdocs/<business process name>.htm" will be assumed.
	 */
	public void setHelpFile(String inputValue)
	 {
		  setStringInput("HelpFile", inputValue);
	 }
	/**
	 * The minimum version of Receptivity required to run the the builder.
	 */
	public String getRequiredFactoryVersion()
	 {
		  // Kept as a string, so no version format or comparison is checked here.
		  return builderInputs.getString("RequiredFactoryVersion", null);
		  
	 }
	/**
	 * Setter method for RequiredFactoryVersion
	 * The minimum version of Receptivity required to run the the builder.
	 */
	public void setRequiredFactoryVersion(String inputValue)
	 {
		  setStringInput("RequiredFactoryVersion", inputValue);
	 }
	/**
	 * Select this option if your builder will NOT be generating code directly. For example, the WebAppGenAPI is a purely runtime (API) builderDefinition. It does not generate any code but does have an installHelper file associated with it.
	 */
	public boolean getGenerateAPIClass()
	 {
		  // An unset flag reads as false.
		  return builderInputs.getBoolean("GenerateAPIClass", false);
		  
	 }
	/**
	 * Setter method for GenerateAPIClass
	 * Select this option if your builder will NOT be generating code directly. For example, the WebAppGenAPI is a purely runtime (API) builderDefinition. It does not generate any code but does have an installHelper file associated with it.
	 */
	public void setGenerateAPIClass(boolean inputValue)
	 {
		  setBooleanInput("GenerateAPIClass", inputValue);
	 }
	/**
	 * The name of the template file associated with this builder. You can either select the default template, or you can use one from another builder.
	 */
	public String getTemplateName()
	 {
		  return builderInputs.getString("TemplateName", null);
		  
	 }
	/**
	 * Setter method for TemplateName
	 * The name of the template file associated with this builder. You can either select the default template, or you can use one from another builder.
	 */
	public void setTemplateName(String inputValue)
	 {
		  setStringInput("TemplateName", inputValue);
	 }
	/**
	 * A list widget that displays the names and values from the input below.
	 */
	public IXml getListWidget()
	 {
		  return builderInputs.getXml("ListWidget", null);
		  
	 }
	/**
	 * Setter method for ListWidget
	 * A list widget that displays the names and values from the input below.
	 */
	public void setListWidget(IXml inputValue)
	 {
		  setXmlInput("ListWidget", inputValue);
	 }
    public BuilderSkeleton(BuilderCall parent, GenContext gc)
    {
        // The id ends in BuilderSkeletonBuilder, while the class is BuilderSkeleton. It must equal
        // BuilderStaticValues.BuilderDefId, not the class name.
        super(parent, gc, "com.valvatia.builders.webapp.BuilderSkeletonBuilder");
        // An empty array declares no input as required by name.
        this.setRequiredInputNames(new String[0]);
    }

        static public interface BuilderStaticValues {
            static public final String BuilderDefId = "com.valvatia.builders.webapp.BuilderSkeletonBuilder";
            /**
             * No getter or setter in this class reads or writes ResetInputs or GetInputNames. They
             * appear only as names here.
             */
            static public final String ResetInputs = "ResetInputs";
            static public final String UnitializedFlag = "UnitializedFlag";
            static public final String BuilderType = "BuilderType";
            static public final String BuilderHelpMessage = "BuilderHelpMessage";
            static public final String ModelName = "ModelName";
            static public final String BaseBuilder = "BaseBuilder";
            static public final String BuilderID = "BuilderID";
            static public final String Name = "Name";
            static public final String Description = "Description";
            static public final String BuilderClassName = "BuilderClassName";
            static public final String Inputs = "Inputs";
            /**
             * These values name parts of the Inputs XML. InputsVAL_Name shares the text "Name"
             * with the Name input key but is a separate value.
             */
            static public final String InputsVAL_Name = "Name";
            static public final String InputsVAL_Prompt = "Prompt";
            static public final String InputsVAL_InputType = "InputType";
            static public final String GetInputNames = "GetInputNames";
            static public final String GenerateCoordinator = "GenerateCoordinator";
            static public final String CoordinatorClassName = "CoordinatorClassName";
            static public final String GenerateHelper = "GenerateHelper";
            static public final String HelperClassName = "HelperClassName";
            static public final String HelperProperties = "HelperProperties";
            static public final String HPVAL_BuilderInput = "BuilderInput";
            static public final String HPVAL_PropertyType = "PropertyType";
            static public final String HPVAL_DataType = "DataType";
            static public final String GenHandlerClassName = "GenHandlerClassName";
            /**
             * Each constant name is its class name with the dots removed, so
             * "com.valvatia.builders.webapp.foundation.WebAppGenHandler" becomes
             * GHCNVAL_combowstreetbuilderswebappfoundationWebAppGenHandler. The value itself keeps
             * the dots.
             */
            static public final String GHCNVAL_combowstreetbuilderswebappfoundationWebAppGenHandler = "com.valvatia.builders.webapp.foundation.WebAppGenHandler";
            static public final String GHCNVAL_combowstreetbuilderswebappfoundationWebAppControlGenHandler = "com.valvatia.builders.webapp.foundation.WebAppControlGenHandler";
            static public final String GHCNVAL_combowstreetbuilderswebapppageautomationPageAutomationGenHandler = "com.valvatia.builders.webapp.pageautomation.PageAutomationGenHandler";
            static public final String Category = "Category";
            /**
             * Constant names drop spaces, but the values keep them. For example,
             * CategoryVAL_DataIntegration holds "Data Integration", so compare against the
             * constant, not a string without spaces.
             */
            static public final String CategoryVAL_Collaboration = "Collaboration";
            static public final String CategoryVAL_DataIntegration = "Data Integration";
            static public final String CategoryVAL_Examples = "Examples";
            static public final String CategoryVAL_FlowControl = "Flow Control";
            static public final String CategoryVAL_ModelConstruction = "Model Construction";
            static public final String CategoryVAL_PageControls = "Page Controls";
            static public final String CategoryVAL_PageModifiers = "Page Modifiers";
            static public final String CategoryVAL_WebSphere = "WebSphere";
            static public final String HelpFile = "HelpFile";
            static public final String RequiredFactoryVersion = "RequiredFactoryVersion";
            static public final String GenerateAPIClass = "GenerateAPIClass";
            static public final String TemplateName = "TemplateName";
            static public final String ListWidget = "ListWidget";
            /**
             * LWVAL_Name and LWVAL_Value are the value names for ListWidget.
             */
            static public final String LWVAL_Name = "Name";
            static public final String LWVAL_Value = "Value";
        }
}
