/*
 * Gives typed access to the link builder's inputs on top of BaseBuilderAPI. The constructor ties
 * the object to a parent BuilderCall and GenContext under the builder id, with no required inputs.
 * Each get/set pair then reads builderInputs, or writes through a typed set*Input helper, by one
 * literal key that matches a BuilderStaticValues constant. Text, action and target settings are
 * strings, and flags are booleans that fall back to false. PageLocation is an Object, and
 * HTMLAttributes and InputMappings are IXml values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Link
  extends BaseBuilderAPI
{
  public Link(BuilderCall pParent, GenContext pGC) {
    super(pParent, pGC, "com.valvatia.builders.webapp.LinkBuilder");
    setRequiredInputNames(new String[] { });
  }


  public static interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.LinkBuilder";

    public static final String Name = "Name";

    public static final String PageLocation = "PageLocation";

    public static final String Text = "Text";

    public static final String ActionTypeUI = "ActionTypeUI";

    /**
     * The ATUIVAL_ constants list five values offered for ActionTypeUI: MODEL_FORM, EXT_FORM,
     * MODEL_LINK, EXT_LINK and RUN_SCRIPT.
     */
    public static final String ATUIVAL_MODEL_FORM = "MODEL_FORM";

    public static final String ATUIVAL_EXT_FORM = "EXT_FORM";

    public static final String ATUIVAL_MODEL_LINK = "MODEL_LINK";

    public static final String ATUIVAL_EXT_LINK = "EXT_LINK";

    public static final String ATUIVAL_RUN_SCRIPT = "RUN_SCRIPT";

    /**
     * ActionType is a separate key from ActionTypeUI; the accessors below read and write
     * ActionType only.
     */
    public static final String ActionType = "ActionType";

    public static final String IsModelAction = "IsModelAction";

    public static final String Action = "Action";

    public static final String ActionURL = "ActionURL";

    public static final String Script = "Script";

    public static final String Form = "Form";

    /**
     * EAEVAL_ and ROPVAL_ hold true and false as strings for EarlyArgumentEvaluation and
     * RenderOuterPage, whose accessors use booleans.
     */
    public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";

    public static final String EAEVAL_false = "false";

    public static final String EAEVAL_true = "true";

    public static final String HTMLAttributes = "HTMLAttributes";

    public static final String InputMappings = "InputMappings";

    /**
     * IMVAL_Name and IMVAL_Value name the two fields listed under InputMappings. The IXml
     * accessors pass the whole structure through without reading them.
     */
    public static final String IMVAL_Name = "Name";

    public static final String IMVAL_Value = "Value";

    public static final String Target = "Target";

    public static final String RenderOuterPage = "RenderOuterPage";

    public static final String ROPVAL_false = "false";

    public static final String ROPVAL_true = "true";

    public static final String BreakContainment = "BreakContainment";

    public static final String PreservePage = "PreservePage";
  }



  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String pValue) {
    setStringInput("Name", pValue);
  }

  public Object getPageLocation() {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(Object pValue) {
    setObjectInput("PageLocation", pValue);
  }

  public String getText() {
    return builderInputs.getString("Text", null);
  }

  public void setText(String pValue) {
    setStringInput("Text", pValue);
  }

  /**
   * ActionType, Action, ActionURL, Script and Form are stored side by side, with no check that
   * only the one matching the chosen action type is set.
   */
  public String getActionType() {
    return builderInputs.getString("ActionType", null);
  }

  public void setActionType(String pValue) {
    setStringInput("ActionType", pValue);
  }

  /**
   * IsModelAction is kept as its own boolean and is not derived from ActionType here.
   */
  public boolean getIsModelAction() {
    return builderInputs.getBoolean("IsModelAction", false);
  }

  public void setIsModelAction(boolean pValue) {
    setBooleanInput("IsModelAction", pValue);
  }

  public String getAction() {
    return builderInputs.getString("Action", null);
  }

  public void setAction(String pValue) {
    setStringInput("Action", pValue);
  }

  public String getActionURL() {
    return builderInputs.getString("ActionURL", null);
  }

  public void setActionURL(String pValue) {
    setStringInput("ActionURL", pValue);
  }

  public String getScript() {
    return builderInputs.getString("Script", null);
  }

  public void setScript(String pValue) {
    setStringInput("Script", pValue);
  }

  public String getForm() {
    return builderInputs.getString("Form", null);
  }

  public void setForm(String pValue) {
    setStringInput("Form", pValue);
  }

  public boolean getEarlyArgumentEvaluation() {
    return builderInputs.getBoolean("EarlyArgumentEvaluation", false);
  }

  public void setEarlyArgumentEvaluation(boolean pValue) {
    setBooleanInput("EarlyArgumentEvaluation", pValue);
  }

  /**
   * HTMLAttributes is held as an IXml and returned as it was given to setXmlInput, or null through
   * the fallback.
   */
  public IXml getHTMLAttributes() {
    return builderInputs.getXml("HTMLAttributes", null);
  }

  public void setHTMLAttributes(IXml pValue) {
    setXmlInput("HTMLAttributes", pValue);
  }

  public IXml getInputMappings() {
    return builderInputs.getXml("InputMappings", null);
  }

  public void setInputMappings(IXml pValue) {
    setXmlInput("InputMappings", pValue);
  }

  public String getTarget() {
    return builderInputs.getString("Target", null);
  }

  public void setTarget(String pValue) {
    setStringInput("Target", pValue);
  }

  public boolean getRenderOuterPage() {
    return builderInputs.getBoolean("RenderOuterPage", false);
  }

  public void setRenderOuterPage(boolean pValue) {
    setBooleanInput("RenderOuterPage", pValue);
  }

  /**
   * BreakContainment and PreservePage have no string value constants; like the other flags, they
   * read as false when the fallback is used.
   */
  public boolean getBreakContainment() {
    return builderInputs.getBoolean("BreakContainment", false);
  }

  public void setBreakContainment(boolean pValue) {
    setBooleanInput("BreakContainment", pValue);
  }

  public boolean getPreservePage() {
    return builderInputs.getBoolean("PreservePage", false);
  }

  public void setPreservePage(boolean pValue) {
    setBooleanInput("PreservePage", pValue);
  }
}
