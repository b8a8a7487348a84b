/*
 * Generates data-bound page content in two generation phases. In "Construction" the WebApp-level
 * doBuilderCall copies builder inputs into fields, resolves the localized resource and page, and
 * defers itself to "PostConstruction". The helper-level doBuilderCall then associates a variable
 * with the page, which yields a container of content elements, and stamps settings onto that
 * container, its direct children and the shared page reference as properties. In the later phase,
 * at design time only, it can write a sample HTML file and a resource bundle file.
 * preparePageReference is guarded by a flag so it runs at most once per instance, and static
 * tables map Java classes and type names to schema type strings.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.builders.webapp.api.LocalizedResource;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLClassNameGenerator;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DataPageBuilder extends PageAutomationBuilderBase implements
																   PageAutomationBuilder, WebAppBuilder, IExemplar
{
		/**
		 * Property keys under which doBuilderCallConstruction records the input object type and
		 * the bean or collection class name on the resolved variable.
		 */
		public static String VARPROP_BEANCLASS = "beanCollectionClassname";
		public static String VARPROP_IOTYPE    = "inputObjectType";

    /**
     * Set by the static block at the end from configuration; a value above zero makes
     * doBuilderCallConstruction print the page reference, and debugEvenIfOnServer also allows that
     * output outside design time.
     */
    static public int debugDataPage;
    static public boolean debugEvenIfOnServer;

	/**
	 * Schema type names used as values in the two translation maps built by the static
	 * initializer.
	 */
	public static final String TYPE_STRING = "string";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_TIME = "time";
	public static final String TYPE_DATETIME = "dateTime";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_FLOATINGPOINT = "float";
	public static final String TYPE_DOUBLE = "double";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_INT = "int";
	public static final String TYPE_BYTE = "byte";
	public static final String TYPE_SHORT = "short";
	public static final String TYPE_LONG = "long";
	public static final String TYPE_ANYTYPE = "anyType";
	public static final String TYPE_POSINT = "positiveInteger";
	public static final String TYPE_NEGINT = "negativeInteger";
	public static final String TYPE_NONPOSINT = "nonPositiveInteger";
	public static final String TYPE_NONNEGINT = "nonNegativeInteger";
	public static final String TYPE_DELETE = "autodelete";
	public static final String STANDARD_FORMATTER = "com.valvatia.builders.webapp.pageautomation.StandardFormatter";
	public static final String STANDARD_FORMATTER_VAR_NAME = "StandardFormatter"; //$NON-NLS-1$

	/**
	 * Configuration keys read through BSConfig: one for the default template path, one for the
	 * class name of an optional JSP filter writer.
	 */
	public static final String DEFAULT_TEMPLATE_PROPERTY = "valvatia.datapage.defaulttemplate"; //$NON-NLS-1$
	public static final String DEFAULT_JSP_FILTER_PROPERTY = "valvatia.datapage.defaultjspfilterclass"; //$NON-NLS-1$

	protected WebApp webApp;
	protected Page page;
	/**
	 * pageReference is the page-wide element obtained from AutomationHelper; dataPageReference is
	 * the container returned when the variable is associated with the page.
	 */
	protected PageReference pageReference = null;
	protected Container dataPageReference = null;
	protected IXml insertionNode;
	protected IXml savedInsertionNode = null;
	protected String name;
	protected String pageName;
	protected int pageType;
	protected String variable;
	protected boolean createNewVariable;
	protected String newVarName;
	protected boolean createTags;
	/**
	 * Boxed copy of createTags, built in setCreateTags, because it is stored as an element
	 * property.
	 */
	protected Boolean createTagsB;
	protected String createTagsLocation;
	protected String inputObjType;
	protected String classname;
	protected boolean clearDataBeforeSaving;
	protected boolean inferControlType;
	protected int enumeratedControlType;
	protected int enumeratedOptions;
	protected String initializeInputsWhen;
	protected boolean generateLabels;
	protected boolean addNames;
	protected boolean inferTypeValidationFromSchema;
	protected boolean inferRequiredValidationFromSchema;
	protected String validationMethod;
	protected Boolean skipPostSaveIfErrors;
	protected String validationSuccessAction;
	protected String validationFailureAction;
	protected int validationErrorPlacement;
	protected String combinedErrorLocation;
	protected int requiredPromptPlacement;
	protected String requiredPromptText;
	protected String localizedResource;
	protected String resourceBundleName;
	protected String country;
	protected String language;
	protected String localeKey;
	protected boolean translateHTMLLabels;
	protected Boolean disableEventHandler;
	protected String resourceKeyPrefix;
	/**
	 * Nodes already passed to ImportedPageBuilder.reparseNodeFully by reparseNode; any node inside
	 * one of them is not reparsed again.
	 */
	protected Map elementNames = null;
	protected Set parsedNodes = new HashSet();
	/**
	 * XML value of the localized resource variable, set by checkTranslateTable; remains null when
	 * no resource is used, found or created.
	 */
	private IXml translateTable = null;
	/**
	 * Read once at class load; doBuilderCall opens it only when tags are created and the
	 * superclass found no template.
	 */
	public static final String globalDefaultTemplate = BSConfig.getProperty(DEFAULT_TEMPLATE_PROPERTY, null);
	private static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
	private static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";
	private static final String LOCALIZEDRESOURCE_LOCALINFO_LOCALEKEY = "LocaleKey";

	/**
	 * prePageReferenceDone : true once preparePageReference has run.
	 *
	*/
	private boolean prePageReferenceDone = false;

	/**
	 * Copies inputs into fields and turns string choices into int constants or flags; unknown
	 * strings fall back to defaults rather than failing. It must run before checkTranslateTable
	 * and preparePageReference, which read these fields.
	 */
	private void gatherBuilderInputs()
	{
		pageName = builderInputs.getString("PageName", null);
		name = builderInputs.getString("Name", null);
		// Without a Name input the page name serves as the name, and at design time it is written
		// back as DefaultName.
		if (name == null)
		{
			name = pageName;
			if	(genContext.isDesignTime())
			{
				builderInputs.setString("DefaultName", name);
			}
		}
		else
		{
			// A supplied name is passed through getSafeXMLName before use.
			name = StringUtil.getSafeXMLName(name);
		}

		if	(genContext.isDesignTime())
		{
			builderInputs.setObject("UsingDataPageReferenceStyle", null);
		}

		// Any value other than "ViewOnly" or "DataEntry", including the default "Infer", leaves
		// IOT_INFER.
		String pageTypeStr = builderInputs.getString("PageType", "Infer");
		pageType = PageDataLeaf.IOT_INFER;
		if (pageTypeStr.equals("ViewOnly"))
			pageType = PageDataLeaf.IOT_DISPLAY;
		else if (pageTypeStr.equals("DataEntry"))
			pageType = PageDataLeaf.IOT_INPUT;

		variable = builderInputs.getString("TypedVariable", null);
		newVarName = builderInputs.getString("NewVarName", null);
		// Must follow the TypedVariable read because setCreateTags tests the variable value's
		// prefix.
		setCreateTags();
		inputObjType = builderInputs.getString("inputObjectType", null);
		classname = builderInputs.getString("beanCollectionClassname", null);
		clearDataBeforeSaving =
			builderInputs.getBoolean("ClearDataBeforeSaving", false);
		String str =
			builderInputs.getString("EnumeratedControlType", "Select");
		// "Select" and any unrecognized value both give CT_SELECT.
		enumeratedControlType = Element.CT_SELECT;
		if ("Radio".equals(str))
			enumeratedControlType = Element.CT_RADIO;
		else if ("Text".equals(str))
			enumeratedControlType = Element.CT_TEXTINPUT;
		str =
			builderInputs.getString("EnumeratedControlOptions", "Merge");
		// "Merge" and any unrecognized value both give EO_MERGE.
		enumeratedOptions = DataDefinitionLeaf.EO_MERGE;
		if ("Schema".equals(str))
			enumeratedOptions = DataDefinitionLeaf.EO_SCHEMA;
		else if ("HTML".equals(str))
			enumeratedOptions = DataDefinitionLeaf.EO_HTML;
		initializeInputsWhen =
			builderInputs.getString("InitializeInputsWhen", "OnModelLoad");
		generateLabels = builderInputs.getBoolean("GenerateLabels", true);
		String addNamesStr =
			builderInputs.getString("AddElementNames", "AddNames");
		// Only the exact text "AddNames" sets the flag; addSettingsToChildren maps it to
		// Element.SN_RARELY, otherwise SN_USUALLY.
		addNames = addNamesStr.equals("AddNames");
		String validationStr =
			builderInputs.getString("ValidateFromSchema", "Both");
		// Matched case-insensitively; an unrecognized value assigns neither flag, so both keep
		// whatever values the fields already hold.
		if (validationStr.equalsIgnoreCase("None"))
		{
			inferTypeValidationFromSchema = false;
			inferRequiredValidationFromSchema = false;
		}
		else if (validationStr.equalsIgnoreCase("Both"))
		{
			inferTypeValidationFromSchema = true;
			inferRequiredValidationFromSchema = true;
		}
		else if (validationStr.equalsIgnoreCase("RequiredOnly"))
		{
			inferTypeValidationFromSchema = false;
			inferRequiredValidationFromSchema = true;
		}
		else if (validationStr.equalsIgnoreCase("TypeOnly"))
		{
			inferTypeValidationFromSchema = true;
			inferRequiredValidationFromSchema = false;
		}
		validationMethod =
			builderInputs.getString("ValidationMethod", null);
		String t =
			builderInputs.getString("ValidationMethodBehavior", "CallAlways");
		// True only for "CallOnlyOnValidData"; the default "CallAlways" gives false.
		skipPostSaveIfErrors = new Boolean(t.equalsIgnoreCase("CallOnlyOnValidData"));

		// View-only pages get null success and failure actions, and putIfBlank stores nothing for
		// null, so these keys are left unset on the page reference.
		if (pageType != PageDataLeaf.IOT_DISPLAY)
		{
			validationSuccessAction = builderInputs.getString("ValidationSuccessAction", null);
			validationFailureAction = builderInputs.getString("ValidationFailureAction", null);
		}
		else
		{
			validationSuccessAction = null;
			validationFailureAction = null;
		}
		// Both placements share the same text-to-constant mapping in getPlacement.
		validationErrorPlacement = getPlacement("ValidationErrorPlacement");
		requiredPromptPlacement = getPlacement("RequiredPromptPlacement");
		requiredPromptText = builderInputs.getString("RequiredPromptText", "*");
		combinedErrorLocation = builderInputs.getString("CombinedErrorLocation", null);
		// Localized Resource info
		//
		// The model's default localized resource info is only used when
		// the Country, Language and LocaleKey inputs are all blank.

boolean useVersion1Localization = false;
// Local flags choosing the locale source: version 1 means the Country, Language or LocaleKey
// inputs were given; version 2 means the model's default localized resource info is used.
boolean useVersion2Localization = false;
String version2LocalizationLanguageCode = null;
String version2LocalizationCountryCode = null;
String version2LocalizationLocaleKey = null;

		localizedResource =
			builderInputs.getString("LocalizedResource", Fields.LRVAL_AddNew);
		// An empty value or NoLocalizedResource clears the locale fields and bundle name;
		// resourceKeyPrefix, translateHTMLLabels and disableEventHandler are not assigned in this
		// branch.
		if (localizedResource.length() == 0 ||
				localizedResource.equals(Fields.LRVAL_NoLocalizedResource))
		{
			language = null;
			country = null;
		    localeKey = null;
			resourceBundleName = null;
		}
		else
		{
			resourceBundleName = builderInputs.getString("ResourceBundleName", null);
			// The key prefix is read when an existing resource is named, or when AddNew comes with
			// a bundle name.
			if (!Fields.LRVAL_AddNew.equals(localizedResource) || resourceBundleName != null)
				resourceKeyPrefix = builderInputs.getString("ResourceKeyPrefix", null);
			country = builderInputs.getString("Country", null);
			language = builderInputs.getString("Language", null);
			localeKey = builderInputs.getString("LocaleKey", null);
			translateHTMLLabels =
				builderInputs.getBoolean("TranslateHTMLLabels", false);
			boolean deh = builderInputs.getBoolean("DisableSubmitEvent", false);
			disableEventHandler = (deh ? Boolean.TRUE : Boolean.FALSE);

// && binds tighter than ||, so each input is tested as non-null and non-empty; for example Country
// "" and Language "fr" still select version 1.
if (country!=null && !country.equals("") || language!=null && !language.equals("") || localeKey !=null && !localeKey.equals("") ) {
		useVersion1Localization = true;
		}
		// The model default is consulted only when all three inputs are blank; it is adopted only
		// if its Language value is non-null, and then it replaces all three fields, including any
		// null country or locale key.
		if (!useVersion1Localization)
		{
			// Fall back to the model's default locale info
	        IXml localizedResourcelocaleInfoValue = LocalizedResourceBuilder.getDefaultLocalizedResourceInfo(webApp);
			if (localizedResourcelocaleInfoValue != null)
	    		{
	       			version2LocalizationLanguageCode = localizedResourcelocaleInfoValue.getValueOf(DataPageBuilder.LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE);
 					version2LocalizationCountryCode  = localizedResourcelocaleInfoValue.getValueOf(DataPageBuilder.LOCALIZEDRESOURCE_LOCALINFO_COUNTRY);
    				version2LocalizationLocaleKey = localizedResourcelocaleInfoValue.getValueOf(DataPageBuilder.LOCALIZEDRESOURCE_LOCALINFO_LOCALEKEY);

					if (version2LocalizationLanguageCode != null)
						useVersion2Localization = true;
	   		}
		}

			if (useVersion2Localization)
			{
				country 	= version2LocalizationCountryCode;
				language 	= version2LocalizationLanguageCode;
    			localeKey 	= version2LocalizationLocaleKey;
			}

		}
		}

	/**
	 * A variable choice starting with the create-new prefix turns off tag creation and forces
	 * control type inference. Otherwise the CreateTags and InferControl inputs decide, both
	 * defaulting to true, and the tag location is read only when tags are created.
	 * lookForTemplateFile tells the superclass whether to look for a template.
	 */
	private void setCreateTags()
	{
		if (variable.startsWith(Fields.VARVAL_PREFIX_CREATEVAR))
		{
			createTags = false;
			inferControlType = true;
		}
		else
		{
			createTags = builderInputs.getBoolean("CreateTags", true);
			if (createTags)
				createTagsLocation =
					builderInputs.getString("CreateTagsLocation", null);
			inferControlType = builderInputs.getBoolean("InferControl", true);
		}
		lookForTemplateFile = createTags;
		// boxed copy of createTags
		createTagsB = new Boolean(createTags);
	}

	/**
	 * Case-insensitive text to IVEPVAL constant; the default and any unrecognized text give
	 * IVEPVAL_COLUMNLEFT. Example: "below" matches VEPVAL_BELOW and returns IVEPVAL_BELOW (4).
	 */
	private int getPlacement(String fieldName)
	{
		int result = Fields.IVEPVAL_COLUMNLEFT;
		String str =
			builderInputs.getString(fieldName, "ColumnLeft");
		if (str.equalsIgnoreCase("Left"))
			result = Fields.IVEPVAL_LEFT;
		else if (str.equalsIgnoreCase("Right"))
			result = Fields.IVEPVAL_RIGHT;
		else if (str.equalsIgnoreCase("ColumnLeft"))
			result = Fields.IVEPVAL_COLUMNLEFT;
		else if (str.equalsIgnoreCase("ColumnRight"))
			result = Fields.IVEPVAL_COLUMNRIGHT;
		else if (str.equalsIgnoreCase(Fields.VEPVAL_ABOVE))
			result = Fields.IVEPVAL_ABOVE;
		else if (str.equalsIgnoreCase(Fields.VEPVAL_BELOW))
			result = Fields.IVEPVAL_BELOW;
		else if (str.equalsIgnoreCase("None"))
			result = Fields.IVEPVAL_NONE;
		return result;
	}

	// ------------------------------ <WebAppBuilder> ---------------------------

	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs)
	{
		// WebApp-level entry; it does nothing outside the Construction phase.
		if (genContext.getGenerationPhase().equals("Construction"))
		{
			// These fields must be set before gatherBuilderInputs, which reads builderInputs,
			// genContext and webApp.
			this.webApp = webApp;
			this.genContext = genContext;
			this.builderCall = builderCall;
			this.builderInputs = builderInputs;
			//	gather the info out of the builderCall parameters
			gatherBuilderInputs();
			//	let our super-class gather whatever builderInputs it needs
			super.gatherInputs();
			// If the global default template was specified and we
			// didn't have a template file, load it in now
			if	(	createTags &&
					(htmlTemplate == null) &&
					(globalDefaultTemplate != null))
			{
				// A template set by super.gatherInputs takes precedence; the global default is
				// opened only as a fallback.
				htmlTemplate = openTemplateFile(globalDefaultTemplate);
			}
			// Schedules a second call in the PostConstruction phase, which reaches
			// doBuilderCallPostConstruction through the helper-level doBuilderCall.
			genContext.deferBuilderCall("PostConstruction", builderCall);
			// Runs before preparePageReference because that method stores translateTable on the
			// page reference.
			checkTranslateTable();
			// A missing page gives only a warning here; doBuilderCallConstruction reports the same
			// case as an error.
			page = webApp.getPage(pageName);
			if (page != null)
			{
				// This helper is later attached to each child element by addSettingsToChildren.
				helper = new AutomationHelper(webApp);
				preparePageReference();
			}
			else
			{
				String msg = Res.getString("DataPageBuilder.2"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
		}
	}

	/**
	 * Helper-level entry: after the superclass call, it runs construction work in the Construction
	 * phase and post-construction work in any other phase, the latter only when a page was found.
	 */
	public void doBuilderCall(
		GenContext genContext,
		AutomationHelper helper,
		BuilderCall builderCall,
		BuilderInputs builderInputs)
	{
		//	let our super-class do whatever it needs to do
		super.doBuilderCall(genContext, helper, builderCall, builderInputs);
		try
		{
			if	(genContext.getGenerationPhase().equals("Construction"))
			{
				doBuilderCallConstruction();
			}
			else
			{
				if	(page != null)
				{
					doBuilderCallPostConstruction();
				}
			}
		}
		catch (RuntimeException ex)
		{
			// The stack trace is printed and the exception rethrown, so the caller still sees the
			// failure.
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Resolves the variable, associates it with the page to get the data container, and stamps
	 * settings on the container and its children. It stops with an error message when the page is
	 * missing.
	 */
	protected void doBuilderCallConstruction()
	{
		page = webApp.getPage(pageName);
		if (page == null)
		{
			String msg =
				StringUtil.printf(Res.getString("DataPageBuilder.1"), pageName); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			return;
		}
		variable = DataServiceUtils.getVariablePath(webApp, variable);
		// Does nothing if the WebApp-level entry already prepared the reference, because of the
		// prePageReferenceDone flag.
		preparePageReference();

		// If new variable being created, create variable in the
		// model (if create variable from page -- in the parser)
		variable = createVariables(variable);

		// Clean up the variable name
		variable = PageVariableAssociatorImpl.cleanUpVariableName(variable);

		// Paths containing '*' skip recording of the object type and class name.
		if (variable.indexOf('*') == -1)
		{
			Variable varObj = webApp.getVariable(variable);
			if (varObj != null
				&& inputObjType != null
				&& (	inputObjType.equals("Bean")
					 || inputObjType.equals("Collection")))
			{
				// Record the input object type and class name on the variable
				String classname = builderInputs.getString("beanCollectionClassname", null);
				if (inputObjType != null)
					varObj.putProperty(DataPageBuilder.VARPROP_IOTYPE, inputObjType);
				if (classname != null)
				{
					// For a Bean, a specific class already on the variable wins over the input; a
					// variable typed as "java.lang.Object" or "Object" keeps the input class name.
					if (inputObjType.equals("Bean"))
					{
						String vClassname = varObj.getObjectClassName();
						if (	vClassname != null
							&&	!vClassname.equals("java.lang.Object") //$NON-NLS-1$
							&&	!vClassname.equals("Object")) //$NON-NLS-1$
						{
							classname = vClassname;
						}
					}
					varObj.putProperty(DataPageBuilder.VARPROP_BEANCLASS, classname);
				}
				varObj.putProperty("BeanValidation", builderInputs.getString("BeanValidation", ""));
			}
		}

		// associateVariable is passed the resolved path, the builder name and the tag location;
		// its result is cast to Container.
		dataPageReference =
			(Container) page.associateVariable(
				variable,
				name,
				createTagsLocation);


		// hook the generator class in as a property

		HTMLClassNameGenerator gen = new HTMLClassNameGenerator();
		dataPageReference.putBothProperties("HTMLClassNameGenerator", gen);

		// save a copy of the createTags flag in the reference
		dataPageReference.putBothProperties("BuildUserInterface", createTagsB);
		// Stored with putProperty, unlike the putBothProperties calls above.
		dataPageReference.putProperty("inferTypeValidationFromSchema",
										inferTypeValidationFromSchema ? Boolean.TRUE : Boolean.FALSE);
		// With required validation off, every element the walker returns from next() has its
		// required flag cleared.
		if (!inferRequiredValidationFromSchema)
		{
			ContentTreeWalker tw = new ContentTreeWalker(dataPageReference);
			Element child;
			while ((child = tw.next()) != null)
			{
				child.setIsRequired(false);
			}
		}

		if (translateHTMLLabels)
		{
			dataPageReference.putProperty("TranslateHTMLLabels", Boolean.TRUE);
		}

		if (resourceKeyPrefix != null)
		{
			dataPageReference.putProperty("ResourceKeyPrefix", resourceKeyPrefix);
		}
		// The template and generator are set on this container unconditionally, while
		// preparePageReference only fills them on the page reference when blank.
		if (htmlTemplate != null)
		{
        	dataPageReference.putBothProperties("HTMLTemplate", htmlTemplate);
        	dataPageReference.putBothProperties("PageGenerator", getPageGenerationAgent());
		}

		addSettingsToChildren(dataPageReference);

		// report a missing insertion location
		if (createTags)
		{
			// A null node means no insertion point was found; the warning differs depending on
			// whether a location was supplied.
			insertionNode = dataPageReference.getNode();
			if (insertionNode == null)
			{
				if (createTagsLocation == null)
				{
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("_Location_for_New")); //$NON-NLS-1$
				}
				else
				{
					String msg =
						StringUtil.printf(
							Res.getString("DataPageBuilder.0"), //$NON-NLS-1$
							createTagsLocation);
					builderCall.addMessage(
						BuilderCall.SEVERITY_WARNING,
						msg);
				}
			}
		}
		// Debug output needs a level above zero and either design time or the server flag.
		if (	(DataPageBuilder.debugEvenIfOnServer || genContext.isDesignTime())
			&&	DataPageBuilder.debugDataPage > 0)
		{
			pageReference = helper.getPageReference(pageName);
			System.out.println(Res.getString("DataPageBuilder.---------------------_Finished_Data_Page_-_Construction_35")); //$NON-NLS-1$
			System.out.println(pageReference);
			System.out.println("----------------------------------------"); //$NON-NLS-1$
		}


	}


	/**
	 * Runs at most once per instance, since both entry points call it. It copies page-level
	 * settings onto the shared page reference through putIfBlank, so the first builder call to set
	 * a key keeps it. Only the builder call that owns the reference, compared by identity, renames
	 * it and attaches the page's generation element at design time.
	 */
	private void preparePageReference() {
		if (prePageReferenceDone) return ;
		prePageReferenceDone = true;

		pageReference = AutomationHelper.getPageReference(page);

		// if this builderCall owns the pageReference, set the name and PageGenElement from the new inputs
		BuilderCall prbc = pageReference.getBuilderCall();
		// use identity check
		if (prbc==builderCall) {
			if (name!=null) pageReference.setName(name);
			// add PageGenElement, only in design mode
			if (genContext.isDesignTime()) {
				GenElement genElement = WebAppGenHandler.getWebAppGenElement(genContext.getGenContainer());
				if (genElement!=null) {
					genElement = genElement.getChildElement("Page", page.getName());
					if (genElement != null)
						pageReference.putBothProperties("PageGenElement", genElement);
				}
			}
		}

		// An empty method name becomes null so that putIfBlank stores nothing for it.
		if ("".equals(validationMethod))
			validationMethod = null;
		// Keys passed with local true go through putLocalProperty; the later ones use
		// putBothProperties.
		putIfBlank(pageReference, "ValidationMethod", validationMethod, true);

		putIfBlank(pageReference, "SkipPostSaveMethodIfErrors", skipPostSaveIfErrors, true);

		putIfBlank(pageReference, "ValidationSuccessAction", validationSuccessAction, true);
		putIfBlank(pageReference, "ValidationFailureAction", validationFailureAction, true);
		putIfBlank(pageReference, "CombinedErrorLocation", combinedErrorLocation, true);
		putIfBlank(pageReference, "DisableEventHandler", disableEventHandler, true);
		putIfBlank(pageReference, "InitializeInputsWhen", initializeInputsWhen, true);

		// the Label Translation Table
		putIfBlank(pageReference, "LabelTranslateTable", translateTable, false);
		if (translateHTMLLabels)
			putIfBlank(pageReference, "TranslateHTMLLabels", Boolean.TRUE, false);

		// tricky : we're not overwriting if other builderCalls have set
		// HTMLTemplate/PageGenerator but we still finish out builderCall with a different htmlTemplate.
		if (htmlTemplate!=null) {
           putIfBlank(pageReference, "HTMLTemplate", htmlTemplate, false);
        	putIfBlank(pageReference, "PageGenerator", getPageGenerationAgent(), false);
		}



	}

	/** Set element.property if it is not already set.
	 *  If setting for the first time, set as a local property if local is true, else under both keys.
	 */
	private static void putIfBlank(Element element,
							 String key,
							 Object value,
							 boolean local)
	{
		// A null value is never stored and an existing non-null property is never replaced.
		// Example: when two builder calls on one page both give ValidationMethod, the first call's
		// value remains.
		if (value != null)
		{
			Object oldValue = element.getProperty(key);
			if (oldValue == null)
			{
				if (local) element.putLocalProperty(key,value);
				else element.putBothProperties(key, value);
			}
		}
	}


	/**
	 * Applies to the container's direct children from getChildren, not deeper descendants, and
	 * overwrites these properties without checking for existing values.
	 */
	protected void addSettingsToChildren(Container dataPageReference)
	{
		Iterator iter = dataPageReference.getChildren().iterator();
		while (iter.hasNext())
		{
			Element element = (Element) iter.next();
			element.putBothProperties("BuildUserInterface", createTagsB);
			element.putBothProperties("AutomationHelper", helper);
			element.putBothProperties("InputOutputType", new Integer(pageType));
			element.setClearVariableBeforeSaving(clearDataBeforeSaving);
			element.putBothProperties("InferInputType", new Boolean(inferControlType));
			element.putBothProperties("EnumType", new Integer(enumeratedControlType)); //$NON-NLS-1$
			element.putBothProperties("EnumeratedOptions", new Integer(enumeratedOptions)); //$NON-NLS-1$
			element.putBothProperties("LabelTranslateTable", translateTable); //$NON-NLS-1$
			// GenerateLabels is stored with putProperty, while the other settings use
			// putBothProperties.
			element.putProperty("GenerateLabels", generateLabels ? Boolean.TRUE : Boolean.FALSE);
			Integer i;
			if (addNames)
				i = new Integer(Element.SN_RARELY);
			else
				i = new Integer(Element.SN_USUALLY);
			element.putBothProperties("NameLevel", i); //$NON-NLS-1$
			element.putBothProperties("RequiredPromptPlacement", new Integer(requiredPromptPlacement));
			element.putBothProperties("ValidationErrorPlacement", new Integer(validationErrorPlacement));
			element.putBothProperties("RequiredPrompt", requiredPromptText);
		}
	}
	public static String checkReservedName(String name,BuilderCall builderCall) {
		// A case-insensitive match on any of the four names gets "1" appended, for example
		// "Submit" becomes "Submit1"; the warning is added only when builderCall is non-null.
		if (     "submit".equalsIgnoreCase(name) //$NON-NLS-1$
		    ||
		         "input".equalsIgnoreCase(name) //$NON-NLS-1$
		    ||
		         "action".equalsIgnoreCase(name) //$NON-NLS-1$
		    ||
		         "target".equalsIgnoreCase(name) //$NON-NLS-1$
		         ) {
		        String oldName = name;
				name = new StringBuffer().append(name).append("1").toString(); //$NON-NLS-1$
				if(builderCall!=null) {
				String msg = StringUtil.printf(Res.getString("DataPageBuilder.The_element_name___{0}___is_a_reserved_word.__Changing_it_to_be___{1}.__125"),  //$NON-NLS-1$
							oldName, name);
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
				}
		         }
		         return name;
	}
	protected void doBuilderCallPostConstruction()
	{
		// Writing files happens only at design time and only when the page has a reference.
		pageReference = AutomationHelper.getPageReference(page);

		if (pageReference != null && genContext.isDesignTime())
		{
			saveFiles();
		}
	}


	/**
	 *	Wraps the writer in an instance of the named class, which must be a
	 *	Writer with a constructor taking a Writer.
	 */
	protected static Writer createJSPFilterWriter(String className, Writer wrappedWriter)
		throws ClassNotFoundException, NoSuchMethodException,
				InvocationTargetException, IllegalAccessException,
				InstantiationException, Exception
	{
		Class theClass = null;
		Writer classInstance = null;

		try
		{
			// Tries the default class lookup first, then a new ServiceClassLoader; a miss there
			// propagates ClassNotFoundException to the caller.
			theClass = Class.forName(className);
		}
		catch (ClassNotFoundException cnfe)
		{
			// fall back to ServiceClassLoader
			ClassLoader cl = new ServiceClassLoader();
			theClass = cl.loadClass(className);
		}
		// writerClass is a lazily filled static cache of java.io.Writer. The class must be
		// assignable to Writer and declare a constructor taking exactly one Writer; otherwise a
		// plain Exception with a localized message is thrown.
		if ((writerClass==null ? (writerClass = classForName("java.io.Writer")) : writerClass).isAssignableFrom(theClass) )
		{
			Constructor theConstructor = theClass.getDeclaredConstructor( (writerClass==null ? (writerClass = classForName("java.io.Writer")) : writerClass));
			// Exceptions thrown inside the filter's constructor reach the caller wrapped in
			// InvocationTargetException.
			classInstance = (Writer)theConstructor.newInstance(wrappedWriter);
		}
		else
		{
			String format = Res.getString("DataPageBuilder.Not_Assignable_To_Writer"); //$NON-NLS-1$
			String message = StringUtil.printf(format, className);
			throw new Exception(message);
		}

		return classInstance;
	}


	protected Writer getHTMLWriter(BuilderCall builderCall, File file)
		throws IOException
	{
		// Opens the file and wraps it in the configured filter when one is set. If wrapping fails,
		// an error message is added and the unwrapped FileWriter is returned, so the file is still
		// written without the filter.
		Writer writer = new FileWriter(file);
		String jspFilterClass = BSConfig.getProperty(DEFAULT_JSP_FILTER_PROPERTY, null);

		try
		{
			if (jspFilterClass!=null && jspFilterClass.trim().length()>0)
				writer = createJSPFilterWriter(jspFilterClass, writer);
		}
		catch (ClassNotFoundException cnfe)
		{
			LogEvent.writeLogEntry(Severity.WARNING, Component.MODEL, cnfe);
			String format = Res.getString("DataPageBuilder.JSP_Filter_ClassNotFoundException"); //$NON-NLS-1$
			String message = StringUtil.printf(format, jspFilterClass);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
									message);
		}
		catch (NoSuchMethodException nsme)
		{
			LogEvent.writeLogEntry(Severity.WARNING, Component.MODEL, nsme);
			String format = Res.getString("DataPageBuilder.JSP_Filter_NoSuchMethodException"); //$NON-NLS-1$
			String message = StringUtil.printf(format, jspFilterClass);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
									message);
		}
		catch (Exception e)
		{
			LogEvent.writeLogEntry(Severity.WARNING, Component.MODEL, e);
			String format = Res.getString("DataPageBuilder.JSP_Filter_Exception"); //$NON-NLS-1$
			String message = StringUtil.printf(format, jspFilterClass, e.getClass().getName(), e.getMessage());
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
									message);
		}

		return writer;
	}


	protected void saveFiles()
	{
		// Each file input is cleared once read, so a file is written only on the request that set
		// it; the input value is used directly as the file path.
		String filename = builderInputs.getString("CreateSampleHTML", null);
		if (filename != null && filename.length() != 0)
		{
			builderInputs.setString("CreateSampleHTML", null);
			IXml data = page.getContents();
			if (data != null)
			{
	        	Writer writer = null;
		        File file = new File(filename);
		        try
		        {
					writer = getHTMLWriter(builderCall, file);
					// A "Contents" root is written child by child with a newline after each; any
					// other root is written as a whole.
					if (data.getName().equalsIgnoreCase("Contents"))
					{
						for (	IXml child = data.getFirstChildElement();
									child != null;
									child = child.getNextSiblingElement())
						{
							child.writeHtml(writer);
							writer.write("\n");
						}
					}
					else
					{
						data.writeHtml(writer);
					}
					writer.flush();
				}
				catch (Exception ex)
				{
					// I/O and filter failures become builder messages through addExceptionMessage
					// instead of being thrown.
					addExceptionMessage(ex, filename);
				}
				finally
				{
					if (writer != null)
					{
						try
						{
							writer.close();
						}
						catch (Exception ex)
						{
							addExceptionMessage(ex, filename);
						}
					}
				}
			}
		}
		// Resource bundle export reuses the same clear-then-write pattern with a plain FileWriter
		// and no filter.
		filename = builderInputs.getString("CreateResourceBundle", null);
		if (filename != null && filename.length() != 0)
		{
			builderInputs.setString("CreateResourceBundle", null);
			String data = buildResourceBundleString();
			FileWriter writer = null;
			try
			{
				writer = new FileWriter(filename);
				writer.write(data);
				writer.flush();
			}
			catch (Exception ex)
			{
				addExceptionMessage(ex, filename);
			}
			finally
			{
				if (writer != null)
				{
					try
					{
						writer.close();
					}
					catch (Exception ex)
					{
						addExceptionMessage(ex, filename);
					}
				}
			}
		}
	}

	protected void addExceptionMessage(Exception ex, String filename)
	{
		PageVariableAssociatorImpl.addFileExceptionMessage(builderCall, ex, filename);
	}

	protected String buildResourceBundleString()
	{
		// Walks elements from pageReference, starting with the current element before advancing.
		// Each non-empty untranslated label L yields a line getSafeXMLName(L)=L with CRLF endings,
		// and five ErrorMessage entries from StandardFormatter follow.
		StringBuffer result = new StringBuffer();
		ContentTreeWalker tw = new ContentTreeWalker(pageReference);
		while (tw.getCurrent() != null)
		{
			Element element = tw.getCurrent();
			String label = element.getUntranslatedLabel();
			if (label != null && label.length() != 0)
			{
				String normalized = StringUtil.getSafeXMLName(label);
				result.append(normalized);
				result.append('=');
				result.append(label);
				result.append("\r\n");
			}
			tw.next();
		}
		// error messages for required, datetime, boolean, floatingpoint, integer
		result.append("\r\nErrorMessage.Boolean=" + StandardFormatter.ERROR_BOOLEAN + "\r\n"); //$NON-NLS-1$
		result.append("ErrorMessage.DateTime" + "=" + StandardFormatter.ERROR_DATETIME + "\r\n"); //$NON-NLS-1$
		result.append("ErrorMessage.FloatingPoint" + "=" + StandardFormatter.ERROR_FLOATINGPOINT + "\r\n"); //$NON-NLS-1$
		result.append("ErrorMessage.Integer" + "=" + StandardFormatter.ERROR_INTEGER + "\r\n"); //$NON-NLS-1$
		result.append("ErrorMessage.Required" + "=" + StandardFormatter.ERROR_REQUIRED + "\r\n"); //$NON-NLS-1$
		return result.toString();
	}

	/**
	 * Sets translateTable from the LocalizedResource choice. NoLocalizedResource does nothing, a
	 * named resource is looked up as a variable with warnings when it is missing or empty, and
	 * AddNew creates one only when no CreateResourceBundle file is requested and a bundle name is
	 * given.
	 */
	protected void checkTranslateTable()
	{
		if (localizedResource.equalsIgnoreCase(Fields.LRVAL_NoLocalizedResource))
		{
			return;
		}
		if (!localizedResource.equalsIgnoreCase(Fields.LRVAL_AddNew))
		{
			Variable var = webApp.getVariable(localizedResource);
			if (var == null)
			{
				String msg =
					StringUtil.printf(
						Res.getString("DataPageBuilder.Could_not_find_Localized_Resource_named___{0}.____The_BuilderCall_which_defines_it_must_precede_this_one._198"), //$NON-NLS-1$
						localizedResource);
				builderCall.addMessage(
					BuilderCall.SEVERITY_WARNING,
					msg);
			}
			else
			{
				translateTable = (IXml) var.getValue();
				if (translateTable == null)
				{
					String msg =
						StringUtil.printf(
							Res.getString("DataPageBuilder.Localized_Resource_named___{0}___was_empty._199"), //$NON-NLS-1$
							localizedResource);
					builderCall.addMessage(
						BuilderCall.SEVERITY_WARNING,
						msg);
				}
			}
		}
		else // using a new localized resource
		{
			String filename = builderInputs.getString("CreateResourceBundle", null);
			if ((filename == null || filename.length() == 0) && resourceBundleName != null && resourceBundleName.length() != 0)
			{
				LocalizedResource resource = new LocalizedResource(builderCall, genContext);
				// The variable name is the builder name plus "Translate", made unique; for example
				// "Order" gives "OrderTranslate" unless that is taken.
				String resName = webApp.generateUniqueName(makeResourceBundleName(name));
				resource.setName(resName);
				resource.setResourceBundleName(resourceBundleName);
				resource.setCountry(country);
				resource.setLanguage(language);
				resource.setLocaleKey(localeKey);
				resource.setCreateVariableFromName(true);
				resource.invokeBuilder();
				// Reads back the variable the LocalizedResource builder created under resName.
				translateTable = (IXml)webApp.getVariable(resName).getValue();
			}
		}
	}

	public static String makeResourceBundleName(String name)
	{
		return new StringBuffer().append(name).append("Translate").toString(); //$NON-NLS-1$
	}

	protected IXml makeXmlFromPage(String source)
	{
		// Builds an "Elements" XML from the named nodes in the page contents. Each qualifying node
		// adds a child with its name, holding its value attribute or, when that is empty, its
		// text. FROMALL takes every named node, form inputs always qualify, and FROMSPAN also
		// takes span elements that have no child elements.
		IXml result = XmlUtil.create("Elements"); //$NON-NLS-1$
		boolean getAll = source.equals(Fields.VARVAL_CREATEVAR_FROMALL);
		boolean getSpans = source.equals(Fields.VARVAL_CREATEVAR_FROMSPAN);
		IXml contents = page.getContents();
		XmlTreeWalker walker = new XmlTreeWalker(contents);
		IXml node;
		while ((node = walker.getCurrent()) != null)
		{
			// The walker is advanced before the node is examined, so the loop moves on even when
			// the node is skipped.
			walker.getNext();
			String name = node.getAttribute("name"); //$NON-NLS-1$
			if (name != null && name.length() != 0)
			{
				String value = node.getAttribute("value"); //$NON-NLS-1$
				if (value == null || value.length() == 0)
					value = node.getText();
				if (getAll
					|| isInputType(node)
					|| (	getSpans
							&& node.getName().equalsIgnoreCase("span") //$NON-NLS-1$
							&& node.getFirstChildElement() == null))
				{
					if (value == null || value.length() == 0)
						result.addChildElement(name);
					else
						result.addChildWithText(name, value);
				}
			}
		}
		return result;
	}

	/**
	 * True for select, textarea and input tags, except inputs of type button or submit; blanking
	 * the tag makes the final test fail for those.
	 */
	private static boolean isInputType(IXml node)
	{
		String tag = node.getName();
		if (tag.equalsIgnoreCase("input")) //$NON-NLS-1$
		{
			String type = node.getAttribute("type"); //$NON-NLS-1$
			if (	type != null
				&& (type.equalsIgnoreCase("button") //$NON-NLS-1$
					  || type.equalsIgnoreCase("submit"))) //$NON-NLS-1$
			{
				tag = ""; //$NON-NLS-1$
			}
		}
		return (	tag.equalsIgnoreCase("input") //$NON-NLS-1$
					  || tag.equalsIgnoreCase("select") //$NON-NLS-1$
					  || tag.equalsIgnoreCase("textarea")); //$NON-NLS-1$
	}

	/**
	 * For a Schemas choice, the prefix and one following separator character are stripped and the
	 * rest becomes the new XMLData variable's schema path. For a create-from-page choice, the
	 * variable's value is built by makeXmlFromPage. In both cases a blank new name defaults to
	 * pageName plus "_Variable", made unique.
	 */
	protected String createVariables(String source)
	{
		Variable var;
		String result = source;
		if (source.startsWith(Fields.VARVAL_PREFIX_SCHEMAS))
		{
			// schemas case
			source = source.substring(Fields.VARVAL_PREFIX_SCHEMAS.length() + 1);
			if (newVarName == null || newVarName.length() == 0)
			{
				newVarName =
					webApp.generateUniqueName(
						new StringBuffer()
							.append(pageName)
							.append("_Variable") //$NON-NLS-1$
							.toString());
			}
			var = webApp.addVariable(newVarName, "XMLData"); //$NON-NLS-1$
			var.setSchemaPath(source);
			result = newVarName;
		}
		else if (source.startsWith(Fields.VARVAL_PREFIX_CREATEVAR))
		{
			// create from page case
			if (newVarName == null || newVarName.length() == 0)
			{
				newVarName =
					webApp.generateUniqueName(
						new StringBuffer()
							.append(pageName)
							.append("_Variable") //$NON-NLS-1$
							.toString());
			}
			var = webApp.addVariable(newVarName, "XMLData"); //$NON-NLS-1$
			IXml varContents = makeXmlFromPage(source);
			var.setValue(varContents);
			result = newVarName;
		}
		return result;
	}

	protected void reparseNode(IXml node)
	{
		try
		{
			// A node inside an already parsed node is left alone. A node outside all of them is
			// reparsed only if some node in its subtree is CDATA; with an empty set only that
			// CDATA test applies.
			boolean needsReparse = true;
			Iterator iter = parsedNodes.iterator();
			while (iter.hasNext())
			{
				IXml parsedNode = (IXml)iter.next();
				needsReparse = !XmlUtil.isContainedWithin(node, parsedNode);
				if (!needsReparse)
					break;
			}
			if (needsReparse)
			{
				// check whether the node contains CDATA
				XmlTreeWalker tw = new XmlTreeWalker(node);
				for (IXml tNode = tw.getCurrent(); tNode != null; tNode = tw.getNext())
				{
					// Every node in the subtree is cast to XmlElement, and any failure, including
					// from the cast, is wrapped below.
					needsReparse = ((XmlElement) tNode).getIsCdata();
					if (needsReparse)
						break;
				}
			}
			if (needsReparse)
			{
				ImportedPageBuilder.reparseNodeFully(node);
				parsedNodes.add(node);
			}
		}
		catch (Throwable ex)
		{
			// Any Throwable, errors included, is rethrown as a WrappedException.
			throw new WrappedException(ex);
		}
	}
	// ------------------------------ </WebAppBuilder> --------------------------


	public interface Fields extends DataPage.BuilderStaticValues {
		/**
		 * The create-variable choice strings come from localized resources, so the prefix tests in
		 * setCreateTags and createVariables compare against whatever text the resource supplies.
		 */
		static public final String VARVAL_PREFIX_CREATEVAR = Res.getString("Create_New_Variable"); //$NON-NLS-1$
		static public final String VARVAL_CREATEVAR_FROMINPUT = Res.getString("Create_New_Variable1"); //$NON-NLS-1$
		static public final String VARVAL_CREATEVAR_FROMSPAN = Res.getString("Create_New_Variable2"); //$NON-NLS-1$
		static public final String VARVAL_CREATEVAR_FROMALL = Res.getString("Create_New_Variable3"); //$NON-NLS-1$
		static public final String[] FIXED_CHOICES =
			new String[] {
				VARVAL_PREFIX_CREATEVAR,
				VARVAL_CREATEVAR_FROMINPUT,
				VARVAL_CREATEVAR_FROMSPAN};
		static public final String VARVAL_PREFIX_VARIABLES = "Variables"; //$NON-NLS-1$
		static public final String VARVAL_PREFIX_SCHEMAS = "Schemas"; //$NON-NLS-1$
		static public final String VEPVAL_ABOVE = "Above"; //$NON-NLS-1$
		static public final String VEPVAL_BELOW = "Below"; //$NON-NLS-1$
		/**
		 * Placement codes returned by getPlacement and stored as RequiredPromptPlacement and
		 * ValidationErrorPlacement on child elements.
		 */
		static public final int IVEPVAL_NONE = 0;
		static public final int IVEPVAL_LEFT = 1;
		static public final int IVEPVAL_RIGHT = 2;
		static public final int IVEPVAL_ABOVE = 3;
		static public final int IVEPVAL_BELOW = 4;
		static public final int IVEPVAL_COLUMNLEFT = 5;
		static public final int IVEPVAL_COLUMNRIGHT = 6;
		/**
		 * Sentinel values of the LocalizedResource input, tested in gatherBuilderInputs and
		 * checkTranslateTable.
		 */
		public static final String LRVAL_AddNew = "AddNew"; //$NON-NLS-1$
		public static final String LRVAL_NoLocalizedResource = "NoLocalizedResource"; //$NON-NLS-1$
	}

	/**
	 * Filled once by the static initializer: one map keyed by Class objects, the other by simple
	 * type names.
	 */
	protected static Map translateJavaClassToSchemaType;
	protected static Map translateValvatiaTypeToSchemaType;
	/**
	 * Lazily cached Class objects, filled through classForName during static initialization;
	 * writerClass is filled on first use in createJSPFilterWriter.
	 */
	static Class writerClass;
	static Class stringClass;
	static Class byteClass;
	static Class characterClass;
	static Class booleanClass;
	static Class doubleClass;
	static Class floatClass;
	static Class integerClass;
	static Class longClass;
	static Class objectClass;
	static Class dateClass;
	static
	{
		// Wrapper classes and their primitives map to the same schema type. Byte, Character,
		// Object and Date map to string, Long maps to integer, and Double and Float both map to
		// float.
		Map tMap = new HashMap();
		tMap.put(stringClass==null ? (stringClass=classForName("java.lang.String")) : stringClass, TYPE_STRING); //$NON-NLS-1$
		tMap.put(byteClass==null ? (byteClass=classForName("java.lang.Byte")) : byteClass, TYPE_STRING); //$NON-NLS-1$
		tMap.put(byte.class, TYPE_STRING);
		tMap.put(characterClass==null ? (characterClass=classForName("java.lang.Character")) : characterClass, TYPE_STRING); //$NON-NLS-1$
		tMap.put(char.class, TYPE_STRING);
		tMap.put(booleanClass==null ? (booleanClass=classForName("java.lang.Boolean")) : booleanClass, TYPE_BOOLEAN); //$NON-NLS-1$
		tMap.put(boolean.class, TYPE_BOOLEAN);
		tMap.put(doubleClass==null ? (doubleClass=classForName("java.lang.Double")) : doubleClass, TYPE_FLOATINGPOINT); //$NON-NLS-1$
		tMap.put(double.class, TYPE_FLOATINGPOINT);
		tMap.put(floatClass==null ? (floatClass=classForName("java.lang.Float")) : floatClass, TYPE_FLOATINGPOINT); //$NON-NLS-1$
		tMap.put(float.class, TYPE_FLOATINGPOINT);
		tMap.put(integerClass==null ? (integerClass=classForName("java.lang.Integer")) : integerClass, TYPE_INTEGER); //$NON-NLS-1$
		tMap.put(int.class, TYPE_INTEGER);
		tMap.put(longClass==null ? (longClass=classForName("java.lang.Long")) : longClass, TYPE_INTEGER); //$NON-NLS-1$
		tMap.put(long.class, TYPE_INTEGER);
		tMap.put(objectClass==null ? (objectClass=classForName("java.lang.Object")) : objectClass, TYPE_STRING); //$NON-NLS-1$
		tMap.put(dateClass==null ? (dateClass=classForName("java.util.Date")) : dateClass, TYPE_STRING); //$NON-NLS-1$
		translateJavaClassToSchemaType = tMap;
		tMap = new HashMap();
		tMap.put("Boolean", TYPE_BOOLEAN); //$NON-NLS-1$
		tMap.put("Double", TYPE_FLOATINGPOINT); //$NON-NLS-1$
		tMap.put("Float", TYPE_FLOATINGPOINT); //$NON-NLS-1$
		tMap.put("Integer", TYPE_INTEGER); //$NON-NLS-1$
		tMap.put("Long", TYPE_INTEGER); //$NON-NLS-1$
		tMap.put("Object", TYPE_STRING); //$NON-NLS-1$
		tMap.put("String", TYPE_STRING); //$NON-NLS-1$
		translateValvatiaTypeToSchemaType = tMap;
	}

	public static boolean isSimpleType(Class c)
	{
			// True exactly when the class is a key of the first map; for example int.class gives
			// true, while short.class is absent and gives false.
			Object o = translateJavaClassToSchemaType.get(c);
			if (o == null)
			{
				return false;
			}
			else
			{
				return true;
			}
	}


	//	------------------------------- <IExemplar> ---------------------------

	public Object newInstance()
	{
		// Factory for new builder instances, so per-call field state is not shared between builder
		// calls.
		return new DataPageBuilder();
	}
	//	------------------------------- </IExemplar> --------------------------
	static final Class classForName(String className) {
		// Converts the checked lookup failure into NoClassDefFoundError so the static initializer
		// needs no try block.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	static {
		// debug level from configuration; values of 10 or more also enable output on the server
		debugDataPage = BSConfig.getPropertyInt("debug.datapage", 0);  //$NON-NLS-1$
		// Values of 10 or more also enable server output; for example 12 gives debug level 2 with
		// server output, while 5 gives level 5 at design time only.
		if (debugDataPage >= 10) {
			debugDataPage -= 10;
			debugEvenIfOnServer = true;
		}
		else {
			debugEvenIfOnServer = false;
		}
	}
} // DataPageBuilder
