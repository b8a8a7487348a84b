/*
 * Exposes the inputs of one view-and-form builder call as typed properties. Each getter reads the
 * input of the same name from the inherited builderInputs store, falling back to null for strings
 * and false for booleans. Each setter writes the value back through the inherited setStringInput
 * or setBooleanInput helper. The inputs fall into groups: a view page, an optional input page, a
 * column link leading to a details page, an optional update page, and resource bundle and main
 * settings. The constructor binds the base class to the parent call, the generation context and
 * this builder's definition id.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Declares no fields of its own; all state lives in the inherited builderInputs and is reached
 * through the string keys below.
 */
public class ViewAndForm extends BaseBuilderAPI {

  /**
   * The literal "Name" is repeated in the setter and in BuilderStaticValues.Name. All three must
   * stay equal, or the getter and setter will address different inputs. The same holds for every
   * accessor pair in this class.
   */
  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String value) {
    setStringInput("Name", value);
  }


  /**
   * Like every string getter here, this returns the null fallback passed to getString when no
   * value is found, so callers must check for null before using it.
   */
  public String getViewMethod() {
    return builderInputs.getString("ViewMethod", null);
  }

  public void setViewMethod(String value) {
    setStringInput("ViewMethod", value);
  }

  public String getViewVariable() {
    return builderInputs.getString("ViewVariable", null);
  }

  public void setViewVariable(String value) {
    setStringInput("ViewVariable", value);
  }

  /**
   * The URL is stored and returned exactly as given; this class does no format checking on it.
   */
  public String getViewPageURL() {
    return builderInputs.getString("ViewPageURL", null);
  }

  public void setViewPageURL(String value) {
    setStringInput("ViewPageURL", value);
  }

  public String getViewPageHTMLTemplate() {
    return builderInputs.getString("ViewPageHTMLTemplate", null);
  }

  public void setViewPageHTMLTemplate(String value) {
    setStringInput("ViewPageHTMLTemplate", value);
  }

  /**
   * Held as a String, not a boolean. BuilderStaticValues lists "true" and "false" for it under
   * VPUIFSVAL_, so compare against those constants instead of calling getBoolean.
   */
  public String getViewPageUIFromSchema() {
    return builderInputs.getString("ViewPageUIFromSchema", null);
  }

  public void setViewPageUIFromSchema(String value) {
    setStringInput("ViewPageUIFromSchema", value);
  }

  /**
   * A real boolean input, unlike ViewPageUIFromSchema. It reads as false whenever getBoolean falls
   * back to its default.
   */
  public boolean getEnableDataPaging() {
    return builderInputs.getBoolean("EnableDataPaging", false);
  }

  public void setEnableDataPaging(boolean value) {
    setBooleanInput("EnableDataPaging", value);
  }

  /**
   * Kept as a String. Nothing in this class parses it to a number or checks its range, so a value
   * such as "abc" passes through unchanged.
   */
  public String getRowsPerPage() {
    return builderInputs.getString("RowsPerPage", null);
  }

  public void setRowsPerPage(String value) {
    setStringInput("RowsPerPage", value);
  }

  /**
   * The InputPage accessors that follow hold the settings for the page this flag asks for. They
   * are read and written independently of the flag, so they can carry values while it is false.
   */
  public boolean getCreateInputPage() {
    return builderInputs.getBoolean("CreateInputPage", false);
  }

  public void setCreateInputPage(boolean value) {
    setBooleanInput("CreateInputPage", value);
  }

  public String getInputPageVariable() {
    return builderInputs.getString("InputPageVariable", null);
  }

  public void setInputPageVariable(String value) {
    setStringInput("InputPageVariable", value);
  }

  public String getInputPageURL() {
    return builderInputs.getString("InputPageURL", null);
  }

  public void setInputPageURL(String value) {
    setStringInput("InputPageURL", value);
  }

  public String getInputPageHTMLTemplate() {
    return builderInputs.getString("InputPageHTMLTemplate", null);
  }

  public void setInputPageHTMLTemplate(String value) {
    setStringInput("InputPageHTMLTemplate", value);
  }

  /**
   * String-valued in the same way as ViewPageUIFromSchema, with "true" and "false" listed under
   * IPUIFSVAL_.
   */
  public String getInputPageUIFromSchema() {
    return builderInputs.getString("InputPageUIFromSchema", null);
  }

  public void setInputPageUIFromSchema(String value) {
    setStringInput("InputPageUIFromSchema", value);
  }

  public boolean getEnableInputValidation() {
    return builderInputs.getBoolean("EnableInputValidation", false);
  }

  public void setEnableInputValidation(boolean value) {
    setBooleanInput("EnableInputValidation", value);
  }

  public String getInputSubmitText() {
    return builderInputs.getString("InputSubmitText", null);
  }

  public void setInputSubmitText(String value) {
    setStringInput("InputSubmitText", value);
  }

  public String getViewPageBackButtonText() {
    return builderInputs.getString("ViewPageBackButtonText", null);
  }

  public void setViewPageBackButtonText(String value) {
    setStringInput("ViewPageBackButtonText", value);
  }

  /**
   * Uses its own key, separate from CreateInputPage. Neither accessor reads the other, so the two
   * flags can be set in any combination.
   */
  public boolean getInsertInputPage() {
    return builderInputs.getBoolean("InsertInputPage", false);
  }

  public void setInsertInputPage(boolean value) {
    setBooleanInput("InsertInputPage", value);
  }

  /**
   * The Link accessors below (LinkColumn, LinkText, LinkActionChoice, LinkAction) go with this
   * flag, but like the rest they are stored whether or not it is set.
   */
  public boolean getCreateColumnLink() {
    return builderInputs.getBoolean("CreateColumnLink", false);
  }

  public void setCreateColumnLink(boolean value) {
    setBooleanInput("CreateColumnLink", value);
  }

  public String getLinkColumn() {
    return builderInputs.getString("LinkColumn", null);
  }

  public void setLinkColumn(String value) {
    setStringInput("LinkColumn", value);
  }

  public String getLinkText() {
    return builderInputs.getString("LinkText", null);
  }

  public void setLinkText(String value) {
    setStringInput("LinkText", value);
  }

  /**
   * BuilderStaticValues lists "dataservice", "action" and "rowdata" under LACVAL_ for this input.
   * The setter accepts any string and does not check it against that list.
   */
  public String getLinkActionChoice() {
    return builderInputs.getString("LinkActionChoice", null);
  }

  public void setLinkActionChoice(String value) {
    setStringInput("LinkActionChoice", value);
  }

  public String getLinkAction() {
    return builderInputs.getString("LinkAction", null);
  }

  public void setLinkAction(String value) {
    setStringInput("LinkAction", value);
  }

  /**
   * The key spellings differ here: "DetailsMethod" and "DetailsVariable" use Details, while the
   * page keys use Detail ("DetailPageURL" and the rest). Copy them exactly when adding calls.
   */
  public String getDetailsMethod() {
    return builderInputs.getString("DetailsMethod", null);
  }

  public void setDetailsMethod(String value) {
    setStringInput("DetailsMethod", value);
  }

  public String getDetailsVariable() {
    return builderInputs.getString("DetailsVariable", null);
  }

  public void setDetailsVariable(String value) {
    setStringInput("DetailsVariable", value);
  }

  public String getDetailPageURL() {
    return builderInputs.getString("DetailPageURL", null);
  }

  public void setDetailPageURL(String value) {
    setStringInput("DetailPageURL", value);
  }

  public String getDetailPageHTMLTemplate() {
    return builderInputs.getString("DetailPageHTMLTemplate", null);
  }

  public void setDetailPageHTMLTemplate(String value) {
    setStringInput("DetailPageHTMLTemplate", value);
  }

  public String getDetailPageBackButtonText() {
    return builderInputs.getString("DetailPageBackButtonText", null);
  }

  public void setDetailPageBackButtonText(String value) {
    setStringInput("DetailPageBackButtonText", value);
  }

  /**
   * Listed with "true" and "false" under DPUIFSVAL_, and read as a String like the other
   * UIFromSchema inputs.
   */
  public String getDetailPageUIFromSchema() {
    return builderInputs.getString("DetailPageUIFromSchema", null);
  }

  public void setDetailPageUIFromSchema(String value) {
    setStringInput("DetailPageUIFromSchema", value);
  }

  /**
   * Gates the Update accessors that follow, which are plain strings except EnableUpdateValidation.
   */
  public boolean getCreateUpdatePage() {
    return builderInputs.getBoolean("CreateUpdatePage", false);
  }

  public void setCreateUpdatePage(boolean value) {
    setBooleanInput("CreateUpdatePage", value);
  }

  public String getUpdateMethod() {
    return builderInputs.getString("UpdateMethod", null);
  }

  public void setUpdateMethod(String value) {
    setStringInput("UpdateMethod", value);
  }

  public String getUpdatePageVariable() {
    return builderInputs.getString("UpdatePageVariable", null);
  }

  public void setUpdatePageVariable(String value) {
    setStringInput("UpdatePageVariable", value);
  }

  public String getUpdateSuccessAction() {
    return builderInputs.getString("UpdateSuccessAction", null);
  }

  public void setUpdateSuccessAction(String value) {
    setStringInput("UpdateSuccessAction", value);
  }

  /**
   * Another string-held flag; its listed values are "true" and "false" under UAIDVAL_.
   */
  public String getUpdateAutoInitializeData() {
    return builderInputs.getString("UpdateAutoInitializeData", null);
  }

  public void setUpdateAutoInitializeData(String value) {
    setStringInput("UpdateAutoInitializeData", value);
  }

  public String getUpdateInitialData() {
    return builderInputs.getString("UpdateInitialData", null);
  }

  public void setUpdateInitialData(String value) {
    setStringInput("UpdateInitialData", value);
  }

  public String getUpdatePageURL() {
    return builderInputs.getString("UpdatePageURL", null);
  }

  public void setUpdatePageURL(String value) {
    setStringInput("UpdatePageURL", value);
  }

  public boolean getEnableUpdateValidation() {
    return builderInputs.getBoolean("EnableUpdateValidation", false);
  }

  public void setEnableUpdateValidation(boolean value) {
    setBooleanInput("EnableUpdateValidation", value);
  }

  public String getUpdateLinkText() {
    return builderInputs.getString("UpdateLinkText", null);
  }

  public void setUpdateLinkText(String value) {
    setStringInput("UpdateLinkText", value);
  }

  public String getUpdateSubmitText() {
    return builderInputs.getString("UpdateSubmitText", null);
  }

  public void setUpdateSubmitText(String value) {
    setStringInput("UpdateSubmitText", value);
  }

  public String getUpdateCancelText() {
    return builderInputs.getString("UpdateCancelText", null);
  }

  public void setUpdateCancelText(String value) {
    setStringInput("UpdateCancelText", value);
  }

  public String getResourceBundleName() {
    return builderInputs.getString("ResourceBundleName", null);
  }

  public void setResourceBundleName(String value) {
    setStringInput("ResourceBundleName", value);
  }

  public boolean getCreateMain() {
    return builderInputs.getBoolean("CreateMain", false);
  }

  public void setCreateMain(boolean value) {
    setBooleanInput("CreateMain", value);
  }

  /**
   * The definition id handed to the base class comes from BuilderStaticValues. Changing that
   * constant changes which builder definition this wrapper is tied to.
   */
  public ViewAndForm(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // The array is empty, so this wrapper declares no input as required.
    setRequiredInputNames(new String[] {

    });

  }

  /**
   * Fields in an interface are implicitly public, static and final. The plain entries name input
   * keys, and the entries with a VAL_ prefix list the string values offered for choice inputs.
   */
  public interface BuilderStaticValues {
    static final String BuilderDefId = "com.valvatia.builders.webapp.ViewAndFormBuilder";
    static final String Name = "Name";
    static final String ViewMethod = "ViewMethod";
    static final String ViewVariable = "ViewVariable";
    static final String ViewPageURL = "ViewPageURL";
    static final String ViewPageHTMLTemplate = "ViewPageHTMLTemplate";
    static final String ViewPageUIFromSchema = "ViewPageUIFromSchema";
    static final String VPUIFSVAL_true = "true";
    static final String VPUIFSVAL_false = "false";
    static final String EnableDataPaging = "EnableDataPaging";
    static final String RowsPerPage = "RowsPerPage";
    static final String CreateInputPage = "CreateInputPage";
    static final String InputPageVariable = "InputPageVariable";
    static final String InputPageURL = "InputPageURL";
    static final String InputPageHTMLTemplate = "InputPageHTMLTemplate";
    static final String InputPageUIFromSchema = "InputPageUIFromSchema";
    static final String IPUIFSVAL_true = "true";
    static final String IPUIFSVAL_false = "false";
    static final String EnableInputValidation = "EnableInputValidation";
    static final String InputSubmitText = "InputSubmitText";
    static final String ViewPageBackButtonText = "ViewPageBackButtonText";
    static final String InsertInputPage = "InsertInputPage";
    static final String CreateColumnLink = "CreateColumnLink";
    static final String LinkColumn = "LinkColumn";
    static final String LinkText = "LinkText";
    static final String LinkActionChoice = "LinkActionChoice";
    static final String LACVAL_dataservice = "dataservice";
    static final String LACVAL_action = "action";
    static final String LACVAL_rowdata = "rowdata";
    static final String LinkAction = "LinkAction";
    static final String DetailsMethod = "DetailsMethod";
    static final String DetailsVariable = "DetailsVariable";
    static final String DetailPageURL = "DetailPageURL";
    static final String DetailPageHTMLTemplate = "DetailPageHTMLTemplate";
    static final String DetailPageBackButtonText = "DetailPageBackButtonText";
    static final String DetailPageUIFromSchema = "DetailPageUIFromSchema";
    static final String DPUIFSVAL_true = "true";
    static final String DPUIFSVAL_false = "false";
    static final String CreateUpdatePage = "CreateUpdatePage";
    static final String UpdateMethod = "UpdateMethod";
    static final String UpdatePageVariable = "UpdatePageVariable";
    static final String UpdateSuccessAction = "UpdateSuccessAction";
    static final String UpdateAutoInitializeData = "UpdateAutoInitializeData";
    static final String UAIDVAL_true = "true";
    static final String UAIDVAL_false = "false";
    static final String UpdateInitialData = "UpdateInitialData";
    static final String UpdatePageURL = "UpdatePageURL";
    static final String EnableUpdateValidation = "EnableUpdateValidation";
    static final String UpdateLinkText = "UpdateLinkText";
    static final String UpdateSubmitText = "UpdateSubmitText";
    static final String UpdateCancelText = "UpdateCancelText";
    static final String ResourceBundleName = "ResourceBundleName";
    static final String CreateSampleViewPage = "CreateSampleViewPage";
    static final String CreateSampleInputPage = "CreateSampleInputPage";
    static final String CreateSampleDetailsPage = "CreateSampleDetailsPage";
    static final String CreateSampleMessage = "CreateSampleMessage";
    static final String CreateResourceBundle = "CreateResourceBundle";
    static final String CreateResourceBundleMessage = "CreateResourceBundleMessage";
    static final String CreateMain = "CreateMain";
  }
}
