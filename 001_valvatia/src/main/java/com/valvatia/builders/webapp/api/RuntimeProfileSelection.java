/*
 * Exposes the inputs of a runtime profile-selection builder as String accessors over the inherited
 * builderInputs store. These cover a name, a main action name and the profile to use, with a
 * default profile. Each getter reads one key with getString, and each setter writes it with
 * setStringInput. The constructor binds the instance to its parent call, generation context and
 * builder id, and declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder Def Id:       com.valvatia.builders.webapp.RuntimeProfileSelectionBuilder
 */
public class RuntimeProfileSelection extends BaseBuilderAPI
{
    /**
     * The inputs and outputs of a Builder.
     */
    public interface BuilderStaticValues 
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.RuntimeProfileSelectionBuilder";        // Builder inputs
        public static final String Name = "Name";
        public static final String MainActionName = "MainActionName";
        public static final String ProfileName = "ProfileName";
        public static final String DefaultProfileName = "DefaultProfileName";
        public static final String ModelName = "ModelName";
        public static final String SetProfiledInputValues = "SetProfiledInputValues";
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

    
    public String getMainActionName() 
    {
        return builderInputs.getString(BuilderStaticValues.MainActionName, null);
    }

    public void setMainActionName(String value) 
    {
        setStringInput(BuilderStaticValues.MainActionName, value);
    }

    
    public String getProfileName() 
    {
        return builderInputs.getString(BuilderStaticValues.ProfileName, null);
    }

    public void setProfileName(String value) 
    {
        setStringInput(BuilderStaticValues.ProfileName, value);
    }

    
    /**
     * DefaultProfileName has its own key, separate from ProfileName, and no accessor in this class
     * falls back from one to the other.
     */
    public String getDefaultProfileName() 
    {
        return builderInputs.getString(BuilderStaticValues.DefaultProfileName, null);
    }

    public void setDefaultProfileName(String value) 
    {
        setStringInput(BuilderStaticValues.DefaultProfileName, value);
    }

    /**
     * Hands the profile-selection builder id to BaseBuilderAPI with the parent call and context,
     * then registers an empty array, so no input is declared mandatory.
     */
    public RuntimeProfileSelection(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    } 

}
