/*
 * Applies one builder call's inputs to the page automation elements that the standard inputs
 * select. doBuilderCall reads the inputs into instance fields, asks the helper for the matching
 * elements, and then sets label, visibility, repetition and HTML class names on each element.
 * Leaves also get their control type, formatter and attributes, and containers get their display
 * direction and paging. The protected helpers read those fields and builderInputs, so they only
 * make sense after doBuilderCall has filled them during the same call. Static tables turn input
 * strings into control type codes, HTML class keys and action type codes.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLClassNameGenerator;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds per-call state: every instance field below starts unset, is filled by doBuilderCall, and
 * is read by the helpers it calls for each leaf. newInstance returns an instance whose fields are
 * all at these defaults.
 */
public class DataFieldDefinitionBuilder extends PageAutomationBuilderBase implements PageAutomationBuilder, IExemplar {
    /**
     * Names of the builder inputs read here and the string values they may hold. Most value checks
     * use exact-case equals; only the LookupTable MANUAL value and the HTML class sentinels are
     * compared ignoring case.
     */
    public interface Fields extends PageAutomationBuilder.CommonBuilderInputValues {
        public static final String HIDE = "Hide";
        public static final String BUILDERID = "RenderingBuilderID";
        public static final String GENERATE_LABELS = "GenerateLabels";
        public static final String	GLVAL_NOCHANGE = "NoChange";
        public static final String GLVAL_YES = "Yes";
        public static final String GLVAL_NO = "No";
        public static final String LABEL = "Label";
        public static final String IS_REPEATED = "IsRepeated";
        public static final String HTML_TEMPLATE_FILE = "TemplateFile";
        public static final String CHILDREN_CREATE_TAGS = "ChildrenCreateTags";
   		public static final String CHILDREN_GENERATE_LABELS = "ChildrenGenerateLabels";
        public static final String DISPLAYDIR = "DisplayDirection";
        public static final String DDVAL_NOCHANGE = "NoChange";
    	public static final String DDVAL_AUTO = "Automatic";
    	public static final String DDVAL_VERTICAL = "Vertical";
    	public static final String DDVAL_HORIZONTAL = "Horizontal";
    	public static final String DDVAL_REPEATCHILD = "RepeatChild";
        public static final String LOOKUP_TABLE = "LookupTable";
   		public static final String INITIAL_VALUE = "InitialValue";
   		public static final String IS_REQUIRED = "IsRequired";
      	public static final String FIELD_BEHAVIOR = "FieldBehavior";
   		public static final String FBVAL_NOCHANGE = "NoChange";
    	public static final String FBVAL_DATAENTRY = "DataEntry";
    	public static final String FBVAL_VIEWONLY = "ViewOnly";
    	public static final String FBVAL_ACTION = "Action";
        public static final String DATAENTRY_CONTROL_TYPE = "DataEntryControlType";
        public static final String CTVAL_NOCHANGE = "NoChange";
        public static final String CTVAL_TEXTINPUT = "TextInput";
        public static final String CTVAL_PASSWORDINPUT = "PasswordInput";
        public static final String CTVAL_TEXTAREA = "TextArea";
        public static final String CTVAL_SELECT = "Select";
        public static final String CTVAL_RADIOGROUP = "RadioGroup";
        public static final String CTVAL_CHECKBOX = "CheckBox";
        public static final String CTVAL_HIDDENINPUT = "HiddenInput";
        public static final String CTVAL_HIDDENWITHTEXT = "HiddenWithText";
        public static final String CTVAL_SPECIALINPUT = "SpecialInput";
        /**
         * Every entry in this comma-separated list is a key of controlTypeTranslator, so any
         * choice resolves to a control code in doBuilderCall; NoChange resolves to 0, which skips
         * processControlType.
         */
        public static final String CTVAL_NORMAL_CHOICES = CTVAL_NOCHANGE + "," + CTVAL_TEXTINPUT + "," + CTVAL_PASSWORDINPUT +  "," + CTVAL_TEXTAREA + "," + CTVAL_SELECT + "," + CTVAL_RADIOGROUP + "," + CTVAL_CHECKBOX + "," + CTVAL_HIDDENINPUT + "," + CTVAL_HIDDENWITHTEXT + "," + CTVAL_SPECIALINPUT;
        public static final String CTVAL_NORMAL_VISIBLE_CHOICES = Res.getString("DataFieldDefinitionBuilder.Do_Not_Change,Text_Input,Password_Input,TextArea,Select,Radio_Button_Group,_45") + Res.getString("DataFieldDefinitionBuilder.Check_Box,Hidden_Input,Hidden_Input_With_Text,Manually_Specified_Input_46");
        /**
         * Lookup-table fields offer only this subset; each entry also appears in
         * controlTypeTranslator.
         */
        public static final String CTVAL_LOOKUPTABLE_CHOICES = CTVAL_NOCHANGE + "," + CTVAL_SELECT + "," +  CTVAL_RADIOGROUP + "," +  CTVAL_SPECIALINPUT;
        public static final String CTVAL_LUT_VISIBLE_CHOICES = Res.getString("DataFieldDefinitionBuilder.Do_Not_Change,Select,Radio_Button_Group,Manually_Specified_Input_50");
        public static final String TEXTAREA_COLS = "TextAreaCols";
        public static final String TEXTAREA_ROWS = "TextAreaRows";
        public static final String TEXTAREA_WRAP = "TextAreaWrap";
        public static final String	SELECT_OPTIONS_SOURCE = "SelectOptionsSource";
        public static final String SOSVAL_NOCHANGE = "NoChange";
    	public static final String SOSVAL_SCHEMA = "Schema";
    	public static final String SOSVAL_HTML = "HTML";
    	public static final String SOSVAL_MERGE = "Merge";
    	public static final String SOSVAL_SPECIFY = "Specify";
        public static final String	SELECT_OPTIONS = "SelectOptions";
        public static final String	SELECT_VALUEKEY = "SelectValueKey";
        public static final String	SELECT_TEXTKEY = "SelectTextKey";
        public static final String	CHECKBOX_TEXT = "CheckBoxText";
        public static final String	CHECKBOX_CHECKEDVALUE = "CheckBoxCheckedValue";
        public static final String	CHECKBOX_UNCHECKEDVALUE = "CheckBoxUncheckedValue";
        public static final String	RADIOGROUP_ORIENTATION = "Orientation";
        public static final String	VIEWONLY_CONTROL_TYPE = "ViewOnlyControlType";
        public static final String CTVAL_TEXTOUTPUT = "TextOutput";
    	public static final String CTVAL_IMAGE = "Image";
        public static final String CTVAL_SPECIALOUTPUT = "SpecialOutput";
        public static final String	ACTION_CONTROL_TYPE = "ActionControlType";
        public static final String	CTVAL_LINK = "Link";
        public static final String	CTVAL_BUTTON = "Button";
        public static final String CTVAL_IMAGEBUTTON = "ImageButton";
   		public static final String IMAGE_PREFIX = "ImagePrefix";
    	public static final String IMAGE_SUFFIX = "ImageSuffix";
        public static final String BUTTON_LABEL_SOURCE = "ButtonLabelSource";
        public static final String BLSVAL_FIELDDATA = "FieldData";
        public static final String BLSVAL_FIELDLABEL = "FieldLabel";
    	public static final String BLSVAL_SPECIFY = "Specify";
    	public static final String BUTTON_LABEL = "ButtonLabel";
    	public static final String LINK_TEXT_SOURCE = "LinkTextSource";
    	public static final String LINK_TEXT = "LinkText";
        public static final String ACTION_TYPE_UI = "ActionTypeUI";
        /**
         * Default for ActionTypeUI when the input is absent; it is already a code, so the
         * actionTypeUITranslator lookup misses and it is used unchanged.
         */
        public final static String ATU_DEFAULT = "MODEL_LINK";
        public static final String ACTION = "Action";
        public static final String ACTION_URL = "ActionURL";
        public static final String ACTION_SCRIPT = "ActionScript";
        public static final String ACTION_FORM = "ActionForm";
        public static final String ACTION_TARGET = "ActionTarget";
        public static final String ACTION_ARGUMENT_NAME = "ActionArgumentName";
        public static final String ACTION_ARG_COUNTER_NAME = "ActionArgCounterName";
        public static final String FORMATTER_CLASS = "FormatterClass";
       	public static final String FORMATTER_ERROR = "FormatterError";
       	public static final String FORMAT_EXPRESSION = "FormatExpression";
       	public static final String VALIDATE_EXPRESSION = "ValidateExpression";
       	public static final String TRANSLATE_EXPRESSION = "TranslateExpression";
        public static final String FORMAT_ARGUMENT = "FormatArgument";
        public static final String VALIDATE_ARGUMENT = "ValidateArgument";
       	public static final String TRANSLATE_ARGUMENT = "TranslateArgument";
        public static final String ENABLE_DATAPAGING = "EnableDataPaging";
        public static final String DATAPAGING_PAGESIZE = "DataPagingPageSize";
        public static final String PAGING_AUTORESET = "AutomaticReset";
        public static final String ATTRIBUTES = "Attributes";
        public static final String HANDLE_EXISTING = "HandleExisting";
        public static final String SEPARATOR = "Separator";
        public static final String HTMLCLASS = "HTMLClass";
        public static final String HTMLCLASS_LABEL = "HTMLClassLabel";
        public static final String HTMLCLASS_SECTIONLABEL = "HTMLClassSectionLabel";
        public static final String HTMLCLASS_OUTPUTDATA = "HTMLClassOutputData";
        public static final String HTMLCLASS_ENTIRETABLE = "HTMLClassEntireTable";
        public static final String HTMLCLASS_TABLEHEAD = "HTMLClassTableHead";
        public static final String HTMLCLASS_TABLEROW = "HTMLClassTableRow";
        public static final String HTMLCLASS_TABLEROWODD = "HTMLClassTableRowOdd";
        public static final String HTMLCLASS_TABLEROWEVEN = "HTMLClassTableRowEven";
        /**
         * Sentinels for the HTML class inputs: NoChange leaves that class name unset, and Blank
         * sets it to the empty string.
         */
        public static final String HMTLCLASSVAL_NOCHANGE = "[No Change]";
        public static final String HMTLCLASSVAL_BLANK = "[Blank]";
        public static final String HMTLCLASSVAL_NOCHANGE_READABLE = Res.getString("DataFieldDefinitionBuilder.4");
        public static final String HMTLCLASSVAL_BLANK_READABLE = Res.getString("DataFieldDefinitionBuilder.5");
        /**
         * LookupTable value meaning no table; doBuilderCall turns it into null (ignoring case), so
         * no OptionsSource property is stored on leaves.
         */
        public static final String MANUAL = "None";
        /**
         * Marks a formatter reference as a web app variable instead of a class name; doBuilderCall
         * tests it with startsWith, while getVariableNameFromReference searches for it anywhere in
         * the string.
         */
        public static final String FORMAT_VARIABLE_PREFIX = "Variable";
    }

    /**
     * Maps the readable action type labels to action codes, for example "Run a script" to
     * "RUN_SCRIPT"; processActionInputs passes values with no entry through as they are.
     */
    private static Map actionTypeUITranslator = new HashMap();
    static {
        actionTypeUITranslator.put("Submit form and invoke action", "MODEL_FORM");
        actionTypeUITranslator.put("Submit form to URL", "EXT_FORM");
        actionTypeUITranslator.put("Link to an action", "MODEL_LINK");
        actionTypeUITranslator.put("Link to a URL", "EXT_LINK");
        actionTypeUITranslator.put("Run a script", "RUN_SCRIPT");
    }

	/**
	 * Marks that no display direction was chosen; a container's display mode is set only when the
	 * computed mode differs from this value.
	 */
	public static final int DMODE_NOCHANGE = -1;

    public static final String INAPPROPRIATE_GENLABEL = Res.getString("DataFieldDefinitionBuilder.2");
    public static final String INAPPROPRIATE_CONTDIR = Res.getString("DataFieldDefinitionBuilder.3");

    static {
        // Registers the two marker property names as local-only; the literals must stay equal to
        // GENLABEL_ASSIGNED and CONTDIR_ASSIGNED below, which are the names written on the
        // elements.
        Element.makePropertyLocalOnly("Generate Labels Assigned");
        Element.makePropertyLocalOnly("Container Direction Assigned");
    }

    /**
     * Local property whose value is the BuilderCall that last assigned GenerateLabels to an
     * element; CONTDIR_ASSIGNED plays the same role for container direction.
     */
    public static final String GENLABEL_ASSIGNED = "Generate Labels Assigned";
    public static final String CONTDIR_ASSIGNED = "Container Direction Assigned";

    /**
     * Builder name; when no formatter variable is referenced, it is also the base of the generated
     * formatter variable name.
     */
    protected String name = null;
    protected String initialValue = null;

    protected String lookupTable = null;
    protected String formatterClass = null;
    protected String formatExpr = null;
    protected String validateExpr = null;
    protected String translateExpr = null;
    protected String formatArg = null;
    protected String validateArg = null;
    protected String translateArg = null;
    /**
     * Name of the web app variable that holds the formatter. It stays null unless a formatter and
     * at least one expression are given, and assignFormatterInfo skips leaves while it is null.
     */
    protected String formatterClassVariableName = null;
    protected String dataPagingPageSize = null;
    /**
     * Either TRUE or null, never FALSE; null means no PagingAutoReset property is written.
     */
    protected Boolean pagingAutoReset = null;

    /**
     * These four are tri-state: null means the input said NoChange, so the element keeps whatever
     * it already has.
     */
    protected Boolean generateLabels = null;
    protected Boolean isRepeated = null;
    protected String label;
    protected Boolean childrenCreateTags;
    protected Boolean childrenGenerateLabels;
    /**
     * Attributes XML applied to every leaf; it is null when the input is absent or has no child
     * element.
     */
    protected IXml attributes = null;
    protected String handleExisting = null;
    protected String separator = null;

    /**
     * -1 means FieldBehavior was NoChange or unrecognised; assignControlInfo then leaves the
     * leaf's input/output type and control type alone.
     */
    protected  int ioType = -1;

    /**
     * 0 means no control change. The value can only become non-zero when a FieldBehavior branch
     * chose a control type input, because the default cType NoChange translates to 0.
     */
    protected int controlType = 0;

	/**
	 * Both tables are filled by static blocks further down and are read-only after class
	 * initialisation.
	 */
	protected static Map htmlClassKeyMap;
    protected static Map controlTypeTranslator;

    /**
     * Reads all inputs first and then walks the selected elements once. Per-element settings come
     * from the fields computed here, so the input reading has to finish before the loop.
     */
    public void doBuilderCall(GenContext context, AutomationHelper helper, BuilderCall call, BuilderInputs inputs) {
        super.doBuilderCall(context, helper, call, inputs);
        name = inputs.getString("Name", null);
        boolean hide = inputs.getBoolean(Fields.HIDE, false);
        // Trimmed so stray spaces still match the Automatic, Vertical and Horizontal values
        // checked below.
        String displayDirection = inputs.getString(Fields.DISPLAYDIR, Fields.DDVAL_NOCHANGE).trim ();
        initialValue = inputs.getString (Fields.INITIAL_VALUE, null);
        lookupTable = inputs.getString(Fields.LOOKUP_TABLE, Fields.MANUAL);
        // "None" in any case means no lookup table, and null suppresses the OptionsSource property
        // in the leaf loop.
        if (Fields.MANUAL.equalsIgnoreCase (lookupTable)) {
            lookupTable = null;
        }
        // Action fields get the display I/O type, just like view-only fields; only the input that
        // names their control type differs.
        String strIOType = inputs.getString (Fields.FIELD_BEHAVIOR, Fields.FBVAL_NOCHANGE);
        String cType = Fields.CTVAL_NOCHANGE;
        if (strIOType.equals (Fields.FBVAL_DATAENTRY)) {
        	ioType = PageDataLeaf.IOT_INPUT;
            cType = inputs.getString(Fields.DATAENTRY_CONTROL_TYPE, Fields.CTVAL_NOCHANGE);
        } else if (strIOType.equals (Fields.FBVAL_VIEWONLY)) {
        	ioType = PageDataLeaf.IOT_DISPLAY;
            cType = inputs.getString(Fields.VIEWONLY_CONTROL_TYPE, Fields.CTVAL_NOCHANGE);
        } else if (strIOType.equals (Fields.FBVAL_ACTION)) {
        	ioType = PageDataLeaf.IOT_DISPLAY;
            cType = inputs.getString(Fields.ACTION_CONTROL_TYPE, Fields.CTVAL_NOCHANGE);
        }
        // An unknown control type string gives null and leaves controlType at its previous value,
        // which is 0 on a fresh instance.
        Integer controlTypeValue = (Integer) controlTypeTranslator.get(cType);
        if (controlTypeValue != null) {
            controlType = controlTypeValue.intValue();
        }
        formatterClass = inputs.getString (Fields.FORMATTER_CLASS, null);
        // Empty or absent FormatterClass skips all formatter handling, leaving
        // formatterClassVariableName null so assignFormatterInfo does nothing.
        if (formatterClass != null && formatterClass.length () != 0) {
            // User specified a formatter; validate it at design time.
            if (context.isDesignTime ()) {
                // This lookup only runs at design time. A null result, such as a variable that
                // does not exist, adds a severity 2 message but does not stop the expressions from
                // being recorded.
                Object obj = getFormatterInstance (helper.getWebApp(), formatterClass);
                if (obj == null) {
                    String msg = StringUtil.printf (Res.getString("DataFieldDefinitionBuilder.0"), formatterClass);
                    call.addMessage (2, msg);
                }
            }
            if (formatterClass != null) {
                // Note the existence of any method specification.
                formatExpr = inputs.getString (Fields.FORMAT_EXPRESSION, null);
                validateExpr = inputs.getString (Fields.VALIDATE_EXPRESSION, null);
                translateExpr = inputs.getString (Fields.TRANSLATE_EXPRESSION, null);

                // With no format, validate or translate expression, no variable name is chosen and
                // the formatter has no effect on leaves.
                if (formatExpr != null || validateExpr != null || translateExpr != null) {
                    // Determine the variable name to be used (either the specified
                    // one of one generated in the build call).
                    if (formatterClass.startsWith (Fields.FORMAT_VARIABLE_PREFIX)) {
                        formatterClassVariableName = getVariableNameFromReference (formatterClass);
                        haveBuiltVariable = true;
                    } else {
                        // The generated name is the builder name plus "Formatter", for example
                        // "price" gives "priceFormatter"; a null name gives just "Formatter".
                        formatterClassVariableName = name;
                        if (formatterClassVariableName == null) {
                            formatterClassVariableName = "";
                        }
                        formatterClassVariableName += "Formatter";
                    }

                    // The variable name must be a valid variable name.
                    if (! WebAppImpl.isValidName(formatterClassVariableName)) {
                        String msg = StringUtil.printf (
                            Res.getString("DataFieldDefinitionBuilder.1"),
                            formatterClassVariableName);
                        call.addMessage (2, msg);
                        formatterClassVariableName = "Formatter";
                    } else {
                        // Put the argument names into the correct variable.
                        if (formatExpr != null) {
                            // Variablize the format argument name.
                            int pos = formatExpr.indexOf ('(');
                            // An expression without '(' is kept whole and its argument stays null.
                            if (pos >= 0) {
                                // Get rid of the argument name: "getDollars(numberString)" -> "getDollars(".
                                formatExpr = formatExpr.substring (0, pos+1);
                                formatArg = inputs.getString (Fields.FORMAT_ARGUMENT, "");
                            }
                        }
                        if (validateExpr != null) {
                            // Variablize the validate argument name.
                            int pos = validateExpr.indexOf ('(');
                            if (pos >= 0) {
                                // Get rid of the argument name.
                                validateExpr = validateExpr.substring (0, pos+1);
                                validateArg = inputs.getString (Fields.VALIDATE_ARGUMENT, "");
                            }
                        }
                        if (translateExpr != null) {
                            // Variablize the translate argument name.
                            int pos = translateExpr.indexOf ('(');
                            if (pos >= 0) {
                                // Get rid of the argument name.
                                translateExpr = translateExpr.substring (0, pos+1);
                                translateArg = inputs.getString (Fields.TRANSLATE_ARGUMENT, "");
                            }
                        }
                    }
                }
            }
        }
        // Page size and auto reset are only read when paging is enabled; otherwise both stay null.
        boolean enableDataPaging = inputs.getBoolean (Fields.ENABLE_DATAPAGING, false);
        if (enableDataPaging) {
            dataPagingPageSize = inputs.getString (Fields.DATAPAGING_PAGESIZE, null);
            boolean autoReset = inputs.getBoolean (Fields.PAGING_AUTORESET, false);
            if (autoReset) {
                pagingAutoReset = Boolean.TRUE;
            }
        }

        // An empty label counts as no label, so element labels are left untouched.
        label = inputs.getString (Fields.LABEL, null);
        if (label != null && label.length () == 0) {
        	label = null;
        }
        // Each of these maps Yes to TRUE, No to FALSE and anything else to null.
        generateLabels = evaluateGLVALField (Fields.GENERATE_LABELS);
        isRepeated = evaluateGLVALField (Fields.IS_REPEATED);
        childrenCreateTags = evaluateGLVALField (Fields.CHILDREN_CREATE_TAGS);
   		childrenGenerateLabels = evaluateGLVALField (Fields.CHILDREN_GENERATE_LABELS);

        // Any other DisplayDirection value, including NoChange, leaves displayMode at
        // DMODE_NOCHANGE.
        int displayMode = DMODE_NOCHANGE;
        if (Fields.DDVAL_AUTO.equals (displayDirection)) {
        	displayMode = DataDefinitionElement.DISPLAY_AUTO;
        } else if (Fields.DDVAL_VERTICAL.equals (displayDirection)) {
        	 displayMode =  DataDefinitionElement.DISPLAY_VERTICAL;
        } else if (Fields.DDVAL_HORIZONTAL.equals (displayDirection)) {
        	displayMode =  DataDefinitionElement.DISPLAY_HORIZONTAL;
        }

        attributes = inputs.getXml (Fields.ATTRIBUTES, null);
        if (attributes != null) {
            // An attributes document without a first child element is treated as absent, so
            // HandleExisting and Separator are not read.
            if (attributes.getFirstChildElement () == null) {
                attributes = null;
            }
        }
        if (attributes != null) {
            attributes = attributes.cloneElement();
            handleExisting = inputs.getString (Fields.HANDLE_EXISTING, null);
            separator = inputs.getString (Fields.SEPARATOR, null);
        }
		// One generator is shared by every selected element. It is kept only if at least one HTML
		// class input holds something other than the NoChange sentinel.
		boolean foundValue = false;
		HTMLClassNameGenerator gen = new HTMLClassNameGenerator(false);
		Iterator iter = inputs.getIterator();
		while (iter.hasNext ()) {
			String inputName = (String) iter.next ();
			// Only inputs whose names appear in htmlClassKeyMap are HTML class inputs; every other
			// input name gives null and is skipped.
			String key = (String) htmlClassKeyMap.get(inputName);
			if (key != null) {
				String value = inputs.getString(inputName, Fields.HMTLCLASSVAL_NOCHANGE);
				if (! value.equalsIgnoreCase(Fields.HMTLCLASSVAL_NOCHANGE)) {
					foundValue = true;
					if (value.equalsIgnoreCase(Fields.HMTLCLASSVAL_BLANK)) {
						value = "";
					}
					gen.setClassName(key, value);
				}
			}
		}
		if (! foundValue)  {
			gen = null;
		}

        // Generate the appropriate Data Fields.
        boolean foundElements = false;
        String defaultName = null;
        Collection warnings = null;
        // Warnings are collected only at design time; at run time null is passed, and the loop
        // below is guarded by the same test.
        if (context.isDesignTime()) warnings = new ArrayList();
        Collection elements = helper.findElementsFromStandardInputs(inputs, warnings);
        if (context.isDesignTime()) {
            Iterator warningsIter = warnings.iterator();
            while (warningsIter.hasNext()) {
                String item = (String) warningsIter.next();
                call.addMessage(BuilderCall.SEVERITY_WARNING, item);
            }
        }
    	Iterator elementIter = elements.iterator();
    	while (elementIter.hasNext()) {
            Element element = (Element) elementIter.next();
            foundElements = true;
            // Store the builder call for reference.
            element.setBuilderCall(call);
            if (label != null) {
                element.setLabel(label);
            }
        	// Names of all selected elements are joined with "_" in iteration order to form the
        	// suggested DefaultName.
        	if (defaultName == null) {
        		defaultName = element.getName();
        	} else {
        		defaultName = StringUtil.strcat(defaultName, "_", element.getName());
        	}
            // A hidden element still gets the builder call and label and still counts toward the
            // default name, but none of the later settings are applied.
            if (hide) {
                element.setDisplayMode(DataDefinitionElement.DISPLAY_NONE);
                continue;
            }

            addTemplateInfoToElement(element);

            // The call is stored next to the flag so the element records which builder call set
            // its label generation.
            if (generateLabels != null) {
                element.putLocalProperty(Fields.GENERATE_LABELS, generateLabels);
                element.putLocalProperty(GENLABEL_ASSIGNED, call);
            }
            // Repeated means up to 100 occurrences, and not repeated means exactly one maximum;
            // null leaves MaxOccurs unchanged.
            if (isRepeated != null) {
                if (isRepeated.booleanValue()) {
                    element.setMaxOccurs(100);
                } else {
                    element.setMaxOccurs(1);
                }
            }
			// The generator is stored both as a local and as a regular property under the same
			// key.
			if (gen != null) {
				element.putLocalProperty("HTMLClassNameGenerator", gen);
				element.putProperty("HTMLClassNameGenerator", gen);
			}
            // Elements that are neither Leaf nor Container get only the common settings above.
            if (element instanceof Leaf) {
                Leaf leaf = (Leaf) element;
                if (initialValue != null) {
                    leaf.setInitialValue(initialValue);
                }
                if (lookupTable != null) {
                    leaf.putLocalProperty("OptionsSource", lookupTable);
                }
                // assignControlInfo and assignFormatterInfo both use fields set earlier in
                // doBuilderCall, and assignFormatterInfo may add a variable to the web app on the
                // first leaf.
                assignControlInfo(leaf);
                assignFormatterInfo(leaf);
                if (attributes != null) {
                    leaf.putLocalProperty("LeafNodeAttributes", attributes);
                    // HandleExisting and Separator are stored even when null, because attributes
                    // alone decide whether these properties are written.
                    leaf.putLocalProperty("LNA_HandleExisting", handleExisting);
                    leaf.putLocalProperty("LNA_Separator", separator);
                }
            } else if (element instanceof Container) {
                Container container = (Container) element;
                // BuildUserInterface is written as both local and inherited property, while
                // children's GenerateLabels below goes only through putProperty.
                if (childrenCreateTags != null) {
                    container.putBothProperties ("BuildUserInterface", childrenCreateTags);
                }
            if (childrenGenerateLabels != null) {
                    container.putProperty (Fields.GENERATE_LABELS, childrenGenerateLabels);
                }
                // The call is recorded under CONTDIR_ASSIGNED only when a direction was actually
                // chosen.
                if (displayMode != DMODE_NOCHANGE) {
                    container.setDisplayMode (displayMode);
                    container.putLocalProperty(CONTDIR_ASSIGNED, call);
                }

                // Always called on containers, so a null page size is passed when paging is
                // disabled.
                container.setDataPagingPageSize(dataPagingPageSize);
                if (pagingAutoReset != null) {
                    container.putLocalProperty("PagingAutoReset", pagingAutoReset);
                }
            }
        }
        // No matching elements is reported at severity 2; DefaultName is only written back when at
        // least one element was found and at design time.
        if (! foundElements) {
            call.addMessage (2, Res.getString("No_Elements_were"));
        } else {
            if (context.isDesignTime()) {
                inputs.setString ("DefaultName", defaultName);
            }
        }
    }

    /**
     * Returns an instance for the named class, or the value of the referenced variable. For a
     * variable reference to a missing variable it returns null, and an uninitialised variable
     * yields an instance of the variable's declared class so design-time checks still have an
     * object.
     */
    public static IInputFieldFormatter getFormatterInstance (WebApp webApp, String formatterClassName) {
        Object ref = null;
        if (formatterClassName.startsWith (Fields.FORMAT_VARIABLE_PREFIX)) {
            // The formatter is in an object variable.  Get its value from the variable.
            String formatterVariableName = getVariableNameFromReference (formatterClassName);
            if (webApp.variableExists (formatterVariableName)) {
                Variable variable = webApp.getVariable(formatterVariableName);
                ref = variable.getValue ();
                // If the variable is not initialized, return an instance of the
                // variable's object for maximum design time assistance.
                if (ref == null) {
                    formatterClassName = variable.getObjectClassName();
                    ref = ExemplarManager.getClassInstance(formatterClassName);
                }
            }
        } else {
            // The name is a full classpath name; load the class.
            ref = ExemplarManager.getClassInstance (formatterClassName);
        }
        return (IInputFieldFormatter) ref;
    }

    /**
     * Reads from builderInputs rather than a parameter, so it relies on the state established by
     * super.doBuilderCall. Matching is exact-case: "yes" gives null, not TRUE.
     */
    protected Boolean evaluateGLVALField (String fieldName) {
        Boolean result = null;
        String value = builderInputs.getString(fieldName, Fields.GLVAL_NOCHANGE);
        if (value.equals (Fields.GLVAL_NO)) {
            result = Boolean.FALSE;
        } else if (value.equals (Fields.GLVAL_YES)) {
            result = Boolean.TRUE;
        }
        return result;
    }

    /**
     * Required-ness is applied for input and for NoChange behaviour (ioType -1), but never for
     * display-only fields.
     */
    protected void assignControlInfo (Leaf leaf) {
        if(ioType != PageDataLeaf.IOT_DISPLAY) {
            processIsRequired (leaf);
        }
        // The control type is only applied together with a chosen I/O type, and processControlType
        // runs only for a non-zero code.
        if (ioType != -1) {
            leaf.setInputOutputType (ioType);
            if (controlType != 0) {
                processControlType (leaf);
            }
        }
    }

    /**
     * Yes sets MinOccurs to 1 and No sets it to 0; NoChange or any other value leaves MinOccurs
     * alone.
     */
    protected void processIsRequired (Leaf leaf) {
        Boolean isReq = evaluateGLVALField (Fields.IS_REQUIRED);
        if (isReq != null) {
            if (isReq.booleanValue ()) {
                leaf.setMinOccurs(1);
            } else {
                leaf.setMinOccurs(0);
            }
        }
    }

    /**
     * Sets the control code and then copies the inputs that belong to that control onto the leaf.
     * Codes without a case, such as text input or text output, receive only the code.
     */
    protected void processControlType (Leaf leaf) {
        leaf.setControlType (controlType);
        switch (controlType) {
            // No break here: radio groups fall through into the select case and also get the
            // options source settings.
            case Element.CT_RADIO:
                // Radio groups also take the select option settings below.
                transferToLeaf (leaf, Fields.RADIOGROUP_ORIENTATION, null);
            case Element.CT_SELECT:
                {
                // A missing SelectOptionsSource means Merge. An unrecognised value, NoChange
                // included, writes no EnumeratedOptions property.
                String sourceValue = builderInputs.getString(Fields.SELECT_OPTIONS_SOURCE, Fields.SOSVAL_MERGE);
                if (sourceValue.equals (Fields.SOSVAL_MERGE)) {
                    leaf.putLocalProperty("EnumeratedOptions", new Integer(DataDefinitionLeaf.EO_MERGE));
                } else if (sourceValue.equals (Fields.SOSVAL_SCHEMA)) {
                    leaf.putLocalProperty("EnumeratedOptions", new Integer(DataDefinitionLeaf.EO_SCHEMA));
                } else if (sourceValue.equals (Fields.SOSVAL_HTML)) {
                    leaf.putLocalProperty("EnumeratedOptions", new Integer(DataDefinitionLeaf.EO_HTML));
                } else if (sourceValue.equals(Fields.SOSVAL_SPECIFY)) {
                    leaf.putLocalProperty("EnumeratedOptions", new Integer(DataDefinitionLeaf.EO_SPECIAL));
                    transferToLeaf (leaf, Fields.SELECT_OPTIONS, null);
                    transferToLeaf (leaf, Fields.SELECT_TEXTKEY, null);
                    transferToLeaf (leaf, Fields.SELECT_VALUEKEY, null);
                }
                }
                break;
            case Element.CT_TEXTAREA:
                transferToLeaf (leaf, Fields.TEXTAREA_COLS, null);
                transferToLeaf (leaf, Fields.TEXTAREA_ROWS, null);
                transferToLeaf (leaf, Fields.TEXTAREA_WRAP, null);
                break;
            case Element.CT_CHECKBOX:
                transferToLeaf (leaf, Fields.CHECKBOX_CHECKEDVALUE, null);
                transferToLeaf (leaf, Fields.CHECKBOX_TEXT, null);
                transferToLeaf (leaf, Fields.CHECKBOX_UNCHECKEDVALUE, null);
                break;
            case Element.CT_IMAGE:
                transferToLeaf (leaf, Fields.IMAGE_PREFIX, null);
                transferToLeaf (leaf, Fields.IMAGE_SUFFIX, null);
                break;
            case Element.CT_LINK:
                transferToLeaf (leaf, Fields.LINK_TEXT_SOURCE, Fields.BLSVAL_FIELDDATA);
                transferToLeaf (leaf, Fields.LINK_TEXT, null);
                processActionInputs (leaf);
                break;
            case Element.CT_BUTTON:
                transferToLeaf (leaf, Fields.BUTTON_LABEL_SOURCE, Fields.BLSVAL_FIELDDATA);
                transferToLeaf (leaf, Fields.BUTTON_LABEL, null);
                processActionInputs (leaf);
                break;
            case Element.CT_IMAGEBUTTON:
                transferToLeaf (leaf, Fields.IMAGE_PREFIX, null);
                transferToLeaf (leaf, Fields.IMAGE_SUFFIX, null);
                processActionInputs (leaf);
                break;
            // The leaf's rendering is handed to the builder named by RenderingBuilderID, which may
            // be null.
            case Element.CT_SPECIAL:
                String builderID = builderInputs.getString(Fields.BUILDERID, null);
                leaf.setPageElementBuilder (builderID, null);
                break;
        }
    }

    /**
     * Stores the input under its own input name as the leaf property key. When both the input and
     * the default are null, nothing is written and any existing property is kept.
     */
    protected void transferToLeaf (Leaf leaf, String inputName, String defaultValue) {
        String value = builderInputs.getString(inputName, defaultValue);
        if (value != null) {
            leaf.putLocalProperty(inputName, value);
        }
    }

    /**
     * Stores the action type and whether it is a model action as string properties, then copies
     * whichever action inputs are present.
     */
    protected void processActionInputs (Leaf leaf) {
        String actionTypeUI = builderInputs.getString(Fields.ACTION_TYPE_UI, Fields.ATU_DEFAULT);
        // At design time the readable label is replaced in the inputs by its code, so later reads
        // see "MODEL_FORM" instead of "Submit form and invoke action".
        String translated = (String) actionTypeUITranslator.get(actionTypeUI);
        if (translated != null) {
            actionTypeUI = translated;
            // At design time, store the translated value back into the inputs.
            if (genContext.isDesignTime()) {
                builderInputs.setString(Fields.ACTION_TYPE_UI, translated);
            }
        }
        boolean isModelAction = BaseWebAppActionBuilder.isModelAction(actionTypeUI);
        String actionType = BaseWebAppActionBuilder.getActionTypeInputValue(actionTypeUI);
        leaf.putLocalProperty("ActionType", actionType);
        leaf.putLocalProperty("IsModelAction", isModelAction ? "true" : "false");
        transferToLeaf (leaf, Fields.ACTION, null);
        transferToLeaf (leaf, Fields.ACTION_URL, null);
        transferToLeaf (leaf, Fields.ACTION_ARGUMENT_NAME, null);
        transferToLeaf (leaf, Fields.ACTION_SCRIPT, null);
        transferToLeaf (leaf, Fields.ACTION_FORM, null);
        transferToLeaf (leaf, Fields.ACTION_TARGET, null);
    }

    /**
     * Shares one formatter variable among all leaves of this call: the first leaf creates it and
     * every leaf gets the same name and expressions.
     */
    protected void assignFormatterInfo (Leaf leaf) {
        if (formatterClassVariableName == null) {
            return;
        }

        // See if the object variable needs to be built.
        if (! haveBuiltVariable) {
            haveBuiltVariable = true;
            // Manufacture the object variable if the formatter variable isn't the
            // default.
            if (! formatterClassVariableName.equals("com.valvatia.builders.webapp.pageautomation.StandardFormatter")) {
                WebApp webApp = helper.getWebApp();
                // Ensure a unique variable name.
                formatterClassVariableName = webApp.generateUniqueName (formatterClassVariableName);
                // Create a variable in the WebApp for this formatter.
                webApp.addLinkedObjectVariable(formatterClassVariableName, formatterClass);
            }
        }

        // Add the formatter information to this leaf.
        leaf.setFormatterInfo(formatterClassVariableName, formatExpr, formatArg, translateExpr, translateArg, validateExpr, validateArg);
    }

    /**
     * Exemplar factory; the new instance has no inputs read, so doBuilderCall must run on it
     * before the helpers are used.
     */
    public Object newInstance() {
        return new DataFieldDefinitionBuilder();
    }

    /**
     * Set by doBuilderCall for variable references and by assignFormatterInfo after creating a
     * variable; it keeps creation to at most once.
     */
    private boolean haveBuiltVariable = false;

    static {
        // Filled at class initialisation, before any doBuilderCall can use it.
        controlTypeTranslator = new HashMap();
        controlTypeTranslator.put(Fields.CTVAL_BUTTON, new Integer(Element.CT_BUTTON));
        controlTypeTranslator.put(Fields.CTVAL_CHECKBOX, new Integer(Element.CT_CHECKBOX));
        controlTypeTranslator.put(Fields.CTVAL_IMAGE, new Integer(Element.CT_IMAGE));
        controlTypeTranslator.put(Fields.CTVAL_IMAGEBUTTON, new Integer(Element.CT_IMAGEBUTTON));
        controlTypeTranslator.put(Fields.CTVAL_LINK, new Integer(Element.CT_LINK));
        controlTypeTranslator.put(Fields.CTVAL_NOCHANGE, new Integer(0));
        controlTypeTranslator.put(Fields.CTVAL_RADIOGROUP, new Integer(Element.CT_RADIO));
        controlTypeTranslator.put(Fields.CTVAL_SELECT, new Integer(Element.CT_SELECT));
        // Special input and special output share one code, so both go through the
        // RenderingBuilderID case.
        controlTypeTranslator.put(Fields.CTVAL_SPECIALINPUT, new Integer(Element.CT_SPECIAL));
        controlTypeTranslator.put(Fields.CTVAL_SPECIALOUTPUT, new Integer(Element.CT_SPECIAL));
        controlTypeTranslator.put(Fields.CTVAL_TEXTAREA, new Integer(Element.CT_TEXTAREA));
        controlTypeTranslator.put(Fields.CTVAL_TEXTINPUT, new Integer(Element.CT_TEXTINPUT));
        controlTypeTranslator.put(Fields.CTVAL_PASSWORDINPUT, new Integer(Element.CT_PASSWORDINPUT));
        controlTypeTranslator.put(Fields.CTVAL_TEXTOUTPUT, new Integer(Element.CT_TEXTOUTPUT));
        // Hidden input maps to the special hidden code, not to a plain hidden type.
        controlTypeTranslator.put(Fields.CTVAL_HIDDENINPUT, new Integer(Element.CT_HIDDEN_INPUT_SPECIAL));
        controlTypeTranslator.put(Fields.CTVAL_HIDDENWITHTEXT, new Integer(Element.CT_HIDDEN_WITH_TEXT));
    }

    static {
        // Keys are the HTML class input names; values are the keys passed to
        // HTMLClassNameGenerator.setClassName.
        htmlClassKeyMap = new HashMap();
        htmlClassKeyMap.put (Fields.HTMLCLASS_LABEL, "label");
        htmlClassKeyMap.put (Fields.HTMLCLASS_SECTIONLABEL, "sectionLabel");
        htmlClassKeyMap.put (Fields.HTMLCLASS_OUTPUTDATA, "outputData");
        htmlClassKeyMap.put (Fields.HTMLCLASS_ENTIRETABLE, "entireTable");
        htmlClassKeyMap.put (Fields.HTMLCLASS_TABLEHEAD, "tableHead");
        htmlClassKeyMap.put (Fields.HTMLCLASS_TABLEROW, "tableRow");
        htmlClassKeyMap.put (Fields.HTMLCLASS_TABLEROWODD, "tableRowOdd");
        htmlClassKeyMap.put (Fields.HTMLCLASS_TABLEROWEVEN, "tableRowEven");
    }

    /**
     * Extracts a variable name from a reference, for example "Variables/priceFormatter" gives
     * "priceFormatter". Null, or text without the prefix, is returned as is.
     */
    public static String getVariableNameFromReference (String reference) {
        int prefixIndex = reference == null ? -1 : reference.indexOf (Fields.FORMAT_VARIABLE_PREFIX);
        if (reference != null && prefixIndex >= 0) {
            // Get everything after the first '/' after "Variable".
            int slashIndex = reference.indexOf ('/', prefixIndex);
            // indexOf returns -1 when there is no slash, so after adding 1 a zero means "no slash
            // found".
            slashIndex += 1;
            if (slashIndex == 0) {
                // Without a slash, the prefix and one more character are skipped: "Variable:fmt"
                // gives "fmt".
                slashIndex = prefixIndex + 9;
            }
            String result = reference.substring (slashIndex);
            // A single trailing '}' is dropped, so "Variables/fmt}" gives "fmt".
            if (result.endsWith ("}")) {
                result = result.substring (0, result.length () - 1);
            }
            return result;
        } else {
            // No variable prefix; return the reference as-is.
            return reference;
        }
    }
}
