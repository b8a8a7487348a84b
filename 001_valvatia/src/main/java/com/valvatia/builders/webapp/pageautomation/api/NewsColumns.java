/*
 * Typed wrapper that collects the inputs for one NewsColumns builder call. Getters read string or
 * XML values from the inherited builderInputs, with null as the fallback. Setters store values
 * through the inherited setStringInput or setXmlInput. The nested BuilderStaticValues interface
 * lists the input keys and the choice strings expected for several of them. The constructor ties
 * the wrapper to its builder definition id and marks no input as required.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Alters the Column Data Layout Builder instructions to display a 'News Item'
 * <dl><dt><b>Inputs: </b><dd><b>Name</b>    <dd><b>FieldSelector</b>    <dd><b>Fields</b> -  Fields using built-in screen elements. <dd><b>FieldTypes</b> -  Fields whose HTML Templates will be used. <dd><b>NumberOfColumns</b>    <dd><b>FieldManagement</b>    <dd><b>Instructions</b>    <dd><b>NewGroupNames</b>    <dd><b>ChildrenInfo</b> -  Information about the fields in the Data Page. This input should be set only by the Data Model. If you see a configuration that is out-of-date, fix it. <dd><b>AdditionalFields</b>    </dl>
 */
public class NewsColumns extends BaseBuilderAPI {

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * Expected choices are FSVAL_Name, FSVAL_Type and FSVAL_Both; this getter only reads the
     * stored string and checks nothing.
     */
    public String getFieldSelector() {
        return builderInputs.getString(BuilderStaticValues.FieldSelector, null);
    }

    public void setFieldSelector(String value) {
        setStringInput(BuilderStaticValues.FieldSelector, value);
    }

    /**
     * Fields and FieldTypes are both XML inputs, and each reads as null when it was never set.
     */
    public IXml getFields() {
        return builderInputs.getXml(BuilderStaticValues.Fields, null);
    }

    public void setFields(IXml value) {
        setXmlInput(BuilderStaticValues.Fields, value);
    }

    public IXml getFieldTypes() {
        return builderInputs.getXml(BuilderStaticValues.FieldTypes, null);
    }

    public void setFieldTypes(IXml value) {
        setXmlInput(BuilderStaticValues.FieldTypes, value);
    }

    /**
     * The column count is stored as text; the NOCVAL_ constants list "1" through "5", but nothing
     * here parses the value or enforces that range.
     */
    public String getNumberOfColumns() {
        return builderInputs.getString(BuilderStaticValues.NumberOfColumns, null);
    }

    public void setNumberOfColumns(String value) {
        setStringInput(BuilderStaticValues.NumberOfColumns, value);
    }

    /**
     * Expected choices are FMVAL_Explicit and FMVAL_Automatic.
     */
    public String getFieldManagement() {
        return builderInputs.getString(BuilderStaticValues.FieldManagement, null);
    }

    public void setFieldManagement(String value) {
        setStringInput(BuilderStaticValues.FieldManagement, value);
    }

    public IXml getChildrenInfo() {
        return builderInputs.getXml(BuilderStaticValues.ChildrenInfo, null);
    }

    public void setChildrenInfo(IXml value) {
        setXmlInput(BuilderStaticValues.ChildrenInfo, value);
    }

    /**
     * Expected choices are AFVAL_Hide and AFVAL_Append; any other string is stored unchanged.
     */
    public String getAdditionalFields() {
        return builderInputs.getString(BuilderStaticValues.AdditionalFields, null);
    }

    public void setAdditionalFields(String value) {
        setStringInput(BuilderStaticValues.AdditionalFields, value);
    }

    /**
     * Constructs a new <SPAN class='leaf'>NewsColumns</SPAN> object.
     * The object can be ran by calling BuilderCall.autoRun().
     */
    public NewsColumns(BuilderCall call, GenContext contextData){
        // The id literal repeats BuilderStaticValues.BuilderDefId rather than reading it, so the
        // two must be kept equal by hand.
        super(call, contextData, "com.valvatia.builders.webapp.pageautomation.NewsColumns");
        // Nothing is required, so every getter may return null on a freshly built call.
        String[] inRequired = {};
        setRequiredInputNames(inRequired);
    }

    /**
     * Instructions and NewGroupNames have keys here but no getter or setter in this class.
     */
    public interface BuilderStaticValues {
        String BuilderDefId="com.valvatia.builders.webapp.pageautomation.NewsColumns";
        String Name="Name";
        String FieldSelector="FieldSelector";
        String FSVAL_Name="Name";
        String FSVAL_Type="Type";
        String FSVAL_Both="Both";
        String Fields="Fields";
        String FieldTypes="FieldTypes";
        String NumberOfColumns="NumberOfColumns";
        String NOCVAL_1="1";
        String NOCVAL_2="2";
        String NOCVAL_3="3";
        String NOCVAL_4="4";
        String NOCVAL_5="5";
        String FieldManagement="FieldManagement";
        String FMVAL_Explicit="Explicit";
        String FMVAL_Automatic="Automatic";
        String Instructions="Instructions";
        String NewGroupNames="NewGroupNames";
        String ChildrenInfo="ChildrenInfo";
        String CIVAL_Name="Name";
        String CIVAL_Status="Status";
        String CIVAL_Heading="Heading";
        String CIVAL_Status_DoNotChange="Do Not Change";
        String CIVAL_Status_Hide="Hide";
        String CIVAL_Status_Show="Show";
        String AdditionalFields="AdditionalFields";
        String AFVAL_Hide="Hide";
        String AFVAL_Append="Append";
    }
}
