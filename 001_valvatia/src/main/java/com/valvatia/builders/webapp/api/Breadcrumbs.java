package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed access to the inputs of the builder whose definition id is passed to the constructor. Each
 * getter reads one input by its literal name, and each setter writes under that same name. The two
 * strings in a pair must stay identical and must match the constant of that name in
 * BuilderStaticValues.
 */
public class Breadcrumbs extends BaseBuilderAPI
{
	/**
	 * The name for this instance of the Breadcrumbs builder, so that it can be easily referenced in other source. 
	 */
	public String getName()
	 {
		  // Returns null, not an empty string, when the Name input has never been set.
		  return builderInputs.getString("Name", null);
		  
	 }
	/**
	 * Setter method for Name
	 * The name for this instance of the Breadcrumbs builder, so that it can be easily referenced in other source. 
	 */
	public void setName(String inputValue)
	 {
		  setStringInput("Name", inputValue);
	 }
	/**
	 * Determines whether the list of levels used to build the breadcrumbs display will come from a list of levels
	 * already defined in the model, or from a custom XML definition provided in the Breadcrumbs input.
	 */
	public String getLevelDefinitionSource()
	 {
		  // Expected to hold one of the LDSVAL constants, but nothing here checks it, so any text
		  // is stored and returned as given.
		  return builderInputs.getString("LevelDefinitionSource", null);
		  
	 }
	/**
	 * Setter method for LevelDefinitionSource
	 * Determines whether the list of levels used to build the breadcrumbs display will come from a list of levels
	 * already defined in the model, or from a custom XML definition provided in the Breadcrumbs input.
	 */
	public void setLevelDefinitionSource(String inputValue)
	 {
		  setStringInput("LevelDefinitionSource", inputValue);
	 }
	/**
	 * An XML block specifying the breadcrumb levels to use in the current breadcrumbs.
	 */
	public IXml getBreadcrumbs()
	 {
		  // Read as XML, unlike BreadcrumbXMLData, which is held as a plain string. The two are
		  // stored under different names, and neither is derived from the other in this class.
		  return builderInputs.getXml("Breadcrumbs", null);
		  
	 }
	/**
	 * Setter method for Breadcrumbs
	 * An XML block specifying the breadcrumb levels to use in the current breadcrumbs.
	 */
	public void setBreadcrumbs(IXml inputValue)
	 {
		  setXmlInput("Breadcrumbs", inputValue);
	 }
	/**
	 * The breadcrumb levels specified as XML data.
	 */
	public String getBreadcrumbXMLData()
	 {
		  return builderInputs.getString("BreadcrumbXMLData", null);
		  
	 }
	/**
	 * Setter method for BreadcrumbXMLData
	 * The breadcrumb levels specified as XML data.
	 */
	public void setBreadcrumbXMLData(String inputValue)
	 {
		  setStringInput("BreadcrumbXMLData", inputValue);
	 }
	/**
	 * An ID used to identify the breadcrumbs level.
	 */
	public String getLevelID()
	 {
		  return builderInputs.getString("LevelID", null);
		  
	 }
	/**
	 * Setter method for LevelID
	 * An ID used to identify the breadcrumbs level.
	 */
	public void setLevelID(String inputValue)
	 {
		  setStringInput("LevelID", inputValue);
	 }
	/**
	 * The text for the breadcrumbs level.
	 */
	public String getLevelText()
	 {
		  return builderInputs.getString("LevelText", null);
		  
	 }
	/**
	 * Setter method for LevelText
	 * The text for the breadcrumbs level.
	 */
	public void setLevelText(String inputValue)
	 {
		  setStringInput("LevelText", inputValue);
	 }
	/**
	 * Determines whether the level applies to the current (i.e., last level in the breadcrumbs display) or a reference (i.e., non-current) level in the breadcrumbs display.
	 */
	public String getCurrentLevel()
	 {
		  // Holds lastLevel or reference, the CLVAL values, by convention only. Other text is not
		  // rejected here.
		  return builderInputs.getString("CurrentLevel", null);
		  
	 }
	/**
	 * Setter method for CurrentLevel
	 * Determines whether the level applies to the current (i.e., last level in the breadcrumbs display) or a reference (i.e., non-current) level in the breadcrumbs display.
	 */
	public void setCurrentLevel(String inputValue)
	 {
		  setStringInput("CurrentLevel", inputValue);
	 }
	/**
	 * An identifier used to further identify the last breadcrumbs level.
	 */
	public String getCurrentLevelValue()
	 {
		  return builderInputs.getString("CurrentLevelValue", null);
		  
	 }
	/**
	 * Setter method for CurrentLevelValue
	 * An identifier used to further identify the last breadcrumbs level.
	 */
	public void setCurrentLevelValue(String inputValue)
	 {
		  setStringInput("CurrentLevelValue", inputValue);
	 }
	/**
	 * The action to perform when the user clicks one of the breadcrumb levels.
	 */
	public String getBreadcrumbsLinkAction()
	 {
		  return builderInputs.getString("BreadcrumbsLinkAction", null);
		  
	 }
	/**
	 * Setter method for BreadcrumbsLinkAction
	 * The action to perform when the user clicks one of the breadcrumb levels.
	 */
	public void setBreadcrumbsLinkAction(String inputValue)
	 {
		  setStringInput("BreadcrumbsLinkAction", inputValue);
	 }
	/**
	 * Mapping information that determines the inputs to the breadcrumbs action.
	 */
	public IXml getInputMappings()
	 {
		  // Returns null when no mappings were set. The IMVAL constants below list the value names
		  // that go with this input.
		  return builderInputs.getXml("InputMappings", null);
		  
	 }
	/**
	 * Setter method for InputMappings
	 * Mapping information that determines the inputs to the breadcrumbs action.
	 */
	public void setInputMappings(IXml inputValue)
	 {
		  setXmlInput("InputMappings", inputValue);
	 }
	/**
	 * Determines whether breadcrumb generation code needs to be added to existing pages.
	 */
	public String getTagOnPages()
	 {
		  return builderInputs.getString("TagOnPages", null);
		  
	 }
	/**
	 * Setter method for TagOnPages
	 * Determines whether breadcrumb generation code needs to be added to existing pages.
	 */
	public void setTagOnPages(String inputValue)
	 {
		  setStringInput("TagOnPages", inputValue);
	 }
	/**
	 * A Pageflow location object that specifies where to place the built breadcrumbs on pages that are tagged.
	 */
	public Object getLocationForBreadcrumbs()
	 {
		  // Typed as Object, so no check is made on what is stored. A caller must pass a location
		  // object of the kind the builder expects.
		  return builderInputs.getObject("LocationForBreadcrumbs", null);
		  
	 }
	/**
	 * Setter method for LocationForBreadcrumbs
	 * A Pageflow location object that specifies where to place the built breadcrumbs on pages that are tagged.
	 */
	public void setLocationForBreadcrumbs(Object inputValue)
	 {
		  setObjectInput("LocationForBreadcrumbs", inputValue);
	 }
	/**
	 * An optional prefix to be used when rendering the breadcrumbs
	 */
	public String getBreadcrumbsPrefixText()
	 {
		  return builderInputs.getString("BreadcrumbsPrefixText", null);
		  
	 }
	/**
	 * Setter method for BreadcrumbsPrefixText
	 * An optional prefix to be used when rendering the breadcrumbs
	 */
	public void setBreadcrumbsPrefixText(String inputValue)
	 {
		  setStringInput("BreadcrumbsPrefixText", inputValue);
	 }
	/**
	 * Path to the breadcrumbs separator graphic.
	 */
	public String getBreadcrumbsSeparator()
	 {
		  return builderInputs.getString("BreadcrumbsSeparator", null);
		  
	 }
	/**
	 * Setter method for BreadcrumbsSeparator
	 * Path to the breadcrumbs separator graphic.
	 */
	public void setBreadcrumbsSeparator(String inputValue)
	 {
		  setStringInput("BreadcrumbsSeparator", inputValue);
	 }
	/**
	 * Base html page that the breadcrumbs will be added to for reference.
	 */
	public String getBaseHTMLPage()
	 {
		  return builderInputs.getString("BaseHTMLPage", null);
		  
	 }
	/**
	 * Setter method for BaseHTMLPage
	 * Base html page that the breadcrumbs will be added to for reference.
	 */
	public void setBaseHTMLPage(String inputValue)
	 {
		  setStringInput("BaseHTMLPage", inputValue);
	 }
	/**
	 * Path to the stylesheet to be used for the breadcrumbs.
	 */
	public String getBreadcrumbsStylesheet()
	 {
		  return builderInputs.getString("BreadcrumbsStylesheet", null);
		  
	 }
	/**
	 * Setter method for BreadcrumbsStylesheet
	 * Path to the stylesheet to be used for the breadcrumbs.
	 */
	public void setBreadcrumbsStylesheet(String inputValue)
	 {
		  setStringInput("BreadcrumbsStylesheet", inputValue);
	 }
	/**
	 * The class to use to style the text part of the breadcrumbs.
	 */
	public String getTitleTextStyleClass()
	 {
		  return builderInputs.getString("TitleTextStyleClass", null);
		  
	 }
	/**
	 * Setter method for TitleTextStyleClass
	 * The class to use to style the text part of the breadcrumbs.
	 */
	public void setTitleTextStyleClass(String inputValue)
	 {
		  setStringInput("TitleTextStyleClass", inputValue);
	 }
	/**
	 * The class to use to style the breadcrumbs table cell.
	 */
	public String getStyleClass()
	 {
		  return builderInputs.getString("StyleClass", null);
		  
	 }
	/**
	 * Setter method for StyleClass
	 * The class to use to style the breadcrumbs table cell.
	 */
	public void setStyleClass(String inputValue)
	 {
		  setStringInput("StyleClass", inputValue);
	 }
	/**
	 * The class to use to style the breadcrumbs separator.
	 */
	public String getSeparatorStyleClass()
	 {
		  return builderInputs.getString("SeparatorStyleClass", null);
		  
	 }
	/**
	 * Setter method for SeparatorStyleClass
	 * The class to use to style the breadcrumbs separator.
	 */
	public void setSeparatorStyleClass(String inputValue)
	 {
		  setStringInput("SeparatorStyleClass", inputValue);
	 }
	/**
	 * Determines the bindings source for the current level value.
	 */
	public String getCurrentLevelSelection()
	 {
		  // Expected to be OuterPage or CustomSource, the CLSVAL values, and stored unchecked.
		  return builderInputs.getString("CurrentLevelSelection", null);
		  
	 }
	/**
	 * Setter method for CurrentLevelSelection
	 * Determines the bindings source for the current level value.
	 */
	public void setCurrentLevelSelection(String inputValue)
	 {
		  setStringInput("CurrentLevelSelection", inputValue);
	 }
	/**
	 * Reference to the current level.
	 */
	public String getCurrentLevelReference()
	 {
		  return builderInputs.getString("CurrentLevelReference", null);
		  
	 }
	/**
	 * Setter method for CurrentLevelReference
	 * Reference to the current level.
	 */
	public void setCurrentLevelReference(String inputValue)
	 {
		  setStringInput("CurrentLevelReference", inputValue);
	 }
    public Breadcrumbs(BuilderCall parent, GenContext gc)
    {
        // This id must equal BuilderStaticValues.BuilderDefId. The two are separate literals, so
        // changing only one would bind this class to a different builder than the constant names.
        super(parent, gc, "com.valvatia.builders.webapp.Breadcrumbs");
        // An empty array declares no input as required by name, so any getter may return its
        // default.
        this.setRequiredInputNames(new String[0]);
    }

        /**
         * Input names and their allowed values as string constants. A constant with a VAL_ part is
         * a value for the input listed just before it, and its prefix is that input's initials:
         * LDSVAL for LevelDefinitionSource, CLVAL for CurrentLevel, CLSVAL for
         * CurrentLevelSelection.
         */
        static public interface BuilderStaticValues {
            static public final String BuilderDefId = "com.valvatia.builders.webapp.Breadcrumbs";
            static public final String Name = "Name";
            static public final String LevelDefinitionSource = "LevelDefinitionSource";
            static public final String LDSVAL_ListOfLevels = "ListOfLevels";
            static public final String LDSVAL_CustomXML = "CustomXML";
            static public final String Breadcrumbs = "Breadcrumbs";
            static public final String BreadcrumbsVAL_Level = "Level";
            static public final String BreadcrumbXMLData = "BreadcrumbXMLData";
            static public final String LevelID = "LevelID";
            static public final String LevelText = "LevelText";
            static public final String CurrentLevel = "CurrentLevel";
            static public final String CLVAL_lastLevel = "lastLevel";
            static public final String CLVAL_reference = "reference";
            static public final String CurrentLevelValue = "CurrentLevelValue";
            static public final String BreadcrumbsLinkAction = "BreadcrumbsLinkAction";
            static public final String InputMappings = "InputMappings";
            /**
             * This "Name" is a value inside InputMappings and only shares its text with the Name
             * input key. The two play different roles and must not be swapped.
             */
            static public final String IMVAL_Name = "Name";
            static public final String IMVAL_Value = "Value";
            static public final String TagOnPages = "TagOnPages";
            static public final String LocationForBreadcrumbs = "LocationForBreadcrumbs";
            static public final String BreadcrumbsPrefixText = "BreadcrumbsPrefixText";
            static public final String BreadcrumbsSeparator = "BreadcrumbsSeparator";
            static public final String BaseHTMLPage = "BaseHTMLPage";
            static public final String BreadcrumbsStylesheet = "BreadcrumbsStylesheet";
            static public final String TitleTextStyleClass = "TitleTextStyleClass";
            static public final String StyleClass = "StyleClass";
            static public final String SeparatorStyleClass = "SeparatorStyleClass";
            static public final String CurrentLevelSelection = "CurrentLevelSelection";
            static public final String CLSVAL_OuterPage = "OuterPage";
            static public final String CLSVAL_CustomSource = "CustomSource";
            static public final String CurrentLevelReference = "CurrentLevelReference";
        }
}
