/*
 * Typed wrapper that collects the inputs for one DataPageTableModifier builder call before it is
 * handed to the generation framework. Each getter reads one named value from the inherited
 * builderInputs. Each setter stores one value through the matching inherited setStringInput,
 * setBooleanInput or setXmlInput. The nested BuilderStaticValues interface supplies both the input
 * key strings and the fixed choice strings those inputs are expected to hold. Construction binds
 * the wrapper to a BuilderCall and GenContext under the builder definition id.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Mechanically alters the Instructions input of the Data Page Table Builder
 * <dl><dt><b>Inputs: </b><dd><b>Name</b> -  Label to use for this processing <dd><b>SingleField</b> -  How to use a field with a simple dataType <dd><b>EnableDataPaging</b> -  Select this if the displayed data page indicates that it will be running in paging mode AND it does not have any paging parameters yet <dd><b>DataPagingPageSize</b>    <dd><b>AutomaticReset</b>    <dd><b>TemplateFile</b>    <dd><b>DeleteColumnStyle</b>    <dd><b>DeleteLinkText</b>    <dd><b>DeleteButtonText</b>    <dd><b>DeleteMethodType</b>    <dd><b>DeleteMethod</b>    <dd><b>KeyField</b>    <dd><b>CreateMethod</b>    <dd><b>AddCounterColumn</b>    <dd><b>AddOtherColumns</b>    <dd><b>ManageColumns</b>    <dd><b>CounterColumnHead</b>    <dd><b>DeleteColumnHead</b>    <dd><b>PlaceAddedColumns</b>    <dd><b>ChildrenInfo</b>    <dd><b>EmptyDataAction</b>    <dd><b>EmptyDataMessage</b>    <dd><b>CustomMessageLocation</b>    <dd><b>CustomHideLocation</b>    </dl>
 */
public class DataPageTableModifier extends BaseBuilderAPI {

    /**
     * Passes null as the fallback, so an unset Name comes back as null; every String and IXml
     * getter in this class follows the same rule.
     */
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * Writes under the "Name" key; the key text must match the builder definition's input name, so
     * editing the constant changes which input is written.
     */
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    public String getSingleField() {
        return builderInputs.getString(BuilderStaticValues.SingleField, null);
    }

    public void setSingleField(String value) {
        setStringInput(BuilderStaticValues.SingleField, value);
    }

    /**
     * Boolean getters fall back to false, so an unset EnableDataPaging and an explicit false look
     * the same to any caller.
     */
    public boolean getEnableDataPaging() {
        return builderInputs.getBoolean(BuilderStaticValues.EnableDataPaging, false);
    }

    public void setEnableDataPaging(boolean value) {
        setBooleanInput(BuilderStaticValues.EnableDataPaging, value);
    }

    /**
     * The page size is kept as text rather than a number; nothing here parses or range-checks it,
     * so "10" and "abc" are both stored and returned unchanged.
     */
    public String getDataPagingPageSize() {
        return builderInputs.getString(BuilderStaticValues.DataPagingPageSize, null);
    }

    public void setDataPagingPageSize(String value) {
        setStringInput(BuilderStaticValues.DataPagingPageSize, value);
    }

    /**
     * AutomaticReset likewise reads as false when it was never set.
     */
    public boolean getAutomaticReset() {
        return builderInputs.getBoolean(BuilderStaticValues.AutomaticReset, false);
    }

    public void setAutomaticReset(boolean value) {
        setBooleanInput(BuilderStaticValues.AutomaticReset, value);
    }

    public String getTemplateFile() {
        return builderInputs.getString(BuilderStaticValues.TemplateFile, null);
    }

    public void setTemplateFile(String value) {
        setStringInput(BuilderStaticValues.TemplateFile, value);
    }

    /**
     * Expected values are the DCSVAL_ constants, for example "Link" or "Checkboxes"; the setter
     * stores any string without checking it against that list.
     */
    public String getDeleteColumnStyle() {
        return builderInputs.getString(BuilderStaticValues.DeleteColumnStyle, null);
    }

    public void setDeleteColumnStyle(String value) {
        setStringInput(BuilderStaticValues.DeleteColumnStyle, value);
    }

    public String getDeleteLinkText() {
        return builderInputs.getString(BuilderStaticValues.DeleteLinkText, null);
    }

    public void setDeleteLinkText(String value) {
        setStringInput(BuilderStaticValues.DeleteLinkText, value);
    }

    public String getDeleteButtonText() {
        return builderInputs.getString(BuilderStaticValues.DeleteButtonText, null);
    }

    public void setDeleteButtonText(String value) {
        setStringInput(BuilderStaticValues.DeleteButtonText, value);
    }

    /**
     * Choices come from the DMTVAL_ constants, such as "byKeyRemove" or "None"; like the other
     * string inputs, no membership check happens here.
     */
    public String getDeleteMethodType() {
        return builderInputs.getString(BuilderStaticValues.DeleteMethodType, null);
    }

    public void setDeleteMethodType(String value) {
        setStringInput(BuilderStaticValues.DeleteMethodType, value);
    }

    public String getDeleteMethod() {
        return builderInputs.getString(BuilderStaticValues.DeleteMethod, null);
    }

    public void setDeleteMethod(String value) {
        setStringInput(BuilderStaticValues.DeleteMethod, value);
    }

    public String getKeyField() {
        return builderInputs.getString(BuilderStaticValues.KeyField, null);
    }

    public void setKeyField(String value) {
        setStringInput(BuilderStaticValues.KeyField, value);
    }

    public String getCreateMethod() {
        return builderInputs.getString(BuilderStaticValues.CreateMethod, null);
    }

    public void setCreateMethod(String value) {
        setStringInput(BuilderStaticValues.CreateMethod, value);
    }

    /**
     * AddCounterColumn and ManageColumns share the boolean rule: false when absent.
     */
    public boolean getAddCounterColumn() {
        return builderInputs.getBoolean(BuilderStaticValues.AddCounterColumn, false);
    }

    public void setAddCounterColumn(boolean value) {
        setBooleanInput(BuilderStaticValues.AddCounterColumn, value);
    }

    /**
     * AddOtherColumns is a plain string input, not a boolean like the neighbouring column flags.
     */
    public String getAddOtherColumns() {
        return builderInputs.getString(BuilderStaticValues.AddOtherColumns, null);
    }

    public void setAddOtherColumns(String value) {
        setStringInput(BuilderStaticValues.AddOtherColumns, value);
    }

    public boolean getManageColumns() {
        return builderInputs.getBoolean(BuilderStaticValues.ManageColumns, false);
    }

    public void setManageColumns(boolean value) {
        setBooleanInput(BuilderStaticValues.ManageColumns, value);
    }

    public String getCounterColumnHead() {
        return builderInputs.getString(BuilderStaticValues.CounterColumnHead, null);
    }

    public void setCounterColumnHead(String value) {
        setStringInput(BuilderStaticValues.CounterColumnHead, value);
    }

    public String getDeleteColumnHead() {
        return builderInputs.getString(BuilderStaticValues.DeleteColumnHead, null);
    }

    public void setDeleteColumnHead(String value) {
        setStringInput(BuilderStaticValues.DeleteColumnHead, value);
    }

    /**
     * Expected choices are PACVAL_Before, PACVAL_After and PACVAL_Last; the value is stored as
     * given.
     */
    public String getPlaceAddedColumns() {
        return builderInputs.getString(BuilderStaticValues.PlaceAddedColumns, null);
    }

    public void setPlaceAddedColumns(String value) {
        setStringInput(BuilderStaticValues.PlaceAddedColumns, value);
    }

    /**
     * ChildrenInfo is the only XML-typed input of this builder and reads as null when it was never
     * set.
     */
    public IXml getChildrenInfo() {
        return builderInputs.getXml(BuilderStaticValues.ChildrenInfo, null);
    }

    /**
     * Stored through the inherited XML setter rather than the string setter, so the value keeps
     * its IXml type in builderInputs.
     */
    public void setChildrenInfo(IXml value) {
        setXmlInput(BuilderStaticValues.ChildrenInfo, value);
    }

    /**
     * Expected choices are the EDAVAL_ constants; EmptyDataMessage, CustomMessageLocation and
     * CustomHideLocation are the string inputs that sit alongside it.
     */
    public String getEmptyDataAction() {
        return builderInputs.getString(BuilderStaticValues.EmptyDataAction, null);
    }

    public void setEmptyDataAction(String value) {
        setStringInput(BuilderStaticValues.EmptyDataAction, value);
    }

    public String getEmptyDataMessage() {
        return builderInputs.getString(BuilderStaticValues.EmptyDataMessage, null);
    }

    public void setEmptyDataMessage(String value) {
        setStringInput(BuilderStaticValues.EmptyDataMessage, value);
    }

    public String getCustomMessageLocation() {
        return builderInputs.getString(BuilderStaticValues.CustomMessageLocation, null);
    }

    public void setCustomMessageLocation(String value) {
        setStringInput(BuilderStaticValues.CustomMessageLocation, value);
    }

    public String getCustomHideLocation() {
        return builderInputs.getString(BuilderStaticValues.CustomHideLocation, null);
    }

    public void setCustomHideLocation(String value) {
        setStringInput(BuilderStaticValues.CustomHideLocation, value);
    }

    /**
     * Constructs a new <SPAN class='leaf'>DataPageTableModifier</SPAN> object.
     * The object can be ran by calling BuilderCall.autoRun().
     */
    public DataPageTableModifier(BuilderCall call, GenContext contextData){
        // The id literal repeats BuilderStaticValues.BuilderDefId instead of reading the constant,
        // so both strings have to be kept equal by hand.
        super(call, contextData, "com.valvatia.builders.webapp.pageautomation.DataPageTableModifier");
        // An empty array marks no input as required, so a call can be built with every input
        // unset; the getters then return their null or false fallbacks.
        String[] inRequired = {};
        setRequiredInputNames(inRequired);
    }

    /**
     * Holds the input keys together with the choice strings for several inputs; Instructions and
     * DeleteMethodTypeOverride have keys here but no getter or setter in this class.
     */
    public interface BuilderStaticValues {
        String BuilderDefId="com.valvatia.builders.webapp.pageautomation.DataPageTableModifier";
        String Name="Name";
        String SingleField="SingleField";
        String EnableDataPaging="EnableDataPaging";
        String DataPagingPageSize="DataPagingPageSize";
        String AutomaticReset="AutomaticReset";
        String TemplateFile="TemplateFile";
        String DeleteColumnStyle="DeleteColumnStyle";
        /**
         * The match is on exact text, including spaces and case, so "No Delete Column" differs
         * from "NoDeleteColumn".
         */
        String DCSVAL_NoDeleteColumn="No Delete Column";
        String DCSVAL_Link="Link";
        String DCSVAL_Button="Button";
        String DCSVAL_Checkboxes="Checkboxes";
        String DCSVAL_CreateMethodsOnly="CreateMethodsOnly";
        String DeleteLinkText="DeleteLinkText";
        String DeleteButtonText="DeleteButtonText";
        String DeleteMethodType="DeleteMethodType";
        String DMTVAL_None="None";
        String DMTVAL_byOrdinalRemove="byOrdinalRemove";
        String DMTVAL_byOrdinalNoRemove="byOrdinalNoRemove";
        String DMTVAL_byKeyRemove="byKeyRemove";
        String DMTVAL_byKeyNoRemove="byKeyNoRemove";
        String DeleteMethodTypeOverride="DeleteMethodTypeOverride";
        String DeleteMethod="DeleteMethod";
        String KeyField="KeyField";
        String CreateMethod="CreateMethod";
        String AddCounterColumn="AddCounterColumn";
        String AddOtherColumns="AddOtherColumns";
        String ManageColumns="ManageColumns";
        String CounterColumnHead="CounterColumnHead";
        String DeleteColumnHead="DeleteColumnHead";
        String PlaceAddedColumns="PlaceAddedColumns";
        String PACVAL_Before="Before";
        String PACVAL_After="After";
        String PACVAL_Last="Last";
        String Instructions="Instructions";
        String ChildrenInfo="ChildrenInfo";
        /**
         * CIVAL_Name has the same text, "Name", as the Name input key, so comparing by value alone
         * cannot tell the two constants apart.
         */
        String CIVAL_Name="Name";
        String CIVAL_Status="Status";
        String CIVAL_Heading="Heading";
        String CIVAL_Width="Width";
        String CIVAL_Alignment="Alignment";
        String CIVAL_Sortable="Sortable";
        /**
         * Status choices contain spaces and mixed case, such as "Do Not Change", and must be
         * matched exactly.
         */
        String CIVAL_Status_DoNotChange="Do Not Change";
        String CIVAL_Status_Hide="Hide";
        String CIVAL_Status_Show="Show";
        String CIVAL_Status_CounterColumn="Counter Column";
        String CIVAL_Alignment_Default="Default";
        String CIVAL_Alignment_Left="Left";
        String CIVAL_Alignment_Center="Center";
        String CIVAL_Alignment_Right="Right";
        /**
         * The Sortable choices run from "Not Sortable" to typed sorts such as "Date" and "Number".
         */
        String CIVAL_Sortable_NotSortable="Not Sortable";
        String CIVAL_Sortable_CaseInsensitiveString="Case Insensitive String";
        String CIVAL_Sortable_CaseSensitiveString="Case Sensitive String";
        String CIVAL_Sortable_Date="Date";
        String CIVAL_Sortable_Number="Number";
        String EmptyDataAction="EmptyDataAction";
        /**
         * These three strings are the expected values of the EmptyDataAction input.
         */
        String EDAVAL_HeadersMessage="HeadersMessage";
        String EDAVAL_Message="Message";
        String EDAVAL_CustomLocationHidden="CustomLocationHidden";
        String EmptyDataMessage="EmptyDataMessage";
        String CustomMessageLocation="CustomMessageLocation";
        String CustomHideLocation="CustomHideLocation";
    }
}
