/*
 * Exposes the inputs of a radio-button-group builder as typed accessors over the inherited
 * builderInputs store. The group's options come from lookup, key and value settings, and the
 * layout from an orientation setting. Each getter reads one key and each setter writes the same
 * key through setStringInput or setObjectInput. The constructor binds the instance to its parent
 * call, generation context and builder id, and declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder Def Id:       com.valvatia.builders.webapp.RadioButtonGroupBuilder
 */
public class RadioButtonGroup extends BaseBuilderAPI implements PageElementBuilderAPI
{
    /**
     * The inputs and outputs of a Builder.
     */
    public interface BuilderStaticValues 
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.RadioButtonGroupBuilder";        // Builder inputs
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        /**
         * LookupTable and SelectionOptions are independent String keys; this class stores
         * whichever is set and neither requires nor rejects the other.
         */
        public static final String LookupTable = "LookupTable";
        public static final String SelectionOptions = "SelectionOptions";
        /**
         * ValueKey and TextKey are raw strings; their getters return exactly the text that was
         * set, and nothing here checks them against the lookup table or options.
         */
        public static final String ValueKey = "ValueKey";
        public static final String TextKey = "TextKey";
        public static final String SelectedValue = "SelectedValue";
        public static final String Value = "Value";
        /**
         * Orientation is paired with the two lowercase OrientationVAL_ strings. setOrientation
         * accepts any String, though, so a value such as "Vertical" would be stored exactly as
         * given.
         */
        public static final String Orientation = "Orientation";
        public static final String OrientationVAL_vertical = "vertical";
        public static final String OrientationVAL_horizontal = "horizontal";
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
     * Returned as a plain Object through getObject, so callers cast it to the type they stored
     * with setPageLocation.
     */
    public Object getPageLocation() 
    {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation(Object value) 
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    
    public String getLookupTable() 
    {
        return builderInputs.getString(BuilderStaticValues.LookupTable, null);
    }

    public void setLookupTable(String value) 
    {
        setStringInput(BuilderStaticValues.LookupTable, value);
    }

    
    public String getSelectionOptions() 
    {
        return builderInputs.getString(BuilderStaticValues.SelectionOptions, null);
    }

    public void setSelectionOptions(String value) 
    {
        setStringInput(BuilderStaticValues.SelectionOptions, value);
    }

    
    public String getValueKey() 
    {
        return builderInputs.getString(BuilderStaticValues.ValueKey, null);
    }

    public void setValueKey(String value) 
    {
        setStringInput(BuilderStaticValues.ValueKey, value);
    }

    
    public String getTextKey() 
    {
        return builderInputs.getString(BuilderStaticValues.TextKey, null);
    }

    public void setTextKey(String value) 
    {
        setStringInput(BuilderStaticValues.TextKey, value);
    }

    
    public String getSelectedValue() 
    {
        return builderInputs.getString(BuilderStaticValues.SelectedValue, null);
    }

    public void setSelectedValue(String value) 
    {
        setStringInput(BuilderStaticValues.SelectedValue, value);
    }

    
    public String getValue() 
    {
        return builderInputs.getString(BuilderStaticValues.Value, null);
    }

    public void setValue(String value) 
    {
        setStringInput(BuilderStaticValues.Value, value);
    }

    
    public String getOrientation() 
    {
        return builderInputs.getString(BuilderStaticValues.Orientation, null);
    }

    public void setOrientation(String value) 
    {
        setStringInput(BuilderStaticValues.Orientation, value);
    }

    /**
     * Binds the wrapper to the radio-button-group builder id and registers an empty list of
     * required input names.
     */
    public RadioButtonGroup(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    } 

}
