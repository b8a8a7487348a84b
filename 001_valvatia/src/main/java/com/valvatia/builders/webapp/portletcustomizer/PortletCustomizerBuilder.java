/*
 * Generates a customizer web app that edits the profile values of a target portlet model. It
 * imports numbered edit pages, binds data-entry fields to an XML inputs variable and builds an
 * Update action list that writes those inputs back to the target model's profile sets. It then
 * adds OK, Clear and Cancel buttons, or a plain Update button. doBuilderCall drives the flow in
 * this order: config variable, on-load handler and update list (addUpdateSupport), optional tabs,
 * pages (createPages), schema, then buttons. At design time the Construction phase defers the call
 * to Validation and resets the nextPageActions and pageActionMap fields. createPages fills those
 * fields and validateActions reads them. Public static helpers read profile sets and portlet info
 * for a model name.
 */
package com.valvatia.builders.webapp.portletcustomizer;

import com.valvatia.builders.webapp.adapters.PortletAdapterBuilder;
import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.SchemaGenerator;
import com.valvatia.builders.webapp.api.Tab;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.api.DataFieldDefinition;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.methods.portletcustomizer.PortletCustomizerUtil;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.JSPUtils;
import com.valvatia.webapp.util.LicenseUtils;
import com.valvatia.webapp.util.ModelActionAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * This builder generates a set of edit pages and update actions for a
 * portlet customizer model.  The values entered on the pages are written
 * back to the profile sets of the target portlet model.
 */
public class PortletCustomizerBuilder
    implements WebAppBuilder, IExemplar
{
    /**
     * Base page name. Pages are named editPage1 through editPageN, and the same base builds the
     * main action target and the Next/Back action names.
     */
    public static final String EDIT_PAGE_NAME = "editPage";
    /**
     * Name of the XML variable that holds one child element per mapped input. Data pages bind to
     * it, and the generated profile-set method calls receive this name as a string argument.
     */
    public static final String INPUTS_VARIABLE_NAME = "portletInputs";
    /**
     * Name of the XML variable that carries ModelName, an optional ProfileSetName and the link and
     * variable names, built in doBuilderCall.
     */
    public static final String CONFIG_VARIABLE_NAME = "modelData";
    /**
     * Name under which the linked object of class LJO_CLASS is added. Generated actions call its
     * methods as customizerUtil.methodName.
     */
    public static final String LJO_NAME = "customizerUtil";
    public static final String LJO_CLASS = "com.valvatia.methods.portletcustomizer.PortletCustomizerUtil";
    /**
     * Used both as the registered model action and as the name of the action list built in
     * addUpdateSupport. The off-portal Update button targets it.
     */
    public static final String UPDATE_ACTION_NAME = "Update";
    /**
     * These localized labels are the fallbacks passed to getResourceString when the localized
     * resource variable has no text for the key.
     */
    public static final String UPDATE_BUTTON_LABEL =
                Messages.getString("PortletCustomizerBuilder.Update_7"); //$NON-NLS-1$
    public static final String OK_BUTTON_LABEL =
                Messages.getString("PortletCustomizerBuilder.OK_8"); //$NON-NLS-1$
    public static final String CANCEL_BUTTON_LABEL =
                Messages.getString("PortletCustomizerBuilder.Cancel_9"); //$NON-NLS-1$
    public static final String RUN_TARGET_BUTTON_LABEL =
                Messages.getString("PortletCustomizerBuilder.Run_Target_10"); //$NON-NLS-1$
    /**
     * Builder input names that are read both in doBuilderCall and createPages.
     */
    public static final String TEMPLATE_FILE = "TemplateFile";
    public static final String TREAT_TEXT_AS_XML = "TreatTextAsXml";
    /**
     * Default page templates. createPages picks one by UseTabbedPages and Orientation, unless a
     * PageURL input is given.
     */
    public static final String DEFAULT_PAGE_URL_NO_TABS =
        "/factory/pages/default_portletcustomizerpage.html";
    public static final String DEFAULT_PAGE_URL_W_HTABS =
        "/factory/pages/default_tabbedcustomizerpage_horizontal.html";
    public static final String DEFAULT_PAGE_URL_W_VTABS =
        "/factory/pages/default_tabbedcustomizerpage_vertical.html";

    /**
     * Default base pages handed to the Tab builder, chosen by Orientation in addTabSupport.
     */
    public static final String DEFAULT_BASE_PAGE_URL_HTABS =
        "/factory/pages/default_portletcustomizer_pagetabsbase_horizontal.html";
    public static final String DEFAULT_BASE_PAGE_URL_VTABS =
        "/factory/pages/default_portletcustomizer_pagetabsbase_vertical.html";
    public static final String DEFAULT_CSS =
        "/factory/pages/default_portalcustomizer.css";
    // Tab Support constants
    public static final String TabType = "TabType";
    public static final String Orientation = "Orientation";
    public static final String LabelElement = "LabelElement";
    public static final String TabUnselectedStyle = "TabUnselectedStyle";
    public static final String TabSelectedStyle = "TabSelectedStyle";
    public static final String TextUnselectedStyle = "TextUnselectedStyle";
    public static final String TextSelectedStyle = "TextSelectedStyle";
    public static final String AltTextElement = "AltTextElement";
    public static final String ImageNameTip = "ImageNameTip";
    public static final String ImagePrefix = "ImagePrefix";
    public static final String ImageSuffix = "ImageSuffix";
    public static final String SelectedImageSuffix =
        "SelectedImageSuffix";
    public static final String HoverImageSuffix = "HoverImageSuffix";

    // Post Save Method constants
    public static final String POST_SAVE_METHOD = "PostSaveMethod";
    public static final String POST_SAVE_METHOD_BEHAVIOR = "PostSaveMethodBehavior";

    // Input value constants
    private static final String LOCALIZED_RESOURCE_INPUT = "LocalizedResource";
    private static final String REMAIN_IN_CUSTOMIZER = "RemainInCustomizer";
    
    // Code that comprises the last part of the body of the update action;
    // it reloads the customizer page.
    private static final String RELOAD_OUTER_PAGE =
        "webAppAccess.processAction(webAppAccess.getCurrentPage());\n" +
        "    returnValue = null;";
    
    /**
     * Names of generated Next actions. It is created only in the design-time Construction phase;
     * when it is null, createPages records nothing. validateActions reads it in the Validation
     * phase.
     */
    Vector nextPageActions = null;
    /**
     * Maps each recorded Next action name to the page that carries its button, so the validation
     * warning can name the page.
     */
    HashMap pageActionMap = null;
    
    /**
     * Entry point for every generation phase. Design-time Construction defers a second call to
     * Validation. Validation only checks the Next actions and returns. All other runs build the
     * whole customizer.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall call, BuilderInputs inputs) {
        String phase = genContext.getGenerationPhase();
        // Show global message if specified
        if (genContext.isDesignTime()) {
            String msg = inputs.getString("_Message", "");
            if (msg != null && msg.length() > 0) {
                call.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            }
            // Deferring makes this builder run again in Validation after the rest of the model has
            // been built. The fields are reset here so each design-time generation starts with
            // empty lists.
            if ("Construction".equals(phase)) {
                genContext.deferBuilderCall("Validation", call);
                nextPageActions = new Vector();
                pageActionMap = new HashMap();
            }
            // The return prevents a second generation of pages and actions during the deferred
            // Validation call.
            if ("Validation".equals(phase)) {
                validateActions(webApp, call);
                return;
            }
        }
        // Any exception, including a NumberFormatException from a non-numeric NumPages, is
        // rethrown wrapped in WebAppRuntimeException.
        try {
            boolean treatTextAsXml =
                inputs.getBoolean(TREAT_TEXT_AS_XML, false);
            String numPages = inputs.getString("NumPages", "1");
            int nPages = Integer.parseInt(numPages);
            String portletModelName = inputs.getString("ModelName", null);
    
            // if in design time, check that this portlet has a designated edit model
            if (genContext.isDesignTime() &&
                !checkPortletInfo(getModelName(genContext), portletModelName, call)) {
                return;
            }
    
            boolean generateMain = inputs.getBoolean("GenerateMainAction", true);
            IXml mappings = inputs.getXml("PageInputMappings", null);
            boolean useTabbedPages = inputs.getBoolean("UseTabbedPages", false);
            // add "Update" model action
            ModelActionAccess.addModelAction(webApp, UPDATE_ACTION_NAME);
            if (genContext.isDesignTime()) {
                // Only adds warnings; mappings that point at bad pages are still processed by
                // createPages.
                validateMappings(call, mappings, nPages);
            }
            // Builds modelData. buildProfileSetNameItemsForMode adds at most one ProfileSetName
            // element between ModelName and LinkAction.
            Variable configVar = webApp.addVariable(CONFIG_VARIABLE_NAME, "XMLData");
            IXml configData = XmlUtil.create("ModelData");
            configData.setText("ModelName", portletModelName);
            buildProfileSetNameItemsForMode(genContext, configData, portletModelName, call);
            configData.setText("LinkAction", "linkAction");
            configData.setText("ConfiguratorInputsVariable", INPUTS_VARIABLE_NAME);
            configData.setText("DataFieldInfoVariable", "DataFieldInfo");
            configVar.setValue(configData);
            // The linked object must exist before the on-load and update actions that call its
            // methods.
            webApp.addLinkedObjectVariable(LJO_NAME, LJO_CLASS);
    
            String onLoadHandlerName = "portletCustomizerOnLoad";
            // The on-load handler runs on OnWebAppLoad. Its actions run in the order added:
            // setModelName, setTreatTextAsXml, then one setVariableFromProfileData call per
            // profile set, appended by addUpdateSupport.
            ActionList onLoadHandler = webApp.addActionList(onLoadHandlerName);
            webApp.addEventListener("OnWebAppLoad", onLoadHandlerName);
            onLoadHandler.addAction(LJO_NAME + ".setModelName");
            ActionListAction act =
                onLoadHandler.addMethodAction(LJO_NAME + ".setTreatTextAsXml");
            // Argument sources are Java source text, so the flag is fixed at generation. For
            // example, true yields "new Boolean(true)".
            act.addArgumentSource("new Boolean(" + treatTextAsXml + ")");
            // The returned map goes from key (set name with '.' replaced by '_') to set name, for
            // explicitly handled sets. createPages uses it to decode _explicit_profile_ inputs.
            Map explicitProfileSets =
                addUpdateSupport(webApp, call, inputs, onLoadHandler);
            Variable inputsVar = webApp.addVariable(INPUTS_VARIABLE_NAME,
                                                    "XMLData");
            // createPages adds default-value children to this same portletInputs object while
            // building page 1.
            IXml portletInputs = XmlUtil.create(INPUTS_VARIABLE_NAME);
            inputsVar.setValue(portletInputs);
            // Tabs are set up before the pages are imported.
            if (useTabbedPages) {
                addTabSupport(genContext, webApp, call, inputs);
            }
            if (generateMain) {
                // The optional main action list simply shows the first edit page.
                ActionList main = webApp.addActionList("main");
                main.addAction("Page", EDIT_PAGE_NAME + "1");
            }
            createPages(genContext, webApp, call, inputs, explicitProfileSets, portletInputs);
            // The schema is generated from portletInputs after createPages has filled it. The
            // namespace URI is the model name with '/' replaced by '_', for example "a/b/c"
            // becomes "a_b_c".
            SchemaGenerator schemaGen = new SchemaGenerator(call, genContext);
            schemaGen.setName("portletInputsSchema");
            schemaGen.setSampleData(INPUTS_VARIABLE_NAME);
            schemaGen.setModifyVariable(true);
            schemaGen.setTargetNamespacePrefix("pcml");
            schemaGen.setTargetNamespaceURI(portletModelName.replace('/', '_'));
            schemaGen.invokeBuilder();
            // Buttons are placed by name search across all pages, so they are added after
            // createPages has imported those pages.
            addButtons(genContext, webApp, call, inputs);
            // When profiling is restricted by license, a warning banner is inserted after the
            // element named TrialMessage on every page.
            if (LicenseUtils.isProfilingRestricted()) {
                Text text = new Text(call, genContext);
                text.setQuoteText(false);
                text.setText("<center>\n" +
                             "<span>-- Warning, you are not licensed for this use of profiling. --</span><br/>\n" +
                             "<center>");
                text.setPageLocation("AllPages NameSearch Update InsertAfter TrialMessage");
                text.invokeBuilder();
            }
        } catch (Exception e) {
            throw new WebAppRuntimeException(e);
        }
    }
    
    /**
     * Adds OK, optional Clear and Cancel buttons when running on a portal or at design time.
     * Otherwise it adds one Update button that posts the edit form to the Update action. Labels
     * come from getResourceString with the keys OK, Clear_Portlet_Data, Cancel and Update.
     */
    private void addButtons(GenContext genContext, WebApp webApp, BuilderCall call, BuilderInputs inputs) {
        boolean onPortal = PortletAdapterBuilder.onPortal(genContext);
        // Reads the input literally named AddClearButtton; it defaults to false.
        boolean addClearButton = inputs.getBoolean("AddClearButtton", false);
        String localizedResource = inputs.getString(LOCALIZED_RESOURCE_INPUT, null);
        if (onPortal || genContext.isDesignTime()) {
            // In edit mode, add "OK" and "Cancel" buttons.
            Button btn = new Button(call, genContext);
            String okLabel = getResourceString(webApp, localizedResource, "OK",  OK_BUTTON_LABEL);
            btn.setLabel(okLabel);
            btn.setPageLocation("AllPages NameSearch okButton");
            // The action is a method-call reference evaluated at runtime, so the form posts to the
            // URI returned by getUpdateURI and not to a model action.
            btn.setAction("${MethodCall/" + LJO_NAME + ".getUpdateURI}");
            btn.setActionType("form");
            btn.setIsModelAction(false);
            btn.invokeBuilder();
            if (addClearButton) {
                // Add a "Clear Portlet Data" button to the edit page.
                btn = new Button(call, genContext);
                String label = getResourceString(webApp, localizedResource, "Clear_Portlet_Data",  "Clear Portlet Data");
                btn.setLabel(label);
                btn.setPageLocation("AllPages NameSearch clearButton");
                btn.setAction("${MethodCall/" + LJO_NAME + ".getUpdateURI}");
                btn.setActionType("form");
                btn.setIsModelAction(false);
                // The Clear button posts to the same update URI as OK, plus an input mapping
                // clearPortletData=true that tells the two submissions apart.
                IXml top = XmlUtil.create("top");
                IXml mapping = top.addChildElement("InputMapping");
                mapping.addChildWithText("Name", "clearPortletData");
                mapping.addChildWithText("Value", "true");
                btn.setInputMappings(top);
                btn.invokeBuilder();
            }
            btn = new Button(call, genContext);
            String label = getResourceString(webApp, localizedResource, "Cancel",  CANCEL_BUTTON_LABEL);
            btn.setLabel(label);
            btn.setPageLocation("AllPages NameSearch cancelButton");
            // Cancel is a link, not a form post, so edited field values are not submitted.
            btn.setAction("${MethodCall/" + LJO_NAME + ".getCancelURI}");
            btn.setActionType("link");
            btn.setIsModelAction(false);
            btn.invokeBuilder();
        } else {
            // Not on portal, add "Update" button with form
            Button btn = new Button(call, genContext);
            String label = getResourceString(webApp, localizedResource, "Update",  UPDATE_BUTTON_LABEL);
            btn.setLabel(label);
            btn.setPageLocation("AllPages NameSearch okButton");
            btn.setAction(UPDATE_ACTION_NAME);
            btn.setActionType("form");
            btn.setForm("portlet_edit_form");
            btn.invokeBuilder();
        }
    }
    
    /**
     * Warns, without stopping generation, when there are no mappings or when a mapping's Page is
     * non-numeric or above nPages. With nPages 2, Page "3" warns with "3" and Page "x" warns with
     * "x". A missing Page gives no warning, because parseInt throws and badPg stays null. Zero or
     * negative pages are also not flagged.
     */
    private void validateMappings(BuilderCall call, IXml mappings, int nPages) {
        if (mappings == null) {
            call.addMessage(BuilderCall.SEVERITY_WARNING,
                            Messages.getString("PortletCustomizerBuilder.No_input_mappings_specified._23")); //$NON-NLS-1$
        } else {
            IXml mapping = mappings.getFirstChildElement();
            while (mapping != null) {
                String badPg = null;
                String pgNumStr = mapping.getText("Page");
                try {
                    int pg = Integer.parseInt(pgNumStr);
                    if (pg > nPages) {
                        badPg = "" + pg;
                    }
                } catch (Exception e) {
                    badPg = pgNumStr;
                }
                if (badPg != null) {
                    String msg =
                        StringUtil.printf(Messages.getString("PortletCustomizerBuilder.invalid_page_number"),
                                          badPg, mapping.getText("Input"));
                    call.addMessage(BuilderCall.SEVERITY_WARNING, msg);
               }
               mapping = mapping.getNextSiblingElement();
            }
        }
    }
    
    /**
     * For each page number from 1 to nPages, the page is imported, styled and given its fields.
     * Back and Next buttons are added when tabs are not used. A zero or negative NumPages creates
     * no pages. Every mapping is visited on every page. On page 1 it also seeds portletInputs. On
     * its own page it may get an override field definition; on any other page it becomes a hidden
     * field.
     */
    private void createPages(GenContext genContext, WebApp webApp, BuilderCall call, BuilderInputs inputs,
                             Map explicitProfileSets, IXml portletInputs) {
        boolean treatTextAsXml = inputs.getBoolean(TREAT_TEXT_AS_XML, false);
        // A local instance used only to convert default values into portletInputs children via
        // setProfileData, honoring TreatTextAsXml.
        PortletCustomizerUtil portletCustomizerUtil =
            new PortletCustomizerUtil();
        portletCustomizerUtil.setTreatTextAsXml(treatTextAsXml);
        boolean remainInCustomizer =
            inputs.getBoolean(REMAIN_IN_CUSTOMIZER, false);
        String numPages = inputs.getString("NumPages", "1");
        int nPages = Integer.parseInt(numPages);
        String portletModelName = inputs.getString("ModelName", null);
        // if in design time, check that portlet has a designated edit model
        if (genContext.isDesignTime() && (portletModelName != null) &&
            !checkPortletInfo(getModelName(genContext), portletModelName, call)) {
            return;
        }
        IXml mappings = inputs.getXml("PageInputMappings", null);
        String pageImport = inputs.getString("PageImport", null);
        // Per-page URLs are used only when PageImport is MultiplePages (case-insensitive).
        // Otherwise every page uses defaultPageURL.
        IXml pageURLs = "MultiplePages".equalsIgnoreCase(pageImport) ?
            inputs.getXml("PageURLs", null) : null;
        // import pages
        boolean useTabbedPages = inputs.getBoolean("UseTabbedPages", false);
        String defaultPageURL = null;
        // A PageURL input overrides the default. Without it, untabbed pages get the plain
        // template, and tabbed pages get the vertical template only when Orientation is exactly
        // "Vertical", else the horizontal one.
        if (!useTabbedPages) {
            defaultPageURL =
                inputs.getString("PageURL", DEFAULT_PAGE_URL_NO_TABS);
        } else {
            String orientation = inputs.getString(Orientation, null);
            if ("Vertical".equals(orientation)) {
                defaultPageURL =
                    inputs.getString("PageURL", DEFAULT_PAGE_URL_W_VTABS);                    
            } else {
                defaultPageURL =
                    inputs.getString("PageURL", DEFAULT_PAGE_URL_W_HTABS);                    
            }
        }
        boolean absoluteURLs = inputs.getBoolean("AbsoluteURLs", true);
        String stylesheetURL = inputs.getString("StylesheetURL", DEFAULT_CSS);

        String localizedResource = inputs.getString(LOCALIZED_RESOURCE_INPUT, null);

        String templateFile = inputs.getString(TEMPLATE_FILE, null); 
        // Input value for creation of data page validation method
        String postSaveMethod = inputs.getString(POST_SAVE_METHOD, null);
        String postSaveMethodBehavior = inputs.getString(POST_SAVE_METHOD_BEHAVIOR, null);
        for (int i = 1; i <= nPages; i++) {
            String pgNum = "" + i;
            String pageName = EDIT_PAGE_NAME + pgNum;
            ImportedPage pg = new ImportedPage(call, genContext);
            pg.setName(pageName);
            // The first PageURLs entry whose PageNumbers lists this page number wins, otherwise
            // defaultPageURL is used.
            pg.setURL(getPageURL(pgNum, pageURLs, defaultPageURL));
            pg.setAbsoluteURLs(absoluteURLs);
            pg.invokeBuilder();
            addStylesheet(webApp, pageName, stylesheetURL);
            // Setup "hidden" Data Field Definition object with
            // fields that must be mapped but are not supposted to
            // be visible.  Fields will be set to hide=true later.
            IXml hiddenFields = XmlUtil.create("Fields");
            // List to "override" data field definition objects for
            // all fields that are explicitly mapped.
            List overrideDFDs = new LinkedList();
            // Without any mapping the page is still imported and styled, but it gets no DataPage
            // and no field definitions.
            if (mappings != null && mappings.getFirstChildElement() != null) {
                // if no mappings, page will not be added
                IXml mapping = mappings.getFirstChildElement();
                while (mapping != null) {
                    // The Input name is used unchecked below, so every mapping needs an Input
                    // element.
                    String name = mapping.getText("Input");
                    String prompt = mapping.getText("Prompt");
                    String value = mapping.getText("DefaultValue");
                    String type = mapping.getText("UIType");
                    String extraData = mapping.getText("ExtraData");
                    // Inputs named _explicit_profile_<key> select a profile for a set. The set
                    // comes from ProfileSetName or, failing that, from the key map; for example
                    // key "my_set" gives set "my.set". extraData is then replaced by the set's
                    // profile names, for example "Default,Gold", which become the select options.
                    if (name.startsWith("_explicit_profile_")) {
                        String profileSetName =
                            mapping.getText("ProfileSetName");
                        if (profileSetName == null) {
                            // set name is encoded in the "key" name; get
                            // the encoding value back out.
                            String psKeyName =
                                name.substring("_explicit_profile_".length());
                            profileSetName =
                                (String)explicitProfileSets.get(psKeyName);
                        }
                        if (name != null && profileSetName != null) {
                            extraData =
                                    getProfilesForProfileSet(profileSetName);
                        }
                    }
                    // Defaults are added only on the first pass, so portletInputs gets exactly one
                    // child per mapping, covering every page.
                    if (i == 1) {
                        // Map the default values for each input into the
                        // "portletInputs" variable.
                        IXml child = portletInputs.addChildElement(name);
                        portletCustomizerUtil.setProfileData(child, value);
                    }
                    // A prompt counts only if it is non-empty and differs from the input name. A
                    // prompt equal to the name gets no override.
                    boolean hasPrompt =
                        prompt != null && prompt.length() > 0 &&
                        !prompt.equals(name);
                    // A null type or "TextInput" uses the default control. Any other type, such as
                    // Select, is mapped by mapProfileToDFD.
                    boolean nonDefaultType = type != null &&
                        !type.equals("TextInput");
                    boolean overrideField = hasPrompt || nonDefaultType;
                    DataFieldDefinition dataDef;
                    // The Page text is compared as a string, so "01" does not match page 1. Fields
                    // of other pages are hidden here so their values still travel with this page's
                    // form.
                    if (!pgNum.equals(mapping.getText("Page"))) {
                        // This mapping refers to a page that is not being
                        // created.  For now, we will treat the field as hidden.
                        IXml field = hiddenFields.addChildElement("Field");
                        // Field references take the form [editPage2]editPage2/portletInputs/name.
                        field.setText("[" + pageName + "]" +
                                      ("" + pageName) + "/" +
                                      INPUTS_VARIABLE_NAME + "/" + name);
                    } else if (overrideField) {
                        // This field must have a label and/or a special
                        // data entry control type and/or extra data.
                        // Create a data field definition for the field.
                        dataDef = new DataFieldDefinition(call, genContext);
                        if (hasPrompt) {
                            dataDef.setLabel(prompt);
                        }
                        if (nonDefaultType) {
                            // mapProfileToDFD will set the fieldBehavior to
                            // "DataEntry".
                            mapProfileToDFD(dataDef, type, extraData);                            
                        }
                        IXml fields = XmlUtil.create("Fields");
                        IXml field = fields.addChildElement("Field");
                        field.setText("[" + pageName + "]" +
                                      ("" + pageName) + "/" +
                                      INPUTS_VARIABLE_NAME + "/" + name);
                        dataDef.setFields(fields);
                        // Collected now and invoked only after the DataPage builder has run,
                        // because they refer to fields on the page it generates.
                        overrideDFDs.add(dataDef);
                    }
                    mapping = mapping.getNextSiblingElement();
                }
                // Generates data-entry fields for Variables/portletInputs, with labels and
                // inferred controls, inside the page element named data.
                DataPage dataPage = new DataPage(call, genContext);
                dataPage.setUsingDataPageReferenceStyle(true);
                dataPage.setPageName(pageName);
                dataPage.setTypedVariable("Variables/" + INPUTS_VARIABLE_NAME);
                // place the fields inside of the data tag
                dataPage.setCreateTagsLocation("data");
                dataPage.setPageType("DataEntry");
                dataPage.setCreateTags(true);
                dataPage.setGenerateLabels(true);
                dataPage.setInferControl(true);
                dataPage.setPageType("DataEntry");
                if (postSaveMethod != null) {
                    dataPage.setValidationMethod(postSaveMethod);
                }
                if (postSaveMethodBehavior != null) {
                    dataPage.setValidationMethodBehavior(postSaveMethodBehavior);
                }
                if (templateFile != null) {
                    dataPage.setTemplateFile(templateFile);
                }

                if (localizedResource != null) {
                    dataPage.setLocalizedResource(localizedResource);
                }

                // The success action goes to the next page; the last
                // page stays on itself.
                String nextPage;
                if (i != nPages) {
                    nextPage =
                        (EDIT_PAGE_NAME + (i + 1));
                } else {
                    nextPage =
                        (EDIT_PAGE_NAME + i);
                }
                dataPage.setValidationSuccessAction(nextPage);
                dataPage.invokeBuilder();
                // A single hide-all definition covers every field that belongs to other pages.
                if (hiddenFields.getChildren().size() > 0) {
                    DataFieldDefinition dataDef = new DataFieldDefinition(call, genContext);
                    dataDef.setHide(true);
                    dataDef.setFields(hiddenFields);
                    dataDef.invokeBuilder();
                }
                Iterator ip = overrideDFDs.iterator();
                while (ip.hasNext()) {
                    DataFieldDefinition def = (DataFieldDefinition)ip.next();
                    def.invokeBuilder();
                }
            }
            // Add navigation buttons
            if (!useTabbedPages && i != 1) {
                Button btn = new Button(call, genContext);
                btn.setPageLocation("Page " + pageName +
                                    " NameSearch prevButton");
                btn.setLabel(Messages.getString("PortletCustomizerBuilder.<_Back_93")); //$NON-NLS-1$
                String buttonAction = null;
                if (remainInCustomizer) {
                    buttonAction = EDIT_PAGE_NAME + i + "_PreviousAction";
                } else {
                    buttonAction = EDIT_PAGE_NAME + (i-1);
                }
                btn.setAction(buttonAction);
                btn.setActionType("form");
                btn.setForm("portlet_edit_form");
                btn.invokeBuilder();
                if (remainInCustomizer) {
                    // Create a Test Action for this button action
                    AbstractRuntimeAgent.createErrorTestAction(webApp,
                                                               buttonAction,
                                                               pageName + "Error",
                                                               EDIT_PAGE_NAME +
                                                               (i - 1),
                                                               pageName);
                }
            }
            // Next buttons go on pages 1 to N-1. Their actions, such as editPage1_NextAction, are
            // not created here, so the name is recorded for validateActions to check that a method
            // with that name exists.
            if (!useTabbedPages && i != nPages) {
                Button btn = new Button(call, genContext);
                btn.setPageLocation("Page " + pageName +
                                    " NameSearch nextButton");
                btn.setLabel(Messages.getString("PortletCustomizerBuilder.Next_>")); //$NON-NLS-1$
                String buttonAction = EDIT_PAGE_NAME + i + "_NextAction";
                if (nextPageActions != null) {
                    nextPageActions.add(buttonAction);
                    pageActionMap.put(buttonAction, pageName);
                }
                btn.setAction(buttonAction);
                btn.setActionType("form");
                btn.setForm("portlet_edit_form");
                btn.invokeBuilder();
            }
        }
    }

    /**
     * This method creates support for updating remapped Profile Sets through the
     * Profile Set Cache and updating the target portlet model instance.
     */
    private Map addUpdateSupport(WebApp webApp, BuilderCall call,
                                 BuilderInputs inputs,
                                 ActionList onLoadHandler) {
        // Builds the Update action list in this order: optional page-error check, one save call
        // per profile set, loadTargetModelInstance, then the page reload. For each set it also
        // appends a matching load call to the on-load handler. Calls are numbered per set, for
        // example customizerUtilSetProfileDataFromVariable1.
        ActionList update = webApp.addActionList(UPDATE_ACTION_NAME);
        boolean remainInCustomizer =
            inputs.getBoolean(REMAIN_IN_CUSTOMIZER, false);
        // With RemainInCustomizer, the generated code returns before any save when checkPageErrors
        // reports true. It sets the request attribute and redisplays the current page so form data
        // survives.
        if (remainInCustomizer) {
            // On page errors, set a request attribute, redisplay the
            // current page and return so form data will not be cleared.
            update.addCodeAction("if(((Boolean) webAppAccess.callMethod(\"" + LJO_NAME + ".checkPageErrors\")).booleanValue())");
            update.addCodeAction("{");
            update.addCodeAction("    webAppAccess.getHttpServletRequest().setAttribute(\"" +
                                 "valvatia.remainInCustomizer" + "\", \"true\");");
            update.addCodeAction("    webAppAccess.processPage(webAppAccess.getCurrentPage());");
            update.addCodeAction("    return null;");
            update.addCodeAction("}");
        }
        String setProfileDataCall = LJO_NAME + "SetProfileDataFromVariable";
        String getProfileDataCall = LJO_NAME + "SetVariableFromProfileData";
        IXml profileSetInfo = inputs.getXml("ProfileSets", null);
        int i = 1;
        Map explicitProfileSets = new HashMap();
        // Without ProfileSets only a warning is added; Update still loads the target model and
        // reloads, and the returned map is empty.
        if (profileSetInfo == null) {
            call.addMessage(BuilderCall.SEVERITY_WARNING,
                   Messages.getString("PortletCustomizerBuilder.No_profile_sets_specified_43")); //$NON-NLS-1$
        } else {
            profileSetInfo = profileSetInfo.getFirstChildElement();
            while (profileSetInfo != null) {
                String profileSetName = profileSetInfo.getText("Name");
                // default prefix name is the set name
                String inputPrefix = "null";
                if (profileSetInfo.findElement("InputPrefix") != null) {
                    inputPrefix =
                            "\"" + profileSetInfo.getText("InputPrefix") + "\"";
                } else {
                    inputPrefix = "\"" + profileSetInfo.getText("Name") + "\"";
                }
                ActionListAction item =
                    webApp.addMethodCall(setProfileDataCall + i,
                                         LJO_NAME + ".setProfileDataFromVariable");
                item.addArgumentSource("\"" + INPUTS_VARIABLE_NAME + "\"");
                item.addArgumentSource("\"" + profileSetName + "\"");
                String isExplicit;
                // Handling "values" passes false. Any other value, including a missing one, is
                // treated as explicit and recorded under the set name with '.' replaced by '_',
                // for example "a.b" under "a_b".
                if ("values".equals(profileSetInfo.getText("Handling"))) {
                    isExplicit = "false";
                } else {
                    isExplicit = "true";  // explicit profile remapping
                    explicitProfileSets.put(profileSetName.replace('.', '_'),
                                            profileSetName);
                }
                item.addArgumentSource("new Boolean(" + isExplicit + ")");
                item.addArgumentSource(inputPrefix);
                // Save calls run in ProfileSets order, and each set's load call is added to the
                // on-load handler in the same order.
                update.addAction(setProfileDataCall + i);
                item =
                        webApp.addMethodCall(getProfileDataCall + i, LJO_NAME + ".setVariableFromProfileData");
                item.addArgumentSource("\"" + INPUTS_VARIABLE_NAME + "\"");
                item.addArgumentSource("\"" + profileSetName + "\"");
                item.addArgumentSource("new Boolean(" + isExplicit + ")");
                item.addArgumentSource(inputPrefix);
                onLoadHandler.addAction(getProfileDataCall + i);
                profileSetInfo = profileSetInfo.getNextSiblingElement();
                i++;
            }
        }
        // Reloading the target model instance comes after every profile set has been written.
        update.addAction(LJO_NAME + ".loadTargetModelInstance");
        update.addCodeAction(RELOAD_OUTER_PAGE);
        return explicitProfileSets;
    }

    /**
     * This method adds support for a multiple page customizer using
     * tabs to represent pages.
     */
    private void addTabSupport(GenContext genContext, WebApp webApp,
                                 BuilderCall call,
                                 BuilderInputs inputs) {
        // Builds the customizerTabInfo XML as a list of tab elements with id and label from the
        // TabLabels input. It starts selectedTabPage at editPage1 and generates
        // selectTabPage(tabID), which stores the tab and processes that page. The Tab builder is
        // wired to post the edit form to selectTabPage.
        Variable tabInfoVar = webApp.addVariable("customizerTabInfo",
                                                 "XMLData");
        IXml tabsInfo = XmlUtil.create("tabs");
        boolean remainInCustomizer = inputs.getBoolean(REMAIN_IN_CUSTOMIZER, false);
        // An input that matches customizer page names with nicer
        // names that will be shown to the user instead of the page
        // name internally generated for the page.
        IXml labelMap = inputs.getXml("TabLabels", null);
        if (labelMap != null) {
            // For each mapping, push an entry into the "tabs" object
            // model.
            String localizedResource = inputs.getString(LOCALIZED_RESOURCE_INPUT, null);
            IXml mapping = labelMap.getFirstChildElement();
            while (mapping != null) {
                String pageName = mapping.getText("PageName");
                String tabLabel = mapping.getText("TabLabel");
                // The localized resource key is the label with spaces turned into underscores, so
                // "General Settings" is looked up as General_Settings, with the label itself as
                // fallback.
                tabLabel = getResourceString(webApp, localizedResource, tabLabel.replace(' ', '_'), tabLabel);
                IXml tabInfo = tabsInfo.addChildElement("tab");
                tabInfo.addChildWithText("id", pageName);
                tabInfo.addChildWithText("label", tabLabel);
                mapping = mapping.getNextSiblingElement();
            }
        }
        tabInfoVar.setValue(tabsInfo);
        Variable selectedTabPage = webApp.addVariable("selectedTabPage",
                                                      "String");
        selectedTabPage.setValue(EDIT_PAGE_NAME + "1");
        // Add the method that gets executed when a page button
        // from the tab support is selected.
        Method selectTabPage = webApp.addMethod("selectTabPage");
        selectTabPage.addArgument("tabID", "String");
        selectTabPage.addLine("{");
        // With RemainInCustomizer, the generated method replaces tabID with the current page when
        // checkPageErrors is true, so a failing page stays shown.
        if (remainInCustomizer) {
            selectTabPage.addLine("    if(((Boolean) webAppAccess.callMethod(\"" +
                                  LJO_NAME +
                                  ".checkPageErrors\")).booleanValue())");
            selectTabPage.addLine("    {");
            selectTabPage.addLine("        // stay on the page if there were any Data Page errors"); 
            selectTabPage.addLine("        tabID = webAppAccess.getCurrentPage();");
            selectTabPage.addLine("    }");
        }
        selectTabPage.addLine("    webAppAccess.getVariables().setString(\"" +
                              "selectedTabPage" + "\", tabID);");
        selectTabPage.addLine("    webAppAccess.processPage(tabID);");
        selectTabPage.addLine("}");
        // read the tab inputs
        String orientation = inputs.getString(Orientation, null);
        boolean isVertical = "Vertical".equals(orientation);
        
        String tabType = inputs.getString(TabType, null);
        String tabUnselectedStyle =
            inputs.getString(TabUnselectedStyle, "tabbedPagesTabCell");
        // The selected-tab style default depends on orientation; the other style defaults do not.
        String tabSelectedStyle =
            inputs.getString(TabSelectedStyle,
                             isVertical ? "tabbedPagesVTabCellSelected" : "tabbedPagesHTabCellSelected");
        String textUnselectedStyle =
            inputs.getString(TextUnselectedStyle, "tabbedPagesTabText");
        String textSelectedStyle =
            inputs.getString(TextSelectedStyle, "tabbedPagesTabTextSelected");
        String altTextElement = inputs.getString(AltTextElement, null);
        String imagePrefix = inputs.getString(ImagePrefix, null);
        String imageSuffix = inputs.getString(ImageSuffix, null);
        String selectedImageSuffix =
            inputs.getString(SelectedImageSuffix, null);
        String hoverImageSuffix = inputs.getString(HoverImageSuffix, null);
        String basePage = null;
        // Only an Orientation of exactly "Vertical" selects the vertical base page; null or any
        // other value gets the horizontal one.
        if ("Vertical".equals(orientation)) {
            basePage = inputs.getString("BasePage", DEFAULT_BASE_PAGE_URL_VTABS);
        } else {
            basePage = inputs.getString("BasePage", DEFAULT_BASE_PAGE_URL_HTABS);
        }
        // Set up a call to the Tab builder.
        Tab tabBuilder = new Tab(call, genContext);
        tabBuilder.setName("PageTabs");
        // build the page tabs
        tabBuilder.setTabType(tabType);
        tabBuilder.setOrientation(orientation);
        tabBuilder.setSourceData("${Variables/customizerTabInfo}");
        tabBuilder.setSelectedTabVariable("selectedTabPage");
        tabBuilder.setTabIDElement("id");
        tabBuilder.setLabelElement("label");
        tabBuilder.setTabUnselectedStyle(tabUnselectedStyle);
        tabBuilder.setTabSelectedStyle(tabSelectedStyle);
        tabBuilder.setTextUnselectedStyle(textUnselectedStyle);
        tabBuilder.setTextSelectedStyle(textSelectedStyle);
        tabBuilder.setAltTextElement(altTextElement);
        tabBuilder.setImagePrefix(imagePrefix);
        tabBuilder.setImageSuffix(imageSuffix);
        tabBuilder.setSelectedImageSuffix(selectedImageSuffix);
        tabBuilder.setHoverImageSuffix(hoverImageSuffix);
        tabBuilder.setBasePage(basePage);
        tabBuilder.setActionType("form");
        tabBuilder.setAction("selectTabPage");
        tabBuilder.setForm("portlet_edit_form");
        tabBuilder.setEarlyArgumentEvaluation(true);
        tabBuilder.setIsModelAction(true);
        // Each tab posts pageID, set to the current loop item's id, which is the page name taken
        // from TabLabels.
        IXml top = XmlUtil.create("top");
        IXml mapping = top.addChildElement("InputMapping");
        mapping.addChildWithText("Name", "pageID");
        mapping.addChildWithText("Value", "${Variables/PageTabsLoopVar/id}");
        tabBuilder.setInputMappings(top);
        // The location string is parsed into a PageLocation object here, unlike the Button
        // builders, which take the string.
        PageLocation pageLocation = 
            PageLocationConstructor.parsePageLocation(webApp, "AllPages NameSearch tab_location");
        tabBuilder.setPageLocation(pageLocation);
        tabBuilder.invokeBuilder();
    }

    /**
     * This method places correct profile set names into model
     * for the currently selected mode for the configurator.
     * Assumes configuration data item already added!
     */
    private void buildProfileSetNameItemsForMode(GenContext genContext, 
                               IXml configData,
                               String portletModelName, BuilderCall builderCall)
    {
        // Writes into configData the first profile set name that fits how this model relates to
        // the portlet. For neither, it takes every set of the portlet model. For config, it takes
        // the remapped and explicit configure sets. For edit, it takes the remapped and explicit
        // edit sets, after the config ones when both apply. Nothing is written when the list is
        // empty.
        List profiles = new ArrayList();
        PortletInfo portletInfo = getPortletInfo(portletModelName, builderCall);
        int mode = getMode(genContext, portletModelName, builderCall);
        if (mode == MODE_NEITHER) {
            // use all of the profile sets in the model
            profiles = getProfileSetNames(portletModelName);           
        } 
        // Mode is a bit mask, so a value of 3 adds both the config and the edit groups.
        if ((mode & MODE_CONFIG) != 0) {
            addProfileSetNames(profiles, portletInfo.getRemappedConfigureProfileSets());
            addProfileSetNames(profiles, portletInfo.getExplicitConfigureProfileSets());            
        } 
        if ((mode & MODE_EDIT) != 0) {
            addProfileSetNames(profiles, portletInfo.getRemappedProfileSets());
            addProfileSetNames(profiles, portletInfo.getExplicitProfileSets());            
        }
        if (profiles.size() > 0) {
            configData.addChildWithText("ProfileSetName", profiles.get(0).toString());            
        }
    }
    
    /**
     * Appends each set's name in the iteration order of the collection; duplicates are kept.
     */
    private void addProfileSetNames(List names, Collection profileSets) {
        Iterator i = profileSets.iterator();
        while (i.hasNext()) {
            ProfileSet profileSet = (ProfileSet)i.next();
            names.add(profileSet.getName());
        }
    }
    
    /**
     * Bit flags combined by getMode: 0 for neither, 1 for config, 2 for edit, 3 for both.
     */
    private static int MODE_NEITHER = 0;
    private static int MODE_CONFIG = 1;
    private static int MODE_EDIT = 2;
    
    /**
     * Returns NEITHER for a null or empty portlet model name or when no portlet info is found.
     * Otherwise it ORs EDIT and CONFIG depending on which custom page model names match the
     * generating model.
     */
    private int getMode(GenContext genContext, 
                        String portletModelName, 
                        BuilderCall builderCall) 
    {
        PortletInfo portletInfo = null;
        if (portletModelName != null && portletModelName.length() > 0) {
            portletInfo = getPortletInfo(portletModelName, builderCall);
        }
        int mode = MODE_NEITHER;
        if (portletInfo == null) {
            return MODE_NEITHER;
        }     
        if (isEditModel(getModelName(genContext), portletInfo)) {               
            mode |= MODE_EDIT;
        } 
        if (isConfigModel(getModelName(genContext), portletInfo)) {             
            mode |= MODE_CONFIG;
        }
        return mode;
    }
    
    /**
     * Return a list of profile values in the profile sets of the
     * profileSetNames list.  The value items in the profileSetInputMap
     * list have a key value of the Profile Set name and an associated value
     * that is the Profile Set prefix name that should be used for each input
     * name.
     */
    public static List getProfileValueInfo(String modelName,
                                           List profileSetNames,
                                           Map profileSetInputMap) {
        // For each named set, the default profile's values are indexed by name. Then one
        // ProfileValueInfo is emitted per definition entry, in set order and then entry order. val
        // is null when the default profile has no value for that entry. The prefix is looked up
        // from profileSetInputMap by set name.
        ProfileSetStorageManager stgMgr = new ProfileSetStorageManager();
        List allDefs = new LinkedList();
        Iterator iSets = profileSetNames.iterator();
        while (iSets.hasNext()) {
            String setName = (String)iSets.next();
            ProfileSet profileSet = stgMgr.getProfileSet(setName, "Default");
            Profile profile = profileSet.getDefaultProfile();
            Map values = new HashMap();
            Iterator iVal = profile.getValues();
            while (iVal.hasNext()) {
                ProfileValue profVal = (ProfileValue)iVal.next();
                values.put(profVal.getName(), profVal);
            }
            ProfileDef profileDef = profileSet.getProfileDef();
            Iterator iDefs = profileDef.getEntries();
            while (iDefs.hasNext()) {
                ProfileDefEntry def = (ProfileDefEntry)iDefs.next();
                ProfileValue val = (ProfileValue)values.get(def.getName());
                String profileSetInput =
                    (String)profileSetInputMap.get(setName);
                allDefs.add(new ProfileValueInfo(setName, profileSetInput,
                                                 def, val));
            }
        }
        return allDefs;
    }

    /**
     * This method generates a comma-separated list of the profiles that make up a
     * particular profile set.
     */
    public static String getProfilesForProfileSet(String setName) {
        // Joins profile names with commas and no spaces. For example, profiles Default and Gold
        // give "Default,Gold"; a set with no profiles gives "".
        String profiles = "";
        String sep = "";
        ProfileSetStorageManager stgMgr = new ProfileSetStorageManager();
        ProfileSet profileSet = stgMgr.getProfileSet(setName);
        Iterator i = profileSet.getProfiles();
        while (i.hasNext()) {
            Profile profile = (Profile)i.next();
            profiles = profiles + sep + profile.getName();
            sep = ",";
        }
        return profiles;
    }

    /**
     * This method returns a list of all of the profile sets found in the
     * associated source model object.
     */
    public static List getProfileSetNames(String modelName) {
        // Loads the source model by name and returns its profile set names.
        return SourceModelManager.getManager().load(modelName).getProfileSetNames();                           
    }
        
    /**
     * This method returns the portlet Information object for a particular model
     * name.  If the model fails to generate, the WebApp is taken from the
     * generation container attached to the exception.
     */
    public static PortletInfo getPortletInfo(String modelName,
                                             BuilderCall builderCall) {
        // First tries a normal generation of the named model. If that throws a WrappedException
        // carrying a GenContainer, the WebApp element of the partial generation is used instead.
        // Without one, the exception is rethrown.
        WebApp webApp = null;
        try {
            webApp =
                    WebAppUtils.getWebApp(modelName, null);
        } catch (WrappedException ex) {
            GenContainer genContainer =
                (GenContainer)ex.getProperty("valvatia.GenContainer");
            if (genContainer == null) {
                throw ex;
            }
            GenElement element = genContainer.findSingleElement("WebApp");
            if (element == null) {
                throw ex;
            }
            webApp = (WebApp)element.getDomainObject();
        }
        // A null WebApp adds an error to the builder call when one is given, and always returns
        // null.
        if (webApp == null) {
            if (builderCall != null) {
                String msg =
                    StringUtil.printf(Messages.getString("PortletCustomizerBuilder.generation_error"), //$NON-NLS-1$
                                      modelName);
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }
            return null;
        }
        // Portlet info is read from the _gen_portlet_info variable; the method returns null when
        // that variable is absent.
        Variable piVar = webApp.getVariable("_gen_portlet_info");
        PortletInfo pi = null;
        if (piVar != null) {
            pi = (PortletInfo)piVar.getValue();
        }
        return pi;
    }
    
    /**
     * This method will add a linked stylesheet object that imports the specified
     * URL.
     */
    private void addStylesheet(WebApp webApp, String pageName,
                               String stylesheetURL)    
    {
        // Does nothing when the page name or URL is empty, or when the page does not exist.
        if (pageName != null && pageName.length() > 0 && stylesheetURL != null &&
            stylesheetURL.length() > 0) {
            // If stylesheet URL has a reference in it, turn it into a
            // JSP expression.
            if (stylesheetURL.indexOf("${") >= 0) {
                stylesheetURL = webApp.generateIndirectReference(stylesheetURL, "String");
                stylesheetURL = "<%= " + stylesheetURL + " %>";
            }
            Page pg = webApp.getPage(pageName);
            if (pg != null) {
                JSPUtils.addStylesheet(pg, stylesheetURL);
            }
        }
    }
    
    /**
     * This method takes a data field definition object and sets the
     * control type and options required by a Profile Definition UI type.
     */
    private void mapProfileToDFD(DataFieldDefinition dataDef,
                                 String type, String extraData) {
        // Translates profile UI types into DataFieldDefinition settings. Select and RadioBox take
        // extraData as literal options, and RadioBox becomes RadioGroup. Checkbox reads
        // "checked,unchecked,label". Disable/Enable becomes an inverted checkbox. Any other type
        // is passed through unchanged as the control type.
        if ("Select".equals(type)) {
            dataDef.setSelectOptionsSource("Specify");
            dataDef.setSelectOptions(extraData);                            
        } else if ("RadioBox".equals(type)) {
            dataDef.setSelectOptionsSource("Specify");
            dataDef.setSelectOptions(extraData);                            
            type = "RadioGroup";
        } else if ("Checkbox".equals(type)) {
            // For example, "yes,no,Enable feature" gives checked yes, unchecked no and label
            // Enable feature. StringTokenizer skips empty tokens, so "yes,,x" makes x the
            // unchecked value.
            StringTokenizer tok =
                new StringTokenizer(extraData, ",");
            if (tok.hasMoreTokens()) {
                dataDef.setCheckBoxCheckedValue(tok.nextToken());
            }
            if (tok.hasMoreTokens()) {
                dataDef.setCheckBoxUncheckedValue(tok.nextToken());
            }
            // The third token becomes the label only when no prompt label was set earlier.
            if (tok.hasMoreTokens() && dataDef.getLabel() == null) {
                String label = tok.nextToken();
                if (label != null && label.length() > 0) {
                    dataDef.setLabel(label);
                }
            }
            type = "CheckBox";
        } else if ("Disable/Enable".equals(type)) {
            // Checked means disabled: checking the box stores "false" and clearing it stores
            // "true".
            dataDef.setCheckBoxUncheckedValue("true");
            dataDef.setCheckBoxCheckedValue("false");
            dataDef.setCheckBoxText(""); // no label needed
            type = "CheckBox";
        }
        dataDef.setDataEntryControlType(type);
        // Every mapped field becomes a data-entry field, whatever its type.
        dataDef.setFieldBehavior("DataEntry");
    }
    
    /**
     * Pairs a profile definition entry with its default-profile value and the input prefix for its
     * set. It exposes name, value, prompt and UI hints for building inputs.
     */
    public static class ProfileValueInfo {
        private String profileSetName;
        private String profileSetInputName;
        private ProfileDefEntry entry;
        private ProfileValue value;
        
        ProfileValueInfo(String profileSetName, String profileSetInputName,
                         ProfileDefEntry entry, ProfileValue value) {
            this.profileSetName = profileSetName;
            this.profileSetInputName = profileSetInputName;
            this.entry = entry;
            this.value = value;
        }
        
        public String getProfileSetName() { return profileSetName; }
        public String getName() { return value.getName(); }
        public String getValue() { return value.getData(); }
        /**
         * A missing prompt, or the literal "Prompt", falls back to the value name.
         */
        public String getPrompt() {
            String prompt = entry.getUIPrompt();
            // if prompt not specified or is "Prompt", then use name.
            if (prompt == null || prompt.equals("Prompt")) {
                prompt = getName();
            }
            return prompt;
        }
        public String getUIType() { return entry.getUIType(); }
        public String getUIExtraData() { return entry.getUIExtraData(); }
        /**
         * This method returns the full name of a input, including the prefix for
         * the Profile Set Name.
         */
        public String getFullName() {
            // Prefix and name are joined with '_', and spaces and dots become '_'. For example,
            // prefix "my.set" and name "Page Title" give my_set_Page_Title. An empty prefix leaves
            // just the cleaned name.
            String fullName = null;
            if (profileSetInputName != null && profileSetInputName.length() > 0) {
                fullName = profileSetInputName + "_" + getName();
            } else {
                fullName = getName();
            }
            fullName = fullName.replace(' ', '_');
            fullName = fullName.replace('.', '_');
            return fullName;
        }
        public String toString() {
            return "{ " + getName() + " - " + getPrompt() + " = " + getValue()
                   + ", UIType = " + getUIType() + ", extraData = " + getUIExtraData()
                   + " }";
        }
    }

    /**
     * Each exemplar instance gets its own nextPageActions and pageActionMap fields.
     */
    public Object newInstance() {
        return new PortletCustomizerBuilder();
    }

    /**
       This method checks that the portlet model names this model as its edit
       or config model, and that the portlet model is not the current model.
 
       returns false if calling builder needs to terminate at this point
    */
    private boolean checkPortletInfo(String thisModelName, String portletModelName,
                                     BuilderCall call) {

        // Returns false, after adding an error, when the portlet model name is missing or is this
        // model or when getPortletInfo throws. Otherwise it returns true, adding at most one
        // warning: no portlet info, this model declared as neither edit nor config model, or
        // declared as both.
        String msg = null;

        if (portletModelName == null || portletModelName.length() == 0) {
            call.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString("PortletCustomizerBuilder.Portlet_model_name_input_cannot_be_null_144"));

            return false;
        }

        if (portletModelName.equals(thisModelName)) {
            call.addMessage(
                    BuilderCall.SEVERITY_ERROR,
                    Messages.getString("PortletCustomizerBuilder.Portlet_model_cannot_reference_itself"));

            return false;

        }

        PortletInfo pi = null;

        // Exceptions, including the WrappedException rethrown by getPortletInfo, become a single
        // error message that includes the exception text.
        try {
            pi = getPortletInfo(portletModelName, call);
        } catch (Exception e) {
            String pmsg =
                    StringUtil.printf(Messages.getString("PortletCustomizerBuilder.no_portlet_info"),
                                      portletModelName, e.toString());

            call.addMessage(BuilderCall.SEVERITY_ERROR, pmsg);

            return false;

        }

        if (pi == null) {
            msg =
                    StringUtil.printf(Messages.getString("PortletCustomizerBuilder.no_portlet_adapter"),
                                      portletModelName);

        } else if (!isEditModel(thisModelName, pi) &&
                   !isConfigModel(thisModelName, pi)) {
            msg =
                    StringUtil.printf(Messages.getString("PortletCustomizerBuilder.not_declared_editor"),
                                      portletModelName);

        } else if (isEditModel(thisModelName, pi) &&
                   isConfigModel(thisModelName, pi)) {
            msg =
                    StringUtil.printf(Messages.getString("PortletCustomizerBuilder.use_separate_models"),
                                      portletModelName);

        }

        if (msg != null) {
            call.addMessage(BuilderCall.SEVERITY_WARNING, msg);

        }

        return true;

    }

    /**
       Return whether or not the target is the config model
    */
    private boolean isConfigModel(String modelName, PortletInfo pi) {
        // Exact string match against the portlet's declared configure page model; modelName must
        // not be null.
        return modelName.equals(pi.getCustomConfigurePageModel());
    }

    /**
       Return whether or not the target is the edit model
    */
    private boolean isEditModel(String modelName, PortletInfo pi) {
        // Exact string match against the portlet's declared edit page model.
        return modelName.equals(pi.getCustomEditPageModel());
    }

    /**
       returns the model name of the currently generating model.
    */
    private String getModelName(GenContext context) {
        // The ID of the model being generated, compared against the portlet's declared edit and
        // configure models.
        return context.getGenContainer().getGenerationSource().getModelID();
    }

    /**
       Verify that methods exist for all of the page <Next> actions and
       add a message for each one that is missing.
    */
    private void validateActions(WebApp webApp, BuilderCall builderCall) {
        // Runs in the Validation phase, after all builders have contributed. Each recorded Next
        // action without a WebApp method of that name produces a warning naming the page and the
        // action.
        Iterator i = nextPageActions.iterator();
        while (i.hasNext()) {
            String name = (String)i.next();
            Method method = webApp.getMethod(name);
            if (method == null) {
                String page = (String)pageActionMap.get(name);
                String msg =
                    StringUtil.printf(Messages.getString("PortletCustomizerBuilder.MissingPageInputs"), page, name);
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);                
            }
        }
    }

    /**
       Return a String where all non-digit characters in numberList are replaced with the separator.
    */
    private String normalize(String numberList, char separator) {
        // Replaces every non-digit with the separator and keeps the length. For example, "1, 3;5"
        // becomes "1,,3,5". Null input returns null.
        String normalizedString = null;
        if (numberList != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < numberList.length(); i++) {
                char c = numberList.charAt(i);
                buffer.append(Character.isDigit(c) ? c : separator);
            }
            normalizedString = buffer.toString();
        }
        return normalizedString;
    }

    /**
       Return true if the given customizerPage name matches one in
       the list of assignedPages.
    */        
    private boolean isPageMatch(String customizerPageNumber, String assignedPageNumbers) {
        // Both sides are wrapped in commas so only whole numbers match: "2" becomes ",2,", which
        // is not found in ",12,3,". Only the assigned list is normalized; the page number is only
        // trimmed.
        boolean isMatch = false;
        if (customizerPageNumber != null && assignedPageNumbers != null) {
            customizerPageNumber = customizerPageNumber.trim();
            assignedPageNumbers = assignedPageNumbers.trim();
            if (customizerPageNumber.length() > 0 && assignedPageNumbers.length() > 0) {
                customizerPageNumber = ',' + customizerPageNumber + ',';
                assignedPageNumbers = ',' + normalize(assignedPageNumbers, ',') + ',';
                isMatch = assignedPageNumbers.indexOf(customizerPageNumber) > -1;
            }
        }
        return isMatch;
    }

    /**
     * Return the URL that is assigned to the given customizer page.
     */
    private String getPageURL(String customizerPageNumber, IXml pageDefs, String defaultPageURL) {
        // Scans PageURLs entries in order and stops at the first whose PageNumbers contains the
        // page. For example, with entries "1,2" mapped to a and "3" mapped to b, page 3 gets b and
        // page 4 keeps the default.
        String pageURL = defaultPageURL;
        if (customizerPageNumber != null && customizerPageNumber.trim().length() > 0 &&
            pageDefs != null) {
            Iterator i = pageDefs.getChildren().iterator();
            while (i.hasNext()) {
                IXml pageDef = (IXml)i.next();
                String assignedPageNumbers = pageDef.getText("PageNumbers");
                if (isPageMatch(customizerPageNumber, assignedPageNumbers)) {
                    pageURL = pageDef.getText("PageURL");
                    break;
                }
            }
        }
        return pageURL;
    }

    /**
     * Returns the text of element resourceID from the XML value of the variable named by
     * localizedResource. It falls back to defaultValue when the name is empty, the variable is
     * missing or not XML, or the text is empty.
     */
    public static String getResourceString(WebApp webApp, String localizedResource, String resourceID, String defaultValue) {
        String label = defaultValue;
        if (localizedResource != null && localizedResource.length() > 0) {
            Variable resourceVariable = webApp.getVariable(localizedResource);
            if (resourceVariable != null) {
                Object value = resourceVariable.getValue();
                if (value instanceof IXml) {
                    IXml data = (IXml)value;
                    String text = data.getText(resourceID);
                    if (text != null && text.length() > 0) {
                        label = text;
                    }
                }
            }
        }
        return label;                                                     
    }


}
