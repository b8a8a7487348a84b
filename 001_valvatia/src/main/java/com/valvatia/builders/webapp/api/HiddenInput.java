/*
 * Typed wrapper for a hidden-input builder call. Getters read Name, Value, PageLocation and
 * AlsoDisplayValue from the inherited builderInputs, with null or false as the fallback, and
 * setters store them under the same BuilderStaticValues keys. It also implements
 * PageElementBuilderAPI, so it can be handled through that interface as well as through
 * BaseBuilderAPI.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

@SuppressWarnings("unused")
public class HiddenInput extends BaseBuilderAPI implements  PageElementBuilderAPI {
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
     * Value is plain text, and its getter falls back to null rather than an empty string when
     * nothing was set.
     */
    public String getValue() {
        return builderInputs.getString(BuilderStaticValues.Value, null);
    }

    public void setValue(String value) {
        setStringInput(BuilderStaticValues.Value, value);
    }


    /**
     * AlsoDisplayValue has false as its fallback, so an unset input and one set to false look the
     * same through this getter.
     */
    public boolean getAlsoDisplayValue() {
        return builderInputs.getBoolean(BuilderStaticValues.AlsoDisplayValue, false);
    }

    public void setAlsoDisplayValue(boolean value) {
        setBooleanInput(BuilderStaticValues.AlsoDisplayValue, value);
    }


    //++++++ constructor:
    public HiddenInput(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // An empty array marks no input as required, not even Value.
        setRequiredInputNames(new String[]{});
    }



    //++++++ static values:
    public interface BuilderStaticValues {
         String BuilderDefId = "com.valvatia.builders.webapp.HiddenInputBuilder";
        //+++++ inputs:
        String Name = "Name";
        String PageLocation = "PageLocation";
        String Value = "Value";
        String AlsoDisplayValue = "AlsoDisplayValue";
    }

}
