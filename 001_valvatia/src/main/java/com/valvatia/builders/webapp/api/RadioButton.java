/*
 * Exposes the inputs of a radio-button builder as typed accessors. Each getter reads one key from
 * the inherited builderInputs store, and each setter writes that key back through the matching
 * set*Input method. The constructor binds the instance to its parent call, generation context and
 * builder id, and declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder Def Id:       com.valvatia.builders.webapp.RadioButtonBuilder
 */
public class RadioButton extends BaseBuilderAPI implements PageElementBuilderAPI
{
    /**
     * The inputs and outputs of a Builder.
     */
    public interface BuilderStaticValues 
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.RadioButtonBuilder";        // Builder inputs
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String Value = "Value";
        public static final String SelectedValue = "SelectedValue";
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

    
    /**
     * PageLocation is read with getObject and returned as a plain Object, so callers must cast it
     * to the type that was stored.
     */
    public Object getPageLocation() 
    {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation(Object value) 
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    
    public String getValue() 
    {
        return builderInputs.getString(BuilderStaticValues.Value, null);
    }

    public void setValue(String value) 
    {
        setStringInput(BuilderStaticValues.Value, value);
    }

    
    public String getSelectedValue() 
    {
        return builderInputs.getString(BuilderStaticValues.SelectedValue, null);
    }

    public void setSelectedValue(String value) 
    {
        setStringInput(BuilderStaticValues.SelectedValue, value);
    }

    /**
     * Passes the radio-button builder id to the superclass and registers an empty required-input
     * list.
     */
    public RadioButton(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    } 

}
