/*
 * Gives typed access to the inputs of a com.valvatia.builders.webapp.TabBuilder call, kept in the
 * inherited builderInputs. Most inputs are strings read with a null fallback. PageLocation is an
 * Object, InputMappings is IXml, and six flags are booleans read with a false fallback. Setters
 * write through the inherited set method for that type. The constructor binds the instance to its
 * BuilderCall and GenContext and declares an empty list of required inputs. The nested interface
 * holds the key strings and, for choice inputs, their allowed literals.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Tab extends BaseBuilderAPI
{
  /**
   * Input keys and value literals for TabBuilder. Getters and setters below repeat these keys as
   * literals, so a key change has to be made in both places.
   */
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.TabBuilder";

    public static final String Name = "Name";

    public static final String PageLocation = "PageLocation";

    public static final String SourceData = "SourceData";

    public static final String TabIDElement = "TabIDElement";

    public static final String SelectedTabVariable = "SelectedTabVariable";

    /**
     * TabType takes Text, Links or Images; getTabType hands back whichever literal was stored, or
     * null.
     */
    public static final String TabType = "TabType";

    public static final String TTVAL_Text = "Text";

    public static final String TTVAL_Links = "Links";

    public static final String TTVAL_Images = "Images";

    /**
     * Orientation takes Horizontal or Vertical, again returned as the raw string.
     */
    public static final String Orientation = "Orientation";

    public static final String OrientationVAL_Horizontal = "Horizontal";

    public static final String OrientationVAL_Vertical = "Vertical";

    public static final String LabelElement = "LabelElement";

    public static final String TabUnselectedStyle = "TabUnselectedStyle";

    public static final String TabSelectedStyle = "TabSelectedStyle";

    public static final String TextUnselectedStyle = "TextUnselectedStyle";

    public static final String TextSelectedStyle = "TextSelectedStyle";

    public static final String AltTextElement = "AltTextElement";

    public static final String ImageNameTip = "ImageNameTip";

    public static final String ImagePrefix = "ImagePrefix";

    public static final String ImageSuffix = "ImageSuffix";

    public static final String SelectedImageSuffix = "SelectedImageSuffix";

    public static final String HoverImageSuffix = "HoverImageSuffix";

    /**
     * The ATUIVAL_ group lists MODEL_FORM, EXT_FORM, MODEL_LINK, EXT_LINK and RUN_SCRIPT for
     * ActionTypeUI, which has no typed accessor in this class. ActionType, which has one, is
     * exchanged as a free string with no value constants of its own.
     */
    public static final String ActionTypeUI = "ActionTypeUI";

    public static final String ATUIVAL_MODEL_FORM = "MODEL_FORM";

    public static final String ATUIVAL_EXT_FORM = "EXT_FORM";

    public static final String ATUIVAL_MODEL_LINK = "MODEL_LINK";

    public static final String ATUIVAL_EXT_LINK = "EXT_LINK";

    public static final String ATUIVAL_RUN_SCRIPT = "RUN_SCRIPT";

    public static final String ActionType = "ActionType";

    public static final String IsModelAction = "IsModelAction";

    public static final String Action = "Action";

    public static final String ActionURL = "ActionURL";

    public static final String Script = "Script";

    public static final String Form = "Form";

    public static final String InputMappings = "InputMappings";

    /**
     * IMVAL_Name and IMVAL_Value are the two literals grouped under InputMappings, which this
     * class exchanges as IXml.
     */
    public static final String IMVAL_Name = "Name";

    public static final String IMVAL_Value = "Value";

    /**
     * EAEVAL_ and ROPVAL_ hold "true" and "false" as strings, while EarlyArgumentEvaluation and
     * RenderOuterPage are read and written below as booleans.
     */
    public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";

    public static final String EAEVAL_false = "false";

    public static final String EAEVAL_true = "true";

    public static final String TreatLabelsAsKeys = "TreatLabelsAsKeys";

    public static final String LocaleData = "LocaleData";

    /**
     * PropertyPrefix has a key constant but no getter or setter in this class.
     */
    public static final String PropertyPrefix = "PropertyPrefix";

    public static final String Target = "Target";

    public static final String RenderOuterPage = "RenderOuterPage";

    public static final String ROPVAL_false = "false";

    public static final String ROPVAL_true = "true";

    public static final String BreakContainment = "BreakContainment";

    public static final String BasePage = "BasePage";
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
   * PageLocation is stored as Object, so callers cast the result themselves; null comes back when
   * nothing was set.
   */
  public Object getPageLocation()
  {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(Object value)
  {
    setObjectInput("PageLocation", value);
  }

  /**
   * SourceData, TabIDElement and SelectedTabVariable are all plain strings, so this class does no
   * lookup or checking of what they name.
   */
  public String getSourceData()
  {
    return builderInputs.getString("SourceData", null);
  }

  public void setSourceData(String value)
  {
    setStringInput("SourceData", value);
  }

  public String getTabIDElement()
  {
    return builderInputs.getString("TabIDElement", null);
  }

  public void setTabIDElement(String value)
  {
    setStringInput("TabIDElement", value);
  }

  public String getSelectedTabVariable()
  {
    return builderInputs.getString("SelectedTabVariable", null);
  }

  public void setSelectedTabVariable(String value)
  {
    setStringInput("SelectedTabVariable", value);
  }

  public String getTabType()
  {
    return builderInputs.getString("TabType", null);
  }

  public void setTabType(String value)
  {
    setStringInput("TabType", value);
  }

  public String getOrientation()
  {
    return builderInputs.getString("Orientation", null);
  }

  public void setOrientation(String value)
  {
    setStringInput("Orientation", value);
  }

  public String getLabelElement()
  {
    return builderInputs.getString("LabelElement", null);
  }

  public void setLabelElement(String value)
  {
    setStringInput("LabelElement", value);
  }

  public String getTabUnselectedStyle()
  {
    return builderInputs.getString("TabUnselectedStyle", null);
  }

  public void setTabUnselectedStyle(String value)
  {
    setStringInput("TabUnselectedStyle", value);
  }

  public String getTabSelectedStyle()
  {
    return builderInputs.getString("TabSelectedStyle", null);
  }

  public void setTabSelectedStyle(String value)
  {
    setStringInput("TabSelectedStyle", value);
  }

  public String getTextUnselectedStyle()
  {
    return builderInputs.getString("TextUnselectedStyle", null);
  }

  public void setTextUnselectedStyle(String value)
  {
    setStringInput("TextUnselectedStyle", value);
  }

  public String getTextSelectedStyle()
  {
    return builderInputs.getString("TextSelectedStyle", null);
  }

  public void setTextSelectedStyle(String value)
  {
    setStringInput("TextSelectedStyle", value);
  }

  public String getAltTextElement()
  {
    return builderInputs.getString("AltTextElement", null);
  }

  public void setAltTextElement(String value)
  {
    setStringInput("AltTextElement", value);
  }

  /**
   * ImageNameTip, ImagePrefix, ImageSuffix, SelectedImageSuffix and HoverImageSuffix are separate
   * string inputs, each returning null when unset. Any combination of them into a name happens
   * outside this class.
   */
  public String getImageNameTip()
  {
    return builderInputs.getString("ImageNameTip", null);
  }

  public void setImageNameTip(String value)
  {
    setStringInput("ImageNameTip", value);
  }

  public String getImagePrefix()
  {
    return builderInputs.getString("ImagePrefix", null);
  }

  public void setImagePrefix(String value)
  {
    setStringInput("ImagePrefix", value);
  }

  public String getImageSuffix()
  {
    return builderInputs.getString("ImageSuffix", null);
  }

  public void setImageSuffix(String value)
  {
    setStringInput("ImageSuffix", value);
  }

  public String getSelectedImageSuffix()
  {
    return builderInputs.getString("SelectedImageSuffix", null);
  }

  public void setSelectedImageSuffix(String value)
  {
    setStringInput("SelectedImageSuffix", value);
  }

  public String getHoverImageSuffix()
  {
    return builderInputs.getString("HoverImageSuffix", null);
  }

  public void setHoverImageSuffix(String value)
  {
    setStringInput("HoverImageSuffix", value);
  }

  public String getActionType()
  {
    return builderInputs.getString("ActionType", null);
  }

  public void setActionType(String value)
  {
    setStringInput("ActionType", value);
  }

  /**
   * IsModelAction uses false as its fallback, like the other boolean getters here.
   */
  public boolean getIsModelAction()
  {
    return builderInputs.getBoolean("IsModelAction", false);
  }

  public void setIsModelAction(boolean value)
  {
    setBooleanInput("IsModelAction", value);
  }

  public String getAction()
  {
    return builderInputs.getString("Action", null);
  }

  public void setAction(String value)
  {
    setStringInput("Action", value);
  }

  public String getActionURL()
  {
    return builderInputs.getString("ActionURL", null);
  }

  public void setActionURL(String value)
  {
    setStringInput("ActionURL", value);
  }

  public String getScript()
  {
    return builderInputs.getString("Script", null);
  }

  public void setScript(String value)
  {
    setStringInput("Script", value);
  }

  public String getForm()
  {
    return builderInputs.getString("Form", null);
  }

  public void setForm(String value)
  {
    setStringInput("Form", value);
  }

  /**
   * InputMappings comes back as IXml with a null fallback, so check for null before reading its
   * entries.
   */
  public IXml getInputMappings()
  {
    return builderInputs.getXml("InputMappings", null);
  }

  public void setInputMappings(IXml value)
  {
    setXmlInput("InputMappings", value);
  }

  /**
   * EarlyArgumentEvaluation is a boolean here even though its EAEVAL_ constants are strings.
   */
  public boolean getEarlyArgumentEvaluation()
  {
    return builderInputs.getBoolean("EarlyArgumentEvaluation", false);
  }

  public void setEarlyArgumentEvaluation(boolean value)
  {
    setBooleanInput("EarlyArgumentEvaluation", value);
  }

  public boolean getTreatLabelsAsKeys()
  {
    return builderInputs.getBoolean("TreatLabelsAsKeys", false);
  }

  public void setTreatLabelsAsKeys(boolean value)
  {
    setBooleanInput("TreatLabelsAsKeys", value);
  }

  public String getLocaleData()
  {
    return builderInputs.getString("LocaleData", null);
  }

  public void setLocaleData(String value)
  {
    setStringInput("LocaleData", value);
  }

  public String getTarget()
  {
    return builderInputs.getString("Target", null);
  }

  public void setTarget(String value)
  {
    setStringInput("Target", value);
  }

  /**
   * RenderOuterPage and BreakContainment also fall back to false when unset.
   */
  public boolean getRenderOuterPage()
  {
    return builderInputs.getBoolean("RenderOuterPage", false);
  }

  public void setRenderOuterPage(boolean value)
  {
    setBooleanInput("RenderOuterPage", value);
  }

  public boolean getBreakContainment()
  {
    return builderInputs.getBoolean("BreakContainment", false);
  }

  public void setBreakContainment(boolean value)
  {
    setBooleanInput("BreakContainment", value);
  }

  public String getBasePage()
  {
    return builderInputs.getString("BasePage", null);
  }

  public void setBasePage(String value)
  {
    setStringInput("BasePage", value);
  }

  /**
   * The id passed to super matches BuilderDefId in the nested interface.
   */
  public Tab(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, "com.valvatia.builders.webapp.TabBuilder");
    // An empty array: no TabBuilder input is declared required.
    setRequiredInputNames(new String[] {});
  }
}
