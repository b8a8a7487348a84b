package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Runs programmatically on many if label operations are needed only for default configurations and those that nearly mirror the data model. Do NOT place any inquiry-based information in the Labels input. Modifications to the Labels input shall originate from the Page Designer, not the page processors. Any ui:repeat label that is yielding an incorrect label should be defined entirely by the Page Designer.
 * <dl><dt><b>Inputs: </b><dd><b>Name</b> -  Label of this operation <dd><b>UseFilter</b> -  Boolean to apply a Xinclude to only the implied container <dd><b>Container</b> -  Container in which the labels will be added, as well as to which the instructions shall be applied <dd><b>Labels</b> -  Children information </dl>
 */
public class PageAutomationLabels extends BaseBuilderAPI {

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * Read as a boolean that defaults to false. UFVAL_true and UFVAL_false are its string forms.
     */
    public boolean getUseFilter() {
        return builderInputs.getBoolean(BuilderStaticValues.UseFilter, false);
    }

    public void setUseFilter(boolean value) {
        setBooleanInput(BuilderStaticValues.UseFilter, value);
    }

    public String getContainer() {
        return builderInputs.getString(BuilderStaticValues.Container, null);
    }

    public void setContainer(String value) {
        setStringInput(BuilderStaticValues.Container, value);
    }

    /**
     * The XML rows use the LabelsVAL_ constants. Null when never set.
     */
    public IXml getLabels() {
        return builderInputs.getXml(BuilderStaticValues.Labels, null);
    }

    public void setLabels(IXml value) {
        setXmlInput(BuilderStaticValues.Labels, value);
    }

    /**
     * Constructs a new <SPAN class='leaf'>PageAutomationLabels</SPAN> object.
     * The object can be ran by calling BuilderCall.autoRun().
     */
    public PageAutomationLabels(BuilderCall call, GenContext contextData){
        // This id ends in "LabelsBuilder" and differs from the class name. It must match
        // BuilderStaticValues.BuilderDefId, not the class name.
        super(call, contextData, "com.valvatia.builders.webapp.pageautomation.PageAutomationLabelsBuilder");
        // No input is required, so every input may be left unset.
        String[] inRequired = {};
        setRequiredInputNames(inRequired);
    }

    public interface BuilderStaticValues {
        String BuilderDefId="com.valvatia.builders.webapp.pageautomation.PageAutomationLabelsBuilder";
        String Name="Name";
        String UseFilter="UseFilter";
        String UFVAL_false="false";
        String UFVAL_true="true";
        String Container="Container";
        String Refresh="Refresh";
        String Labels="Labels";
        String LabelsVAL_Element="Element";
        String LabelsVAL_Label="Label";
    }
}
