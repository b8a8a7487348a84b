/*
 * Typed wrapper over the inputs of a builder call for the definition named in BuilderDefId. Each
 * getter reads the inherited builderInputs under a key from BuilderStaticValues, choosing
 * getString, getBoolean or getXml by the input's type. Each setter writes through the matching
 * setStringInput, setBooleanInput or setXmlInput. Reads pass null for string and XML inputs and
 * false for boolean ones as the second argument. The nested interface also carries value constants
 * for several inputs that are typed as plain strings here, such as page counts, tab types and
 * orientations, so callers can pass one of those constants instead of literal text.
 */
package com.valvatia.builders.webapp.portletcustomizer.api;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Keeps no fields of its own. Every accessor goes through the input store and setter helpers of
 * the base class that the constructor sets up.
 */
public class PortletCustomizer
	extends com.valvatia.builders.BaseBuilderAPI
{
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name, value);
	}

	public String getModelName()
	{
		return builderInputs.getString(BuilderStaticValues.ModelName, null);
	}
	public void setModelName(String value)
	{
		setStringInput(BuilderStaticValues.ModelName, value);
	}

	/**
	 * ProfileSets is held as an XML value rather than a string, so it is read with getXml and
	 * written with setXmlInput.
	 */
	public IXml getProfileSets()
	{
		return builderInputs.getXml(BuilderStaticValues.ProfileSets, null);
	}
	public void setProfileSets(IXml value)
	{
		setXmlInput(BuilderStaticValues.ProfileSets, value);
	}

	/**
	 * NumPages is a string input, not a number. To ask for three pages, pass NPVAL_3, whose value
	 * is "3", and expect a string back from the getter.
	 */
	public String getNumPages()
	{
		return builderInputs.getString(BuilderStaticValues.NumPages, null);
	}
	public void setNumPages(String value)
	{
		setStringInput(BuilderStaticValues.NumPages, value);
	}

	public boolean getUseTabbedPages()
	{
		return builderInputs.getBoolean(BuilderStaticValues.UseTabbedPages, false);
	}
	public void setUseTabbedPages(boolean value)
	{
		setBooleanInput(BuilderStaticValues.UseTabbedPages, value);
	}

	/**
	 * PageInputMappings is an XML input. The PIMVAL_ constants name UserVisibleInput, Page, Prompt
	 * and DefaultValue, and PIMVAL_Page_1 to PIMVAL_Page_8 hold the same strings "1" to "8" as
	 * NPVAL_1 to NPVAL_8.
	 */
	public IXml getPageInputMappings()
	{
		return builderInputs.getXml(BuilderStaticValues.PageInputMappings, null);
	}
	public void setPageInputMappings(IXml value)
	{
		setXmlInput(BuilderStaticValues.PageInputMappings, value);
	}

	public boolean getTreatTextAsXml()
	{
		return builderInputs.getBoolean(BuilderStaticValues.TreatTextAsXml, false);
	}
	public void setTreatTextAsXml(boolean value)
	{
		setBooleanInput(BuilderStaticValues.TreatTextAsXml, value);
	}

	public String getSelectedTabVariable()
	{
		return builderInputs.getString(BuilderStaticValues.SelectedTabVariable, null);
	}
	public void setSelectedTabVariable(String value)
	{
		setStringInput(BuilderStaticValues.SelectedTabVariable, value);
	}

	/**
	 * TabType is a plain string in this API. TTVAL_Text, TTVAL_Links and TTVAL_Images are the
	 * values listed for it.
	 */
	public String getTabType()
	{
		return builderInputs.getString(BuilderStaticValues.TabType, null);
	}
	public void setTabType(String value)
	{
		setStringInput(BuilderStaticValues.TabType, value);
	}

	/**
	 * Orientation pairs with OrientationVAL_Horizontal and OrientationVAL_Vertical in the same way
	 * that TabType pairs with its TTVAL_ constants.
	 */
	public String getOrientation()
	{
		return builderInputs.getString(BuilderStaticValues.Orientation, null);
	}
	public void setOrientation(String value)
	{
		setStringInput(BuilderStaticValues.Orientation, value);
	}

	/**
	 * The four style inputs are separate strings, and this class does not relate the selected and
	 * unselected values to each other.
	 */
	public String getTabUnselectedStyle()
	{
		return builderInputs.getString(BuilderStaticValues.TabUnselectedStyle, null);
	}
	public void setTabUnselectedStyle(String value)
	{
		setStringInput(BuilderStaticValues.TabUnselectedStyle, value);
	}

	public String getTabSelectedStyle()
	{
		return builderInputs.getString(BuilderStaticValues.TabSelectedStyle, null);
	}
	public void setTabSelectedStyle(String value)
	{
		setStringInput(BuilderStaticValues.TabSelectedStyle, value);
	}

	public String getTextUnselectedStyle()
	{
		return builderInputs.getString(BuilderStaticValues.TextUnselectedStyle, null);
	}
	public void setTextUnselectedStyle(String value)
	{
		setStringInput(BuilderStaticValues.TextUnselectedStyle, value);
	}

	public String getTextSelectedStyle()
	{
		return builderInputs.getString(BuilderStaticValues.TextSelectedStyle, null);
	}
	public void setTextSelectedStyle(String value)
	{
		setStringInput(BuilderStaticValues.TextSelectedStyle, value);
	}

	public String getImageNameTip()
	{
		return builderInputs.getString(BuilderStaticValues.ImageNameTip, null);
	}
	public void setImageNameTip(String value)
	{
		setStringInput(BuilderStaticValues.ImageNameTip, value);
	}

	/**
	 * ImagePrefix, ImageSuffix, SelectedImageSuffix and HoverImageSuffix are stored as separate
	 * strings, and this class does not join them into a file name.
	 */
	public String getImagePrefix()
	{
		return builderInputs.getString(BuilderStaticValues.ImagePrefix, null);
	}
	public void setImagePrefix(String value)
	{
		setStringInput(BuilderStaticValues.ImagePrefix, value);
	}

	public String getImageSuffix()
	{
		return builderInputs.getString(BuilderStaticValues.ImageSuffix, null);
	}
	public void setImageSuffix(String value)
	{
		setStringInput(BuilderStaticValues.ImageSuffix, value);
	}

	public String getSelectedImageSuffix()
	{
		return builderInputs.getString(BuilderStaticValues.SelectedImageSuffix, null);
	}
	public void setSelectedImageSuffix(String value)
	{
		setStringInput(BuilderStaticValues.SelectedImageSuffix, value);
	}

	public String getHoverImageSuffix()
	{
		return builderInputs.getString(BuilderStaticValues.HoverImageSuffix, null);
	}
	public void setHoverImageSuffix(String value)
	{
		setStringInput(BuilderStaticValues.HoverImageSuffix, value);
	}

	public String getBasePage()
	{
		return builderInputs.getString(BuilderStaticValues.BasePage, null);
	}
	public void setBasePage(String value)
	{
		setStringInput(BuilderStaticValues.BasePage, value);
	}

	/**
	 * TabLabels is XML, and TLVAL_PageName and TLVAL_TabLabel hold the two names listed for it.
	 */
	public IXml getTabLabels()
	{
		return builderInputs.getXml(BuilderStaticValues.TabLabels, null);
	}
	public void setTabLabels(IXml value)
	{
		setXmlInput(BuilderStaticValues.TabLabels, value);
	}

	/**
	 * PageImport is a string whose listed values are PIVAL_SinglePage and PIVAL_MultiplePages.
	 */
	public String getPageImport()
	{
		return builderInputs.getString(BuilderStaticValues.PageImport, null);
	}
	public void setPageImport(String value)
	{
		setStringInput(BuilderStaticValues.PageImport, value);
	}

	/**
	 * PageURLs (XML) and PageURL (string) are separate inputs with separate keys. PURLVAL_PageURL
	 * holds the same string "PageURL" as the PageURL key.
	 */
	public IXml getPageURLs()
	{
		return builderInputs.getXml(BuilderStaticValues.PageURLs, null);
	}
	public void setPageURLs(IXml value)
	{
		setXmlInput(BuilderStaticValues.PageURLs, value);
	}

	public String getPageURL()
	{
		return builderInputs.getString(BuilderStaticValues.PageURL, null);
	}
	public void setPageURL(String value)
	{
		setStringInput(BuilderStaticValues.PageURL, value);
	}

	public boolean getAbsoluteURLs()
	{
		return builderInputs.getBoolean(BuilderStaticValues.AbsoluteURLs, false);
	}
	public void setAbsoluteURLs(boolean value)
	{
		setBooleanInput(BuilderStaticValues.AbsoluteURLs, value);
	}

	public String getStylesheetURL()
	{
		return builderInputs.getString(BuilderStaticValues.StylesheetURL, null);
	}
	public void setStylesheetURL(String value)
	{
		setStringInput(BuilderStaticValues.StylesheetURL, value);
	}

	public String getTemplateFile()
	{
		return builderInputs.getString(BuilderStaticValues.TemplateFile, null);
	}
	public void setTemplateFile(String value)
	{
		setStringInput(BuilderStaticValues.TemplateFile, value);
	}

	public String getLocalizedResource()
	{
		return builderInputs.getString(BuilderStaticValues.LocalizedResource, null);
	}
	public void setLocalizedResource(String value)
	{
		setStringInput(BuilderStaticValues.LocalizedResource, value);
	}

	public String getPostSaveMethod()
	{
		return builderInputs.getString(BuilderStaticValues.PostSaveMethod, null);
	}
	public void setPostSaveMethod(String value)
	{
		setStringInput(BuilderStaticValues.PostSaveMethod, value);
	}

	/**
	 * PostSaveMethodBehavior is a string whose listed values are PSMBVAL_CallAlways and
	 * PSMBVAL_CallOnlyOnValidData.
	 */
	public String getPostSaveMethodBehavior()
	{
		return builderInputs.getString(BuilderStaticValues.PostSaveMethodBehavior, null);
	}
	public void setPostSaveMethodBehavior(String value)
	{
		setStringInput(BuilderStaticValues.PostSaveMethodBehavior, value);
	}

	public boolean getGenerateMainAction()
	{
		return builderInputs.getBoolean(BuilderStaticValues.GenerateMainAction, false);
	}
	public void setGenerateMainAction(boolean value)
	{
		setBooleanInput(BuilderStaticValues.GenerateMainAction, value);
	}

	/**
	 * The key is spelled AddClearButtton, with three t's, in both the method names and the
	 * constant's value. Any code that builds this key from text must use that same spelling.
	 */
	public boolean getAddClearButtton()
	{
		return builderInputs.getBoolean(BuilderStaticValues.AddClearButtton, false);
	}
	public void setAddClearButtton(boolean value)
	{
		setBooleanInput(BuilderStaticValues.AddClearButtton, value);
	}

	public boolean getRemainInCustomizer()
	{
		return builderInputs.getBoolean(BuilderStaticValues.RemainInCustomizer, false);
	}
	public void setRemainInCustomizer(boolean value)
	{
		setBooleanInput(BuilderStaticValues.RemainInCustomizer, value);
	}

	/**
	 * Hands BuilderDefId, parent and gc to the base constructor, then registers an empty list of
	 * required input names, so no input here is declared required.
	 */
	public PortletCustomizer(
		BuilderCall parent,
		GenContext gc)
	{
		super(
			parent,
			gc,
			BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(
			new String[] {
			});
	}

	/**
	 * Input keys whose values equal their own names, mixed with value constants. Constants with a
	 * VAL part hold listed values or names for an input, not keys of accessors in this class.
	 */
	public static interface BuilderStaticValues
	{
		String BuilderDefId = "com.valvatia.builders.webapp.portletcustomizer.PortletCustomizerBuilder";
		String Name = "Name";
		String ModelName = "ModelName";
		/**
		 * _Warnings, RefreshProfileSets and RefreshInputMappings are keys with no getter or setter
		 * in this class, so code here can reach them only through these constants.
		 */
		String _Warnings = "_Warnings";
		String ProfileSets = "ProfileSets";
		/**
		 * PSVAL_Name holds "Name", the same string as the Name key, so the two constants compare
		 * equal.
		 */
		String PSVAL_Name = "Name";
		String PSVAL_InputPrefix = "InputPrefix";
		String PSVAL_Handling = "Handling";
		String PSVAL_Handling_values = "values";
		String PSVAL_Handling_profile = "profile";
		String RefreshProfileSets = "RefreshProfileSets";
		String NumPages = "NumPages";
		/**
		 * NPVAL_1 to NPVAL_8 are the strings "1" to "8" for setNumPages. For example,
		 * setNumPages(NPVAL_2) passes "2".
		 */
		String NPVAL_1 = "1";
		String NPVAL_2 = "2";
		String NPVAL_3 = "3";
		String NPVAL_4 = "4";
		String NPVAL_5 = "5";
		String NPVAL_6 = "6";
		String NPVAL_7 = "7";
		String NPVAL_8 = "8";
		String UseTabbedPages = "UseTabbedPages";
		String PageInputMappings = "PageInputMappings";
		String PIMVAL_UserVisibleInput = "UserVisibleInput";
		String PIMVAL_Page = "Page";
		String PIMVAL_Prompt = "Prompt";
		String PIMVAL_DefaultValue = "DefaultValue";
		String PIMVAL_Page_1 = "1";
		String PIMVAL_Page_2 = "2";
		String PIMVAL_Page_3 = "3";
		String PIMVAL_Page_4 = "4";
		String PIMVAL_Page_5 = "5";
		String PIMVAL_Page_6 = "6";
		String PIMVAL_Page_7 = "7";
		String PIMVAL_Page_8 = "8";
		String TreatTextAsXml = "TreatTextAsXml";
		String RefreshInputMappings = "RefreshInputMappings";
		String SelectedTabVariable = "SelectedTabVariable";
		String TabType = "TabType";
		String TTVAL_Text = "Text";
		String TTVAL_Links = "Links";
		String TTVAL_Images = "Images";
		String Orientation = "Orientation";
		String OrientationVAL_Horizontal = "Horizontal";
		String OrientationVAL_Vertical = "Vertical";
		String TabUnselectedStyle = "TabUnselectedStyle";
		String TabSelectedStyle = "TabSelectedStyle";
		String TextUnselectedStyle = "TextUnselectedStyle";
		String TextSelectedStyle = "TextSelectedStyle";
		String ImageNameTip = "ImageNameTip";
		String ImagePrefix = "ImagePrefix";
		String ImageSuffix = "ImageSuffix";
		String SelectedImageSuffix = "SelectedImageSuffix";
		String HoverImageSuffix = "HoverImageSuffix";
		String BasePage = "BasePage";
		String TabLabels = "TabLabels";
		String TLVAL_PageName = "PageName";
		String TLVAL_TabLabel = "TabLabel";
		String PageImport = "PageImport";
		String PIVAL_SinglePage = "SinglePage";
		String PIVAL_MultiplePages = "MultiplePages";
		String PageURLs = "PageURLs";
		String PURLVAL_PageNumbers = "PageNumbers";
		String PURLVAL_PageURL = "PageURL";
		/**
		 * PURLVAL_PageNumbers_1 to PURLVAL_PageNumbers_8 again hold "1" to "8", the same
		 * page-number strings as the NPVAL_ and PIMVAL_Page_ constants.
		 */
		String PURLVAL_PageNumbers_1 = "1";
		String PURLVAL_PageNumbers_2 = "2";
		String PURLVAL_PageNumbers_3 = "3";
		String PURLVAL_PageNumbers_4 = "4";
		String PURLVAL_PageNumbers_5 = "5";
		String PURLVAL_PageNumbers_6 = "6";
		String PURLVAL_PageNumbers_7 = "7";
		String PURLVAL_PageNumbers_8 = "8";
		String PageURL = "PageURL";
		String AbsoluteURLs = "AbsoluteURLs";
		String StylesheetURL = "StylesheetURL";
		String TemplateFile = "TemplateFile";
		String LocalizedResource = "LocalizedResource";
		String PostSaveMethod = "PostSaveMethod";
		String PostSaveMethodBehavior = "PostSaveMethodBehavior";
		String PSMBVAL_CallAlways = "CallAlways";
		String PSMBVAL_CallOnlyOnValidData = "CallOnlyOnValidData";
		String GenerateMainAction = "GenerateMainAction";
		String AddClearButtton = "AddClearButtton";
		String RemainInCustomizer = "RemainInCustomizer";
	}
}
