package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * MultiBuilder containing all information necessary to automatically create pages for generation of data. Postprocessing in the Data Page Junction shall incorporate the Instructions input.
 * <dl><dt><b>Inputs: </b><dd><b>Name</b> -  Label of data for this instance to generate <dd><b>PageReference</b> -  Handle to a JPC page generator that refers to the data page being procesed </dl>
 */
public class PageAutomationGenerationManager extends BaseBuilderAPI {

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * Stored as an untyped Object. It reads as null when unset, and the getter does no type check.
     */
    public Object getPageReference() {
        return builderInputs.getObject(BuilderStaticValues.PageReference, null);
    }

    public void setPageReference(Object value) {
        setObjectInput(BuilderStaticValues.PageReference, value);
    }

    /**
     * Constructs a new <SPAN class='leaf'>PageAutomationGenerationManager</SPAN> object.
     * The object can be ran by calling BuilderCall.autoRun().
     */
    public PageAutomationGenerationManager(BuilderCall call, GenContext contextData){
        // This id must stay equal to BuilderStaticValues.BuilderDefId.
        super(call, contextData, "com.valvatia.builders.webapp.pageautomation.PageAutomationGenerationManager");
        // No input is required, so PageReference may be null.
        String[] inRequired = {};
        setRequiredInputNames(inRequired);
    }

    public interface BuilderStaticValues {
        String BuilderDefId="com.valvatia.builders.webapp.pageautomation.PageAutomationGenerationManager";
        String Name="Name";
        String PageReference="PageReference";
    }
}
