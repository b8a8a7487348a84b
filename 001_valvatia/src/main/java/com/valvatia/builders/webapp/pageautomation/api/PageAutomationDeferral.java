package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Notifies the Page Automation Builders that they shall be ran after all the other Builders
 * <dl><dt><b>Inputs: </b><dd><b>Name</b> -  Label used only for debugging <dd><b>PageLocation</b> -  Anything that potentially refers to a page object; if valid, signifies to the Page Automation Builders that they are to run on the object after all the other Builders have run </dl>
 */
public class PageAutomationDeferral extends BaseBuilderAPI {

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * Stored as an untyped Object. It reads as null when unset, and the getter does no type check.
     */
    public Object getPageLocation() {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation(Object value) {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    /**
     * Constructs a new <SPAN class='leaf'>PageAutomationDeferral</SPAN> object.
     * The object can be ran by calling BuilderCall.autoRun().
     */
    public PageAutomationDeferral(BuilderCall call, GenContext contextData){
        // This id must stay equal to BuilderStaticValues.BuilderDefId.
        super(call, contextData, "com.valvatia.builders.webapp.pageautomation.PageAutomationDeferral");
        // No input is required, so PageLocation may be null.
        String[] inRequired = {};
        setRequiredInputNames(inRequired);
    }

    public interface BuilderStaticValues {
        String BuilderDefId="com.valvatia.builders.webapp.pageautomation.PageAutomationDeferral";
        String Name="Name";
        String PageLocation="PageLocation";
    }
}
