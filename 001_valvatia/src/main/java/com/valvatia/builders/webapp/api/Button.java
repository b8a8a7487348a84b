package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed access to the button builder's inputs. Each getter and setter pair shares one literal
 * input name, and getters return null or false for unset inputs.
 */
public class Button extends BaseBuilderAPI
{
	/**
	 * The name for this instance of the Button Builder, so that it can be easily referenced in other source.
	 */
	public String getName()
	 {
		  return builderInputs.getString("Name", null);
		  
	 }
	/**
	 * Setter method for Name
	 * The name for this instance of the Button Builder, so that it can be easily referenced in other source.
	 */
	public void setName(String inputValue)
	 {
		  setStringInput("Name", inputValue);
	 }
	/**
	 * A Pageflow location object specifying the location the button is to be inserted at in the page.
	 */
	public Object getPageLocation()
	 {
		  // Typed as Object, so nothing checks what is stored. The caller must pass the kind of
		  // location object the builder expects.
		  return builderInputs.getObject("PageLocation", null);
		  
	 }
	/**
	 * Setter method for PageLocation
	 * A Pageflow location object specifying the location the button is to be inserted at in the page.
	 */
	public void setPageLocation(Object inputValue)
	 {
		  setObjectInput("PageLocation", inputValue);
	 }
	/**
	 * The label for the button.
	 */
	public String getLabel()
	 {
		  return builderInputs.getString("Label", null);
		  
	 }
	/**
	 * Setter method for Label
	 * The label for the button.
	 */
	public void setLabel(String inputValue)
	 {
		  setStringInput("Label", inputValue);
	 }
	/**
	 * Determines the type of action that the button will initiate.
	 */
	public String getActionType()
	 {
		  // The ATUIVAL values below belong to ActionTypeUI, which has no accessor in this class.
		  // Do not assume those values apply to ActionType.
		  return builderInputs.getString("ActionType", null);
		  
	 }
	/**
	 * Setter method for ActionType
	 * Determines the type of action that the button will initiate.
	 */
	public void setActionType(String inputValue)
	 {
		  setStringInput("ActionType", inputValue);
	 }
	/**
	 * Determines whether the button will initiate a model or external action.
	 */
	public boolean getIsModelAction()
	 {
		  // An unset input reads as false, that is, not a model action.
		  return builderInputs.getBoolean("IsModelAction", false);
		  
	 }
	/**
	 * Setter method for IsModelAction
	 * Determines whether the button will initiate a model or external action.
	 */
	public void setIsModelAction(boolean inputValue)
	 {
		  setBooleanInput("IsModelAction", inputValue);
	 }
	/**
	 * The button action : either the name of the model action, or an external action as returned by the external action functions.
	 */
	public String getAction()
	 {
		  return builderInputs.getString("Action", null);
		  
	 }
	/**
	 * Setter method for Action
	 * The button action : either the name of the model action, or an external action as returned by the external action functions.
	 */
	public void setAction(String inputValue)
	 {
		  setStringInput("Action", inputValue);
	 }
	/**
	 * The URL of the action.
	 */
	public String getActionURL()
	 {
		  return builderInputs.getString("ActionURL", null);
		  
	 }
	/**
	 * Setter method for ActionURL
	 * The URL of the action.
	 */
	public void setActionURL(String inputValue)
	 {
		  setStringInput("ActionURL", inputValue);
	 }
	/**
	 * The text for the JavaScript to run.
	 */
	public String getScript()
	 {
		  return builderInputs.getString("Script", null);
		  
	 }
	/**
	 * Setter method for Script
	 * The text for the JavaScript to run.
	 */
	public void setScript(String inputValue)
	 {
		  setStringInput("Script", inputValue);
	 }
	/**
	 * Returns null when the Form input is unset; otherwise the string is returned as stored.
	 */
	public String getForm()
	 {
		  return builderInputs.getString("Form", null);
		  
	 }
	/**
	 * Setter method for Form
	 */
	public void setForm(String inputValue)
	 {
		  setStringInput("Form", inputValue);
	 }
	/**
	 * Maps the input of the button to values that can be accessed from the model or page.
	 */
	public IXml getInputMappings()
	 {
		  return builderInputs.getXml("InputMappings", null);
		  
	 }
	/**
	 * Setter method for InputMappings
	 * Maps the input of the button to values that can be accessed from the model or page.
	 */
	public void setInputMappings(IXml inputValue)
	 {
		  setXmlInput("InputMappings", inputValue);
	 }
	/**
	 * When submitting a form, determines whether argument values are retrieved when the button is clicked or when the form is created.
	 */
	public boolean getEarlyArgumentEvaluation()
	 {
		  // An unset input reads as false. EAEVAL_false and EAEVAL_true give the text forms of
		  // this input.
		  return builderInputs.getBoolean("EarlyArgumentEvaluation", false);
		  
	 }
	/**
	 * Setter method for EarlyArgumentEvaluation
	 * When submitting a form, determines whether argument values are retrieved when the button is clicked or when the form is created.
	 */
	public void setEarlyArgumentEvaluation(boolean inputValue)
	 {
		  setBooleanInput("EarlyArgumentEvaluation", inputValue);
	 }
	/**
	 * The target to use for the action. 
	 */
	public String getTarget()
	 {
		  return builderInputs.getString("Target", null);
		  
	 }
	/**
	 * Setter method for Target
	 * The target to use for the action. 
	 */
	public void setTarget(String inputValue)
	 {
		  setStringInput("Target", inputValue);
	 }
	/**
	 * Add a server-side test_value="${Page.RenderOuterPage}" on the button to determine whether to render the outer page or just the containment.
	 */
	public boolean getRenderOuterPage()
	 {
		  // An unset input reads as false. ROPVAL_false and ROPVAL_true give its text forms.
		  return builderInputs.getBoolean("RenderOuterPage", false);
		  
	 }
	/**
	 * Setter method for RenderOuterPage
	 * Add a server-side test_value="${Page.RenderOuterPage}" on the button to determine whether to render the outer page or just the containment.
	 */
	public void setRenderOuterPage(boolean inputValue)
	 {
		  setBooleanInput("RenderOuterPage", inputValue);
	 }
	/**
	 * This input lets you tell the button to ignore the containment and design area, by overriding the current target. To get through the containment, set this input to True. Otherwise, leave it false so the button will go to the default target based on the name of the button.
	 */
	public boolean getBreakContainment()
	 {
		  // An unset input reads as false, so the button keeps its default target unless this is
		  // set to true.
		  return builderInputs.getBoolean("BreakContainment", false);
		  
	 }
	/**
	 * Setter method for BreakContainment
	 * This input lets you tell the button to ignore the containment and design area, by overriding the current target. To get through the containment, set this input to True. Otherwise, leave it false so the button will go to the default target based on the name of the button.
	 */
	public void setBreakContainment(boolean inputValue)
	 {
		  setBooleanInput("BreakContainment", inputValue);
	 }
	/**
	 * By default, the button will reset the contents of the page to their initial values. If you want to preserve the current values of the page elements, set this to True.
	 */
	public boolean getPreservePage()
	 {
		  return builderInputs.getBoolean("PreservePage", false);
		  
	 }
	/**
	 * Setter method for PreservePage
	 * By default, the button will reset the contents of the page to their initial values. If you want to preserve the current values of the page elements, set this to True.
	 */
	public void setPreservePage(boolean inputValue)
	 {
		  setBooleanInput("PreservePage", inputValue);
	 }
	/**
	 * A list of HTML attributes, specialized with respect to attributes as follows:
	 *  JavaScript attributes will be enclosed in curly braces.
	 *  Add type as the attribute name and button for the attribute value.
	 */
	public IXml getHTMLAttributes()
	 {
		  return builderInputs.getXml("HTMLAttributes", null);
		  
	 }
	/**
	 * Setter method for HTMLAttributes
	 * A list of HTML attributes, specialized with respect to attributes as follows:
	 *  JavaScript attributes will be enclosed in curly braces.
	 *  Add type as the attribute name and button for the attribute value.
	 */
	public void setHTMLAttributes(IXml inputValue)
	 {
		  setXmlInput("HTMLAttributes", inputValue);
	 }
    public Button(BuilderCall parent, GenContext gc)
    {
        // The id ends in ButtonBuilder, not the class name, and must equal
        // BuilderStaticValues.BuilderDefId.
        super(parent, gc, "com.valvatia.builders.webapp.ButtonBuilder");
        // An empty array declares no input as required by name.
        this.setRequiredInputNames(new String[0]);
    }

        static public interface BuilderStaticValues {
            static public final String BuilderDefId = "com.valvatia.builders.webapp.ButtonBuilder";
            static public final String Name = "Name";
            static public final String PageLocation = "PageLocation";
            static public final String Label = "Label";
            static public final String ActionTypeUI = "ActionTypeUI";
            static public final String ATUIVAL_MODEL_FORM = "MODEL_FORM";
            static public final String ATUIVAL_EXT_FORM = "EXT_FORM";
            static public final String ATUIVAL_MODEL_LINK = "MODEL_LINK";
            static public final String ATUIVAL_EXT_LINK = "EXT_LINK";
            static public final String ATUIVAL_RUN_SCRIPT = "RUN_SCRIPT";
            static public final String ActionType = "ActionType";
            static public final String IsModelAction = "IsModelAction";
            static public final String Action = "Action";
            static public final String ActionURL = "ActionURL";
            static public final String Script = "Script";
            static public final String Form = "Form";
            static public final String InputMappings = "InputMappings";
            static public final String IMVAL_Name = "Name";
            static public final String IMVAL_Value = "Value";
            static public final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
            static public final String EAEVAL_false = "false";
            static public final String EAEVAL_true = "true";
            static public final String Target = "Target";
            static public final String RenderOuterPage = "RenderOuterPage";
            static public final String ROPVAL_false = "false";
            static public final String ROPVAL_true = "true";
            static public final String BreakContainment = "BreakContainment";
            static public final String PreservePage = "PreservePage";
            static public final String HTMLAttributes = "HTMLAttributes";
        }
}
