package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * DataFieldDefinition code wrapper
 */
public class DataFieldDefinition extends BaseBuilderAPI {

    /**
     * Input names and their allowed values, all kept as plain strings. Different groups reuse the
     * same text: IRVAL_Yes, CCTVAL_Yes, CGLVAL_Yes, GLVAL_Yes and IsRequiredVAL_Yes are all "Yes".
     * The value FSVAL_Name, the value AttributesVAL_Name and the input name Name are all "Name".
     * The value FBVAL_Action equals the input name Action, and HTMLCLVAL_Label equals the input
     * name Label. A bare string therefore cannot tell which input or group it came from, so
     * compare a value only against the constants of the input it was read from.
     */
    public interface BuilderStaticValues {
        /**
         * This id is passed unchanged to the base constructor. The text must match the builder
         * definition id exactly, because nothing else in this class ties the wrapper to its
         * definition.
         */
        public final static String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataFieldDefinition";

        /**
         * Name (String)
         */
        public final static String Name = "Name";

        /**
         * FieldSelector (String (Name, Type, Both))
         */
        public final static String FieldSelector = "FieldSelector";

        /**
         * FSVAL_Name - Name (String (Name, Type, Both))
         */
        public final static String FSVAL_Name = "Name";

        /**
         * FSVAL_Type - Type (String (Name, Type, Both))
         */
        public final static String FSVAL_Type = "Type";

        /**
         * FSVAL_Both - Both (String (Name, Type, Both))
         */
        public final static String FSVAL_Both = "Both";

        /**
         * Fields (Xml)
         */
        public final static String Fields = "Fields";

        /**
         * FieldTypes (Xml)
         */
        public final static String FieldTypes = "FieldTypes";

        /**
         * Hide (Boolean)
         */
        public final static String Hide = "Hide";

        /**
         * GenerateLabels (String (NoChange, Yes, No))
         */
        public final static String GenerateLabels = "GenerateLabels";

        /**
         * GLVAL_NoChange - NoChange (String (NoChange, Yes, No))
         */
        public final static String GLVAL_NoChange = "NoChange";

        /**
         * GLVAL_Yes - Yes (String (NoChange, Yes, No))
         */
        public final static String GLVAL_Yes = "Yes";

        /**
         * GLVAL_No - No (String (NoChange, Yes, No))
         */
        public final static String GLVAL_No = "No";

        /**
         * Label (String)
         */
        public final static String Label = "Label";

        /**
         * IsRepeated (String (NoChange, Yes, No))
         */
        public final static String IsRepeated = "IsRepeated";

        /**
         * IRVAL_NoChange - NoChange (String (NoChange, Yes, No))
         */
        public final static String IRVAL_NoChange = "NoChange";

        /**
         * IRVAL_Yes - Yes (String (NoChange, Yes, No))
         */
        public final static String IRVAL_Yes = "Yes";

        /**
         * IRVAL_No - No (String (NoChange, Yes, No))
         */
        public final static String IRVAL_No = "No";

        /**
         * ChildrenCreateTags (String (NoChange, Yes, No))
         */
        public final static String ChildrenCreateTags = "ChildrenCreateTags";

        /**
         * CCTVAL_NoChange - NoChange (String (NoChange, Yes, No))
         */
        public final static String CCTVAL_NoChange = "NoChange";

        /**
         * CCTVAL_Yes - Yes (String (NoChange, Yes, No))
         */
        public final static String CCTVAL_Yes = "Yes";

        /**
         * CCTVAL_No - No (String (NoChange, Yes, No))
         */
        public final static String CCTVAL_No = "No";

        /**
         * ChildrenGenerateLabels (String (NoChange, Yes, No))
         */
        public final static String ChildrenGenerateLabels = "ChildrenGenerateLabels";

        /**
         * CGLVAL_NoChange - NoChange (String (NoChange, Yes, No))
         */
        public final static String CGLVAL_NoChange = "NoChange";

        /**
         * CGLVAL_Yes - Yes (String (NoChange, Yes, No))
         */
        public final static String CGLVAL_Yes = "Yes";

        /**
         * CGLVAL_No - No (String (NoChange, Yes, No))
         */
        public final static String CGLVAL_No = "No";

        /**
         * DisplayDirection (String (NoChange, Automatic, Vertical, Horizontal))
         */
        public final static String DisplayDirection = "DisplayDirection";

        /**
         * DDVAL_NoChange - NoChange (String (NoChange, Automatic, Vertical, Horizontal))
         */
        public final static String DDVAL_NoChange = "NoChange";

        /**
         * DDVAL_Automatic - Automatic (String (NoChange, Automatic, Vertical, Horizontal))
         */
        public final static String DDVAL_Automatic = "Automatic";

        /**
         * DDVAL_Vertical - Vertical (String (NoChange, Automatic, Vertical, Horizontal))
         */
        public final static String DDVAL_Vertical = "Vertical";

        /**
         * DDVAL_Horizontal - Horizontal (String (NoChange, Automatic, Vertical, Horizontal))
         */
        public final static String DDVAL_Horizontal = "Horizontal";

        /**
         * LookupTable (String)
         */
        public final static String LookupTable = "LookupTable";

        /**
         * FieldBehavior (String (NoChange, DataEntry, ViewOnly, Action))
         */
        public final static String FieldBehavior = "FieldBehavior";

        /**
         * FBVAL_NoChange - NoChange (String (NoChange, DataEntry, ViewOnly, Action))
         */
        public final static String FBVAL_NoChange = "NoChange";

        /**
         * FBVAL_DataEntry - DataEntry (String (NoChange, DataEntry, ViewOnly, Action))
         */
        public final static String FBVAL_DataEntry = "DataEntry";

        /**
         * FBVAL_ViewOnly - ViewOnly (String (NoChange, DataEntry, ViewOnly, Action))
         */
        public final static String FBVAL_ViewOnly = "ViewOnly";

        /**
         * FBVAL_Action - Action (String (NoChange, DataEntry, ViewOnly, Action))
         */
        public final static String FBVAL_Action = "Action";

        /**
         * IsRequired (String (NoChange, Yes, No))
         */
        public final static String IsRequired = "IsRequired";

        /**
         * IsRequiredVAL_NoChange - NoChange (String (NoChange, Yes, No))
         */
        public final static String IsRequiredVAL_NoChange = "NoChange";

        /**
         * IsRequiredVAL_Yes - Yes (String (NoChange, Yes, No))
         */
        public final static String IsRequiredVAL_Yes = "Yes";

        /**
         * IsRequiredVAL_No - No (String (NoChange, Yes, No))
         */
        public final static String IsRequiredVAL_No = "No";

        /**
         * DataEntryControlType (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DataEntryControlType = "DataEntryControlType";

        /**
         * DECTVAL_NoChange - NoChange (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DECTVAL_NoChange = "NoChange";

        /**
         * DECTVAL_TextInput - TextInput (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DECTVAL_TextInput = "TextInput";

        /**
         * DECTVAL_TextArea - TextArea (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DECTVAL_TextArea = "TextArea";

        /**
         * DECTVAL_Select - Select (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DECTVAL_Select = "Select";

        /**
         * DECTVAL_RadioGroup - RadioGroup (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DECTVAL_RadioGroup = "RadioGroup";

        /**
         * DECTVAL_CheckBox - CheckBox (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DECTVAL_CheckBox = "CheckBox";

        /**
         * DECTVAL_HiddenInput - HiddenInput (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DECTVAL_HiddenInput = "HiddenInput";

        /**
         * DECTVAL_HiddenWithText - HiddenWithText (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DECTVAL_HiddenWithText = "HiddenWithText";

        /**
         * DECTVAL_SpecialInput - SpecialInput (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
         */
        public final static String DECTVAL_SpecialInput = "SpecialInput";

        /**
         * TextAreaCols (String)
         */
        public final static String TextAreaCols = "TextAreaCols";

        /**
         * TextAreaRows (String)
         */
        public final static String TextAreaRows = "TextAreaRows";

        /**
         * TextAreaWrap (String (off, virtual, physical))
         */
        public final static String TextAreaWrap = "TextAreaWrap";

        /**
         * TAWVAL_off - off (String (off, virtual, physical))
         */
        public final static String TAWVAL_off = "off";

        /**
         * TAWVAL_virtual - virtual (String (off, virtual, physical))
         */
        public final static String TAWVAL_virtual = "virtual";

        /**
         * TAWVAL_physical - physical (String (off, virtual, physical))
         */
        public final static String TAWVAL_physical = "physical";

        /**
         * SelectOptionsSource (String (NoChange, Schema, HTML, Merge, Specify))
         */
        public final static String SelectOptionsSource = "SelectOptionsSource";

        /**
         * SOSVAL_NoChange - NoChange (String (NoChange, Schema, HTML, Merge, Specify))
         */
        public final static String SOSVAL_NoChange = "NoChange";

        /**
         * SOSVAL_Schema - Schema (String (NoChange, Schema, HTML, Merge, Specify))
         */
        public final static String SOSVAL_Schema = "Schema";

        /**
         * SOSVAL_HTML - HTML (String (NoChange, Schema, HTML, Merge, Specify))
         */
        public final static String SOSVAL_HTML = "HTML";

        /**
         * SOSVAL_Merge - Merge (String (NoChange, Schema, HTML, Merge, Specify))
         */
        public final static String SOSVAL_Merge = "Merge";

        /**
         * SOSVAL_Specify - Specify (String (NoChange, Schema, HTML, Merge, Specify))
         */
        public final static String SOSVAL_Specify = "Specify";

        /**
         * SelectOptions (String)
         */
        public final static String SelectOptions = "SelectOptions";

        /**
         * SelectValueKey (String)
         */
        public final static String SelectValueKey = "SelectValueKey";

        /**
         * SelectTextKey (String)
         */
        public final static String SelectTextKey = "SelectTextKey";

        /**
         * CheckBoxText (String)
         */
        public final static String CheckBoxText = "CheckBoxText";

        /**
         * CheckBoxCheckedValue (String)
         */
        public final static String CheckBoxCheckedValue = "CheckBoxCheckedValue";

        /**
         * CheckBoxUncheckedValue (String)
         */
        public final static String CheckBoxUncheckedValue = "CheckBoxUncheckedValue";

        /**
         * Orientation (String (vertical, horizontal))
         */
        public final static String Orientation = "Orientation";

        /**
         * OrientationVAL_vertical - vertical (String (vertical, horizontal))
         */
        public final static String OrientationVAL_vertical = "vertical";

        /**
         * OrientationVAL_horizontal - horizontal (String (vertical, horizontal))
         */
        public final static String OrientationVAL_horizontal = "horizontal";

        /**
         * ViewOnlyControlType (String (NoChange, TextOutput, Image, SpecialOutput))
         */
        public final static String ViewOnlyControlType = "ViewOnlyControlType";

        /**
         * VOCTVAL_NoChange - NoChange (String (NoChange, TextOutput, Image, SpecialOutput))
         */
        public final static String VOCTVAL_NoChange = "NoChange";

        /**
         * VOCTVAL_TextOutput - TextOutput (String (NoChange, TextOutput, Image, SpecialOutput))
         */
        public final static String VOCTVAL_TextOutput = "TextOutput";

        /**
         * VOCTVAL_Image - Image (String (NoChange, TextOutput, Image, SpecialOutput))
         */
        public final static String VOCTVAL_Image = "Image";

        /**
         * VOCTVAL_SpecialOutput - SpecialOutput (String (NoChange, TextOutput, Image, SpecialOutput))
         */
        public final static String VOCTVAL_SpecialOutput = "SpecialOutput";

        /**
         * ActionControlType (String (Link, Button, ImageButton))
         */
        public final static String ActionControlType = "ActionControlType";

        /**
         * ACTVAL_Link - Link (String (Link, Button, ImageButton))
         */
        public final static String ACTVAL_Link = "Link";

        /**
         * ACTVAL_Button - Button (String (Link, Button, ImageButton))
         */
        public final static String ACTVAL_Button = "Button";

        /**
         * ACTVAL_ImageButton - ImageButton (String (Link, Button, ImageButton))
         */
        public final static String ACTVAL_ImageButton = "ImageButton";

        /**
         * ImagePrefix (String)
         */
        public final static String ImagePrefix = "ImagePrefix";

        /**
         * ImageSuffix (String)
         */
        public final static String ImageSuffix = "ImageSuffix";

        /**
         * ButtonLabelSource (String (FieldData, FieldLabel, Specify))
         */
        public final static String ButtonLabelSource = "ButtonLabelSource";

        /**
         * BLSVAL_FieldData - FieldData (String (FieldData, FieldLabel, Specify))
         */
        public final static String BLSVAL_FieldData = "FieldData";

        /**
         * BLSVAL_FieldLabel - FieldLabel (String (FieldData, FieldLabel, Specify))
         */
        public final static String BLSVAL_FieldLabel = "FieldLabel";

        /**
         * BLSVAL_Specify - Specify (String (FieldData, FieldLabel, Specify))
         */
        public final static String BLSVAL_Specify = "Specify";

        /**
         * ButtonLabel (String)
         */
        public final static String ButtonLabel = "ButtonLabel";

        /**
         * LinkTextSource (String (FieldData, FieldLabel, Specify))
         */
        public final static String LinkTextSource = "LinkTextSource";

        /**
         * LTSVAL_FieldData - FieldData (String (FieldData, FieldLabel, Specify))
         */
        public final static String LTSVAL_FieldData = "FieldData";

        /**
         * LTSVAL_FieldLabel - FieldLabel (String (FieldData, FieldLabel, Specify))
         */
        public final static String LTSVAL_FieldLabel = "FieldLabel";

        /**
         * LTSVAL_Specify - Specify (String (FieldData, FieldLabel, Specify))
         */
        public final static String LTSVAL_Specify = "Specify";

        /**
         * LinkText (String)
         */
        public final static String LinkText = "LinkText";

        /**
         * ActionTypeUI (String (MODEL_FORM, EXT_FORM, MODEL_LINK, EXT_LINK, RUN_SCRIPT))
         */
        public final static String ActionTypeUI = "ActionTypeUI";

        /**
         * ATUIVAL_MODEL_FORM - MODEL_FORM (String (MODEL_FORM, EXT_FORM, MODEL_LINK, EXT_LINK, RUN_SCRIPT))
         */
        public final static String ATUIVAL_MODEL_FORM = "MODEL_FORM";

        /**
         * ATUIVAL_EXT_FORM - EXT_FORM (String (MODEL_FORM, EXT_FORM, MODEL_LINK, EXT_LINK, RUN_SCRIPT))
         */
        public final static String ATUIVAL_EXT_FORM = "EXT_FORM";

        /**
         * ATUIVAL_MODEL_LINK - MODEL_LINK (String (MODEL_FORM, EXT_FORM, MODEL_LINK, EXT_LINK, RUN_SCRIPT))
         */
        public final static String ATUIVAL_MODEL_LINK = "MODEL_LINK";

        /**
         * ATUIVAL_EXT_LINK - EXT_LINK (String (MODEL_FORM, EXT_FORM, MODEL_LINK, EXT_LINK, RUN_SCRIPT))
         */
        public final static String ATUIVAL_EXT_LINK = "EXT_LINK";

        /**
         * ATUIVAL_RUN_SCRIPT - RUN_SCRIPT (String (MODEL_FORM, EXT_FORM, MODEL_LINK, EXT_LINK, RUN_SCRIPT))
         */
        public final static String ATUIVAL_RUN_SCRIPT = "RUN_SCRIPT";

        /**
         * Action (String)
         */
        public final static String Action = "Action";

        /**
         * ActionURL (String)
         */
        public final static String ActionURL = "ActionURL";

        /**
         * ActionScript (String)
         */
        public final static String ActionScript = "ActionScript";

        /**
         * ActionForm (String)
         */
        public final static String ActionForm = "ActionForm";

        /**
         * ActionTarget (String)
         */
        public final static String ActionTarget = "ActionTarget";

        /**
         * ActionArgumentName (String)
         */
        public final static String ActionArgumentName = "ActionArgumentName";

        /**
         * RenderingBuilderID (String)
         */
        public final static String RenderingBuilderID = "RenderingBuilderID";

        /**
         * InitialValue (String)
         */
        public final static String InitialValue = "InitialValue";

        /**
         * FormatterClass (String)
         */
        public final static String FormatterClass = "FormatterClass";

        /**
         * FormatterError
         */
        public final static String FormatterError = "FormatterError";

        /**
         * FormatExpression (String)
         */
        public final static String FormatExpression = "FormatExpression";

        /**
         * FormatArgument (String)
         */
        public final static String FormatArgument = "FormatArgument";

        /**
         * TranslateExpression (String)
         */
        public final static String TranslateExpression = "TranslateExpression";

        /**
         * TranslateArgument (String)
         */
        public final static String TranslateArgument = "TranslateArgument";

        /**
         * ValidateExpression (String)
         */
        public final static String ValidateExpression = "ValidateExpression";

        /**
         * ValidateArgument (String)
         */
        public final static String ValidateArgument = "ValidateArgument";

        /**
         * EnableDataPaging (Boolean)
         */
        public final static String EnableDataPaging = "EnableDataPaging";

        /**
         * DataPagingPageSize (String)
         */
        public final static String DataPagingPageSize = "DataPagingPageSize";

        /**
         * AutomaticReset (Boolean)
         */
        public final static String AutomaticReset = "AutomaticReset";

        /**
         * Attributes (Xml)
         */
        public final static String Attributes = "Attributes";

        /**
         * AttributesVAL_Name - Name (Xml)
         */
        public final static String AttributesVAL_Name = "Name";

        /**
         * AttributesVAL_Value - Value (Xml)
         */
        public final static String AttributesVAL_Value = "Value";

        /**
         * HandleExisting (String (Skip, AppendNew, PrependNew, Replace))
         */
        public final static String HandleExisting = "HandleExisting";

        /**
         * HEVAL_Skip - Skip (String (Skip, AppendNew, PrependNew, Replace))
         */
        public final static String HEVAL_Skip = "Skip";

        /**
         * HEVAL_AppendNew - AppendNew (String (Skip, AppendNew, PrependNew, Replace))
         */
        public final static String HEVAL_AppendNew = "AppendNew";

        /**
         * HEVAL_PrependNew - PrependNew (String (Skip, AppendNew, PrependNew, Replace))
         */
        public final static String HEVAL_PrependNew = "PrependNew";

        /**
         * HEVAL_Replace - Replace (String (Skip, AppendNew, PrependNew, Replace))
         */
        public final static String HEVAL_Replace = "Replace";

        /**
         * Separator (String)
         */
        public final static String Separator = "Separator";

        /**
         * TemplateFile (String)
         */
        public final static String TemplateFile = "TemplateFile";

        /**
         * HTMLClassLabel (String)
         */
        public final static String HTMLClassLabel = "HTMLClassLabel";

        /**
         * HTMLCLVAL_NoChange - [No Change] (String)
         */
        public final static String HTMLCLVAL_NoChange = "[No Change]";

        /**
         * HTMLCLVAL_Blank - [Blank] (String)
         */
        public final static String HTMLCLVAL_Blank = "[Blank]";

        /**
         * HTMLCLVAL_Label - Label (String)
         */
        public final static String HTMLCLVAL_Label = "Label";

        /**
         * HTMLClassSectionLabel (String)
         */
        public final static String HTMLClassSectionLabel = "HTMLClassSectionLabel";

        /**
         * HTMLCSLVAL_NoChange - [No Change] (String)
         */
        public final static String HTMLCSLVAL_NoChange = "[No Change]";

        /**
         * HTMLCSLVAL_Blank - [Blank] (String)
         */
        public final static String HTMLCSLVAL_Blank = "[Blank]";

        /**
         * HTMLCSLVAL_SectionLabel - SectionLabel (String)
         */
        public final static String HTMLCSLVAL_SectionLabel = "SectionLabel";

        /**
         * HTMLClassOutputData (String)
         */
        public final static String HTMLClassOutputData = "HTMLClassOutputData";

        /**
         * HTMLCODVAL_NoChange - [No Change] (String)
         */
        public final static String HTMLCODVAL_NoChange = "[No Change]";

        /**
         * HTMLCODVAL_Blank - [Blank] (String)
         */
        public final static String HTMLCODVAL_Blank = "[Blank]";

        /**
         * HTMLCODVAL_OutputData - OutputData (String)
         */
        public final static String HTMLCODVAL_OutputData = "OutputData";

        /**
         * HTMLClassEntireTable (String)
         */
        public final static String HTMLClassEntireTable = "HTMLClassEntireTable";

        /**
         * HTMLCETVAL_NoChange - [No Change] (String)
         */
        public final static String HTMLCETVAL_NoChange = "[No Change]";

        /**
         * HTMLCETVAL_Blank - [Blank] (String)
         */
        public final static String HTMLCETVAL_Blank = "[Blank]";

        /**
         * HTMLCETVAL_EntireTable - EntireTable (String)
         */
        public final static String HTMLCETVAL_EntireTable = "EntireTable";

        /**
         * HTMLClassTableHead (String)
         */
        public final static String HTMLClassTableHead = "HTMLClassTableHead";

        /**
         * HTMLCTHVAL_NoChange - [No Change] (String)
         */
        public final static String HTMLCTHVAL_NoChange = "[No Change]";

        /**
         * HTMLCTHVAL_Blank - [Blank] (String)
         */
        public final static String HTMLCTHVAL_Blank = "[Blank]";

        /**
         * HTMLCTHVAL_TableHead - TableHead (String)
         */
        public final static String HTMLCTHVAL_TableHead = "TableHead";

        /**
         * HTMLClassTableRow (String)
         */
        public final static String HTMLClassTableRow = "HTMLClassTableRow";

        /**
         * HTMLCTRVAL_NoChange - [No Change] (String)
         */
        public final static String HTMLCTRVAL_NoChange = "[No Change]";

        /**
         * HTMLCTRVAL_Blank - [Blank] (String)
         */
        public final static String HTMLCTRVAL_Blank = "[Blank]";

        /**
         * HTMLCTRVAL_TableRow - TableRow (String)
         */
        public final static String HTMLCTRVAL_TableRow = "TableRow";

        /**
         * HTMLClassTableRowOdd (String)
         */
        public final static String HTMLClassTableRowOdd = "HTMLClassTableRowOdd";

        /**
         * HTMLCTROVAL_NoChange - [No Change] (String)
         */
        public final static String HTMLCTROVAL_NoChange = "[No Change]";

        /**
         * HTMLCTROVAL_Blank - [Blank] (String)
         */
        public final static String HTMLCTROVAL_Blank = "[Blank]";

        /**
         * HTMLCTROVAL_TableRowOdd - TableRowOdd (String)
         */
        public final static String HTMLCTROVAL_TableRowOdd = "TableRowOdd";

        /**
         * HTMLClassTableRowEven (String)
         */
        public final static String HTMLClassTableRowEven = "HTMLClassTableRowEven";

        /**
         * HTMLCTREVAL_NoChange - [No Change] (String)
         */
        public final static String HTMLCTREVAL_NoChange = "[No Change]";

        /**
         * HTMLCTREVAL_Blank - [Blank] (String)
         */
        public final static String HTMLCTREVAL_Blank = "[Blank]";

        /**
         * HTMLCTREVAL_TableRowEven - TableRowEven (String)
         */
        public final static String HTMLCTREVAL_TableRowEven = "TableRowEven";

    }

    /**
     * DataFieldDefinition Constructor
     */
    public DataFieldDefinition (BuilderCall parent, GenContext gc) {
        // Java requires the super call first. The parent call and the generation context go to the
        // base class together with the definition id, before any input is touched.
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // The empty array declares no input required. Every getter below can therefore meet an
        // unset input and return its default: null for String and Xml, false for Boolean.
        setRequiredInputNames(new String [] {});
    }

    /**
     * Name (String)
     */
    public String getName () {
        // Returns null, not an empty string, when Name is unset, so callers must check for null
        // before using the result.
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * Passes the String through unchanged. Null is forwarded as is.
     */
    public void setName (String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * FieldSelector (String (Name, Type, Both))
     */
    public String getFieldSelector () {
        // Returns one of the FSVAL_ values, or null when unset. FSVAL_Name is "Name", the same
        // text as the input name Name, so keep input keys and selector values apart in any shared
        // map or switch.
        return builderInputs.getString(BuilderStaticValues.FieldSelector, null);
    }

    public void setFieldSelector (String value) {
        // Any String is forwarded. Nothing in this method checks it against the FSVAL_ constants.
        setStringInput(BuilderStaticValues.FieldSelector, value);
    }

    /**
     * Fields (Xml)
     */
    public IXml getFields () {
        // Returns null when Fields is unset, never an empty Xml, so callers must check before
        // walking it.
        return builderInputs.getXml(BuilderStaticValues.Fields, null);
    }

    /**
     * The IXml reference is handed to setXmlInput as given. Later edits to that object by the
     * caller are not guarded here.
     */
    public void setFields (IXml value) {
        setXmlInput(BuilderStaticValues.Fields, value);
    }

    /**
     * FieldTypes (Xml)
     */
    public IXml getFieldTypes () {
        // Null when FieldTypes is unset. Read independently of getFields.
        return builderInputs.getXml(BuilderStaticValues.FieldTypes, null);
    }

    public void setFieldTypes (IXml value) {
        setXmlInput(BuilderStaticValues.FieldTypes, value);
    }

    /**
     * Hide (Boolean)
     */
    public boolean getHide () {
        // Defaults to false when unset, so a field with no Hide input is treated as not hidden.
        return builderInputs.getBoolean(BuilderStaticValues.Hide, false);
    }

    /**
     * A primitive boolean, so null cannot be passed. Storing false cannot be told apart from
     * leaving the input unset when read back.
     */
    public void setHide (boolean value) {
        setBooleanInput(BuilderStaticValues.Hide, value);
    }

    /**
     * GenerateLabels (String (NoChange, Yes, No))
     */
    public String getGenerateLabels () {
        // This can give four outcomes: GLVAL_NoChange, GLVAL_Yes, GLVAL_No, or null when unset.
        // Null and the "NoChange" string are different values, so a test for one does not cover
        // the other.
        return builderInputs.getString(BuilderStaticValues.GenerateLabels, null);
    }

    public void setGenerateLabels (String value) {
        // Any String is forwarded. Nothing in this method checks it against the GLVAL_ constants.
        setStringInput(BuilderStaticValues.GenerateLabels, value);
    }

    /**
     * Label (String)
     */
    public String getLabel () {
        // Null when unset. The text "Label" is also the value HTMLCLVAL_Label, so keep keys and
        // values apart.
        return builderInputs.getString(BuilderStaticValues.Label, null);
    }

    public void setLabel (String value) {
        setStringInput(BuilderStaticValues.Label, value);
    }

    /**
     * IsRepeated (String (NoChange, Yes, No))
     */
    public String getIsRepeated () {
        // Three-state String rather than a boolean: "NoChange", "Yes", "No", or null when unset.
        return builderInputs.getString(BuilderStaticValues.IsRepeated, null);
    }

    public void setIsRepeated (String value) {
        setStringInput(BuilderStaticValues.IsRepeated, value);
    }

    /**
     * ChildrenCreateTags (String (NoChange, Yes, No))
     */
    public String getChildrenCreateTags () {
        // Same three-state set as IsRepeated, using the CCTVAL_ constants. Null when unset.
        return builderInputs.getString(BuilderStaticValues.ChildrenCreateTags, null);
    }

    public void setChildrenCreateTags (String value) {
        setStringInput(BuilderStaticValues.ChildrenCreateTags, value);
    }

    /**
     * ChildrenGenerateLabels (String (NoChange, Yes, No))
     */
    public String getChildrenGenerateLabels () {
        // Same three-state set using the CGLVAL_ constants. Null when unset.
        return builderInputs.getString(BuilderStaticValues.ChildrenGenerateLabels, null);
    }

    public void setChildrenGenerateLabels (String value) {
        setStringInput(BuilderStaticValues.ChildrenGenerateLabels, value);
    }

    /**
     * DisplayDirection (String (NoChange, Automatic, Vertical, Horizontal))
     */
    public String getDisplayDirection () {
        // The DDVAL_ values are capitalised ("Vertical", "Horizontal"), while the OrientationVAL_
        // values are lower case ("vertical", "horizontal"). An exact string comparison between the
        // two sets never matches.
        return builderInputs.getString(BuilderStaticValues.DisplayDirection, null);
    }

    public void setDisplayDirection (String value) {
        // Nothing here rejects a lower-case "vertical". It is stored as given, even though the
        // DDVAL_ constants are capitalised.
        setStringInput(BuilderStaticValues.DisplayDirection, value);
    }

    /**
     * LookupTable (String)
     */
    public String getLookupTable () {
        // Null when unset. The String is returned as stored.
        return builderInputs.getString(BuilderStaticValues.LookupTable, null);
    }

    public void setLookupTable (String value) {
        setStringInput(BuilderStaticValues.LookupTable, value);
    }

    /**
     * FieldBehavior (String (NoChange, DataEntry, ViewOnly, Action))
     */
    public String getFieldBehavior () {
        // FBVAL_Action is "Action", the same text as the input name Action read by getAction. Only
        // the constant used tells a behavior value apart from that key.
        return builderInputs.getString(BuilderStaticValues.FieldBehavior, null);
    }

    public void setFieldBehavior (String value) {
        setStringInput(BuilderStaticValues.FieldBehavior, value);
    }

    /**
     * IsRequired (String (NoChange, Yes, No))
     */
    public String getIsRequired () {
        // Three-state String using the IsRequiredVAL_ constants, not a boolean. Null when unset.
        return builderInputs.getString(BuilderStaticValues.IsRequired, null);
    }

    public void setIsRequired (String value) {
        setStringInput(BuilderStaticValues.IsRequired, value);
    }

    /**
     * DataEntryControlType (String (NoChange, TextInput, TextArea, Select, RadioGroup, CheckBox, HiddenInput, HiddenWithText, SpecialInput))
     */
    public String getDataEntryControlType () {
        // One of nine DECTVAL_ strings, including "NoChange", or null when unset. Null and
        // "NoChange" are distinct results.
        return builderInputs.getString(BuilderStaticValues.DataEntryControlType, null);
    }

    public void setDataEntryControlType (String value) {
        setStringInput(BuilderStaticValues.DataEntryControlType, value);
    }

    /**
     * TextAreaCols (String)
     */
    public String getTextAreaCols () {
        // Numeric-looking but stored as a String. For example, "40" comes back as the string "40".
        // Callers must parse it themselves and must handle null when it is unset.
        return builderInputs.getString(BuilderStaticValues.TextAreaCols, null);
    }

    public void setTextAreaCols (String value) {
        // Takes a String, so the caller formats the number, for example "40". No range check is
        // done here.
        setStringInput(BuilderStaticValues.TextAreaCols, value);
    }

    /**
     * TextAreaRows (String)
     */
    public String getTextAreaRows () {
        // Same form as TextAreaCols: a String such as "5", or null when unset. No number parsing
        // or range check is done here.
        return builderInputs.getString(BuilderStaticValues.TextAreaRows, null);
    }

    public void setTextAreaRows (String value) {
        // Takes a String such as "5". No conversion or check is done here.
        setStringInput(BuilderStaticValues.TextAreaRows, value);
    }

    /**
     * TextAreaWrap (String (off, virtual, physical))
     */
    public String getTextAreaWrap () {
        // The allowed values are lower case: "off", "virtual", "physical". There is no NoChange
        // option, so null is the only unset state.
        return builderInputs.getString(BuilderStaticValues.TextAreaWrap, null);
    }

    public void setTextAreaWrap (String value) {
        setStringInput(BuilderStaticValues.TextAreaWrap, value);
    }

    /**
     * SelectOptionsSource (String (NoChange, Schema, HTML, Merge, Specify))
     */
    public String getSelectOptionsSource () {
        // One of the SOSVAL_ strings, or null. SOSVAL_HTML is fully upper case, unlike its sibling
        // values.
        return builderInputs.getString(BuilderStaticValues.SelectOptionsSource, null);
    }

    public void setSelectOptionsSource (String value) {
        setStringInput(BuilderStaticValues.SelectOptionsSource, value);
    }

    /**
     * SelectOptions (String)
     */
    public String getSelectOptions () {
        // Null when unset. The String is returned as stored, without splitting into separate
        // options.
        return builderInputs.getString(BuilderStaticValues.SelectOptions, null);
    }

    public void setSelectOptions (String value) {
        setStringInput(BuilderStaticValues.SelectOptions, value);
    }

    /**
     * SelectValueKey (String)
     */
    public String getSelectValueKey () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.SelectValueKey, null);
    }

    public void setSelectValueKey (String value) {
        setStringInput(BuilderStaticValues.SelectValueKey, value);
    }

    /**
     * SelectTextKey (String)
     */
    public String getSelectTextKey () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.SelectTextKey, null);
    }

    public void setSelectTextKey (String value) {
        setStringInput(BuilderStaticValues.SelectTextKey, value);
    }

    /**
     * CheckBoxText (String)
     */
    public String getCheckBoxText () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.CheckBoxText, null);
    }

    public void setCheckBoxText (String value) {
        setStringInput(BuilderStaticValues.CheckBoxText, value);
    }

    /**
     * CheckBoxCheckedValue (String)
     */
    public String getCheckBoxCheckedValue () {
        // Null when unset. This is independent of getCheckBoxUncheckedValue.
        return builderInputs.getString(BuilderStaticValues.CheckBoxCheckedValue, null);
    }

    public void setCheckBoxCheckedValue (String value) {
        setStringInput(BuilderStaticValues.CheckBoxCheckedValue, value);
    }

    /**
     * CheckBoxUncheckedValue (String)
     */
    public String getCheckBoxUncheckedValue () {
        // Null when unset. This is independent of getCheckBoxCheckedValue.
        return builderInputs.getString(BuilderStaticValues.CheckBoxUncheckedValue, null);
    }

    public void setCheckBoxUncheckedValue (String value) {
        setStringInput(BuilderStaticValues.CheckBoxUncheckedValue, value);
    }

    /**
     * Orientation (String (vertical, horizontal))
     */
    public String getOrientation () {
        // Only "vertical" or "horizontal" in lower case, or null when unset. This group has no
        // NoChange value, so null is the only way to say "leave as is".
        return builderInputs.getString(BuilderStaticValues.Orientation, null);
    }

    public void setOrientation (String value) {
        // Nothing here rejects a capitalised "Vertical". It is stored as given, even though the
        // OrientationVAL_ constants are lower case.
        setStringInput(BuilderStaticValues.Orientation, value);
    }

    /**
     * ViewOnlyControlType (String (NoChange, TextOutput, Image, SpecialOutput))
     */
    public String getViewOnlyControlType () {
        // One of the VOCTVAL_ strings, or null. "NoChange" is a real value here, separate from
        // unset.
        return builderInputs.getString(BuilderStaticValues.ViewOnlyControlType, null);
    }

    public void setViewOnlyControlType (String value) {
        setStringInput(BuilderStaticValues.ViewOnlyControlType, value);
    }

    /**
     * ActionControlType (String (Link, Button, ImageButton))
     */
    public String getActionControlType () {
        // There is no NoChange option here. The result is one of Link, Button or ImageButton, or
        // null when unset.
        return builderInputs.getString(BuilderStaticValues.ActionControlType, null);
    }

    public void setActionControlType (String value) {
        setStringInput(BuilderStaticValues.ActionControlType, value);
    }

    /**
     * ImagePrefix (String)
     */
    public String getImagePrefix () {
        // Null when unset. It is read separately from getImageSuffix.
        return builderInputs.getString(BuilderStaticValues.ImagePrefix, null);
    }

    public void setImagePrefix (String value) {
        setStringInput(BuilderStaticValues.ImagePrefix, value);
    }

    /**
     * ImageSuffix (String)
     */
    public String getImageSuffix () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.ImageSuffix, null);
    }

    public void setImageSuffix (String value) {
        setStringInput(BuilderStaticValues.ImageSuffix, value);
    }

    /**
     * ButtonLabelSource (String (FieldData, FieldLabel, Specify))
     */
    public String getButtonLabelSource () {
        // BLSVAL_ and LTSVAL_ constants have identical text: "FieldData", "FieldLabel", "Specify".
        // Compare each input only with its own group's constants.
        return builderInputs.getString(BuilderStaticValues.ButtonLabelSource, null);
    }

    public void setButtonLabelSource (String value) {
        setStringInput(BuilderStaticValues.ButtonLabelSource, value);
    }

    /**
     * ButtonLabel (String)
     */
    public String getButtonLabel () {
        // Read alongside getButtonLabelSource. Null when unset, whatever the source setting is.
        return builderInputs.getString(BuilderStaticValues.ButtonLabel, null);
    }

    public void setButtonLabel (String value) {
        setStringInput(BuilderStaticValues.ButtonLabel, value);
    }

    /**
     * LinkTextSource (String (FieldData, FieldLabel, Specify))
     */
    public String getLinkTextSource () {
        // Same value set as ButtonLabelSource. Null when unset.
        return builderInputs.getString(BuilderStaticValues.LinkTextSource, null);
    }

    public void setLinkTextSource (String value) {
        setStringInput(BuilderStaticValues.LinkTextSource, value);
    }

    /**
     * LinkText (String)
     */
    public String getLinkText () {
        return builderInputs.getString(BuilderStaticValues.LinkText, null);
    }

    public void setLinkText (String value) {
        setStringInput(BuilderStaticValues.LinkText, value);
    }

    /**
     * ActionTypeUI (String (MODEL_FORM, EXT_FORM, MODEL_LINK, EXT_LINK, RUN_SCRIPT))
     */
    public String getActionTypeUI () {
        // Values are upper case with underscores, for example "MODEL_FORM" or "RUN_SCRIPT". They
        // are matched exactly, unlike the mixed-case groups elsewhere.
        return builderInputs.getString(BuilderStaticValues.ActionTypeUI, null);
    }

    public void setActionTypeUI (String value) {
        setStringInput(BuilderStaticValues.ActionTypeUI, value);
    }

    /**
     * Action (String)
     */
    public String getAction () {
        // Null when unset. The key "Action" is also the FBVAL_Action value.
        return builderInputs.getString(BuilderStaticValues.Action, null);
    }

    public void setAction (String value) {
        setStringInput(BuilderStaticValues.Action, value);
    }

    /**
     * ActionURL (String)
     */
    public String getActionURL () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.ActionURL, null);
    }

    public void setActionURL (String value) {
        setStringInput(BuilderStaticValues.ActionURL, value);
    }

    /**
     * ActionScript (String)
     */
    public String getActionScript () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.ActionScript, null);
    }

    public void setActionScript (String value) {
        setStringInput(BuilderStaticValues.ActionScript, value);
    }

    /**
     * ActionForm (String)
     */
    public String getActionForm () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.ActionForm, null);
    }

    public void setActionForm (String value) {
        setStringInput(BuilderStaticValues.ActionForm, value);
    }

    /**
     * ActionTarget (String)
     */
    public String getActionTarget () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.ActionTarget, null);
    }

    public void setActionTarget (String value) {
        setStringInput(BuilderStaticValues.ActionTarget, value);
    }

    /**
     * ActionArgumentName (String)
     */
    public String getActionArgumentName () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.ActionArgumentName, null);
    }

    public void setActionArgumentName (String value) {
        setStringInput(BuilderStaticValues.ActionArgumentName, value);
    }

    /**
     * RenderingBuilderID (String)
     */
    public String getRenderingBuilderID () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.RenderingBuilderID, null);
    }

    public void setRenderingBuilderID (String value) {
        setStringInput(BuilderStaticValues.RenderingBuilderID, value);
    }

    /**
     * InitialValue (String)
     */
    public String getInitialValue () {
        // Null when unset. This is distinct from an empty string.
        return builderInputs.getString(BuilderStaticValues.InitialValue, null);
    }

    public void setInitialValue (String value) {
        setStringInput(BuilderStaticValues.InitialValue, value);
    }

    /**
     * FormatterClass (String)
     */
    public String getFormatterClass () {
        // Null when unset. The class name comes back as text only.
        return builderInputs.getString(BuilderStaticValues.FormatterClass, null);
    }

    public void setFormatterClass (String value) {
        setStringInput(BuilderStaticValues.FormatterClass, value);
    }

    /**
     * FormatExpression (String)
     */
    public String getFormatExpression () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.FormatExpression, null);
    }

    public void setFormatExpression (String value) {
        setStringInput(BuilderStaticValues.FormatExpression, value);
    }

    /**
     * FormatArgument (String)
     */
    public String getFormatArgument () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.FormatArgument, null);
    }

    public void setFormatArgument (String value) {
        setStringInput(BuilderStaticValues.FormatArgument, value);
    }

    /**
     * TranslateExpression (String)
     */
    public String getTranslateExpression () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.TranslateExpression, null);
    }

    public void setTranslateExpression (String value) {
        setStringInput(BuilderStaticValues.TranslateExpression, value);
    }

    /**
     * TranslateArgument (String)
     */
    public String getTranslateArgument () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.TranslateArgument, null);
    }

    public void setTranslateArgument (String value) {
        setStringInput(BuilderStaticValues.TranslateArgument, value);
    }

    /**
     * ValidateExpression (String)
     */
    public String getValidateExpression () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.ValidateExpression, null);
    }

    public void setValidateExpression (String value) {
        setStringInput(BuilderStaticValues.ValidateExpression, value);
    }

    /**
     * ValidateArgument (String)
     */
    public String getValidateArgument () {
        // Null when unset.
        return builderInputs.getString(BuilderStaticValues.ValidateArgument, null);
    }

    public void setValidateArgument (String value) {
        setStringInput(BuilderStaticValues.ValidateArgument, value);
    }

    /**
     * EnableDataPaging (Boolean)
     */
    public boolean getEnableDataPaging () {
        // Defaults to false when unset, so paging stays off unless it is set to true explicitly.
        return builderInputs.getBoolean(BuilderStaticValues.EnableDataPaging, false);
    }

    public void setEnableDataPaging (boolean value) {
        // Stored independently of DataPagingPageSize. The two inputs are not kept in step here.
        setBooleanInput(BuilderStaticValues.EnableDataPaging, value);
    }

    /**
     * DataPagingPageSize (String)
     */
    public String getDataPagingPageSize () {
        // A String such as "10", not an int. Null when unset. Whether paging applies is read
        // separately through getEnableDataPaging.
        return builderInputs.getString(BuilderStaticValues.DataPagingPageSize, null);
    }

    public void setDataPagingPageSize (String value) {
        // Takes a String such as "10". It is stored whether or not EnableDataPaging is true.
        setStringInput(BuilderStaticValues.DataPagingPageSize, value);
    }

    /**
     * AutomaticReset (Boolean)
     */
    public boolean getAutomaticReset () {
        // Defaults to false when unset. An absent input and an explicit false look the same to
        // callers.
        return builderInputs.getBoolean(BuilderStaticValues.AutomaticReset, false);
    }

    public void setAutomaticReset (boolean value) {
        setBooleanInput(BuilderStaticValues.AutomaticReset, value);
    }

    /**
     * Attributes (Xml)
     */
    public IXml getAttributes () {
        // Null when Attributes is unset. AttributesVAL_Name and AttributesVAL_Value are "Name" and
        // "Value", the same text as other constants in this interface.
        return builderInputs.getXml(BuilderStaticValues.Attributes, null);
    }

    /**
     * Passes the IXml to setXmlInput without any change in this class.
     */
    public void setAttributes (IXml value) {
        setXmlInput(BuilderStaticValues.Attributes, value);
    }

    /**
     * HandleExisting (String (Skip, AppendNew, PrependNew, Replace))
     */
    public String getHandleExisting () {
        // Four choices (Skip, AppendNew, PrependNew, Replace) and no NoChange. Null means the
        // input was never set.
        return builderInputs.getString(BuilderStaticValues.HandleExisting, null);
    }

    public void setHandleExisting (String value) {
        setStringInput(BuilderStaticValues.HandleExisting, value);
    }

    /**
     * Separator (String)
     */
    public String getSeparator () {
        // Null when unset. The separator is not trimmed here.
        return builderInputs.getString(BuilderStaticValues.Separator, null);
    }

    public void setSeparator (String value) {
        setStringInput(BuilderStaticValues.Separator, value);
    }

    /**
     * TemplateFile (String)
     */
    public String getTemplateFile () {
        // Null when unset. The file name comes back as text only.
        return builderInputs.getString(BuilderStaticValues.TemplateFile, null);
    }

    public void setTemplateFile (String value) {
        setStringInput(BuilderStaticValues.TemplateFile, value);
    }

    /**
     * HTMLClassLabel (String)
     */
    public String getHTMLClassLabel () {
        // Either a literal class value or one of the bracketed markers "[No Change]" and
        // "[Blank]". Null when unset.
        return builderInputs.getString(BuilderStaticValues.HTMLClassLabel, null);
    }

    public void setHTMLClassLabel (String value) {
        // A marker such as HTMLCLVAL_Blank must be passed with its exact bracketed text,
        // "[Blank]".
        setStringInput(BuilderStaticValues.HTMLClassLabel, value);
    }

    /**
     * HTMLClassSectionLabel (String)
     */
    public String getHTMLClassSectionLabel () {
        // Markers are "[No Change]" and "[Blank]", with the same text as the other HTMLClass
        // groups. Null when unset.
        return builderInputs.getString(BuilderStaticValues.HTMLClassSectionLabel, null);
    }

    public void setHTMLClassSectionLabel (String value) {
        setStringInput(BuilderStaticValues.HTMLClassSectionLabel, value);
    }

    /**
     * HTMLClassOutputData (String)
     */
    public String getHTMLClassOutputData () {
        // Same bracketed markers as the other HTMLClass inputs. Null when unset.
        return builderInputs.getString(BuilderStaticValues.HTMLClassOutputData, null);
    }

    public void setHTMLClassOutputData (String value) {
        setStringInput(BuilderStaticValues.HTMLClassOutputData, value);
    }

    /**
     * HTMLClassEntireTable (String)
     */
    public String getHTMLClassEntireTable () {
        // Same bracketed markers. Null when unset.
        return builderInputs.getString(BuilderStaticValues.HTMLClassEntireTable, null);
    }

    public void setHTMLClassEntireTable (String value) {
        setStringInput(BuilderStaticValues.HTMLClassEntireTable, value);
    }

    /**
     * HTMLClassTableHead (String)
     */
    public String getHTMLClassTableHead () {
        // Same bracketed markers. Null when unset.
        return builderInputs.getString(BuilderStaticValues.HTMLClassTableHead, null);
    }

    public void setHTMLClassTableHead (String value) {
        setStringInput(BuilderStaticValues.HTMLClassTableHead, value);
    }

    /**
     * HTMLClassTableRow (String)
     */
    public String getHTMLClassTableRow () {
        // Same bracketed markers. Null when unset.
        return builderInputs.getString(BuilderStaticValues.HTMLClassTableRow, null);
    }

    public void setHTMLClassTableRow (String value) {
        setStringInput(BuilderStaticValues.HTMLClassTableRow, value);
    }

    /**
     * HTMLClassTableRowOdd (String)
     */
    public String getHTMLClassTableRowOdd () {
        // Kept as a separate input from HTMLClassTableRowEven and HTMLClassTableRow. Null when
        // unset.
        return builderInputs.getString(BuilderStaticValues.HTMLClassTableRowOdd, null);
    }

    public void setHTMLClassTableRowOdd (String value) {
        setStringInput(BuilderStaticValues.HTMLClassTableRowOdd, value);
    }

    /**
     * HTMLClassTableRowEven (String)
     */
    public String getHTMLClassTableRowEven () {
        // Kept as a separate input from HTMLClassTableRowOdd. Null when unset.
        return builderInputs.getString(BuilderStaticValues.HTMLClassTableRowEven, null);
    }

    public void setHTMLClassTableRowEven (String value) {
        setStringInput(BuilderStaticValues.HTMLClassTableRowEven, value);
    }


}
