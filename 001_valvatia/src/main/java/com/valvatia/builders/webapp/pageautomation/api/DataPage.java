/*
 * Wraps one call of the DataPage builder as typed properties. BuilderStaticValues names each input
 * and the strings offered for choice inputs; each get method reads its input from the inherited
 * builderInputs, and each set method hands the value to the inherited setStringInput or
 * setBooleanInput helper. Choice inputs such as PageType or ValidateFromSchema are plain strings,
 * so the value constants are the only vocabulary writer and reader share. Unset strings read back
 * null and unset flags false, the defaults passed on each read. Construction ties the call to its
 * parent and GenContext and names no required input.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
* DataPage API
*/
public class DataPage extends BaseBuilderAPI
{
    /**
     * The accessors below repeat these names as string literals instead of referring to the
     * constants, so a renamed input must be changed in the constant and in both literals at once,
     * or the getter and setter will address different keys.
     */
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataPage";

        public static final String Name = "Name";

        public static final String UsingDataPageReferenceStyle = "UsingDataPageReferenceStyle";

        public static final String TypedVariable = "TypedVariable";

        public static final String NewVarName = "NewVarName";

        public static final String PageName = "PageName";

        /**
         * PageType takes one of the three PTVAL_ strings; setPageType stores whatever string it is
         * given, so a value outside the set is not caught here.
         */
        public static final String PageType = "PageType";
        public static final String PTVAL_Infer = "Infer";
        public static final String PTVAL_DataEntry = "DataEntry";
        public static final String PTVAL_ViewOnly = "ViewOnly";

        /**
         * This input name starts with a lowercase letter, and its accessors keep that exact
         * spelling (getinputObjectType, setinputObjectType) with a literal that matches the
         * constant character for character. OTVAL_String, OTVAL_Bean and OTVAL_Collection are its
         * offered values.
         */
        public static final String inputObjectType = "inputObjectType";
        public static final String OTVAL_String = "String";
        public static final String OTVAL_Bean = "Bean";
        public static final String OTVAL_Collection = "Collection";

        /**
         * beanCollectionClassname also keeps its lowercase first letter in both the constant and
         * the accessor names.
         */
        public static final String beanCollectionClassname = "beanCollectionClassname";

        public static final String CreateTags = "CreateTags";

        public static final String CreateTagsLocation = "CreateTagsLocation";

        public static final String TemplateFile = "TemplateFile";

        public static final String GenerateLabels = "GenerateLabels";

        /**
         * AddElementNames is a two-way choice kept as a string rather than a boolean, so callers
         * compare against AENVAL_AddNames or AENVAL_LeaveNameless instead of testing a flag; an
         * unset value reads back as null, which matches neither.
         */
        public static final String AddElementNames = "AddElementNames";
        public static final String AENVAL_AddNames = "AddNames";
        public static final String AENVAL_LeaveNameless = "LeaveNameless";

        public static final String ClearDataBeforeSaving = "ClearDataBeforeSaving";

        public static final String InferControl = "InferControl";

        public static final String EnumeratedControlType = "EnumeratedControlType";
        public static final String ECTVAL_Select = "Select";
        public static final String ECTVAL_Radio = "Radio";
        public static final String ECTVAL_Text = "Text";

        public static final String EnumeratedControlOptions = "EnumeratedControlOptions";
        public static final String ECOVAL_Schema = "Schema";
        public static final String ECOVAL_HTML = "HTML";
        public static final String ECOVAL_Merge = "Merge";

        /**
         * InitializeInputsWhen offers three string values; unset, it reads back null rather than
         * any one of them.
         */
        public static final String InitializeInputsWhen = "InitializeInputsWhen";
        public static final String IIWVAL_OnModelLoad = "OnModelLoad";
        public static final String IIWVAL_OnPageLoad = "OnPageLoad";
        public static final String IIWVAL_Never = "Never";

        /**
         * VFSVAL_Both and BVVAL_Both are the same text "Both", and VFSVAL_None and BVVAL_None are
         * both "None". A stored value only means something together with the input it was read
         * from.
         */
        public static final String ValidateFromSchema = "ValidateFromSchema";
        public static final String VFSVAL_None = "None";
        public static final String VFSVAL_RequiredOnly = "RequiredOnly";
        public static final String VFSVAL_TypeOnly = "TypeOnly";
        public static final String VFSVAL_Both = "Both";

        public static final String BeanValidation = "BeanValidation";
        public static final String BVVAL_None = "None";
        public static final String BVVAL_Validate = "Validate";
        public static final String BVVAL_TryCatch = "TryCatch";
        public static final String BVVAL_Both = "Both";

        public static final String ValidationMethod = "ValidationMethod";

        public static final String ValidationMethodBehavior = "ValidationMethodBehavior";
        public static final String VMBVAL_CallAlways = "CallAlways";
        public static final String VMBVAL_CallOnlyOnValidData = "CallOnlyOnValidData";

        public static final String ValidationSuccessAction = "ValidationSuccessAction";

        public static final String ValidationFailureAction = "ValidationFailureAction";

        /**
         * ValidationErrorPlacement and RequiredPromptPlacement offer the same five strings
         * (VEPVAL_ and RPPVAL_), so a value read from either input equals the same-named constant
         * of the other group.
         */
        public static final String ValidationErrorPlacement = "ValidationErrorPlacement";
        public static final String VEPVAL_None = "None";
        public static final String VEPVAL_ColumnLeft = "ColumnLeft";
        public static final String VEPVAL_ColumnRight = "ColumnRight";
        public static final String VEPVAL_Left = "Left";
        public static final String VEPVAL_Right = "Right";

        public static final String CombinedErrorLocation = "CombinedErrorLocation";

        public static final String RequiredPromptPlacement = "RequiredPromptPlacement";
        public static final String RPPVAL_None = "None";
        public static final String RPPVAL_ColumnLeft = "ColumnLeft";
        public static final String RPPVAL_ColumnRight = "ColumnRight";
        public static final String RPPVAL_Left = "Left";
        public static final String RPPVAL_Right = "Right";

        public static final String RequiredPromptText = "RequiredPromptText";

        public static final String LocalizedResource = "LocalizedResource";

        public static final String CreateResourceBundle = "CreateResourceBundle";

        public static final String CreateResourceBundleMessage = "CreateResourceBundleMessage";

        public static final String ResourceBundleName = "ResourceBundleName";

        public static final String Country = "Country";

        public static final String Language = "Language";

        public static final String LocaleKey = "LocaleKey";

        public static final String ResourceKeyPrefix = "ResourceKeyPrefix";

        public static final String TranslateHTMLLabels = "TranslateHTMLLabels";

        public static final String CreateSampleHTML = "CreateSampleHTML";

        public static final String CreateSampleMessage = "CreateSampleMessage";

        public static final String DisableSubmitEvent = "DisableSubmitEvent";
    }


  public String getName()
  {
     return builderInputs.getString("Name", null);
  }
  public void setName(String value)
  {
     setStringInput("Name", value);
  }
  /**
   * Boolean inputs pass false as the default, so for callers of this and every other boolean
   * getter an unset flag reads the same as one set to false.
   */
  public boolean getUsingDataPageReferenceStyle()
  {
     return builderInputs.getBoolean("UsingDataPageReferenceStyle", false);
  }
  public void setUsingDataPageReferenceStyle(boolean value)
  {
     setBooleanInput("UsingDataPageReferenceStyle", value);
  }
  public String getTypedVariable()
  {
     return builderInputs.getString("TypedVariable", null);
  }
  public void setTypedVariable(String value)
  {
     setStringInput("TypedVariable", value);
  }
  public String getNewVarName()
  {
     return builderInputs.getString("NewVarName", null);
  }
  public void setNewVarName(String value)
  {
     setStringInput("NewVarName", value);
  }
  public String getPageName()
  {
     return builderInputs.getString("PageName", null);
  }
  public void setPageName(String value)
  {
     setStringInput("PageName", value);
  }
  public String getPageType()
  {
     return builderInputs.getString("PageType", null);
  }
  public void setPageType(String value)
  {
     setStringInput("PageType", value);
  }
  /**
   * Returns the raw choice string; compare it with the OTVAL_ constants, keeping in mind it is
   * null when the input was never set.
   */
  public String getinputObjectType()
  {
     return builderInputs.getString("inputObjectType", null);
  }
  public void setinputObjectType(String value)
  {
     setStringInput("inputObjectType", value);
  }
  public String getbeanCollectionClassname()
  {
     return builderInputs.getString("beanCollectionClassname", null);
  }
  public void setbeanCollectionClassname(String value)
  {
     setStringInput("beanCollectionClassname", value);
  }
  public boolean getCreateTags()
  {
     return builderInputs.getBoolean("CreateTags", false);
  }
  public void setCreateTags(boolean value)
  {
     setBooleanInput("CreateTags", value);
  }
  public String getCreateTagsLocation()
  {
     return builderInputs.getString("CreateTagsLocation", null);
  }
  public void setCreateTagsLocation(String value)
  {
     setStringInput("CreateTagsLocation", value);
  }
  public String getTemplateFile()
  {
     return builderInputs.getString("TemplateFile", null);
  }
  public void setTemplateFile(String value)
  {
     setStringInput("TemplateFile", value);
  }
  public boolean getGenerateLabels()
  {
     return builderInputs.getBoolean("GenerateLabels", false);
  }
  public void setGenerateLabels(boolean value)
  {
     setBooleanInput("GenerateLabels", value);
  }
  public String getAddElementNames()
  {
     return builderInputs.getString("AddElementNames", null);
  }
  public void setAddElementNames(String value)
  {
     setStringInput("AddElementNames", value);
  }
  public boolean getClearDataBeforeSaving()
  {
     return builderInputs.getBoolean("ClearDataBeforeSaving", false);
  }
  public void setClearDataBeforeSaving(boolean value)
  {
     setBooleanInput("ClearDataBeforeSaving", value);
  }
  /**
   * Like every other flag here, InferControl is read with false as the default, so a call that
   * never set it behaves the same as one that set it to false.
   */
  public boolean getInferControl()
  {
     return builderInputs.getBoolean("InferControl", false);
  }
  public void setInferControl(boolean value)
  {
     setBooleanInput("InferControl", value);
  }
  public String getEnumeratedControlType()
  {
     return builderInputs.getString("EnumeratedControlType", null);
  }
  public void setEnumeratedControlType(String value)
  {
     setStringInput("EnumeratedControlType", value);
  }
  public String getEnumeratedControlOptions()
  {
     return builderInputs.getString("EnumeratedControlOptions", null);
  }
  public void setEnumeratedControlOptions(String value)
  {
     setStringInput("EnumeratedControlOptions", value);
  }
  public String getInitializeInputsWhen()
  {
     return builderInputs.getString("InitializeInputsWhen", null);
  }
  public void setInitializeInputsWhen(String value)
  {
     setStringInput("InitializeInputsWhen", value);
  }
  /**
   * ValidateFromSchema is a four-way string choice (None, RequiredOnly, TypeOnly, Both), not a
   * boolean, and reads back null when unset.
   */
  public String getValidateFromSchema()
  {
     return builderInputs.getString("ValidateFromSchema", null);
  }
  public void setValidateFromSchema(String value)
  {
     setStringInput("ValidateFromSchema", value);
  }
  /**
   * BeanValidation offers None, Validate, TryCatch and Both as strings; as with the other choice
   * getters, null means the input was never set.
   */
  public String getBeanValidation()
  {
     return builderInputs.getString("BeanValidation", null);
  }
  public void setBeanValidation(String value)
  {
     setStringInput("BeanValidation", value);
  }
  public String getValidationMethod()
  {
     return builderInputs.getString("ValidationMethod", null);
  }
  public void setValidationMethod(String value)
  {
     setStringInput("ValidationMethod", value);
  }
  /**
   * ValidationMethodBehavior takes VMBVAL_CallAlways or VMBVAL_CallOnlyOnValidData, while
   * ValidationMethod itself is a free string read by the getter above.
   */
  public String getValidationMethodBehavior()
  {
     return builderInputs.getString("ValidationMethodBehavior", null);
  }
  public void setValidationMethodBehavior(String value)
  {
     setStringInput("ValidationMethodBehavior", value);
  }
  public String getValidationSuccessAction()
  {
     return builderInputs.getString("ValidationSuccessAction", null);
  }
  public void setValidationSuccessAction(String value)
  {
     setStringInput("ValidationSuccessAction", value);
  }
  public String getValidationFailureAction()
  {
     return builderInputs.getString("ValidationFailureAction", null);
  }
  public void setValidationFailureAction(String value)
  {
     setStringInput("ValidationFailureAction", value);
  }
  public String getValidationErrorPlacement()
  {
     return builderInputs.getString("ValidationErrorPlacement", null);
  }
  public void setValidationErrorPlacement(String value)
  {
     setStringInput("ValidationErrorPlacement", value);
  }
  public String getCombinedErrorLocation()
  {
     return builderInputs.getString("CombinedErrorLocation", null);
  }
  public void setCombinedErrorLocation(String value)
  {
     setStringInput("CombinedErrorLocation", value);
  }
  public String getRequiredPromptPlacement()
  {
     return builderInputs.getString("RequiredPromptPlacement", null);
  }
  public void setRequiredPromptPlacement(String value)
  {
     setStringInput("RequiredPromptPlacement", value);
  }
  /**
   * RequiredPromptText is free text with no offered values, unlike RequiredPromptPlacement just
   * above.
   */
  public String getRequiredPromptText()
  {
     return builderInputs.getString("RequiredPromptText", null);
  }
  public void setRequiredPromptText(String value)
  {
     setStringInput("RequiredPromptText", value);
  }
  public String getLocalizedResource()
  {
     return builderInputs.getString("LocalizedResource", null);
  }
  public void setLocalizedResource(String value)
  {
     setStringInput("LocalizedResource", value);
  }
  public String getResourceBundleName()
  {
     return builderInputs.getString("ResourceBundleName", null);
  }
  public void setResourceBundleName(String value)
  {
     setStringInput("ResourceBundleName", value);
  }
  /**
   * Country, Language and LocaleKey are three independent string inputs; setting one does not set
   * or clear the others.
   */
  public String getCountry()
  {
     return builderInputs.getString("Country", null);
  }
  public void setCountry(String value)
  {
     setStringInput("Country", value);
  }
  public String getLanguage()
  {
     return builderInputs.getString("Language", null);
  }
  public void setLanguage(String value)
  {
     setStringInput("Language", value);
  }
  public String getLocaleKey()
  {
     return builderInputs.getString("LocaleKey", null);
  }
  public void setLocaleKey(String value)
  {
     setStringInput("LocaleKey", value);
  }
  public String getResourceKeyPrefix()
  {
     return builderInputs.getString("ResourceKeyPrefix", null);
  }
  public void setResourceKeyPrefix(String value)
  {
     setStringInput("ResourceKeyPrefix", value);
  }
  public boolean getTranslateHTMLLabels()
  {
     return builderInputs.getBoolean("TranslateHTMLLabels", false);
  }
  public void setTranslateHTMLLabels(boolean value)
  {
     setBooleanInput("TranslateHTMLLabels", value);
  }
  public boolean getDisableSubmitEvent()
  {
     return builderInputs.getBoolean("DisableSubmitEvent", false);
  }
  public void setDisableSubmitEvent(boolean value)
  {
     setBooleanInput("DisableSubmitEvent", value);
  }

/**
 * Creates a call of the DataPage Builder.
 * @param parent the parent builder call
 * @param gc the generation context
 */
  public DataPage(BuilderCall parent, GenContext gc)
  {
    // The superclass is given the DataPage BuilderDefId so the stored inputs belong to this
    // builder; the Java language requires this call to come first.
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array is passed, so no input is marked required and any getter may return its
    // default.
    setRequiredInputNames(new String[] {});
  }
}
