package com.valvatia.adapters.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed access to the inputs of the builder whose definition id is BuilderDefId. Each getter and
 * setter pair reads and writes one input under the key of the same name in BuilderStaticValues.
 */
public class PortletAdapter extends BaseBuilderAPI
{
	 public PortletAdapter(BuilderCall builderCall, GenContext genContext)
	 {
	 	// This id selects which builder definition these inputs belong to. It must stay equal to
	 	// BuilderStaticValues.BuilderDefId.
	 	super(builderCall, genContext, BuilderStaticValues.BuilderDefId);
		// The list is empty, so no input is declared required and any of them may be left unset.
		setRequiredInputNames(new String[] 
		{ 
		});	

	 }

    public String getName()
    {
        // Passes null as the default, so callers must handle null for a name that was never set.
        // The other string getters here behave the same way.
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String name)
    {
        setStringInput(BuilderStaticValues.Name, name);
    }

    public String getPortletTitle()
    {
        return builderInputs.getString(BuilderStaticValues.PortletTitle, null);
    }

    public void setPortletTitle(String portletTitle)
    {
        setStringInput(BuilderStaticValues.PortletTitle, portletTitle);
    }

    public String getPortletShortTitle()
    {
        return builderInputs.getString(BuilderStaticValues.PortletShortTitle, null);
    }

    public void setPortletShortTitle(String portletShortTitle)
    {
        setStringInput(BuilderStaticValues.PortletShortTitle, portletShortTitle);
    }

    public String getPortletKeywords()
    {
        return builderInputs.getString(BuilderStaticValues.PortletKeywords, null);
    }

    public void setPortletKeywords(String portletKeywords)
    {
        setStringInput(BuilderStaticValues.PortletKeywords, portletKeywords);
    }

    public String getPortletDescription()
    {
        return builderInputs.getString(BuilderStaticValues.PortletDescription, null);
    }

    public void setPortletDescription(String portletDescription)
    {
        setStringInput(BuilderStaticValues.PortletDescription, portletDescription);
    }

    public String getPortletDefaultLocale()
    {
        return builderInputs.getString(BuilderStaticValues.PortletDefaultLocale, null);
    }

    public void setPortletDefaultLocale(String portletDefaultLocale)
    {
        setStringInput(BuilderStaticValues.PortletDefaultLocale, portletDefaultLocale);
    }

    public String getUserHelpFile()
    {
        return builderInputs.getString(BuilderStaticValues.UserHelpFile, null);
    }

    public void setUserHelpFile(String userHelpFile)
    {
        setStringInput(BuilderStaticValues.UserHelpFile, userHelpFile);
    }

    public String getDummyPlaceHolder()
    {
        return builderInputs.getString(BuilderStaticValues.DummyPlaceHolder, null);
    }

    public void setDummyPlaceHolder(String dummyPlaceHolder)
    {
        setStringInput(BuilderStaticValues.DummyPlaceHolder, dummyPlaceHolder);
    }

    /**
     * Holds one of the CEPTVAL_ values, or null when unset. Only ImportedEditPage makes EditPage
     * relevant, and only CustomEditModel makes the CustomEditModel input relevant.
     */
    public String getCustomEditPageType()
    {
        return builderInputs.getString(BuilderStaticValues.CustomEditPageType, null);
    }

    public void setCustomEditPageType(String customEditPageType)
    {
        setStringInput(BuilderStaticValues.CustomEditPageType, customEditPageType);
    }

    public String getEditPage()
    {
        return builderInputs.getString(BuilderStaticValues.EditPage, null);
    }

    public void setEditPage(String editPage)
    {
        setStringInput(BuilderStaticValues.EditPage, editPage);
    }

    public String getCustomEditModel()
    {
        return builderInputs.getString(BuilderStaticValues.CustomEditModel, null);
    }

    public void setCustomEditModel(String customEditModel)
    {
        setStringInput(BuilderStaticValues.CustomEditModel, customEditModel);
    }

    /**
     * Holds one of the CCPTVAL_ values, or null when unset. It decides whether ConfigurePage or
     * CustomConfigureModel is the input that matters.
     */
    public String getCustomConfigurePageType()
    {
        return builderInputs.getString(BuilderStaticValues.CustomConfigurePageType, null);
    }

    public void setCustomConfigurePageType(String customConfigurePageType)
    {
        setStringInput(BuilderStaticValues.CustomConfigurePageType, customConfigurePageType);
    }

    public String getConfigurePage()
    {
        return builderInputs.getString(BuilderStaticValues.ConfigurePage, null);
    }

    public void setConfigurePage(String configurePage)
    {
        setStringInput(BuilderStaticValues.ConfigurePage, configurePage);
    }

    public String getCustomConfigureModel()
    {
        return builderInputs.getString(BuilderStaticValues.CustomConfigureModel, null);
    }

    public void setCustomConfigureModel(String customConfigureModel)
    {
        setStringInput(BuilderStaticValues.CustomConfigureModel, customConfigureModel);
    }

    public boolean getRequiresConfiguration()
    {
        // An unset input reads as false, so a portlet counts as not requiring configuration unless
        // this is set to true.
        return builderInputs.getBoolean(BuilderStaticValues.RequiresConfiguration, false);
    }

    public void setRequiresConfiguration(boolean requiresConfiguration)
    {
        setBooleanInput(BuilderStaticValues.RequiresConfiguration, requiresConfiguration);
    }

    /**
     * Input names and allowed values for this builder. The strings are the stored keys, so
     * changing one changes which input is read and written. CEPTVAL_None and CCPTVAL_None share
     * the text "None". CEPTVAL_CustomEditModel and CCPTVAL_CustomConfigureModel have the same text
     * as the input names CustomEditModel and CustomConfigureModel, but one is a value and the
     * other a key.
     */
    public interface BuilderStaticValues 
    {
		/**
		 * Passed to the base constructor to select the builder definition. This exact text must be
		 * kept.
		 */
		public static final String BuilderDefId = "com.valvatia.adapters.builders.PortletAdapterBuilder";

		/** The name of the PortletAdpter model. */
		public static final String Name = "Name";

		/** The translated title of this portlet to be displayed in
		 * a portlet placeholder, etc. when a translated title is 
		 * appropriate; that is, the default title for the portlet
		 * expressed in the portlet's localized (target) language.
		 * This is an optional parameter. */
		public static final String PortletTitle = "PortletTitle";

		/** The translated short title of this portlet to be 
		 * displayed in a portlet placeholder, etc. when a translated
		 * short title is appropriate; that is, for containers that
		 * have limited screen real estate and require a condensed
		 * default title for the portlet expressed in the portlet's 
		 * localized (target) language.  This is an optional 
		 * parameter. */
		public static final String PortletShortTitle = "PortletShortTitle";

		/** The portlet's keywords, expressed in the portlet's
		 * localized (target) language.  This is an optional 
		 * parameter. */
		public static final String PortletKeywords = "PortletKeywords";

		/** The portlet description, expressed in the portlets's
		 * localized (target) language.  This is an optional 
		 * parameter. */
		public static final String PortletDescription = "PortletDescription";

		/** The language to be used as the default locale for the
		 * portlet. This is an optional parameter. */
		public static final String PortletDefaultLocale = "PortletDefaultLocale";

		/** The URI within the portal application of a help file
		 * that is specific to this portlet. This is an optional 
		 * parameter. */
		public static final String UserHelpFile = "UserHelpFile";

		/**
		 * A plain string input with no allowed values listed.
		 */
		public static final String DummyPlaceHolder = "DummyPlaceHolder";

		/** This input controls how the EditPage input is to be used. */
		public static final String CustomEditPageType = "CustomEditPageType";

		/** Do not use a custom Edit page; instead, the default edit details page will be presented. */
		public static final String CEPTVAL_None = "None";

		/** Use an imported JSP file as a custom Edit page. */
		public static final String CEPTVAL_ImportedEditPage = "ImportedEditPage";

		/** Use the custom page generated by the model specified by the "Edit Model Name" parameter. */
		public static final String CEPTVAL_CustomEditModel = "CustomEditModel";

		/** This following value is used when the CustomEditPageType parameter is set to "ImportedEditPage".
		 * Specify the location of an imported file that is to be used as a custom Edit page. */
		public static final String EditPage = "EditPage";

		/** When the CustomEditPageType input is set to "CustomEditModel", 
		 * this parameter is used to specify the name of the model that 
		 * will be used to produce the custom Edit page content. 
		 * Note that the model is selected from the list of models owned 
		 * by the portal application. */
		public static final String CustomEditModel = "CustomEditModel";

		/** This input controls how the ConfigurePage input 
		 * is to be used. */
		public static final String CustomConfigurePageType = "CustomConfigurePageType";

		/** Do not use a custom Configure page; instead, the default
		 * page will be presented. */
		public static final String CCPTVAL_None = "None";

		/** Use an imported JSP file as a custom Configure page. */
		public static final String CCPTVAL_ImportedConfigurePage = "ImportedConfigurePage";

		/** Use the custom page generated by the model specified by 
		 * the "Configure Model Name" parameter. */
		public static final String CCPTVAL_CustomConfigureModel = "CustomConfigureModel";

		/** This following value is used when the CustomConfigurePageType 
		 * parameter is set to "ImportedConfigurePage".
		 * Specify the location of an imported file that is to be 
		 * used as a custom Configure page. */
		public static final String ConfigurePage = "ConfigurePage";

		/** When the CustomConfigurePageType input is set to "CustomConfigureModel", 
		 * this parameter is used to specify the name of the model that 
		 * will be used to produce the custom Configure page content. 
		 * Note that the model is selected from the list of models owned 
		 * by the portal application. */
		public static final String CustomConfigureModel = "CustomConfigureModel";

		/** Set this parameter to true if this portlet requires configuration in order to run. */
		public static final String RequiresConfiguration = "RequiresConfiguration";
    }
}
