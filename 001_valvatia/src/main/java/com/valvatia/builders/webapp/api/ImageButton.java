/*
 * Maps the inputs of an image-button builder call onto typed getters and setters over the
 * inherited builderInputs store. The three image strings, the action description (ActionType,
 * IsModelAction, Action, ActionURL, Script, Form), two IXml inputs and several boolean flags all
 * follow one pattern. Each getter reads its BuilderStaticValues key with a null or false fallback,
 * and each setter writes that key through the base helper for its type. The property set mirrors
 * HTMLEventAction without EventName, HandleExisting and CustomEventScriptPattern, and adds the
 * image inputs and HTMLAttributes.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

@SuppressWarnings("unused")
public class ImageButton extends BaseBuilderAPI {
    //+++++ getters and setters:
    
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }


    public Object getPageLocation() {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation(Object value) {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }


    /**
     * Image, HoverImage and PressedImage are independent strings; an unset hover or pressed image
     * reads as null, and this class does not fall back to Image.
     */
    public String getImage() {
        return builderInputs.getString(BuilderStaticValues.Image, null);
    }

    public void setImage(String value) {
        setStringInput(BuilderStaticValues.Image, value);
    }


    public String getHoverImage() {
        return builderInputs.getString(BuilderStaticValues.HoverImage, null);
    }

    public void setHoverImage(String value) {
        setStringInput(BuilderStaticValues.HoverImage, value);
    }


    public String getPressedImage() {
        return builderInputs.getString(BuilderStaticValues.PressedImage, null);
    }

    public void setPressedImage(String value) {
        setStringInput(BuilderStaticValues.PressedImage, value);
    }




    /**
     * ActionType holds free text, while the ATUIVAL values such as "EXT_LINK" are grouped under
     * the separate ActionTypeUI key.
     */
    public String getActionType() {
        return builderInputs.getString(BuilderStaticValues.ActionType, null);
    }

    public void setActionType(String value) {
        setStringInput(BuilderStaticValues.ActionType, value);
    }


    public boolean getIsModelAction() {
        return builderInputs.getBoolean(BuilderStaticValues.IsModelAction, false);
    }

    public void setIsModelAction(boolean value) {
        setBooleanInput(BuilderStaticValues.IsModelAction, value);
    }


    /**
     * Action and ActionURL are separate inputs, and this class does not decide which one applies:
     * each getter just returns what its key holds, or null.
     */
    public String getAction() {
        return builderInputs.getString(BuilderStaticValues.Action, null);
    }

    public void setAction(String value) {
        setStringInput(BuilderStaticValues.Action, value);
    }


    public String getActionURL() {
        return builderInputs.getString(BuilderStaticValues.ActionURL, null);
    }

    public void setActionURL(String value) {
        setStringInput(BuilderStaticValues.ActionURL, value);
    }


    public String getScript() {
        return builderInputs.getString(BuilderStaticValues.Script, null);
    }

    public void setScript(String value) {
        setStringInput(BuilderStaticValues.Script, value);
    }


    public String getForm() {
        return builderInputs.getString(BuilderStaticValues.Form, null);
    }

    public void setForm(String value) {
        setStringInput(BuilderStaticValues.Form, value);
    }


    /**
     * Stored as a boolean, though EAEVAL_false and EAEVAL_true express the same choice as strings;
     * an unset input reads as false.
     */
    public boolean getEarlyArgumentEvaluation() {
        return builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation, false);
    }

    public void setEarlyArgumentEvaluation(boolean value) {
        setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation, value);
    }


    //+++++++++++++++++++++++++++ Now handling IXml stuff ++++++++++++++++++++++++++++++++
    public IXml getInputMappings() {
        return builderInputs.getXml(BuilderStaticValues.InputMappings, null);
    }

    public void setInputMappings(IXml value) {
        setXmlInput(BuilderStaticValues.InputMappings, value);
    }

    //+++++++++++++++++++++++++++ IXml End    ++++++++++++++++++++++++++++++++

    //+++++++++++++++++++++++++++ Now handling IXml stuff ++++++++++++++++++++++++++++++++
    public IXml getHTMLAttributes() {
        return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
    }

    public void setHTMLAttributes(IXml value) {
        setXmlInput(BuilderStaticValues.HTMLAttributes, value);
    }

    //+++++++++++++++++++++++++++ IXml End    ++++++++++++++++++++++++++++++++

    public String getTarget() {
        return builderInputs.getString(BuilderStaticValues.Target, null);
    }

    public void setTarget(String value) {
        setStringInput(BuilderStaticValues.Target, value);
    }


    /**
     * RenderOuterPage lists ROPVAL "false" and "true" strings while BreakContainment and
     * PreservePage list none, yet all three are stored as booleans that fall back to false.
     */
    public boolean getRenderOuterPage() {
        return builderInputs.getBoolean(BuilderStaticValues.RenderOuterPage, false);
    }

    public void setRenderOuterPage(boolean value) {
        setBooleanInput(BuilderStaticValues.RenderOuterPage, value);
    }


    public boolean getBreakContainment() {
        return builderInputs.getBoolean(BuilderStaticValues.BreakContainment, false);
    }

    public void setBreakContainment(boolean value) {
        setBooleanInput(BuilderStaticValues.BreakContainment, value);
    }


    public boolean getPreservePage() {
        return builderInputs.getBoolean(BuilderStaticValues.PreservePage, false);
    }

    public void setPreservePage(boolean value) {
        setBooleanInput(BuilderStaticValues.PreservePage, value);
    }


    //++++++ constructor:
    public ImageButton(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // An empty array marks no input as required, so even the action inputs are optional here.
        setRequiredInputNames(new String[]{});
    }



    //++++++ static values:
    public interface BuilderStaticValues {
         /**
          * This identifier is what the constructor passes to the base class; changing it binds the
          * wrapper to a different builder definition.
          */
         String BuilderDefId = "com.valvatia.builders.webapp.ImageButtonBuilder";
        //+++++ inputs:
        String Name = "Name";
        String PageLocation = "PageLocation";
        String Image = "Image";
        String HoverImage = "HoverImage";
        String PressedImage = "PressedImage";
        String ActionTypeUI = "ActionTypeUI";
            //++++++ enumeration values:
            String ATUIVAL_MODEL_FORM = "MODEL_FORM";
            String ATUIVAL_EXT_FORM = "EXT_FORM";
            String ATUIVAL_MODEL_LINK = "MODEL_LINK";
            String ATUIVAL_EXT_LINK = "EXT_LINK";
            String ATUIVAL_RUN_SCRIPT = "RUN_SCRIPT";
        String ActionType = "ActionType";
        String IsModelAction = "IsModelAction";
        String Action = "Action";
        String ActionURL = "ActionURL";
        String Script = "Script";
        String Form = "Form";
        String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
            //++++++ enumeration values:
            String EAEVAL_false = "false";
            String EAEVAL_true = "true";
        String InputMappings = "InputMappings";
            //++++++ enumeration values:
            String IMVAL_Name = "Name";
            String IMVAL_Value = "Value";
        String HTMLAttributes = "HTMLAttributes";
        String Target = "Target";
        String RenderOuterPage = "RenderOuterPage";
            //++++++ enumeration values:
            String ROPVAL_false = "false";
            String ROPVAL_true = "true";
        String BreakContainment = "BreakContainment";
        String PreservePage = "PreservePage";
    }

}
