/*
 * Exposes the inputs of an event-action builder call as typed properties over the inherited
 * builderInputs store, keyed by the string constants in BuilderStaticValues. Unset strings, the
 * PageLocation object and the InputMappings XML come back as null, and unset boolean flags come
 * back as false. Setters write through BaseBuilderAPI's type-specific helpers under the same key,
 * so each getter/setter pair round-trips through one constant. The nested interface also holds
 * enumeration strings that callers can use as input values, but no setter here checks a value
 * against them.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

@SuppressWarnings("unused")
public class HTMLEventAction extends BaseBuilderAPI {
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
     * EventName accepts any string; the ENVAL constants list nineteen handler names, from
     * "onAbort" to "onUnload", in the same mixed-case form.
     */
    public String getEventName() {
        return builderInputs.getString(BuilderStaticValues.EventName, null);
    }

    public void setEventName(String value) {
        setStringInput(BuilderStaticValues.EventName, value);
    }




    /**
     * ActionType is stored as plain text; the ATUIVAL constants, such as "MODEL_FORM" and
     * "RUN_SCRIPT", are grouped under the separate ActionTypeUI key rather than under this one.
     */
    public String getActionType() {
        return builderInputs.getString(BuilderStaticValues.ActionType, null);
    }

    public void setActionType(String value) {
        setStringInput(BuilderStaticValues.ActionType, value);
    }


    /**
     * IsModelAction is an independent boolean, and nothing here keeps it consistent with
     * ActionType, Action or ActionURL, so callers must set the combination they need.
     */
    public boolean getIsModelAction() {
        return builderInputs.getBoolean(BuilderStaticValues.IsModelAction, false);
    }

    public void setIsModelAction(boolean value) {
        setBooleanInput(BuilderStaticValues.IsModelAction, value);
    }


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


    //+++++++++++++++++++++++++++ Now handling IXml stuff ++++++++++++++++++++++++++++++++
    public IXml getInputMappings() {
        return builderInputs.getXml(BuilderStaticValues.InputMappings, null);
    }

    public void setInputMappings(IXml value) {
        setXmlInput(BuilderStaticValues.InputMappings, value);
    }

    //+++++++++++++++++++++++++++ IXml End    ++++++++++++++++++++++++++++++++

    public boolean getEarlyArgumentEvaluation() {
        return builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation, false);
    }

    public void setEarlyArgumentEvaluation(boolean value) {
        setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation, value);
    }


    public String getTarget() {
        return builderInputs.getString(BuilderStaticValues.Target, null);
    }

    public void setTarget(String value) {
        setStringInput(BuilderStaticValues.Target, value);
    }


    public boolean getRenderOuterPage() {
        return builderInputs.getBoolean(BuilderStaticValues.RenderOuterPage, false);
    }

    public void setRenderOuterPage(boolean value) {
        setBooleanInput(BuilderStaticValues.RenderOuterPage, value);
    }


    /**
     * BreakContainment and PreservePage list no enumeration strings, unlike RenderOuterPage, but
     * all three are read with false as the fallback.
     */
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


    /**
     * By convention HandleExisting holds one of the HEVAL words ("Skip", "AppendNew", "PrependNew"
     * or "Replace"), but the setter passes any string straight to setStringInput.
     */
    public String getHandleExisting() {
        return builderInputs.getString(BuilderStaticValues.HandleExisting, null);
    }

    public void setHandleExisting(String value) {
        setStringInput(BuilderStaticValues.HandleExisting, value);
    }


    /**
     * The pattern text is stored as given; nothing in this class interprets or validates it.
     */
    public String getCustomEventScriptPattern() {
        return builderInputs.getString(BuilderStaticValues.CustomEventScriptPattern, null);
    }

    public void setCustomEventScriptPattern(String value) {
        setStringInput(BuilderStaticValues.CustomEventScriptPattern, value);
    }




    //++++++ constructor:
    public HTMLEventAction(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // No required inputs are declared, so as far as this wrapper is concerned every property
        // above is optional.
        setRequiredInputNames(new String[]{});
    }



    //++++++ static values:
    public interface BuilderStaticValues {
         /**
          * BuilderDefId is the identifier given to the base constructor; changing it points this
          * wrapper at a different builder definition.
          */
         String BuilderDefId = "com.valvatia.builders.webapp.HTMLEventActionBuilder";
        //+++++ inputs:
        String Name = "Name";
        String PageLocation = "PageLocation";
        String EventName = "EventName";
            //++++++ enumeration values:
            String ENVAL_onAbort = "onAbort";
            String ENVAL_onBlur = "onBlur";
            String ENVAL_onChange = "onChange";
            String ENVAL_onClick = "onClick";
            String ENVAL_onDblClick = "onDblClick";
            String ENVAL_onError = "onError";
            String ENVAL_onFocus = "onFocus";
            String ENVAL_onKeyDown = "onKeyDown";
            String ENVAL_onKeyPress = "onKeyPress";
            String ENVAL_onKeyUp = "onKeyUp";
            String ENVAL_onLoad = "onLoad";
            String ENVAL_onMouseDown = "onMouseDown";
            String ENVAL_onMouseOut = "onMouseOut";
            String ENVAL_onMouseOver = "onMouseOver";
            String ENVAL_onMouseUp = "onMouseUp";
            String ENVAL_onReset = "onReset";
            String ENVAL_onResize = "onResize";
            String ENVAL_onSubmit = "onSubmit";
            String ENVAL_onUnload = "onUnload";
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
        String InputMappings = "InputMappings";
            //++++++ enumeration values:
            String IMVAL_Name = "Name";
            String IMVAL_Value = "Value";
        String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
            //++++++ enumeration values:
            String EAEVAL_false = "false";
            String EAEVAL_true = "true";
        String Target = "Target";
        String RenderOuterPage = "RenderOuterPage";
            //++++++ enumeration values:
            String ROPVAL_false = "false";
            String ROPVAL_true = "true";
        String BreakContainment = "BreakContainment";
        String PreservePage = "PreservePage";
        String HandleExisting = "HandleExisting";
            //++++++ enumeration values:
            String HEVAL_Skip = "Skip";
            String HEVAL_AppendNew = "AppendNew";
            String HEVAL_PrependNew = "PrependNew";
            String HEVAL_Replace = "Replace";
        String CustomEventScriptPattern = "CustomEventScriptPattern";
    }

}
