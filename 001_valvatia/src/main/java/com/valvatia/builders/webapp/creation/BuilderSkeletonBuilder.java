package com.valvatia.builders.webapp.creation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builderutilities.BaseBuilderClassGenerator;
import com.valvatia.builderutilities.BuilderAPIGenerator;
import com.valvatia.builderutilities.BuilderClassGenerator;
import com.valvatia.builderutilities.BuilderDefGenerator;
import com.valvatia.builderutilities.CoordinatorClassGenerator;
import com.valvatia.builderutilities.HelperClassGenerator;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This builder creates a new Java source file for a specific builder.  The 
 * source template file is copied and updated to provide a base implementation. 
 * The builder is intended to greatly simply the process of writing a new builder.
 * 
 *
 */

public class BuilderSkeletonBuilder implements WebAppBuilder
{
	private static final String DO_NOT_EXTERNALIZE_WEBAPPOBJECT = "do.not.externalize.WebAppObject";
	// known variations used for builder file creation
	public static final String INPUT_DATA_ITEMS = "InputDataItems";
	public static final String MODEL_BASED_WIZARD = "ModelBasedWizard";
	private static final String BUILDER_EXTENSION = ".bdef";
	private static final String WIZARD_EXTENSION = ".wdef";
	
	/**
	 * These fields carry state from the Construction phase to the PostConstruction phase, so the
	 * same instance must handle both phases of a call.
	 */
	private String builderID = null;
	private String builderType;
	private String baseBuilderID;
	private String builderName = null;
	private String builderShortName = null;
	private String builderClassName = null;
	private BuilderClassGenerator builderClassGenerator = null;
	private BuilderDefGenerator builderDefGenerator = null;
	private HelperClassGenerator helperClassGenerator = null;
	private CoordinatorClassGenerator coordinatorClassGenerator = null;
	

    /**
     * Construction builds every generator in memory and defers this call to PostConstruction,
     * which writes the files. Any other phase does nothing. Failures are printed and rethrown as
     * WrappedException.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
    	try {
	    	String phase = genContext.getGenerationPhase();
	    	
	    	if ("Construction".equals(phase)) {
	    		construction(genContext, webApp, builderCall, builderInputs);
				genContext.deferBuilderCall("PostConstruction", builderCall);
	    	}
			else if ("PostConstruction".equals(phase)) {
				postConstruction(genContext, webApp, builderCall, builderInputs);
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw new WrappedException(e);
    	}
    }
    
    public void construction(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) throws IOException
    {    	
    	// initialize values
    	builderID = builderInputs.getString("BuilderID", "");
    	builderName = builderInputs.getString("Name", "");
    	builderShortName = getShortName(builderID);
    	builderClassName = builderInputs.getString("BuilderClassName", builderID);
    	// Runs before anything else reads the inputs, so values named "Generated..." from an
    	// earlier run are never used again.
    	removeGeneratedInputs(builderInputs);
    	// Generators from a previous call are cleared so postConstruction only writes what this
    	// call created.
    	builderClassGenerator = null;
    	builderDefGenerator = null;
    	helperClassGenerator = null;
    	coordinatorClassGenerator = null;
    	
    	// warn if a model based builder has no model name
    	builderType = builderInputs.getString("BuilderType", "Basic");
    	// This only adds a message. Generation continues without a model, and the model members
    	// are then skipped in makeBuilderRegenClass.
    	if (("ModelBased".equals(builderType) || MODEL_BASED_WIZARD.equals(builderType)) && 
    			builderInputs.getString("ModelName", null) == null)
    		builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("BuilderSkeletonBuilder.0")); //$NON-NLS-1$

    	// build list of InputData (name, inputtype, prompt, base, default, vname)
    	IXml inputDefs = builderInputs.getXml("Inputs", null);
    	List inputs = getInputData(inputDefs);
    	// build builder def xml
    	builderDefGenerator = createBuilderDef(inputs, builderCall, builderID);
    	// hook the InputDataItems to the webApp so they don't get garbage collected
    	List items = builderDefGenerator.getInputDataItems(inputs);
    	// Registered under the fixed name INPUT_DATA_ITEMS, so each call replaces the same hidden
    	// variable.
    	Variable variable = webApp.addVariable(INPUT_DATA_ITEMS, "Object");
    	variable.setValue(items);
    	variable.setHidden(true);

    	// generate the builder API class, if requested
    	if (builderInputs.getBoolean("GenerateAPIClass", false)) {
    		String[] args = { builderID };
    		// Outside a WebApp project, the API generator gets "-nocompile" and an explicit source
    		// directory instead of the bare builder ID.
    		if (!isWebAppProject())
    			args = new String[] { "-nocompile", "-s", getJavaSourceDir().getCanonicalPath(), builderID };
    		BuilderAPIGenerator.main(args);
    	}
    	String helperClassName = getHelperClassName(builderInputs);
    	String templateName = getTemplateName(builderCall, builderInputs);
    	
    	// make regen class
    	builderClassGenerator = makeBuilderRegenClass(inputs, builderCall, builderClassName, templateName, webApp, helperClassName);
    	// make helper class, if requested
    	helperClassGenerator = makeHelperClass(inputs, builderClassName, helperClassName, webApp);
    	// make coordinator class, if requested
    	if (builderInputs.getBoolean("GenerateCoordinator", false)) {
    		String coordinatorClassName = builderInputs.getString("CoordinatorClassName", null);
    		// A coordinator is generated only when the flag is set and a class name is given; the
    		// flag alone does nothing.
    		if (coordinatorClassName != null)
    			coordinatorClassGenerator = makeCoordinatorClass(inputs, builderClassName, coordinatorClassName, webApp);
    	}

    	// Must run after all the generators are made, because it lists only those that are
    	// non-null. It also needs builderDefGenerator to be set.
    	createReadableData(genContext, webApp, builderCall, builderInputs, builderDefGenerator);
    }

    /**
     * Write out the generated files.
     * @param genContext
     * @param webApp
     * @param builderCall
     * @param builderInputs
     */
    public void postConstruction(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		// Each generator is optional, so null ones are skipped. The bdef is written last.
		if (builderClassGenerator != null)
			builderClassGenerator.writeClassInfo();
		if (coordinatorClassGenerator != null)
			coordinatorClassGenerator.writeClassInfo();
		if (helperClassGenerator != null)
			helperClassGenerator.writeClassInfo();
		if (builderDefGenerator != null)
			builderDefGenerator.write();
	}
    

	private BuilderClassGenerator makeBuilderRegenClass(List inputs, BuilderCall builderCall, String builderClassName,
			String templateName, WebApp webApp, String helperClassName)
	{
    	// The class is registered under its short name, but it is renamed to the full
    	// builderClassName once the template has been read.
    	ClassInfo classInfo = webApp.addClass(builderShortName);
    	classInfo.putProperty(DO_NOT_EXTERNALIZE_WEBAPPOBJECT, "true");
    	File outputFile = getJavaTargetFile(builderClassName);
    	File templateFile = getJavaTemplateFile(templateName);
    	BuilderClassGenerator builderClassGenerator = new BuilderClassGenerator(classInfo, outputFile);
    	builderClassGenerator.readClassInfo(templateFile, false);
		
		classInfo.setClassName(builderClassName);

		builderClassGenerator.addBuilderInputNames(inputs);
		builderClassGenerator.addBuilderInputAccessorCode(inputs);
		if (helperClassName != null) {
			builderClassGenerator.addMakeHelperMethod(inputs, helperClassName);
			builderClassGenerator.addMakeHelperCall();
		}

		// ModelName is read from the builder call's own inputs. When it is absent, no model-based
		// members or profile-set lookup are added.
		String modelName = builderCall.getBuilderInputs().getString("ModelName", null);
		if (modelName != null) {
			String profileSetName = getProfileSetName(builderCall, modelName);
			builderClassGenerator.addModelBasedMembers(modelName, profileSetName);
		}

		return builderClassGenerator;
	}

	private HelperClassGenerator makeHelperClass(List inputs, String builderClassName, String helperClassName,
			WebApp webApp)
	{
		// A null name means no helper was requested; see getHelperClassName.
		if (helperClassName == null)
			return null;
		
		String templateName = "builder_helper_template.java";
		String className = getShortName(helperClassName);
    	ClassInfo classInfo = webApp.addClass(className);
    	classInfo.putProperty(DO_NOT_EXTERNALIZE_WEBAPPOBJECT, "true");
    	File outputFile = getJavaTargetFile(helperClassName);
    	File templateFile = getJavaTemplateFile(templateName);
		HelperClassGenerator helperClassGenerator = new HelperClassGenerator(classInfo, outputFile);
		helperClassGenerator.readClassInfo(templateFile, false);
		
		classInfo.setClassName(helperClassName);

		// add import statement for builder constants
		classInfo.addImport(builderClassName + ".Constants");

		// modify the regen methods
		helperClassGenerator.addPropertyAccessorCode(inputs);

		return helperClassGenerator;
	}
	
	/**
	 * Add fields, getters, and builder call for the coordinator class.  The base
	 * coordinator class for the builder must be the generated coordinator.
	 * @param inputs
	 * @param builderClassName
	 * @param coordinatorClassName
	 * @param webApp
	 * @return
	 */
	private CoordinatorClassGenerator makeCoordinatorClass(List inputs, String builderClassName,
			String coordinatorClassName, WebApp webApp)
	{
		String templateName = "coordinator_template.java";
		String className = getShortName(coordinatorClassName);
    	ClassInfo classInfo = webApp.addClass(className);
    	classInfo.putProperty(DO_NOT_EXTERNALIZE_WEBAPPOBJECT, "true");
    	File outputFile = getJavaTargetFile(coordinatorClassName);
    	File templateFile = getJavaTemplateFile(templateName);
		CoordinatorClassGenerator coordinatorClassGenerator = new CoordinatorClassGenerator(classInfo, outputFile);
		coordinatorClassGenerator.readClassInfo(templateFile, false);
		
		classInfo.setClassName(coordinatorClassName);

		// add import statement for builder constants
		classInfo.addImport(builderClassName + ".Constants");

		// modify the regen methods
		coordinatorClassGenerator.addCoordinatorDefCode(inputs);
		coordinatorClassGenerator.addCoordinatorDefInitCode(inputs);

		return coordinatorClassGenerator;
	}
	
	/**
	 * Build text string of generated files and send to the webapp for display.  A variable is
	 * made for the builder data, and a comment builder is invoked with the list of generated files.
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param builderInputs
	 * @param builderDefGenerator
	 * @throws IOException
	 */
	private void createReadableData(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, BuilderDefGenerator builderDefGenerator)
			throws IOException
	{
		// include the builder def xml text into the variable named by the builder short name
	    Variable builderDataVariable = webApp.addVariable(builderShortName, "String");
	    // The variable named by the builder short name holds the full bdef XML text.
	    builderDataVariable.setValue(builderDefGenerator.toString());
	    // CRLF line breaks, with a tab before each file path.
	    String nl = "\r\n";
	    String nltab = "\r\n\t";
	    StringBuffer comment = new StringBuffer();
	    comment.append(Messages.getString("BuilderSkeletonBuilder.1") + nl + nl);
		if (builderClassGenerator != null) {
	    	comment.append(Messages.getString("BuilderSkeletonBuilder.2") + nltab + 
	    				builderClassGenerator.getOutputFile().getCanonicalPath() + nl);
		}
		if (helperClassGenerator != null) {
	    	comment.append(Messages.getString("BuilderSkeletonBuilder.3") + nltab + 
	    				helperClassGenerator.getOutputFile().getCanonicalPath() + nl);
		}
		if (coordinatorClassGenerator != null) {
	    	comment.append(Messages.getString("BuilderSkeletonBuilder.4") + nltab + 
	    				coordinatorClassGenerator.getOutputFile().getCanonicalPath() + nl);
		}
		if (builderDefGenerator != null) {
	    	comment.append(Messages.getString("BuilderSkeletonBuilder.5") + nltab + 
	    				builderDefGenerator.getOutputFile().getCanonicalPath() + nl);
		}
	    BuilderInputs commentInputs = genContext.makeBuilderInputs();
	    commentInputs.setString("Name", builderShortName + " files");
	    commentInputs.setString("Comment", comment.toString());
	    // The Comment builder ID depends on the project type, which is decided by the presence of
	    // the work directory.
	    String comment_builder = isWebAppProject() ? "com.valvatia.builders.core.Comment" : "com.valvatia.builders.app.Comment";
	    genContext.invokeBuilder(builderCall, comment_builder, commentInputs);
	}
	
	/**
	 * Get the class name of the helper class, if created and selected.
	 * 
	 * @param builderInputs
	 * @return
	 */
	private String getHelperClassName(BuilderInputs builderInputs)
	{
		String helperClassName = builderInputs.getString("HelperClassName", null);
		// GenerateHelper must be true; without it, a given HelperClassName is ignored.
		if (!builderInputs.getBoolean("GenerateHelper", false))
			helperClassName = null;
		return helperClassName;
	}

	/**
	 * Return template file name to construct builder file from.  The builder inputs may override the
	 * default template file.  Established builder types are keyed in a nested xml structure in this
	 * builder.
	 * @param builderCall
	 * @param builderInputs
	 * @return
	 */
	private String getTemplateName(BuilderCall builderCall, BuilderInputs builderInputs)
	{
		// The template is chosen in this order: an explicit TemplateName input, then the
		// BuilderTypeInfo entry whose Type matches builderType, then a fallback based on the gen
		// handler. builderType must already be set, and BuilderTypeInfo must exist in the builder
		// data.
		String templateName = builderInputs.getString("TemplateName", null);
		
		if (templateName == null) {
			IXml builderTypeInfo = builderCall.getBuilderDef().getBuilderDataXml("BuilderTypeInfo");
			IXml type = builderTypeInfo.getFirstChildElement();
			// Only the first matching Type entry is used.
			while (type != null) {
				String btype = type.getText("Type");
				if (builderType.equals(btype)) {
					templateName = type.getText("TemplateName");
					break;
				}
				type = type.getNextSiblingElement();
			}
			
			// if not found above, determine which type of builder template to use
			if (templateName == null) {
				templateName = "webappbuilder_template.java";
				String genHandler = builderInputs.getString("GenHandlerClassName", "");
				// Only this exact gen handler class selects the control template; every other
				// value, including empty, gets the plain WebApp template.
				if ("com.valvatia.builders.webapp.foundation.WebAppControlGenHandler".equals(genHandler)) {
					templateName = "webappcontrolbuilder_template.java";
				}
			}
		}
		
		return templateName;
	}

	/**
	 * Return the requested text from the builder type info, keyed by the type input from the caller.
	 * @param builderCall
	 * @param name
	 * @return
	 */
	private String getBuilderTypeInfo(BuilderCall builderCall, String name)
	{
		// Returns null when no Type entry matches builderType or the matching entry has no child
		// with this name.
		String domainName = null;
		IXml builderTypeInfo = builderCall.getBuilderDef().getBuilderDataXml("BuilderTypeInfo");
		IXml type = builderTypeInfo.getFirstChildElement();
		while (type != null) {
			String btype = type.getText("Type");
			if (builderType.equals(btype)) {
				domainName = type.getText(name);
				break;
			}
			type = type.getNextSiblingElement();
		}
		
		return domainName;
	}

	/**
	 * Remove inputs that were constructed as the result of the 
	 * generation process.  These items need to be removed so they 
	 * aren't processed more than once.
	 * 
	 * @param builderInputs
	 */
	private void removeGeneratedInputs(BuilderInputs builderInputs)
	{
		Iterator i = builderInputs.getIterator();
		while (i.hasNext()) {
			String name = (String)i.next();
			// Matches by prefix, so "GeneratedAPI" and "Generated" are both removed.
			if (name.startsWith("Generated"))
				builderInputs.removeValue(name);
		}
	}
	
	/**
	 * Strip out everything before the last dot to get the short name.
	 * @param idName
	 * @return
	 */
	private String getShortName(String idName)
	{
		// For example, "a.b.MyBuilder" becomes "MyBuilder". A name with no dot is returned
		// unchanged, and a trailing dot gives "".
		String shortName = idName;
		int idx = idName.lastIndexOf(".");
		if (idx >= 0)
			shortName = idName.substring(idx+1);
		return shortName;
	}
	
	/**
	 * Convert the input defs into BBCG InputData objects.
	 * 
	 * @param inputDefs
	 * @return
	 */
	private List getInputData(IXml inputDefs)
	{
		List inputs = new ArrayList();
		// A null Inputs XML gives an empty list.
		if (inputDefs != null) {
			// iterate through all input defs
			IXml def = inputDefs.getFirstChildElement();
			while (def != null) {
				BaseBuilderClassGenerator.InputData inputData = new BaseBuilderClassGenerator.InputData();
				inputData.name = def.getText("Name");
				// Input defs without a Name are dropped. Everything below can be null when the
				// child element is missing.
				if (inputData.name != null) {
			    	inputData.inputType = def.getText("InputType");
			    	inputData.prompt = def.getText("Prompt");
			    	inputData.base = getBaseName(inputData.name, def.getText("Base"));
			    	inputData.defaultValue = def.getText("Default");
			    	inputData.varName = makeVariableName(inputData.name);
			    	inputData.dataType = getInputType(def);
			    	inputData.profileType = def.getText("ProfileType");
			    	inputData.helpText = def.getText("HelpText");
			    	inputData.extraData = def.getText("ExtraData");
			    	inputData.groupID = def.getText("GroupID");
			    	inputData.pageID = def.getText("PageID");
			    	inputData.namespace = def.getText("CoordinatorNamespace");
					inputData.baseCall = def.getText("BaseBuilderCall");
					// Each flag is true only for the exact text "true"; a missing element or any
					// other value gives false.
					inputData.useCoord = "true".equals(def.getText("UseAssociatedCoordinator"));
					inputData.helper = "true".equals(def.getText("IsHelper"));
					inputData.visible = "true".equals(def.getText("IsVisible"));
					inputData.callable = "true".equals(def.getText("IsCallable"));
					inputData.required = "true".equals(def.getText("IsRequired"));
			    	inputs.add(inputData);
				}
				def = def.getNextSiblingElement();
			}
		}
		return inputs;
	}
	
	/**
	 * Convert the page defs into BDG PageData objects.
	 * 
	 * @param pageDefinitions
	 * @return
	 */
	private List getPageData(IXml pageDefinitions)
	{
		List pages = new ArrayList();
		if (pageDefinitions != null) {
			// iterate through all page defs
			IXml def = pageDefinitions.getFirstChildElement();
			while (def != null) {
				BuilderDefGenerator.PageData pageData = new BuilderDefGenerator.PageData();
				pageData.id = def.getText("ID");
				pageData.name = def.getText("Name");
				pageData.description = def.getText("Description");
				// Unlike inputs, page defs are added even when ID or Name is missing.
				pages.add(pageData);
				
				def = def.getNextSiblingElement();
			}
		}
		return pages;
	}
	
	/**
	 * Get the list of data for the inputs that were defined previously, but are not included in the 
	 * list of inputs now.
	 * 
	 * @param originalInputs
	 * @param inputs
	 * @return  List of InputData objects
	 */
	private List buildDeleteList(List originalInputs, List inputs)
	{
		List deletedItems = new ArrayList();
		Iterator items = originalInputs.iterator();
		while (items.hasNext()) {
			BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData)items.next();
			// contains() relies on InputData.equals, so that method decides what counts as the
			// same input.
			if (!inputs.contains(inputData))
				deletedItems.add(inputData);
		}
		return deletedItems;
	}
	
	/**
	 * Return base value for this input.  Build the base from the abstract base immediately above it.
	 * 
	 * @param name
	 * @param base
	 * @return
	 */
	private String getBaseName(String name, String base)
	{
		// With no Base, the input extends baseBuilderID plus the input name when baseBuilderID is
		// non-empty, otherwise the core StringData base.
		if (base == null) {
			if (baseBuilderID != null && baseBuilderID.length() > 0)
				base = baseBuilderID + "." + name;
			else
				base = "com.valvatia.core.Base.StringData";
		}
		// if base doesn't have a package, prepend one
		else if (base.startsWith("Base.") || base.startsWith("WebAppBase.")) {
			// For example, "Base.StringData" becomes "com.valvatia.core.Base.StringData". Bases
			// with other prefixes are kept as given.
			base = "com.valvatia.core." + base;
		}
		return base;
	}
	
	/**
	 * Convert the name into a valid java variable name.
	 * 
	 * @param name
	 * @return
	 */
	private String makeVariableName(String name)
	{
		String varName = name;
		// Only the first character is lowercased, so "MyInput" becomes "myInput". An empty name
		// throws StringIndexOutOfBoundsException, and null names never reach here.
		char ch = varName.charAt(0);
		if (Character.isUpperCase(ch)) {
			StringBuffer nameBuff = new StringBuffer();
			nameBuff.append(Character.toLowerCase(ch));
			nameBuff.append(varName.substring(1));
			varName = nameBuff.toString();
		}
		return varName;
	}
	
	/**
	 * Get the type of data expected to be returned by this input, based on its base value.
	 * This value is used to define the return type of the getter for the input.  Is it
	 * a string, XML object, or other object?
	 * 
	 * @param inputDef
	 * @return
	 */
	private String getInputType(IXml inputDef)
	{
		// This reads the raw Base text, not the expanded name from getBaseName.
		String base = inputDef.getText("Base");
		String type = "String";
		if (base != null) {
			// Substring tests run in this order, so the first match wins. A base containing both
			// "PageLocation" and "XMLData" gives "Object". A null or unmatched base gives
			// "String".
			if (base.indexOf("PageLocation") >= 0)
				type = "Object";
			else if (base.indexOf("Indirect") >= 0)
				type = "String";
			else if (base.indexOf("XMLData") >= 0 || base.indexOf("ListWidget") >= 0 || base.indexOf("Arguments") >= 0)
				type = "IXml";
			else if (base.indexOf("BooleanData") >= 0)
				type = "Boolean";
		}
		
		return type;
	}
	
	/**
	 * Create the builder definition (.bdef) xml document
	 * 
	 * @param inputs
	 * @param builderCall
	 * @param builderID
	 * @return
	 * @throws IOException
	 */
	private BuilderDefGenerator createBuilderDef(List inputs, BuilderCall builderCall, String builderID) 
			throws IOException
	{
		BuilderInputs builderInputs = builderCall.getBuilderInputs();
		List delItems = Collections.EMPTY_LIST;
		File outputFile = getBdefTargetFile(builderID);
	
		// if requested, keep existing inputs and descriptions and append new inputs to array
		List originalInputList = Collections.EMPTY_LIST;
		IXml originalInputs = builderInputs.getXml("OriginalInputs", null);
		// Earlier inputs are merged only when they were supplied and the bdef file already exists.
		// Otherwise the input is cleared so nothing is treated as deleted.
		if (originalInputs == null || !outputFile.exists()) {
			builderInputs.setXml("OriginalInputs", null);
		}
		else {
			originalInputList = getInputData(originalInputs);
			delItems = buildDeleteList(originalInputList, inputs);
		}
		
		BuilderDefGenerator builderDefGenerator = new BuilderDefGenerator(outputFile);
		File templateFile = getBdefTemplateFile("webapp_template.bdef");
		builderDefGenerator.readDocument(templateFile);
		
		// Only wizards get a model name and page definitions in the bdef; that type also picks the
		// ".wdef" extension.
		if (builderType.equals(MODEL_BASED_WIZARD)) {
			builderDefGenerator.setWizardModelName(builderInputs.getString("ModelName", ""));
			IXml pageDefinitions = builderInputs.getXml("PageDefinitions", null);
			List pages = getPageData(pageDefinitions);
			builderDefGenerator.addPageDefinitions(pages);
		}		
		
		// The domain can be null when builderType has no BuilderTypeInfo entry.
		String domainName = getBuilderTypeInfo(builderCall, "DomainName");
		builderDefGenerator.setDomain(domainName);
		builderDefGenerator.setBuilderClassName(builderClassName);
		builderDefGenerator.setCoordinatorClassName(builderInputs.getString("CoordinatorClassName", ""));
		builderDefGenerator.setGenHandlerClassName(builderInputs.getString("GenHandlerClassName", ""));
		builderDefGenerator.setBuilderID(builderID);
		builderDefGenerator.setCategory(builderInputs.getString("Category", ""));
		builderDefGenerator.setDescription(builderInputs.getString("Description", ""));
		builderDefGenerator.setHelpFile(builderInputs.getString("HelpFile", ""));
		builderDefGenerator.setReadableName(builderInputs.getString("Name", ""));
		builderDefGenerator.setRequiredFactoryVersion(builderInputs.getString("RequiredFactoryVersion", ""));
		
		// Gets the current inputs, the ones dropped since the previous definition, and the
		// previous list. The last two are empty unless the merge above happened.
		builderDefGenerator.addBuilderInputs(inputs, delItems, originalInputList);
		
		return builderDefGenerator;
	}
	
	/**
	 * Get the profile set name for this model.  Profile sets aren't exposed to the caller at this
	 * point, so just grab the first one.  More than one profile set causes a message to the caller.
	 * 
	 * @param builderCall
	 * @param modelName
	 * @return
	 */
	private String getProfileSetName(BuilderCall builderCall, String modelName)
	{
		String profileSetName = "";
		
		// Loads the model through the source model manager on every call.
		List psNames = SourceModelManager.getManager().load(modelName).getProfileSetNames();
		if (psNames != null && psNames.size() > 0) {
			profileSetName = (String)psNames.get(0);
			// With several profile sets, the first one is used and a warning names it. Without
			// any, "" is returned.
			if (psNames.size() > 1) {
				String msg = StringUtil.printf(Messages.getString("BuilderSkeletonBuilder.6"), profileSetName); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
		}
		
		return profileSetName;
	}

	private File getJavaTemplateFile(String templateFilename)
	{
		String templateName = BSConfig.getHomedir() + File.separator + "factory" + File.separator + "java_templates" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ File.separator + "builder_creation" + File.separator + templateFilename; //$NON-NLS-1$
		return new File(templateName);
	}
	
	private File getJavaTargetFile(String className) 
	{
		try {
			File srcDir = getJavaSourceDir();
			// For example, "a.b.MyBuilder" becomes srcDir/a/b/MyBuilder.java. Returns null if the
			// source directory cannot be resolved.
			return new File(srcDir, className.replace('.', File.separatorChar) + ".java"); //$NON-NLS-1$
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private File getJavaSourceDir()
	{
		try {
			String projectRoot = BSConfig.getProperty("valvatia.designer.project.root", null);
			// The designer project root is used only outside a WebApp project. Otherwise the
			// source goes under the home directory's work/source.
			if (projectRoot != null && !isWebAppProject())
				return new File(projectRoot, "JavaSource");
			else
				return new File(BSConfig.getHomedir() + File.separator + "work" + File.separator + "source");
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Determine if this is a WebApp project or an App project, based on the presence of the Work directory.
	 * 
	 * @return
	 */
	private boolean isWebAppProject()
	{
		File workDir = new File(BSConfig.getHomedir() + File.separator + "work");
		// Only the existence of the work directory is checked; a file with that name would count
		// too.
		return workDir.exists();
	}
	
	private File getBdefTemplateFile(String templateFilename)
	{
		String templateName = BSConfig.getHomedir() + File.separator + "factory" + File.separator + "xml_templates" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ File.separator + "builder_creation" + File.separator + templateFilename; //$NON-NLS-1$
		return new File(templateName);
	}
	
	/**
	 * Get the builder definition target file 
	 * @param builderID
	 * @return
	 */
	private File getBdefTargetFile(String builderID)
	{
		File dir = new File(BSConfig.getHomedir() + File.separator + "builders");
		String builderFileName = builderID.replace('.', File.separatorChar);
		// For example, "a.b.MyBuilder" becomes builders/a/b/MyBuilder.bdef, or MyBuilder.wdef for
		// a model-based wizard.
		if (builderType.equals(MODEL_BASED_WIZARD))
			builderFileName += WIZARD_EXTENSION;
		else
			builderFileName += BUILDER_EXTENSION;
		
		return new File(dir, builderFileName);
	}
}
