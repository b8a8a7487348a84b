/*
 * Turns page-automation content elements (leaves and containers) into WebApp builder calls and
 * generated Java source. Each build* method creates a builder API object bound to the leaf's
 * builder call, fills it from the leaf's string properties and returns it without invoking it,
 * while methods such as insertText, invokePaging, invokeRepeater and handleEmptyDataProcessing
 * invoke their builders directly. For repeated containers, invokePaging may replace the data
 * source reference with a paging variable, and invokeRepeater then adds loop and counter variables
 * and points the container's data source under the loop variable. Generated methods are plain
 * text: createMethodCallCode, constructErrorVariable, buildStandardFormatterVariable and the
 * add/remove row methods assemble Java bodies in StringBuffers and attach them to WebApp methods.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.LogObject;
import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.api.AttributeSequencer;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.CheckBox;
import com.valvatia.builders.webapp.api.HiddenInput;
import com.valvatia.builders.webapp.api.Image;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.PagingAssistant;
import com.valvatia.builders.webapp.api.Password;
import com.valvatia.builders.webapp.api.RadioButton;
import com.valvatia.builders.webapp.api.RadioButtonGroup;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.TextArea;
import com.valvatia.builders.webapp.api.TextInput;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.pageautomation.StandardFormatter;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

// An integration class that is defined to maintain the interface necessary to employ
// the same ContenGenerator for different places.

public class WebAppRuntimeAgent extends AbstractRuntimeAgent {

    // Constants
    public static final String IF_IN_FORM = "IfInForm";

    // These are used to accomodate Page Automation Formatters
    private static final String INIT_METHOD_BODY_START =
        "{\n    PageAutomationMessages result = new PageAutomationMessages();\n\n";
    /**
     * Closing text of every error init-method body; addSetReadableNameCalls removes exactly
     * INIT_METHOD_BODY_END_LEN characters from the end of an existing body and appends this again,
     * so the body must still end with this exact string whenever that method runs.
     */
    private static final String INIT_METHOD_BODY_END = "\n    return result;\n}";
    private static final int INIT_METHOD_BODY_END_LEN = INIT_METHOD_BODY_END.length();
    /**
     * Empty init body: it creates the PageAutomationMessages result and returns it at once, and
     * setReadableName calls are later spliced in between the two halves.
     */
    private static final String INIT_METHOD_BODY = INIT_METHOD_BODY_START + INIT_METHOD_BODY_END;

    // Translation Keys

    public static final String ETKEY_REQUIRED = "ErrorMessage.Required";
    /**
     * Each key is read as text from the LabelTranslateTable XML in buildStandardFormatterVariable
     * and paired with one formatter setter, e.g. ETKEY_REQUIRED with setRequiredFieldErrorMessage
     * and ETKEY_DATETIME with setDateTimeErrorMessage.
     */
    public static final String ETKEY_BOOLEAN = "ErrorMessage.Boolean";
    public static final String ETKEY_INTEGER = "ErrorMessage.Integer";
    public static final String ETKEY_FLOATINGPOINT = "ErrorMessage.FloatingPoint";
    public static final String ETKEY_DATETIME = "ErrorMessage.DateTime";

    // Methods get built at a different point on implementation platform, so need to collect arg info and pass on
    public String createMethodCallCode(String methodName, String[] args) {

        // Builds a source fragment, not a call: methodName save with args {"a", "new Integer(1)"}
        // yields webAppAccess.callMethod("save", a, new Integer(1)). Args are inserted verbatim as
        // Java expressions, and a null array yields a call with the method name as its only
        // argument.
        StringBuffer buffer = new StringBuffer();
        buffer.append("webAppAccess.callMethod(\"");
        buffer.append(methodName);
        buffer.append("\"");

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                buffer.append(", ");
                buffer.append(args[i]);
            }
        }

        buffer.append(")");

        return buffer.toString();
    }

    // Text is part of a larger XML template, for us.  So, if there are data source instructions
    // in place, set_text it.  Otherwise, if there is an error message insertion, use a Text builder

    public void insertText(IXml node, String value, Element element, GenContext genContext) {

        // With no generation context the value is written straight into the template node;
        // otherwise a Text builder targets the node's page location and replaces that location's
        // contents with the value.
        if (genContext == null) {
            node.setText(value);
        } else {
            Text textAPI = new Text(element.getBuilderCall(), genContext);

            // The node's name attribute is passed on only when it is present and non-empty;
            // otherwise setName is not called.
            String name = node.getAttribute("name");
            if ((name != null) && (name.length() != 0)) {
                textAPI.setName(name);
            }
            textAPI.setValue(value);
            textAPI.setPageLocation(element.constructPageLocation(node));
            textAPI.setReplaceContents(true);

            textAPI.invokeBuilder();
        }

    }

    // Return expression to format a validation error on a data string
    protected String constructValidationErrorReference(
        Leaf leaf,
        String validateErrorVariable,
        String nameMorphSuffix) {
        String result;

        // No suffix: for leaf Age and variable errs the result is
        // ${MethodCall/errs.getMessage(Age)}.
        if ((nameMorphSuffix == null) || (nameMorphSuffix.length() == 0)) {
            result =
                StringUtil.strcat(
                    "${MethodCall/",
                    validateErrorVariable,
                    ".getMessage(",
                    leaf.getName(),
                    ")}");
        } else {
            // Inside a repeated section the suffix is first turned into a String-typed indirect
            // reference and nested as ${Java/...}, giving e.g.
            // ${MethodCall/errs.getMessageInRepeatedSection(Age,${Java/<ref>})}.
            nameMorphSuffix = leaf.getWebApp().generateIndirectReference(nameMorphSuffix, "String");

            result =
                StringUtil.strcat(
                    "${MethodCall/",
                    validateErrorVariable,
                    ".getMessageInRepeatedSection(",
                    leaf.getName(),
                    ",${Java/",
                    nameMorphSuffix,
                    "})}");
        }

        return result;
    }

    // Build Text.  We know that the value is not going to change because we aren't
    // adding each data source for this, so use the special builder
    protected BaseBuilderAPI buildText(Leaf leaf, GenContext genContext) {

        // The Text builder is configured but not invoked here; the caller receives it back.
        Text result = new Text(leaf.builderCall, genContext);

        result.setValue(leaf.getAppliedDataSourceString());

        // OptionsSource is passed as the lookup table only when the property exists.
        String lookupTable = leaf.getStringProperty("OptionsSource", null);
        if (lookupTable != null) {
            result.setLookupTable(lookupTable);
        }

        result.setReplaceContents(true);

        return result;
    }

    // Create Select
    protected BaseBuilderAPI buildSelect(Leaf leaf, GenContext genContext) {

        Select result = new Select(leaf.builderCall, genContext);

        // Always a single-choice select.
        result.setMultiple(false);
        result.setValue(leaf.getAppliedDataSourceString());

        // An OptionsSource property wins outright: when present, none of the enumeration,
        // SelectOptions, RetainOptions or duplicate-removal settings below are applied.
        String optionsSource = leaf.getStringProperty("OptionsSource", null);
        if (optionsSource != null) {
            result.setLookupTable(optionsSource);
        } else {

            String options = null;
            // chooseEnumerationOptions returns one of the DataDefinitionLeaf EO_ modes, which
            // drives every choice in this branch.
            int enumOptions = leaf.chooseEnumerationOptions();

            // If we have a list of enumerated values and it is either from an enumeration attribute or
            // the developer specified that the options should come from that list, build on it.

            if ((leaf.enumerationValues != null)
                && ((enumOptions == DataDefinitionLeaf.EO_SCHEMA) || (enumOptions == DataDefinitionLeaf.EO_MERGE))) {
                options = buildOptions(leaf);
            }

            // Otherwise if they specified a SelectOptions set, use those options and name properties
            else if (enumOptions == DataDefinitionLeaf.EO_SPECIAL) {
                String str = leaf.getStringProperty("SelectTextKey", null);
                if (str != null)
                    result.setTextKey(str);
                str = leaf.getStringProperty("SelectValueKey", null);
                if (str != null)
                    result.setValueKey(str);
                options = leaf.getStringProperty("SelectOptions", null);
            }

            // options stays null when no branch matched, e.g. EO_SCHEMA with no enumeration
            // values, or any mode other than EO_SCHEMA, EO_MERGE and EO_SPECIAL.
            result.setOptions(options);

            // The RetainOptions makes sense either when there is no underlying list of options OR
            // when the underlying set of options is defined using a DataOptions set

            boolean retain = true;
            // Retain is false for EO_SCHEMA and EO_SPECIAL and true for EO_MERGE and every other
            // mode.
            if ((enumOptions == DataDefinitionLeaf.EO_SCHEMA)
                || (enumOptions == DataDefinitionLeaf.EO_SPECIAL))
                retain = false;

            result.setRetainOptions(retain);

            // Only EO_MERGE turns on duplicate removal.
            if (enumOptions == DataDefinitionLeaf.EO_MERGE)
                result.setRemoveDuplicateOptions(true);

        }

        return result;
    }

    // Radio Buttons are always in groups on the WebApp Builders.
    protected BaseBuilderAPI buildRadio(Leaf leaf, GenContext genContext) {

        // Same option rules as buildSelect, but written to a RadioButtonGroup and without the
        // RetainOptions and duplicate-removal settings.
        RadioButtonGroup result = new RadioButtonGroup(leaf.builderCall, genContext);

        result.setValue(leaf.getAppliedDataSourceString());

        String orientation = leaf.getStringProperty("Orientation", null);
        // Orientation is passed even when the property is missing, so setOrientation may receive
        // null, unlike the optional properties elsewhere.
        result.setOrientation(orientation);

        String lookupTable = leaf.getStringProperty("OptionsSource", null);
        if (lookupTable != null) {
            result.setLookupTable(lookupTable);
        } else {

            String options = null;
            int enumOptions = leaf.chooseEnumerationOptions();

            // If we have a list of enumerated values and it is either from an enumeration attribute or
            // the developer specified that the options should come from that list, build on it.

            if ((leaf.enumerationValues != null)
                && ((enumOptions == DataDefinitionLeaf.EO_SCHEMA) || (enumOptions == DataDefinitionLeaf.EO_MERGE))) {
                options = buildOptions(leaf);
            }

            // Otherwise if they specified a SelectOptions set, use those options and name properties
            else if (enumOptions == DataDefinitionLeaf.EO_SPECIAL) {
                String str = leaf.getStringProperty("SelectTextKey", null);
                if (str != null)
                    result.setTextKey(str);
                str = leaf.getStringProperty("SelectValueKey", null);
                if (str != null)
                    result.setValueKey(str);
                options = leaf.getStringProperty("SelectOptions", null);
            }

            result.setSelectionOptions(options);
        }

        return result;
    }

    /**
     * Targets a radio input by name: the page location starts from the leaf's page with a null
     * node and adds a NameSearch for the node name. Returns null when the leaf has no node name,
     * so callers must handle a null builder.
     */
    protected BaseBuilderAPI buildRadioButtonSpecial(Leaf leaf, GenContext genContext) {

        RadioButton result = null;

        String name = leaf.getNodeName();

        if ((name != null) && (name.length() != 0)) {
            result = new RadioButton(leaf.builderCall, genContext);
            PageLocation pl = PageLocationConstructor.createPageLocation(leaf.getPage(), null);
            pl = PageLocationConstructor.addSearch(pl, "NameSearch", name);
            result.setPageLocation(pl);

            result.setSelectedValue(leaf.getAppliedDataSourceString());
        }

        return result;
    }

    // If we have a list of enumerated values and it is either from an enumeration attribute or
    // the developer specified that the options should come from that list, build on it.

    protected String buildOptions(Leaf leaf) {
        // Joins the enumeration values in iteration order into one comma-separated list string;
        // returns null when the leaf has no enumeration values.
        String result = null;
        if (leaf.enumerationValues != null) {
            Iterator iter = leaf.enumerationValues.iterator();
            result = CollectionUtil.buildCommaSeparatedListString(iter);
        }
        return result;
    }

    // Checkboxes typically have values that can be built from the enumeration values
    protected BaseBuilderAPI buildCheckBox(Leaf leaf, GenContext genContext) {
        BaseBuilderAPI result = null;

        // Precedence for the checked value: an explicit CheckBoxCheckedValue, then the enumeration
        // values, then the pair true/false.
        String checkedValue = leaf.getStringProperty("CheckBoxCheckedValue", null);
        String unCheckedValue = leaf.getStringProperty("CheckBoxUncheckedValue", null);
        String text = leaf.getStringProperty("CheckBoxText", null);

        if (checkedValue == null) {
            if (leaf.enumerationValues != null) {
                // Try to hold the first value as the checked value and the second as
                // the unchecked value.  If there are more than two, be conservative and
                // go with a Select instead
                Iterator iter = leaf.enumerationValues.iterator();

                // The first enumeration value is the checked value and the second, if any, the
                // unchecked one; a one-value list leaves unchecked null even when
                // CheckBoxUncheckedValue was set.
                checkedValue = (String) iter.next();
                unCheckedValue = null;
                if (iter.hasNext()) {
                    unCheckedValue = (String) iter.next();
                }

                // Three or more values fall back to a Select, and the CheckBox block below is
                // skipped because result is no longer null. E.g. [Y, N] gives a checkbox Y/N,
                // while [A, B, C] gives a Select.
                if (iter.hasNext()) {
                    result = buildSelect(leaf, genContext);
                }
            } else {
                // No enumeration values: true/false text values, which also override any
                // CheckBoxUncheckedValue property.
                checkedValue = "true";
                unCheckedValue = "false";
            }
        }

        if (result == null) {
            CheckBox checkBox = new CheckBox(leaf.builderCall, genContext);
            checkBox.setCheckedValue(checkedValue);
            checkBox.setUncheckedValue(unCheckedValue);
            checkBox.setText(text);

            result = checkBox;

            checkBox.setValue(leaf.getAppliedDataSourceString());
        }

        return result;
    }

    // Text Areas.  They actually do have content
    protected BaseBuilderAPI buildTextArea(Leaf leaf, GenContext genContext) {
        TextArea result = new TextArea(leaf.builderCall, genContext);

        result.setValue(leaf.getAppliedDataSourceString());

        // Cols, rows and wrap are passed as strings, each only when its property exists.
        String str = leaf.getStringProperty("TextAreaCols", null);
        if (str != null)
            result.setCols(str);

        str = leaf.getStringProperty("TextAreaRows", null);
        if (str != null)
            result.setRows(str);

        str = leaf.getStringProperty("TextAreaWrap", null);
        if (str != null)
            result.setWrap(str);

        return result;
    }

    /**
     * Plain text input whose value is the leaf's applied data source string.
     */
    protected BaseBuilderAPI buildTextInput(Leaf leaf, GenContext genContext) {
        TextInput result = new TextInput(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());

        return result;
    }

    /**
     * Same as buildTextInput but produces a Password builder.
     */
    protected BaseBuilderAPI buildPasswordInput(Leaf leaf, GenContext genContext) {
        Password result = new Password(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());

        return result;
    }

    /**
     * Hidden field carrying the leaf's applied data source string as its value.
     */
    protected BaseBuilderAPI buildHiddenInput(Leaf leaf, GenContext genContext) {
        HiddenInput result = new HiddenInput(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());

        return result;
    }

    protected BaseBuilderAPI buildHiddenInputWithText(Leaf leaf, GenContext genContext) {
        HiddenInput result = new HiddenInput(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());
        // Differs from buildHiddenInput only in asking the builder to display the value as well.
        result.setAlsoDisplayValue(true);

        return result;
    }

    protected BaseBuilderAPI buildImage(Leaf leaf, GenContext genContext) {
        Image result = new Image(leaf.builderCall, genContext);

        // The image name is composed by getImageText from the ImagePrefix and ImageSuffix
        // properties around the data source string.
        String imageName = getImageText(leaf);
        result.setImageName(imageName);

        return result;
    }

    protected String getImageText(Leaf leaf) {
        String prefix = leaf.getStringProperty("ImagePrefix", null);
        String suffix = leaf.getStringProperty("ImageSuffix", null);

        // E.g. prefix icons/, data source string ok and suffix .gif give icons/ok.gif.
        return StringUtil.strcat(prefix, leaf.getAppliedDataSourceString(), suffix);
    }

    protected BaseBuilderAPI buildLink(Leaf leaf, GenContext genContext) {
        Link result = new Link(leaf.builderCall, genContext);

        // LinkTextSource picks the caption: FieldLabel uses the leaf's best readable name, Specify
        // uses LinkText; any other value, a missing property or an empty result falls back to the
        // data source string.
        String lts = leaf.getStringProperty("LinkTextSource", null);
        String linkText = null;
        if ((lts != null) && lts.equals("FieldLabel")) {
            linkText = leaf.bestReadableName();
        } else if ((lts != null) && lts.equals("Specify")) {
            linkText = leaf.getStringProperty("LinkText", null);
        }

        if ((linkText == null) || (linkText.length() == 0))
            linkText = leaf.getAppliedDataSourceString();

        result.setText(linkText);

        // Action inputs are written into the builder inputs after the typed setters have been
        // applied.
        addActionInfo(leaf, result);

        return result;
    }

    protected BaseBuilderAPI buildButton(Leaf leaf, GenContext genContext) {
        Button result = new Button(leaf.builderCall, genContext);

        // ButtonLabelSource follows the same rules as LinkTextSource in buildLink, with
        // ButtonLabel as the specified text.
        String bls = leaf.getStringProperty("ButtonLabelSource", null);
        String buttonText = null;
        if ((bls != null) && bls.equals("FieldLabel")) {
            buttonText = leaf.bestReadableName();
        } else if ((bls != null) && bls.equals("Specify")) {
            buttonText = leaf.getStringProperty("ButtonLabel", null);
        }

        if ((buttonText == null) || (buttonText.length() == 0))
            buttonText = leaf.getAppliedDataSourceString();

        result.setLabel(buttonText);

        addActionInfo(leaf, result);

        return result;
    }

    protected BaseBuilderAPI buildImageButton(Leaf leaf, GenContext genContext) {
        ImageButton result = new ImageButton(leaf.builderCall, genContext);

        // Image button reuses the prefix/data source/suffix composition from getImageText.
        String imageName = getImageText(leaf);

        result.setImage(imageName);

        addActionInfo(leaf, result);

        return result;
    }

    protected void addActionInfo(Leaf leaf, BaseBuilderAPI action) {
        // Writes named builder inputs directly rather than typed setters, so the same code serves
        // Link, Button and ImageButton; the input names used here must match those builders'
        // inputs.
        BuilderInputs bi = action.getBuilderInputs();

        // Early argument evaluation is switched on for every action passed in.
        bi.setBoolean("EarlyArgumentEvaluation", true);

        // Each property is copied only when present; note the renames ActionScript to Script,
        // ActionForm to Form and ActionTarget to Target, while the rest keep their names.
        String str = leaf.getStringProperty("Action", null);
        if (str != null)
            bi.setString("Action", str);
        str = leaf.getStringProperty("ActionURL", null);
        if (str != null)
            bi.setString("ActionURL", str);
        str = leaf.getStringProperty("ActionScript", null);
        if (str != null)
            bi.setString("Script", str);
        str = leaf.getStringProperty("ActionForm", null);
        if (str != null)
            bi.setString("Form", str);
        str = leaf.getStringProperty("ActionTarget", null);
        if (str != null)
            bi.setString("Target", str);

        str = leaf.getStringProperty("IsModelAction", null);
        if (str != null)
            bi.setString("IsModelAction", str);

        str = leaf.getStringProperty("ActionType", null);
        if (str != null) {
            // IfInForm is resolved at generation time by walking from the leaf's node up through
            // its ancestors: any element named form (case-insensitive) gives form, otherwise link.
            // Any other ActionType value is passed through unchanged.
            if (str.equalsIgnoreCase(IF_IN_FORM)) {
                IXml node = leaf.getNode();
                str = "link";

                // The walk starts with the node itself, so a leaf whose own node is a form element
                // also yields form; a null node yields link.
                while (node != null) {
                    if (node.getName().equalsIgnoreCase("form")) {
                        str = "form";
                        break;
                    }

                    node = node.getParentElement();
                }
            }

            bi.setString("ActionType", str);
        }

        str = leaf.getStringProperty("RenderOuterPage", null);
        if (str != null)
            bi.setString("RenderOuterPage", str);

        // See if there are any parameters for this action

        str = leaf.getStringProperty("ActionArgumentName", null);
        // Input mappings are built when either the argument name or the counter name is non-empty;
        // each adds one InputMapping child under a temporary top element.
        String counterStr = leaf.getStringProperty("ActionArgCounterName", null);
        if ((str != null && str.length() != 0)
            || (counterStr != null && counterStr.length() != 0)) {
            IXml top = XmlUtil.create("top");

            if (str != null && str.length() != 0) {
                IXml mapping = top.addChildElement("InputMapping");

                mapping.addChildWithText("Name", str);
                // The argument's value is the leaf's applied data source string.
                mapping.addChildWithText("Value", leaf.getAppliedDataSourceString());
            }

            if (counterStr != null && counterStr.length() != 0) {
                IXml mapping = top.addChildElement("InputMapping");

                mapping.addChildWithText("Name", counterStr);

                // The counter mapping passes the parent container's applied counter variable,
                // declared with Type int.
                String appliedCounterVar =
                    leaf.getDataSourceManager().getAppliedCounterVarString(leaf.getParent());

                mapping.addChildWithText("Value", appliedCounterVar);
                mapping.addChildWithText("Type", "int");
            }

            bi.setXml("InputMappings", top);
        }
    }

    protected void setAttribute(
        PageLocation pagelocation,
        String attribute,
        String value,
        Leaf leaf,
        GenContext genContext) {

        // Unlike the build* methods this invokes the builder immediately; it is named after the
        // leaf, so several calls for one leaf share that name.
        AttributeSetter setter = new AttributeSetter(leaf.builderCall, genContext);
        setter.setName(leaf.getName());
        setter.setPageLocation(pagelocation);
        setter.setAttributeName(attribute);
        setter.setAttributeValue(value);

        setter.invokeBuilder();
    }

    protected void setAttributes(
        PageLocation pagelocation,
        IXml attributeArray,
        String handleExisting,
        String separator,
        Leaf leaf,
        GenContext genContext) {

        // Sets several attributes at once from an XML array; handleExisting and separator are
        // passed through to the AttributeSetter unchanged.
        AttributeSetter setter = new AttributeSetter(leaf.builderCall, genContext);
        setter.setName(leaf.getName());
        setter.setPageLocation(pagelocation);
        setter.setAttributes(attributeArray);
        setter.setHandleExisting(handleExisting);
        setter.setSeparator(separator);

        setter.invokeBuilder();
    }

    // See if we need a paging assistant.  If we do invoke the paging builder
    // and return the variable reference to use for the rest of the main loop

    public String invokePaging(Container container, GenContext genContext, String dataSource) {

        // Paging happens only when a page size is configured; otherwise the given data source
        // comes back unchanged.
        String dpps = container.getDataPagingPageSize();

        if (dpps != null) {
            PagingAssistant asst =
                new PagingAssistant(container.getBuilderCall(), genContext);
            String asstName = container.getPagingAssistantName();
            // The returned reference points at a variable named after the assistant plus Data,
            // e.g. assistant Orders gives ${Variables/OrdersData}, which replaces dataSource for
            // the caller.
            String asstVarName = new StringBuffer().append(asstName).append("Data").toString();

            asst.setName(asstName);
            asst.setDataSource(dataSource);
            asst.setPageSize(dpps);

            // The container adds its own settings before the auto-reset flag is set and the
            // builder invoked.
            container.decoratePagingAssistant(asst);

            // PagingAutoReset defaults to false when the property is absent.
            boolean b = container.getBooleanProperty("PagingAutoReset", false);
            asst.setAutomaticReset(b);

            asst.invokeBuilder();

            dataSource = StringUtil.strcat("${Variables/", asstVarName, "}");
        }

        return dataSource;
    }

    public void invokeRepeater(
        Container container,
        GenContext genContext,
        PageLocation repeatedRegionPageLocation,
        String dataSourceText) {

        // Expects the result of invokePaging as dataSourceText when paging is on; the start index
        // below reads the same paging assistant name.
        RepeatedRegion rpt = new RepeatedRegion(container.getBuilderCall(), genContext);

        rpt.setPageLocation(repeatedRegionPageLocation);
        rpt.setName(container.getName());
        rpt.setSourceList(dataSourceText);
        // The data source text is stored on the container under RepeatedRegionVariable.
        container.putLocalProperty("RepeatedRegionVariable", dataSourceText);

        WebApp webApp = container.getWebApp();

        // The loop variable name is made unique from the container name plus LoopVar, e.g.
        // OrdersLoopVar.
        String loopVarName =
            webApp.generateUniqueName(container.getName() + "LoopVar");
        // Loop variable type 2 is an XML loop variable
        if (container.getDataSourceManager().getLoopVarType()
            == DataSourceManager.OBJECT_TYPE_XML) {
            // XML loops get an XMLData variable carrying the container's schema path.
            Variable variable = webApp.addVariable(loopVarName, "XMLData");
            variable.setSchemaPath(container.getSchemaPath());
        } else {

            // Non-XML loops: a BeanReference with a class name gets a linked-object variable of
            // that class; anything else gets a plain Object variable.
            String classname = null;
            if (container instanceof BeanReference) {
                BeanReference beanRef = (BeanReference) container;
                classname = beanRef.getClassname();
            }

            if (classname != null) {
                webApp.addLinkedObjectVariable(loopVarName, classname);
            } else {
                webApp.addVariable(loopVarName, "Object");
            }
        }

        container.putLocalProperty("RepeatedRegionLoopVariable", loopVarName);
        // The counter variable is added as Integer under the container's counter name, the same
        // name the remove-row code mentions in its generated comment.
        webApp.addVariable(container.getCounterVarName(), "Integer");

        rpt.setLoopVariable(loopVarName);
        rpt.setCountVariable(container.getCounterVarName());

        String asstName = container.getPagingAssistantName();
        // With paging, iteration starts at the assistant's first displayed row; without it the
        // start index is the literal 1, which keeps counters 1-based as the remove-row code
        // expects.
        if (asstName != null) {
            rpt.setStartIndex(StringUtil.strcat("${MethodCall/", asstName, ".getFirstDisplayRow}"));
        } else {
            rpt.setStartIndex("1");
        }

        // Only XML loops filter child elements by the data source extension.
        if (container.getDataSourceManager().getLoopVarType()
            == DataSourceManager.OBJECT_TYPE_XML) {
            rpt.setFilterElements(container.getDataSourceExtension());
        }

        rpt.invokeBuilder();

        // After the repeater is invoked, the container's data source is overridden to point under
        // the loop variable, e.g. loop variable OrdersLoopVar and extension Row give
        // Variables/OrdersLoopVar/Row.
        container.setDataSourceOverride(
            StringUtil.strcat(
                "Variables/",
                loopVarName,
                "/",
                container.getDataSourceExtension()));
    }

    public void handleEmptyDataProcessing(
        Container container,
        GenContext genContext,
        String dataSourceText,
        PageLocation hideLoc,
        PageLocation messageLoc,
        String message) {

        WebApp webApp = container.getWebApp();

        // emptyTest is a ${Java/...} expression calling PageAutomationRuntime.isEmpty on an
        // XMLData indirect reference to the data; the visibility setters below compare it with the
        // text true or false.
        dataSourceText =
            webApp.generateIndirectReference(dataSourceText, "XMLData");
        String emptyTest =
            new StringBuffer().append("${Java/").append(
                "com.valvatia.builderutilities.PageAutomationRuntime.isEmpty(").append(
                dataSourceText).append(
                ")}").toString();

        BuilderCall builderCall = container.getBuilderCall();

        // hideLoc is hidden when the test yields true, that is when the data is empty.
        if (hideLoc != null) {
            VisibilitySetter vis = new VisibilitySetter(builderCall, genContext);
            vis.setComparisonType("HideWhenEqual");
            vis.setPageLocation(hideLoc);
            vis.setFirstValue(emptyTest);
            vis.setSecondValue("true");
            vis.invokeBuilder();

            // If we have a ColumnSummaryNode, also hide that one

            IXml summaryNode = container.getXmlProperty("ColumnSummaryNode", null);
            // A ColumnSummaryNode property, when present, gets the same hide rule; it is only
            // looked at when hideLoc is given.
            if (summaryNode != null) {
                PageLocation summaryLoc =
                    PageLocationConstructor.createPageLocation(
                        container.getPage(),
                        summaryNode);
                vis = new VisibilitySetter(builderCall, genContext);
                vis.setComparisonType("HideWhenEqual");
                vis.setPageLocation(summaryLoc);
                vis.setFirstValue(emptyTest);
                vis.setSecondValue("true");
                vis.invokeBuilder();
            }
        }

        // The message location uses the inverse rule: it is hidden when the test yields false, so
        // it shows only for empty data.
        if (messageLoc != null) {
            VisibilitySetter vis2 = new VisibilitySetter(builderCall, genContext);
            vis2.setComparisonType("HideWhenEqual");
            vis2.setPageLocation(messageLoc);
            vis2.setFirstValue(emptyTest);
            vis2.setSecondValue("false");
            vis2.invokeBuilder();

            // Message text is written into the same location only when one is supplied; with a
            // null message no Text builder is invoked.
            if (message != null) {
                Text text = new Text(builderCall, genContext);
                text.setPageLocation(messageLoc);
                text.setText(message);
                text.invokeBuilder();
            }
        }
    }

    public void prepareForRepeatedInputFields(
        Container container,
        GenContext genContext,
        PageLocation repeatedRegionPageLocation,
        String dataSourceText) {

        // Emits hidden inputs after the repeated region stating the ordinal range:
        // <name>_MaxOrdinal always, and <name>_MinOrdinal only when a paging assistant exists.
        String asstName = container.getPagingAssistantName();

        // The value field has to be set, so tell how many ordinals there are
        // The name field has to be set, so tell what the name of this one is

        String ordinalMaxName =
            new StringBuffer().append(container.getName()).append("_MaxOrdinal").toString();
        // The max field is inserted After the repeated region location, using its own name for the
        // insert.
        PageLocation ordinalMaxPL =
            PageLocationConstructor.addInsert(
                repeatedRegionPageLocation,
                "After",
                ordinalMaxName);

        BuilderCall builderCall = container.getBuilderCall();

        HiddenInput ordinalMax = new HiddenInput(builderCall, genContext);
        ordinalMax.setPageLocation(ordinalMaxPL);
        ordinalMax.setName(ordinalMaxName);

        // Without paging, the max ordinal is the full row count of the data.
        if (asstName == null) {
            if (container instanceof BeanReference) {

                // Bean data: the reference is cast to java.util.Collection and its size() used,
                // e.g. ${Java/((java.util.Collection)<ref>).size()}.
                String ordinalMaxValue =
                    container.getWebApp().generateIndirectReference(
                        dataSourceText,
                        "Object");
                ordinalMaxValue =
                    StringUtil.strcat("${Java/((java.util.Collection)",
                        ordinalMaxValue,
                        ").size()}");
                ordinalMax.setValue(ordinalMaxValue);
            } else {

                // XML data: XmlUtil.countChildren counts the children named by the container's
                // data source extension.
                String ordinalMaxValue =
                    container.getWebApp().generateIndirectReference(
                        dataSourceText,
                        "XMLData");
                ordinalMaxValue =
                    StringUtil.strcat("${Java/com.valvatia.util.XmlUtil.countChildren(",
                        ordinalMaxValue,
                        ", \"",
                        container.getDataSourceExtension(),
                        "\")}");
                ordinalMax.setValue(ordinalMaxValue);
            }
        } else {
            // ordinalMax happens to also be the upper bound on the paging assistant
            String ordinalMaxValue =
                StringUtil.strcat("${MethodCall/",
                    asstName,
                    ".getLastDisplayRow}");
            ordinalMax.setValue(ordinalMaxValue);

            String ordinalMinName =
                new StringBuffer().append(container.getName()).append("_MinOrdinal").toString();
            // The min field is anchored After the max field's location rather than the repeated
            // region.
            PageLocation ordinalMinPL =
                PageLocationConstructor.addInsert(
                    ordinalMaxPL,
                    "After",
                    ordinalMinName);
            HiddenInput ordinalMin = new HiddenInput(builderCall, genContext);
            ordinalMin.setPageLocation(ordinalMinPL);

            String ordinalMinValue =
                StringUtil.strcat("${MethodCall/",
                    asstName,
                    ".getFirstDisplayRow}");
            ordinalMin.setValue(ordinalMinValue);
            ordinalMin.setName(ordinalMinName);
            // The min field is invoked inside this branch, while the max field is invoked last,
            // after its value has been set in whichever branch ran.
            ordinalMin.invokeBuilder();
        }

        ordinalMax.invokeBuilder();

    }

    // HTML Specific.  See if we can put class names on the repeater
    public void provideAlternatingStylesOnTableRows(
        Container container,
        GenContext genContext) {
        // Prefers the explicit sequencer node and falls back to the repeated child node; with
        // neither, nothing is done.
        IXml attributeSequencerNode = container.attributeSequencerNode;
        if (attributeSequencerNode == null)
            attributeSequencerNode = container.childrenRepeatNode;

        if (attributeSequencerNode != null) {
            // The first non-empty of class, sequence_class, style and sequence_style counts as
            // existing styling, and any of them leaves the rows untouched.
            String existingClass = attributeSequencerNode.getAttribute("class");

            if (existingClass == null || existingClass.length() == 0)
                existingClass = attributeSequencerNode.getAttribute("sequence_class");

            if (existingClass == null || existingClass.length() == 0)
                existingClass = attributeSequencerNode.getAttribute("style");

            if (existingClass == null || existingClass.length() == 0)
                existingClass = attributeSequencerNode.getAttribute("sequence_style");

            if (existingClass == null || existingClass.length() == 0) {
                HTMLClassNameGenerator gen = container.getHTMLClassNameGenerator();
                // With no odd/even text a single tableRow class name is added to the repeated
                // node; otherwise those values go to an AttributeSequencer for the class
                // attribute.
                String evenOdd = gen.getOddEvenText();

                if (evenOdd == null) {
                    gen.addClassName(container.childrenRepeatNode, "tableRow");
                } else {
                    PageLocation pl =
                        container.constructPageLocation(attributeSequencerNode);
                    // If no page location can be built, the problem is logged as an error and
                    // recorded on the container instead of being thrown.
                    if (pl != null) {
                        AttributeSequencer seq =
                            new AttributeSequencer(
                                container.getBuilderCall(),
                                genContext);
                        seq.setAttributeName("class");
                        seq.setAttributeValues(evenOdd);
                        seq.setName(container.getName());

                        seq.setPageLocation(pl);
                        seq.invokeBuilder();
                    } else {
                        String msg =
                            Messages.getString(
                                "Container.No_Pagelocation_for_Attribute_Sequencer_69"); //$NON-NLS-1$
                        LogEvent.writeLogEntry(
                            LogObject.LOG_TYPE_ERROR,
                            LogObject.LOG_EVENT_MODEL,
                            msg);
                        container.addError(msg);
                    }
                }
            }
        }
    }

    // 	 Do WebApp Specific processing for any Validators and Formatters that have been
    // called for.
    public void validatorAndFormatterProcessing(PageReference pageReference) {

        WebApp webApp = pageReference.getWebApp();

        // See if we have a StandardFormatter Variable or usage.

        String sfVariable = "StandardFormatter";
        // An existing variable named StandardFormatter is reused only when its class is exactly
        // the page-automation StandardFormatter; a same-named variable of another type forces a
        // fresh unique name.
        Variable variable = webApp.getVariable(sfVariable);

        boolean createSFVar = true;

        if (variable != null) {
            if (variable.getObjectClassName() != null
                && variable.getObjectClassName().equals(
                    "com.valvatia.builders.webapp.pageautomation.StandardFormatter")) {
                // We already have one, go ahead and use it
                createSFVar = false;
            } else {
                // A different "StandardFormatter was declared, so create another var
                sfVariable = webApp.generateUniqueName("StandardFormatter");
            }
        }

        // Try overriding the StandardFormatter Translate and Validates, if there are any
        if (updateStandardFormatterVariable(pageReference, sfVariable)) {
            // The variable is created only when at least one leaf was repointed to it and no
            // matching variable already existed.
            if (createSFVar) {
                buildStandardFormatterVariable(sfVariable, pageReference);
            }
        }
    }


    // Create an object variable for the Standard Formatter class and include calls to
    // set error messages if any have been defined thus far.  It is important
    // that we do this after all real content has been generated.

    protected static void buildStandardFormatterVariable(
        String varName,
        PageReference pageReference) {

        WebApp webApp = pageReference.getWebApp();
        // The variable always exists after this call; an instantiate method is attached only when
        // the page has a LabelTranslateTable with at least one non-empty message.
        Variable sfVar = webApp
        		.addLinkedObjectVariable(
				varName,
				"com.valvatia.builders.webapp.pageautomation.StandardFormatter");

        IXml translateTable = pageReference.getXmlProperty("LabelTranslateTable", null);
        if (translateTable != null) {
            boolean anyIncluded = false;
            StringBuffer buffer = new StringBuffer(
					"{\n  StandardFormatter formatter = new StandardFormatter();\n\n");

            // Compound |= evaluates every call, so each key is checked and appended even after an
            // earlier one succeeded.
            anyIncluded |=
                addStandardFormatterErrorMessage(
                    translateTable,
                    buffer,
                    ETKEY_REQUIRED,
                    "RequiredField");
            anyIncluded |=
                addStandardFormatterErrorMessage(translateTable, buffer, ETKEY_BOOLEAN, "Boolean");
            anyIncluded |=
                addStandardFormatterErrorMessage(translateTable, buffer, ETKEY_INTEGER, "Integer");
            anyIncluded |=
                addStandardFormatterErrorMessage(
                    translateTable,
                    buffer,
                    ETKEY_FLOATINGPOINT,
                    "FloatingPoint");
            anyIncluded |=
                addStandardFormatterErrorMessage(translateTable, buffer, ETKEY_DATETIME, "DateTime");

            // E.g. a table holding only a required-field message gives a body that creates a
            // formatter, calls setRequiredFieldErrorMessage with that text and returns it, in a
            // hidden method named uniquely from varName plus Instantiate.
            if (anyIncluded) {
                buffer.append("\n  return formatter;\n}");
                String methodName = webApp.generateUniqueName(varName + "Instantiate");
                Method method = webApp.addMethod(methodName);
                method.setHidden(true);
                method.addImport(
                    "com.valvatia.builders.webapp.pageautomation.StandardFormatter");
                method.setReturnType(
                    "com.valvatia.builders.webapp.pageautomation.StandardFormatter");
                method.setBody(buffer.toString());

                sfVar.setInstantiateMethod(methodName);
            }
        }
    }

    private static boolean addStandardFormatterErrorMessage(
        IXml translateTable,
        StringBuffer buffer,
        String etKey,
        String setMethod) {
        boolean result = false;

        // Missing or empty text appends nothing and returns false.
        String message = translateTable.getText(etKey);
        if (message != null && message.length() != 0) {
            result = true;
            // Escape quotes so the message stays a single Java string literal
            message = StringUtil.replace(message, "\"", "\\\"");
            // Appends one line calling formatter.set<setMethod>ErrorMessage with the message as a
            // string literal, e.g. setMethod Integer gives
            // formatter.setIntegerErrorMessage("...").
            buffer.append("  formatter.set");
            buffer.append(setMethod);
            buffer.append("ErrorMessage(\"");
            buffer.append(message);
            buffer.append("\");\n");
        }

        return result;
    }

    // Iterate over all of the Leaf and Container Children of the node,
    // overriding references to the PageAutomation StandardFormatter with
    // a StandardFormatter variable that we have created.  Returns true
    // if any were updated.

    public boolean updateStandardFormatterVariable(
        Container container,
        String standardFormatterVariable) {

        // Recursive walk: leaves are updated directly and every other child is cast to Container
        // and walked, so each non-Leaf child must be a Container. The result is true if any
        // descendant changed, and |= keeps every child visited.
        boolean result = false;

        Iterator iter = container.getChildren().iterator();
        while (iter.hasNext()) {
            Element item = (Element) iter.next();
            if (item instanceof Leaf) {
                result |=
                    updateStandardFormatterVariable(
                        (Leaf) item,
                        standardFormatterVariable);
            } else {
                result |=
                    updateStandardFormatterVariable(
                        (Container) item,
                        standardFormatterVariable);
            }
        }

        return result;
    }

    public boolean updateStandardFormatterVariable(
        Leaf leaf,
        String standardFormatterVariable) {

        boolean result = false;

        // Only references to the StandardFormatter class name itself are redirected to the
        // variable; other formatter variables are left alone.
        if ((leaf.formatExpr != null)
            && "com.valvatia.builders.webapp.pageautomation.StandardFormatter".equals(leaf.formatterVariable)) {
            leaf.formatterVariable = standardFormatterVariable;
            result = true;
        }

        // Translate and validate references are touched only for input fields, while the format
        // reference above applies to every leaf.
        if (leaf.chooseInputOutputType() == PageDataLeaf.IOT_INPUT) {
            // It is an input field.  If it has a translate and a validate for the
            // PageAUtomation Standard Formatter Formatter, replace the value
            if ((leaf.translateExpr != null)
                && "com.valvatia.builders.webapp.pageautomation.StandardFormatter".equals(
                    leaf.translateVariable)) {
                leaf.translateVariable = standardFormatterVariable;
                result = true;
            }

            if ((leaf.validateExpr != null)
                && "com.valvatia.builders.webapp.pageautomation.StandardFormatter".equals(
                    leaf.validateVariable)) {
                leaf.validateVariable = standardFormatterVariable;

                // This one has to become complete to be efficient, make sure we
                // aren't already working with a complete.  Also, make adjustments for
                // RequiredField.

                if (leaf.validateExpr.startsWith("Optional ")
                    || leaf.validateExpr.startsWith("Required ")) {
                    result = true;
                } else {
                    leaf.validateExpr =
                        StandardFormatter.addPrefix(
                            leaf.validateExpr,
                            leaf.getIsRequired());

                    // The leaf counts as updated only when addPrefix returned non-null, though the
                    // validate variable has been repointed either way.
                    if (leaf.validateExpr != null)
                        result = true;
                }
            }
        }

        return result;
    }

    public void prepareCombinedErrorText(
        PageReference pageReference,
        GenContext genContext,
        String errorVariable,
        IXml combinedErrorNode) {
        // E.g. errorVariable errs gives ${MethodCall/errs.getCompleteMessageHTML}, inserted with
        // the page reference as the element whose builder call is used.
        String text =
            StringUtil.strcat("${MethodCall/", errorVariable, ".getCompleteMessageHTML}");

        insertText(combinedErrorNode, text, pageReference, genContext);
    }

    public void invokeColumnCalculator(
        Leaf leaf,
        String calculator,
        String operation,
        String argument,
        String column1,
        String column2,
        String textBefore,
        String textAfter,
        PageLocation pageLocation,
        GenContext genContext) {

        // Needs the parent's ContainerOriginalDataSource property; without it nothing is
        // generated.
        String parentData = leaf.getParent().getStringProperty("ContainerOriginalDataSource", null);

        if (parentData != null) {
            Text text = new Text(leaf.getBuilderCall(), genContext);
            text.setPageLocation(pageLocation);

            WebApp webApp = leaf.getWebApp();
            parentData = webApp.generateIndirectReference(parentData, "XMLData");

            // The argument becomes a String-typed indirect reference and is inserted unquoted,
            // while calculator, leaf name and operation are inserted as quoted literals.
            argument = webApp.generateIndirectReference(argument, "String");

            StringBuffer buffer = new StringBuffer();
            // textBefore and textAfter surround the expression, e.g. calculator Sum, leaf Price
            // and operation total give textBefore${Java/...getColumnCalculatorResult("Sum",
            // "Price", "total", <arg>, <data>)}textAfter.
            buffer.append(textBefore);
            buffer.append(
                "${Java/com.valvatia.builderutilities.PageAutomationRuntime.getColumnCalculatorResult(\"");
            buffer.append(calculator);
            buffer.append("\", \"");
            buffer.append(leaf.getName());
            buffer.append("\", \"");
            buffer.append(operation);
            buffer.append("\", ");
            buffer.append(argument);
            buffer.append(", ");
            buffer.append(parentData);
            buffer.append(")}");
            buffer.append(textAfter);

            String textArg = buffer.toString();

            text.setText(textArg);
            text.invokeBuilder();
        }
    }

    public void invokeColumnCalculator(
        Leaf leaf,
        String varName,
        String textBefore,
        String textAfter,
        PageLocation pageLocation,
        GenContext genContext) {
        // Variant that calls calculateResult on a named variable; here the leaf name and the raw
        // parent data source are inserted without quoting or indirect-reference conversion.
        String parentData =
            leaf.getParent().getStringProperty(
                "ContainerOriginalDataSource",
                null);

        if (parentData != null) {
            Text text = new Text(leaf.getBuilderCall(), genContext);
            text.setPageLocation(pageLocation);

            StringBuffer buffer = new StringBuffer();
            buffer.append(textBefore);
            // E.g. varName calc and leaf Price give
            // ${MethodCall/calc.calculateResult(Price,<parent data>)} between the before and after
            // text.
            buffer.append("${MethodCall/");
            buffer.append(varName);
            buffer.append(".calculateResult(");
            buffer.append(leaf.getName());
            buffer.append(",");
            buffer.append(parentData);
            buffer.append(")}");
            buffer.append(textAfter);

            String textArg = buffer.toString();

            text.setText(textArg);
            text.invokeBuilder();
        }
    }

    public void constructErrorVariable(PageReference pageReference, String errorVariable) {
        WebApp webApp = pageReference.getWebApp();
        Page page = pageReference.getPage();

        String pageName = page.getName();
        // The init method name is _init_ plus the variable name, so a later page using the same
        // variable finds the same method.
        String initMethodName = new StringBuffer().append("_init_").append(errorVariable).toString();

        // First call for a variable creates it, gives it an init method from the empty template
        // and splices in readable names; later calls only splice this page's readable names into
        // the existing init method.
        if (webApp.getVariable(errorVariable) == null) {
            Variable errors =
                webApp.addLinkedObjectVariable(
                    errorVariable,
                    "com.valvatia.builderutilities.PageAutomationMessages");

            Method initMethod = webApp.addMethod(initMethodName);
            initMethod.setBody(INIT_METHOD_BODY);
            initMethod.setReturnType("com.valvatia.builderutilities.PageAutomationMessages");
            initMethod.addImport("com.valvatia.builderutilities.PageAutomationMessages");

            addSetReadableNameCalls(pageReference, initMethod);

            errors.setInstantiateMethod(initMethodName);

            // Create a method to clear the errors, if not already created.
            String clearMethodName = StringUtil.strcat("clear_", pageName, "_Errors");
            Method clearMethod = webApp.getMethod(clearMethodName);
            // Created only once; an existing method of that name is kept unchanged.
            if (clearMethod == null) {
                clearMethod = webApp.addMethod(clearMethodName);
                String clearMethodBody =
                    StringUtil.strcat(
                        "{\n  webAppAccess.callMethod(\"",
                        errorVariable,
                        ".clear\");\n}");
                clearMethod.setBody(clearMethodBody);
                clearMethod.setComment(Messages.getString("WebAppRuntimeAgent.0"));
            }
        } else {
            // Relies on the _init_ method created alongside the variable in the first branch.
            Method initMethod = webApp.getMethod(initMethodName);
            addSetReadableNameCalls(pageReference, initMethod);
        }

    }

    private void addSetReadableNameCalls(PageReference pageReference, Method initMethod) {
        String body = initMethod.getBody();
        // Cuts off the closing return text, appends the calls and then adds it back, so repeated
        // calls keep growing the body between the template halves.
        body = body.substring(0, body.length() - INIT_METHOD_BODY_END_LEN);

        StringBuffer buffer = new StringBuffer(body);

        ContentTreeWalker cw = new ContentTreeWalker(pageReference);
        // Walks every element the ContentTreeWalker visits from the page reference; only leaves
        // produce a call.
        for (Element element = cw.getCurrent(); element != null; element = cw.next()) {
            if (element instanceof Leaf) {
                buffer.append("    result.setReadableName(\"");
                buffer.append(element.getName());
                buffer.append("\", \"");

                String readableName = element.bestReadableName();
                if (readableName != null) {
                    // Quotes are escaped so the readable name stays one string literal; e.g. leaf
                    // Age with readable name Your Age appends result.setReadableName("Age", "Your
                    // Age");.
                    readableName = StringUtil.replace(readableName, "\"", "\\\"");
                }
                buffer.append(readableName);
                buffer.append("\");\n");
            }
        }

        buffer.append(INIT_METHOD_BODY_END);
        initMethod.setBody(buffer.toString());
    }


    // Do anything that requires a second pass before the content walking can take place.
    // In the WebApp Realm, this includes ordinal names

    public void preprocessDataPageReference(Container dataPageReference) {
        // no operation yet
    }

    // Return timing relative to final walk through prior to assembling pieces to indicate when to call into the
    // "javacode for each element" operation. Only an agent installed for the whole model (Data Page Agent
    // Modifier) is asked; after PostConstruction, so that the leaves that deferred builders add in
    // PostConstruction are generated too.
    public int finalProcessPageTiming() {
        return fpptAFTER_POSTCONSTRUCTION;
    }

    // Do any custom processing for a given piece of the page.
    // In the WebApp Realm no custom work is needed at this level for this operation.
    // Most of the functionality for this in the WebApp Realm is handled further up
    // when Containers create the action methods.
    protected void handleHTMLEventAction(
        Leaf leaf,
        BuilderInputs builderInputs,
        GenContext genContext) {
        // no operation required
    }

    // Create a method that adds a new row node under the container's parent data.

    public void createAddRowMethod(Container container) {
        // Create the method that will do the work
        WebApp webApp = container.getWebApp();
        // The method name is unique from the container name plus _Add, and the method takes no
        // arguments.
        String methodName = webApp.generateUniqueName(container.getName() + "_Add");
        Method method = webApp.addMethod(methodName);

        StringBuffer buffer = new StringBuffer();
        String parent = container.getParent().getAppliedDataSourceString();
        // The parent container's data source becomes an XMLData indirect reference assigned to a
        // local named parent.
        parent = webApp.generateIndirectReference(parent, "XMLData");

        buffer.append("{\n  IXml parent = ");
        buffer.append(parent);
        // The body adds one node named by the data source extension, e.g. extension Row gives
        // PageAutomationRuntime.addXmlNode(parent, "Row").
        buffer.append(";\n  PageAutomationRuntime.addXmlNode(parent, \"");
        buffer.append(container.getDataSourceExtension());
        buffer.append("\");\n}");
        // The import is needed because the generated body uses the short class name
        // PageAutomationRuntime.
        method.addImport("com.valvatia.builderutilities.PageAutomationRuntime");

        method.setBody(buffer.toString());
    }

    public void createRemoveRowMethod(
        Container container,
        String deleteMethodName,
        int constructDeleteMethod,
        boolean removeXml,
        String keyColumnName) {
        WebApp webApp = container.getWebApp();

        // Generated method takes an int ordinal; body steps run in this order: user delete call,
        // XML removal, paging refresh, each only when requested.
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\n");

        // Records whether the by-key branch already declared the local parent, so the removal step
        // does not declare it a second time, which would not compile.
        boolean parentVariableEstablished = false;

        // 1: call the user's delete method by ordinal, 2: by key
        if (constructDeleteMethod == DELETE_METHOD_BYORDINAL) {
            addCodeToCallUserDeleteByOrdinalMethod(container, buffer, deleteMethodName);
        } else if (constructDeleteMethod == DELETE_METHOD_BYKEY) {
            String parent = container.getParent().getAppliedDataSourceString();
            parent = webApp.generateIndirectReference(parent, "XMLData");
            buffer.append("  IXml parent = ");
            buffer.append(parent);
            buffer.append(";\n");
            parentVariableEstablished = true;

            // By key: the ordinal's node is located first and the user's method is called only
            // when it is found.
            buffer.append(
                "  IXml node = PageAutomationRuntime.locateXmlNode(parent, \"");
            buffer.append(container.getDataSourceExtension());
            buffer.append("\", ordinal);\n  if (node != null) {\n");

            container.addCodeToCallUserDeleteByKeyMethod(
                buffer,
                deleteMethodName,
                keyColumnName,
                "node");

            buffer.append("  }\n");
        }

        if (removeXml) {
            if (!parentVariableEstablished) {
                String parent = container.getParent().getAppliedDataSourceString();
                parent = webApp.generateIndirectReference(parent, "XMLData");
                buffer.append("  IXml parent = ");
                buffer.append(parent);
                buffer.append(";\n");
            }

            // A generated Java comment naming the counter variable; the newline appended next ends
            // that comment line.
            buffer.append(
                "  // Note that ordinal is a 1-based index to match with repeat loop counter, ");
            buffer.append(container.getCounterVarName());

            buffer.append("\n  PageAutomationRuntime.removeXmlNode(parent, \"");
            buffer.append(container.getDataSourceExtension());
            buffer.append("\", ordinal);\n");
        }

        // If there is paging, see if we need to refresh it now
        if (container.getDataPagingPageSize() != null) {
            // Paging refresh code is added only when a page size is configured.
            container.addCodeToRefreshPagingAsst(buffer);
        }

        buffer.append("}");

        //Now, create the method to be called from the row/ordinal delete buttons
        String methodName = container.getDeleteMethodName();
        // The method name comes from the container, not from deleteMethodName, which is the user
        // method called inside the body.
        Method method = webApp.addMethod(methodName);
        method.addArgument("ordinal", "int");
        method.addImport("com.valvatia.builderutilities.PageAutomationRuntime");
        method.setBody(buffer.toString());
    }

    public void addCodeToCallUserDeleteByOrdinalMethod(
        Container container,
        StringBuffer buffer,
        String deleteMethodName) {

        // Generated comment line; the newline appended after the call code is built ends it.
        buffer.append(
            "  // Note that ordinal is a 1-based index to match with repeat loop counter");

        // The ordinal is boxed in the generated code, giving e.g.
        // webAppAccess.callMethod("myDelete", new Integer(ordinal)); built through the container's
        // runtime agent.
        String[] args = { "new Integer(ordinal)" };

        String methodCallCode = container.getRuntimeAgent().createMethodCallCode(deleteMethodName, args);

        buffer.append("\n  ");
        buffer.append(methodCallCode);
        buffer.append(";\n");
    }

}
