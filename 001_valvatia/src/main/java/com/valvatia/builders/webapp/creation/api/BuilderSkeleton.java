package com.valvatia.builders.webapp.creation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed view of the inputs of one BuilderSkeletonBuilder call. Every getter reads builderInputs by
 * a key from BuilderStaticValues and falls back to a fixed default. Every setter writes through
 * the matching set*Input helper of the base class.
 */
public  class BuilderSkeleton extends com.valvatia.builders.BaseBuilderAPI {
	/**
	 * Input key names and fixed option values. Keys are the exact strings stored in the builder
	 * inputs, so changing a value here changes which stored input is read.
	 */
	public interface BuilderStaticValues {

		/**
		 * Must stay equal to the literal passed to the base constructor below, which repeats the
		 * string instead of referring to this constant.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.creation.BuilderSkeletonBuilder";
		/**
		 * Key only; this class has no getter or setter for it.
		 */
		public static final String ResetInputs = "ResetInputs";

		/**
	 	 * Specifies that the skeleton is uninitialized. This input is over written by the real base builder.
	 	 *
	 	 */
		public static final String UnitializedFlag = "UnitializedFlag";

		/**
	 	 * This hidden input is overriden by the the appropriate builder (WebAppBaseBuilderSkeleton or SubflowSkeleton, for example). Used to determine the builder type when distinguishing between different builder types.
	 	 *
	 	 */
		public static final String BuilderType = "BuilderType";

		/**
	 	 * A message about the currently loaded model to display in the UI.
	 	 *
	 	 */
		public static final String BuilderHelpMessage = "BuilderHelpMessage";

		/**
	 	 * The name of the currently loaded model.
	 	 *
	 	 */
		public static final String ModelName = "ModelName";

		/**
	 	 * The ID of the builder definition. 
	 	 *
	 	 */
		public static final String BuilderID = "BuilderID";

		/**
	 	 * The name of the skeleton being worked with, also used as the name if it is a base builder
	 	 *
	 	 */
		public static final String Name = "Name";

		/**
	 	 * The description of the builder definition
	 	 *
	 	 */
		public static final String Description = "Description";

		/**
	 	 * The name of the BuilderGenClass that finally generates this builder
	 	 *
	 	 */
		public static final String BuilderClassName = "BuilderClassName";

		/**
	 	 * Operation that collects the names of all of the <Input> tags in the definition into the InputNames extension attribute.
	 	 *
	 	 */
		public static final String GetInputNames = "GetInputNames";

		/**
	 	 * Specifies whether the builder will be controlled by an AutomationCoordinator.  If so, the AutomationCoordinator is built as a helper class.
	 	 *
	 	 */
		public static final String GenerateCoordinator = "GenerateCoordinator";

		/**
	 	 * The name of the AutomationCoordinator that generates this builder
	 	 *
	 	 */
		public static final String CoordinatorClassName = "CoordinatorClassName";

		/**
	 	 * A helper class will need to be created for this builder
	 	 *
	 	 */
		public static final String GenerateHelper = "GenerateHelper";

		/**
	 	 * The Name of the BuilderHelper that implements this builder
	 	 *
	 	 */
		public static final String HelperClassName = "HelperClassName";

		/**
	 	 * This is the Name of the WebAppGenHandler used to generate the class that defines this builder.
	 	 *
	 	 */
		public static final String GenHandlerClassName = "GenHandlerClassName";
		/**
		 * Option values for GenHandlerClassName, given as fully qualified class names. These only
		 * list choices; the getter returns whatever string is stored, whether or not it is one of
		 * these.
		 */
		public static final String GHCNVAL_combowstreetbuilderswebappfoundationWebAppGenHandler = "com.valvatia.builders.webapp.foundation.WebAppGenHandler";
		public static final String GHCNVAL_combowstreetbuilderswebappfoundationWebAppControlGenHandler = "com.valvatia.builders.webapp.foundation.WebAppControlGenHandler";
		public static final String GHCNVAL_combowstreetbuilderswebapppageautomationPageAutomationGenHandler = "com.valvatia.builders.webapp.pageautomation.PageAutomationGenHandler";

		/**
	 	 * Specifies which folder in the builders palette that this builder will appear in.
	 	 *
	 	 */
		public static final String Category = "Category";
		/**
		 * Option values for Category. A stored value must match exactly, including the space in
		 * "Custom Builders", which the other values do not have.
		 */
		public static final String CategoryVAL_CustomBuilders = "Custom Builders";
		public static final String CategoryVAL_Collaboration = "Collaboration";
		public static final String CategoryVAL_DataIntegration = "DataIntegration";
		public static final String CategoryVAL_Examples = "Examples";
		public static final String CategoryVAL_FlowControl = "FlowControl";
		public static final String CategoryVAL_ModelConstruction = "ModelConstruction";
		public static final String CategoryVAL_PageControls = "PageControls";
		public static final String CategoryVAL_PageModifiers = "PageModifiers";
		public static final String CategoryVAL_WebSphere = "WebSphere";

		/**
	 	 * The location of the file describing the builder.
	 	 *
	 	 */
		public static final String HelpFile = "HelpFile";

		/**
	 	 * The minimum factory version required by the created builder.
	 	 *
	 	 */
		public static final String RequiredFactoryVersion = "RequiredFactoryVersion";

		/**
	 	 * Specifies whether an API class should be generated.
	 	 *
	 	 */
		public static final String GenerateAPIClass = "GenerateAPIClass";

		/**
	 	 * Contains the pages that are to be rendered in the automated builder flow
	 	 *
	 	 */
		public static final String PageDefinitions = "PageDefinitions";
		/**
		 * Option value names for PageDefinitions. They share their text with the Name and
		 * Description input keys but are separate constants belonging to PageDefinitions.
		 */
		public static final String PDVAL_ID = "ID";
		public static final String PDVAL_Name = "Name";
		public static final String PDVAL_Description = "Description";

		/**
	 	 * Contains information about the inputs for the builder.
	 	 *
	 	 */
		public static final String Inputs = "Inputs";
		/**
		 * Same pattern for Inputs; equal in text to the Name key above.
		 */
		public static final String InputsVAL_Name = "Name";

		/**
	 	 * The name of the template file that generates this builder
	 	 *
	 	 */
		public static final String TemplateName = "TemplateName";
	}

	/**
	 * Specifies that the skeleton is uninitialized. This input is over written by the real base builder.
	 *
	 */
	public boolean getUnitializedFlag() {
		// Boolean inputs default to false when absent, so an unset flag reads the same as an
		// explicit false.
		return builderInputs.getBoolean(BuilderSkeleton.BuilderStaticValues.UnitializedFlag, false);
	}
	public void setUnitializedFlag(boolean value) {
		// Setters take a primitive boolean, so this API can only write true or false and cannot
		// return a flag to the unset state.
		setBooleanInput(BuilderSkeleton.BuilderStaticValues.UnitializedFlag, value);
	}

	/**
	 * This hidden input is overriden by the the appropriate builder (WebAppBaseBuilderSkeleton or SubflowSkeleton, for example). Used to determine the builder type when distinguishing between different builder types.
	 *
	 */
	public String getBuilderType() {
		// String inputs default to null when absent. Callers must handle null, since no input is
		// marked required.
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.BuilderType, null);
	}
	public void setBuilderType(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.BuilderType, value);
	}

	/**
	 * A message about the currently loaded model to display in the UI.
	 *
	 */
	public String getBuilderHelpMessage() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.BuilderHelpMessage, null);
	}
	public void setBuilderHelpMessage(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.BuilderHelpMessage, value);
	}

	/**
	 * The name of the currently loaded model.
	 *
	 */
	public String getModelName() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.ModelName, null);
	}
	public void setModelName(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.ModelName, value);
	}

	/**
	 * The ID of the builder definition. 
	 *
	 */
	public String getBuilderID() {
		// Holds the value of the BuilderID input. This is distinct from BuilderDefId, which this
		// class passes to its base constructor.
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.BuilderID, null);
	}
	public void setBuilderID(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.BuilderID, value);
	}

	/**
	 * The name of the skeleton being worked with, also used as the name if it is a base builder
	 *
	 */
	public String getName() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.Name, value);
	}

	/**
	 * The description of the builder definition
	 *
	 */
	public String getDescription() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.Description, null);
	}
	public void setDescription(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.Description, value);
	}

	/**
	 * The name of the BuilderGenClass that finally generates this builder
	 *
	 */
	public String getBuilderClassName() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.BuilderClassName, null);
	}
	public void setBuilderClassName(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.BuilderClassName, value);
	}

	/**
	 * Specifies whether the builder will be controlled by an AutomationCoordinator.  If so, the AutomationCoordinator is built as a helper class.
	 *
	 */
	public boolean getGenerateCoordinator() {
		return builderInputs.getBoolean(BuilderSkeleton.BuilderStaticValues.GenerateCoordinator, false);
	}
	public void setGenerateCoordinator(boolean value) {
		setBooleanInput(BuilderSkeleton.BuilderStaticValues.GenerateCoordinator, value);
	}

	/**
	 * The name of the AutomationCoordinator that generates this builder
	 *
	 */
	public String getCoordinatorClassName() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.CoordinatorClassName, null);
	}
	public void setCoordinatorClassName(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.CoordinatorClassName, value);
	}

	/**
	 * A helper class will need to be created for this builder
	 *
	 */
	public boolean getGenerateHelper() {
		return builderInputs.getBoolean(BuilderSkeleton.BuilderStaticValues.GenerateHelper, false);
	}
	public void setGenerateHelper(boolean value) {
		setBooleanInput(BuilderSkeleton.BuilderStaticValues.GenerateHelper, value);
	}

	/**
	 * The Name of the BuilderHelper that implements this builder
	 *
	 */
	public String getHelperClassName() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.HelperClassName, null);
	}
	public void setHelperClassName(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.HelperClassName, value);
	}

	/**
	 * This is the Name of the WebAppGenHandler used to generate the class that defines this builder.
	 *
	 */
	public String getGenHandlerClassName() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.GenHandlerClassName, null);
	}
	public void setGenHandlerClassName(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.GenHandlerClassName, value);
	}

	/**
	 * Specifies which folder in the builders palette that this builder will appear in.
	 *
	 */
	public String getCategory() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.Category, null);
	}
	public void setCategory(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.Category, value);
	}

	/**
	 * The location of the file describing the builder.
	 *
	 */
	public String getHelpFile() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.HelpFile, null);
	}
	public void setHelpFile(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.HelpFile, value);
	}

	/**
	 * The minimum factory version required by the created builder.
	 *
	 */
	public String getRequiredFactoryVersion() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.RequiredFactoryVersion, null);
	}
	public void setRequiredFactoryVersion(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.RequiredFactoryVersion, value);
	}

	/**
	 * Specifies whether an API class should be generated.
	 *
	 */
	public boolean getGenerateAPIClass() {
		return builderInputs.getBoolean(BuilderSkeleton.BuilderStaticValues.GenerateAPIClass, false);
	}
	public void setGenerateAPIClass(boolean value) {
		setBooleanInput(BuilderSkeleton.BuilderStaticValues.GenerateAPIClass, value);
	}

	/**
	 * Contains the pages that are to be rendered in the automated builder flow
	 *
	 */
	public IXml getPageDefinitions() {
		// XML inputs default to null when absent, so check the result before walking the returned
		// IXml.
		return builderInputs.getXml(BuilderSkeleton.BuilderStaticValues.PageDefinitions, null);
	}
	public void setPageDefinitions(IXml value) {
		setXmlInput(BuilderSkeleton.BuilderStaticValues.PageDefinitions, value);
	}
	/**
	 * Contains information about the inputs for the builder.
	 *
	 */
	public IXml getInputs() {
		return builderInputs.getXml(BuilderSkeleton.BuilderStaticValues.Inputs, null);
	}
	public void setInputs(IXml value) {
		setXmlInput(BuilderSkeleton.BuilderStaticValues.Inputs, value);
	}

	/**
	 * The name of the template file that generates this builder
	 *
	 */
	public String getTemplateName() {
		return builderInputs.getString(BuilderSkeleton.BuilderStaticValues.TemplateName, null);
	}
	public void setTemplateName(String value) {
		setStringInput(BuilderSkeleton.BuilderStaticValues.TemplateName, value);
	}
	/**
	 * Builds the API object for a call of the BuilderSkeletonBuilder definition, under the given
	 * parent call and generation context.
	 */
	public BuilderSkeleton(BuilderCall parent, GenContext gc) {
		// Same string as BuilderDefId; the two must be changed together.
		super(parent, gc, "com.valvatia.builders.webapp.creation.BuilderSkeletonBuilder");
			// Empty array: no input is required, so every getter above may return its default.
			setRequiredInputNames(new String[0]);
	}
}
