/*
 * Generates the JSP markup and WebApp methods for one page during its final generation pass.
 * finalProcessPage stores the page reference and generation context in the shared fields, then
 * scans the page for form tags and builds a save-data method, submit event and handler for each
 * form. It then builds an initial-values method, runs the page's JSP generation, prepares the
 * combined error text and finally creates next-action methods from the recorded form infos. For
 * each leaf, generateJSP invokes a builder chosen in one of three ways, then adds required
 * prompts, validation error text, HTML event actions and modifier builders. Subclasses supply the
 * abstract hooks that emit text, set attributes and construct the concrete builders.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.builders.webapp.api.AttributeSequencer;
import com.valvatia.builders.webapp.api.ColumnSort;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.SubmitFormEvent;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.builders.webapp.pageautomation.Res;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Used as a holder for fields that are only valid
 * during the final pass through the page generation
 * process.  These fields are set by finalProcessPage
 * and used by the methods it calls.
 *
 */


public abstract class AbstractRuntimeAgent implements RuntimeAgent {
    /**
    * Input passed to calls to WebApp and other builders to signify that the call is related to the
    * PageAutomation project
    */

    public static final String BUILDERINPUT_PAGEAUTOMATIONLEAF = "PageAutomationLeaf";

    /**
     * The default attribute for binding an HTTP request parameter to HTML
     */

    public static final String INPUTNAME = "name";

    /**
     * Assigned only in finalProcessPage. processAllForms, constructInitialValuesMethod,
     * constructSaveDataMethod, findAndPrepareCombinedError and constructNextActionMethods read it,
     * so they depend on finalProcessPage having run first.
     */
    protected PageReference pageReference = null;
    /**
     * Also assigned only in finalProcessPage. Methods that take a GenContext parameter use that
     * parameter, which shadows this field.
     */
    protected GenContext genContext = null;


    /**
     * The event name where an HTML Event Action can fit.  If an Leaf node clones this modifier into its
     * own property list, then that controls the generation of the event emitter code.
     */

    public static final String KEY_HTML_EVENT_ACTION = "HTMLEventActionModifier";

    /**
     * MUST be overridden by subclasses to create calls to the provided
     * MethodLiteral builder.
     */

    public abstract String createMethodCallCode(
        String executingObject,
        String methodName[]);

    /**
     * Default for containers: it generates nothing and returns false.
     */
    public boolean generateJSP(
        Container container,
        GenContext genContext,
        String dataSourceString) {
        return false;
    }

    /**
     * Returns false only when the leaf has no node or its display mode is DISPLAY_NONE. Otherwise
     * it returns true, even when no builder was invoked, for example for a CT_BLANK control.
     */
    public boolean generateJSP(
        Leaf element,
        GenContext genContext,
        String nameMorphSuffix) {
        // builderInputs is the leaf's own input set and may be null. The builderDefID branch below
        // writes Name, PageLocation and the leaf itself straight into that object when it exists.
        IXml currentNode = element.getNode();
        BuilderCall builderCall = element.builderCall;
        BuilderInputs builderInputs = element.builderInputs;

        // This element is not displayed so no JSP code is generated.
        if (currentNode == null || element.getDisplayMode() == DataDefinitionElement.DISPLAY_NONE) {
            return false;
        }

        PageLocation pl = null;

        // When morphing the name attribute, the AttributeSequencer cannot be used.
        // We will create it normally and then do a subsequent find and replace for
        // the original names.

        String morphedName = null;
        // Only input-type leaves get a morphed name. It is built from the node name plus the
        // suffix. A null suffix or a non-input leaf leaves morphedName null, and no renaming
        // happens.
        if (nameMorphSuffix != null && element.chooseInputOutputType() == PageDataLeaf.IOT_INPUT) {
            morphedName = StringUtil.strcat(element.getNodeName(), nameMorphSuffix);
        }

        // When null, no Value input is set, so the invoked builder falls back on its own value
        // handling.
        String inputFieldDataSourceText = element.getAppliedDataSourceString();

        // First path: the leaf names a builder definition explicitly, and genContext invokes it
        // under the leaf's builder call.
        if (element.builderDefID != null) {
            pl = element.constructPageLocation(); 
            prepareAttributes(element, genContext, pl, morphedName);

            // A leaf with no inputs of its own gets a fresh set, so the explicit builder still
            // receives Name and PageLocation.
            if (builderInputs == null) {
                builderInputs = genContext.makeBuilderInputs();
            }

            // Name, PageLocation and the leaf marker are always written here, replacing any
            // same-named values the leaf supplied.
            builderInputs.setString("Name", element.getName());
            builderInputs.setObject("PageLocation", pl);
            builderInputs.setObject(BUILDERINPUT_PAGEAUTOMATIONLEAF, element);

            if (inputFieldDataSourceText != null) {
                builderInputs.setString("Value", inputFieldDataSourceText);
            }

            // The morphed name is passed as DynamicControlName as well as being applied to the
            // attributes by prepareAttributes.
            if (morphedName != null) {
                builderInputs.setString("DynamicControlName", morphedName);
            }

            genContext.invokeBuilder(builderCall, element.builderDefID, builderInputs);
        }
        else if (element.api != null) {
            // Second path: a preconfigured PageElementBuilderAPI held by the leaf. Name, location
            // and value go through its setters. Unlike the other paths, no DynamicControlName
            // input is set here.
            PageElementBuilderAPI api = element.api;

            pl = element.constructPageLocation();
            prepareAttributes(element, genContext, pl, morphedName);

            api.setName(element.getName());
            api.setPageLocation(pl);

            if (inputFieldDataSourceText != null) {
                api.setValue(inputFieldDataSourceText);
            }

            api.getBuilderInputs().setObject(BUILDERINPUT_PAGEAUTOMATIONLEAF, element);

            api.invokeBuilder();
        }
        else {
            // Third path: the builder is chosen from the leaf's control type by chooseBuilderAPI
            // and the subclass build* methods.
            pl = element.constructPageLocation();
            prepareAttributes(element, genContext, pl, morphedName);

            BaseBuilderAPI builder = chooseBuilderAPI(element, genContext);

            // A null builder (CT_BLANK, or a subclass returning null) skips invocation but still
            // falls through to the post-processing below.
            if (builder != null) {
                BuilderInputs inputs = builder.getBuilderInputs();
                
                inputs.setString("Name", element.getName());
                
                {
                    // If the subclass already gave the builder a location, that one wins.
                    // Attributes are prepared again against it, and pl is reassigned so the
                    // modifiers later target the same location.
                    PageLocation tempPL = (PageLocation) inputs.getObject("PageLocation", null);
                    if (tempPL == null) {
                        inputs.setObject("PageLocation", pl);
                    }
                    else {
                        pl = tempPL;
                        prepareAttributes(element, genContext, pl, morphedName);
                    }
                }
                
                if (morphedName != null) {
                    inputs.setString("DynamicControlName", morphedName);
                }
                
                // Are there some additional inputs which need to be added?
                IXml addInputsElement = element.getXmlProperty("AdditionalInputs", null);
                if (addInputsElement != null) {
                    IXml input = addInputsElement.getFirstChildElement();
                    while (input != null) {
                        String nameAttr = input.getAttribute(INPUTNAME);
                        // don't override inputs
                        if (inputs.getObject(nameAttr, null) == null) {
                            Object value = null;
                            IXml nestedNode = input.getFirstChildElement();
                            if (nestedNode != null) {
                                value = nestedNode.cloneElement();
                            }
                            else {
                                value = input.getText();
                            }
                            if (value != null) {
                                inputs.setObject(nameAttr, value);
                            }
                        }
                        input = input.getNextSiblingElement();
                    }
                }
                
                // The leaf's own inputs are merged after AdditionalInputs. For a name present in
                // both, the AdditionalInputs value is kept because it was set first. IXml values
                // are cloned rather than passing the leaf's node.
                BuilderInputs additionalInputs = element.builderInputs;
                if (additionalInputs != null) {
                    Iterator iter = additionalInputs.getIterator();
                    while (iter.hasNext()) {
                        String name = (String)iter.next();
                        // Don't override any of the builder inputs
                        if (inputs.getObject(name, null) == null) {
                            Object value = additionalInputs.getObject(name, null);
                            if (value instanceof IXml) {
                                value = ((IXml)value).cloneElement();
                            }
                            inputs.setObject(name, value);
                        }
                    }
                }
                // Every path marks the inputs with the leaf, so builders invoked for page
                // automation can recognize the call.
                builder.getBuilderInputs().setObject(BUILDERINPUT_PAGEAUTOMATIONLEAF, element);
                
                builder.invokeBuilder();
            }
        }

        // Sometimes the regular post-processing steps are undesirable.
        // This provides an easy way to bypass them.

        boolean skipExtraProcessing = element.getBooleanProperty("SkipJSPPostProcessing", false);
        if (skipExtraProcessing == false) {
            // Display-only leaves get no required prompt and no validation error text.
            if (element.getInputOutputType() != PageDataLeaf.IOT_DISPLAY) {
                // Does this particular input have a required prompt next to it?
                IXml requiredNode = element.requiredPromptNode;
                if (requiredNode != null) {
                    // The prompt text defaults to "*" unless the leaf's RequiredPrompt property
                    // overrides it.
                    String asterisk = element.getStringProperty("RequiredPrompt", "*");
                    insertText(requiredNode, asterisk, element, genContext);
                }

                // Does this input node have error text next to it?
                IXml errorNode = element.validateErrorNode;
                if (errorNode != null) {
                    processValidateErrorNode(element, genContext, nameMorphSuffix, errorNode);
                }
            }

            // see if we should emit any event handling code for this Element
            Object htmlEventActionConnectInputs = element.getProperty(KEY_HTML_EVENT_ACTION);
            // Only a BuilderInputs value triggers event-action handling. A property of any other
            // type is ignored.
            if (htmlEventActionConnectInputs != null && htmlEventActionConnectInputs instanceof BuilderInputs) {
                BuilderInputs htmlEventActionInputs = (BuilderInputs) htmlEventActionConnectInputs;
                handleHTMLEventAction(element, htmlEventActionInputs, genContext);
            }

            // Is there anything interesting in the ModifiersList which could
            // use the automation information to do useful work?

            Collection modifiers = element.getCurrentModifiersList(false);
            if (modifiers != null) {
                Iterator iter = modifiers.iterator();
                while (iter.hasNext()) {
                    IXml modifierXml = (IXml) iter.next();

                    IXml biXml = modifierXml.findElement("Inputs");
                    String builderDefID = modifierXml.getText("BuilderDefID");

                    if (biXml != null && builderDefID != null && builderDefID.length() != 0) {
                        BuilderInputs modifierBuilderInputs = new XmlBuilderInputs(biXml);
                        modifierBuilderInputs.setString("Name", element.getName());
                        modifierBuilderInputs.setObject("PageLocation", pl);
                        modifierBuilderInputs.setObject(BUILDERINPUT_PAGEAUTOMATIONLEAF, element);
                        genContext.invokeBuilder(element.getBuilderCall(), builderDefID, modifierBuilderInputs);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Builds the error variable name for the leaf and lets the subclass turn it into a reference
     * that respects the morph suffix. Here the raw suffix is passed, not the morphed name. Nothing
     * is inserted if either step returns null.
     */
    protected void processValidateErrorNode(Leaf element, GenContext genContext, String nameMorphSuffix, IXml errorNode) {
        String errorVariable = PageReference.getErrorVariableName(element, false);

        if (errorVariable != null) {
            errorVariable = constructValidationErrorReference(element, errorVariable, nameMorphSuffix);

            if (errorVariable != null) {
                insertText(errorNode, errorVariable, element, genContext);
            }
        }
    }

    /**
     * Additional attributes are stored in an XML format in a property to attach them onto the
     * corresponding controlName element.  This utility method reads and applies them.
     *
     * In addition, it handles name morphing.
     */

    private void prepareAttributes(Leaf element, GenContext genContext, PageLocation pl, String nameMorphSuffix) {
        // A null location means no attributes or renaming are applied.
        if (pl != null) {
            // generateJSP passes the full morphed name in this parameter, not the suffix. The
            // original node name is kept in "_name_" and "name" receives the morphed name.
            if (nameMorphSuffix != null) {
                String oldName = element.getNodeName();
                setAttribute(pl, "_name_", oldName, element, genContext);
                setAttribute(pl, "name", nameMorphSuffix, element, genContext);
            }
            
            // LeafNodeAttributes holds the extra attributes as XML. The existing-value policy and
            // separator may be null, and their meaning is left to the subclass setAttributes.
            IXml attrInfo = element.getXmlProperty("LeafNodeAttributes", null);
            if (attrInfo != null) {
                String handleExisting = element.getStringProperty("LNA_HandleExisting", null);
                String separator = element.getStringProperty("LNA_Separator", null);
                setAttributes(pl, attrInfo, handleExisting, separator, element, genContext);
            }
        }
    }

    /**
     * Maps the leaf's control type to one subclass build* method. The result is null for CT_BLANK
     * or whenever the chosen method returns null.
     */
    protected BaseBuilderAPI chooseBuilderAPI(Leaf element, GenContext genContext) {
        BaseBuilderAPI retval = null;
        int controlType = element.chooseAndLockControlType();

        switch(controlType) {
            case Element.CT_BLANK:
                break;

            case Element.CT_TEXTOUTPUT:
                retval = buildText(element, genContext);
                break;

            case Element.CT_SELECT:
                retval = buildSelect(element, genContext);
                break;

            case Element.CT_RADIO:
                retval = buildRadio(element, genContext);
                break;

            case Element.CT_RADIO_BUTTON_SPECIAL:
                retval = buildRadioButtonSpecial(element, genContext);
                break;

            case Element.CT_CHECKBOX:
                retval = buildCheckBox(element, genContext);
                break;

            case Element.CT_HIDDEN_INPUT_SPECIAL:
                retval = buildHiddenInput(element, genContext);
                break;

            case Element.CT_HIDDEN_WITH_TEXT:
                retval = buildHiddenInputWithText(element, genContext);
                break;

            case Element.CT_TEXTAREA:
                retval = buildTextArea(element, genContext);
                break;

            case Element.CT_PASSWORDINPUT:
                retval = buildPasswordInput(element, genContext);
                break;

            case Element.CT_TEXTINPUT:
                retval = buildTextInput(element, genContext);
                break;

            case Element.CT_IMAGE:
                retval = buildImage(element, genContext);
                break;

            case Element.CT_LINK:
                retval = buildLink(element, genContext);
                break;

            case Element.CT_BUTTON:
                retval = buildButton(element, genContext);
                break;

            case Element.CT_IMAGEBUTTON:
                retval = buildImageButton(element, genContext);
                break;

            default:
                // An unrecognized control type falls back on the input/output type: display leaves
                // become text output and all others become text inputs.
                if (element.chooseInputOutputType() == PageDataLeaf.IOT_DISPLAY) {
                    retval = buildText(element, genContext);
                }
                else {
                    retval = buildTextInput(element, genContext);
                }
                break;
        }

        return retval;
    }

    /**
     * Used by generateJSP to place the required-prompt text and the validation error reference
     * inside the given wrapper node.
     */
    public abstract void insertText(
        IXml wrapper,
        String innerText,
        Element element, GenContext genContext);

    /**
     * A null return suppresses error text for the leaf in processValidateErrorNode.
     */
    protected abstract String constructValidationErrorReference(Leaf element, String errorVariable, String nameMorphSuffix);

    /**
     * Each build* method returns a configured but not yet invoked builder. generateJSP adds the
     * shared inputs and invokes it, and skips invocation if null is returned.
     */
    protected abstract BaseBuilderAPI buildText(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildSelect(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildRadio(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildRadioButtonSpecial(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildCheckBox(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildTextArea(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildTextInput(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildPasswordInput(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildHiddenInput(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildHiddenInputWithText(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildImage(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildLink(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildButton(Leaf element, GenContext genContext);

    protected abstract BaseBuilderAPI buildImageButton(Leaf element, GenContext genContext);

    /**
     * Some builders like to hook events directly on the controls they find.
     * If the builder has received inputs which tell it what kind of builder
     * should be installed, then install that builder here.
     */
    protected abstract void handleHTMLEventAction(Leaf element, BuilderInputs htmlEventActionInputs, GenContext genContext);

    /**
     * Called by prepareAttributes for name morphing, where "_name_" receives the original node
     * name.
     */
    protected abstract void setAttribute(PageLocation pl, String name, String value,  Leaf element, GenContext genContext);

    /**
     * Convenience overload: turns a node into a PageLocation through the leaf, then delegates to
     * the abstract form.
     */
    protected void setAttribute(IXml node, String name, String value, Leaf element, GenContext genContext) {
        PageLocation pl = element.constructPageLocation(node);
        setAttribute(pl, name, value, element, genContext);
    }

    /**
     * Receives the LeafNodeAttributes XML together with the optional existing-value policy and
     * separator taken from the leaf's properties.
     */
    protected abstract void setAttributes(PageLocation pl, IXml addInputsElement, String handleExisting, String separator, Leaf element, GenContext genContext);

    /**
     * Default: no node is generated and false is returned.
     */
    public boolean generateNode(
        Container container,
        IXml wrapper,
        int forceDisplayMode)
    {
        return false;
    }

    /**
     * Default: no table is constructed and false is returned.
     */
    public boolean constructHorizontalTableWithoutSample(
        Container container,
        IXml existingTable) {
        return false;
    }

    /**
     * Default: data accessor methods are requested.
     */
    public boolean createDataAccessorMethod() {
        return true;
    }

    /**
     * Returns one static FormTagInfo shared by every instance. processAllForms reads its tag name,
     * case sensitivity and identifying attribute to find and name forms.
     */
    public FormTagInfo getFormTag() {
        return formTagInfo;
    }

    private static FormTagInfo formTagInfo =
        new FormTagInfo("form", false, "name");

    /**
     * Should I create a WebApp method to handle connection of the validationSuccessAction and create a validation
     * error test.  It is done if (a) the page validates data, and (b) a validationSuccessAction is provided.
     * The message variable provides the name of the message-holder which is passed to that
     * method and tested for validation failures.
     *
     * For data entry pages, there are two possible actions, and which is chosen depends on whether or not
     * the data was validated correctly.
     */

    public void createNextAction(
        PageReference pageReference,
        GenContext genContext,
        String error,
        IXml theForm,
        String formName)
        {
        // With no ValidationSuccessAction, or an empty one, no next-action method is created.
        String successAction = pageReference.getStringProperty("ValidationSuccessAction", null);

        // check to see if a validationSuccessAction was provided.
        if (successAction == null || successAction.length() == 0) {
            return;        //  nothing requested
        }

        WebApp webApp = pageReference.getWebApp();
        String pageName = pageReference.getPage().getName();
        String actionName = null;

        // A null formName is the single-form case: the name is pageName + "_NextAction", made
        // unique, for example "Order_NextAction" for page "Order", and no containment check is
        // made.
        if (formName == null) {
            actionName =
                webApp.generateUniqueName(pageName + "_NextAction");
        }
        else {
            // With several forms, a method is made only for the form that contains the page
            // reference's node. For any other form actionName stays null and nothing is created.
            IXml node = pageReference.findNode();

            if (node != null && XmlUtil.isContainedWithin(node, theForm))
                actionName =
                    webApp.generateUniqueName(
                        StringUtil.strcat(
                            pageName,
                            "_",
                            formName,
                            "_NextAction"));
        }

        if (actionName != null) {
            BuilderCall builderCall = pageReference.getBuilderCall();
            // An unknown success action only produces an error message, and only at design time.
            // No method is created either way.
            if (webApp.getActionType(successAction) == WebApp.UNKNOWN_ACTION) {
                if (genContext.isDesignTime()) {
                    String warning =
                        StringUtil.printf(
                            Res.getString("AbstractRuntimeAgent.4"),
                            successAction,
                            actionName);
                    builderCall.addMessage(
                        BuilderCall.SEVERITY_ERROR,
                        warning);
                }
            }
            else if (pageReference.isDataEntryPage()) {
                String failureAction =
                    pageReference.getStringProperty(
                        "ValidationFailureAction",
                        null);

                if (failureAction == null || failureAction.length() == 0) {
                    failureAction = pageReference.getPage().getName();
                }
                else {
                    if (webApp.getActionType(failureAction)
                        == WebApp.UNKNOWN_ACTION) {
                        if (genContext.isDesignTime()) {
                            String warning =
                                StringUtil.printf(
                                    Res.getString("AbstractRuntimeAgent.5"),
                                    failureAction,
                                    pageName);
                            builderCall.addMessage(
                                BuilderCall.SEVERITY_WARNING,
                                warning);
                        }
                        failureAction = pageName;
                    }
                }

                createErrorTestAction(
                    webApp,
                    actionName,
                    error,
                    successAction,
                    failureAction);
            }
            else {
                // Pages that are not data-entry pages get a method that always runs the success
                // action, with no error test.
                createErrorTestAction(
                    webApp,
                    actionName,
                    null,
                    successAction,
                    null);
            }
        }
    }

    /**
     * Builds the next action method; the error test is only generated when
     * an error variable is given.
     */

    public static void createErrorTestAction(
        WebApp webApp,
        String actionName,
        String message,
        String successAction,
        String failureAction) {

        // With a null message, the body just calls the success action. Otherwise it reads a
        // PageAutomationMessages object from the WebApp variable named by message and runs
        // failureAction if it has messages, else successAction. For example, with message "E",
        // failure "Order" and success "Done", a page with errors runs "Order".
        StringBuffer buff = new StringBuffer();

        if (message == null) {
            buff.append("{\n");
            buff.append("    webAppAccess.processAction(\"");
            buff.append(successAction);
            buff.append("\");\n");
            buff.append("}");
        }
        else {
            buff.append("{\n");
            buff.append("    PageAutomationMessages errors = ");
            buff.append(
                "(PageAutomationMessages)webAppAccess.getVariables().getObject(\"");
            buff.append(message);
            buff.append("\");\n");
            buff.append("    if (errors.hasMessages())\n");
            buff.append("        webAppAccess.processAction(\"");
            buff.append(failureAction);
            buff.append("\");\n");
            buff.append("    else\n");
            buff.append("        webAppAccess.processAction(\"");
            buff.append(successAction);
            buff.append("\");\n");
            buff.append("}");
        }

        // The import is added even when no error test is generated, because the body may refer to
        // PageAutomationMessages by its simple name.
        Method nextAction = webApp.addMethod(actionName);
        nextAction.setBody(buff.toString());
        nextAction.addImport(
            "com.valvatia.builderutilities.PageAutomationMessages");
    }

    public void invokeAttributeSequencer(
        BuilderCall builderCall,
        GenContext genContext,
        String methodCallObject,
        PageLocation pl,
        String valueAttributeName,
        String valueMethodTexts) {
        // Configures an AttributeSequencer with the method-call object, location, attribute name
        // and value texts, then invokes it under the given builder call.
        AttributeSequencer sequencer =
            new AttributeSequencer(builderCall, genContext);

        sequencer.setName(methodCallObject);
        sequencer.setPageLocation(pl);
        sequencer.setAttributeName(valueAttributeName);
        sequencer.setAttributeValues(valueMethodTexts);
        sequencer.invokeBuilder();
    }

    public void invokeColumnSorting(Leaf element, String sorterObject, GenContext genContext) {
        // Sorting is added only when the parent container has a RepeatedRegionVariable property;
        // otherwise the ColumnSort is never invoked.
        ColumnSort columnsort = new ColumnSort(element.getBuilderCall(), genContext);
        Container container = element.getParent();

        String theBean =
            container.getStringProperty("RepeatedRegionVariable", null);

        if (theBean != null) {
            String property = element.getDataSourceExtension();

            // For a bean leaf, the parent container is cast to BeanReference. The variable name is
            // parsed from its original reference, and the data source extension serves as both
            // column and bean getter.
            if (element instanceof BeanLeaf) {
                String ref = ((BeanReference) container).getOriginalVariableReference();

                // Extract the variable name from the reference

                String variablename = ReferenceGenerator.parseVariableName(ref);

                columnsort.setDataToSort(variablename);
                columnsort.setColumn(property);
                columnsort.setCollectionBeanGetter(property);
                columnsort.setCollectionBeanClassName(((BeanReference) container).getClassname());
            }
            else {
                // Otherwise the data to sort is the applied data source string of the container's
                // own parent.
                columnsort.setColumn(property);
                columnsort.setDataToSort(
                    container.getParent().getAppliedDataSourceString());
            }

            // The sort control is attached at the leaf's label node.
            columnsort.setPageLocation(element.constructPageLocation(element.getLabelNode()));
            columnsort.setDataType(sorterObject);
            columnsort.invokeBuilder();
        }
    }

    public void invokeColumnCalculator(
        Leaf element,
        String calculator,
        String dataCollection1,
        String dataCollection2,
        String operation,
        String columnName1,
        String columnName2,
        String result,
        PageLocation pl,
        GenContext genContext) {
            
    }
    
    public void invokeColumnCalculator(
            Leaf element,
            String calculator,
            String columnVariable,
            String numberToAdd,
            PageLocation pl,
            GenContext genContext) {
                
        }

    public void handleEmptyDataProcessing(
        Container container,
        GenContext genContext,
        String dataSourceText,
        PageLocation surroundingTable,
        PageLocation surroundingHeader,
        String replacementWhenEmpty) {
    }

    /**
     * Makes the base name unique, then adds the method while the helper's active builder call is
     * the element's own. The previous builder call is restored right after addMethod.
     */
    public static Method createMethodForElement(Element element, String methodBaseName) {
        WebApp webApp = element.getWebApp();
        methodBaseName = webApp.generateUniqueName(methodBaseName);

        AutomationHelper aHelper = element.getAutomationHelper();
        BuilderCall oldBuilderCall = aHelper.setActiveBuilderCall(element.getBuilderCall());

        Method method = webApp.addMethod(methodBaseName);

        aHelper.setActiveBuilderCall(oldBuilderCall);

        return method;
    }

    /**
     * Same pattern as createMethodForElement, but adds a class instead of a method.
     */
    public static ClassInfo createClassInfoForElement(Element element, String classBaseName) {
        WebApp webApp = element.getWebApp();
        classBaseName = webApp.generateUniqueName(classBaseName);

        AutomationHelper aHelper = element.getAutomationHelper();
        BuilderCall oldBuilderCall = aHelper.setActiveBuilderCall(element.getBuilderCall());

        ClassInfo classInfo = webApp.addClass(classBaseName);

        aHelper.setActiveBuilderCall(oldBuilderCall);

        return classInfo;
    }

    /**
     * Called for each PageReference before the page generation asks the Elements to prepare themselves.
     */

    public void prepareToGenerateJSP(PageReference pr, GenContext genContext) {
    }

    /**
     *
     * Finishes the task of generating the JSP page and other WebApp assets.
     */

    public void finalProcessPage(
        PageReference pageReference,
        GenContext genContext) {

        // Stored first because every step below reads these fields rather than taking parameters.
        this.pageReference = pageReference;
        this.genContext = genContext;

        // Forms are processed first so that their FormInfos and error variables exist before the
        // JSP pass. Combined errors and next actions are handled only after it.
        processAllForms();
        constructInitialValuesMethod();

        pageReference.generateJSP(genContext, null);

        findAndPrepareCombinedError();
        constructNextActionMethods();
    }

    /**
     * Creates the next action methods for the forms found on the page.
     */

    protected void constructNextActionMethods() {
        // With exactly one form, createNextAction gets no form or name and builds a page-level
        // action without a containment check. With zero forms the loop does nothing, and with
        // several each form is tried in turn.
        Collection forms = pageReference.getFormInfos();
        if (forms.size() == 1) {
            // The Next Action, IE ValidationSucccessAction, will have different
            // uses if there is a single FORM tag.
            PageReference.FormInfo formInfo =
                (PageReference.FormInfo) forms.iterator().next();

            createNextAction(
                pageReference,
                genContext,
                formInfo.getErrorVariable(),
                null,
                null);
        }
        else {
            Iterator iter = forms.iterator();
            while (iter.hasNext()) {
                PageReference.FormInfo formInfo = (PageReference.FormInfo) iter.next();
                createNextAction(
                    pageReference,
                    genContext,
                    formInfo.getErrorVariable(),
                    formInfo.getForm(),
                    formInfo.getName());
            }
        }
    }

    /**
     * All form found in the input pass are grabbed by this method.  In
     * addition to constructing the SaveData method, another collection is
     * loaded on the PageReference so that the code later know more about what
     * it is doing.
     *
     * Can be overridden.
     */

    protected void processAllForms() {
        RuntimeAgent.FormTagInfo fti = getFormTag();

        XmlTreeWalker tw = new XmlTreeWalker(pageReference.getPage().getContents());
        // Unnamed forms are named in order of discovery, for example "FormA" and then "FormB" for
        // two forms without a name attribute.
        char formID = 'A';

        Collection processedForms = new ArrayList();

        IXml node = tw.getCurrent();
        while (node != null) {
            String nodeName = node.getName();

            // Tag matching follows the FormTagInfo: exact comparison when case-sensitive,
            // otherwise equalsIgnoreCase.
            if ((fti.isCaseSensitive
                && nodeName.equals(fti.tagName))
                || ((fti.isCaseSensitive == false)
                    && nodeName.equalsIgnoreCase(fti.tagName))) {

                String formName = node.getAttribute(fti.identifyingAttribute);

                // An empty name attribute counts the same as a missing one.
                if (formName == null || formName.length() == 0) {
                    formName = "Form" + formID;
                    formID++;
                }

                // Forms already handled are passed as exclusions, then this form is added to them.
                processForm(node, formName, processedForms);
                processedForms.add(node);
            }

            node = tw.getNext();
        }

        // Finally the whole page is processed as "theForm" with every found form excluded. This
        // catches input fields that sit outside any form tag.
        boolean foundSomeOutsideForms =
            processForm(
                pageReference.getPage().getContents(),
                "theForm",
                processedForms);

        // The warning is given only at design time, and only if the page actually has input
        // fields.
        if (foundSomeOutsideForms == true
            && genContext.isDesignTime()
            && pageReference.hasInputFields()) {
            String warning =
                Res.getString("PageAutomationGenerationManager.This_builder_is_constructing_contents_which_are_not_inside_a_FORM_tag,_which_may_create_problems_in_the_Model._1");

            BuilderCall builderCall = pageReference.getBuilderCall();
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
        }
    }

    /**
     * This method MUST be called once and only once for every section of the
     * page which contains input fields.
     *
     * @param formNode    the XML node representing the root of the form,
     *                           and all of its contents
     * @param formName    the name of the form
     * @param exclusionNodes    nodes of no interest to the browser.
     *
     * @return true    if action was taken
     *
     */

    protected boolean processForm(	
    		IXml formNode,
                                  String formName,
                                  Collection exclusionNodes) {
        // Returns true, and records a FormInfo, only when constructSaveDataMethod produced an
        // error variable, meaning the form had inputs to save.
        String errorVariable =
            constructSaveDataMethod(formNode, formName, exclusionNodes);

        if (errorVariable != null) {
            pageReference.addFormInfo(new PageReference.FormInfo(formNode, formName, errorVariable));
        }

        return (errorVariable != null) ;
    }

    /**
     * Builds the "InitialValue" context with no form node or exclusions, so the whole page is
     * considered. A method is added only if the page reference reports initial values.
     */
    protected void constructInitialValuesMethod() {
        WebApp webApp = pageReference.getWebApp();

        StringBuffer methodBody = new StringBuffer();
        String initialize = pageReference.getStringProperty("InitializeInputsWhen", null);
        CodeGenerationContext context =
            new WebAppCodeGenerationContext(
                "InitialValue",
                methodBody,
                genContext.isDesignTime(),
                webApp,
                null,
                null);

        // The InitializeInputsWhen setting is passed to the code generation through the context.
        context.putProperty("InitializeInputsWhen", initialize);

        boolean hasIinitialValues = pageReference.constructSaveDataMethod(context, null);

        if (hasIinitialValues == true) {
            
            String actionName =
                webApp.generateUniqueName(
                    pageReference.getPage().getName() + "_Initialize");

            // The method is named pageName + "_Initialize", made unique, and then wired to an
            // event by getInitializeMethodInvoked.
            Method method = webApp.addMethod(actionName);
            method.setBody(methodBody.toString());

            getInitializeMethodInvoked(actionName, initialize);
        }
    }

    protected void getInitializeMethodInvoked(String actionName, String initialize) {
        BuilderCall builderCall = pageReference.getBuilderCall();

        // Null or "OnModelLoad" (any case) runs the method on System:OnWebAppLoad. "OnPageLoad"
        // uses "Page:<page>:OnPageLoad", for example "Page:Order:OnPageLoad". Any other value
        // creates the method but wires no event.
        if (initialize == null || initialize.equalsIgnoreCase("OnModelLoad")) {
            EventHandler handler = new EventHandler(builderCall, genContext);
            handler.setEventName("System:OnWebAppLoad");
            handler.setActionName(actionName);
            handler.invokeBuilder();
        }
        else if (initialize.equalsIgnoreCase("OnPageLoad")) {
            EventHandler handler = new EventHandler(builderCall, genContext);
            String eventName =
                StringUtil.strcat(
                    "Page:",
                    pageReference.getPage().getName(),
                    ":OnPageLoad");
            handler.setEventName(eventName);
            handler.setActionName(actionName);
            handler.invokeBuilder();
        }
    }

    /**
     * Creates the save data method for a form, together with the submit
     * event and its handler.
     *
     * @param formNode    the XML node representing the root of the form, and
     *                           all of its contents
     * @param formName    the name of the form
     * @param exclusionNodes    nodes of no interest to the browser.
     *
     * @return the name of error variable or null if function not needed
     *
     */

    protected String constructSaveDataMethod(
        	IXml formNode,
        	String formName,
        	Collection exclusionNodes) {

        String errorVariable = null;;
        String validationMethod = pageReference.getStringProperty("ValidationMethod", null);
        WebApp webApp = pageReference.getWebApp();
        BuilderCall builderCall = pageReference.getBuilderCall();
        
        Page page = pageReference.getPage();
        String pageName = page.getName();

        // Does this page forward to another page?
        String prop = (String) page.getProperty("RedirectToPage");
        // A page that redirects to another page gets no save method. The null return means no
        // FormInfo is recorded.
        if (prop != null) {
            return null;  // nothing more can be done right now!
        }

        StringBuffer methodBody = new StringBuffer();

        // An unknown validation method gives a warning, at design time or not, and is then dropped
        // so the save method is built without validation.
        if (validationMethod != null
            && webApp.getActionType(validationMethod) == WebApp.UNKNOWN_ACTION) {

            String warning =
                StringUtil.printf(
                    Res.getString("bad_validationMethod"),
                    validationMethod);

            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
            validationMethod = null;
        }

        Collection dataTree = pageReference.getDataChildren();
        Collection displayTree = pageReference.getChildren();
        CodeGenerationContext context;

        // The identity comparison chooses the context. When the data and display children are the
        // same collection, a plain context is used; otherwise an aliased context is given the
        // display tree.
        if (dataTree == displayTree) {
            context =
                new WebAppCodeGenerationContext(
                    "Page",
                    methodBody,
                    genContext.isDesignTime(),
                    webApp,
                    formNode,
                    exclusionNodes);
        }
        else {
            context =
                new AliasedCodeGenerationContext(
                    "Page",
                    methodBody,
                    genContext.isDesignTime(),
                    webApp,
                    formNode,
                    exclusionNodes,
                    displayTree);
        }

        boolean hasInputs =
            pageReference.constructSaveDataMethod(context, validationMethod);

        // Only when the page reference wrote save code are the error variable, method and event
        // created. For page "Order" the method becomes "Order_SaveData" and the event
        // "Order_SaveDataSubmitEvent".
        if (hasInputs) {
            errorVariable =
                PageReference.getErrorVariableName(pageReference, true);

            String methodName =
                webApp.generateUniqueName(
                    pageName + "_SaveData");
            String eventName = methodName + "SubmitEvent";

            PageLocation pl = pageReference.constructPageLocation(formNode);
            // DisableEventHandler suppresses both the submit event and its handler, but the save
            // method is still added and the error variable is still returned.
            boolean disableEventHandler = pageReference.getBooleanProperty("DisableEventHandler", false);

            if (disableEventHandler == false) {
                SubmitFormEvent event = new SubmitFormEvent(builderCall, genContext);
                event.setName(eventName);
                event.setPageLocation(pl);
                event.invokeBuilder();
            }

            // The imports cover the classes that the generated save body may reference. The method
            // is hidden.
            Method method = webApp.addMethod(methodName);
            method.setBody(methodBody.toString());
            method.addImport("com.valvatia.methods.IInputFieldFormatter");
            method.addImport("com.valvatia.builderutilities.PageAutomationRuntime");
            method.addImport("com.valvatia.util.StringUtil");
            method.addImport("com.valvatia.util.XmlUtil");
            method.addImport("com.valvatia.builderutilities.PageAutomationMessages");
            method.addImport("com.valvatia.builders.webapp.pageautomation.StandardFormatter");            
            method.setHidden(true);

            if (disableEventHandler == false) {
                EventHandler eventHandler = new EventHandler(builderCall, genContext);
                // The handler listens for the submit event under the "System:Form:" prefix, for
                // example "System:Form:Order_SaveDataSubmitEvent".
                eventHandler.setEventName("System:Form:" + eventName);
                eventHandler.setActionName(methodName);
                eventHandler.invokeBuilder();
            }
        }

        return errorVariable;
    }

    protected void findAndPrepareCombinedError() {
        // Nothing is done when the page reference yields no error variable.
        String errorVariable = PageReference.getErrorVariableName(pageReference, false);

        if (errorVariable != null) {
            // The page reference's own runtime agent, which may be a different object from this
            // one, constructs the error variable and prepares the combined text.
            RuntimeAgent agent = pageReference.getRuntimeAgent();

            agent.constructErrorVariable(pageReference, errorVariable);

            String fullErrorLocation =
                pageReference.getStringProperty("CombinedErrorLocation", null);

            // CombinedErrorLocation is optional. When it is given but no element with that name
            // exists on the page, only a warning is added.
            if (fullErrorLocation != null) {
                IXml fullErrorNode =
                    AutomationHelper.findNamedElementOnPage(
                        pageReference.getPage(),
                        fullErrorLocation);

                if (fullErrorNode == null) {
                    String warning =
                        StringUtil.printf(
                            Res.getString(
                                "WebAppPageGenerationAgent.Full_Error_Location___{0}___not_found._1"),
                            fullErrorLocation);
                    BuilderCall builderCall = pageReference.getBuilderCall();
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
                }
                else {
                    agent.prepareCombinedErrorText(
                        pageReference,
                        genContext,
                        errorVariable,
                        fullErrorNode);
                }
            }
        }
    }

    /**
     * Local interface defined as a view on the inputs to use with all the
     * builders in here.
     */

    private interface DPB_Fields extends DataPageBuilder.Fields {
    }

}
