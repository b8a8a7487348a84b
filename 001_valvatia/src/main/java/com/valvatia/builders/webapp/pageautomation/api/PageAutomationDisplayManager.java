package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * This builder handles general options for page generation that must be accomplished in one step. For example, PageInfo is used both to generate a navigation tool and to insert title information. One builder avoids the need to explicitly keep a page's information in two places.
 * <dl><dt><b>Inputs: </b><dd><b>Name</b> -  Name of this postprocessing instance. You will refer to this name when using Override Dialogs <dd><b>PageName</b> -  Name of the page that shall be postprocessed <dd><b>PagesProduced</b> -  The number of pages that will be returned by the Data Page Junction. <dd><b>BaseURL</b> -  The location of this web application. This provides the first part of all internal links. Any example for a Tomcat server running on the same machine would be like <i>http://localhost:8080/ExampleApp/</i>. <dd><b>PageInfo</b> -  List of pages that consist of something more than a modal dialog; the order in which the pages show up defines their order in the Navigation Tool. <dd><b>AbsoluteURLs</b> -  Use URLs that replace any instances of actions with the full URL and SID. <dd><b>PreserveAppContext</b> -  Maintian the state of the container when em,ebedded in another iFrame. <dd><b>AddBaseTag</b> -  Add a &lt;BASE&gt; tag to merge pages nested in the display manager. This should be set true if the Produced Pages are Junctioned in a Merge View and their internal links are only *.tpl files. <dd><b>CreateTagsLocation</b> -  The point at which any additional HTML tags shall be added when creating new groups and leafs using Prompts. <dd><b>TitleLocation</b> -  Location to store the title of the page in the form of either 'containerName/name' or in the form of 'uniqueName'<br>(prepend 'uniqueName' with a \ to return a null when an element cannot be found).<br>Providing a blank target is valid if the page label is to be ignored.<br>Artificially returning a null is valid if, under certain conditions, the page label should not be inserted. <dd><b>NavigationTool</b> -  Creates a Navigation Tool at the top of each page <dd><b>PrevText</b> -  When using Navigation Tool buttons, text related to the 'Previous' button. (This input is ignored using a Form Template.) <dd><b>NextText</b> -  When using Navigation Tool buttons, text related to the 'Next' button. <dd><b>NavigationToolLocation</b> -  Insertion location, of the same form as 'CreateTagsLocation', in which the Navigation Tool elements shall be created. This input is ignored for Navigation Tool = None. <dd><b>NavigationToolHTMLTemplate</b> -  Form Template that will be used to create the Navigation Tool. <dd><b>NewGroupNames</b> -  Names of the groups that will be generated in the Data Display Manager. This input will be used but not changed by Test Generation. <dd><b>NewLeafNames</b> -  Names of leaves that will be generated in the Data Display Manager. This input will be used but not changed by Test Generation. <dd><b>LayoutInfo</b> -  A list of each group within the Display Manager and the placement of its navigation tool <dd><b>DeferTo</b> -  Allow the testing in a child to happen in its entirety before returning to the display manager </dl>
 */
public class PageAutomationDisplayManager extends BaseBuilderAPI {

    /**
     * Each getter reads its input by its BuilderStaticValues key. Unset strings and XML read as
     * null, and unset booleans read as false.
     */
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    public String getPageName() {
        return builderInputs.getString(BuilderStaticValues.PageName, null);
    }

    public void setPageName(String value) {
        setStringInput(BuilderStaticValues.PageName, value);
    }

    /**
     * Kept as a string from "1" to "9", not a number. Callers parse it and must handle null.
     */
    public String getPagesProduced() {
        return builderInputs.getString(BuilderStaticValues.PagesProduced, null);
    }

    public void setPagesProduced(String value) {
        setStringInput(BuilderStaticValues.PagesProduced, value);
    }

    /**
     * The URL is stored exactly as given. This class adds no slash and checks no format.
     */
    public String getBaseURL() {
        return builderInputs.getString(BuilderStaticValues.BaseURL, null);
    }

    public void setBaseURL(String value) {
        setStringInput(BuilderStaticValues.BaseURL, value);
    }

    /**
     * The XML rows use the PIVAL_ constants. Null when never set.
     */
    public IXml getPageInfo() {
        return builderInputs.getXml(BuilderStaticValues.PageInfo, null);
    }

    public void setPageInfo(IXml value) {
        setXmlInput(BuilderStaticValues.PageInfo, value);
    }

    public boolean getAbsoluteURLs() {
        return builderInputs.getBoolean(BuilderStaticValues.AbsoluteURLs, false);
    }

    public void setAbsoluteURLs(boolean value) {
        setBooleanInput(BuilderStaticValues.AbsoluteURLs, value);
    }

    /**
     * Read as a boolean that defaults to false. PACVAL_true and PACVAL_false are its string forms.
     */
    public boolean getPreserveAppContext() {
        return builderInputs.getBoolean(BuilderStaticValues.PreserveAppContext, false);
    }

    public void setPreserveAppContext(boolean value) {
        setBooleanInput(BuilderStaticValues.PreserveAppContext, value);
    }

    public boolean getAddBaseTag() {
        return builderInputs.getBoolean(BuilderStaticValues.AddBaseTag, false);
    }

    public void setAddBaseTag(boolean value) {
        setBooleanInput(BuilderStaticValues.AddBaseTag, value);
    }

    public String getCreateTagsLocation() {
        return builderInputs.getString(BuilderStaticValues.CreateTagsLocation, null);
    }

    public void setCreateTagsLocation(String value) {
        setStringInput(BuilderStaticValues.CreateTagsLocation, value);
    }

    public String getTitleLocation() {
        return builderInputs.getString(BuilderStaticValues.TitleLocation, null);
    }

    public void setTitleLocation(String value) {
        setStringInput(BuilderStaticValues.TitleLocation, value);
    }

    /**
     * Expected values are the NTVAL_ constants. NTVAL_None is a real value, distinct from an unset
     * input, which reads as null.
     */
    public String getNavigationTool() {
        return builderInputs.getString(BuilderStaticValues.NavigationTool, null);
    }

    public void setNavigationTool(String value) {
        setStringInput(BuilderStaticValues.NavigationTool, value);
    }

    public String getPrevText() {
        return builderInputs.getString(BuilderStaticValues.PrevText, null);
    }

    public void setPrevText(String value) {
        setStringInput(BuilderStaticValues.PrevText, value);
    }

    public String getNextText() {
        return builderInputs.getString(BuilderStaticValues.NextText, null);
    }

    public void setNextText(String value) {
        setStringInput(BuilderStaticValues.NextText, value);
    }

    public String getNavigationToolLocation() {
        return builderInputs.getString(BuilderStaticValues.NavigationToolLocation, null);
    }

    public void setNavigationToolLocation(String value) {
        setStringInput(BuilderStaticValues.NavigationToolLocation, value);
    }

    public String getNavigationToolHTMLTemplate() {
        return builderInputs.getString(BuilderStaticValues.NavigationToolHTMLTemplate, null);
    }

    public void setNavigationToolHTMLTemplate(String value) {
        setStringInput(BuilderStaticValues.NavigationToolHTMLTemplate, value);
    }

    public String getNewGroupNames() {
        return builderInputs.getString(BuilderStaticValues.NewGroupNames, null);
    }

    public void setNewGroupNames(String value) {
        setStringInput(BuilderStaticValues.NewGroupNames, value);
    }

    public String getNewLeafNames() {
        return builderInputs.getString(BuilderStaticValues.NewLeafNames, null);
    }

    public void setNewLeafNames(String value) {
        setStringInput(BuilderStaticValues.NewLeafNames, value);
    }

    /**
     * The XML rows use the LIVAL_ constants.
     */
    public IXml getLayoutInfo() {
        return builderInputs.getXml(BuilderStaticValues.LayoutInfo, null);
    }

    public void setLayoutInfo(IXml value) {
        setXmlInput(BuilderStaticValues.LayoutInfo, value);
    }

    /**
     * Expected values are the DTVAL_ constants. NTVAL_None and DTVAL_None share the string "None"
     * but belong to different inputs.
     */
    public String getDeferTo() {
        return builderInputs.getString(BuilderStaticValues.DeferTo, null);
    }

    public void setDeferTo(String value) {
        setStringInput(BuilderStaticValues.DeferTo, value);
    }

    /**
     * Constructs a new <SPAN class='leaf'>PageAutomationDisplayManager</SPAN> object.
     * The object can be ran by calling BuilderCall.autoRun().
     */
    public PageAutomationDisplayManager(BuilderCall call, GenContext contextData){
        // This id must stay equal to BuilderStaticValues.BuilderDefId.
        super(call, contextData, "com.valvatia.builders.webapp.pageautomation.PageAutomationDisplayManager");
        // No input is required, so every input may be left unset.
        String[] inRequired = {};
        setRequiredInputNames(inRequired);
    }

    public interface BuilderStaticValues {
        String BuilderDefId="com.valvatia.builders.webapp.pageautomation.PageAutomationDisplayManager";
        String Name="Name";
        String PageName="PageName";
        String PagesProduced="PagesProduced";
        /**
         * PPVAL_1 through PPVAL_9 are digit strings. Compare them as text.
         */
        String PPVAL_1="1";
        String PPVAL_2="2";
        String PPVAL_3="3";
        String PPVAL_4="4";
        String PPVAL_5="5";
        String PPVAL_6="6";
        String PPVAL_7="7";
        String PPVAL_8="8";
        String PPVAL_9="9";
        String BaseURL="BaseURL";
        String PageInfo="PageInfo";
        String PIVAL_Number="Number";
        String PIVAL_Name="Name";
        String PIVAL_Title="Title";
        String PIVAL_ShortLabel="ShortLabel";
        String PIVAL_URL="URL";
        String AbsoluteURLs="AbsoluteURLs";
        String PreserveAppContext="PreserveAppContext";
        /**
         * "true" and "false" are lowercase text; a different case is a different string.
         */
        String PACVAL_true="true";
        String PACVAL_false="false";
        String AddBaseTag="AddBaseTag";
        String CreateTagsLocation="CreateTagsLocation";
        String TitleLocation="TitleLocation";
        String NavigationTool="NavigationTool";
        String NTVAL_Links="Links";
        String NTVAL_Buttons="Buttons";
        String NTVAL_Tabs="Tabs";
        String NTVAL_None="None";
        String PrevText="PrevText";
        String NextText="NextText";
        String NavigationToolLocation="NavigationToolLocation";
        String NavigationToolHTMLTemplate="NavigationToolHTMLTemplate";
        String NewGroupNames="NewGroupNames";
        String NewLeafNames="NewLeafNames";
        String ExpandRepeatedContainers="ExpandRepeatedContainers";
        String LayoutInfo="LayoutInfo";
        String LIVAL_Name="Name";
        String LIVAL_Status="Status";
        String LIVAL_Label="Label";
        String LIVAL_HTMLTemplate="HTMLTemplate";
        /**
         * These status strings equal the CIVAL_Status_ values of the other builders, so rows can
         * be matched by value.
         */
        String LIVAL_Status_DoNotChange="Do Not Change";
        String LIVAL_Status_Hide="Hide";
        String LIVAL_Status_Show="Show";
        String DeferTo="DeferTo";
        String DTVAL_First="First";
        String DTVAL_Last="Last";
        String DTVAL_All="All";
        String DTVAL_None="None";
    }
}
