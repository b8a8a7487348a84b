package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.PageDataElement;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract root class of UI Tree Model
 */
public abstract class Element implements DataDefinitionElement, PageDataElement {
    public static final String LABEL_SUFFIX = "label";

    // Who contains us?
    protected WebApp webApp;
    protected String name;
    protected String type;
    protected Container parent; // may be null if Element is top level element in DataPage, all other will have a parent.

    // If we know who we are (and why we are not the default)?
    // --- basically, who set our properties
    protected BuilderCall builderCall;

    // bean properties
    /**
     * Gets the webApp.
     * @return Returns a WebApp
     */
    public WebApp getWebApp() {
        return webApp;
    }

    /**
     * Sets the webApp.
     * @param webApp The webApp to set
     */
    public void setWebApp(WebApp webApp) {
        this.webApp = webApp;
    }

    /**
     * Returns the name.
     * @return String
     */
    public final String getName() {
        return name;
    }

    /**
     * Sets the name, made safe for use as an XML name. A null name is ignored.
     * @param name The name to set
     */
    public final void setName(String name) {
        // Null is ignored, so the previous name is kept, unlike setType and the other setters.
        if (name != null) {
            this.name = StringUtil.getSafeXMLName(name);
        }
    }

    /**
     * Returns the type.
     * @return String
     */
    public final String getType() {
        return type;
    }

    /**
     * Sets the type.
     * @param type The type to set
     */
    public final void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the parent.
     * @return Container
     */
    public Container getParent() {
        return parent;
    }

    /**
     * Sets the parent.
     * @param parent The parent to set
     */
    public final void setParent(Container parent) {
        this.parent = parent;
    }

    /**
     * returns the parent element as a PageDataContainer.
     */
    public PageDataContainer getPDParent() {
        return parent;
    }
    
    /**
     * returns the parent element as a DataDefinitionContainer.
     */
    public DataDefinitionContainer getDDParent() {
        return parent;
    }


    /**
     * Returns the builderCall.
     * @return BuilderCall
     */
    public final BuilderCall getBuilderCall() {
        return builderCall;
    }

    /**
     * Sets the builderCall.
     * @param bc The builderCall to set
     */
    public final void setBuilderCall(BuilderCall bc) {
        this.builderCall = bc;
    }


    // Data source info.
    protected String dataSourceExtension = null;
    protected String dataSourceOverride = null;

    /**
     * Sets the dataSourceExtension.
     * @param extension The dataSourceExtension to set
     */
    public final void setDataSourceExtension(String extension) {
        dataSourceExtension = extension;
    }

    /**
     * Sets the dataSourceOverride.
     * @param override The dataSourceOverride to set
     */
    public void setDataSourceOverride(String override) {
        dataSourceOverride = override;
    }

    /**
     * Returns the dataSourceOverride.
     * @return String
     */
    public String getDataSourceOverride() {
        return dataSourceOverride;
    }

    // The HTML node we're bound to.
    protected IXml node = null;

    /**
     * Returns the node.
     * @return IXml
     */
    public final IXml getNode() {
        return node;
    }

    /**
     * Sets the node.
     * @param node The node to set
     */
    public final void setNode(IXml node) {
        this.node = node;
    }

    // The HTML node that contains/defines the label for this field.
    protected IXml labelNode = null;

    /**
     * Returns the labelNode.
     * @return IXml the node where the label for this element lives or null, if undefined or generated.
     */
    public IXml getLabelNode() {
        return labelNode;
    }

    /**
     * Sets the labelNode.
     * @param labelNode The labelNode to set
     */
    public void setLabelNode(IXml labelNode) {
        this.labelNode = labelNode;
    }

    /**
    * Find a node for this element
    * returns the node this element is bound to, or null
    */

    public IXml findNode() {
        return node;
    }

    // label string.
    private String label = null;
    private String defaultLabel = null;

    /**
     * Sets the defaultLabel.
     * @param defaultLabel The defaultLabel to set
     */
    public void setDefaultLabel(String defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    private String description = null;
    /** 
     * @return the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description 
     * @param desc description 
     */
    public void setDescription(String desc) {
        this.description = desc;
    }


    //---------------------------------- Short Label -------------------------------------
    private String shortLabel = null;

    public String getShortLabel() {
        return shortLabel;
    }

    public void setShortLabel(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    //----------------------------------- isRepeated -------------------------------------------
    public boolean isRepeated() {
        // Any maxOccurs greater than 1 counts as repeated. setIsRepeated uses 10 for this.
        return maxOccurs > 1;
    }

    //----------------------------------- OccurCount ---------------------------------------------
    // Is this field required?
    protected int minOccurs = 1;
    protected int maxOccurs = 1;

    /**
     * @return Minimum number of occurances.
     */
    public int getMinOccurs() {
        return minOccurs;
    }
    public void setMinOccurs(int x) {
        minOccurs = x;
    }

    /**
     * @return Maximum number of occurances.
     */
    public int getMaxOccurs() {
        return maxOccurs;
    }
    public void setMaxOccurs(int x) {
        maxOccurs = x;
    }


    //----------------------------------- displayMode ------------------------------------------
    // Display Mode (EDIT, DISPLAY, HIDDEN, NONE)
    protected int displayMode = DISPLAY_AUTO;

    /**
     * Returns the displayMode.
     * @return int
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Sets the displayMode.
     * @param mode The displayMode to set
     */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /**
     * Convenience method.
     * @return boolean   True only if displayMode is 0 (DISPLAY_NONE)
     */
    public boolean isDirectlyHidden() {
        // Only mode 0 counts. A parent being hidden does not make this true.
        return displayMode == DISPLAY_NONE;
    }

    // do we need to clear the scalar value of the variable before saving the value into the variable?
    // (For use with REPEATED_REGIONS)
    protected boolean clearVariableBeforeSaving = false;

    public boolean getClearVariableBeforeSaving() {
        return clearVariableBeforeSaving;
    }

    public void setClearVariableBeforeSaving(boolean clear) {
        this.clearVariableBeforeSaving = clear;
    }

    // ---------------------------------- Various Property Keys --------------------------------------------
    public static final String KEY_REPEATED_REGION_VARIABLE = "RepeatedRegionVariable";
    public static final String KEY_LOOP_VARIABLE = "RepeatedRegionLoopVariable";
    public static final String KEY_PARENTNODE_OVERRIDE = "ParentNodeOverride";
    public static final String KEY_ADDITIONAL_INPUTS = "AdditionalInputs";
    public static final String KEY_PAGE_GENELEMENT = "PageGenElement";
    public static final String KEY_GENELEMENT = "GenElement";
    public static final String KEY_VALIDATIONMETHOD = "ValidationMethod";
    public static final String KEY_VALIDATIONSUCCESSACTION = "ValidationSuccessAction";
    public static final String KEY_VALIDATIONFAILUREACTION = "ValidationFailureAction";
    public static final String KEY_INFERTYPEVALIDATION = "inferTypeValidationFromSchema";
    public static final String KEY_COMBINEDERRORLOCATION = "CombinedErrorLocation";
    public static final String KEY_DISABLEEVENTHANDLER = "DisableEventHandler";
    public static final String KEY_INITIALIZEINPUTSWHEN = "InitializeInputsWhen";
    public static final String KEY_RUNTIME_AGENT = "RuntimeAgent";
    public static final String KEY_INPUTOUTPUTTYPE = "InputOutputType";
    public static final String KEY_CONTROLTYPE = "ControlType";
    public static final String KEY_ENUMTYPE = "EnumType";

    // ---------------------------------- Control Types --------------------------------------------
    // we often switch on this, so it might as well be an int.
    public static final int CT_UNKNOWN = 0; // e.g., complex text (may have inner formatting.)
    public static final int CT_SELECT = 1;
    public static final int CT_RADIO = 2;
    public static final int CT_TEXTINPUT = 3;
    public static final int CT_TEXTAREA = 4;
    public static final int CT_CHECKBOX = 5;
    public static final int CT_TEXTOUTPUT = 6;
    public static final int CT_IMAGE = 7;
    public static final int CT_LINK = 8;
    public static final int CT_BUTTON = 9;
    public static final int CT_IMAGEBUTTON = 10;
    public static final int CT_SPECIAL = 11;
    public static final int CT_RADIO_BUTTON_SPECIAL = 12;
    public static final int CT_BLANK = 13;
    public static final int CT_HIDDEN_INPUT_SPECIAL = 14;
    public static final int CT_HIDDEN_WITH_TEXT = 15;
    public static final int CT_PASSWORDINPUT = 16;

    /**
     * Constructor with a parent.
     * @param webApp WebApp
     * @param builderCall BuilderCall
     * @param parent Container
     * @param name String
     * @param type String
     */

    public Element(WebApp webApp, BuilderCall builderCall, Container parent, String name, String type) {
        this.webApp = webApp;
        this.builderCall = builderCall;
        this.parent = parent;
        this.name = StringUtil.getSafeXMLName(name);
        this.type = type;

        // defaultLabel and dataSourceExtension take the name as passed in, not the XML-safe form
        // stored in this.name.
        this.defaultLabel = name;
        this.dataSourceExtension = name;
    }

    // When we build the HTML the first time around, we call this. 
    public abstract IXml generateNode(IXml wrapper);



    /* Generate the JSP based on the state of the UI tree.
    * returns true if successful, false otherwise.
    */
    public abstract boolean generateJSP(GenContext ctx, String wdElement);

    public abstract boolean hasInputFields();
    public abstract boolean hasValidatedInputFields();

    /**
     * Get the DataSourceExtension, cleaned up by the DataSourceManager if one is available.
     * 
     * @return String DataSourceExtension
     */
    public final String getDataSourceExtension() {
        // Some DataSourceManagers clean the dataPath somehow
        String result = dataSourceExtension;
        // Without a manager, the raw extension is returned unchanged.
        DataSourceManager dsm = getDSM_NullOK();
        if (dsm != null) {
            result = dsm.cleanUpDataSourceExtension(dataSourceExtension);
        }
        return result;
    }
    
    /** 
     * Get the string you would use to populate or save the variable described by this Element... This is a dataSource, not an actual string value.
     */
    public String getDataSourceString() {
        // An override replaces the whole data source path. Otherwise the parent's path is extended
        // by this element's extension, which requires a non-null parent and a DataSourceManager in
        // the property tree (that lookup throws when none is found).
        String result = dataSourceOverride;
        if (result == null) {
            result = (getDataSourceManager()).extendParentDataSource(parent.getDataSourceString(), getDataSourceExtension());
        }
        return result;
    }

    /**
     * Returns the applied data source string as computed by the DataSourceManager.
     */
    public String getAppliedDataSourceString() {
        return getDataSourceManager ().getAppliedDataSourceString(this);
    }


    /**
     * @return the Page of this Element's parent
     */
    public Page getPage() {
        // Requires a non-null parent. Top-level elements with no parent must not reach this.
        return parent.getPage();
    }

    /**
     * search for a child named name
     * @param name to look for
     * @return an Element that has name, or null
     */
    public Element findChild(String name) {
        // Default for elements without children. Containers are expected to search their children.
        return null;
    }

    /**
     * Use implicit "typecasting" to get around covariant parameter damnation
     * @param name  To find
     * @return  DataDefinitionElement that matches, or null
     */
    public DataDefinitionElement findDDChild(String name) {
        return findChild(name);
    }

    /**
     * Use implicit "typecasting" to get around covariant parameter damnation
     * @param name  To find
     * @return  PageDataElement that matches, or null
     */
    public PageDataElement findPDChild(String name) {
        return findChild(name);
    }
    

    // The node used for repeating sections.
    public IXml getRepeatNode() {
        return node;
    }

    /*
    * Generate the data save code for this element, delegating to the
    * DataSourceManager as a Container or a Leaf.
    */
    public boolean addDataSaveCode(CodeGenerationContext context, String dataRootName, String requestInputsSuffix) {
        boolean result = false;
        DataSourceManager dsm = getDataSourceManager();
        // An element that is neither a Container nor a Leaf generates nothing and returns false.
        if (this instanceof Container) {
            result = dsm.addDataSaveCode((Container) this, context, dataRootName, requestInputsSuffix);
        } else if (this instanceof Leaf) {
            result =
                dsm.addDataSaveCode((Leaf) this, context, dataRootName, requestInputsSuffix);
        }
        return result;
    }

    protected void addError(String message) {
        // Requires a non-null builderCall.
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
    }

    public PageLocation constructPageLocation () {
        return constructPageLocation (node);
    }

    public PageLocation constructPageLocation (IXml targetNode) {
        PageLocation result = null;
        // Without a page or target node, no location is built: a level-2 message naming this
        // element is added to the builder call and null is returned.
        if (getPage() != null && targetNode != null) {
            result =
                PageLocationConstructor.createPageLocation(getPage(), targetNode);
        } else {
            String msg =
                StringUtil.printf(Messages.getString("Element._field_does_not_have_a_node_to_operate_on._2"),
                    name);
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
        return result;
    }

    /**
     * Creates a TD child named from nameExt. When addColspan is set, it widens the cell to cover
     * the extra required-prompt and error cells.
     */
    protected IXml createTD(IXml wrapper, String nameExt, boolean addColspan, int nameLevel) {
        IXml result = createNode(wrapper, "TD", nameExt, nameLevel);
        if (addColspan) {
            // Base span of 2, plus 1 each when the required prompt or the validation error uses
            // placement 5 or 6, giving a span from 2 to 4. For example, both placements at 5 gives
            // "4", and a required placement of 6 with an error placement of 0 gives "3".
            int colspan = 2;
         /* 
          * Some notes.. The reqd and error sections get added too.  Unless we condition adding them into the table based on whether or not they are 
          * used, we need to assume that they are there.
          */
            int reqPlacement = getRequiredPromptPlacement();
            if (reqPlacement == 5
                || reqPlacement == 6) {
                colspan = colspan + 1;
            }
            int errPlacement = getValidationErrorPlacement();
            if (errPlacement == 5
                || errPlacement == 6) {
                colspan = colspan + 1;
            }
            String strColspan = "2";
            if (colspan == 3) {
                strColspan = "3";
            } else if (colspan == 4) {
                strColspan = "4";
            }
            result.setAttribute("colspan", strColspan);
        }
        return result;
    }

    protected IXml createSPAN(IXml wrapper, String nameExt, int nameLevel) {
        return createNode(wrapper, "SPAN", nameExt, nameLevel);
    }

    /**
     * Text newlines are added around the child so the generated HTML puts each created tag on its
     * own line.
     */
    protected IXml createNode(IXml wrapper, String tag, String nameExt, int nameLevel) {
        wrapper.addText("\n");
        IXml result = wrapper.addChildElement(tag);
        if (nameExt != null) {
            addQualifiedName(result, nameExt, nameLevel);
        }
        wrapper.addText("\n");
        return result;
    }
    
    /**
     * Add an appropriate NAME attribute to the node
     * @param node      the node to add it to
     * @param nameExt   the extension from this element that combines to make the name
     * @param nameLevel the level of importance for this name
     */
    protected void addQualifiedName(IXml node, String nameExt, int nameLevel) {
        // Lower level numbers mean more important names (SN_ALWAYS is 1). With the default level
        // SN_USUALLY (2), names of level 1 and 2 are written and level 3 is skipped. An existing
        // non-empty name attribute is never overwritten.
        if (getCurrentNameLevel() >= nameLevel) {
            String s = getQualifiedName(nameExt);
            if (s.length() != 0) {
                String curName = node.getAttribute("name");
                if (null == curName || curName.length() == 0) {
                    node.setAttribute("name", s);
                }
            }
        }
    }

    /**
     * Get the full computed name for the element
     * @param nameExt   the extension from this element that combines to make the name
     * @return      the full qualified name to be used on the node
     */
    protected String getQualifiedName(String nameExt) {
        // nameExt must be non-null, because its length is read. With no element name, the
        // extension is returned alone. With an empty extension, the element name is returned
        // alone.
        String s = nameExt;
        if (name != null) {
            if (s.length() != 0) {
                s = StringUtil.strcat(name, nameExt);
            } else {
                s = name;
            }
        }
        return s;
    }

    // Get the DataSourceManager from the property tree; throws if none is found.
    public DataSourceManager getDataSourceManager() {
        // Throws RuntimeException rather than returning null. Use getDSM_NullOK where a missing
        // manager is acceptable.
        DataSourceManager dataSourceManager =
            (DataSourceManager) this.getProperty("DataSourceManager");
        if (dataSourceManager == null) {
            throw new RuntimeException(
                Messages.getString("Element.No_Data_Source_Manager_!_28"));
        }
        return dataSourceManager;
    }

    // Same idea as above, but if we can't find the manager just return null
    protected DataSourceManager getDSM_NullOK() {
        return  (DataSourceManager) this.getProperty("DataSourceManager");
        
    }

    // //////////////////////////////////////////////////////////////////////
    // RuntimeAgent
    // Get the RuntimeAgent from the property tree; throws if none is found.
    public RuntimeAgent getRuntimeAgent() {
        // Throws RuntimeException when no RuntimeAgent is found in this element's local map or its
        // ancestors.
        RuntimeAgent runtimeAgent =
            (RuntimeAgent) this.getProperty(KEY_RUNTIME_AGENT);
        if (runtimeAgent == null) {
            throw new RuntimeException(
                Messages.getString("Element.No_Runtime_Agent_!_30"));
        }
        return runtimeAgent;
    }

    public PageGenerationAgent getPageGenerationAgent () {
    	// Returns null when no page generator is set anywhere up the tree.
    	return (PageGenerationAgent) this.getProperty (KEY_PAGE_GENERATOR);
    }

    // Debugging

    /**
     * return controlTypeText[controlType]
     * (Try to keep the ints and the array in order)
     */
    protected static final String[] controlTypeText =
        {
            "unknown",
            "select",
            "radio",
            "textinput",
            "textarea",
            "checkbox",
            "text",
            "image",
            "link",
            "button",
            "imagebutton",
            "special",
            "radiobuttonspecial",
            "blank",
            "hidden",
            "hiddenwithtext",
            Messages.getString("Element.16")};

    public static final String KEY_ENUMERATEDOPTIONS = "EnumeratedOptions";
    public static final String KEY_COLUMNSORTTYPE = "ColumnSortType";
    public static final String KEY_SKIP_POSTSAVEMETHOD_IF_ERRORS = "SkipPostSaveMethodIfErrors";
    public static final String KEY_PAGING_AUTORESET = "PagingAutoReset";
    public static final String KEY_HTML_TEMPLATE = "HTMLTemplate";
    public static final String KEY_PAGE_GENERATOR = "PageGenerator";
    public static final String KEY_SKIP_JSP_POSTPROCESSING = "SkipJSPPostProcessing";
    public static final String KEY_GENERATED_DELETE_METHODNAME = "GeneratedDeleteMethodName";
    public static final String KEY_GENERATED_PAGINGASST_NAME = "GeneratedPagingAsstName";
    public static final String KEY_ERRORVARIABLE = "ErrorVariable";
    public static final String KEY_ISBEAN = "IsBean";
    public static final String KEY_BEAN_ATTRNAME = "BeanAttrName";
    public static final String KEY_BUILDUI = "BuildUserInterface";
    private boolean lockedInShouldBuildUI = false;
    private boolean saveShouldBuilderUI;
    /**
     * The first result is locked in. Changing BuildUserInterface after the first call has no
     * effect on this element.
     */
    public boolean shouldBuildUI() {
        if (!lockedInShouldBuildUI) {
            saveShouldBuilderUI = getBooleanProperty(KEY_BUILDUI, false);
            lockedInShouldBuildUI = true;
        }
        return saveShouldBuilderUI;
    }

    public static final String KEY_HTMLCLASSNAMEGENERATOR = "HTMLClassNameGenerator";
    /**
     * Get a HTMLClassNameGenerator <br>
     * If one is set in the local properties it is returned, chained to the parent's generator.
     * Otherwise the parent's generator is returned, or a new one if there is no parent.
     */
    public HTMLClassNameGenerator getHTMLClassNameGenerator() {
        // A locally set generator is re-chained to the parent's generator on every call. With
        // neither a local generator nor a parent, a fresh generator is created on each call and
        // not stored.
        HTMLClassNameGenerator result = null;
        if (localProperties != null) {
            result = (HTMLClassNameGenerator) localProperties.get(KEY_HTMLCLASSNAMEGENERATOR);
        }
        if (result != null) {
            if (parent != null) {
                result.setParent(parent.getHTMLClassNameGenerator());            
            }
        } else if (parent == null){
            result = new HTMLClassNameGenerator();
        } else {
             result = parent.getHTMLClassNameGenerator();
        }
        return result;
    }
    
    public static int SN_ALWAYS = 1;
    public static int SN_USUALLY = 2;
    public static int SN_RARELY = 3;
    protected int currentNameLevel = -1;
    public static final String KEY_NAMELEVEL = "NameLevel";
    /**
     * -1 marks "not yet read". The first lookup is cached, so later changes to NameLevel are not
     * seen. A stored value of -1 is re-read on every call.
     */
    protected int getCurrentNameLevel() {
        if (currentNameLevel == -1) {
            currentNameLevel = getIntProperty(KEY_NAMELEVEL, Element.SN_USUALLY);
        }
        return currentNameLevel;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // Getting info from broader context
    // ///////////////////////////////////////////////////////////////////////////////

    private int pageIOType = -1;
    public static final String KEY_PAGEIOTYPE = "PageIOType";
    public static final String KEY_GENERATELABELS = "GenerateLabels";
    public static final String KEY_LABELTRANSLATETABLE = "LabelTranslateTable";

    /**
     * Result is cached in pageIOType, with -1 as "not yet computed". A PageIOType property of 2
     * means data entry, and 1 means display. Without the property, the answer comes from the
     * parent or, at the top level, from whether this element has input fields. Any other stored
     * value makes this return false.
     */
    public boolean isDataEntryPage() {
        if (pageIOType == -1) {
            pageIOType = getIntProperty(KEY_PAGEIOTYPE, -1);
            if (pageIOType == -1) {
                boolean isDEP;
                if (getParent() != null) {
                    isDEP = getParent().isDataEntryPage();
                } else {
                    isDEP = hasInputFields();
                }
                // 2 = data entry, 1 = data display
                pageIOType = isDEP ? 2 : 1;
            }
        }
        return (pageIOType == 2);
    }

    /**
     * return:              The label for this element as it should be presented to the end user,
                            translated through the LabelTranslateTable property if one is set.
                            If property "GenerateLabels" is false, returns null.
                            FALSE OVERRIDES a true or null setting in parent properties
     */
    public String getLabel() {
        String result = null;
        // Use property only so that "false" from parent will override 
        boolean useLabel = getBooleanProperty(KEY_GENERATELABELS, true);
        if (useLabel) {
            result = getUntranslatedLabel();
            if (result != null && result.length() != 0) {
    
                // The translation key is the label made XML-safe. The key with ResourceKeyPrefix
                // prepended is tried first, then the bare key. For example, with prefix "Emp_",
                // the lookup for label L tries "Emp_" plus the safe form of L before the safe form
                // of L. When no entry matches, the untranslated label is returned.
                IXml translateTable = getXmlProperty(KEY_LABELTRANSLATETABLE, null);
                if (translateTable != null) {
                    String normalized = StringUtil.getSafeXMLName(result);
                    String lookup = normalized;
                    String prefix = getStringProperty("ResourceKeyPrefix", null);
                    if (prefix != null) {
                        lookup = prefix + normalized;
                    }
    
                    IXml node = translateTable.findElement(lookup);
                    if (node == null) {
                        node = translateTable.findElement(normalized);
                    }
                    if (node != null) {
                        result = node.getText();
                    }
                }
            }
        }
        return result;
    }
    /**
     * if you set the label to null, reset defaultLabel to null
     */
    public void setLabel(String label) {
        // A null label also clears defaultLabel, so getUntranslatedLabel then returns null rather
        // than falling back to the name.
        this.label = label;
        if (label == null) {
            this.defaultLabel = null;
        }
    }
    /**
     * Get the label that was read from the page or generated as a default with no translations
     */
    public String getUntranslatedLabel() {
        // An explicitly set label wins, and defaultLabel is used only when label is null.
        String result = label;
        if (result == null) {
            result = defaultLabel;
        }
        return result;
    }
    /**
     * @return the most readable name for an Element (or, at least, better than its dataPath).
     * 
     */
    public String bestReadableName() {
        // Unlike getLabel, this ignores GenerateLabels and ResourceKeyPrefix and always falls back
        // to the element name. A translation replaces the result only when it is non-empty.
        String result = getUntranslatedLabel();
        if (result == null || result.length() == 0) {
            result = name;
        }
    
        IXml translateTable = (IXml) getProperty(Element.KEY_LABELTRANSLATETABLE);
        if (translateTable != null) {
            String normalized = StringUtil.getSafeXMLName(result);
            String str = translateTable.getText(normalized);
            if (str != null && str.length() != 0) {
                result = str;
            }
        }
        return result;
    }

    /*========================================================================
     * Automation Helper.                                                     
     ========================================================================*/

    public static final String KEY_AUTOMATIONHELPER = "AutomationHelper";
    /**
     * Shared by every Element. Keys in this set are resolved only from an element's own local map
     * and are never inherited from a parent. It is filled by the static initializer below before
     * any instance exists.
     */
    private static Set localOnlyProperties;

    public AutomationHelper getAutomationHelper() {
        // When no helper is found up the tree, a new one is created and stored in both maps of
        // this element, so this element and its descendants reuse it afterwards.
        AutomationHelper result = (AutomationHelper) getProperty(KEY_AUTOMATIONHELPER);
        if (result == null) {
            result = new AutomationHelper(webApp);
            putBothProperties(KEY_AUTOMATIONHELPER, result);
        }
        return result;
    }

    /**
     * If not already mentioned, add these properties to the list of those kept local to an element
     */
    public static void makePropertyLocalOnly(String property) {
        // Unsynchronized pre-check so that already-listed properties do not take the lock.
        if (!localOnlyProperties.contains(property)) {
            addToLocalOnlyList(property);
        }
    }

    /**
     * Copy-on-write: the set is never modified in place. A new copy replaces it, so getProperty
     * can read localOnlyProperties without locking and always sees a complete set. The lock plus
     * the repeated contains check keep two concurrent adds from losing each other.
     */
    private synchronized static void addToLocalOnlyList(String property) {
        if (!localOnlyProperties.contains(property)) {
            Set t = new HashSet(localOnlyProperties);
            t.add(property);
            localOnlyProperties = t;
        }
    }

    protected Map properties = null;
    protected Map localProperties = null;
    public static final String REQUIRED_SUFFIX = "_RequiredPrompt";
    public static final String VALIDATION_ERROR_SUFFIX = "_ValidationError";

    public Map getProperties() {
        return properties;
    }
    public Map getLocalProperties() {
        return localProperties;
    }

    /**
     * Return the property beloging to <code>key</code>.  Search up until someone who can is found, or there is no more <code>parent</code>.
     * @param key
     * @return <code>Object</code> that responds to <code>key</code> or null
     */
    public Object getProperty(String key) {
        // Lookup order is: this element's local map first, then the inheritable maps of its
        // ancestors. This element's own inheritable map is never read here. So putProperty alone
        // makes a value visible to descendants but not to the element itself, and putLocalProperty
        // alone makes it visible only to the element itself.
        Object result = null;
        if (localProperties != null) {
            result = localProperties.get(key);
        }
        // we only ask our parents in the case of this Element having no result, and it still has a parent, and what
        // we are asking for is NOT on the local only list.
        if (result == null && parent != null && !localOnlyProperties.contains(key)) {
            // Parents are searched through their inheritable "properties" map, never their local
            // map, so a value put with putLocalProperty on a parent is never seen by its children.
            result = ((Element) parent).getInheritedProperty(key);
        }
        return result;
    }

    // This is a private method that allows the asker to declare that they respect the local only list.
    private Object getInheritedProperty(String key) {
        Object result = null;
        if (properties != null) {
            result = properties.get(key);
        }
        if (result == null && parent != null) {
            result = ((Element) parent).getInheritedProperty(key);
        }
        return result;
    }
    public void putProperty(String key, Object value) {
        if (properties == null) {
            properties = new HashMap();
        }
        properties.put(key, value);
    }
    public void putLocalProperty(String key, Object value) {
        if (localProperties == null) {
            localProperties = new HashMap();
        }
        localProperties.put(key, value);
    }
    /**
     * Stores the value in both maps, so this element and all its descendants resolve the key to
     * the same object.
     */
    public void putBothProperties(String key, Object value) {
        putProperty(key, value);
        putLocalProperty(key, value);
    }

    /**
     * Get boolean property from tree (local overrides parental overrides default)
     * @param key               Key to select boolean property
     * @param defaultValue      Value if not in tree
     * @return                  result to set
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        // A stored value of another type throws ClassCastException, as it does in the other typed
        // getters below.
        Boolean value = (Boolean) getProperty(key);
        if (value != null) {
            defaultValue = value.booleanValue();
        }
        return defaultValue;
    }
    public int getIntProperty(String key, int defaultValue) {
        Integer x = (Integer) getProperty(key);
        if (x != null) {
            defaultValue = x.intValue();
        }
        return defaultValue;
    }
    public String getStringProperty(String key, String defaultValue) {
        String x = (String) getProperty(key);
        if (x != null) {
            defaultValue = x;
        }
        return defaultValue;
    }
    public IXml getXmlProperty(String key, IXml defaultValue) {
        IXml x = (IXml) getProperty(key);
        if (x != null) {
            defaultValue = x;
        }
        return defaultValue;
    }

    /**
     * Prepend <code>prefix</code> to name, and add to <code>list</code> 
     */
    public void addElementNames(List list, String prefix, boolean containersOnly) {
        list.add(prefix + name);
    }

    /** 
     * @return true if this Element occurs on the page, or is not required to be there
     * 
     */
    public boolean isMatchedToPage() {
        // An element with display mode 0 needs no node to count as matched. Every other mode
        // requires a bound node.
        if (node == null && getDisplayMode() != DISPLAY_NONE) {
            return false;
        }
        return true;
    }

    // Nodes for the required prompt and the validation error

    protected IXml requiredPromptNode = null;

    public IXml getRequiredPromptNode() {
        return requiredPromptNode;
    }

    public void setRequiredPromptNode(IXml x) {
        requiredPromptNode = x;
    }

    protected IXml validateErrorNode = null;

    public IXml getValidateErrorNode() {
        return validateErrorNode;
    }

    public void setValidateErrorNode(IXml x) {
        validateErrorNode = x;
    }

    int requiredPromptPlacement = -1;
    static {
        Set t = new HashSet();
        t.add(Element.KEY_PARENTNODE_OVERRIDE);
        t.add("IsPostGeneratedElement");
        t.add("IsDataTranparentContainer");
        t.add(Element.KEY_REPEATED_REGION_VARIABLE);
        t.add("CreateRowMethods");
        t.add("DeleteMethodType");
        t.add("DeleteMethod");
        t.add("KeyField");
        t.add("CreateMethod");
        t.add("ContainerUsingCheckboxes");
        t.add(Element.KEY_GENERATED_DELETE_METHODNAME);
        t.add(Element.KEY_LOOP_VARIABLE);
        t.add(Element.KEY_COLUMNSORTTYPE);
        t.add(Element.KEY_PAGEIOTYPE);
        t.add(Element.KEY_BEAN_ATTRNAME);
        t.add(Element.KEY_SKIP_JSP_POSTPROCESSING);
        t.add("EmptyDataAction");
        t.add("EmptyDataMessage");
        t.add("CustomHideLocation");
        t.add("ModifiersListDataEntry");
        t.add("ModifiersListDisplayOnly");
        t.add("ColumnSummary");
        t.add("ColumnSummaryOperation");
        t.add("ColumnSummaryArgument");
        t.add("ColumnSummaryNode");
        t.add("ColumnSummaryTextBefore");
        t.add("ColumnSummaryTextAfter");
        t.add("ColumnSummaryColumn1");
        t.add("ColumnSummaryColumn2");
        t.add("EmptyDataAction");
        t.add("EmptyDataMessage");
        t.add("EmptyDataMessageNode");
        t.add("EmptyDataMessageNamedLocation");
        t.add("CustomHideLocation");
        // Published in one assignment, after the set is fully built. Duplicate adds above have no
        // effect because it is a Set.
        localOnlyProperties = t;
    }

    /**
     * Cached after the first lookup. A property value of 0 or absence means placement 0, and only
     * placements 5 and 6 widen table cells in createTD.
     */
    protected int getRequiredPromptPlacement() {
        if (requiredPromptPlacement == -1) {
            requiredPromptPlacement = getIntProperty("RequiredPromptPlacement", 0);
        }
        return requiredPromptPlacement;
    }
    int validationErrorPlacement = -1;
    protected int getValidationErrorPlacement() {
        if (validationErrorPlacement == -1) {
            validationErrorPlacement = getIntProperty("ValidationErrorPlacement", 0);
        }
        return validationErrorPlacement;
    }


    // ///////////////////////////////////////////////////////////////////////////////
    // Compatibility Interface
    // getIsRequired/setIsRequired and getIsRepeated/setIsRepeated as bean-style accessors.
    // ///////////////////////////////////////////////////////////////////////////////
    public boolean getIsRequired() {
        // Any minOccurs other than 0, including negative values, counts as required.
        return (minOccurs != 0);
    }
    public void setIsRequired(boolean required) {
        if (required) {
            minOccurs = 1;
        } else {
            minOccurs = 0;
        }
    }

    public boolean getIsRepeated() {
        return isRepeated();
    }
    public void setIsRepeated(boolean repeated) {
        if (repeated) {
            maxOccurs = 10; // any value greater than 1 marks it as repeated
        } else {
            maxOccurs = 1;
        }
    }

    public abstract Object clone();

    /**
     * Copies the data source settings and then all label, occurrence, type and property state.
     * Node, parent, name and builderCall are not copied.
     */
    protected void copyTo(Element element) {
        element.setDataSourceExtension(dataSourceExtension);
        element.setDataSourceOverride(this.dataSourceOverride);
        copyPropertiesTo(element);
    }

    public void copyPropertiesTo(Element element) {
        element.setDisplayMode(this.displayMode);
        element.setDefaultLabel(this.defaultLabel);
        element.setDescription(this.description);
        // Occurrence counts are copied through the boolean accessors, so they are normalized. For
        // example, minOccurs 3 becomes 1, and maxOccurs 5 becomes 10. Only required/repeated
        // survive, not the exact counts.
        element.setIsRepeated(getIsRepeated());
        element.setIsRequired(getIsRequired());
        // setLabel(null) also clears defaultLabel, so defaultLabel is copied again on the next
        // line to survive a null label.
        element.setLabel(label);
        element.setDefaultLabel(this.defaultLabel);
        element.setShortLabel(getShortLabel());
        element.setType(this.getType());
        // Maps
        if (localProperties != null) {
            Map localCopy = element.localProperties;
            if (localCopy == null) {
                localCopy = new HashMap();
                element.localProperties = localCopy;
            }
            // Shallow copy: the values are shared with the source element. Entries already in the
            // target are kept unless the source has the same key.
            localCopy.putAll(localProperties);
        }

        if (properties != null) {
            Map propertiesCopy = element.properties;
            if (propertiesCopy == null) {
                propertiesCopy = new HashMap();
                element.properties = propertiesCopy;
            }
            propertiesCopy.putAll(properties);
        }
    }

    /**
     * Return a String description of this Element, for debugging purposes.
     */
    public String toString() {
        String result = name;
        if (label != null) {
            result += " (Label: " + label + ")"; 
        }
        if (type !=  null) {
            result += " (type: " + type + ")"; 
        }

        if (dataSourceOverride != null) {
            result += " (DataSourceOverride: " + dataSourceOverride +  ")"; 
        } else {
            result += " (DataSourceExt: " + dataSourceExtension +  ")"; 
        }

        if (getIsRequired()) {
            result += " (required)";
        }
        if (getDisplayMode() == DISPLAY_NONE) {
            result += " [DisplayMode == DISPLAY_NONE]";
        }
        if (node != null) {
            result += " (has node)";
        }
        if (isRepeated()) {
            result += " (is repeating)";
        }

        // Builder call and property maps are added to the output only when the data page debug
        // level is above 1.
        if (DataPageBuilder.debugDataPage > 1) {
            if (builderCall == null) {
                result += "\nBuilderCall is null!";
            } else {
                result += "\nBuilderCall type is " + builderCall.getBuilderDef().getID();
            }
            if (properties != null) {
                result += "\nProperties: " + properties.toString();
            }
            if (localProperties != null) {
                result += "\nLocal Properties: " + localProperties.toString() + "\n";
            }
        }

        return result;
    }
}
