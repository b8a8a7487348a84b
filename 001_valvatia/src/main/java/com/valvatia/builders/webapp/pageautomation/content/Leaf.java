/*
 * Models one data field on a generated page: it decides whether the field takes input or only
 * displays a value, picks the control that renders it, builds its HTML node with required-prompt
 * and validation-error markers, and emits JSP through the runtime agent. The input/output type
 * comes from the read-only flag, explicit settings, element properties or the node's tag. The
 * control type then comes from an applied builder ID, from the tag, from enumeration values or a
 * lookup table, or from a "boolean" type. Both choices are written back to their fields, so later
 * reads return the cached value unless a setter overwrites it. Formatter, translator and validator
 * expressions are kept as Java source strings. clone and the copy methods carry the leaf-specific
 * state over to another Leaf.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.FormatData;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.ValidationData;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.FormatDataImpl;
import com.valvatia.webapp.structures.ValidationDataImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Leaf extends Element implements DataDefinitionLeaf, PageDataLeaf {

	/**
	 * setPageElementBuilderAPI and setPageElementBuilder each clear the other's fields, so those
	 * two setters never leave both api and builderDefID set. chooseControlType also sets
	 * builderDefID and clears api when an applied builder ID is not one of the known builders.
	 */
	protected PageElementBuilderAPI api                           = null;
	protected BuilderInputs         builderInputs                 = null;
	protected String                builderDefID                  = null;

	public final PageElementBuilderAPI getPageElementBuilderAPI() {
		return api;
	}
	
	public final BuilderInputs getPageElementBuilderInputs() {
		return builderInputs;
	}

	/**
	 * When no other rule picks a control, a non-null list makes chooseControlType use the EnumType
	 * property, with CT_SELECT as the default. copyLeafProps hands the same list reference to the
	 * copy.
	 */
	protected List                  enumerationValues = null;
    
	public final List getEnumerationValues() {
		return enumerationValues;
	}

	public final void setEnumerationValues(List vals) {
		enumerationValues = vals;
	}

	/**
	 * Starts as IOT_UNKNOWN; chooseInputOutputType replaces it with IOT_INPUT or IOT_DISPLAY the
	 * first time it runs. setInputOutputType refuses input values while the leaf is read-only.
	 */
	protected int    inputOutputType                             = IOT_UNKNOWN;

	public final int getInputOutputType() {
		return inputOutputType;
	}

	protected boolean isReadOnly                                 = false;

	public final boolean getIsReadOnly() {
		return isReadOnly;
	}

	public final void setIsReadOnly(boolean b) {
		isReadOnly = b;
	}

	/**
	 * Holds CT_UNKNOWN until chooseAndLockControlType stores the result of chooseControlType;
	 * after that, the stored value is returned without being recomputed.
	 */
	protected int controlType                                    = CT_UNKNOWN;

	public final int getInternalControlType() {
		return controlType;
	}

	public final void setControlType(int i) {
		controlType = i;
	}

	/**
	 * chooseEnumerationOptions normalizes this to EO_HTML, EO_SCHEMA, EO_SPECIAL or EO_MERGE and
	 * stores the result.
	 */
	protected int enumOptions                             = EO_UNKNOWN;

	public final int getEnumOptions() {
		return enumOptions;
	}

	public final void setEnumOptions(int i) {
		enumOptions = i;
	}

	/**
	 * setFormatterInfo sets these in variable/expression pairs. Each expression is already Java
	 * source produced by evaluateExpressionAndArg. hasValidation needs both validate fields to be
	 * non-null.
	 */
	protected String          formatterVariable        = null;
	protected String          translateVariable        = null;
	protected String          validateVariable         = null;
	protected String          formatExpr               = null;
	protected String          translateExpr            = null;
	protected String          validateExpr             = null;

	public final String getFormatterVariable() {
		return formatterVariable;
	}

	public final String getTranslateVariable() {
		return translateVariable;
	}

	public final String getValidateVariable() {
		return validateVariable;
	}

	public final String getFormatExpr() {
		return formatExpr;
	}

	public final String getTranslateExpr() {
		return translateExpr;
	}

	public final String getValidateExpr() {
		return validateExpr;
	}

	protected String             initialValue                           = null;

	public final String getInitialValue() {
		return initialValue;
	}

	public final void setInitialValue(String s) {
		initialValue = s;
	}

	/**
	 * setIsSpecialCounter(true) also forces a read-only text output with no label.
	 */
	protected boolean isSpecialCounter = false;

	public final boolean getIsSpecialCounter() {
		return isSpecialCounter;
	}

	private boolean isKeyField 							 = false;

	public boolean getIsKeyField() {
		return isKeyField;
	}

	public void setIsKeyField(boolean b) {
		isKeyField = b;
	}

	/**
	 * Both are created lazily by their getters. copyLeafProps gives the copy new instances rather
	 * than sharing these.
	 */
	private ValidationDataImpl validationData = null;
	private FormatDataImpl formatData = null;

	public Leaf(WebApp webApp, BuilderCall builderCall, Container parent, String name, String type) {
		super(webApp, builderCall, parent, name, type);
	}

	/**
	 * A DISPLAY_NONE leaf yields null and builds nothing. Type info is added before any control
	 * choice, so the checks below see what it sets.
	 */
	public IXml generateNode(IXml wrapper) {
		// If this leaf doesn't really want to be in the UI, don't put it there...
		if (displayMode == DISPLAY_NONE)
			return null;
		updateTypeInfo();
		// The override replaces the given wrapper unless that wrapper already sits directly inside
		// the override element; for example, a row whose parent is the override is kept as it is.
		IXml wrapperOverride = getXmlProperty("ParentNodeOverride", null);
		if (wrapperOverride != null ) {
			if (wrapper == null || wrapper.getParentElement() != wrapperOverride)
				wrapper = wrapperOverride;
		}
		// A hidden input gets no label row and no validation markers. An existing node is renamed
		// to INPUT instead of being rebuilt.
		if (chooseAndLockControlType() == CT_HIDDEN_INPUT_SPECIAL) {
			if (node == null)
				node = createNode(wrapper, "INPUT", "", SN_ALWAYS);
			else
				node.setName("INPUT");
			node.setAttribute("type", "hidden");
		} else {
			// With no node yet, a label/data table row is built. With an existing node, the label
			// text is only re-inserted when TranslateHTMLLabels is set.
			if (node == null)
				node = constructTwoColumnNode(wrapper);
			else
				if (getLabelNode() != null && getBooleanProperty("TranslateHTMLLabels", false))
					getRuntimeAgent().insertText(getLabelNode(), getLabel(), this, null);
			findOrGenerateValidationNodes();
		}
		return node;
	}
	
	private boolean typeInfoUpdated = false;
	
	/**
	 * The flag makes this run at most once per leaf, even though both generateNode and
	 * hasValidation call it. Schema-based validation inference is on unless
	 * inferTypeValidationFromSchema is false.
	 */
	protected void updateTypeInfo() {
		if (!typeInfoUpdated) {
			typeInfoUpdated = true;
	        boolean inferTypeValidation = getBooleanProperty("inferTypeValidationFromSchema", true);
	        AutomationHelper.addTypeInfoToLeaf(this, getType(), inferTypeValidation);
		}
	}
	
	/**
	 * Only input leaves get markers; display leaves drop any required-prompt node. A required
	 * prompt is skipped for checkboxes and for optional fields (minOccurs 0). An existing page
	 * element named after the field is reused first; for field "city" that name is
	 * "city_RequiredPrompt". Otherwise createRelative places a new one, and the default placement
	 * 0 creates nothing.
	 */
	protected void findOrGenerateValidationNodes() {
		if (node == null)
			return;
		if (chooseInputOutputType() == IOT_INPUT) {
			String visName = getNodeName();
			if (chooseAndLockControlType() != CT_CHECKBOX && minOccurs != 0) {
				String requiredPromptName = visName + "_RequiredPrompt";
				if (requiredPromptNode == null) {
					requiredPromptNode = AutomationHelper.findNamedElementOnPage(getPage(), requiredPromptName);
				}
				if (requiredPromptNode == null) {
					int where = getIntProperty("RequiredPromptPlacement", 0);
					requiredPromptNode = createRelative(where, requiredPromptName, "Required");
				}
				if (requiredPromptNode != null) {
					String requiredPromptText = getStringProperty("RequiredPrompt", "*");
					// Prompt text without "${" is literal: the node's content is replaced by it
					// (default "*") and the field is cleared. Text containing "${" leaves the node
					// held in requiredPromptNode.
					if (requiredPromptText.indexOf("${") == -1) {
						// no automation code in this one, so we'll remove the fluff
						requiredPromptNode.removeChildren();
						requiredPromptNode.setText(requiredPromptText);
						requiredPromptNode = null; 
					} 
				}
			} else {
				requiredPromptNode = null;
			}
			// The validation-error marker follows the same pattern: it looks for
			// "<name>_ValidationError" on the page, then falls back to ValidationErrorPlacement,
			// which creates nothing when the placement is 0.
			if (hasValidation()) {
				String validateErrorName = visName + "_ValidationError";
				if (validateErrorNode == null) {
					validateErrorNode = AutomationHelper.findNamedElementOnPage(getPage(), validateErrorName);
				}
				if (validateErrorNode == null) {
					int where = getIntProperty("ValidationErrorPlacement", 0);
					validateErrorNode = createRelative(where, validateErrorName, "ErrorMessage");
				}
			}
		} else {
			requiredPromptNode = null;
		}
	}
	
	/**
	 * This also becomes true once getValidationData has been called, because that call creates
	 * validationData.
	 */
	public boolean hasValidation() {
		updateTypeInfo();
		return (validateVariable != null && validateExpr != null) || validationData != null;
	}

	/**
	 * Placement 1 inserts the SPAN before the node and 2 inserts it after. Placement 3 gives SPAN,
	 * BR, node. Placement 4 first inserts the SPAN after the node and then a BR before the SPAN,
	 * giving node, BR, SPAN. With placement 0 or no parent element, the result is null.
	 */
	protected IXml createRelative(int where, String nodeName, String className) {
		IXml result = null;
		IXml parent = node.getParentElement();
		if (parent != null && where != 0) {
			result = XmlUtil.create("SPAN");
			result.setAttribute("name", nodeName);
			result.setAttribute("class", className);
			switch (where) {
				case 1: // Before
					parent.insertBefore(result, node);
					break;
				case 2: // After
					parent.insertBefore(result, node.getNextSiblingElement());
					break;
				case 3: // Above
					parent.insertBefore(result, node);
					parent.insertBefore(XmlUtil.create("BR"), node);
					break;
				case 4: // Below
					parent.insertBefore(result, node.getNextSiblingElement());
					parent.insertBefore(XmlUtil.create("BR"), result);
					break;
			}
		}
		return result;
	}
	
	/**
	 * Setting the API object clears the builder ID and inputs, so the two ways of naming the
	 * builder are not mixed.
	 */
	public void setPageElementBuilderAPI(PageElementBuilderAPI api) {
		this.api = api;
		builderDefID = null;
		builderInputs = null;
	}
	
	/**
	 * The counterpart of setPageElementBuilderAPI: storing an ID and inputs clears the API object.
	 */
	public void setPageElementBuilder(String builderDefID, BuilderInputs builderInputs) {
		this.builderDefID = builderDefID;
		this.builderInputs = builderInputs;
		api = null;
	}
	
	/**
	 * The runtime agent writes the element's JSP first. Column sorting is added only when
	 * ColumnSortType is set, a label node exists and the element is not post-generated. A summary
	 * cell needs ColumnSummaryNode; ColumnSummaryStandardVariable takes precedence, and the custom
	 * calculator runs only when both ColumnSummary and ColumnSummaryOperation are set. The method
	 * always returns true.
	 */
	public boolean generateJSP(GenContext genContext, String nameMorphSuffix) {
		RuntimeAgent agent = getRuntimeAgent();
		agent.generateJSP(this, genContext, nameMorphSuffix);
		String columnSortType = getStringProperty("ColumnSortType", null);
		boolean postGen = getBooleanProperty("IsPostGeneratedElement", false);
		if (columnSortType != null && getLabelNode() != null && !postGen) {
			agent.invokeColumnSorting(this, columnSortType, genContext);
		}
		IXml calcElement = getXmlProperty("ColumnSummaryNode", null);
		if (calcElement != null) {
			PageLocation calcPageLocation = PageLocationConstructor.createPageLocation(getPage(), calcElement);
			String calcVar = getStringProperty("ColumnSummaryStandardVariable", null);
			if (calcVar != null) {
				String textBefore = getStringProperty("ColumnSummaryTextBefore", "");
				String textAfter = getStringProperty("ColumnSummaryTextAfter", "");
				agent.invokeColumnCalculator(this, calcVar, textBefore, textAfter, calcPageLocation, genContext);
			} else {
				String calc = getStringProperty("ColumnSummary", null);
				String operation = getStringProperty("ColumnSummaryOperation", null);
				if (calc != null && operation != null) {
					String argument = getStringProperty("ColumnSummaryArgument", "");
					String textBefore = getStringProperty("ColumnSummaryTextBefore", "");
					String textAfter = getStringProperty("ColumnSummaryTextAfter", "");
					String column1 = getStringProperty("ColumnSummaryColumn1", "");
					String column2 = getStringProperty("ColumnSummaryColumn2", "");
					agent.invokeColumnCalculator(this, calc, operation, argument, column1, column2, textBefore, textAfter, calcPageLocation, genContext);
				}
			}
		}
		return true;
	}

	/**
	 * The result reads like "Leaf name:  ...  (data entry: <control>)", followed by any formatter,
	 * validation and translator lines and the enumeration values in braces. Reading the mode and
	 * control text resolves and stores both types.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("Leaf ");
		result.append(name);
		result.append(":  ");
		result.append("  ");
		result.append(super.toString());
		if (isReadOnly)
			result.append("  (read only: ");
		else if (chooseInputOutputType() == IOT_INPUT)
			result.append("  (data entry: ");
		else
			result.append("  (display: ");
		result.append(chooseControlTypeText());
		switch (controlType) {
			case CT_LINK:
			case CT_BUTTON:
			case CT_IMAGEBUTTON: {
				String action = getStringProperty("Action", null);
				if (action != null) {
					result.append(" --> ");
					result.append(action);
				}
				break;
			}
		}
		result.append(")");
		if (formatterVariable != null) {
			result.append("\n  Formatter -- Variable: ");
			result.append(formatterVariable);
			result.append("  Expression: ");
			result.append(formatExpr);
		}
		if (validateVariable != null) {
			result.append("\n  Validation -- Variable: ");
			result.append(validateVariable);
			result.append("  Expression: ");
			result.append(validateExpr);
		}
		if (translateVariable != null) {
			result.append("\n  Translator -- Variable: ");
			result.append(translateVariable);
			result.append("  Expression: ");
			result.append(translateExpr);
		}
		if (enumerationValues != null) {
			result.append("  {");
			Iterator iter = enumerationValues.iterator();
			while (iter.hasNext()) {
				Object item = iter.next();
				result.append(item.toString());
				if (iter.hasNext())
					result.append(", ");
			}
			result.append("}");
		}
		return result.toString();
	}

	/**
	 * The tag comparison ignores case, so "SELECT" and "select" both count as input tags.
	 */
	public static boolean isInputType(String tag) {
		return tag.equalsIgnoreCase("input") || tag.equalsIgnoreCase("select") || tag.equalsIgnoreCase("textarea");
	}

	/**
	 * Precedence runs: read-only forces display, then the stored field, then the InputOutputType
	 * property, then the node's tag. For example, an unset leaf on a TEXTAREA node becomes
	 * IOT_INPUT. Every value other than IOT_INPUT, including IOT_PARTIALLY_MANAGED_INPUT,
	 * collapses to IOT_DISPLAY, and the result is stored.
	 */
	protected int chooseInputOutputType() {
		int result = inputOutputType;
		if (isReadOnly)
			result = IOT_DISPLAY;
		if (result == IOT_UNKNOWN)
			result = getIntProperty("InputOutputType", IOT_UNKNOWN);
		if ((result == IOT_UNKNOWN || result == IOT_INFER) && node != null) {
			String tag = node.getName();
			if (isInputType(tag))
				// We're in an input tag
				result = IOT_INPUT;
			else
				result = IOT_DISPLAY;
		}
		if (result != IOT_INPUT)
			// We do this to be resilient to getting invalid values in the inputOutputType attribute
			result = IOT_DISPLAY;
		inputOutputType = result;
		return result;
	}

	/**
	 * Returns null when the resolved constant falls outside controlTypeText, for example
	 * CT_UNKNOWN if it is negative.
	 */
	public String chooseControlTypeText () {
		String result = null;
		int controlType = chooseAndLockControlType();
		if (controlType >= 0 && controlType < controlTypeText.length)
			result = controlTypeText[controlType];
		return result;
	}

	/**
	 * The first resolved type is stored, so later property changes do not alter it unless
	 * setControlType overwrites the field.
	 */
	public int chooseAndLockControlType () {
		if (controlType == CT_UNKNOWN)
			controlType = chooseControlType();
		return controlType;
	}

	public ValidationData getValidationData() {
		if (validationData == null)
			validationData = new ValidationDataImpl(this);
		return validationData;
	}
	
	public FormatData getFormatData() {
		if (formatData == null)
			formatData = new FormatDataImpl();
		return formatData;
	}
	
	/**
	 * The required flag reaches validationData only if it already exists; a ValidationDataImpl
	 * created later does not receive it here.
	 */
	public void setIsRequired(boolean required) {
		super.setIsRequired(required);
		if (validationData != null)
			validationData.setRequired(required);
	}

	/**
	 * A lookup table counts only when OptionsSource is set and is not "None". With no explicit
	 * type, the applied builder ID defaults to the data-entry or display control according to the
	 * input/output type, and builderInputs is replaced by the matching inputs. An ID that matches
	 * no known builder becomes CT_SPECIAL and is kept as builderDefID.
	 */
	protected int chooseControlType () {
		int result = controlType;
		boolean infer = getBooleanProperty("InferInputType", true);
		boolean hasLookupTable = false;
		String lookupTable = getStringProperty("OptionsSource", null);
		if (lookupTable != null && !lookupTable.equals("None"))
			hasLookupTable = true;
		int iot = chooseInputOutputType();
		if (result == CT_UNKNOWN) {
			if (userAppliedControlType == null) {
				if (iot == IOT_INPUT) {
					userAppliedControlType = dataEntryControlType;
					builderInputs = dataEntryBuilderInputs;
				} else {
					userAppliedControlType = displayControlType;
					builderInputs = displayBuilderInputs;
				}
			}
			result = translateStringControlTypeToInt(userAppliedControlType);
			if (result == CT_UNKNOWN && userAppliedControlType != null) {
				result = CT_SPECIAL;
				builderDefID = userAppliedControlType;
				api = null;
			}
		}
		// Display leaves default to text output, or to an image when inference is on and the node
		// is an img tag.
		if (result == CT_UNKNOWN && iot == IOT_DISPLAY) {
			result = CT_TEXTOUTPUT;
			if (infer && node != null)
				if (node.getName().equalsIgnoreCase("img"))
					result = CT_IMAGE;
		}
		// Inference from the tag covers input, textarea and select. An input without a type
		// attribute, or with an unlisted type, stays unknown here and falls through to text input
		// below.
		if (result == CT_UNKNOWN && infer && node != null) {
			String tag = node.getName();
			if (tag.equalsIgnoreCase("input")) {
				String type = node.getAttribute("type");
				if (type != null && type.length() != 0) {
					if (type.equalsIgnoreCase("checkbox"))
						result = CT_CHECKBOX;
					else if (type.equalsIgnoreCase("radio"))
						result = CT_RADIO_BUTTON_SPECIAL;
					else if (type.equalsIgnoreCase("text"))
						result = CT_TEXTINPUT;
					else if (type.equalsIgnoreCase("password"))
						result = CT_PASSWORDINPUT;
					else if (type.equalsIgnoreCase("hidden"))
						result = CT_HIDDEN_INPUT_SPECIAL;
				}
				//  If no input type is specified, it will still default to text.
			} else if (tag.equalsIgnoreCase("textarea"))
				result = CT_TEXTAREA;
			else if (tag.equalsIgnoreCase("select"))
				result = CT_SELECT;
			// A select is downgraded to a text input when there are no enumeration values, no
			// lookup table, and the options come only from the schema.
			if ((result == CT_SELECT || result == CT_RADIO)
				 && enumerationValues == null && chooseEnumerationOptions() == EO_SCHEMA && !hasLookupTable)
				result = CT_TEXTINPUT;
		}
		// The fallbacks apply in order: enumeration values or a lookup table give EnumType
		// (default CT_SELECT); a type of "boolean" or "Boolean" gives a checkbox; anything else
		// gives a text input.
		if (result == CT_UNKNOWN && (enumerationValues != null || hasLookupTable))
			result = getIntProperty("EnumType", CT_SELECT);
		else if (result == CT_UNKNOWN && type != null && (type.equals("boolean") || type.equals("Boolean")))
			result = CT_CHECKBOX;
		else if (result == CT_UNKNOWN) {
			result = CT_TEXTINPUT;
		}
		// Checkboxes and single radio buttons become optional, so findOrGenerateValidationNodes
		// creates no required prompt for them.
		if (result == CT_CHECKBOX || result == CT_RADIO_BUTTON_SPECIAL)
			setMinOccurs(0);
		return result;
	}

	/**
	 * Defaults to EO_MERGE when neither the field nor the EnumeratedOptions property gives a
	 * value. Any unrecognized number also becomes EO_MERGE, and the result is stored.
	 */
	protected int chooseEnumerationOptions () {
		int result = enumOptions;
		if (result == EO_UNKNOWN)
			result = getIntProperty("EnumeratedOptions", EO_MERGE);
		if (result != EO_HTML && result != EO_SCHEMA && result != EO_SPECIAL)
			result = EO_MERGE;
		enumOptions = result;
		return result;
	}
	
	/**
	 * Maps builder IDs to control constants by exact, case-sensitive match; null or an unmatched
	 * ID gives CT_UNKNOWN.
	 */
	private static int translateStringControlTypeToInt(String type) {
		int result = CT_UNKNOWN;
		if (type != null) {
			if (type.equals("controltype.blank"))
				result = CT_BLANK;
			else if (type.equals("com.valvatia.builders.webapp.ButtonBuilder"))
				result = CT_BUTTON;
			else if (type.equals("com.valvatia.builders.webapp.CheckBoxBuilder"))
				result = CT_CHECKBOX;
			else if (type.equals("com.valvatia.builders.webapp.HiddenInputBuilder"))
				result = CT_HIDDEN_INPUT_SPECIAL;
			else if (type.equals("controltype.HiddenWithText"))
				result = CT_HIDDEN_WITH_TEXT;
			else if (type.equals("com.valvatia.builders.webapp.ImageBuilder"))
				result = CT_IMAGE;
			else if (type.equals("com.valvatia.builders.webapp.ImageButtonBuilder"))
				result = CT_IMAGEBUTTON;
			else if (type.equals("com.valvatia.builders.webapp.LinkBuilder"))
				result = CT_LINK;
			else if (type.equals("com.valvatia.builders.webapp.PasswordBuilder"))
				result = CT_PASSWORDINPUT;
			else if (type.equals("com.valvatia.builders.webapp.RadioButtonGroupBuilder"))
				result = CT_RADIO;
			else if (type.equals("com.valvatia.builders.webapp.RadioButtonBuilder"))
				result = CT_RADIO_BUTTON_SPECIAL;
			else if (type.equals("com.valvatia.builders.webapp.SelectBuilder"))
				result = CT_SELECT;
			else if (type.equals("com.valvatia.builders.webapp.TextAreaBuilder"))
				result = CT_TEXTAREA;
			else if (type.equals("com.valvatia.builders.webapp.TextInputBuilder"))
				result = CT_TEXTINPUT;
			else if (type.equals("com.valvatia.builders.webapp.TextBuilder"))
				result = CT_TEXTOUTPUT;
		}
		return result;
	}

	/**
	 * Emits Java source for a name. For name "qty" and suffix "idx" the output is
	 * StringUtil.strcat("qty", idx); with a null suffix it is just the quoted literal "qty".
	 */
	public static void addNameWithSuffix(StringBuffer buffer, String name, String requestInputsSuffix) {
		if (requestInputsSuffix == null) {
			buffer.append('"');
			buffer.append(name);
			buffer.append('"');
		} else {
			buffer.append("StringUtil.strcat(\"");
			buffer.append(name);
			buffer.append("\", ");
			buffer.append(requestInputsSuffix);
			buffer.append(")");
		}
	}

	protected void addAssignmentCode(StringBuffer buffer, String dataRootName, String valueStr) {
		String dse = getDataSourceExtension();
		if (isRepeated()) {
			buffer.append("PageAutomationRuntime.parseCommaSeparatedList(");
			buffer.append(dataRootName);
			buffer.append(", \"");
			buffer.append(dse);
			buffer.append("\", ");
			buffer.append(valueStr);
			buffer.append(");\n");
		} else if (dse != null && dse.length() != 0) {
			if (dse.startsWith("@")) {
				buffer.append(dataRootName);
				buffer.append(".setAttribute(\"");
				buffer.append(dse.substring(1));
				buffer.append("\", ");
				buffer.append(valueStr);
				buffer.append(");\n");
			} else {
				buffer.append(dataRootName);
				buffer.append(".setText(\"");
				buffer.append(dse);
				buffer.append("\", ");
				buffer.append(valueStr);
				buffer.append(");\n");
			}
		} else {
			buffer.append(dataRootName);
			buffer.append(".setText(");
			buffer.append(valueStr);
			buffer.append(");\n");
		}
	}

	/**
	 * Passes null for every argument, so each expression is quoted as it stands without an
	 * appended argument.
	 */
	public void setFormatterInfo(String variable, String formatExpr, String translateExpr, String validateExpr) {
		setFormatterInfo(variable, formatExpr, null, translateExpr, null, validateExpr, null);
	}

	/**
	 * One variable name serves all three pairs. A null or empty expression leaves that pair's
	 * earlier values unchanged.
	 */
	public void setFormatterInfo(String variable, String formatExpr, String formatArg, String translateExpr, String translateArg, String validateExpr, String validateArg) {
		if (formatExpr != null && formatExpr.length() != 0) {
			this.formatterVariable = variable;
			this.formatExpr = evaluateExpressionAndArg(formatExpr, formatArg);
		}
		if (translateExpr != null && translateExpr.length() != 0) {
			this.translateVariable = variable;
			this.translateExpr = evaluateExpressionAndArg(translateExpr, translateArg);
		}
		if (validateExpr != null && validateExpr.length() != 0) {
			this.validateVariable = variable;
			this.validateExpr = evaluateExpressionAndArg(validateExpr, validateArg);
		}
	}

	/**
	 * Returns Java source text. An expression ending in "(" gets its argument and a closing
	 * parenthesis: "fmt(" with arg "2" gives the literal "fmt(2)". An argument containing "${"
	 * becomes an indirect reference joined at runtime by a strcat call. Other expressions are
	 * wrapped in quotes unless they already start with one.
	 */
	private String evaluateExpressionAndArg(String expression, String arg) {
		String result;
		if (expression.endsWith("(")) {
			if (arg != null && arg.indexOf("${") != -1) {
				arg = webApp.generateIndirectReference(arg, "String");
				result = StringUtil.strcat("com.valvatia.util.StringUtil.strcat(\"", expression, "\", ", arg, ", \")\")");
			} else
				result = StringUtil.strcat("\"", expression, arg, ")\"");
		} else {
			if (expression.startsWith("\""))
				result = expression;
			else
				result = StringUtil.strcat("\"", expression, "\"");
		}
		return result;
	}

	public boolean hasInputFields() {
		return chooseInputOutputType() == IOT_INPUT;
	}
	
	public boolean hasValidatedInputFields() {
		return hasInputFields() && hasValidation();
	}

	/**
	 * A leaf is not a container, so it adds its name only when containers are not the only ones
	 * requested.
	 */
	public void addElementNames(List list, String prefix, boolean containersOnly) {
		if (!containersOnly)
			super.addElementNames(list, prefix, containersOnly);
	}
	
	/**
	 * Passing false clears only the flag; the control type, read-only state and labels set by an
	 * earlier true are left as they are.
	 */
	public void setIsSpecialCounter(boolean b) {
		isSpecialCounter = b;
		if (isSpecialCounter) {
			controlType = CT_TEXTOUTPUT;
			inputOutputType = IOT_DISPLAY;
			setIsReadOnly(true);
			setLabel(null);
			setDefaultLabel(null);
		}
	}

	/**
	 * Builds nothing unless shouldBuildUI is true; a PageGenerator property gets the first chance
	 * to build the leaf. Otherwise it makes a table row holding a label cell (unless
	 * GenerateLabels is false, in which case the data cell spans two columns) and a data cell with
	 * the SPAN that becomes node. Required-prompt and error cells go before the data cell for
	 * placement 5 and after it for placement 6.
	 */
	protected IXml constructTwoColumnNode(IXml table) {
		if (shouldBuildUI()) {		
			PageGenerationAgent pageGen = (PageGenerationAgent) getProperty("PageGenerator");
			boolean constructionComplete = false;
			if (pageGen != null)
				constructionComplete = pageGen.buildLeafInWrapper(this, table);
			if (!constructionComplete) {
				HTMLClassNameGenerator gen = getHTMLClassNameGenerator();
				int reqPlacement = getRequiredPromptPlacement();
				int errPlacement = getValidationErrorPlacement();
				IXml wrapper = createNode(table, "TR", null, 0);
				boolean generateLabels = getBooleanProperty("GenerateLabels", true);
				if (generateLabels) {
					labelNode = createTD(wrapper, "label", false, SN_USUALLY);
					getRuntimeAgent().insertText(labelNode, getLabel(), this, null);
					gen.addClassName(labelNode, "label");
				}
				if (reqPlacement == 5)
					constructReqNode(wrapper, gen);
				if (errPlacement == 5)
					constructErrNode(wrapper, gen);
				IXml tdNode = createTD(wrapper, "cell", false, SN_RARELY);
				if (!generateLabels)
					tdNode.setAttribute("colspan", "2");
				node = createSPAN(tdNode, "", SN_ALWAYS);
				if (reqPlacement == 6)
					constructReqNode(wrapper, gen);
				if (errPlacement == 6)
					constructErrNode(wrapper, gen);
				gen.addClassName(node, "outputData");
			}
		}
		return node;
	}

	/**
	 * Storing the SPAN in requiredPromptNode lets findOrGenerateValidationNodes skip its page
	 * lookup and relative placement.
	 */
	private void constructReqNode(IXml wrapper, HTMLClassNameGenerator gen) {
		IXml reqTD = createTD(wrapper, "_RequiredPromptCell", false, SN_RARELY);
		requiredPromptNode = createSPAN(reqTD, "_RequiredPrompt", SN_USUALLY);
		gen.addClassName(requiredPromptNode, "required");
	}

	/**
	 * Storing the SPAN in validateErrorNode lets findOrGenerateValidationNodes find it already set
	 * and skip creating another.
	 */
	private void constructErrNode(IXml wrapper, HTMLClassNameGenerator gen) {
		IXml reqTD = createTD(wrapper, "_ValidationErrorCell", false, SN_RARELY);
		validateErrorNode = createSPAN(reqTD, "_ValidationError", SN_USUALLY);
		gen.addClassName(validateErrorNode, "errorMessage");
	}

	/**
	 * Cached from the node's name attribute, falling back to getName() when that attribute is
	 * missing or empty; node must be non-null on the first call.
	 */
	private String nodeName = null;
	
	protected String getNodeName() {
		if (nodeName == null) {
			nodeName = node.getAttribute("name");
			if (nodeName == null || nodeName.length() == 0)
				nodeName = getName();
		}
		return nodeName;
	}

	/**
	 * Data-entry and display controls are kept as separate builder ID/inputs pairs; the
	 * single-argument setters below clear the stored inputs along with changing the ID.
	 */
	String dataEntryControlType = null;
	String displayControlType = null;
	String userAppliedControlType = null;
	BuilderInputs dataEntryBuilderInputs = null;
	BuilderInputs displayBuilderInputs = null;

	public String getDataEntryControlType() { return dataEntryControlType; }
	public void setDataEntryControlType(String builderDefID) {
		this.dataEntryControlType = builderDefID;
		dataEntryBuilderInputs = null;
	}
	public String getDisplayControlType() { return displayControlType; }
	public void setDisplayControlType(String builderDefID) {
		this.displayControlType = builderDefID;
		displayBuilderInputs = null;
	}

	public BuilderInputs getDataEntryBuilderInputs() { return dataEntryBuilderInputs; }
	public BuilderInputs getDisplayBuilderInputs() { return displayBuilderInputs; }

	public void setDataEntryControl(String builderDefID, BuilderInputs builderInputs) {
		this.dataEntryControlType = builderDefID;
		this.dataEntryBuilderInputs = builderInputs;
	}
	public void setDisplayControl(String builderDefID, BuilderInputs builderInputs) {
		this.displayControlType = builderDefID;
		this.displayBuilderInputs = builderInputs;
	}

	/**
	 * An applied control wins; otherwise the stored inputOutputType picks the control, and any
	 * value other than IOT_DISPLAY, including IOT_UNKNOWN, selects the data-entry control.
	 */
	public String getControlType() {
		String result = userAppliedControlType;
		if (result == null) {
			if (getInputOutputType() == IOT_DISPLAY)
				result = displayControlType;
			else
				result = dataEntryControlType;
		}
		return result;
	}
	
	/**
	 * Uses the same selection rule as getControlType, but starts from builderInputs, which
	 * chooseControlType may already have filled.
	 */
	public BuilderInputs getControlBuilderInputs() {
		BuilderInputs result = builderInputs;
		if (result == null) {
			if (getInputOutputType() == IOT_DISPLAY)
				result = displayBuilderInputs;
			else
				result = dataEntryBuilderInputs;
		}
		return result;
	}

	public void setControl(String builderDefID, BuilderInputs builderInputs) {
		this.userAppliedControlType = builderDefID;
		this.builderInputs = builderInputs;
	}

	/**
	 * Unlike setControl, this leaves builderInputs unchanged.
	 */
	public void setControlType(String builderDefID) {
		this.userAppliedControlType = builderDefID;
	}

	/**
	 * A modifier call can go into the data-entry list, the display list, both, or neither; each
	 * list is created on first use.
	 */
	public void addModifierBuilder(IXml modifierBuilderCall, boolean useWhenDataEntry, boolean useWhenDisplayOnly) {
		if (useWhenDataEntry) {
			Collection coll = getCollection("ModifiersListDataEntry", true);
			coll.add(modifierBuilderCall);
		}
		if (useWhenDisplayOnly) {
			Collection coll = getCollection("ModifiersListDisplayOnly", true);
			coll.add(modifierBuilderCall);
		}
	}

	public void addModifierBuilder(IXml modifierBuilderCall) {
		Collection coll = getCurrentModifiersList(true);
		coll.add(modifierBuilderCall);
	}

	/**
	 * Chooses the list from the stored input/output type; only IOT_DISPLAY selects the display
	 * list.
	 */
	public Collection getCurrentModifiersList(boolean create) {
		String key = "ModifiersListDataEntry";
		if (getInputOutputType() == IOT_DISPLAY)
			key = "ModifiersListDisplayOnly";
		return getCollection(key, create);
	}

	/**
	 * With create false, this may return null. With create true, a missing list is replaced by a
	 * new ArrayList stored as a local property.
	 */
	public Collection getCollection(String key, boolean create) {
		Collection coll = (Collection) getProperty(key);
		if (create && coll == null) {
			coll = new ArrayList();
			putLocalProperty(key, coll);
		}
		return coll;
	}
	
	/**
	 * Rejects an input type on a read-only leaf with a RuntimeException naming the element;
	 * display types are always accepted.
	 */
	public final void setInputOutputType(int i) {
		if (isReadOnly && (i == IOT_INPUT || i == IOT_PARTIALLY_MANAGED_INPUT))
			throw new RuntimeException("Attempting to set read-only field to be an input type in element " + getName());
		inputOutputType = i;
	}

	/**
	 * The clone has no parent container.
	 */
	public Object clone() {
		Leaf result = new Leaf(webApp, builderCall, null, name, type);
		copyTo(result);
		return result;
	}

	protected void copyTo(Element element) {
		super.copyTo(element);
		copyLeafProps(element);
	}

	public void copyPropertiesTo(Element element) {
		super.copyPropertiesTo(element);
		copyLeafProps(element);
	}

	/**
	 * Throws ClassCastException if element is not a Leaf. Control choices, enumeration data and
	 * flags are copied; the applied control, locked control type and resolved input/output type
	 * are not copied by this method.
	 */
	private void copyLeafProps(Element element) {
		Leaf otherLeaf = (Leaf) element;
		otherLeaf.setDataEntryControl(dataEntryControlType, dataEntryBuilderInputs);
		otherLeaf.setDisplayControl(displayControlType, displayBuilderInputs);
		otherLeaf.setEnumerationValues(enumerationValues);
		otherLeaf.setEnumOptions(enumOptions);
		otherLeaf.setIsKeyField(isKeyField);
		otherLeaf.setIsReadOnly(isReadOnly);
		otherLeaf.setInitialValue(initialValue);
		if (validationData != null) {
			ValidationDataImpl val = new ValidationDataImpl(element);
			validationData.copyTo(val);
			otherLeaf.validationData = val;
		}
		if (formatData != null) {
			FormatDataImpl fmtData = new FormatDataImpl();
			formatData.copyTo(fmtData);
			otherLeaf.formatData = fmtData;
		}
		// Stored expressions were already evaluated by evaluateExpressionAndArg, so they are
		// copied as they are.
		if (formatterVariable != null) {
			otherLeaf.formatterVariable = formatterVariable;
			otherLeaf.formatExpr = formatExpr;
		}
		if (translateVariable != null) {
			otherLeaf.translateVariable = translateVariable;
			otherLeaf.translateExpr = translateExpr;
		}
		if (validateVariable != null) {
			otherLeaf.validateVariable = validateVariable;
			otherLeaf.validateExpr = validateExpr;
		}
	}
}
