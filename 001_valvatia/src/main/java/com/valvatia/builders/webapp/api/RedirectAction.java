/*
 * Exposes the inputs of a redirect-action builder as typed accessors over the inherited
 * builderInputs store. Each getter reads one key with a String, boolean or IXml reader, and each
 * setter writes the same key with the matching set*Input method. The constructor binds the
 * instance to its parent call, generation context and builder id, and declares no required inputs.
 * The class does not implement PageElementBuilderAPI, unlike the radio-button wrappers.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder Def Id:       com.valvatia.builders.webapp.RedirectActionBuilder
 */
public class RedirectAction extends BaseBuilderAPI
{
    /**
     * The inputs and outputs of a Builder.
     */
    public interface BuilderStaticValues 
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.RedirectActionBuilder";        // Builder inputs
        public static final String Name = "Name";
        /**
         * The two ATUIVAL_ constants are the values named for the ActionTypeUI key.
         */
        public static final String ActionTypeUI = "ActionTypeUI";
        public static final String ATUIVAL_MODEL_LINK = "MODEL_LINK";
        public static final String ATUIVAL_EXT_LINK = "EXT_LINK";
        public static final String ActionType = "ActionType";
        public static final String IsModelAction = "IsModelAction";
        public static final String Action = "Action";
        public static final String ActionURL = "ActionURL";
        public static final String Script = "Script";
        public static final String Form = "Form";
        /**
         * EarlyArgumentEvaluation and RenderOuterPage come with "false"/"true" string constants.
         * Their accessors use getBoolean and setBooleanInput, however, so callers of this class
         * pass a Java boolean and never either string.
         */
        public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
        public static final String EAEVAL_false = "false";
        public static final String EAEVAL_true = "true";
        /**
         * InputMappings is an XML input whose IMVAL_Name and IMVAL_Value constants are named for
         * its parts; it is read with getXml and written with setXmlInput.
         */
        public static final String InputMappings = "InputMappings";
        public static final String IMVAL_Name = "Name";
        public static final String IMVAL_Value = "Value";
        public static final String Target = "Target";
        public static final String RenderOuterPage = "RenderOuterPage";
        public static final String ROPVAL_false = "false";
        public static final String ROPVAL_true = "true";
        public static final String BreakContainment = "BreakContainment";
    }

    
    // Setters and Getters for Inputs
    
    public String getName() 
    {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) 
    {
        setStringInput(BuilderStaticValues.Name, value);
    }

    
    public String getActionType() 
    {
        return builderInputs.getString(BuilderStaticValues.ActionType, null);
    }

    public void setActionType(String value) 
    {
        setStringInput(BuilderStaticValues.ActionType, value);
    }

    
    /**
     * Read through getBoolean with false as the fallback argument, the same as the other three
     * boolean inputs in this class.
     */
    public boolean getIsModelAction() 
    {
        return builderInputs.getBoolean(BuilderStaticValues.IsModelAction, false);
    }

    public void setIsModelAction(boolean value) 
    {
        setBooleanInput(BuilderStaticValues.IsModelAction, value);
    }

    
    /**
     * Action and ActionURL are stored under separate keys; setting one does not clear or change
     * the other.
     */
    public String getAction() 
    {
        return builderInputs.getString(BuilderStaticValues.Action, null);
    }

    public void setAction(String value) 
    {
        setStringInput(BuilderStaticValues.Action, value);
    }

    
    public String getActionURL() 
    {
        return builderInputs.getString(BuilderStaticValues.ActionURL, null);
    }

    public void setActionURL(String value) 
    {
        setStringInput(BuilderStaticValues.ActionURL, value);
    }

    
    public String getScript() 
    {
        return builderInputs.getString(BuilderStaticValues.Script, null);
    }

    public void setScript(String value) 
    {
        setStringInput(BuilderStaticValues.Script, value);
    }

    
    public String getForm() 
    {
        return builderInputs.getString(BuilderStaticValues.Form, null);
    }

    public void setForm(String value) 
    {
        setStringInput(BuilderStaticValues.Form, value);
    }

    
    public boolean getEarlyArgumentEvaluation() 
    {
        return builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation, false);
    }

    public void setEarlyArgumentEvaluation(boolean value) 
    {
        setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation, value);
    }

    
    public com.valvatia.util.IXml getInputMappings() 
    {
        return builderInputs.getXml(BuilderStaticValues.InputMappings, null);
    }

    public void setInputMappings(com.valvatia.util.IXml value) 
    {
        setXmlInput(BuilderStaticValues.InputMappings, value);
    }

    
    /**
     * Target is free text; this class defines no list of allowed values for it.
     */
    public String getTarget() 
    {
        return builderInputs.getString(BuilderStaticValues.Target, null);
    }

    public void setTarget(String value) 
    {
        setStringInput(BuilderStaticValues.Target, value);
    }

    
    public boolean getRenderOuterPage() 
    {
        return builderInputs.getBoolean(BuilderStaticValues.RenderOuterPage, false);
    }

    public void setRenderOuterPage(boolean value) 
    {
        setBooleanInput(BuilderStaticValues.RenderOuterPage, value);
    }

    
    public boolean getBreakContainment() 
    {
        return builderInputs.getBoolean(BuilderStaticValues.BreakContainment, false);
    }

    public void setBreakContainment(boolean value) 
    {
        setBooleanInput(BuilderStaticValues.BreakContainment, value);
    }

    /**
     * Hands the redirect-action builder id to BaseBuilderAPI along with the parent call and
     * context, and marks no inputs as required.
     */
    public RedirectAction(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    } 

}
